/*
 * Turns calls from kiosk code into Android broadcasts and explicit service starts or stops, all
 * sent through one static Context held in CTX. Most senders build a fresh Intent, set one of the
 * action constants declared below (or an action string the caller supplies), pack their arguments
 * as extras under fixed key names, and pass it to CTX.sendBroadcast, so receivers must read
 * exactly those keys. Bootup, BootupNetCore, the shutter methods and SendIDCardRead instead
 * address a service by package and class name. setCTX must run before any sender, because every
 * one of them dereferences CTX. Log lines are tagged OWN + "/" + TAG, and the high-volume senders
 * keep static counters so they log only every Nth call.
 */
package com.calmeria.rd.kiosk.intent;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Every member is static and there is no constructor logic, so the class acts as one process-wide
 * sender. Its only mutable state is CTX, OWN, mode and the call counters, and all callers share
 * them.
 */
public class IntentCore {
    // BoxCoreVer 07
    public static final String Version = "07";
    /**
     * Computed once when the class initializes; with Version "07" the tag is "IC07", and each log
     * call prefixes it with OWN and a slash.
     */
    public static final String TAG = "IC" + Version;
    /**
     * Null until setCTX is called. Every send, start or stop method calls a method on it directly,
     * so any of them invoked first throws NullPointerException. The field is static, so whatever
     * Context is stored stays referenced until it is replaced.
     */
    private static Context CTX;

    /**
     * Public and mutable so the host can put its own name in front of TAG in log tags; until it is
     * set, log tags read "UNK/IC07". SendChainRecvForApp does not use it.
     */
    public static String OWN = "UNK";

    // ============================================================
    // KIOSK Android Version
    // ============================================================
    public static enum KIOSK_MODE {
        /**
         * The enum values choose which package Bootup starts the network services from; nothing
         * else in this class reads the mode.
         */
        KIOSK_MODE_ANDROID_CHINA,
        KIOSK_MODE_ANDROID_THAI,
    };

    /**
     * Only Bootup reads this. Any value other than KIOSK_MODE_ANDROID_CHINA, including this
     * default, takes the engine-package branch there.
     */
    public static KIOSK_MODE mode = KIOSK_MODE.KIOSK_MODE_ANDROID_THAI;

    // Action VAR BROADCAST ----
    public static final String mBroadcastKioskReady = "com.calmeria.rd.kiosk.net.ready";
    /**
     * Action strings for broadcasts. A receiver sees a message only if its filter names the exact
     * string, so renaming any constant's value breaks every listener registered for the old text.
     */
    public static final String mBroadcastCmdSyscall = "com.calmeria.rd.kiosk.net.cmd.syscall";
    public static final String mBroadcastCmdUpgrade = "com.calmeria.rd.kiosk.net.cmd.upgrade";
    public static final String mBroadcastClrReboot = "com.calmeria.rd.kiosk.net.cmd.clr.reboot";
    public static final String mBroadcastSetLocation = "com.calmeria.rd.kiosk.net.cmd.location";
    public static final String mBroadcastKioskUpgradeProgress = "com.calmeria.rd.kiosk.net.upgrade.progress";
    /**
     * SendVarStr and SendVarStrHidden both send on this action with the extras "Key" and "Value",
     * so a receiver cannot tell from the intent whether the sender hid the value in the log.
     */
    public static final String mBroadcastKioskActionVarStr = "com.calmeria.rd.kiosk.net.action.var.str";
    /**
     * The int counterpart of the action above; it uses the same "Key" and "Value" extra names, but
     * "Value" carries an int here.
     */
    public static final String mBroadcastKioskActionVarInt = "com.calmeria.rd.kiosk.net.action.var.int";
    public static final String mBroadcastKioskActionOk = "com.calmeria.rd.kiosk.net.action.ok";
    public static final String mBroadcastKioskActionError = "com.calmeria.rd.kiosk.net.action.error";
    /**
     * SendVarXCoinStr and SendVarXCoinInt use these two actions with the same Key/Value extra
     * layout as the general var broadcasts, but on separate channels.
     */
    public static final String mBroadcastVendingXCoinModuleVarStr = "com.calmeria.rd.kiosk.engine.vending.xcoin.str";
    public static final String mBroadcastVendingXCoinModuleVarInt = "com.calmeria.rd.kiosk.engine.vending.xcoin.int";
    public static final String mBroadcastVendingXCoinModuleStart = "com.calmeria.rd.kiosk.engine.vending.xcoin.start";
    public static final String mBroadcastVendingXCoinModuleKill = "com.calmeria.rd.kiosk.engine.vending.xcoin.kill";
    public static final String mBroadcastXCoinBillActionCoinStandBy = "com.calmeria.rd.kiosk.chain.coin.action.standby";
    public static final String mBroadcastNetEvent = "com.calmeria.rd.kiosk.net.event";
    public static final String mBroadcastXCoinBillActionCoinVending = "com.calmeria.rd.kiosk.chain.coin.action.on.vending";
    public static final String mBroadcastXCoinBillActionChange = "com.calmeria.rd.kiosk.chain.coin.action.change";
    public static final String mBroadcastXCoinBillActionCoin = "com.calmeria.rd.kiosk.chain.coin.action.on";
    public static final String mBroadcastXCoinBillActionPay = "com.calmeria.rd.kiosk.chain.coin.action.pay";
    /**
     * Coin and bill actions under a different package prefix from the XCoin constants above; they
     * are public, so other code can register for them or send on them by name.
     */
    public static final String mBroadcastCoinBillActionCoinVending = "com.forthvending.forthlib.mdbcontrol.action.coin.vending";
    public static final String mBroadcastCoinBillActionChange = "com.forthvending.forthlib.mdbcontrol.action.change";
    public static final String mBroadcastCoinBillActionCoin = "com.forthvending.forthlib.mdbcontrol.action.coin";
    public static final String mBroadcastCoinBillActionPay = "com.forthvending.forthlib.mdbcontrol.action.pay";
    public static final String mBroadcastCoinBillActionOpen = "com.forthvending.forthlib.mdbcontrol.action.open";
    public static final String mBroadcastXCoinBillActionDoorOpen = "com.calmeria.rd.kiosk.chain.coin.action.door.open";
    public static final String mBroadcastXCoinBillActionCassetteClear = "com.calmeria.rd.kiosk.chain.coin.action.cassette.clear";
    public static final String mBroadcastKioskLogSave = "com.calmeria.rd.kiosk.log.save";
    /**
     * SendSetErrorCode and SendSetXcoinErrorCode share this action; only the "Alarm" extra tells
     * the two sources apart.
     */
    public static final String mBroadcastNetErrorCode = "com.calmeria.rd.kiosk.net.error";
    public static final String mBroadcastNetRefill = "com.calmeria.rd.kiosk.net.refill";
    public static final String mBroadcastNetPermit = "com.calmeria.rd.kiosk.net.permit";
    /**
     * Used by SendSetVar; it is separate from the Key/Value actions at mBroadcastKioskActionVarStr
     * even though the extras have the same names.
     */
    public static final String mBroadcastKioskVar = "com.calmeria.rd.kiosk.net.var";
    public static final String mBroadcastNetProblem = "com.calmeria.rd.kiosk.net.problem";
    public static final String mBroadcastNetProblem2 = "com.calmeria.rd.kiosk.net.problem2";
    public static final String mBroadcastNetServiceStatus = "com.calmeria.rd.kiosk.net.service.status";
    public static final String mBroadcastNetGetBoxId = "com.calmeria.rd.kiosk.get.boxid";
    /**
     * Unlike its neighbours this action has no dotted prefix, so a receiver must register for
     * exactly this short text.
     */
    public static final String mBroadcastSetBoxID = "setboxid";
    public static final String mBroadcastNetAddData = "com.calmeria.rd.kiosk.net.add.data";
    public static final String mBroadcastNetForceAddDataOffline = "com.calmeria.rd.kiosk.net.add.data.offline";
    public static final String mBroadcastNetNextPaymentSync = "com.calmeria.rd.kiosk.net.next.payment.sync";
    public static final String mBroadcastSyncMin20to50 = "com.calmeria.rd.kiosk.net.sync.20to50";
    public static final String mBroadcastNetAlarm = "com.calmeria.rd.kiosk.net.alarm";
    public static final String mBroadcastNetClearAlarm = "com.calmeria.rd.kiosk.net.alarm.clear";
    public static final String mBroadcastNetCoffeeDisable = "com.calmeria.rd.kiosk.net.coffee.disable";
    /**
     * Carries either five int extras R1..R5 from SendCoffeeReserveStatus or one string extra RSTR1
     * from SendCoffeeReserveSTR1; receivers have to check which extras are present.
     */
    public static final String mBroadcastNetCoffeeReserveStatus = "com.calmeria.rd.kiosk.net.coffee.reserve.status";
    public static final String mBroadcastNetCoffeeStatus = "com.calmeria.rd.kiosk.net.coffee.status";
    public static final String mBroadcastBrewActionCoffeeStatus = "com.forthvending.coffeemain.coffee.status";
    public static final String mBroadcastBrewActionMaterialBlock = "com.forthvending.coffeemain.material.block";
    public static final String mBroadcastBrewActionMyBoxID = "com.forthvending.coffeemain.my.boxid";
    public static final String mBroadcastNetCatLog = "com.calmeria.rd.kiosk.net.catlog";
    public static final String mBroadcastNetLog = "com.calmeria.rd.kiosk.net.log";
    public static final String mBroadcastNetOpen = "com.calmeria.rd.kiosk.net.open";
    public static final String mBroadcastNetPay = "com.calmeria.rd.kiosk.net.pay";
    public static final String mBroadcastNetPayExt = "com.calmeria.rd.kiosk.net.pay.ext";
    public static final String mBroadcastNetFwCmd = "com.calmeria.rd.kiosk.net.fwcmd";
    public static final String mBroadcastNetGetPayInfo = "com.calmeria.rd.kiosk.net.get.pay.info";
    public static final String mBroadcastNetGetAccountInfo = "com.calmeria.rd.kiosk.net.get.account.info";
    public static final String mBroadcastNetGetAccountExtra = "com.calmeria.rd.kiosk.net.get.account.extra";
    public static final String mBroadcastNetReplyPayInfo = "com.calmeria.rd.kiosk.net.reply.pay.info";
    public static final String mBroadcastNetReplyAccountInfo = "com.calmeria.rd.kiosk.net.reply.account.info";
    public static final String mBroadcastHWSpiralCmdResult = "com.calmeria.rd.kiosk.hw.spiral.cmdresult";
    public static final String mBroadcastHWSpiralVerifyCart = "com.calmeria.rd.kiosk.hw.spiral.verifycart";
    public static final String mBroadcastHWSpiralVerify = "com.calmeria.rd.kiosk.hw.spiral.verify";
    public static final String mBroadcastHWSpiralSell = "com.calmeria.rd.kiosk.hw.spiral.sell";
    public static final String mBroadcastHWSpiralCommand = "com.calmeria.rd.kiosk.hw.spiral.command";
    public static final String mBroadcastHWSpiralRegister = "com.calmeria.rd.kiosk.hw.spiral.register";
    public static final String mBroadcastHWSpiralHeartbeat = "com.calmeria.rd.kiosk.hw.spiral.heartbeat";
    public static final String mBroadcastHWSpiralVerifyCounter = "com.calmeria.rd.kiosk.hw.spiral.verifycounter";
    public static final String mBroadcastHWSpiralSellCounter = "com.calmeria.rd.kiosk.hw.spiral.sellcounter";
    public static final String mBroadcastHWSpiralCounterResult = "com.calmeria.rd.kiosk.hw.spiral.counter.result";
    public static final String mBroadcastHWSpiralCartAct = "com.calmeria.rd.kiosk.hw.spiral.cartAct";
    public static final String mBroadcastHWSpiralMatUpdate = "com.calmeria.rd.kiosk.hw.spiral.mat.update";
    public static final String mBroadcastHWSpiralResult = "com.calmeria.rd.kiosk.hw.spiral.result";
    public static final String mBroadcastHWSpiralCatalogUpdate = "com.calmeria.rd.kiosk.hw.spiral.catalogupdate";
    public static final String mBroadcastHWSpiralCatalog = "com.calmeria.rd.kiosk.hw.spiral.catalog";
    public static final String mBroadcastBrewActionMachine = "com.forthvending.coffeemain.devicemanager.machine";
    public static final String mBroadcastBrewActionPrepareDrink = "com.forthvending.coffeemain.devicemanager.prepare.drink";
    public static final String mBroadcastBrewActionUpgradeNow = "com.forthvending.coffeemain.devicemanager.upgrade.now";
    public static final String mBroadcastBrewActionToppingUpdate = "com.forthvending.coffeemain.devicemanager.topping.update";
    public static final String mBroadcastBrewActionTest = "com.forthvending.coffeemain.devicemanager.test";
    /**
     * SendNativeEvent and SendNativeWebEvent both send on this action with "Cmd" and "Result"
     * extras.
     */
    public static final String mBroadcastBrewActionNetCoreEvent = "com.forthvending.coffeemain.devicemanager.netcore.result";
    public static final String mBroadcastBrewActionMakeDrinkV1 = "com.forthvending.coffeemain.devicemanager.make.drinkv1";
    public static final String mBroadcastNativeUIActionVendingAccess = "com.forthvending.coffeemain.mainxml.action.vendingaccess";
    public static final String mBroadcastNativeUICassetteCoinIn = "com.forthvending.coffeemain.mainxml.cassette.coin.in";
    public static final String mBroadcastNativeUICassetteRemoved = "com.forthvending.coffeemain.mainxml.cassette.removed";
    /**
     * The two event-tag actions carry a single "Id" extra, sent by SendEventEvaluate and
     * SendAddEventTag.
     */
    public static final String mBroadcastJXMLEventEvalute = "com.zalvoLia.eventtag.evalute";
    public static final String mBroadcastJXMLAddEventTag = "com.zalvoLia.eventtag.addeventtag";
    public static final String mBroadcastJXMLVarGlobal = "com.zalvoLia.var.global";
    public static final String mBroadcastJXMLVarModuleBrew = "com.zalvoLia.var.module.brew";
    public static final String mBroadcastJXMLVarModuleBrewUpdate = "com.zalvoLia.var.module.brew.update";
    /**
     * This is a prefix, not a full action: SendDlpCmdFromChainApp appends ".CHAIN" before sending,
     * so receivers must register for the suffixed string.
     */
    public static final String mBroadcastChainModuleMuxSend = "com.calmeria.rd.kiosk.engine.chain.mux.send";
    /**
     * Also a prefix: SendChainRecvForApp appends "." plus the caller's Id, so each Id gets its own
     * action string.
     */
    public static final String mBroadcastChainModuleMuxRecv = "com.calmeria.rd.kiosk.engine.chain.mux.recv";
    public static final String mBroadcastChainModuleStart = "com.calmeria.rd.kiosk.engine.chain.start";
    public static final String mBroadcastChainModuleKill = "com.calmeria.rd.kiosk.engine.chain.kill2";
    public static final String mBroadcastKioskStart = "com.calmeria.rd.kiosk.net.start";
    public static final String mBroadcastKioskStartTest = "com.calmeria.rd.kiosk.net.start.test"; // test
    public static final String mBroadcastKioskKill = "com.calmeria.rd.kiosk.net.kill";
    public static final String mBroadcastDevBoxGpioSetNetMode = "com.calmeria.rd.kiosk.hw.devbox.gpio.set.netmode";
    public static final String mBroadcastDevBoxGpioSetNetLight = "com.calmeria.rd.kiosk.hw.devbox.gpio.set.netlight";

