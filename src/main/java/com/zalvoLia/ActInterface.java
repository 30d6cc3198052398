/*
 * Holds an action's name, its argument count, an instance id and an optional list of argument
 * variable names.
 */
package com.zalvoLia;

public class ActInterface{
	public String ActName;
	public int argn; // argise number of Action exlusive its name

	public int inst_id = 0;
	public String[] ArgvVarNameList = null;

	
	/**
	 * Starts with zero arguments, inst_id 0 and no name list.
	 */
	public ActInterface(String actname){
		ActName = actname;
		argn = 0;
	}

	
	public String toString() {
		return "ActInterface [ActName=" + ActName + ", argn=" + argn + "]";
	}


}
