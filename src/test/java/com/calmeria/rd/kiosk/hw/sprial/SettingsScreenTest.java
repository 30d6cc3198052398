/*
 * Drives the spiral settings screen under Robolectric as a user would. Each test boots the
 * simulated device through Device, opens SettingsActivity, clicks and types, and then checks the
 * screen, SpiralHW's in-memory slots, the files under the device root, and the broadcasts and
 * board messages that result. The activity's 1 s refresh timer is cancelled on opening, so tick()
 * runs that refresh by hand after every click and board message, which keeps each step in a fixed
 * order. Board commands are read from the log named by SPIRAL_BOARD_LOG, and boardMark marks where
 * the current screen's commands begin.
 */
package com.calmeria.rd.kiosk.hw.sprial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToastPresenter;

import androidx.fragment.app.DialogFragment;

import com.calmeria.rd.kiosk.hw.sprial.module.chain.SprialCore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The settings screen (JOBS.md U1..U9), used as a person uses it: opened from the launcher on a
 * started service, with clicks and entries. Then the rules and error paths these jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    /**
     * The log that the native link appends board traffic to; its path comes from the environment,
     * so the suite needs SPIRAL_BOARD_LOG to be set.
     */
    static final Path BOARD_LOG = Paths.get(System.getenv("SPIRAL_BOARD_LOG"));
    /**
     * The broadcast that the app sends once a refill is recorded; tests check that its SessionID
     * extra is the path of the record file.
     */
    static final String REFILL = SettingsActivity.mBroadcastNetRefillSpiral;
    /**
     * Row backgrounds the slot list uses for new, deleted and edited slots; colour() reads them
     * back from the row's ColorDrawable.
     */
    static final int NEW = Color.rgb(140, 237, 135), DELETED = Color.rgb(227, 127, 118), EDITED = Color.rgb(158, 216, 247);
    /**
     * Preview tile colours: in u7, A3 at 0 of 10 is RED, A1 at 5 of 10 is YELLOW and A2 at 10 of
     * 10 is GREEN.
     */
    static final int RED = Color.rgb(231, 91, 91), YELLOW = Color.rgb(235, 246, 119), GREEN = Color.rgb(117, 228, 116);

    /**
     * The open screen's controller, or null after leaveScreen; tests that close the screen
     * part-way call leaveScreen themselves.
     */
    ActivityController<SettingsActivity> controller;
    SettingsActivity screen;
    /**
     * How many board-log lines existed when the screen opened or the last answer came in;
     * sentSince reads only the lines after it.
     */
    int boardMark;

    /**
     * Each test starts from a fresh copy of the sample storage, so files written by one test never
     * reach the next.
     */
    @Before
    public void storage() throws Exception {
        Device.storage();
    }

    @After
    public void leaveScreen() {
        // Pauses, stops and destroys the activity so it is gone before the next test; if a test
        // already left the screen, controller is null and nothing happens.
        if (controller != null) controller.pause().stop().destroy();
        controller = null;
    }

    @After
    public void shutdown() {
        // Cancels the service timers that boot started, which would otherwise keep running into
        // the following test.
        Device.shutdown();
    }

    @Test
    public void u1_openShowsSpiralButtonsErrorLineRowsAndTheSlotList() throws Exception {
        start();
        // Aca "door" with Err "E1" turns spiral 1's button to Alarm and puts the Aca text in
        // detail1; spirals 2 to 8 never registered and show Offline.
        Device.hb("0", "door", "E1");
        open();
        assertEquals("2000001\nAlarm\n1.0", text(screen, R.id.button1));
        for (int b : new int[]{R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6, R.id.button7, R.id.button8})
            assertEquals("xxxxxxx\nOffline", text(screen.findViewById(b)));
        assertEquals("door", text(screen, R.id.detail1));
        String rows = "";
        for (int r : new int[]{R.id.btnA, R.id.btnB, R.id.btnC, R.id.btnD, R.id.btnE, R.id.btnF}) rows += text(screen.findViewById(r));
        assertEquals("ABCDEF", rows);
        // In the sample storage, row A of spiral 1 holds four slots, A1 to A4.
        assertEquals(4, list().getCount());
        assertRow(0, "A : 1", "Orange juice", "P001", "5", "20", "Max : 10", true, false, false);
        assertRow(3, "A : 4", "Green tea", "P002", "7", "35", "Max : 10", true, false, false);

        // A clean heartbeat turns the board back to Online, but the screen only shows this after
        // the refresh that the next line runs.
        Device.hb("0", "", "");
        tick();
        assertEquals("2000001\nOnline\n1.0", text(screen, R.id.button1));
        assertEquals("", text(screen, R.id.detail1));
    }

    @Test
    public void u2_spiralAndRowButtonsReloadTheListAndALongPressRenamesTheSpiral() throws Exception {
        start();
        open();
        click(screen.findViewById(R.id.btnB));
        assertEquals(2, list().getCount());
        assertRow(1, "B : 2", "Smoothie cup", "03-02-00-6001", "2", "50", "Max : 8", true, false, false);
        // Spiral 2 has no slots in row B, so the list empties, and the toast says that a long
        // press sets the name.
        click(screen.findViewById(R.id.button2));
        assertTrue(ShadowToast.showedToast("Hold to set Vending Name"));
        assertEquals(0, list().getCount());
        // Back on spiral 1, the selected row B is kept and its two slots return.
        click(screen.findViewById(R.id.button1));
        assertEquals(2, list().getCount());
        click(screen.findViewById(R.id.btnA));
        assertEquals(4, list().getCount());

        // A long press opens the name dialog filled with the current name; OK writes the new name
        // to SpiralHW, to spiral.json and to the button label.
        assertTrue(screen.findViewById(R.id.button1).performLongClick());
        Device.idle();
        View name = dialog(InputDialogFragment.TAG);
        assertEquals("Please enter value of Vending Name", text(name, R.id.tvLabel));
        assertEquals("2000001", text(name, R.id.etKeyInput));
        enter(name, R.id.etKeyInput, "2000009");
        click(name.findViewById(R.id.btnInputOk));
        assertEquals("2000009", SprialCore.spiralHW.getSpirals().get(0).getVmname());
        assertEquals("2000009", spiralJson(0).getString("vmname"));
        assertEquals("2000009\nOffline", text(screen, R.id.button1));

        for (String spaces : new String[]{" ", null}) {              // a name of spaces, then OK on it at once
            assertTrue(screen.findViewById(R.id.button1).performLongClick());
            Device.idle();
            if (spaces != null) enter(dialog(InputDialogFragment.TAG), R.id.etKeyInput, spaces);
            assertTrue(dialog(InputDialogFragment.TAG).findViewById(R.id.btnInputOk).performClick());
            Device.idle();
        }
        // The first pass enters a single space; the second presses OK on that same prefilled text,
        // so the stored name stays " ".
        assertEquals(" ", SprialCore.spiralHW.getSpirals().get(0).getVmname());
    }

    @Test
    public void u3_slotEditsInTheList() throws Exception {
        start();
        open();
        // Tapping A2's image opens a picker that lists all three products; the query "p002" leaves
        // one entry, and picking it sets A2 to Green tea, code P002.
        android.app.DialogFragment products = productList(1);
        ListView found = products.getView().findViewById(R.id.lvProduct);
        assertEquals(3, found.getAdapter().getCount());
        ((SearchView) products.getView().findViewById(R.id.svProduct)).setQuery("p002", false);
        assertEquals(1, found.getAdapter().getCount());
        found.performItemClick(null, 0, 0);
        tick();
        assertRow(1, "A : 2", "Green tea", "P002", "3", "35", "Max : 10", true, false, false);
        // Clear in A3's picker empties its name, code, qty and price and turns the slot inactive.
        click(productList(2).getView().findViewById(R.id.btnInputClear));
        assertRow(2, "A : 3", "", "", "0", "0", "Max : 10", false, false, false);

        // A1 starts at 5: +1 gives 6, two -1 presses give 4, and Max jumps to the slot's max of
        // 10.
        click(row(0).findViewById(R.id.btnIncreQty));
        assertEquals("6", text(row(0), R.id.etQtyOnList));
        click(row(0).findViewById(R.id.btnDecreQty));
        click(row(0).findViewById(R.id.btnDecreQty));
        assertEquals("4", text(row(0), R.id.etQtyOnList));
        click(row(0).findViewById(R.id.btnMaxQty));
        assertEquals("10", text(row(0), R.id.etQtyOnList));
        // Tapping the qty field opens a key-entry dialog, and its value 2 replaces A4's qty.
        click(row(3).findViewById(R.id.etQtyOnList));
        View keys = dialog(KeyInputDialogFragment.TAG);
        assertEquals("Please enter value of Quantity", text(keys, R.id.tvLabel));
        enter(keys, R.id.etKeyInput, "2");
        click(keys.findViewById(R.id.btnKeyOk));
        assertEquals("2", text(row(3), R.id.etQtyOnList));

        // Toggling active, elevator and ws marks the row EDITED; Reset Row then restores A1's
        // stored state (qty 5, active only) and removes the colour.
        click(row(0).findViewById(R.id.tgbtnActivate));
        click(row(0).findViewById(R.id.tgbtnElevator));
        click(row(0).findViewById(R.id.tgbtnWS));
        assertRow(0, "A : 1", "Orange juice", "P001", "10", "20", "Max : 10", false, true, true);
        assertEquals(EDITED, colour(row(0)));
        click(row(0).findViewById(R.id.btnResetRow));
        assertRow(0, "A : 1", "Orange juice", "P001", "5", "20", "Max : 10", true, false, false);
        assertFalse(colour(row(0)) == EDITED);

        // Delete only marks A2 as DELETED; the row stays in the list until Save All.
        click(row(1).findViewById(R.id.btnDeleteRow));
        assertEquals(DELETED, colour(row(1)));
        click(screen.findViewById(R.id.btnAddSlot));
        assertEquals("Row A", text(dialog("TEST"), R.id.tvRowId));
        // Six columns on a row of four adds only A5 and A6, each empty and inactive with max 12
        // and coloured NEW.
        addSlots(6, 12);
        assertEquals(6, list().getCount());
        assertRow(5, "A : 6", "", "", "0", "0", "Max : 12", false, false, false);
        assertEquals(NEW, colour(row(4)));
    }

    @Test
    public void u4_saveAllWritesTheEditsAndResetAllPutsBackTheSavedState() throws Exception {
        start();
        open();
        click(row(0).findViewById(R.id.btnMaxQty));          // changed: A1 5 -> 10
        click(row(1).findViewById(R.id.btnDeleteRow));       // deleted: A2
        click(screen.findViewById(R.id.btnAddSlot));
        addSlots(5, 12);                                     // new: A5
        pickProduct(4, "P002");
        click(row(4).findViewById(R.id.btnIncreQty));
        click(row(4).findViewById(R.id.tgbtnElevator));
        click(screen.findViewById(R.id.btnSaveAll));

        // After saving, A2 is gone from SpiralHW, A1 holds 10, and the new A5 holds P002 with qty
        // 1 and its elevator on; the slot list in spiral.json matches.
        assertEquals("Success.", text(ShadowDialog.getLatestDialog().findViewById(R.id.saveText)));
        assertEquals("A1:10 A3:0 A4:7 A5:1", slots(1, "A"));
        assertEquals("P002", SprialCore.spiralHW.getSlots(1, "A").get(3).getPDCode());
        assertEquals(1, SprialCore.spiralHW.getSlots(1, "A").get(3).elevator);
        assertEquals("[A1, A3, A4, A5, B1, B2]", cells(spiralJson(0)));
        // remain1.json keeps stock by slot id, and A1 is id 1.
        assertTrue(Device.read(Device.ROOT + "spiral/remain1.json").replaceAll("\\s", "").contains("{\"id\":1,\"remain\":10}"));
        // The record lists A1 (remain 5, refill 5) and the new A5 (remain 0, refill 1); the
        // deleted A2 and the untouched A3 and A4 do not appear.
        JSONObject record = record();
        assertEquals("1", record.getString("RefillType"));
        JSONObject used = record.getJSONArray("Spirals").getJSONObject(0);
        assertEquals("1 2000001", used.getString("SpiralId") + " " + used.getString("ChildMachineId"));
        assertEquals("[A1 P001 remain 5 refill 5, A5 P002 remain 0 refill 1]", products(used));
        // Exactly one REFILL broadcast goes out, and its SessionID is the record file's path.
        assertEquals(recordFile().toString(), only(Device.sent(REFILL)).getStringExtra("SessionID"));

        click(row(0).findViewById(R.id.btnDecreQty));
        click(row(1).findViewById(R.id.btnDeleteRow));
        // Reset All throws away unsaved edits and shows the saved state: four slots, A1 at 10, the
        // second row no longer DELETED, and SpiralHW unchanged.
        click(screen.findViewById(R.id.btnResetAll));
        assertEquals(4, list().getCount());
        assertEquals("10", text(row(0), R.id.etQtyOnList));
        assertFalse(colour(row(1)) == DELETED);
        assertEquals("A1:10 A3:0 A4:7 A5:1", slots(1, "A"));
    }

    @Test
    public void u5_commandsReachTheBoardAndTheResultDialogShowsTheAnswer() throws Exception {
        start();
        open();
        // Unlock on A4, whose elevator is off, sends Row A, Col 4 and Elevator "no".
        click(row(3).findViewById(R.id.btnUnlock));
        JSONObject unlock = sentToBoard("unlock");
        assertEquals("A 4 no", unlock.getString("Row") + " " + unlock.getString("Col") + " " + unlock.getString("Elevator"));
        assertResult("Command: UNLOCK (A,4)", "unlock", "success/0");

        // The four weight-sensor buttons map in order to these titles and acts; the answers 120 to
        // 123 show that the dialog prints whatever Res text comes back.
        int[] buttons = {R.id.btnWSRead, R.id.btnWSZero, R.id.btnWSCal, R.id.btnWSReadMin};
        String[] titles = {"WS-READ", "WS-SETZERO", "WS-CALIBRATE", "WS-READ-MIN"};
        String[] acts = {"ws.read", "ws.setzero", "ws.calibrate", "ws.readmin"};
        for (int i = 0; i < buttons.length; i++) {
            click(screen.findViewById(buttons[i]));
            assertResult("Command: " + titles[i], acts[i], "success/" + (120 + i));
        }

        // Write Min asks for a value first and sends it as the command's Min field.
        click(screen.findViewById(R.id.btnWSWriteMin));
        View min = dialog(InputDialogFragment.TAG);
        assertEquals("Please enter value of WS.Min", text(min, R.id.tvLabel));
        enter(min, R.id.etKeyInput, "35");
        click(min.findViewById(R.id.btnInputOk));
        assertEquals("35", sentToBoard("ws.setmin").getString("Min"));
        assertResult("Command: WS-WRITE-MIN", "ws.setmin", "success/0");

        // Test Slot sends Row "0", and the dialog shows the answer "done".
        click(screen.findViewById(R.id.btnTestSlot));
        assertEquals("0", sentToBoard("test").getString("Row"));
        assertResult("Command: TEST-SLOT", "test", "done");
    }

    @Test
    public void u6_refillAppliesTheChosenRecentOrderAndSaveAllKeepsIt() throws Exception {
        start();
        open();
        // With no order files under record/, Refill only shows a toast.
        click(screen.findViewById(R.id.btnRefill));
        assertTrue(ShadowToast.showedToast("No REfill File Match !!"));
        order("1234", "1", "{'slot':'A1','productCode':'P001','clear':'false','refill':'1'}");
        order("5678", "1", "{'slot':'A1','productCode':'P002','clear':'false','refill':'12'},"
                + "{'slot':'A2','productCode':'','clear':'true','refill':'0'},{'slot':'A3','productCode':'P002','clear':'false','refill':'6'}");
        order("9999", "1", "{'slot':'A1','productCode':'P001','clear':'false','refill':'9'}");
        // Dating order 9999 eight days back removes it from the Refill list, which offers only
        // recent orders.
        Files.setLastModifiedTime(Paths.get(Device.ROOT + "record/spiral-refill-order-9999.json"),
                FileTime.fromMillis(System.currentTimeMillis() - 8L * 24 * 3600 * 1000));
        ListView orders = refillList();
        assertEquals(2, orders.getCount());                  // the order of 8 days ago is left out
        ((SearchView) ((View) orders.getParent()).findViewById(R.id.svRefill)).setQuery("5678", false);
        assertEquals(1, orders.getCount());
        orders.performItemClick(null, 0, 0);
        tick();

        // Order 5678 gives A1 P002 with 12 ordered, shown as 10 because of the slot max; A2 is
        // cleared and stays active; A3 gets P002 with 6.
        assertEquals("Success.", text(ShadowDialog.getLatestDialog().findViewById(R.id.loadText)));
        assertRow(0, "A : 1", "Green tea", "P002", "10", "35", "Max : 10", true, false, false);
        assertRow(1, "A : 2", "", "", "0", "0", "Max : 10", true, false, false);
        assertRow(2, "A : 3", "Green tea", "P002", "6", "35", "Max : 10", true, false, false);

        // Save All keeps the loaded values, renames the order file with -used, and records
        // ReferenceId and BoxID from the order's refillOrderId and machineId.
        click(screen.findViewById(R.id.btnSaveAll));
        assertEquals("A1:10 A2:0 A3:6 A4:7", slots(1, "A"));
        assertEquals("P002", SprialCore.spiralHW.getSlots(1, "A").get(0).getPDCode());
        assertTrue(Files.exists(Paths.get(Device.ROOT + "record/spiral-refill-order-5678-used.json")));
        assertFalse(Files.exists(Paths.get(Device.ROOT + "record/spiral-refill-order-5678.json")));
        JSONObject record = record();
        assertEquals("5678 BOX-7", record.getString("ReferenceId") + " " + record.getString("BoxID"));
        // A1's refill is the capped 10, not the ordered 12, and A2 records the 3 it held before it
        // was cleared.
        assertEquals("[A1 P002 remain 5 refill 10 clear, A2  remain 3 refill 0 clear, A3 P002 remain 0 refill 6]",
                products(record.getJSONArray("Spirals").getJSONObject(0)));
        assertEquals(recordFile().toString(), only(Device.sent(REFILL)).getStringExtra("SessionID"));
    }

    @Test
    public void u7_previewTilesShowStockColoursAndATapShowsNameAndPrice() throws Exception {
        // Stock for ids 1 to 6 is written before boot, so the preview reads A1 5, A2 10, A3 0, A4
        // 7, B1 4 and B2 2.
        Device.write(Device.ROOT + "spiral/remain1.json", json("{'remains':[{'id':1,'remain':5},{'id':2,'remain':10},"
                + "{'id':3,'remain':0},{'id':4,'remain':7},{'id':5,'remain':4},{'id':6,'remain':2}]}"));
        start();
        open();
        click(screen.findViewById(R.id.btnPreview));
        View preview = dialog(PreviewFragment.TAG);
        // Tiles are found by tag: COUNT plus the cell for the count label, the bare cell for the
        // tile; C1 has no slot, so its count label is empty.
        assertEquals("5/10 0/10 2/8", text(preview.findViewWithTag("COUNTA1")) + " " + text(preview.findViewWithTag("COUNTA3"))
                + " " + text(preview.findViewWithTag("COUNTB2")));
        assertEquals(YELLOW, colour(preview.findViewWithTag("COUNTA1")));
        assertEquals(GREEN, colour(preview.findViewWithTag("COUNTA2")));
        assertEquals(RED, colour(preview.findViewWithTag("COUNTA3")));
        // An empty slot colours both its tile and its count label RED.
        assertEquals(RED, colour(preview.findViewWithTag("A3")));
        assertEquals("", text(preview.findViewWithTag("COUNTC1")));
        // Tapping B2's tile shows its product's name and price in the label.
        click(preview.findViewWithTag("B2"));
        assertEquals("Name : Smoothie cup\nPrice : 50", text(preview, R.id.selectItemNameLabel));
    }

    @Test
    public void u8_autoRefillWaitsForAnIdlePageThenIsAppliedRecordedRenamedAndBroadcast() throws Exception {
        start();
        open();
        // The screen is closed, so the refill is handled by the watcher alone.
        leaveScreen();
        // openfile_xml_0 names the kiosk's current page; while that page is page_menu, the refill
        // is held back.
        Device.write(Device.ROOT + "openfile_xml_0", "page_menu.xml");
        Path file = autoRefill("spiral-refill-on-1.json", "{'refillOrderId':'55','machineId':'BOX-7','spirals':[{'spiralId':'1',"
                + "'childMachineId':'2000001','products':[{'slot':'A3','productCode':'P002','clear':'false','refill':'6'}]}]}");
        waitFor("the watcher to find the file", () -> SettingsActivity.hasAutoRefillOnQ);
        // The 2.5 s pause gives the watcher time to act, which shows that the busy page keeps the
        // file unapplied.
        Thread.sleep(2500);
        assertTrue("a busy page: not yet", Files.exists(file));
        // Switching to page_board lets the pending refill apply.
        Device.write(Device.ROOT + "openfile_xml_0", "page_board.xml");
        waitForRenamed(file, "used");
        Device.idle();

        assertFalse(Files.exists(file));
        // A3 goes from 0 to 6; the record's RefillType is 4 and its ReferenceId comes from
        // refillOrderId.
        assertEquals("A1:5 A2:3 A3:6 A4:7", slots(1, "A"));
        assertTrue(Device.read(Device.ROOT + "spiral/remain1.json").replaceAll("\\s", "").contains("{\"id\":3,\"remain\":6}"));
        JSONObject record = record();
        assertEquals("4 55", record.getString("RefillType") + " " + record.getString("ReferenceId"));
        assertEquals("[A3 P002 remain 0 refill 6]", products(record.getJSONArray("Spirals").getJSONObject(0)));
        assertEquals(recordFile().toString(), only(Device.sent(REFILL)).getStringExtra("SessionID"));
        // A newly opened screen shows the applied 6 on A3.
        open();
        assertEquals("6", text(row(2), R.id.etQtyOnList));
    }

    @Test
    public void u9_homeLaunchesTheKioskMainAppAndCloses() throws Exception {
        start();
        // The main app is registered as a launcher activity before the screen opens, so Home can
        // find and start it.
        ComponentName main = kioskMainApp();
        open();
        assertTrue(screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertEquals(main, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void u9_inCounterModeHomeOnlyCloses() throws Exception {
        // The file enable_usb_scan_reader, even empty, puts the screen in counter mode, where Home
        // starts no other activity.
        Device.write(Device.ROOT + "enable_usb_scan_reader", "");
        start();
        kioskMainApp();
        open();
        assertTrue(screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(screen.isFinishing());
    }

    // ---- the rules and error paths that the jobs rest on ----

    /** Slip 2, mended before: Save All refused with a toast that was made but never shown. */
    @Test
    public void whileARowReloads_saveAllAndAddSlotsRefuseWithAToast() throws Exception {
        start();
        open();
        screen.isReload = true;                              // as during the 1 s refresh's reload
        // With isReload set, this Max edit is refused on Save All, so SpiralHW keeps A1 at 5.
        click(row(0).findViewById(R.id.btnMaxQty));
        click(screen.findViewById(R.id.btnSaveAll));
        assertTrue(ShadowToast.showedToast("Please wait... reloading row data"));
        assertEquals("A1:5 A2:3 A3:0 A4:7", slots(1, "A"));
        ShadowToast.reset();
        click(screen.findViewById(R.id.btnAddSlot));
        assertTrue(ShadowToast.showedToast("Please wait... reloading row data"));
        // No Add Slots dialog is added while the flag is set.
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("TEST"));
    }

    /** Slip 3, mended before, in startReadRefill: the clamp took the current spiral's max. */
    @Test
    public void refillOfAnotherSpiral_isClampedToItsOwnMaxAndRecordedUnderItAlone() throws Exception {
        secondSpiral(2);
        start();
        open();
        // The order touches only spiral 2: A1 adds 5 to 4 and is capped at 6; A2 is cleared and
        // set to 9, capped at 6.
        Device.write(Device.ROOT + "record/spiral-refill-order-4321.json", json("{'refillOrderId':'4321','machineId':'BOX-7','spirals':["
                + "{'spiralId':'1','childMachineId':'2000001','products':[]},{'spiralId':'2','childMachineId':'2000002',"
                + "'products':[{'slot':'A1','productCode':'P001','clear':'false','refill':'5'},{'slot':'A2','productCode':'P001','clear':'true','refill':'9'}]}]}"));
        ListView orders = refillList();
        orders.performItemClick(null, 0, 0);
        tick();
        click(screen.findViewById(R.id.btnSaveAll));
        assertEquals("A1:6 A2:6", slots(2, "A"));             // 4 + 5, at most 6; 9 in place of 4, at most 6
        JSONArray spirals = record().getJSONArray("Spirals");
        // Spiral 1 is listed with no products; spiral 2 records refills of 2 and 6, the amounts
        // that fit.
        assertEquals("[]", products(spirals.getJSONObject(0)));
        assertEquals("2 [A1 P001 remain 4 refill 2, A2 P001 remain 4 refill 6 clear]",
                spirals.getJSONObject(1).getString("SpiralId") + " " + products(spirals.getJSONObject(1)));
    }

    /** Slips 1 and 3, mended before, in startAutoReadRefill: the id ""+spinx+"1"; the current spiral's max. */
    @Test
    public void autoRefill_givesAMissingSpiralIdItsPlaceAndClampsToThatSpiralsOwnMax() throws Exception {
        secondSpiral();
        start();
        open();
        leaveScreen();
        // On page_sleepmode the refill is applied without waiting for another page.
        Device.write(Device.ROOT + "openfile_xml_0", "page_sleepmode.xml");
        // Neither spiral entry has a spiralId; the checks show that each takes its position, 1 and
        // 2.
        Path file = autoRefill("spiral-refill-on-2.json", "{'refillOrderId':'56','machineId':'BOX-7','spirals':["
                + "{'childMachineId':'2000001','products':[]},"
                + "{'childMachineId':'2000002','products':[{'slot':'A1','productCode':'P001','clear':'false','refill':'5'}]}]}");
        waitForRenamed(file, "used");
        // 4 + 5 is capped at spiral 2's max of 6, so the recorded refill is 2.
        assertEquals("A1:6", slots(2, "A"));
        JSONArray spirals = record().getJSONArray("Spirals");
        assertEquals("1", spirals.getJSONObject(0).getString("SpiralId"));
        assertEquals("2 [A1 P001 remain 4 refill 2]", spirals.getJSONObject(1).getString("SpiralId") + " " + products(spirals.getJSONObject(1)));
    }

    /** startAutoReadRefill wrote every spiral's slots into the screen's row lists, which hold the shown spiral's. */
    @Test
    public void autoRefill_ofAnotherSpiralsLongerRow_isAppliedThereAndLeavesTheShownRowAlone_andALaterResumeKeepsItsEdits() throws Exception {
        // Spiral 2's row A gets five slots, one more than the four of spiral 1's row A that the
        // screen shows.
        secondSpiral(5);
        start();
        open();                                              // spiral 1, row A: A1..A4
        // Pause and stop keep the activity alive but off screen while the watcher applies the
        // file.
        controller.pause().stop();
        Device.write(Device.ROOT + "openfile_xml_0", "offline_page.xml");
        Path file = autoRefill("spiral-refill-on-4.json", "{'refillOrderId':'83','machineId':'BOX-7','spirals':["
                + "{'spiralId':'1','childMachineId':'2000001','products':[]},{'spiralId':'2','childMachineId':'2000002','products':["
                + "{'slot':'A1','productCode':'P002','clear':'false','refill':'8'},{'slot':'A5','productCode':'P001','clear':'false','refill':'2'}]}]}");
        waitForRenamed(file, "used");
        // A1 gets P002 with 8, capped at 6; A5 adds 2 to 4 and reaches 6; A2 to A4 are untouched.
        assertEquals("A1:6 A2:4 A3:4 A4:4 A5:6", slots(2, "A"));
        JSONObject two = record().getJSONArray("Spirals").getJSONObject(1);
        assertEquals("2 [A1 P002 remain 4 refill 6 clear, A5 P001 remain 4 refill 2]", two.getString("SpiralId") + " " + products(two));
        // On resume, spiral 1's row A is unchanged: four slots, with A1 as in the sample.
        controller.start().resume();
        Device.idle();
        assertEquals(4, list().getCount());
        assertRow(0, "A : 1", "Orange juice", "P001", "5", "20", "Max : 10", true, false, false);
        click(screen.findViewById(R.id.btnAddSlot));
        addSlots(5, 10);                                     // unsaved: A5, kept by the next resume
        // A pause and resume keeps the unsaved A5, so the list shows five rows.
        controller.pause().resume();
        Device.idle();
        assertEquals(5, list().getCount());
    }

    @Test
    public void aReopenedScreen_resetsARowToTheValuesSavedSince() throws Exception {
        start();
        open();
        // A1 is saved at 10, then the screen is closed and opened again.
        click(row(0).findViewById(R.id.btnMaxQty));
        click(screen.findViewById(R.id.btnSaveAll));
        leaveScreen();
        open();
        assertEquals(4, list().getCount());
        click(row(0).findViewById(R.id.btnDecreQty));
        // Reset Row returns to the saved 10, not to the sample's 5.
        click(row(0).findViewById(R.id.btnResetRow));
        assertEquals("10", text(row(0), R.id.etQtyOnList));
    }

    @Test
    public void resetAll_afterSaveAll_showsAnotherVisitedRowWithItsSlotsOnce() throws Exception {
        start();
        open();
        // Visiting B and then A before saving, then Reset All while B is shown, must list B's two
        // slots exactly once.
        click(screen.findViewById(R.id.btnB));
        click(screen.findViewById(R.id.btnA));
        click(row(0).findViewById(R.id.btnMaxQty));
        click(screen.findViewById(R.id.btnSaveAll));
        click(screen.findViewById(R.id.btnB));
        click(screen.findViewById(R.id.btnResetAll));
        assertEquals(2, list().getCount());
        assertRow(1, "B : 2", "Smoothie cup", "03-02-00-6001", "2", "50", "Max : 8", true, false, false);
    }

    @Test
    public void saveAll_recordsAnotherSpiralsEditUnderThatSpiral_once_withTheStockItHad() throws Exception {
        secondSpiral();
        start();
        open();
        // The edit is made on spiral 2; saving then happens while spiral 1 is shown.
        click(screen.findViewById(R.id.button2));
        click(row(0).findViewById(R.id.btnIncreQty));        // spiral 2, A1: 4 -> 5
        click(screen.findViewById(R.id.button1));
        click(screen.findViewById(R.id.btnSaveAll));
        assertEquals("A1:5", slots(2, "A"));
        JSONArray spirals = record().getJSONArray("Spirals");
        // The record holds one spiral entry, spiral 2, with A1 at remain 4 and refill 1.
        assertEquals(1, spirals.length());
        JSONObject two = spirals.getJSONObject(0);
        assertEquals("2 2000002 [A1 P001 remain 4 refill 1]", two.getString("SpiralId") + " " + two.getString("ChildMachineId") + " " + products(two));
    }

    @Test
    public void saveAll_withARefillOrderLoaded_recordsAnotherSpiralsEditByItsColumn_withTheStockItHad() throws Exception {
        secondSpiral();
        start();
        open();
        Device.write(Device.ROOT + "record/spiral-refill-order-4321.json", json("{'refillOrderId':'4321','machineId':'BOX-7','spirals':["
                + "{'spiralId':'1','childMachineId':'2000001','products':[{'slot':'A1','productCode':'P001','clear':'false','refill':'1'}]},"
                + "{'spiralId':'2','childMachineId':'2000002','products':[]}]}"));
        // Loading the order raises spiral 1's A1 from 5 by 1 before the B1 edit.
        refillList().performItemClick(null, 0, 0);
        click(screen.findViewById(R.id.btnB));
        click(row(0).findViewById(R.id.btnIncreQty));        // spiral 1, B1 (slot 5): 4 -> 5, not in the order
        click(screen.findViewById(R.id.button2));
        click(screen.findViewById(R.id.btnSaveAll));
        assertEquals("A1:6 A2:3 A3:0 A4:7", slots(1, "A"));
        // B1 is recorded under its own cell, with the 4 it held, next to the order's A1.
        assertEquals("[A1 P001 remain 5 refill 1, B1 03-02-00-6001 remain 4 refill 5 clear]",
                products(record().getJSONArray("Spirals").getJSONObject(0)));
    }

    @Test
    public void saveAll_withARefillOrderOfAnotherSpiralLoaded_savesANewSlotOfTheShownSpiral() throws Exception {
        secondSpiral();
        start();
        open();
        // Spiral 2 is shown while an order for spiral 1 is loaded.
        click(screen.findViewById(R.id.button2));
        order("1234", "1", "{'slot':'A1','productCode':'P001','clear':'false','refill':'1'}");
        refillList().performItemClick(null, 0, 0);
        click(screen.findViewById(R.id.btnAddSlot));
        addSlots(2, 6);
        pickProduct(1, "P002");
        click(screen.findViewById(R.id.btnSaveAll));
        // Spiral 2's new A2 is saved with P002 and qty 0, while the order still lands on spiral
        // 1's A1 (5 + 1).
        assertEquals("A1:4 A2:0", slots(2, "A"));
        assertEquals("P002", SprialCore.spiralHW.getSlots(2, "A").get(1).getPDCode());
        assertEquals("A1:6 A2:3 A3:0 A4:7", slots(1, "A"));
    }

    @Test
    public void theRefillList_isShownAgainWhenTheScreenIsRecreated() throws Exception {
        start();
        open();
        order("1234", "1", "{'slot':'A1','productCode':'P001','clear':'false','refill':'1'}");
        assertEquals(1, refillList().getCount());
        // Recreation builds a new activity, so its refresh timer has to be cancelled again.
        controller.recreate();
        screen = controller.get();
        screen.tCSpiralTask.cancel();
        // The refill list lives in the platform FragmentManager, so pending transactions run
        // before the lookup by tag TEST.
        screen.getFragmentManager().executePendingTransactions();
        android.app.DialogFragment again = (android.app.DialogFragment) screen.getFragmentManager().findFragmentByTag("TEST");
        // The recreated dialog still lists the one order.
        assertEquals(1, ((ListView) again.getView().findViewById(R.id.lvRefill)).getCount());
    }

    @Test
    public void aSpiralButtonWithNoSpiral_showsAnEmptyRow() throws Exception {
        JSONObject cfg = new JSONObject(Device.read(Device.ROOT + "spiral/spiral.json"));
        JSONArray spirals = cfg.getJSONArray("spirals");
        // spiral.json is cut to its first two spirals, so button3 has no spiral behind it.
        Device.write(Device.ROOT + "spiral/spiral.json", cfg.put("spirals", new JSONArray().put(spirals.get(0)).put(spirals.get(1))).toString());
        start();
        open();
        assertEquals("Empty", text(screen, R.id.button3));
        click(screen.findViewById(R.id.button3));
        assertEquals(0, list().getCount());
    }

    @Test
    public void autoRefill_aBadFileIsRenamedErrorAndNothingIsApplied() throws Exception {
        start();
        open();
        leaveScreen();
        Device.write(Device.ROOT + "openfile_xml_0", "page_board.xml");
        // The order names a slot "AX" and gives no machineId; the watcher renames the file with
        // -error.
        Path file = autoRefill("spiral-refill-on-3.json", "{'refillOrderId':'57','spirals':[{'spiralId':'1','childMachineId':'2000001',"
                + "'products':[{'slot':'AX','productCode':'P002','clear':'false','refill':'6'}]}]}");
        waitForRenamed(file, "error");
        Device.idle();
        assertFalse(Files.exists(file));
        // No slot changes, and no REFILL broadcast is sent.
        assertEquals("A1:5 A2:3 A3:0 A4:7", slots(1, "A"));
        assertEquals(0, Device.sent(REFILL).size());
    }

    @Test
    public void commands_areRefusedOffline_ignoreAStaleAnswer_andTimeOut() throws Exception {
        Device.boot();
        Device.reg();                                        // registered, no heartbeat yet
        open();
        // With no heartbeat yet, the result dialog refuses the command, Close is visible, and
        // nothing reaches the board.
        click(screen.findViewById(R.id.btnWSRead));
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals("Spiral Not Ready!", text(result, R.id.resultText));
        assertEquals(View.VISIBLE, result.findViewById(R.id.buttonClose2).getVisibility());
        assertEquals(0, sentSince().size());
        click(result.findViewById(R.id.buttonClose2));

        Device.hb("0", "", "");
        click(screen.findViewById(R.id.btnWSWriteMin));
        click(dialog(InputDialogFragment.TAG).findViewById(R.id.btnInputOk));   // nothing entered
        assertEquals(0, sentSince().size());
        // An empty WS.Min entry sends nothing and opens no result dialog, so result is still the
        // earlier, closed dialog.
        assertFalse(result.isShowing());

        click(screen.findViewById(R.id.btnWSZero));
        click(screen.findViewById(R.id.btnWSCal));                              // refused while one waits
        assertEquals(1, sentSince().size());
        // The Ref does not match the command that was sent, so the dialog keeps waiting.
        Device.board(answer("ws.setzero", "20000101000000", "success/0"));
        tick();
        assertTrue(text(result, R.id.resultText).startsWith("Waiting...("));
        // Up to 60 refreshes run until the dialog gives up with Timeout!, and then Close shows
        // again.
        for (int i = 0; i < 60 && !text(result, R.id.resultText).equals("Timeout!"); i++) tick();
        assertEquals("Timeout!", text(result, R.id.resultText));
        assertEquals(View.VISIBLE, result.findViewById(R.id.buttonClose2).getVisibility());
    }

    // ---- the host as Android has it ----

    /**
     * A text toast as Android makes it for this app (targetSdk 29): with its view, which
     * SettingsActivity.buttonPress styles. Robolectric's ShadowToast makes none. It is registered
     * for all tests in robolectric.properties, so that all tests keep one sandbox (one native-lib).
     */
    @Implements(Toast.class)
    public static class TextToastView extends ShadowToast {
        /**
         * Delegates to ShadowToast so showedToast still records the toast, then attaches the
         * platform's text-toast view.
         */
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            Toast toast = ShadowToast.makeText(context, text, duration);
            toast.setView(ToastPresenter.getTextToastView(context, text));
            return toast;
        }
    }

    // ---- helpers ----

    /** The device boots, the board registers and beats. */
    static void start() throws Exception {
        Device.boot();
        Device.reg();
        // A heartbeat with empty Aca and Err leaves the board Online and ready for commands.
        Device.hb("0", "", "");
    }

    /** The launcher opens the screen (permissions allowed), then one refresh. */
    void open() throws Exception {
        controller = StartTest.launch();
        screen = controller.get();
        screen.tCSpiralTask.cancel();                        // the test runs the 1 s refresh itself
        // Log lines from before this point belong to boot and registration, so sentSince skips
        // them.
        boardMark = Files.exists(BOARD_LOG) ? Files.readAllLines(BOARD_LOG).size() : 0;
        tick();
    }

    /**
     * Runs the screen's refresh once, as its cancelled timer would.
     */
    void tick() {
        StartTest.refresh(screen);
    }

    /** A click, what it posted, then one refresh of the screen. */
    void click(View v) {
        // performClick returns false when no click listener ran, which fails the test.
        assertTrue(v.performClick());
        Device.idle();
        tick();
    }

    ListView list() {
        return screen.findViewById(R.id.listView);
    }

    /**
     * ListView positions are adapter positions, while getChildAt wants an index among visible
     * children, so the first visible position is subtracted.
     */
    View row(int position) {
        return list().getChildAt(position - list().getFirstVisiblePosition());
    }

    /**
     * Support-library dialogs only; the product and refill pickers are platform fragments and are
     * looked up through getFragmentManager.
     */
    View dialog(String tag) {
        return ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    static void enter(View dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * Takes a View, a Dialog or the activity, since each has its own findViewById.
     */
    static String text(Object root, int id) {
        return text(root instanceof View ? ((View) root).findViewById(id) : root instanceof Dialog
                ? ((Dialog) root).findViewById(id) : ((SettingsActivity) root).findViewById(id));
    }

    /**
     * Works only for views whose background is a plain ColorDrawable.
     */
    static int colour(View v) {
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    /**
     * Joins every column of a row into one string, so a mismatch shows all fields at once.
     */
    void assertRow(int pos, String rowCol, String name, String code, String qty, String price, String max,
                   boolean active, boolean elevator, boolean ws) {
        View r = row(pos);
        assertEquals(rowCol + "|" + name + "|" + code + "|" + qty + "|" + price + "|" + max + "|" + active + elevator + ws,
                text(r, R.id.tvRowCol) + "|" + text(r, R.id.pdname) + "|" + text(r, R.id.pdcode) + "|" + text(r, R.id.etQtyOnList)
                        + "|" + text(r, R.id.etPriceOnList) + "|" + text(r, R.id.tvQtyMax) + "|" + checked(r, R.id.tgbtnActivate)
                        + checked(r, R.id.tgbtnElevator) + checked(r, R.id.tgbtnWS));
    }

    static boolean checked(View r, int id) {
        return ((Checkable) r.findViewById(id)).isChecked();
    }

    /** Taps the product image of a list row: the product list opens. */
    android.app.DialogFragment productList(int position) {
        click(row(position).findViewById(R.id.pdimage));
        // The click commits the picker asynchronously, so pending transactions run before the
        // lookup by tag.
        screen.getFragmentManager().executePendingTransactions();
        return (android.app.DialogFragment) screen.getFragmentManager().findFragmentByTag("TEST");
    }

    /**
     * Searches by code and picks the first match in the filtered list.
     */
    void pickProduct(int position, String code) {
        android.app.DialogFragment products = productList(position);
        ((SearchView) products.getView().findViewById(R.id.svProduct)).setQuery(code, false);
        ((ListView) products.getView().findViewById(R.id.lvProduct)).performItemClick(null, 0, 0);
        tick();
    }

    /** Fills in the open Add Slots dialog and presses OK. */
    void addSlots(int columns, int max) {
        View add = dialog("TEST");
        enter(add, R.id.etColMax, String.valueOf(columns));
        enter(add, R.id.etQtyMax, String.valueOf(max));
        click(add.findViewById(R.id.btnAddOk));
    }

    /** Presses Refill: the list of recent refill orders opens. */
    ListView refillList() {
        click(screen.findViewById(R.id.btnRefill));
        screen.getFragmentManager().executePendingTransactions();
        return ((android.app.DialogFragment) screen.getFragmentManager().findFragmentByTag("TEST")).getView().findViewById(R.id.lvRefill);
    }

    /** What went to the board since the screen opened or the last answer. */
    List<JSONObject> sentSince() throws Exception {
        // Keeps lines "msg cid=1 {...}" whose Pt is cmd; the JSON starts at index 10, right after
        // "msg cid=1 ". Math.min guards a mark beyond the log's current length.
        List<String> lines = Files.readAllLines(BOARD_LOG);
        List<JSONObject> out = new ArrayList<>();
        for (String l : lines.subList(Math.min(boardMark, lines.size()), lines.size()))
            if (l.startsWith("msg cid=1 {") && new JSONObject(l.substring(10)).getString("Pt").equals("cmd")) out.add(new JSONObject(l.substring(10)));
        return out;
    }

    /**
     * Returns the last matching command, so a repeated act gives the newest Ref.
     */
    JSONObject sentToBoard(String act) throws Exception {
        JSONObject found = null;
        for (JSONObject m : sentSince()) if (m.getString("Act").equals(act)) found = m;
        assertNotNull("sent to the board: " + act, found);
        return found;
    }

    /**
     * Builds a board answer; the Ref has to echo the command's Ref, as the stale-answer test
     * relies on.
     */
    static String answer(String act, String ref, String res) {
        return json("{'Pt':'cmd','Tid':'3','Sid':'2000001','Act':'" + act + "','Ref':'" + ref + "','Res':'" + res + "'}");
    }

    /** The board answers the last command; the result dialog shows the answer and closes. */
    void assertResult(String title, String act, String res) throws Exception {
        // Checks the waiting state with Close hidden, feeds the answer with the matching Ref,
        // checks the shown Res, closes the dialog and moves boardMark past this exchange.
        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(result.isShowing());
        assertEquals(title, text(result, R.id.resultTitle));
        assertTrue(text(result, R.id.resultText).startsWith("Waiting..."));
        assertEquals(View.INVISIBLE, result.findViewById(R.id.buttonClose2).getVisibility());
        Device.board(answer(act, sentToBoard(act).getString("Ref"), res));
        tick();
        assertEquals(res, text(result, R.id.resultText));
        click(result.findViewById(R.id.buttonClose2));
        assertFalse(result.isShowing());
        boardMark = Files.readAllLines(BOARD_LOG).size();
    }

    /**
     * Lets JSON be written with single quotes inside Java strings; values must not contain an
     * apostrophe.
     */
    static String json(String singleQuoted) {
        return singleQuoted.replace('\'', '"');
    }

    /** A refill order as the kiosk leaves it under record/, for spiral 1 ("2000001"). */
    static void order(String id, String spiralId, String products) throws Exception {
        // Writes one spiral entry, for childMachineId 2000001, under record/, where the Refill
        // list looks for orders.
        Device.write(Device.ROOT + "record/spiral-refill-order-" + id + ".json", json("{'refillOrderId':'" + id
                + "','machineId':'BOX-7','spirals':[{'spiralId':'" + spiralId + "','childMachineId':'2000001','products':[" + products + "]}]}"));
    }

    /** An automatic refill file, written a minute ago. */
    static Path autoRefill(String name, String singleQuoted) throws Exception {
        Path f = Paths.get(Device.ROOT + "refill/refill_on_use/" + name);
        Device.write(f.toString(), json(singleQuoted));
        Files.setLastModifiedTime(f, FileTime.fromMillis(System.currentTimeMillis() - 60_000));
        return f;
    }

    /** Spiral 2, named "2000002", gets slot A1 (P001, max 6) with 4 in stock. */
    static void secondSpiral() throws Exception {
        secondSpiral(1);
    }

    /** Spiral 2, named "2000002", gets slots A1..A{columns} (P001, max 6), each with 4 in stock. */
    static void secondSpiral(int columns) throws Exception {
        JSONObject cfg = new JSONObject(Device.read(Device.ROOT + "spiral/spiral.json"));
        // The spiral entry at index 1 is renamed 2000002 and its slots are replaced; remain2.json
        // gives each slot id c a stock of 4.
        JSONObject two = cfg.getJSONArray("spirals").getJSONObject(1).put("vmname", "2000002");
        JSONArray slots = new JSONArray(), remains = new JSONArray();
        for (int c = 1; c <= columns; c++) {
            slots.put(new JSONObject(json("{'row':'A','col':" + c + ",'max':6,'pid':1,'active':1,'elevator':0,'ws':0}")));
            remains.put(new JSONObject().put("id", c).put("remain", 4));
        }
        two.put("slots", slots);
        Device.write(Device.ROOT + "spiral/spiral.json", cfg.toString());
        Device.write(Device.ROOT + "spiral/remain2.json", new JSONObject().put("remains", remains).toString());
    }

    static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // Polls every 200 ms and fails after 30 s; it serves work that Device.idle does not drive.
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
            assertTrue("waited 30 s for " + what, System.currentTimeMillis() < end);
            Thread.sleep(200);
        }
    }

    /** The watcher has renamed an automatic refill file to name-{ending}.json and is done with it. */
    static void waitForRenamed(Path file, String ending) throws InterruptedException {
        // a.json becomes a-used.json; also waiting for hasAutoRefillOnQ to drop means the watcher
        // has finished its other steps, not just the rename.
        Path renamed = Paths.get(file.toString().replace(".json", "-" + ending + ".json"));
        waitFor(renamed.toString(), () -> Files.exists(renamed) && !SettingsActivity.hasAutoRefillOnQ);
    }

    /** The kiosk's main app, installed with a launcher activity. */
    static ComponentName kioskMainApp() {
        // Registers the main app's activity with a MAIN/LAUNCHER filter, so the package manager
        // can resolve it when Home is pressed.
        ComponentName main = new ComponentName("com.forthvending.coffeemain", "com.forthvending.coffeemain.MainActivity");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
        return main;
    }

    /** A spiral's row as SpiralHW holds it: "A1:5 A2:3 ..." (cell:count). */
    static String slots(int spiral, String row) {
        // Follows SpiralHW's slot order, so "A1:10 A3:0" also shows which slots were removed.
        StringBuilder b = new StringBuilder();
        for (SpiralSlot s : SprialCore.spiralHW.getSlots(spiral, row))
            b.append(b.length() > 0 ? " " : "").append(s.getRow()).append(s.getColumn()).append(':').append(s.getCount());
        return b.toString();
    }

    static JSONObject spiralJson(int index) throws Exception {
        return new JSONObject(Device.read(Device.ROOT + "spiral/spiral.json")).getJSONArray("spirals").getJSONObject(index);
    }

    static String cells(JSONObject spiral) throws Exception {
        List<String> out = new ArrayList<>();
        JSONArray a = spiral.getJSONArray("slots");
        // Gives cells in spiral.json's slot order, for example [A1, A3, A4, A5, B1, B2] after A2
        // is deleted.
        for (int i = 0; i < a.length(); i++) out.add(a.getJSONObject(i).getString("row") + a.getJSONObject(i).getInt("col"));
        return out.toString();
    }

    /** A record's products: "A1 P001 remain 5 refill 5 [clear]". */
    static String products(JSONObject used) throws Exception {
        List<String> out = new ArrayList<>();
        JSONArray a = used.getJSONArray("Products");
        for (int i = 0; i < a.length(); i++) {
            JSONObject p = a.getJSONObject(i);
            // optString returns "" for a missing code, which gives the double space in "A2  remain
            // 3".
            out.add(p.getString("Slot") + " " + p.optString("ProductCode") + " remain " + p.getInt("Remain")
                    + " refill " + p.getInt("Refill") + (p.getBoolean("Clear") ? " clear" : ""));
        }
        return out.toString();
    }

    /** The one refill record (spiral-refill-<time>.json) that the app wrote under record/. */
    static Path recordFile() throws Exception {
        try (Stream<Path> s = Files.list(Paths.get(Device.ROOT + "record"))) {
            // Only names with a digit right after spiral-refill- count, which leaves out the
            // spiral-refill-order files; exactly one must exist.
            List<Path> found = s.filter(f -> f.getFileName().toString().matches("spiral-refill-\\d.*\\.json")).collect(Collectors.toList());
            assertEquals(found.toString(), 1, found.size());
            return found.get(0);
        }
    }

    static JSONObject record() throws Exception {
        return new JSONObject(Device.read(recordFile().toString()));
    }

    static Intent only(List<Intent> intents) {
        // Fails unless exactly one intent was captured, for example a single REFILL broadcast per
        // save.
        assertEquals(1, intents.size());
        return intents.get(0);
    }
}