    // Action Extension SERVICE (SHUTTER)
    public static final String mStartServiceShutterActionStart = "com.calmeria.rd.module.shutter.action.start";
    public static final String mStartServiceShutterActionTakePictureV1 = "com.calmeria.rd.module.shutter.action.takepicture.v1";
    public static final String mStartServiceShutterActionTakePictureV2 = "com.calmeria.rd.module.shutter.action.takepicture.v2";

    /**
     * Used as the extra key on explicit shutter service intents, not as a broadcast action.
     */
    public static final String mStartServiceShutterAction = "com.calmeria.rd.module.shutter.action";
    /**
     * Package and class of the shutter service. The shutter methods build a ComponentName from
     * these, so the intents reach that one service directly rather than through a filter.
     */
    public static final String mComponentPackageShutter = "com.calmeria.rd.module.shutter";
    public static final String mComponentClassShutter = "com.calmeria.rd.module.shutter.ShutterService";

    /**
     * Returns the shared Context, which is null if setCTX has not run yet.
     */
    public static Context getCTX() {
        return CTX;
    }

    /**
     * Replaces the Context for every sender in the process at once. Calling it again switches all
     * later broadcasts and service starts to the new Context.
     */
    public static void setCTX(Context ctx) {
        CTX = ctx;
    }

    /**
     * Sends the id under "SkuCode" and the status as an int under "Status"; the log line shows
     * both values.
     */
    public static void SendSpiralMatUpdate(String Id, int SpiralStatus) {
        Log.d(OWN + "/" + TAG, "IntentCore.SendSpiralMatUpdate(" + Id + "," + SpiralStatus + ")\r\n");

        Intent intent = new Intent();
        intent.setAction(mBroadcastHWSpiralMatUpdate);
        intent.putExtra("SkuCode", Id);
        intent.putExtra("Status", SpiralStatus);
        CTX.sendBroadcast(intent);
    }

    /**
     * Sends no extras, so the action string is the whole message.
     */
    public static void SendKioskReady() {
        Log.d(OWN + "/" + TAG, "IntentCore.SendKioskReady()\r\n");
        Intent intent = new Intent();
        intent.setAction(mBroadcastKioskReady);
        CTX.sendBroadcast(intent);
    }


    // ==============================================
    // CMD.UPGRADE.PROGRESS (SERVICE)
    public static void SendUpgradeProgress(String id, int progress) {
        // The extras are added before setAction; the order does not matter, because the intent is
        // only read once sendBroadcast hands it off.
        Log.d(OWN + "/" + TAG, "IntentCore.SendUpgradeProgress()\r\n");

        Intent intent = new Intent();
        intent.putExtra("Id", id);
        intent.putExtra("Progress", progress);
        intent.setAction(mBroadcastKioskUpgradeProgress);

        CTX.sendBroadcast(intent);
    }

