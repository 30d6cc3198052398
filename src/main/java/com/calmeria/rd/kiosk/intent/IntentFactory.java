/*
 * Builds IntentFilter objects that list the broadcast actions each kiosk component listens for,
 * with one static factory per role. Several factories also write the shared static IntentCore.OWN,
 * and the net peer and JXML ones pass a context to IntentCore.setCTX. Calling a factory therefore
 * has side effects, and the last owner-setting call decides OWN. Each call returns a new filter,
 * except the two-argument chain and XCoin overloads, which append to a filter the caller supplies
 * so that one receiver can combine roles.
 */
package com.calmeria.rd.kiosk.intent;

import android.content.Context;
import android.content.IntentFilter;

public class IntentFactory {

	public IntentFactory() {
	}
	
	/**
	 * Sets OWN to the caller's own tag, so each net peer names itself. The context goes to
	 * IntentCore.setCTX before the filter is built. The filter holds the seven net event, ok,
	 * error, variable and reply actions.
	 */
	public final static IntentFilter CreateIntentFilterForNetPeer(String own,Context ctx){
		IntentCore.setCTX(ctx);
		IntentCore.OWN=own;
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("com.calmeria.rd.kiosk.net.event");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.net.action.ok");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.net.action.error");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.net.action.var.str");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.net.action.var.int");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.net.reply.account.info");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.net.reply.pay.info");
		return mIntentFilter;
	}
	
	/**
	 * Sets OWN to "JXML" and passes the context to IntentCore.setCTX, then delegates to the
	 * no-argument overload. Calling that overload directly leaves OWN and the context as they
	 * were.
	 */
	public static IntentFilter CreateIntentFilterForJXML(Context ctx){
		IntentCore.setCTX(ctx);
		IntentCore.OWN="JXML";
		return CreateIntentFilterForJXML();
	}
	
	public static IntentFilter CreateIntentFilterForJXML(){
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("com.zalvoLia.eventtag.addeventtag");
		mIntentFilter.addAction("com.zalvoLia.eventtag.evalute");
		mIntentFilter.addAction("com.zalvoLia.var.module.brew");
		mIntentFilter.addAction("com.zalvoLia.var.module.brew.update");
		return mIntentFilter;
	}

	/**
	 * Net core filter that tags OWN as "NC". It covers lifecycle, logging, command, alarm,
	 * account, payment, data upload, coffee status, permit, refill, location and box-id actions.
	 * Unlike the net peer factory, it passes no context to IntentCore.
	 */
	public static IntentFilter CreateIntentFilterForNetCore(){
		IntentCore.OWN="NC";
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("com.calmeria.rd.kiosk.net.kill");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.net.var");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.net.start");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.net.start.test");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.log.save");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.net.log");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.net.cmd.upgrade");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.net.cmd.syscall");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.net.cmd.clr.reboot");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.net.open");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.net.alarm");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.net.alarm.clear");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.net.error");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.net.get.account.info");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.net.get.pay.info");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.net.pay");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.net.pay.ext");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.net.open");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.net.service.status");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.net.problem");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.net.problem2");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.net.catlog");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.net.get.account.extra");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.net.add.data.offline");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.net.add.data");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.net.coffee.status");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.net.coffee.reserve.status");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.net.coffee.disable");

		mIntentFilter.addAction("com.calmeria.rd.kiosk.net.fwcmd");
		
		mIntentFilter.addAction("com.calmeria.rd.kiosk.net.permit");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.net.refill");
		
		mIntentFilter.addAction("com.calmeria.rd.kiosk.get.boxid");
		// Unlike its neighbours, this action has no package prefix, so it matches only a broadcast
		// whose action is exactly setboxid.
		mIntentFilter.addAction("setboxid");
		
		mIntentFilter.addAction("com.calmeria.rd.kiosk.net.cmd.location");

		mIntentFilter.addAction("com.calmeria.rd.kiosk.net.next.payment.sync");
		return mIntentFilter;
	}
	
	/**
	 * MDB coin, change, pay and open actions. OWN and the context are left as the last
	 * owner-setting factory left them.
	 */
	public static IntentFilter CreateIntentFilterForCoinBill(){
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("com.forthvending.forthlib.mdbcontrol.action.coin");
		mIntentFilter.addAction("com.forthvending.forthlib.mdbcontrol.action.coin.vending");
				
		mIntentFilter.addAction("com.forthvending.forthlib.mdbcontrol.action.change");
		mIntentFilter.addAction("com.forthvending.forthlib.mdbcontrol.action.pay");
		mIntentFilter.addAction("com.forthvending.forthlib.mdbcontrol.action.open");

		return mIntentFilter;
	}
	
	/**
	 * Brew machine filter that sets no owner. It mixes device-manager commands, status and box-id
	 * actions with the global variable action and the mux recv.ICE and recv.BREW actions, the
	 * receiving side of the names whose send side CreateIntentFilterForChain registers.
	 */
	public static IntentFilter CreateIntentFilterForBrewMachine(){
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("com.forthvending.coffeemain.devicemanager.machine");
		mIntentFilter.addAction("com.forthvending.coffeemain.devicemanager.make.drinkv1");
		mIntentFilter.addAction("com.forthvending.coffeemain.devicemanager.test");
		mIntentFilter.addAction("com.forthvending.coffeemain.devicemanager.prepare.drink");

		mIntentFilter.addAction("com.forthvending.coffeemain.devicemanager.upgrade.now");
		mIntentFilter.addAction("com.forthvending.coffeemain.devicemanager.topping.update");
		
		mIntentFilter.addAction("com.forthvending.coffeemain.coffee.status");
		mIntentFilter.addAction("com.forthvending.coffeemain.material.block");
		mIntentFilter.addAction("com.forthvending.coffeemain.my.boxid");
		
		mIntentFilter.addAction("com.zalvoLia.var.global");

		mIntentFilter.addAction("com.calmeria.rd.kiosk.engine.chain.mux.recv.ICE");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.engine.chain.mux.recv.BREW");

		mIntentFilter.addAction("com.forthvending.coffeemain.devicemanager.netcore.result");
		
		return mIntentFilter;
	}

	/**
	 * Native UI filter for vending access and for cassette coin-in or removal events. It sets no
	 * owner.
	 */
	public static IntentFilter CreateIntentFilterForNativeUI(){
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("com.forthvending.coffeemain.mainxml.action.vendingaccess");
		mIntentFilter.addAction("com.forthvending.coffeemain.mainxml.cassette.coin.in");
		mIntentFilter.addAction("com.forthvending.coffeemain.mainxml.cassette.removed");
		
		return mIntentFilter;
	}

	/**
	 * The action suffix is built from chainCmd: "ICE" gives
	 * "com.calmeria.rd.kiosk.engine.chain.mux.send.ICE". A null chainCmd gives a suffix of "null".
	 */
	public static IntentFilter CreateIntentFilterForChain(String chainCmd){
		// Writing OWN here means that a chain filter built after, for example, a net core filter
		// leaves OWN as "CHAIN".
		IntentCore.OWN="CHAIN";

		IntentFilter mIntentFilter = new IntentFilter();

		mIntentFilter.addAction("com.calmeria.rd.kiosk.engine.chain.kill2");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.engine.chain.start");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.engine.chain.mux.send."+chainCmd);

		return mIntentFilter;
	}

	/**
	 * Appends the same three chain actions to the caller's filter and returns that same object,
	 * leaving OWN untouched. For instance, passing the brew machine filter with "ICE" yields one
	 * filter that listens on both mux.send.ICE and mux.recv.ICE.
	 */
	public static IntentFilter CreateIntentFilterForChain(IntentFilter mIntentFilter,String chainCmd){
		mIntentFilter.addAction("com.calmeria.rd.kiosk.engine.chain.kill2");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.engine.chain.start");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.engine.chain.mux.send."+chainCmd);
		
		return mIntentFilter;
	}

	/**
	 * Tags OWN as "HWSpiral". The filter lists the spiral verify, sell, cart, command, register,
	 * heartbeat, result, catalog and counter actions, plus the device-manager test action that the
	 * brew machine filter also hears.
	 */
	public static IntentFilter CreateIntentFilterForHWSpiral(){
		IntentCore.OWN="HWSpiral";

		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("com.calmeria.rd.kiosk.hw.spiral.verify");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.hw.spiral.verifycart");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.hw.spiral.result");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.hw.spiral.sell");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.hw.spiral.cartAct");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.hw.spiral.command");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.hw.spiral.register");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.hw.spiral.heartbeat");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.hw.spiral.cmdresult");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.hw.spiral.catalogupdate");
		mIntentFilter.addAction("com.forthvending.coffeemain.devicemanager.test");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.hw.spiral.sellcounter");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.hw.spiral.verifycounter");
		return mIntentFilter;
	}

	/**
	 * Listens on the recv side: "COIN" gives "com.calmeria.rd.kiosk.engine.chain.mux.recv.COIN". Also
	 * sets OWN to "XCOIN".
	 */
	public static IntentFilter CreateIntentFilterForXCoin(String xcoinCmd){
		IntentCore.OWN="XCOIN";

		IntentFilter mIntentFilter = new IntentFilter();

		mIntentFilter.addAction("com.calmeria.rd.kiosk.engine.vending.xcoin.kill");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.engine.vending.xcoin.start");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.engine.chain.mux.recv."+xcoinCmd);
		mIntentFilter.addAction("com.calmeria.rd.kiosk.engine.vending.xcoin.int");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.engine.vending.xcoin.str");
		
		// Besides the lifecycle, mux and variable actions, the filter takes the chain coin
		// commands on, on.vending, standby, change, pay, door open and cassette clear.
		mIntentFilter.addAction("com.calmeria.rd.kiosk.chain.coin.action.on");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.chain.coin.action.on.vending");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.chain.coin.action.standby");
				
		mIntentFilter.addAction("com.calmeria.rd.kiosk.chain.coin.action.change");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.chain.coin.action.pay");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.chain.coin.action.door.open");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.chain.coin.action.cassette.clear");
		

		return mIntentFilter;
	}
	

	/**
	 * Appends the XCoin action set to a caller-supplied filter and returns it, without setting
	 * OWN. A null xcoinCmd yields an action ending in "recv.null", because string concatenation
	 * prints null.
	 */
	public static IntentFilter CreateIntentFilterForXCoin(IntentFilter mIntentFilter,String xcoinCmd){
		mIntentFilter.addAction("com.calmeria.rd.kiosk.engine.vending.xcoin.kill");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.engine.vending.xcoin.start");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.engine.chain.mux.recv."+xcoinCmd);
		mIntentFilter.addAction("com.calmeria.rd.kiosk.engine.vending.xcoin.int");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.engine.vending.xcoin.str");
		
		mIntentFilter.addAction("com.calmeria.rd.kiosk.chain.coin.action.on");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.chain.coin.action.on.vending");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.chain.coin.action.standby");
				
		mIntentFilter.addAction("com.calmeria.rd.kiosk.chain.coin.action.change");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.chain.coin.action.pay");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.chain.coin.action.door.open");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.chain.coin.action.cassette.clear");
		
		return mIntentFilter;
	}

	/**
	 * Device box filter with two GPIO setters, one for net mode and one for net light, tagging OWN
	 * as "DEVBOX".
	 */
	public static IntentFilter CreateIntentFilterForDevBox(){
		IntentCore.OWN="DEVBOX";

		IntentFilter mIntentFilter = new IntentFilter();

		mIntentFilter.addAction("com.calmeria.rd.kiosk.hw.devbox.gpio.set.netmode");
		mIntentFilter.addAction("com.calmeria.rd.kiosk.hw.devbox.gpio.set.netlight");
		return mIntentFilter;
	}

}
