/*
 * Tests each job of SprialCore, grouped S1 to S9, against the simulated device in Device. Storage
 * is reset before each test and shut down after it. Each test boots the core itself through
 * start() or online(), so it can change files first. Requests go in as broadcasts built by req,
 * board traffic through Device.board, hb and reg, and results are read back from recorded
 * broadcasts, kiosk variables, board lines and files. ticks advances the main looper's clock so
 * the service's timers run.
 */
package com.calmeria.rd.kiosk.hw.sprial.module.chain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.calmeria.rd.kiosk.hw.sprial.Device;
import com.zalvoLia.ActInterfaceIntent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.Date;
import java.util.List;

/**
 * The service's jobs (S1..S9), from the boot: a board's messages come in through
 * SprialCore.spiralPutMsg, requests as the kiosk's broadcasts, results as the broadcasts and
 * files that the kiosk reads. Spiral 1 of the sample storage is named 2000001; row A holds
 * P001 (5, 3), P002 (0, 7), row B 03-02-00-6001 (4, 2).
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {
    /**
     * req puts this prefix on any action name without a dot.
     */
    static final String SPIRAL = "com.calmeria.rd.kiosk.hw.spiral.";
    /**
     * Set by start(); some tests read or change its pending command list.
     */
    SprialCore core;

    @Before
    public void boot() throws Exception {
        // Only storage is prepared here; the boot is left to each test so it can write or delete
        // files first.
        Device.storage();
    }

    @After
    public void shutdown() {
        Device.shutdown();
    }

    void start() throws Exception {
        core = Device.boot();
    }

    void online() throws Exception {
        // Registration then one heartbeat brings spiral 1 to status 2. clearSent drops the
        // broadcasts of the boot and the start, so the assertions see only the test's own traffic.
        start();
        Device.reg();
        Device.hb("0", "", "");
        Device.clearSent();
    }

    static Spiral spiral1() {
        // Index 0 is spiral 1, named 2000001 in the sample storage.
        return SprialCore.spiralHW.spiral.get(0);
    }

    static Slot slot(String name) {
        // Linear search of spiral 1 by slot name; gives null when no slot matches.
        for (Slot s : spiral1().slots) if (s.getSlotName().equals(name)) return s;
        return null;
    }

    static Intent req(String action, String... keyValues) {
        // A name with a dot is used as it stands, e.g. the device manager's action; "sell" becomes
        // SPIRAL + "sell".
        Intent i = new Intent(action.contains(".") ? action : SPIRAL + action);
        // Extras come in key, value pairs; an odd count throws ArrayIndexOutOfBoundsException.
        for (int k = 0; k < keyValues.length; k += 2) i.putExtra(keyValues[k], keyValues[k + 1]);
        return i;
    }

    static void ticks(int seconds) {
        // idleFor runs every main-looper task due within the span, so ticks(1) lets a one-second
        // timer fire once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static void boardResult(String ref, String res) {
        // The board's answer to an unlock; its Ref must match the sell's Ref to settle that
        // command.
        Device.board("{\"Pt\":\"cmd\",\"Tid\":\"3\",\"Sid\":\"2000001\",\"Act\":\"unlock\",\"Ref\":\"" + ref + "\",\"Res\":\"" + res + "\"}");
    }

    static Integer intVar(String key) {
        Integer value = null;
        // The last matching broadcast wins; -1 if it has no Value, null if none was sent.
        for (Intent i : Device.sent("com.calmeria.rd.kiosk.net.action.var.int"))
            if (key.equals(i.getStringExtra("Key"))) value = i.getIntExtra("Value", -1);
        return value;
    }

    static int events(String id) {
        int n = 0;
        // Counts event broadcasts carrying this Id.
        for (Intent i : Device.sent("com.zalvoLia.eventtag.evalute")) if (id.equals(i.getStringExtra("Id"))) n++;
        return n;
    }

    /** Sells a product and lets the board answer; returns the request that went to the board. */
    JSONObject sell(String code, String ref, String boardRes) throws Exception {
        Device.send(req("sell", "ProductCode", code, "Ref", ref));
        // Taken before the board answers, so it is the unlock request and not a later message.
        JSONObject unlock = Device.lastBoardMsg();
        // With null the command stays pending, which the timeout and counter tests rely on.
        if (boardRes != null) {
            boardResult(ref, boardRes);
            ticks(1);
        }
        return unlock;
    }

    // S1
    @Test
    public void startLoadsProductsSpiralsRemainsAndVersion() throws Exception {
        // The status text below joins a version with this file's 7; the trailing \r\n does not
        // appear in it.
        Device.write(Device.ROOT + "taobin_project/spiral/version.txt", "7\r\n");
        start();
        assertEquals(3, SprialCore.spiralHW.getProducts().size());
        assertEquals(8, SprialCore.spiralHW.spiral.size());
        assertEquals("2000001", spiral1().vmname);
        int[] counts = new int[6];
        // Slot order is A1 to A4 then B1, B2: P001 in A1 (5) and A2 (3), P002 in A3 (0) and A4
        // (7), the third product in B1 (4) and B2 (2).
        for (int i = 0; i < 6; i++) counts[i] = spiral1().slots.get(i).count;
        assertEquals("[5, 3, 0, 7, 4, 2]", java.util.Arrays.toString(counts));
        assertEquals(20, slot("A1").price);
        // Called directly to write status.json without waiting for the minute tick.
        SprialCore.spiralHW.toStatusJson();
        assertTrue(Device.read("/mnt/sdcard/coffeevending/spiral/status.json").contains("1.0.31/7"));
    }

    @Test
    public void startWithoutSpiralJsonMakesAndSavesEightEmptySpirals() throws Exception {
        new File(Device.ROOT + "spiral/spiral.json").delete();
        start();
        assertEquals(8, SprialCore.spiralHW.spiral.size());
        // Placeholder name of a spiral made without a file.
        assertEquals("xxxxxxx", spiral1().vmname);
        JSONObject saved = new JSONObject(Device.read(Device.ROOT + "spiral/spiral.json"));
        assertEquals(8, saved.getJSONArray("spirals").length());
    }

    @Test
    public void startWithAMissingOrBrokenProductFileKeepsTheSpiralsWithoutProducts_andABrokenRemainFileLosesOnlyItsCounts() throws Exception {
        String path = Device.ROOT + "taobin_project/spiral/product.json";
        // null means the file is deleted; the other text is cut-off JSON. Both cases end with no
        // products while slots and counts survive.
        for (String text : new String[]{null, "{\"products\":[{\"id\":1,"}) {
            if (text == null) new File(path).delete(); else Device.write(path, text);
            start();
            assertEquals(0, SprialCore.spiralHW.getProducts().size());
            assertEquals(6, spiral1().slots.size());
            assertEquals(5, slot("A1").count);
        }
        // A cut-off remain file for spiral 1 still leaves its six slots.
        Device.write(Device.ROOT + "spiral/remain1.json", "{\"remains\":[{\"id\":1,");
        start();
        assertEquals(6, spiral1().slots.size());
    }

    @Test
    public void aServiceRecreatedInTheSameProcessAnswersItsSells() throws Exception {
        start();
        // The first instance is destroyed and a second one created and started in the same
        // process; it must register and beat again before it sells.
        core.onDestroy();
        core = Robolectric.buildService(SprialCore.class).create().startCommand(0, 1).get();
        Device.reg();
        Device.hb("0", "", "");
        sell("P001", "R1", "success/0");
        assertEquals("1", Device.var("LastMakeSpiralResult"));
        // An answered command is removed from the pending list.
        assertTrue(core.command.isEmpty());
    }

    @Test
    public void tickWritesStatusAndAddDataEveryMinuteAndRefreshesTheCatalogEveryThreeMinutes() throws Exception {
        online();
        // After one minute the tick has written status.json and sent add.data.
        ticks(60);
        assertTrue(Device.read("/mnt/sdcard/coffeevending/spiral/status.json").contains("\"ONLINE\""));
        List<Intent> addData = Device.sent("com.calmeria.rd.kiosk.net.add.data");
        assertFalse(addData.isEmpty());
        // Eight fields, one per spiral; spiral 1 reports 2, the other seven -1.
        assertEquals("2/-1/-1/-1/-1/-1/-1/-1/", addData.get(0).getStringExtra("Var1"));
        int cached = 0;
        // No cached catalog update is sent in the first minute; after 180 seconds in all there is
        // exactly one.
        for (Intent i : Device.sent(SPIRAL + "catalogupdate")) if (i.getIntExtra("Cache", 0) == 1) cached++;
        assertEquals(0, cached);
        ticks(120);
        for (Intent i : Device.sent(SPIRAL + "catalogupdate")) if (i.getIntExtra("Cache", 0) == 1) cached++;
        assertEquals(1, cached);
    }

    // S2
    @Test
    public void boardRegistersBeatsAlarmsAndGoesOfflineAfterNinetySecondsOfSilence() throws Exception {
        start();
        // The first SlotCfg field differs from the other five; the asserts below show its effect
        // on A2 and A3.
        Device.board("{\"Pt\":\"reg\",\"Tid\":\"1\",\"Sid\":\"2000001\",\"SlotCfg\":\"2FF/3FF/3FF/3FF/3FF/3FF/\",\"Ver\":\"2.1\",\"LiftInit\":\"1\"}");
        // Registration sets status 1, a heartbeat 2, a heartbeat with an alarm 3.
        assertEquals(1, spiral1().status);
        assertEquals("2.1", spiral1().version);
        assertEquals(1, spiral1().liftInit);
        assertFalse(slot("A2").enable);
        assertEquals("[A2]", spiral1().slotErr.toString());
        assertEquals(2, slot("A3").columnHW);
        JSONObject reply = Device.lastBoardMsg();
        assertEquals("reg", reply.getString("Pt"));
        assertEquals("ok", reply.getString("Res"));

        Device.hb("0", "", "");
        assertEquals(2, spiral1().status);
        assertEquals("hb", Device.lastBoardMsg().getString("Pt"));
        // The raw reply line goes to board cid 1 with the message's Tid.
        assertTrue(Device.boardLines().contains("res cid=1 1"));

        Device.hb("0", "door", "525");
        assertEquals(3, spiral1().status);
        assertEquals("door", spiral1().Aca);
        assertEquals("525", spiral1().Err);

        // 89 silent seconds keep the status; the 90th drops it to 0.
        ticks(89);
        assertEquals(3, spiral1().status);
        ticks(1);
        assertEquals(0, spiral1().status);
    }

    @Test
    public void aBoardWithoutLiftInitRegisters() throws Exception {
        start();
        Device.board("{\"Pt\":\"reg\",\"Tid\":\"1\",\"Sid\":\"2000001\",\"SlotCfg\":\"3FF/3FF/3FF/3FF/3FF/3FF/\",\"Ver\":\"1.0\"}");
        assertEquals(1, spiral1().status);
        assertEquals(0, spiral1().liftInit);
        assertEquals("ok", Device.lastBoardMsg().getString("Res"));
    }

    @Test
    public void boardOfAnUnknownSpiralOrWithAnotherCidIsRefused() throws Exception {
        start();
        // Sid 2000009 is not in the storage, so no reply is sent.
        Device.board("{\"Pt\":\"reg\",\"Tid\":\"1\",\"Sid\":\"2000009\",\"SlotCfg\":\"3FF/3FF/3FF/3FF/3FF/3FF/\",\"Ver\":\"1.0\",\"LiftInit\":\"0\"}");
        assertNull(Device.lastBoardMsg());
        Device.reg();
        // A heartbeat for spiral 1 on cid 9 gets a reply line but does not change the status,
        // which stays at the 1 from registration.
        SprialCore.spiralPutMsg(9, "{\"Pt\":\"hb\",\"Tid\":\"2\",\"Sid\":\"2000001\",\"Sts\":\"0\",\"Aca\":\"\",\"Err\":\"\"}");
        Device.idle();
        assertTrue(Device.boardLines().contains("res cid=9 2"));
        assertEquals(1, spiral1().status);
    }

    @Test
    public void inDoorAlarm525OnlySlotsWithoutElevatorSell() throws Exception {
        online();
        // A1 normally wins with 5 against A2's 3. With alarm 525 and an elevator on A1, the sell
        // goes to A2 (Col 2) with Elevator "no".
        slot("A1").elevator = 1;
        Device.hb("0", "door", "525");
        JSONObject unlock = sell("P001", "R1", null);
        assertEquals("2", unlock.getString("Col"));
        assertEquals("no", unlock.getString("Elevator"));
        // With A2 empty only A1 holds P001, and it needs the elevator, so verify fails.
        slot("A2").count = 0;
        Device.send(req("verify", "ProductCode", "P001", "Ref", "V1"));
        assertEquals("spiral-invalid", Device.var("MachineSpiralStage"));
    }

    @Test
    public void withLiftInitTheBoardIsRebootedAfter240Beats() throws Exception {
        start();
        Device.board("{\"Pt\":\"reg\",\"Tid\":\"1\",\"Sid\":\"2000001\",\"SlotCfg\":\"3FF/3FF/3FF/3FF/3FF/3FF/\",\"Ver\":\"1.0\",\"LiftInit\":\"1\"}");
        // 240 beats after registration with LiftInit 1 send no reboot; the 241st sends the raw
        // reboot line and sets status 0.
        for (int i = 0; i < 240; i++) Device.hb("0", "", "");
        assertFalse(Device.boardLines().contains("reboot cid=1 "));
        Device.hb("0", "", "");
        assertTrue(Device.boardLines().contains("reboot cid=1 "));
        assertEquals(0, spiral1().status);
    }

    @Test
    public void aSpiralOfflineForSixStatusReportsIsOutOfService() throws Exception {
        start();
        // Never registered: status 0 after five minutes, 5 (OUT-OF-SERVICE) after the sixth.
        ticks(5 * 60);
        assertEquals(0, spiral1().status);
        ticks(60);
        assertEquals(5, spiral1().status);
        assertTrue(Device.read("/mnt/sdcard/coffeevending/spiral/status.json").contains("OUT-OF-SERVICE"));
    }

    // S3
    @Test
    public void verifyAnswersByStockSlotStateAndSpiralStatus() throws Exception {
        start();
        Device.reg();
        // Registered but not yet beating (status 1) is invalid.
        Device.send(req("verify", "ProductCode", "P001", "Ref", "V1"));
        assertEquals("spiral-invalid", Device.var("MachineSpiralStage"));
        Device.hb("0", "", "");
        Device.send(req("verify", "ProductCode", "P001", "Ref", "V2"));
        assertEquals("spiral-valid", Device.var("MachineSpiralStage"));
        // One EventCheck per verify so far, V1 and V2.
        assertEquals(2, events("EventCheck"));
        Device.send(req("verify", "ProductCode", "P999", "Ref", "V3"));
        assertEquals("spiral-invalid", Device.var("MachineSpiralStage"));
        // Both P001 slots become unusable, one inactive and one empty.
        slot("A1").active = 0;
        slot("A2").count = 0;
        Device.send(req("verify", "ProductCode", "P001", "Ref", "V4"));
        assertEquals("spiral-invalid", Device.var("MachineSpiralStage"));
        // A heartbeat with status "1" makes P002 invalid even though A4 holds 7.
        Device.hb("1", "", "");
        Device.send(req("verify", "ProductCode", "P002", "Ref", "V5"));
        assertEquals("spiral-invalid", Device.var("MachineSpiralStage"));
    }

    @Test
    public void verifycartNeedsOneMoreInASlotThanTheCartHolds() throws Exception {
        online();
        // Each P001 slot holds 1: an empty cart passes, but after one ADDCART no single slot holds
        // more than the cart.
        slot("A1").count = 1;
        slot("A2").count = 1;
        Device.send(req("verifycart", "ProductCode", "P001", "Ref", "C1"));
        assertEquals("spiral-valid", Device.var("MachineSpiralStage"));
        Device.send(req("cartAct", "Act", "ADDCART", "ProductCode", "P001", "Ref", "C2"));
        Device.send(req("verifycart", "ProductCode", "P001", "Ref", "C3"));
        assertEquals("spiral-invalid", Device.var("MachineSpiralStage"));
    }

    // S4
    @Test
    public void sellTakesFromTheFullestSlotSendsTheUnlockAndReportsTheBoardsResult() throws Exception {
        online();
        // P002 sits in A3 (0) and A4 (7), so A4 is chosen and drops to 6 at once, before the board
        // answers.
        JSONObject unlock = sell("P002", "R1", null);
        assertEquals("unlock", unlock.getString("Act"));
        assertEquals("A", unlock.getString("Row"));
        assertEquals("4", unlock.getString("Col"));
        assertEquals("R1", unlock.getString("Ref"));
        assertEquals(6, slot("A4").count);
        // remain1.json keeps slot 4 with its new count, written before the board's result.
        assertTrue(Device.read(Device.ROOT + "spiral/remain1.json").replaceAll("\\s", "").contains("{\"id\":4,\"remain\":6}"));
        assertEquals("A4", Device.var("MachineSpiralSlotID"));
        boardResult("R1", "success/0");
        ticks(1);
        assertEquals("1", Device.var("LastMakeSpiralResult"));
        assertEquals("spiral-success", Device.var("MachineSpiralStage"));
        assertEquals("0", Device.var("MachineSpiralErrorCode"));
    }

    @Test
    public void failureCodesReturnTheItemOrSwitchTheSlotOff() throws Exception {
        online();
        // Code 3 returns the item (A4 back to 7) and switches the slot off, which is saved in
        // spiral.json.
        sell("P002", "R1", "failed/3");
        assertEquals("2", Device.var("LastMakeSpiralResult"));
        assertEquals("spiral-failed", Device.var("MachineSpiralStage"));
        assertEquals("3", Device.var("MachineSpiralErrorCode"));
        assertEquals(7, slot("A4").count);
        assertEquals(0, slot("A4").active);
        assertTrue(Device.read(Device.ROOT + "spiral/spiral.json").replaceAll("\\s", "").contains("\"col\":4,\"max\":10,\"pid\":2,\"active\":0"));

        Device.clearSent();
        // A4 is now off and A3 empty, so the sell fails at once with -1 and nothing reaches the
        // board.
        sell("P002", "R2", null);
        assertEquals("2", Device.var("LastMakeSpiralResult"));
        assertEquals("-1", Device.var("MachineSpiralErrorCode"));

        // Code 7 switches A1 off but keeps the count taken, 5 to 4.
        sell("P001", "R3", "failed/7");
        assertEquals(4, slot("A1").count);
        assertEquals(0, slot("A1").active);

        // With A1 off the sell goes to A2 (3 to 2); code 8 still ends in spiral-success and leaves
        // A2 on.
        sell("P001", "R4", "failed/8");
        assertEquals("spiral-success", Device.var("MachineSpiralStage"));
        assertEquals(2, slot("A2").count);
        assertEquals(1, slot("A2").active);
    }

    @Test
    public void aSellWithoutAnAnswerTimesOutWithMinus99() throws Exception {
        online();
        sell("P001", "R1", null);
        // The two-minute limit is on the wall clock; it is moved to the past here.
        core.command.get(0).timeout = new Date(System.currentTimeMillis() - 1);
        // The next tick finds the past limit, reports -99, leaves the slot on and drops the
        // command.
        ticks(1);
        assertEquals("2", Device.var("LastMakeSpiralResult"));
        assertEquals("-99", Device.var("MachineSpiralErrorCode"));
        assertEquals(1, slot("A1").active);
        assertTrue(core.command.isEmpty());
    }

    @Test
    public void testModesChangeTheReportedResult() throws Exception {
        online();
        // TESTSUCCESS reports 1 even for a board failure.
        Device.send(req("cartAct", "Act", "TESTSUCCESS"));
        sell("P002", "R1", "failed/3");
        assertEquals("1", Device.var("LastMakeSpiralResult"));

        // TESTSUCCESSANDFAIL alternates: the first sell reports 1, the next 2 with error 1, both
        // whatever the board said.
        Device.send(req("cartAct", "Act", "TESTSUCCESSANDFAIL"));
        sell("P001", "R2", "success/0");
        assertEquals("1", Device.var("LastMakeSpiralResult"));
        sell("P001", "R3", "success/0");
        assertEquals("2", Device.var("LastMakeSpiralResult"));
        assertEquals("1", Device.var("MachineSpiralErrorCode"));

        // CLEARTEST restores the board's own result and code.
        Device.send(req("cartAct", "Act", "CLEARTEST"));
        sell("P001", "R4", "failed/12");
        assertEquals("2", Device.var("LastMakeSpiralResult"));
        assertEquals("12", Device.var("MachineSpiralErrorCode"));
    }

    @Test
    public void counterModeSellsOnSellcounterAndAnswersOnCounterResult() throws Exception {
        // Created before the boot, this file puts the service in the counter mode tested here.
        Device.write(Device.ROOT + "enable_usb_scan_reader", "");
        online();
        // In this mode a plain sell takes nothing, A4 stays at 7.
        Device.send(req("sell", "ProductCode", "P002", "Ref", "R1"));
        assertEquals(7, slot("A4").count);
        Device.send(req("sellcounter", "DeviceName", "scan1", "ProductCode", "P002", "Ref", "R2"));
        assertEquals("R2", Device.lastBoardMsg().getString("Ref"));
        boardResult("R2", "success/0");
        ticks(1);
        List<Intent> results = Device.sent(SPIRAL + "counter.result");
        assertEquals(1, results.size());
        Intent r = results.get(0);
        // Device, Ref, OK, 1, slot, spiral name and the slot's count left, 7 - 1 = 6.
        assertEquals("scan1/R2/OK/1/A4/2000001/6", String.join("/", r.getStringExtra("SpiralCounterR1"),
                r.getStringExtra("SpiralCounterR2"), r.getStringExtra("SpiralCounterR3"), r.getStringExtra("SpiralCounterV1"),
                r.getStringExtra("SpiralCounterV2"), r.getStringExtra("SpiralCounterV3"), r.getStringExtra("SpiralCounterV4")));
        Device.send(req("sellcounter", "DeviceName", "scan1", "ProductCode", "P999", "Ref", "R3"));
        // An unknown product still gets a counter result, with ERROR.
        assertEquals("ERROR", Device.sent(SPIRAL + "counter.result").get(1).getStringExtra("SpiralCounterR3"));
    }

    // S5
    @Test
    public void cartActionsSetTheCartVariables() throws Exception {
        online();
        // P001 (20) plus P002 (35) gives PriceAllStr 55.
        Device.send(req("cartAct", "Act", "ADDCART", "ProductCode", "P001", "Ref", "C1"));
        Device.send(req("cartAct", "Act", "ADDCART", "ProductCode", "P002", "Ref", "C1"));
        assertEquals("P002", Device.var("cart2_productcode"));
        assertEquals("2", Device.var("CART_COUNT_SPIRAL"));
        assertEquals(Integer.valueOf(55), intVar("PriceAllStr"));
        // Removing P001 shifts P002 from cart2 to cart1.
        Device.send(req("cartAct", "Act", "DELETECART", "ProductCode", "P001", "Ref", "C1"));
        assertEquals("P002", Device.var("cart1_productcode"));
        assertEquals("1", Device.var("CART_COUNT_SPIRAL"));
        Device.send(req("cartAct", "Act", "PAYSUCCESS", "ProductCode", "P002", "Ref", "C1"));
        assertEquals("false", Device.var("ContiPay"));
        assertEquals("SUCCESS", Device.var("cart1_paystatus"));
        assertEquals("(1)", Device.var("COUNTPAYSUCCESS"));
        Device.send(req("cartAct", "Act", "ADDCART", "ProductCode", "P001", "Ref", "C1"));
        Device.send(req("cartAct", "Act", "ADDCART", "ProductCode", "P001", "Ref", "C1"));
        // A failed payment sets ContiPay and names the product in ServiceCredit.
        Device.send(req("cartAct", "Act", "PAYFAIL", "ProductCode", "P001", "Ref", "C1"));
        assertEquals("true", Device.var("ContiPay"));
        assertEquals("P001", Device.var("ServiceCredit"));
        Device.send(req("cartAct", "Act", "CLEARCART", "ProductCode", "", "Ref", "C1"));
        assertEquals("0", Device.var("CART_COUNT_SPIRAL"));
        // Each cart action above can raise EventCart, so at least five are expected.
        assertTrue(events("EventCart") >= 5);
    }

    // S6
    @Test
    public void maintenanceCommandsReachTheBoardAndTheirResultIsKept() throws Exception {
        online();
        // Each row: command, Row, Column, Elevator, expected Act; "-" fills unused fields.
        // ws.writemin goes out as ws.setmin, its Elevator field carried as Min.
        String[][] commands = {{"unlock", "A", "3", "no", "unlock"}, {"ws.read", "-", "-", "-", "ws.read"},
                {"ws.setzero", "-", "-", "-", "ws.setzero"}, {"ws.calibrate", "-", "-", "-", "ws.calibrate"},
                {"ws.readmin", "-", "-", "-", "ws.readmin"}, {"ws.writemin", "-", "-", "120", "ws.setmin"},
                {"test", "B", "-", "-", "test"}};
        for (String[] c : commands) {
            Device.send(req("command", "Command", c[0], "Sid", "2000001", "Row", c[1], "Column", c[2], "Elevator", c[3]));
            JSONObject msg = Device.lastBoardMsg();
            assertEquals(c[0], c[4], msg.getString("Act"));
            if (c[0].equals("ws.writemin")) assertEquals("120", msg.getString("Min"));
        }
        // The last command sent was test; its Ref ties the board's answer to it, and the result
        // text is kept.
        String ref = Device.lastBoardMsg().getString("Ref");
        Device.board("{\"Pt\":\"cmd\",\"Tid\":\"4\",\"Sid\":\"2000001\",\"Act\":\"test\",\"Ref\":\"" + ref + "\",\"Res\":\"success/0\"}");
        assertEquals("success/0", SprialCore.spiralHW.getLastResult());
        // Reboot goes out as a raw board line, not as a JSON message.
        Device.send(req("command", "Command", "reboot", "Sid", "2000001"));
        assertTrue(Device.boardLines().contains("reboot cid=1 "));
    }

    // S7
    @Test
    public void catalogUpdateSendsProductsPricesButtonsAndTheCupMaterial() throws Exception {
        start();
        Device.reg();
        Device.clearSent();
        Intent update = req("catalogupdate");
        update.putExtra("Cache", 0);
        Device.send(update);
        // Spiral 1 is only registered (status 1), so P001's button is off until the heartbeat.
        assertEquals("Disable", Device.var("$P001.Button"));
        Device.hb("0", "", "");
        assertEquals(Integer.valueOf(20), intVar("$P001.Price"));
        assertEquals("Enable", Device.var("$P001.Button"));
        assertEquals("Orange juice", Device.var("$P001.Name"));
        assertEquals("Online", Device.var("SpiralStatus1"));
        assertEquals("true", Device.var("SpiralOnline"));
        List<Intent> mat = Device.sent(SPIRAL + "mat.update");
        assertEquals(1, mat.get(mat.size() - 1).getIntExtra("Status", -1));

        // With both B slots off the third product's button is off, and this update does not report
        // P001 again.
        slot("B1").active = 0;
        slot("B2").active = 0;
        Device.clearSent();
        Device.send(update);
        assertEquals("Disable", Device.var("$03-02-00-6001.Button"));
        assertNull(Device.var("$P001.Button"));

        slot("B1").active = 1;
        Device.send(update);
        Device.clearSent();
        // Cache 1 resends the whole catalog: P001 reappears, and one mat.update reports the third
        // product on again after B1 was switched back on.
        update.putExtra("Cache", 1);
        Device.send(update);
        assertEquals("Enable", Device.var("$P001.Button"));
        mat = Device.sent(SPIRAL + "mat.update");
        assertEquals(1, mat.size());
        assertEquals("03-02-00-6001", mat.get(0).getStringExtra("SkuCode"));
        assertEquals(1, mat.get(0).getIntExtra("Status", -1));
    }

    // S8
    @Test
    public void priceProfileIsSavedAndPricesAreRecomputedAndPushed() throws Exception {
        online();
        // Each row: test command, profile saved in spiral.json, P001's price after it; Origin
        // restores the stored 20.
        String[][] profiles = {{"invoke-all-up-priceSpiral-15", "priceSpiral-15", "25"}, {"invoke-all-up-priceSpiral-45", "priceSpiral-45", "30"},
                {"invoke-all-up-priceSpiral-Retail", "priceSpiral-retail", "25"}, {"invoke-all-up-priceSpiral-Origin", "priceSpiral-origin", "20"}};
        for (String[] p : profiles) {
            // The profile command arrives as the device manager's test broadcast, an invoke act
            // with the command first in Var.
            Intent test = new Intent("com.forthvending.coffeemain.devicemanager.test");
            test.putExtra("Act", new ActInterfaceIntent("invoke"));
            test.putExtra("Var", new String[]{p[0], "", "", ""});
            Device.send(test);
            assertEquals(p[1], new JSONObject(Device.read(Device.ROOT + "spiral/spiral.json")).getString("profile"));
            assertEquals(p[0], Integer.valueOf(p[2]), intVar("$P001.Price"));
        }
    }

    // S9
    @Test
    public void upgradeNoticeShowsTheSpiralUpgrading() throws Exception {
        online();
        // The notice is posted to the main looper; idle runs it, giving status 4, shown as
        // Upgrading.
        SprialCore.spiralUpgrade(1, 2000001);
        Device.idle();
        assertEquals(4, spiral1().status);
        assertEquals("Upgrading", Device.var("SpiralStatus1"));
    }
}