    /**
     * Carries no extras, so receivers get no details about what to upgrade.
     */
    public static void SendStartUpgrade() {
        Log.d(OWN + "/" + TAG, "IntentCore.SendStartUpgrade()\r\n");
        Intent intent = new Intent();
        intent.setAction(mBroadcastCmdUpgrade);
        CTX.sendBroadcast(intent);
    }


    /**
     * Carries no extras; the receiver decides what to run from the action alone.
     */
    public static void SendRunCmd() {
        Log.d(OWN + "/" + TAG, "IntentCore.SendRunCmd()\r\n");
        Intent intent = new Intent();
        intent.setAction(mBroadcastCmdSyscall);
        CTX.sendBroadcast(intent);
    }

    /**
     * The name goes under "Status", not under a key called "Name", so receivers must read
     * "Status".
     */
    public static void SendEventNet(String name) {
        Log.d(OWN + "/" + TAG, "IntentCore.SendEventNet(" + name + ")\r\n");
        Intent intent = new Intent();
        intent.setAction(mBroadcastNetEvent);
        intent.putExtra("Status", name);
        CTX.sendBroadcast(intent);
    }

    // ------------------------------------------------------
    // EVENT.OK, EVENT.ERROR BROADCAST
    public static void SendEventOk() {
        // SendEventOk and SendEventError send no extras, so receivers cannot tell which operation
        // succeeded or failed.
        Log.d(OWN + "/" + TAG, "IntentCore.SendEventOk()\r\n");
        Intent intent = new Intent();
        intent.setAction(mBroadcastKioskActionOk);
        CTX.sendBroadcast(intent);
    }

    public static void SendEventError() {
        Log.d(OWN + "/" + TAG, "IntentCore.SendEventError()\r\n");
        Intent intent = new Intent();
        intent.setAction(mBroadcastKioskActionError);
        CTX.sendBroadcast(intent);
    }

    // ------------------------------------------------------
    // LOCATION BROADCAST
    public static void SendLocation(String lat, String lng, String acc) {
        // Latitude, longitude and accuracy stay strings and are not parsed or range-checked here;
        // receivers get whatever text the caller passed.
        Log.d(OWN + "/" + TAG, "IntentCore.SendLocation(\"" + lat + "\",\"" + lng + "\"" + acc + "\")\r\n");
        Intent intent = new Intent();
        intent.setAction(mBroadcastSetLocation);
        intent.putExtra("lat", lat);
        intent.putExtra("lng", lng);
        intent.putExtra("acc", acc);
        CTX.sendBroadcast(intent);
    }

    // ------------------------------------------------------
    // VAR BROADCAST
    public static void SendVarStr(String key, String value) {
        // The log line calls value.length(), so a null value throws NullPointerException before
        // any broadcast goes out.
        Log.d(OWN + "/" + TAG, "IntentCore.SendVarStr(" + key + ",\"" + value + "\") LEN=" + value.length() + "\r\n");
        Intent intent = new Intent();
        intent.setAction(mBroadcastKioskActionVarStr);
        intent.putExtra("Key", key);
        intent.putExtra("Value", value);
        CTX.sendBroadcast(intent);
    }

    public static void SendVarStrHidden(String key, String value) {
        // The log shows "XXX" and the length in place of the value, but the broadcast still
        // carries the real value under "Value". A null value throws at length() before sending, as
        // in SendVarStr.
        Log.d(OWN + "/" + TAG, "IntentCore.SendVarStrHidden(" + key + ",\"XXX\") LEN=" + value.length() + "\r\n");
        Intent intent = new Intent();
        intent.setAction(mBroadcastKioskActionVarStr);
        intent.putExtra("Key", key);
        intent.putExtra("Value", value);
        CTX.sendBroadcast(intent);
    }

    public static void SendVarInt(String key, int value) {
        // Same "Key"/"Value" layout as SendVarStr, but on the int action, so receivers read
        // "Value" with getIntExtra.
        Log.d(OWN + "/" + TAG, "IntentCore.SendVarInt(" + key + "," + value + ")\r\n");
        Intent intent = new Intent();
        intent.setAction(mBroadcastKioskActionVarInt);
        intent.putExtra("Key", key);
        intent.putExtra("Value", value);
        CTX.sendBroadcast(intent);
    }

    // ------------------------------------------------------------
    // Module.VendingXCoin BROADCAST
    public static void SendVarXCoinInt(String key, int value) {
        // Same layout as SendVarInt, but on the XCoin int channel, so the general var receivers
        // never see it.
        Log.d(OWN + "/" + TAG, "IntentCore.SendVarXCoinInt(" + key + "," + value + ")\r\n");
        Intent intent = new Intent();
        intent.setAction(mBroadcastVendingXCoinModuleVarInt);
        intent.putExtra("Key", key);
        intent.putExtra("Value", value);
        CTX.sendBroadcast(intent);
    }

    public static void SendVarXCoinStr(String key, String value) {
        // Unlike SendVarStrHidden, this logs the value in full.
        Log.d(OWN + "/" + TAG, "IntentCore.SendVarXCoinStr(" + key + "," + value + ")\r\n");
        Intent intent = new Intent();
        intent.setAction(mBroadcastVendingXCoinModuleVarStr);
        intent.putExtra("Key", key);
        intent.putExtra("Value", value);
        CTX.sendBroadcast(intent);
    }

    // ------------------------------------------------------
    // XCOIN DOOR OPEN BROADCAST
    public static void SendXCoinOpen(String mode) {
        // The mode string goes under "Mode" unchanged; this method does not check it against any
        // set of values.
        Log.d(OWN + "/" + TAG, "IntentCore.SendXCoinOpen(" + mode + ")\r\n");
        Intent intent = new Intent();
        intent.setAction(mBroadcastXCoinBillActionDoorOpen);
        intent.putExtra("Mode", mode);
        CTX.sendBroadcast(intent);
    }

    // ------------------------------------------------------
    // XCOIN CASSETTE CLEAR BROADCAST
    public static void SendXCoinCassetteClear() {
        // The log text names "CassetteClear" rather than the method name; the intent has no
        // extras.
        Log.d(OWN + "/" + TAG, "IntentCore.CassetteClear()\r\n");
        Intent intent = new Intent();
        intent.setAction(mBroadcastXCoinBillActionCassetteClear);
        CTX.sendBroadcast(intent);
    }

    // ------------------------------------------------------
    // COFFEE REFILL BROADCAST
    public static void SendCoffeeRefill(String sessionID) {
        // The session id goes under "SessionID" on the refill action.
        Log.d(OWN + "/" + TAG, "IntentCore.CoffeeRefill(" + sessionID + ")\r\n");
        Intent intent = new Intent();
        intent.setAction(mBroadcastNetRefill);
        intent.putExtra("SessionID", sessionID);
        CTX.sendBroadcast(intent);
    }

    // ------------------------------------------------------
    // COFFEE DISABLE BROADCAST
    public static void SendCoffeeDisable(String disable) {
        // The disable flag goes as a string under "DISABLE", so receivers must compare the text
        // rather than read a boolean.
        Log.d(OWN + "/" + TAG, "IntentCore.SendCoffeeDisable(" + disable + ")\r\n");
        Intent intent = new Intent();
        intent.setAction(mBroadcastNetCoffeeDisable);
        intent.putExtra("DISABLE", disable);
        CTX.sendBroadcast(intent);
    }

    // ------------------------------------------------------
    // BOX (PERMIT) BROADCAST
    public static void SendPermit(String passwordEnc) {
        // The log shows a fixed placeholder and never the value; the broadcast still carries it
        // under "Password".
        Log.d(OWN + "/" + TAG, "IntentCore.Permit(XXXX)\r\n");
        Intent intent = new Intent();
        intent.setAction(mBroadcastNetPermit);
        intent.putExtra("Password", passwordEnc);
        CTX.sendBroadcast(intent);
    }

    // ------------------------------------------------------
    // BREWEVENT XML POST, MUX/RECV
    // ------------------------------------------------------
    public static void SendNativeEvent(String action_id, String text_params) {
        // Passes both arguments through unchanged and writes no log. SendNativeWebEvent reaches
        // this same action only after splitting and reshaping its input.
        Intent intent = new Intent();
        intent.setAction(mBroadcastBrewActionNetCoreEvent);
        intent.putExtra("Cmd", action_id);
        intent.putExtra("Result", text_params);
        CTX.sendBroadcast(intent);
    }

