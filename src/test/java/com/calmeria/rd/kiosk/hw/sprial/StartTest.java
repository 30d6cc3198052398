/*
 * Runs the device start in Robolectric from the sample storage through the settings screen. Device
 * helpers prepare storage, boot SprialCore, then register the board and send one heartbeat. The
 * launcher's intent then opens SettingsActivity. The test forces one refresh tick, prints the
 * visible texts, renders the window to a PNG and checks the first button and the list. The finally
 * block takes the activity down before Device.shutdown, so the screen's timer stops before the
 * core goes away.
 */
package com.calmeria.rd.kiosk.hw.sprial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calmeria.rd.kiosk.hw.sprial.module.chain.SprialCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;

/**
 * The start, as a device does it: storage, boot, a board that registers and beats, then the
 * launcher opens the settings screen. It prints what the screen shows and saves
 * target/screen.png. README: mvn -q test -Dtest=StartTest
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void bootStartsTheCoreAndTheLauncherOpensTheSettingsScreen() throws Exception {
        // Storage is prepared before the boot, as in every test of the service.
        Device.storage();
        SprialCore core = Device.boot();
        assertNotNull("the boot chain starts SprialCore", core);
        assertNotNull("SprialCore loads SpiralHW", SprialCore.spiralHW);
        assertEquals(8, SprialCore.spiralHW.getSpirals().size());
        // Registration leaves spiral 1 at status 1; the heartbeat with status "0" and empty alarm
        // and error raises it to 2, which the button text below shows as Online.
        Device.reg();
        Device.hb("0", "", "");

        ActivityController<SettingsActivity> controller = launch();
        try {
            SettingsActivity screen = controller.get();
            refresh(screen);
            System.out.println("== The settings screen shows ==");
            print(screen.getWindow().getDecorView(), "");
            shot(screen, "target/screen.png");

            // The button carries three lines: spiral name, status word and a version.
            assertEquals("2000001\nOnline\n1.0", ((TextView) screen.findViewById(R.id.button1)).getText().toString());
            ListView list = screen.findViewById(R.id.listView);
            assertEquals(4, list.getCount());
        } finally {
            controller.pause().stop().destroy();             // left as a person leaves it: its 1 s timer stops
            Device.shutdown();
        }
    }

    /** The launcher's intent, with the declared permissions allowed. */
    static ActivityController<SettingsActivity> launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The manifest's requested permissions are granted so runtime permission checks in the
        // activity pass.
        String[] declared = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(declared);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher entry must resolve to SettingsActivity, or the test is not starting the
        // screen a device would.
        assertTrue(launch.getComponent().getClassName().endsWith(".SettingsActivity"));
        // setup() takes the activity through create, start, resume and visible, so its views are
        // laid out before they are read or drawn.
        return Robolectric.buildActivity(SettingsActivity.class, launch).setup();
    }

    /** One tick of the screen's 1 s refresh. */
    static void refresh(SettingsActivity screen) {
        // Calls the timer's work directly instead of waiting a second, then runs whatever it
        // posted to the main looper.
        screen.SprialServiceTask();
        Device.idle();
    }

    static void print(View v, String indent) {
        // An invisible view is skipped together with all its children.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println(indent + v.getClass().getSimpleName() + ": " + ((TextView) v).getText().toString().replace('\n', ' '));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent + " ");
    }

    static void shot(SettingsActivity screen, String file) throws Exception {
        View root = screen.getWindow().getDecorView();
        // Uses the decor view's laid-out size; a zero width or height would make createBitmap
        // throw, so this needs the layout done by setup().
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect; the relative path needs a
            // target directory in the working directory.
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }
}
