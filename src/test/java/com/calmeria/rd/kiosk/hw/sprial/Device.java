package com.calmeria.rd.kiosk.hw.sprial;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.calmeria.rd.kiosk.hw.sprial.module.chain.SpiralHW;
import com.calmeria.rd.kiosk.hw.sprial.module.chain.SprialCore;
import com.calmeria.rd.kiosk.hw.sprial.util.RunAfterBootService;
import com.calmeria.rd.kiosk.intent.IntentCore;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

/**
 * The device under Robolectric, as JOBS.md describes it: its storage under /sdcard/coffeevending
 * (filled from stubs/device, /mnt/sdcard linked to /sdcard), its boot, and the board link's side.
 */
public final class Device {
    public static final String ROOT = "/sdcard/coffeevending/";
    public static final String VAR_STR = "com.calmeria.rd.kiosk.net.action.var.str";
    static SprialCore core;

    /** A fresh copy of the sample storage, as the other kiosk apps leave it. */
    public static void storage() throws IOException {
        Path root = Paths.get(ROOT);
        if (Files.exists(root)) {
            try (Stream<Path> s = Files.walk(root)) {
                s.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        Path sample = Paths.get("stubs/device/coffeevending");
        try (Stream<Path> s = Files.walk(sample)) {
            for (Path p : (Iterable<Path>) s::iterator) {
                Path to = root.resolve(sample.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(to); else Files.copy(p, to);
            }
        }
        for (String d : new String[]{"record", "refill/refill_on_use", "taobin_project/spiral/log"})
            Files.createDirectories(root.resolve(d));
        Path mnt = Paths.get("/mnt/sdcard");
        if (!Files.exists(mnt, java.nio.file.LinkOption.NOFOLLOW_LINKS)) {
            Files.createDirectories(mnt.getParent());
            Files.createSymbolicLink(mnt, Paths.get("/sdcard"));
        }
    }

    public static void write(String path, String text) throws IOException {
        Files.createDirectories(Paths.get(path).getParent());
        Files.write(Paths.get(path), text.getBytes(StandardCharsets.UTF_8));
    }

    public static String read(String path) throws IOException {
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }

    /**
     * Boots as a new process would: BOOT_COMPLETED to the manifest receiver, then each service that
     * the chain starts is created as Android creates it. Returns the spiral core service.
     */
    public static SprialCore boot() throws Exception {
        newProcess();
        Files.deleteIfExists(Paths.get(System.getenv("SPIRAL_BOARD_LOG")));
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        RunAfterBootService afterBoot = null;
        core = null;
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            String name = started.getComponent().getClassName();
            if (name.equals(RunAfterBootService.class.getName())) {
                if (afterBoot == null)
                    afterBoot = Robolectric.buildService(RunAfterBootService.class, started).create().startCommand(0, 1).get();
                else
                    afterBoot.onStartCommand(started, 0, 2);
            } else if (name.equals(SprialCore.class.getName())) {
                core = Robolectric.buildService(SprialCore.class, started).create().startCommand(0, 1).get();
            }
        }
        idle();
        return core;
    }

    /** Process-wide state that a device's reboot starts anew: the one-time starts and modes. */
    private static void newProcess() throws Exception {
        shutdown();
        DevService.CPU_CFG = 99;
        setStatic(SprialCore.class, "CPU_CFG", 99);
        setStatic(SettingsActivity.class, "CTX", RuntimeEnvironment.getApplication());
        setStatic(SettingsActivity.class, "rowId", "");
        setStatic(SettingsActivity.class, "rowIdLast", "A");
        setStatic(SettingsActivity.class, "buttonLast", null);
        SpiralHW.counterStrikeMode = false;
        SprialCore.spiralTestMode = SprialCore.ModeTest.NOTTEST;
        IntentCore.setCTX(RuntimeEnvironment.getApplication());
        SpiralHW.clearAllCartSpiral();
    }

    /** The device powers off: the service timers that the boot started stop. */
    public static void shutdown() {
        if (DevService.tCServiceTask != null) DevService.tCServiceTask.cancel();
        if (DevService.dummyServiceTask != null) DevService.dummyServiceTask.cancel();
    }

    static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** A board's message, handed in as the native link's upcall does. */
    public static void board(String json) {
        SprialCore.spiralPutMsg(1, json);
        idle();
    }

    /** What the native link sent to the boards since the boot: lines "msg|res|reboot cid=N data". */
    public static List<String> boardLines() throws IOException {
        Path log = Paths.get(System.getenv("SPIRAL_BOARD_LOG"));
        return Files.exists(log) ? Files.readAllLines(log) : new ArrayList<>();
    }

    /** The last message that went to a board. */
    public static JSONObject lastBoardMsg() throws Exception {
        List<String> lines = boardLines();
        for (int i = lines.size() - 1; i >= 0; i--)
            if (lines.get(i).startsWith("msg "))
                return new JSONObject(lines.get(i).substring(lines.get(i).indexOf('{')));
        return null;
    }

    public static void reg() {
        board("{\"Pt\":\"reg\",\"Tid\":\"1\",\"Sid\":\"2000001\",\"SlotCfg\":\"3FF/3FF/3FF/3FF/3FF/3FF/\",\"Ver\":\"1.0\",\"LiftInit\":\"0\"}");
    }

    public static void hb(String sts, String aca, String err) {
        board("{\"Pt\":\"hb\",\"Tid\":\"2\",\"Sid\":\"2000001\",\"Sts\":\"" + sts + "\",\"Aca\":\"" + aca + "\",\"Err\":\"" + err + "\"}");
    }

    /** A kiosk request, as the main app broadcasts it. */
    public static void send(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static List<Intent> sent(String action) {
        List<Intent> out = new ArrayList<>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if (action.equals(i.getAction())) out.add(i);
        return out;
    }

    /** The last value that the kiosk was sent for a var.str key, or null. */
    public static String var(String key) {
        String value = null;
        for (Intent i : sent(VAR_STR))
            if (key.equals(i.getStringExtra("Key"))) value = i.getStringExtra("Value");
        return value;
    }

    public static void clearSent() {
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
    }
}