    /**
     * Expects text_params as two parts joined by one '|': a head of comma-separated "k:v" pairs
     * for the event, and a tail of "k:v" pairs that become separate string variables. A null
     * text_params throws NullPointerException at split.
     */
    public static void SendNativeWebEvent(String action_id, String text_params, int cmdid, int ttid, int dbid) {
        Log.d(OWN + "/" + TAG, "IntentCore.SendNativeWebEvent(...) \r\n");

        // String.split takes a regular expression, so the pipe has to be escaped; an unescaped "|"
        // would split between every character.
        String sep = "\\|";
        // The limit of -1 keeps trailing empty strings, so "a|" yields two parts with an empty
        // second part and still passes the length check.
        String[] sl = text_params.split(sep, -1);
        // Only exactly one '|' is accepted. Input with no pipe, or with two or more, falls to the
        // else branch, which logs and sends nothing.
        if (sl.length == 2)
        {
            sep = ",";
            // Each comma piece of the tail is split on ':' with limit -1. Only pieces with exactly
            // one colon are sent; "a", "a:b:c" and an empty piece are skipped without notice.
            String[] sl2 = sl[1].split(sep, -1);
            for (int i = 0; i < sl2.length; i++) {
                // Each raw piece also goes to standard output, in addition to any Log output.
                System.out.println(sl2[i]);
                String[] sl3 = sl2[i].split(":", -1);
                if (sl3.length == 2) {
                    // Each pair is broadcast as its own variable with "web_" in front of the key,
                    // so "price:30" arrives as key "web_price" and value "30". These go out before
                    // the event broadcast below.
                    SendVarStr("web_" + sl3[0], sl3[1]);
                }
            }


            // Worked example: text_params "mode:1,size:2|price:30,qty:1" with cmdid 5, ttid 6 and
            // dbid 7 first sends web_price=30 and web_qty=1, then sends Result
            // "mode=1,size=2,cid=5,ttid=6,dbid=7".
            text_params = sl[0];
            // replaceAll treats ":" as a regex, but a colon has no special meaning there, so every
            // colon in the head becomes '='.
            text_params = text_params.replaceAll(":", "=");
            // The three ids are always appended with fixed names, even when the head is empty; an
            // empty head gives a Result that starts with ",cid=".
            text_params += (",cid=" + cmdid + ",ttid=" + ttid + ",dbid=" + dbid);
            Intent intent = new Intent();
            intent.setAction(mBroadcastBrewActionNetCoreEvent);
            intent.putExtra("Cmd", action_id);
            intent.putExtra("Result", text_params);
            Log.d(OWN + "/" + TAG, "IntentCore.mBroadcastBrewActionNetCoreEvent " + text_params + "\r\n");
            CTX.sendBroadcast(intent);
        } else {
            Log.d(OWN + "/" + TAG, "IntentCore.SendNativeWebEvent(...) Invalid Parameter...\r\n");
        }
    }

    // ------------------------------------------------------
    // REPLY ACCOUNT INFORMATION
    // ------------------------------------------------------
    public static void ReplyAccInfo(String accountID, String operatorName,
                                    int credit, String operatorStatus,
                                    String accountType, int point,
                                    int transactionCount) {
        // Only the method name is logged, not the account details. Credit, Point and
        // TransactionCount go as ints and the other fields as strings.
        Log.d(OWN + "/" + TAG, "IntentCore.ReplyAccInfo(...)\r\n");
        Intent intent = new Intent();
        intent.setAction(mBroadcastNetReplyAccountInfo);
        intent.putExtra("AccountID", accountID);
        intent.putExtra("OperatorName", operatorName);
        intent.putExtra("Credit", credit);
        intent.putExtra("OperatorStatus", operatorStatus);
        intent.putExtra("AccountType", accountType);
        intent.putExtra("Point", point);
        intent.putExtra("TransactionCount", transactionCount);
        CTX.sendBroadcast(intent);
    }

    // ------------------------------------------------------
    // REPLY PAY INFORMATION
    // ------------------------------------------------------
    public static void ReplyPayInfo(String accountID, String targetID, String sessionID,
                                    String operatorName, int credit, double serviceAmount,
                                    int point, int transactionCount) {
        // ServiceAmount is the only double extra in this class, so receivers must read it with
        // getDoubleExtra; reading it as an int returns the default.
        Log.d(OWN + "/" + TAG, "IntentCore.ReplyPayInfo(...)\r\n");
        Intent intent = new Intent();
        intent.setAction(mBroadcastNetReplyPayInfo);
        intent.putExtra("AccountID", accountID);
        intent.putExtra("TargetID", targetID);
        intent.putExtra("SessionID", sessionID);
        intent.putExtra("OperatorName", operatorName);
        intent.putExtra("Credit", credit);
        intent.putExtra("ServiceAmount", serviceAmount);
        intent.putExtra("Point", point);
        intent.putExtra("TransactionCount", transactionCount);
        CTX.sendBroadcast(intent);
    }

    // ------------------------------------------------------
    // BOXCORE BROADCAST, KIOSK.NET/ENGINE
    // ------------------------------------------------------
    public static void SendKioskStart(int BoxID, String ServerIP) {
        // BoxID goes as an int and ServerIP as a string on the kiosk start action; the log
        // mentions the chain, but this method sends only this one broadcast.
        Log.d(OWN + "/" + TAG, "IntentCore.SendKioskStart(" + BoxID + "," + ServerIP + ") with CHAIN\r\n");
        Intent intent = new Intent();
        intent.setAction(mBroadcastKioskStart);
        intent.putExtra("BoxID", BoxID);
        intent.putExtra("ServerIP", ServerIP);
        CTX.sendBroadcast(intent);
    }

    // --------------------------------------
    // CHAIN
    public static void SendChainStart() {
        // A bare start signal on the chain action; the services themselves are started by Bootup
        // through explicit component intents.
        Log.d(OWN + "/" + TAG, "IntentCore.SendChainStart()\r\n");
        Intent intent = new Intent();
        intent.setAction(mBroadcastChainModuleStart);
        CTX.sendBroadcast(intent);
    }

    public static void SendXCoinStart() {
        // Same pattern as SendChainStart, but on the XCoin module start action.
        Log.d(OWN + "/" + TAG, "IntentCore.SendXCoinStart()\r\n");
        Intent intent = new Intent();
        intent.setAction(mBroadcastVendingXCoinModuleStart);
        CTX.sendBroadcast(intent);
    }

    // -------------------------------------------
    // SERVICE STATUS
    // -------------------------------------------
    public static void SendServiceStatus(String servicetype) {
        // The service type string goes under "ServiceType", the same key that SendPayExt and
        // SendGetPayInfo use.
        Log.d(OWN + "/" + TAG, "IntentCore.SendServiceStatus(" + servicetype + ")\r\n");
        Intent intent = new Intent();
        intent.setAction(mBroadcastNetServiceStatus);
        intent.putExtra("ServiceType", servicetype);
        CTX.sendBroadcast(intent);
    }

    // ------------------------------------------------------
    // PROBLEM BROADCAST
    // ------------------------------------------------------
    public static void SendProblem(String account, String message) {
        // The account id and message go under "AccountID" and "Message".
        Log.d(OWN + "/" + TAG, "IntentCore.SendProblem(" + account + "," + message + ")\r\n");
        Intent intent = new Intent();
        intent.setAction(mBroadcastNetProblem);
        intent.putExtra("AccountID", account);
        intent.putExtra("Message", message);
        CTX.sendBroadcast(intent);
    }

    public static void SendProblem2(String account, int type, String message, String tsID) {
        // Adds an int "Type" and a "TSID" string to the fields SendProblem sends, and uses its own
        // action, so the two kinds never share a receiver filter.
        Log.d(OWN + "/" + TAG, "IntentCore.SendProblem2(" + account + "," + type + "," + message + "," + tsID + ")\r\n");
        Intent intent = new Intent();
        intent.setAction(mBroadcastNetProblem2);
        intent.putExtra("AccountID", account);
        intent.putExtra("Type", type);
        intent.putExtra("Message", message);
        intent.putExtra("TSID", tsID);
        CTX.sendBroadcast(intent);
    }

    // ------------------------------------------------------
    // ADD DATA BROADCAST
    // ------------------------------------------------------
    public static void SendAddData(int Cid, String Account, String Total, String Detail, String Timer) {
        // Total, Detail and Timer go under the generic keys Var1, Var2 and Var3, so receivers must
        // know that mapping. Only Cid appears in the log.
        Log.d(OWN + "/" + TAG, "IntentCore.SendAddData(" + Cid + ")\r\n");
        Intent intent = new Intent();
        intent.setAction(mBroadcastNetAddData);
        intent.putExtra("Cid", Cid);
        intent.putExtra("AccountID", Account);
        intent.putExtra("Var1", Total);
        intent.putExtra("Var2", Detail);
        intent.putExtra("Var3", Timer);
        CTX.sendBroadcast(intent);
    }

    // ------------------------------------------------------
    // FORCE ADD DATA OFFLINE BROADCAST
    // ------------------------------------------------------
    public static void SendForceAddDataOffline() {
        // No extras; the action alone asks receivers to store data offline.
        Log.d(OWN + "/" + TAG, "IntentCore.SendForceAddDataOffline()\r\n");
        Intent intent = new Intent();
        intent.setAction(mBroadcastNetForceAddDataOffline);
        CTX.sendBroadcast(intent);
    }

    // ------------------------------------------------------
    // NEXT-PAYMENT-SYNC BROADCAST
    // ------------------------------------------------------
    public static void SendNextPaymentSync() {
        // No extras, like the other bare trigger broadcasts.
        Log.d(OWN + "/" + TAG, "IntentCore.SendNextPaymentSync()\r\n");
        Intent intent = new Intent();
        intent.setAction(mBroadcastNetNextPaymentSync);
        CTX.sendBroadcast(intent);
    }

    // -----------------------------------------------------
    // COFFEE RESERVE STATUS
    public static void SendCoffeeReserveStatus(int R1, int R2, int R3, int R4, int R5) {
        // The five ints go under R1 to R5 on the same action that SendCoffeeReserveSTR1 uses.
        Log.d(OWN + "/" + TAG, "IntentCore.SendCoffeeReserveStatus(" + R1 + "," + R2 + "," + R3 + "," + R4 + "," + R5 + ")\r\n");
        Intent intent = new Intent();
        intent.setAction(mBroadcastNetCoffeeReserveStatus);
        intent.putExtra("R1", R1);
        intent.putExtra("R2", R2);
        intent.putExtra("R3", R3);
        intent.putExtra("R4", R4);
        intent.putExtra("R5", R5);
        CTX.sendBroadcast(intent);
    }

