/*
 * Tests buying a book volume by scan-pay and viewing the order records, driving the screens as a
 * user does while a test server answers through stub(). startLoggedIn prepares the session and
 * openScanPay builds ScanPayActivity on the shared GlobalCache state. orderPayCode then fetches a
 * pay code, which must happen before unlocking, cancelling or opening the records. Each test
 * checks alerts, GlobalCache.keyData and the server's saved state.json.
 */
package com.elnelor.learnenglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.elnelor.data.GlobalCache;
import com.elnelor.data.LocalDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

/** Buying volumes by scan-pay (ScanPayActivity) and its order records (PayRecordActivity), against the stand-in. */
public class PurchaseJobsTest extends AppTestBase {

    static void confirmAlert() {
        // Throws a NullPointerException if no dialog has been shown; idling the main looper
        // afterwards runs whatever the positive button posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Starts behind the restriction; with a name, registers it at the stand-in and logs in through Main's
     * btnVip and LoginActivity as a user does.
     */
    static MainActivity startLoggedIn(String name) throws Exception {
        liftRestrictionAsTheAppDoes();
        MainActivity main = startMain();
        // A null name stops here, leaving no logged-in account, which the login-required test
        // needs.
        if (name == null) return main;
        // Registers the account at the test server with the same fixed password typed below, so
        // the login can succeed.
        stub("AccountRegister:" + name + "|pw1234|||");
        click(main, R.id.btnVip);
        LoginActivity login = next(main, LoginActivity.class);
        login.binding.editAccount.setText(name);
        login.binding.editPassword.setText("pw1234");
        click(login, R.id.btnLogin);
        waitFor("login", 20000, () -> alert().equals("帐号登录成功"));
        return main;
    }

    /** ScanPayActivity as BookActivity's btnScanPay opens it for book enbook3a (volume bit 4), opened from the list. */
    static ScanPayActivity openScanPay() throws Exception {
        // The book list file must be in the data directory and GlobalCache set before setup(),
        // because setup() runs the activity's creation, which reads them.
        Files.copy(new File("stubs/content/book/enbook.ini").toPath(), new File(dataDir(), "enbook.ini").toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        LocalDatabase db = GlobalCache.localDb;
        db.setBookId("enbook3a");
        db.bookIndex = 4;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanPayActivity.class)
                .putExtra("Param1", "16").putExtra("Param2", "");
        return Robolectric.buildActivity(ScanPayActivity.class, intent).setup().get();
    }

    static ScanPayActivity orderPayCode(ScanPayActivity scan) {
        click(scan, R.id.btnPayCode);
        // Waits up to 20 s for the alert carrying the 15.00 amount, the sign that the server has
        // answered with a pay code.
        waitFor("pay code", 20000, () -> alert().contains("付款金额 15.00"));
        return scan;
    }

    @Test
    public void scanPayOrderPaidAtTheStandInUnlocksTheBoughtBook() throws Exception {
        startLoggedIn("buyer1");
        ScanPayActivity scan = openScanPay();
        assertEquals(" 三年级上册", scan.bookCheckBoxes[4].getText().toString());
        assertTrue(scan.binding.textPrice.getText().toString().contains("优惠价：15元 + "));
        assertFalse(GlobalCache.localDb.canAccessBook("enbook3a"));

        orderPayCode(scan);
        // The pay code button shows the fetched code as a bitmap, so its drawable is cast to
        // BitmapDrawable.
        assertNotNull(((BitmapDrawable) scan.binding.btnPayCode.getDrawable()).getBitmap());
        assertEquals("请扫码付款       15.00 元", scan.binding.textPrice.getText().toString());
        String order = GlobalCache.keyData.getScanPay().orderId;
        // Marks the order paid directly at the server, which answers "success|" and the order id.
        assertEquals("success|" + order, stub("TestMarkPaid:" + order));

        click(scan, R.id.btnUnlock);
        waitFor("unlock", 20000, () -> alert().equals("解锁成功"));
        assertTrue(GlobalCache.localDb.canAccessBook("enbook3a"));
        assertTrue(readData("mybook.ini").contains("enbook3a"));
        // A successful unlock clears the stored scan-pay order.
        assertEquals(null, GlobalCache.keyData.getScanPay());

        stopSyncClient();   // the next start: its Login reply's rights keep the bought book open
        com.elnelor.data.BaseDB.dataDir = "";
        startMain();
        assertTrue(GlobalCache.localDb.canAccessBook("enbook3a"));
    }

    @Test
    public void unpaidOrderWaitsThenAsksForAlipayDetailsAndCanBeCancelled() throws Exception {
        startLoggedIn("buyer2");
        ScanPayActivity scan = orderPayCode(openScanPay());
        String order = GlobalCache.keyData.getScanPay().orderId;

        click(scan, R.id.btnUnlock);
        waitFor("second wait", 30000, () -> scan.binding.confirmLayout.getVisibility() == View.VISIBLE);
        // The confirm layout appears only after the unlock has checked twice without finding a
        // payment.
        assertEquals(2, scan.checkCount);
        click(scan, R.id.btnOK);
        // Pressing OK with the Alipay fields empty gives this prompt instead of a check.
        assertEquals("请输入付款支付宝帐号", alert());
        scan.binding.editAlipay.setText("payer@example.com");
        scan.binding.editRealName.setText("张三");
        scan.binding.editNickName.setText("zs");
        click(scan, R.id.btnOK);
        waitFor("alipay check", 20000, () -> alert().equals("未找到付款记录"));
        assertTrue(readStandIn().contains("payer@example.com"));
        assertFalse(GlobalCache.localDb.canAccessBook("enbook3a"));

        // 16 * 60 = 960 seconds, so the order looks older than the point where the pay code button
        // offers cancelling.
        scan.createTime -= 16 * 60;   // the order was fetched 16 minutes ago: the pay code now offers to cancel
        click(scan, R.id.btnPayCode);
        assertEquals("确定要取消本次扫码支付吗？", alert());
        confirmAlert();
        assertEquals(null, GlobalCache.keyData.getScanPay());
        // Cancelling clears the local order first; the server's state shows "cancelled" only
        // later, so it is polled.
        waitFor("cancel", 20000, () -> readStandIn().contains("\"cancelled\""));
        assertTrue(readStandIn().contains(order));
    }

    static String readStandIn() {
        try {
            // The state file is kept per TCP_PORT; any read failure returns "" so callers such as
            // waitFor keep polling.
            return new String(Files.readAllBytes(new File("target/stubs-state-" + TCP_PORT + "/state.json").toPath()), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    @Test
    public void payCodeNeedsLoginBoundDeviceAndAVolume() throws Exception {
        MainActivity main = startLoggedIn(null);
        ScanPayActivity scan = openScanPay();
        click(scan, R.id.btnUnlock);
        assertEquals("请先获取二维码，扫码付款后，再点解锁", alert());
        click(scan, R.id.btnPayCode);
        assertEquals("必须登录会员，才能进行扫码购买。", alert());
        confirmAlert();
        // The positive button of the login-required alert starts LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(scan).getNextStartedActivity().getComponent().getClassName());

        // logged in, the account bound to another device only (as AccountDialog stores the device list)
        GlobalCache.localDb.account.userId = "buyer3";
        // A device list naming only another device makes this device count as unbound.
        GlobalCache.localDb.account.deviceList = "Phone:otherdevice";
        click(scan, R.id.btnPayCode);
        assertEquals("请先绑定设备再购买。", alert());

        GlobalCache.localDb.account.deviceList = "";
        GlobalCache.localDb.account.referralCode = "";
        // Clicking the preselected volume's checkbox unselects it, leaving zero volumes to buy.
        scan.bookCheckBoxes[4].performClick();
        assertEquals(0, scan.getSelectedCount());
        click(scan, R.id.btnPayCode);
        assertEquals("请先选择要购买的课本", alert());
    }

    @Test
    public void recordButtonShowsTheScanOrders() throws Exception {
        startLoggedIn("buyer4");
        // The second field of the ScanReady2 reply is an order id; cancelling it at once leaves a
        // closed, unpaid order beside the paid one below.
        stub("CancelScan:" + stub("ScanReady2:enbook|16|15||buyer4").split("\\|")[1]);
        ScanPayActivity scan = orderPayCode(openScanPay());
        stub("TestMarkPaid:" + GlobalCache.keyData.getScanPay().orderId);
        click(scan, R.id.btnRecord);
        PayRecordActivity rec = next(scan, PayRecordActivity.class);
        AccountCentreTest.openSurface(rec.view);
        // The records load asynchronously, so this waits for the closed order before checking the
        // other rows.
        waitFor("records", 20000, () -> shown(rec, "交易关闭"));
        for (String s : new String[]{"已付款", "实际付款: 15.00元", "实际付款: 0.00元"}) assertTrue(s, shown(rec, s));
    }

    static boolean shown(PayRecordActivity rec, String text) {
        try {
            // Checked exceptions from find are wrapped so this can run inside waitFor's lambda.
            return AccountCentreTest.find(rec.view.currentDialog, 0, 0, v -> text.equals(AccountCentreTest.text(v))) != null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
