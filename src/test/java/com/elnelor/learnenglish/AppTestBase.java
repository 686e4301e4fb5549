package com.elnelor.learnenglish;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.elnelor.data.GlobalCache;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against the stand-ins of stubs/: the TCP server and Python's http.server on
 * the sample tree. Each test JVM starts its own on free ports, and startMain() points the app's settings
 * (mainconfig.txt in the data folder) at them; with -Dstubs.external=true (start.sh) the stand-ins that
 * listen on the shipped ports 2430 and 8000 are used instead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
    static final boolean EXTERNAL = Boolean.getBoolean("stubs.external");
    /**
     * Each JVM gets its own ports, so separate test JVMs never share server state.
     */
    static final int TCP_PORT = EXTERNAL ? 2430 : freePort(), HTTP_PORT = EXTERNAL ? 8000 : freePort();
    protected static final String CONTENT = "http://127.0.0.1:" + HTTP_PORT;

    static {
        if (!EXTERNAL) {
            // A data folder per port keeps the state of separate JVMs apart.
            start("target/stubs-tcp-" + TCP_PORT + ".log", "python3", "stubs/tcpserver.py", "--port", "" + TCP_PORT,
                    "--config-root", CONTENT + "/book", "--data-dir", new File("target/stubs-state-" + TCP_PORT).getAbsolutePath());
            start("target/stubs-http-" + HTTP_PORT + ".log", "python3", "-m", "http.server", "--bind", "127.0.0.1",
                    "--directory", "stubs/content", "" + HTTP_PORT);
        }
        // Waits up to 100 × 100 ms = 10 s for both ports; on timeout it goes on silently and later
        // connects fail.
        for (int i = 0; i < 100 && !(listening(TCP_PORT) && listening(HTTP_PORT)); i++) sleep(100);
    }

    static int freePort() {
        try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
            return s.getLocalPort();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static boolean listening(int port) {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", port), 200);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    static void start(String log, String... cmd) {
        try {
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(new File(log)).start();
            // The servers are killed when the JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Sends one command to the TCP stand-in in CFSCP's framing (test-only controls too); returns the reply. */
    protected static String stub(String text) throws Exception {
        try (Socket s = new Socket("127.0.0.1", TCP_PORT)) {
            byte[] body = text.getBytes(StandardCharsets.UTF_8);
            // The length counts the 4-byte header: "TestReset:" is 10 bytes, so n is 14, sent as
            // 0x00 0x0E.
            int n = body.length + 4;
            // Only the low 16 bits of n are sent, so bodies must stay under 65532 bytes.
            s.getOutputStream().write(new byte[]{(byte) (n >> 8), (byte) n, (byte) 0xFC, 0});
            s.getOutputStream().write(body);
            // Reads until the server closes the socket, then drops the 4-byte reply header; a
            // shorter reply throws.
            byte[] all = s.getInputStream().readAllBytes();
            return new String(all, 4, all.length - 4, StandardCharsets.UTF_8);
        }
    }

    /** Each test meets a stand-in that knows nothing yet (this device's bindings would reach the next Login). */
    @Before
    public void resetStandIn() throws Exception {
        stub("TestReset:");
    }

    /** The app's data folder, as MainActivity sets it (getFilesDir()). */
    static File dataDir() {
        return RuntimeEnvironment.getApplication().getFilesDir();
    }

    static void writeData(String name, String text) throws Exception {
        File f = new File(dataDir(), name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    static String readData(String name) throws Exception {
        File f = new File(dataDir(), name);
        // A missing file reads as "".
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
    }

    /** What the app itself writes when the restriction lifts (LocalDatabase.markMannualOpened). */
    static void liftRestrictionAsTheAppDoes() throws Exception {
        writeData("MannualOpen.ini", "[MannualOpen]\r\nMannualOpen=ulove\r\n");
    }

    /** The shipped raw settings file, pointed at this JVM's stand-ins. */
    static String shippedConfig(String raw) throws Exception {
        // With external servers the ports already match, so the replacements change nothing.
        return new String(Files.readAllBytes(new File("src/main/res/raw/" + raw).toPath()), StandardCharsets.UTF_8)
                .replace("127.0.0.1:2430", "127.0.0.1:" + TCP_PORT).replace("127.0.0.1:8000", "127.0.0.1:" + HTTP_PORT);
    }

    /** Starts MainActivity from its launcher intent (its settings pointed at the stand-ins first). */
    static MainActivity startMain() throws Exception {
        // An existing mainconfig.txt is kept, so a test can write its own before starting.
        if (!new File(dataDir(), "mainconfig.txt").exists()) writeData("mainconfig.txt", shippedConfig("mainconfig.txt"));
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitForLogin();
        return main;
    }

    /** Waits until the start's Login reply is handled (its rights stored) and its 211 message is posted. */
    static void waitForLogin() throws Exception {
        Field state = com.elnelor.data.BaseClient.class.getDeclaredField("state");
        state.setAccessible(true);
        waitFor("Login reply", 20000, () -> {
            try {
                // Both are needed: loggedIn alone can be set before the reply is fully handled.
                return GlobalCache.syncClient.loggedIn && state.getInt(GlobalCache.syncClient) == com.elnelor.data.BaseClient.RunLevel101;
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** Runs the main looper until cond holds, while the app's own threads work; fails after ms. */
    static void waitFor(String what, long ms, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            // Idled before every check so posted messages run; checked before the deadline test,
            // so a condition that holds at the deadline still passes.
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            sleep(50);
        }
    }

    /** The activity that the given one started last, built and resumed as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        assertTrue("started " + intent.getComponent(), type.getName().equals(intent.getComponent().getClassName()));
        // setup() runs create, start and resume, as the system would.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The message of the alert that the screen showed last ("" when none). */
    static String alert() {
        android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        return d == null || shadowOf(d).getMessage() == null ? "" : shadowOf(d).getMessage().toString();
    }

    static AlertDialog shownAlert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** Waits for the alert with this message and presses its OK button. */
    static void answer(String message) {
        try {
            waitFor("alert " + message, 10000, () -> shownAlert() != null && message.equals(shadowOf(shownAlert()).getMessage().toString()));
        } catch (AssertionError e) {
            // The failure names the alert that is showing instead.
            throw new AssertionError(e.getMessage() + ", showing " + (shownAlert() == null ? "none" : shadowOf(shownAlert()).getMessage()));
        }
        shownAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the dismissal and its handlers run before the test goes on.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertTrue("no view " + id, v != null);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void touch(View v, int action, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Touches (down, up) the view at (x, y) px. */
    static void tap(View v, float x, float y) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
    }

    /** Binds row i of the screen's list as its adapter does and clicks it. */
    @SuppressWarnings("unchecked")
    static void clickRow(Activity a, int listId, int i) {
        RecyclerView list = a.findViewById(listId);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // Assumes view type 0 and binds a fresh holder rather than a laid-out row.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(row, i);
        row.itemView.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static void savePng(Activity a, File file) throws Exception {
        View root = a.getWindow().getDecorView();
        // The decor view must already be laid out: createBitmap throws on a zero width or height.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Ends the sync thread that each start leaves running (its loop leaves once connected is set). */
    @After
    public void stopSyncClient() throws Exception {
        if (GlobalCache.syncClient == null) return;
        Field f = com.elnelor.data.BaseClient.class.getDeclaredField("connected");
        f.setAccessible(true);
        // Setting connected ends the sync loop; clearing syncClient keeps the next test from
        // reusing it.
        f.setBoolean(GlobalCache.syncClient, true);
        GlobalCache.syncClient = null;
    }
}