    // -----------------------------------------------------
    // COFFEE STRING RESERVE STATUS
    public static void SendCoffeeReserveSTR1(String R1) {
        // Puts one string under "RSTR1" on the reserve-status action; this intent has no R1 to R5,
        // so a receiver reading those ints gets its defaults.
        Log.d(OWN + "/" + TAG, "IntentCore.SendCoffeeReserveSTR1(" + R1 + ")\r\n");
        Intent intent = new Intent();
        intent.setAction(mBroadcastNetCoffeeReserveStatus);
        intent.putExtra("RSTR1", R1);
        CTX.sendBroadcast(intent);
    }

    // -----------------------------------------------------
    // COFFEE MACHINE STATUS REQUEST
    public static void SendReqCoffeeStatus() {
        // A request with no extras on the coffee-status action; any reply arrives through whatever
        // broadcast the receiver sends back.
        Log.d(OWN + "/" + TAG, "IntentCore.SendReqCoffeeStatus()\r\n");
        Intent intent = new Intent();
        intent.setAction(mBroadcastBrewActionCoffeeStatus);
        CTX.sendBroadcast(intent);
    }

    // -----------------------------------------------------
    // BOXID REQUEST
    public static void SendReqBoxID() {
        // Asks for the box id with no extras.
        Log.d(OWN + "/" + TAG, "IntentCore.SendReqBoxID()\r\n");
        Intent intent = new Intent();
        intent.setAction(mBroadcastNetGetBoxId);
        CTX.sendBroadcast(intent);
    }

    /**
     * Sends the id as an int under "BoxID" on the other package's action and writes no log.
     */
    public static void SendMyBoxID(int BoxID) {
        Intent intent = new Intent();
        intent.setAction(mBroadcastBrewActionMyBoxID);
        intent.putExtra("BoxID", BoxID);
        CTX.sendBroadcast(intent);
    }

    // ------------------------------------------------
    // MATERIAL BLOCK
    public static void SendMaterialBlock(String matID, String cause, int mode) {
        // Only matID is logged; cause goes as a string and mode as an int.
        Log.d(OWN + "/" + TAG, "IntentCore.SendMaterialBlock(" + matID + ")\r\n");
        Intent intent = new Intent();
        intent.setAction(mBroadcastBrewActionMaterialBlock);
        intent.putExtra("MATID", matID);
        intent.putExtra("CAUSE", cause);
        intent.putExtra("MODE", mode);
        CTX.sendBroadcast(intent);
    }


    // ------------------------------------------------------
    // GET ACCOUNT INFO BROADCAST
    // ------------------------------------------------------
    public static void SendGetAccountInfo(String account) {
        // The account id goes under "AccountID".
        Log.d(OWN + "/" + TAG, "IntentCore.SendGetAccountInfo(" + account + ")\r\n");
        Intent intent = new Intent();
        intent.setAction(mBroadcastNetGetAccountInfo);
        intent.putExtra("AccountID", account);
        CTX.sendBroadcast(intent);
    }

    // -----------------------------------------------------------
    // GET PAY INFO BROADCAST
    // -----------------------------------------------------------
    public static void SendGetPayInfo(String account, String target, String service_type, String target_param) {
        // target_param goes under "ServiceParam" and service_type under "ServiceType"; only the
        // account is logged.
        Log.d(OWN + "/" + TAG, "IntentCore.SendGetPayInfo(" + account + ")\r\n");
        Intent intent = new Intent();
        intent.setAction(mBroadcastNetGetPayInfo);
        intent.putExtra("AccountID", account);
        intent.putExtra("TargetID", target);
        intent.putExtra("ServiceType", service_type);
        intent.putExtra("ServiceParam", target_param);
        CTX.sendBroadcast(intent);
    }

    // ------------------------------------------------------
    // REMOTE FW BROADCAST
    // ------------------------------------------------------
    public static void SendFwCmd(int Cid, String Cmd, int Dbid) {
        // The command id and database id go as ints, with the command text between them.
        Log.d(OWN + "/" + TAG, "IntentCore.SendFwCmd(" + Cid + "," + Cmd + "," + Dbid + ")\r\n");
        Intent intent = new Intent();
        intent.setAction(mBroadcastNetFwCmd);
        intent.putExtra("Cid", Cid);
        intent.putExtra("Cmd", Cmd);
        intent.putExtra("Dbid", Dbid);
        CTX.sendBroadcast(intent);
    }

    // ------------------------------------------------------
    // PAY EXT BROADCAST
    // ------------------------------------------------------
    public static void SendPayExt(String servicetype, String account, String tsID, String detail) {
        // The detail is left out of the log line but is sent in full under "Detail".
        Log.d(OWN + "/" + TAG, "IntentCore.SendPayExt(" + servicetype + ", " + account + ", " + tsID + ", ... )\r\n");
        Intent intent = new Intent();
        intent.setAction(mBroadcastNetPayExt);
        intent.putExtra("ServiceType", servicetype);
        intent.putExtra("AccountID", account);
        intent.putExtra("TSID", tsID);
        intent.putExtra("Detail", detail);
        CTX.sendBroadcast(intent);
    }

    // ---------------------------------------
    // LOG BROADCAST
    // ---------------------------------------
    public static void SendLog(String msg) {
        // The message is logged and also broadcast under "Msg"; compare LogSave, which does not
        // log.
        Log.d(OWN + "/" + TAG, "IntentCore.SendLog(" + msg + ")\r\n");
        Intent intent = new Intent();
        intent.setAction(mBroadcastNetLog);
        intent.putExtra("Msg", msg);
        CTX.sendBroadcast(intent);
    }

    // ------------------------------------------------------------------
    // SET ALARM BROADCAST
    // ------------------------------------------------------------------
    public static void SendSetAlarm(String alarm) {
        // SendSetAlarm and SendClearAlarm use the same "Alarm" key on different actions, so only
        // the action tells set from clear.
        Log.d(OWN + "/" + TAG, "IntentCore.SendSetAlarm(" + alarm + ")\r\n");
        Intent intent = new Intent();
        intent.setAction(mBroadcastNetAlarm);
        intent.putExtra("Alarm", alarm);
        CTX.sendBroadcast(intent);
    }

    public static void SendClearAlarm(String alarm) {
        Log.d(OWN + "/" + TAG, "IntentCore.SendClearAlarm(" + alarm + ")\r\n");
        Intent intent = new Intent();
        intent.setAction(mBroadcastNetClearAlarm);
        intent.putExtra("Alarm", alarm);
        CTX.sendBroadcast(intent);
    }

    // ------------------------------------------------------------------
    // SET ERROR CODE
    // ------------------------------------------------------------------
    public static void SendSetErrorCode(int error_code) {
        // Always sets "Alarm" to "coffee"; SendSetXcoinErrorCode sends the same action with
        // "xcoin" there.
        Log.d(OWN + "/" + TAG, "IntentCore.SendSetErrorCode(" + error_code + ")\r\n");
        Intent intent = new Intent();
        intent.setAction(mBroadcastNetErrorCode);
        intent.putExtra("Alarm", "coffee");
        intent.putExtra("ErrorCode", error_code);
        CTX.sendBroadcast(intent);
    }

    // ------------------------------------------------------------------
    // SET XCOIN ERROR CODE
    // ------------------------------------------------------------------
    public static void SendSetXcoinErrorCode(int error_code) {
        // Same action and "ErrorCode" key as SendSetErrorCode; only the fixed "Alarm" value
        // "xcoin" tells receivers where the code came from.
        Log.d(OWN + "/" + TAG, "IntentCore.SendSetErrorCode(" + error_code + ")\r\n");
        Intent intent = new Intent();
        intent.setAction(mBroadcastNetErrorCode);
        intent.putExtra("Alarm", "xcoin");
        intent.putExtra("ErrorCode", error_code);
        CTX.sendBroadcast(intent);
    }

    // ------------------------------------------------------
    // LOG SAVE BROADCAST, (BOXCORE.NET);
    // ------------------------------------------------------
    public static void LogSave(String msg) {
        // Writes nothing to logcat, unlike SendLog, and sends on the log-save action under "Msg".
        Intent intent = new Intent();
        intent.setAction(mBroadcastKioskLogSave);
        intent.putExtra("Msg", msg);
        CTX.sendBroadcast(intent);
    }

    // ------------------------------------------------------
    // BOXCORE.NETCORE.VAR BROADCAST, (BOXCORE.NET);
    // ------------------------------------------------------
    public static void SendSetVar(String key, String value) {
        // Same "Key"/"Value" extras as SendVarStr, but on the separate var action.
        Log.d(OWN + "/" + TAG, "IntentCore.SendSetVar(" + key + "," + value + ")\r\n");
        Intent intent = new Intent();
        intent.setAction(mBroadcastKioskVar);
        intent.putExtra("Key", key);
        intent.putExtra("Value", value);
        CTX.sendBroadcast(intent);
    }

