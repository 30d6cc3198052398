/*
 * Serializable holder for an ActInterface's fields, which it can pass on to build an ActionIntent.
 */
package com.zalvoLia;

import com.calmeria.rd.kiosk.intent.ActionIntent;

import java.io.Serializable;

public class ActInterfaceIntent implements  Serializable{
	public String ActName;
	public int argn; // argise number of Action exlusive its name

	public int inst_id = 0;
	public String[] ArgvVarNameList = null;

	
	public ActInterfaceIntent(ActInterface act){

		this.Copy(act);
	}
		
	public ActInterfaceIntent(String actname){
		ActName = actname;
		argn = 0;
	}

	
	public String toString() {
		return "ActInterface [ActName=" + ActName + ", argn=" + argn + "]";
	}

	
	public void Copy(ActInterface act){
		this.ActName = act.ActName;
		this.argn = act.argn;
		this.inst_id = act.inst_id;
		// The array reference is shared rather than copied, so edits to its elements show through
		// both objects.
		this.ArgvVarNameList = act.ArgvVarNameList;
	}

	/**
	 * Reads the fields at call time, so a later Copy changes what this returns.
	 */
	public ActionIntent createActIntent(){

		return new ActionIntent(this.ActName, this.argn, this.inst_id, this.ArgvVarNameList);

	}
}
