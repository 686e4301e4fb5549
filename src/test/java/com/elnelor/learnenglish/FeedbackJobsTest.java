/*
 * Tests the order-number screen (AboutActivity) and the feedback box (SuggestActivity) against the
 * server. openAbout builds AboutActivity directly after setting the open book, and light reads
 * which drawable its status lamp shows. openSuggest and submit drive the feedback box, and exits
 * wraps submit in HomeJobsTest.exitStatus because the maintenance commands typed there end the
 * process. Outcomes are read from GlobalCache, from sysconfig.ini through system, and from the
 * server's record through readStandIn.
 */
package com.elnelor.learnenglish;

import static com.elnelor.learnenglish.HomeJobsTest.startUnrestricted;
import static com.elnelor.learnenglish.PurchaseJobsTest.confirmAlert;
import static com.elnelor.learnenglish.PurchaseJobsTest.readStandIn;
import static com.elnelor.learnenglish.PurchaseJobsTest.startLoggedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elnelor.common.ConfigFile;
import com.elnelor.data.GlobalCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The Taobao order screen (AboutActivity) and the feedback box (SuggestActivity), against the stand-in. */
public class FeedbackJobsTest extends AppTestBase {

    /** AboutActivity as BookActivity's btnTaobao opens it, with book enbook3a open. */
    static AboutActivity openAbout() {
        // The book id is set before setup() runs the activity's lifecycle, because the screen
        // shows the open book's group name, which the tests check.
        GlobalCache.localDb.setBookId("enbook3a");
        return Robolectric.buildActivity(AboutActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class)).setup().get();
    }

    static int light(AboutActivity about) {
        // getCreatedFromResId gives the resource id the drawable was loaded from, so the lamp can
        // be compared with R.drawable values.
        return shadowOf(about.imgLight.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void orderNumberIsRefusedShopOpensAndSixZerosUnbinds() throws Exception {
        startUnrestricted();
        File shopList = new File(dataDir(), "shop.txt");   // the start's content update fetches it from root.ini
        // Waits until the shop list fetched at start matches the size of the copy in the stubs
        // folder, since the shop button below looks up the open book in it.
        waitFor("shop.txt", 20000, () -> shopList.length() == new File("stubs/content/book/shop.txt").length());
        AboutActivity about = openAbout();
        assertEquals("英语课本", about.textBook.getText().toString());
        // The lamp is set in the background, so this polls until it shows the green drawable.
        waitFor("online light", 20000, () -> about.imgLight.getDrawable() != null && light(about) == R.drawable.light_green);

        // The outer spaces, the inner space and the hyphen are all stripped before the number is
        // saved under SN, and it is saved even though the server then reports no such order.
        about.editSN.setText(" TB-2024 0001 ");
        click(about, R.id.btnRegister);
        waitFor("Order4 reply", 20000, () -> alert().equals("未找到该订单，请核对订单号"));
        assertEquals("TB20240001", GlobalCache.localDb.getSystemString("SN", ""));

        click(about, R.id.btnTaobao);
        // The shop button asks for confirmation first; the browser intent is started only after it
        // is confirmed.
        confirmAlert();
        Intent shop = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertEquals("https://item.taobao.com/item.htm?id=600000000001", shop.getDataString());
        // A book whose group has no item in shop.txt falls back to a general shop page instead of
        // an item page.
        GlobalCache.localDb.setBookId("mabook1a"); // a group with no item in shop.txt: its [SCTaobao] stop page
        click(about, R.id.btnTaobao);
        confirmAlert();
        assertEquals("http://127.0.0.1:8000/shop.htm", shadowOf(about).getNextStartedActivity().getDataString());

        GlobalCache.keyData.saveRightStr("enbook,16");
        about.editSN.setText("000000");
        click(about, R.id.btnRegister);
        // Six zeros clear the stored rights at once, before the server's reply comes back.
        assertEquals("", GlobalCache.keyData.getRightStr());
        waitFor("Register reply", 20000, () -> alert().equals("解除绑定成功"));

        GlobalCache.syncClient.loggedIn = false;   // as a failed Login reply leaves it
        // Clearing syncClient.loggedIn turns the lamp grey within five seconds, so the screen
        // keeps reading that flag.
        waitFor("offline light", 5000, () -> light(about) == R.drawable.light_garay);
    }

    @Test
    public void orderNumberNeedsSixToThirtyTwoCharactersAndABoundDevice() throws Exception {
        startLoggedIn(null);
        AboutActivity about = openAbout();
        about.editSN.setText("12345");
        click(about, R.id.btnRegister);
        // Five characters are refused at once, with no wait for a reply.
        assertEquals("输入有误", alert());

        GlobalCache.localDb.account.userId = "buyer5";
        // The account's device list names only another device, so this phone is not bound and a
        // valid number is refused without being saved under SN.
        GlobalCache.localDb.account.deviceList = "Phone:otherdevice";
        about.editSN.setText("TB20240001");
        click(about, R.id.btnRegister);
        assertEquals("绑定设备才能解锁。", alert());
        assertEquals("", GlobalCache.localDb.getSystemString("SN", ""));
    }

    static SuggestActivity openSuggest(MainActivity main) {
        click(main, R.id.btnSuggest);
        return next(main, SuggestActivity.class);
    }

    static void submit(SuggestActivity s, String text) {
        s.editSuggest.setText(text);
        click(s, R.id.btnSubmit);
    }

    @Test
    public void feedbackReachesTheStandIn() throws Exception {
        SuggestActivity s = openSuggest(startLoggedIn(null));
        submit(s, "第三册的单词读音很清楚");
        // The hint and the closing of the screen happen at once, but the text reaches the server
        // in the background, hence the wait.
        assertEquals("留言成功", s.textHint.getText().toString());
        assertTrue(s.isFinishing());
        waitFor("suggestion at the stand-in", 20000, () -> readStandIn().contains("第三册的单词读音很清楚"));
    }

    static String system(String key) {
        // A fresh ConfigFile reads sysconfig.ini as it now stands, giving "" when the key is
        // absent.
        ConfigFile c = new ConfigFile();
        c.load(dataDir() + "/sysconfig.ini");
        return c.getValue("System", key, "");
    }

    /** Each command ends in System.exit, which a security manager turns into an exception here. */
    @Test
    public void maintenanceCommandsDoWhatTheCodeSaysUpToTheExit() throws Exception {
        SuggestActivity s = openSuggest(startLoggedIn(null));
        writeData("mybook.ini", "enbook3a\r\n");
        GlobalCache.keyData.saveRightStr("enbook,16");
        // reset clears the rights, deletes the four files below and puts the trial restriction
        // back; ulove then lifts it again.
        exits(s, "reset");
        assertEquals("", GlobalCache.keyData.getRightStr());
        for (String f : new String[]{"MannualOpen.ini", "mybook.ini", "sysconfig.ini", "user.ini"})
            assertFalse(f, new File(dataDir(), f).exists());
        assertTrue(GlobalCache.localDb.isTrialRestricted());
        exits(s, "ulove");
        assertFalse(GlobalCache.localDb.isTrialRestricted());
        exits(s, "debug 127.0.0.1");
        // debug and dev each set their own flag to 1 and write the given address as DirectIP, the
        // second overwriting the first.
        assertEquals("1", system("DEBUG_VER"));
        assertEquals("127.0.0.1", system("DirectIP"));
        exits(s, "dev 127.0.0.2");
        assertEquals("1", system("DEV_VER"));
        assertEquals("127.0.0.2", system("DirectIP"));
        exits(s, "activedns 1");
        // Spaces are removed because user.ini is written with spaces around the equals sign, as
        // its Privacy = 1 shows.
        assertTrue(readData("user.ini").replace(" ", "").contains("activeDDNS=1"));
        exits(s, "set hwp8");
        assertEquals("hwp8", system("termctrl"));
        exits(s, "exit");
        // The exit was intercepted, so the screen is still open.
        assertFalse(s.isFinishing());

        GlobalCache.keyData.saveRightStr("enbook,16");
        // 000000 is not a maintenance command: nothing exits, and it unbinds as on the order
        // screen, clearing the rights at once.
        assertNull("000000 does not exit", HomeJobsTest.exitStatus(() -> submit(s, "000000")));
        assertEquals("", GlobalCache.keyData.getRightStr());
        waitFor("Register reply", 20000, () -> alert().equals("解除绑定成功"));
    }

    /** Submits a maintenance command, which ends in System.exit (turned into an exception here). */
    static void exits(SuggestActivity s, String command) {
        // Fails unless submitting the command asked for an exit, whatever its status.
        assertNotNull(command + " exits", HomeJobsTest.exitStatus(() -> submit(s, command)));
    }
}