    // ------------------------------------------------------
    // GET ACC EXTRA (BOXCORE.NET);
    // ------------------------------------------------------
    public static void SendGetAccExt(String account, int id) {
        // The id goes under "ServiceID" as an int, not under a key named "Id".
        Log.d(OWN + "/" + TAG, "IntentCore.SendGetAccExt(" + account + "," + id + ")\r\n");
        Intent intent = new Intent();
        intent.setAction(mBroadcastNetGetAccountExtra);
        intent.putExtra("AccountID", account);
        intent.putExtra("ServiceID", id);
        CTX.sendBroadcast(intent);
    }

    // ------------------------------------------------------------
    // BOXCORE KILL BROADCAST, KIOSKNET ENGINE;
    // ------------------------------------------------------------
    public static void SendKioskKill() {
        // No extras; the kill signal is the action alone.
        Log.d(OWN + "/" + TAG, "IntentCore.SendKioskKill()\r\n");
        Intent intent = new Intent();
        intent.setAction(mBroadcastKioskKill);
        CTX.sendBroadcast(intent);
    }

    // ------------------------------------------------------------
    // Module.NetCore.Chain KILL BROADCAST;
    // ------------------------------------------------------------
    public static void SendChainKill() {
        // No extras; sends on the chain kill action.
        Log.d(OWN + "/" + TAG, "IntentCore.SendChainKill()\r\n");
        Intent intent = new Intent();
        intent.setAction(mBroadcastChainModuleKill);
        CTX.sendBroadcast(intent);
    }

    // ------------------------------------------------------------
    // BOOTUP: START NETWORK, NETCORE, CHAIN AND XCOIN SERVICES
    // ------------------------------------------------------------
    public static void Bootup() {
        // Starts four services in a fixed order: Network, Netcore, ChainCore, then XCoin. The mode
        // field picks the package and class for the first two. startService can throw
        // IllegalStateException when the app is not allowed to start a background service; if it
        // does, the later starts in this method do not run.
        Log.d(OWN + "/" + TAG, "IntentCore.Bootup()\r\n");

            Log.d(OWN + "/" + TAG, "IntentCore.BootupKioskCore()\r\n");
            Intent i;

            // CHINA mode uses the services in the net package; every other mode uses the matching
            // classes in the engine package's net subpackage.
            if (mode == KIOSK_MODE.KIOSK_MODE_ANDROID_CHINA) {
                i = new Intent();
                i.setComponent(new ComponentName("com.calmeria.rd.kiosk.net", "com.calmeria.rd.kiosk.net.Network"));
                CTX.startService(i);
            } else {
                i = new Intent();
                i.setComponent(new ComponentName("com.calmeria.rd.kiosk.engine", "com.calmeria.rd.kiosk.engine.net.Network"));
                CTX.startService(i);
            }

            // The same mode test chooses Netcore's package, so Network and Netcore always come
            // from the same package.
            if (mode == KIOSK_MODE.KIOSK_MODE_ANDROID_CHINA) {
                i = new Intent();
                i.setComponent(new ComponentName("com.calmeria.rd.kiosk.net", "com.calmeria.rd.kiosk.net.Netcore"));
                CTX.startService(i);
            } else {
                i = new Intent();
                i.setComponent(new ComponentName("com.calmeria.rd.kiosk.engine", "com.calmeria.rd.kiosk.engine.net.Netcore"));
                CTX.startService(i);
            }

            // start CHAIN ---------------------------------------------------------------------------
            i = new Intent();
            // ChainCore and XCoin start from the engine package whatever the mode is.
            i.setComponent(new ComponentName("com.calmeria.rd.kiosk.engine", "com.calmeria.rd.kiosk.engine.module.chain.ChainCore"));
            CTX.startService(i);

            // start XCoin ---------------------------------------------------------------------------
            i = new Intent();
            i.setComponent(new ComponentName("com.calmeria.rd.kiosk.engine", "com.calmeria.rd.kiosk.engine.module.vending.XCoin"));
            CTX.startService(i);


    }

    // ------------------------------------------------------------
    // BOOTUP NETCORE SERVICE
    // ------------------------------------------------------------
    public static void BootupNetCore() {
        // Always starts Netcore from the engine package, even in CHINA mode, unlike Bootup.
        Log.d(OWN + "/" + TAG, "IntentCore.BootupNetCore()\r\n");

        Intent i = new Intent();
        i.setComponent(new ComponentName("com.calmeria.rd.kiosk.engine", "com.calmeria.rd.kiosk.engine.net.Netcore"));
        CTX.startService(i);
    }

    // ------------------------------------------------------------
    // BOOTUP ALL (only logs)
    // ------------------------------------------------------------
    public static void BootupAll() {
        // Starts nothing; callers that need the services running must use Bootup or BootupNetCore.
        Log.d(OWN + "/" + TAG, "IntentCore.BootupAll()\r\n");
    }

    // ============================================================
    // BOXLIB INTENT PUBLISH
    // ADD EVENT ID [XML SIMPLE-EVENT];
    // ============================================================
    public static void SendAddEventTag(String id) {
        // The id goes under "Id" on the add-event-tag action.
        Log.d(OWN + "/" + TAG, "IntentCore.SendAddEventTag(" + id + ")\r\n");
        Intent intent = new Intent();
        intent.setAction(mBroadcastJXMLAddEventTag);
        intent.putExtra("Id", id);
        CTX.sendBroadcast(intent);
    }

    // ============================================================
    // BOXLIB INTENT PUBLISH
    // EVENT EVALUATE [XML SIMPLE-EVENT]
    // ============================================================
    public static void SendEventEvaluate(String id) {
        // Same "Id" layout as SendAddEventTag, but on the evaluate action.
        Log.d(OWN + "/" + TAG, "IntentCore.SendEventEvaluate(" + id + ")\r\n");
        Intent intent = new Intent();
        intent.setAction(mBroadcastJXMLEventEvalute);
        intent.putExtra("Id", id);
        CTX.sendBroadcast(intent);
    }

    // ============================================================
    // XML ENGINE LIB/CORE VAR, VAR DATA-LIST BROADCAST
    // ============================================================
    public static void SendVarList(String id, String json) {
        // The caller's id becomes the action itself, so the caller chooses the channel.
        // json.length() in the log throws NullPointerException for null json before anything is
        // sent.
        Log.d(OWN + "/" + TAG, "IntentCore.SendVarList(" + id + ", LEN=" + json.length() + ")\r\n");
        Intent intent = new Intent();
        intent.setAction(id);
        intent.putExtra("JSON", json);
        CTX.sendBroadcast(intent);
    }

    // ============================================================
    // XML ENGINE LIB/CORE VAR, VAR DATA-STRING BROADCAST
    // ============================================================
    public static int count_SendVarGlobalStr = 0;

    /**
     * The counter is incremented before the check, so the first log appears on the 100th call,
     * then on the 200th and so on; all other calls broadcast without logging.
     */
    public static void SendVarGlobalStr(String key, String value) {
        count_SendVarGlobalStr++;

        // After Integer.MAX_VALUE calls the counter wraps to a negative number; Java's % then
        // gives zero or a negative result, so only exact multiples of 100 still log.
        if ((count_SendVarGlobalStr % 100) == 0) {
            Log.d(OWN + "/" + TAG, "IntentCore.SendVarGlobalStr(" + key + ", " + value + ") c=" + count_SendVarGlobalStr + "\r\n");
        }

        Intent intent = new Intent();
        intent.setAction(mBroadcastJXMLVarGlobal);
        intent.putExtra("Key", key);
        intent.putExtra("Value", value);
        CTX.sendBroadcast(intent);
    }

    // ============================================================
    // XML ENGINE LIB/CORE VAR, UPDATE VAR DATA-LIST BROADCAST
    // ============================================================
    public static int count_SendUpdateVar = 0;

    /**
     * Same pattern as SendVarGlobalStr but logs every 1000th call, and the action comes from the
     * caller's id, as in SendVarList.
     */
    public static void SendUpdateVar(String id, String json) {
        count_SendUpdateVar++;

        // json.length() is evaluated only on the calls that log, so a null json reaches putExtra
        // on the other calls; on every 1000th call it throws before sending.
        if ((count_SendUpdateVar % 1000) == 0) {
            Log.d(OWN + "/" + TAG, "IntentCore.SendUpdateVar(" + id + ", LEN=" + json.length() + ") c=" + count_SendUpdateVar + "\r\n");
        }

        Intent intent = new Intent();
        intent.setAction(id);
        intent.putExtra("JSON", json);
        CTX.sendBroadcast(intent);
    }

    // ============================================================
    // NATIVE.UI VENDING SALE ACCESS
    // ============================================================
    public static void SendVendingAccess(String value) {
        // The value goes under "Input" with no log line.
        Intent intent = new Intent();
        intent.setAction(mBroadcastNativeUIActionVendingAccess);
        intent.putExtra("Input", value);
        CTX.sendBroadcast(intent);
    }

    // ============================================================
    // XML ENGINE LIB/CORE VAR, UPDATE VAR DATA BROADCAST
    // ============================================================
    public static void SendAction(String id, Serializable a, String[] v) {
        // The Serializable goes under "Act" and the string array under "Var"; a receiver in
        // another process needs the same class available to deserialize "Act".
        Log.d(OWN + "/" + TAG, "IntentCore.SendAction(" + id + ", ... , ... )\r\n");
        Intent intent = new Intent();
        intent.setAction(id);
        intent.putExtra("Act", a);
        intent.putExtra("Var", v);
        CTX.sendBroadcast(intent);
    }

