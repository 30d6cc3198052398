/*
 * Robolectric tests that drive the kiosk broadcast library through reflection, so new senders and
 * filters are covered without a test being written for each one. The first test calls IntentCore's
 * public Send* and Bootup* methods with placeholder arguments. It checks that each call causes a
 * broadcast, a service start or a service stop. The second test checks that each static
 * IntentFactory filter method returns a filter with actions, and checks the spiral filter in
 * detail. The third test checks that ActInterfaceIntent copies its ActInterface's values into an
 * ActionIntent.
 */
package com.calmeria.rd.kiosk.intent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Looper;

import com.zalvoLia.ActInterface;
import com.zalvoLia.ActInterfaceIntent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/** The broadcast library (L1..L3): IntentCore's senders, IntentFactory's filters, ActionIntent. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /**
     * Builds placeholder arguments from parameter types, for example a String[] of four entries.
     * Any type not listed gets the string "x|k:v", so a method with another reference parameter
     * type would make invoke throw IllegalArgumentException.
     */
    static Object[] args(Method m) {
        Class<?>[] types = m.getParameterTypes();
        Object[] a = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            if (types[i] == int.class) a[i] = 1;
            else if (types[i] == byte[].class) a[i] = new byte[]{1, 2};
            else if (types[i] == String[].class) a[i] = new String[]{"a", "b", "c", "d"};
            else if (types[i] == Context.class) a[i] = RuntimeEnvironment.getApplication();
            else if (types[i] == IntentFilter.class) a[i] = new IntentFilter();
            else a[i] = "x|k:v";
        }
        return a;
    }

    @Test
    public void everySenderAndStarterSendsOnceAContextIsSet() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadow = shadowOf(app);
        // The context is set before any sender runs, which is the precondition the test name
        // states.
        IntentCore.setCTX(app);
        int checked = 0;
        for (Method m : IntentCore.class.getDeclaredMethods()) {
            String n = m.getName();
            // BootupAll only logs, as its comment says.
            if (!Modifier.isPublic(m.getModifiers()) || n.equals("BootupAll")
                    || !(n.startsWith("Send") || n.startsWith("Bootup"))) continue;
            // The broadcast list builds up across iterations, so only growth past this count is
            // credited to the current method.
            int before = shadow.getBroadcastIntents().size();
            m.invoke(null, args(m));
            // Runs work posted to the main looper, so the effects exist before they are counted.
            shadowOf(Looper.getMainLooper()).idle();
            int started = 0;
            while (shadow.getNextStartedService() != null) started++;
            boolean stopped = shadow.getNextStoppedService() != null;
            // The method name is the failure message, so a failure points at the sender that did
            // nothing.
            assertTrue(n, shadow.getBroadcastIntents().size() > before || started > 0 || stopped);
            if (n.equals("Bootup")) assertEquals(4, started);
            checked++;
        }
        // Guards the name filter: if more than 70 methods had not matched, the loop could pass
        // while checking almost nothing.
        assertTrue(checked > 70);
        IntentCore.SendSpiralSell("P001", "R1");
        // The shadow list keeps send order, so its last entry is the intent just sent.
        android.content.Intent sell = shadow.getBroadcastIntents().get(shadow.getBroadcastIntents().size() - 1);
        assertEquals("com.calmeria.rd.kiosk.hw.spiral.sell", sell.getAction());
        assertEquals("P001", sell.getStringExtra("ProductCode"));
        assertEquals("R1", sell.getStringExtra("Ref"));
        IntentCore.SendCoffeeDisable("1");
        android.content.Intent disable = shadow.getBroadcastIntents().get(shadow.getBroadcastIntents().size() - 1);
        // Joins action and extra so that both are checked in one assertion, giving
        // "com.calmeria.rd.kiosk.net.coffee.disable 1".
        assertEquals("com.calmeria.rd.kiosk.net.coffee.disable 1", disable.getAction() + " " + disable.getStringExtra("DISABLE"));
    }

    @Test
    public void everyFactoryFilterHoldsItsActions() throws Exception {
        for (Method m : IntentFactory.class.getDeclaredMethods()) {
            // Only static methods can be invoked with a null receiver, and only IntentFilter
            // results can be cast below.
            if (m.getReturnType() != IntentFilter.class || !Modifier.isStatic(m.getModifiers())) continue;
            IntentFilter f = (IntentFilter) m.invoke(null, args(m));
            assertTrue(m.toString(), f.countActions() > 0);
        }
        IntentFilter spiral = IntentFactory.CreateIntentFilterForHWSpiral();
        for (String a : new String[]{"verify", "verifycart", "sell", "cartAct", "command", "register", "heartbeat",
                "cmdresult", "catalogupdate", "sellcounter"})
            assertTrue(a, spiral.hasAction("com.calmeria.rd.kiosk.hw.spiral." + a));
        // The spiral filter also accepts an action outside the spiral prefix.
        assertTrue(spiral.hasAction("com.forthvending.coffeemain.devicemanager.test"));
    }

    @Test
    public void createActIntentCarriesTheActionsValues() {
        ActInterface act = new ActInterface("invoke");
        act.argn = 2;
        act.inst_id = 5;
        act.ArgvVarNameList = new String[]{"a", "b"};
        ActionIntent intent = new ActInterfaceIntent(act).createActIntent();
        assertEquals("invoke", intent.ActName);
        assertEquals(2, intent.argn);
        assertEquals(5, intent.inst_id);
        assertArrayEquals(new String[]{"a", "b"}, intent.ArgvVarNameList);
    }
}