    // ============================================================
    // NATIVE.UI VENDING COIN CASSETTE COIN IN
    // ============================================================
    public static void SendNativeCoinIn(int c1, int c2, int c5, int c10) {
        // The four counts go under C1, C2, C5 and C10, one int per key.
        Log.d(OWN + "/" + TAG, "IntentCore.SendNativeCoinIn(" + c1 + "," + c2 + "," + c5 + "," + c10 + ")\r\n");
        Intent intent = new Intent();
        intent.setAction(mBroadcastNativeUICassetteCoinIn);
        intent.putExtra("C1", c1);
        intent.putExtra("C2", c2);
        intent.putExtra("C5", c5);
        intent.putExtra("C10", c10);
        CTX.sendBroadcast(intent);
    }

    // ============================================================
    // NATIVE.UI VENDING COIN CASSETTE CASSETTE REMOVED
    // ============================================================
    public static void SendNativeCassetteRemoved() {
        // No extras; the action alone reports the event.
        Log.d(OWN + "/" + TAG, "IntentCore.SendNativeCassetteRemoved()\r\n");
        Intent intent = new Intent();
        intent.setAction(mBroadcastNativeUICassetteRemoved);
        CTX.sendBroadcast(intent);
    }

    // ------------------------------------------------------
    // OPEN MONEY BROADCAST
    // ------------------------------------------------------
    public static void SendOpenMoney(int GotMoney_ChangerOpen_C1, int GotMoney_ChangerOpen_C2, int GotMoney_ChangerOpen_C5, int GotMoney_ChangerOpen_C10,
                                     int GotMoney_ChangerCoinIn_C1, int GotMoney_ChangerCoinIn_C2, int GotMoney_ChangerCoinIn_C5, int GotMoney_ChangerCoinIn_C10,
                                     int GotMoney_Cashbox_C1, int GotMoney_Cashbox_C2, int GotMoney_Cashbox_C5, int GotMoney_Cashbox_C10,
                                     int GotMoney_Cashbox_B10, int GotMoney_Cashbox_B20, int GotMoney_Cashbox_B50, int GotMoney_Cashbox_B100, int GotMoney_Cashbox_B500, int GotMoney_Cashbox_B1000
    ) {
        // Sends 18 int extras, each named exactly like its parameter: four ChangerOpen counts,
        // four ChangerCoinIn counts, four Cashbox coin counts and six Cashbox bill counts. No log
        // line is written.
        Intent intent = new Intent();
        intent.setAction(mBroadcastNetOpen);

        intent.putExtra("GotMoney_ChangerOpen_C1", GotMoney_ChangerOpen_C1);
        intent.putExtra("GotMoney_ChangerOpen_C2", GotMoney_ChangerOpen_C2);
        intent.putExtra("GotMoney_ChangerOpen_C5", GotMoney_ChangerOpen_C5);
        intent.putExtra("GotMoney_ChangerOpen_C10", GotMoney_ChangerOpen_C10);

        intent.putExtra("GotMoney_ChangerCoinIn_C1", GotMoney_ChangerCoinIn_C1);
        intent.putExtra("GotMoney_ChangerCoinIn_C2", GotMoney_ChangerCoinIn_C2);
        intent.putExtra("GotMoney_ChangerCoinIn_C5", GotMoney_ChangerCoinIn_C5);
        intent.putExtra("GotMoney_ChangerCoinIn_C10", GotMoney_ChangerCoinIn_C10);

        intent.putExtra("GotMoney_Cashbox_C1", GotMoney_Cashbox_C1);
        intent.putExtra("GotMoney_Cashbox_C2", GotMoney_Cashbox_C2);
        intent.putExtra("GotMoney_Cashbox_C5", GotMoney_Cashbox_C5);
        intent.putExtra("GotMoney_Cashbox_C10", GotMoney_Cashbox_C10);

        intent.putExtra("GotMoney_Cashbox_B10", GotMoney_Cashbox_B10);
        intent.putExtra("GotMoney_Cashbox_B20", GotMoney_Cashbox_B20);
        intent.putExtra("GotMoney_Cashbox_B50", GotMoney_Cashbox_B50);
        intent.putExtra("GotMoney_Cashbox_B100", GotMoney_Cashbox_B100);
        intent.putExtra("GotMoney_Cashbox_B500", GotMoney_Cashbox_B500);
        intent.putExtra("GotMoney_Cashbox_B1000", GotMoney_Cashbox_B1000);

        CTX.sendBroadcast(intent);
    }

    // ------------------------------------------------------
    // Shutter (SERVICE)
    // ------------------------------------------------------
    public static void SendShutterKill() {
        // Stops the shutter service by component; no action extra is needed, because stopService
        // acts on the component alone.
        Log.d(OWN + "/" + TAG, "IntentCore.SendShutterKill()\r\n");

        Intent i = new Intent();
        i.setComponent(new ComponentName(mComponentPackageShutter, mComponentClassShutter));
        CTX.stopService(i);
    }

    /**
     * The service is addressed by component, and the requested operation travels in the
     * mStartServiceShutterAction extra.
     */
    public static void SendShutterStart() {
        Log.d(OWN + "/" + TAG, "IntentCore.SendShutterStart()\r\n");

        Intent i = new Intent();
        i.setComponent(new ComponentName(mComponentPackageShutter, mComponentClassShutter));
        i.putExtra(mStartServiceShutterAction, mStartServiceShutterActionStart);
        CTX.startService(i);
    }

    /**
     * Same as SendShutterTakePictureV2 except for the operation value; the four string extras are
     * sent unchanged.
     */
    public static void SendShutterTakePictureV1(String BoxID, String Directory, String Filename, String Cmd) {
        Log.d(OWN + "/" + TAG, "IntentCore.SendShutterTakePicture()\r\n");

        Intent i = new Intent();
        i.setComponent(new ComponentName(mComponentPackageShutter, mComponentClassShutter));
        i.putExtra(mStartServiceShutterAction, mStartServiceShutterActionTakePictureV1);
        i.putExtra("BoxID", BoxID);
        i.putExtra("Directory", Directory);
        i.putExtra("Filename", Filename);
        i.putExtra("Cmd", Cmd);
        CTX.startService(i);
    }

    /**
     * Differs from V1 only in the TakePictureV2 operation value; both write the same log text, so
     * the log does not show which one ran.
     */
    public static void SendShutterTakePictureV2(String BoxID, String Directory, String Filename, String Cmd) {
        Log.d(OWN + "/" + TAG, "IntentCore.SendShutterTakePicture()\r\n");

        Intent i = new Intent();
        i.setComponent(new ComponentName(mComponentPackageShutter, mComponentClassShutter));
        i.putExtra(mStartServiceShutterAction, mStartServiceShutterActionTakePictureV2);
        i.putExtra("BoxID", BoxID);
        i.putExtra("Directory", Directory);
        i.putExtra("Filename", Filename);
        i.putExtra("Cmd", Cmd);
        CTX.startService(i);
    }

    // ------------------------------------------------------
    // ID Card Reader
    // ------------------------------------------------------
    public static void SendIDCardRead() {
        // Starts the card reader service in the netcore package by component, with no extras.
        Log.d(OWN + "/" + TAG, "IntentCore.SendIDCardRead()\r\n");
        Intent i = new Intent();
        i.setComponent(new ComponentName("com.calmeria.rd.kiosk.engine.netcore", "com.calmeria.rd.kiosk.engine.netcore.util.IDCardReader"));
        CTX.startService(i);
    }

    // ------------------------------------------------------------
    // BOXCORE BROADCAST, KIOSK.NET/ENGINE SYNC-20 to SYNC.50
    // ------------------------------------------------------------
    public static void SendSyncMin20to50() {
        // A bare trigger with no extras and no log.
        Intent intent = new Intent();
        intent.setAction(mBroadcastSyncMin20to50);
        CTX.sendBroadcast(intent);
    }

    // ------------------------------------------------------------
    // CHAIN MUX SEND
    // ------------------------------------------------------------
    public static int count_SendDlpCmd = 0;
    /**
     * Call counter for SendChainRecvForApp; it is public and static, so any code can read or reset
     * it.
     */
    public static int count_RecvChainCmd = 0;
    public static int count_IntentUpdateVar = 0;
    public static int count_IntentVarGlobalStr = 0;

    /**
     * Copies the first Size bytes of DlpMsg and broadcasts them on the mux send action with
     * ".CHAIN" appended, whatever Id is. Id and Size are sent as extras too.
     */
    public static void SendDlpCmdFromChainApp(String Id, byte[] DlpMsg, int Size) {
        // log only every 200th call
        count_SendDlpCmd++;

        // Logs on every 200th call only (200, 400, ...), because this path can run very often.
        if (count_SendDlpCmd % 200 == 0) Log.d(OWN + "/" + TAG, "IntentCore.SendDlpCmdFromChainApp(" + Id + ", ...,  LEN=" + Size + ") (all)c=" + count_SendDlpCmd + "\r\n");

        // Arrays.copyOfRange copies indices 0 to Size-1, so a 256-byte buffer with Size 12 sends
        // 12 bytes. A Size larger than the buffer pads with zero bytes, a negative Size throws
        // IllegalArgumentException, and a null buffer throws NullPointerException.
        byte[] msg = Arrays.copyOfRange(DlpMsg, 0, Size);
        Intent intent = new Intent();
        intent.setAction(mBroadcastChainModuleMuxSend + ".CHAIN");
        intent.putExtra("Id", Id);
        intent.putExtra("DlpMsg", msg);
        intent.putExtra("Size", Size);
        CTX.sendBroadcast(intent);
    }

    // ------------------------------------------------------------
    // CHAIN MUX RECV
    // ------------------------------------------------------------
    public static void SendChainRecvForApp(String Id, byte[] data, int Size) {
        // log only every 200th call
        count_RecvChainCmd++;

        // This log tag starts with "CHAIN-ONLY/" instead of OWN, so chain receive logs can be
        // filtered on their own; like the send path it logs every 200th call.
        if (count_RecvChainCmd % 200 == 0) Log.d("CHAIN" + "-" + "ONLY/" + TAG, "IntentCore.SendChainRecvForApp(" + Id + ", ..., LEN=" + Size + ") (all)c=" + count_RecvChainCmd + "\r\n");

        // Same trimming as the send path: for example, a Size of 8 takes bytes 0 to 7 of data.
        byte[] msg = Arrays.copyOfRange(data, 0, Size);
        Intent intent = new Intent();
        // The Id is appended to the action, so Id "7" gives the recv action plus ".7", and only
        // receivers registered for that exact string get it; a null Id gives the suffix ".null".
        intent.setAction(mBroadcastChainModuleMuxRecv + "." + Id);
        intent.putExtra("Id", Id);
        intent.putExtra("DlpMsg", msg);
        intent.putExtra("Size", Size);
        CTX.sendBroadcast(intent);
    }


    /**
     * The id appears only in the log. Mode is put under both "Mode" and "Signal", so a receiver
     * reading either key gets the same value.
     */
    public static void SendDevBoxGpioSetNetMode(String id, int Mode) {
        Log.d(OWN + "/" + TAG, "IntentCore.SendDevBoxGpioSetNetMode(" + id + ", " + Mode + ")\r\n");
        Intent intent = new Intent();
        intent.setAction(mBroadcastDevBoxGpioSetNetMode);
        intent.putExtra("Mode", Mode);
        intent.putExtra("Signal", Mode);
        CTX.sendBroadcast(intent);
    }

    /**
     * The value goes as an int under "Value" on the net-light action.
     */
    public static void SendDevBoxGpioSetNetLight(int Value) {
        Log.d(OWN + "/" + TAG, "IntentCore.SendDevBoxGpioSetNetLight(" + Value + ")\r\n");
        Intent intent = new Intent();
        intent.setAction(mBroadcastDevBoxGpioSetNetLight);
        intent.putExtra("Value", Value);
        CTX.sendBroadcast(intent);
    }

    /**
     * Sends the registration fields under the short keys Cid, Tid, Sid, SlotCfg, Ver and LiftInit;
     * the version string goes under "Ver", not "Version".
     */
    public static void SendSpiralRegister(int cid,String tid,String sid,String slotCfg,String version ,int liftInit) {
        Log.d(OWN + "/" + TAG, "IntentCore.SendSpiralRegister(" + cid + ", " + tid + ", " + sid +", "+slotCfg+", "+version+", "+liftInit+ ")\r\n");
        Intent intent = new Intent();
        intent.setAction(mBroadcastHWSpiralRegister);
        intent.putExtra("Cid", cid);
        intent.putExtra("Tid", tid);
        intent.putExtra("Sid", sid);
        intent.putExtra("SlotCfg", slotCfg);
        intent.putExtra("Ver",version);
        intent.putExtra("LiftInit",liftInit);
        CTX.sendBroadcast(intent);
    }

    /**
     * Only cid, tid and sid are logged; the status, address and error go out under the short keys
     * Sts, Aca and Err.
     */
    public static void SendSpiralHeartbeat(int cid, String tid, String sid,String svcStatus ,String address,String err) {
        Log.d(OWN + "/" + TAG, "IntentCore.SendSpiralHeartbeat(" + cid + ", " + tid + ", " + sid +  ")\r\n");
        Intent intent = new Intent();
        intent.setAction(mBroadcastHWSpiralHeartbeat);
        intent.putExtra("Cid", cid);
        intent.putExtra("Tid", tid);
        intent.putExtra("Sid", sid);
        intent.putExtra("Sts", svcStatus);
        intent.putExtra("Aca", address);
        intent.putExtra("Err", err);
        CTX.sendBroadcast(intent);
    }

    /**
     * The operation goes under "Act", the ref under "Ref" and the result under "Res"; everything
     * except operation is also logged.
     */
    public static void SendSpiralCommandResult(int cid,String tid,String sid,String operation,String ref,String result){
        Log.d(OWN + "/" + TAG, "IntentCore.SendSpiralCommandResult(" + cid + ", " + tid + ", " + sid+", "+ref+", "+result+  ")\r\n");
        Intent intent = new Intent();
        intent.setAction(mBroadcastHWSpiralCmdResult);
        intent.putExtra("Cid",cid);
        intent.putExtra("Tid",tid);
        intent.putExtra("Sid",sid);
        intent.putExtra("Act",operation);
        intent.putExtra("Ref",ref);
        intent.putExtra("Res",result);
        CTX.sendBroadcast(intent);
    }

    /**
     * The cache flag goes as an int under "Cache".
     */
    public static void SendSpiralCatalogUpdate(int cache){
        Log.d(OWN + "/" + TAG, "IntentCore.SendSpiralCatalogUpdate(" + cache+ ")\r\n");

        Intent intent = new Intent();
        intent.setAction(mBroadcastHWSpiralCatalogUpdate);
        intent.putExtra("Cache",cache);
        CTX.sendBroadcast(intent);
    }

    /**
     * The product code and ref go under "ProductCode" and "Ref".
     */
    public static void SendSpiralVerify(String productCode,String refID){
        Log.d(OWN + "/" + TAG, "IntentCore.SendSpiralVerify(" + productCode+ ", "+refID+")\r\n");

        Intent intent = new Intent();
        intent.setAction(mBroadcastHWSpiralVerify);
        intent.putExtra("ProductCode",productCode);
        intent.putExtra("Ref", refID);
        CTX.sendBroadcast(intent);
    }

    /**
     * Uses the same two keys as SendSpiralVerify on a separate sell action; only the action tells
     * a sale from a check.
     */
    public static void SendSpiralSell (String productCode , String refID){
        Log.d(OWN + "/" + TAG, "IntentCore.SendSpiralSell(" + productCode+ ", "+refID+")\r\n");

        Intent intent = new Intent();
        intent.setAction(mBroadcastHWSpiralSell);
        intent.putExtra("ProductCode",productCode);
        intent.putExtra("Ref",refID);
        CTX.sendBroadcast(intent);
    }

    /**
     * The device goes under "Sid", not "Device"; row, column and elevator are sent as strings.
     */
    public static void SendSpiralCommand(String command,String device,String row,String column,String elevator){
        Log.d(OWN + "/" + TAG, "IntentCore.SendSpiralCommand(" + command+ ", "+device+")\r\n");

        Intent intent = new Intent();
        intent.setAction(mBroadcastHWSpiralCommand);
        intent.putExtra("Command",command);
        intent.putExtra("Sid",device);
        intent.putExtra("Row",row);
        intent.putExtra("Column",column);
        intent.putExtra("Elevator",elevator);
        CTX.sendBroadcast(intent);
    }

    /**
     * Fills V1 and V2 with "-" and V3 and V4 with empty strings, so every counter-result intent
     * carries all eight keys whichever overload sent it.
     */
    public static void SendSpiralResultCounter(String devicename, String command, String result,String info1){
        Log.d(OWN + "/" + TAG, "IntentCore.SendSpiralResultCounter("+devicename+", "+command+", "+result+", "+command+", "+info1+")\r\n");
        Intent intent = new Intent();
        intent.setAction(mBroadcastHWSpiralCounterResult);
        intent.putExtra("SpiralCounterR1",devicename);
        intent.putExtra("SpiralCounterR2",command);
        intent.putExtra("SpiralCounterR3",result);
        intent.putExtra("SpiralCounterR4",info1);
        intent.putExtra("SpiralCounterV1","-");
        intent.putExtra("SpiralCounterV2","-");
        intent.putExtra("SpiralCounterV3","");
        intent.putExtra("SpiralCounterV4","");
        CTX.sendBroadcast(intent);
    }

    /**
     * values must hold at least four elements and only the first four are sent; a shorter array
     * throws ArrayIndexOutOfBoundsException and a null one throws NullPointerException, in both
     * cases before the broadcast goes out.
     */
    public static void SendSpiralResultCounter(String devicename, String command, String result,String info1,String[] values){
        Log.d(OWN + "/" + TAG, "IntentCore.SendSpiralResultCounter-Value("+devicename+", "+command+", "+result+", "+command+", "+info1+")\r\n");
        Intent intent = new Intent();
        intent.setAction(mBroadcastHWSpiralCounterResult);
        intent.putExtra("SpiralCounterR1",devicename);
        intent.putExtra("SpiralCounterR2",command);
        intent.putExtra("SpiralCounterR3",result);
        intent.putExtra("SpiralCounterR4",info1);
        intent.putExtra("SpiralCounterV1",values[0]);
        intent.putExtra("SpiralCounterV2",values[1]);
        intent.putExtra("SpiralCounterV3",values[2]);
        intent.putExtra("SpiralCounterV4",values[3]);
        CTX.sendBroadcast(intent);
    }
}
