/*
 * Drives member accounts from the home screen's member button against the server: log-in,
 * registration, password recovery, binding and unbinding this device, log-out, profile edits and
 * password change. member creates a fresh account directly at the server with stub. loginScreen
 * lifts the restriction, starts the home screen and keeps it in the static main. login, memberPage
 * and profile each build on the one before to reach deeper screens. Results are checked in
 * GlobalCache.localDb and again at the server with stub calls such as AccountLogin.
 */
package com.elnelor.learnenglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnelor.data.GlobalCache;

import org.junit.Test;


/** Member jobs from the home screen's member button: log in, register, reset password, member page. */
public class MemberJobsTest extends AppTestBase {

    /** A new member registered at the stand-in (password "pass1", an e-mail for recovery); returns the name. */
    static String member() throws Exception {
        // The name ends with System.nanoTime in base 36, so each call registers an account the
        // server has not seen.
        String name = "mem" + Long.toString(System.nanoTime(), 36);
        assertTrue(stub("AccountRegister:" + name + "|pass1||" + phone() + "|" + name + "@mail.test|").startsWith("success"));
        return name;
    }

    static String phone() {
        // 139 followed by the last eight digits of nanoTime, zero-padded: 1234567 gives
        // 13901234567, eleven digits.
        return "139" + String.format("%08d", System.nanoTime() % 100000000L);
    }

    /**
     * Set by each loginScreen call and read by login, so a test works on the home screen it last
     * started.
     */
    static MainActivity main;

    /** Home screen, member button: the log-in screen. */
    static LoginActivity loginScreen() throws Exception {
        liftRestrictionAsTheAppDoes();
        main = startMain();
        click(main, R.id.btnVip);
        return next(main, LoginActivity.class);
    }

    /** Logs the member in from the home screen as the user does. */
    static MainActivity login(String name, String password) throws Exception {
        LoginActivity login = loginScreen();
        type(login, R.id.editAccount, name);
        type(login, R.id.editPassword, password);
        click(login, R.id.btnLogin);
        // Requires the success reply and the closing of the log-in screen before the home screen
        // is returned.
        answer("帐号登录成功");
        assertTrue(login.isFinishing());
        return main;
    }

    @Test
    public void loginRefusesAWrongPasswordThenLogsIn() throws Exception {
        String name = member();
        LoginActivity login = loginScreen();
        type(login, R.id.editAccount, name);
        type(login, R.id.editPassword, "wrong1");
        click(login, R.id.btnLogin);
        answer("密码错误");
        // A refused log-in leaves the member logged out, and the same screen is used again for the
        // right password.
        assertFalse(GlobalCache.localDb.isLoggedIn());
        type(login, R.id.editPassword, "pass1");
        click(login, R.id.btnLogin);
        answer("帐号登录成功");
        assertEquals(name, GlobalCache.localDb.account.accountName);
        assertTrue(GlobalCache.localDb.isLoggedIn());
        // A plain member (balance 0.00, no role) gets the member page from the home button.
        click(main, R.id.btnVip);
        // Once logged in, the member button goes to the member page instead of the log-in screen.
        assertEquals(VipActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registerChecksPasswordsThenAddsRecoveryDetails() throws Exception {
        LoginActivity login = loginScreen();
        click(login, R.id.btnRegister);
        RegisterActivity reg = next(login, RegisterActivity.class);
        String name = "new" + Long.toString(System.nanoTime(), 36);
        type(reg, R.id.editAccount, name);
        type(reg, R.id.editPassword, "pass1");
        type(reg, R.id.editPassword2, "pass2");
        type(reg, R.id.editPhoneNum, phone());
        click(reg, R.id.btnRegister);
        // Mismatched passwords are refused and no account is made; the second try succeeds and the
        // same screen turns into the details form.
        answer("密码与确认确密码不相同");
        type(reg, R.id.editPassword2, "pass1");
        click(reg, R.id.btnRegister);
        answer("帐号注册成功");
        assertEquals("完善资料", ((TextView) reg.findViewById(R.id.textTitle)).getText().toString());
        type(reg, R.id.editNickName, "Nick");
        type(reg, R.id.editEmail, "nick@mail.test");
        click(reg, R.id.btnRegister);
        answer("谢谢您的支持");
        assertTrue(reg.isFinishing());
        // The server now lists e-mail among the recovery ways for this account.
        assertTrue(stub("ResetPassReady:" + name).contains("email,"));
    }

    @Test
    public void getPassAnswersThePromptsAndSetsANewPassword() throws Exception {
        String name = member();
        LoginActivity login = loginScreen();
        type(login, R.id.editAccount, name);
        click(login, R.id.btnGetPass);
        // The recovery prompts come from the server, so this waits for the recovery screen to be
        // started.
        waitFor("recovery prompts", 10000, () -> shadowOf(login).peekNextStartedActivity() != null);
        GetPassActivity get = next(login, GetPassActivity.class);
        assertEquals(name, ((EditText) get.findViewById(R.id.editInfo0)).getText().toString());
        assertEquals("手机号码", ((EditText) get.findViewById(R.id.editInfo1)).getHint().toString());
        type(get, R.id.editInfo2, name + "@mail.test");
        type(get, R.id.editPassword, "newpass");
        type(get, R.id.editPassword2, "newpass");
        click(get, R.id.btnSubmit);
        // The e-mail alone is not enough; the phone is required too.
        answer("请填写手机号码");
        type(get, R.id.editInfo1, phoneOf(name));
        click(get, R.id.btnSubmit);
        answer("重设密码成功");
        assertTrue(stub("AccountLogin:" + name + "|newpass").startsWith("success"));
    }

    static String phoneOf(String name) throws Exception {
        // The sixth |-separated field of the server's log-in reply, which the tests compare with
        // the phone member() registered.
        return stub("AccountLogin:" + name + "|pass1").split("\\|")[5];
    }

    /** Logs in, then opens the member page from the home button. */
    static VipActivity memberPage(String name) throws Exception {
        MainActivity main = login(name, "pass1");
        click(main, R.id.btnVip);
        return next(main, VipActivity.class);
    }

    static String row(VipActivity vip, int i) {
        // Builds a fresh row view from the adapter, with no view to reuse and no parent, and reads
        // its value text.
        View v = vip.listAdapter.getView(i, null, null);
        return ((TextView) v.findViewById(R.id.itemVal)).getText().toString();
    }

    @Test
    public void memberPageBindsAndUnbindsThisDevice() throws Exception {
        String name = member();
        VipActivity vip = memberPage(name);
        // The new account has no device yet, so the member page offers to bind this one, then
        // confirms it.
        answer("帐号未绑定当前设备，是否要绑定当前设备？");
        answer("绑定成功");
        assertEquals(name, row(vip, 0));
        String device = "Phone:" + GlobalCache.localDb.userName;
        assertEquals(device, GlobalCache.localDb.account.deviceList);
        // Scans the rows for the one showing this device; if none matched, the scan would run past
        // the list and throw.
        int pos = 0;
        while (!row(vip, pos).equals(device)) pos++;
        vip.listAdapter.getView(pos, null, null).findViewById(R.id.itemButton).performClick();
        type(vip, R.id.editPassword, "wrong1");
        click(vip, R.id.btnOK);
        // A wrong password refuses the unbind and leaves the device bound.
        answer("密码错误");
        vip.listAdapter.getView(pos, null, null).findViewById(R.id.itemButton).performClick();
        type(vip, R.id.editPassword, "pass1");
        click(vip, R.id.btnOK);
        answer("解绑成功");
        assertEquals("", GlobalCache.localDb.account.deviceList);
        // The account keeps its log-in after unbinding, with 80 points.
        assertEquals(80, GlobalCache.localDb.account.points);
        assertTrue(GlobalCache.localDb.isLoggedIn());

        // a bind reply whose device and product lists end with their separators: the entries they hold are listed
        vip.resultHandler.handleMessage(Message.obtain(vip.resultHandler, 234, "success|mabook1a,3;|" + device + ","));
        // Runs anything the handler posted for the reply just sent to it with code 234 before the
        // rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < vip.listAdapter.getCount(); i++) rows.append(row(vip, i)).append(';');
        // Joining the rows with ; lets the expected run of values be found in order.
        assertTrue(rows.toString(), rows.toString().contains(";1 部;" + device + ";2 个;"));
    }

    @Test
    public void memberStaysLoggedInAfterARestart() throws Exception {
        String name = member();
        login(name, "pass1");
        stopSyncClient();
        com.elnelor.data.BaseDB.dataDir = "";
        // The restriction is not lifted again, yet the member button still reaches the member
        // page, so the log-in survived the reset of the data folder path.
        MainActivity again = startMain();
        click(again, R.id.btnVip);
        VipActivity vip = next(again, VipActivity.class);
        answer("帐号未绑定当前设备，是否要绑定当前设备？");
        answer("绑定成功");
        assertEquals(name, row(vip, 0));
        assertTrue(GlobalCache.localDb.isLoggedIn());
    }

    @Test
    public void memberPageLogsOut() throws Exception {
        VipActivity vip = memberPage(member());
        // The account refresh shows a dialog, and log-out is clicked only after it is up.
        waitFor("account refresh", 10000, () -> shownAlert() != null);
        click(vip, R.id.btnLogout);
        answer("确定要退出当前帐号吗？");
        assertTrue(vip.isFinishing());
        assertFalse(GlobalCache.localDb.isLoggedIn());
    }

    /** Member page, modify button, password prompt: the profile screen. */
    static VipModifyActivity profile(String name) throws Exception {
        VipActivity vip = memberPage(name);
        waitFor("account refresh", 10000, () -> shownAlert() != null);
        // Declines that dialog so the modify button can be reached.
        shownAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        click(vip, R.id.btnModify);
        // The password box appears only after Modify is clicked.
        assertTrue(vip.findViewById(R.id.btnOK).isShown());
        type(vip, R.id.editPassword, "pass1");
        click(vip, R.id.btnOK);
        return next(vip, VipModifyActivity.class);
    }

    @Test
    public void profileEditNeedsAPhoneThenSaves() throws Exception {
        String name = member();
        VipModifyActivity mod = profile(name);
        type(mod, R.id.editPhoneNum, "");
        click(mod, R.id.btnSubmit);
        // An emptied phone field is refused.
        answer("请填写手机号码");
        String phone = phone();
        type(mod, R.id.editPhoneNum, phone);
        type(mod, R.id.editNickName, "Newnick");
        click(mod, R.id.btnSubmit);
        answer("帐号信息修改成功");
        assertEquals("Newnick", GlobalCache.localDb.account.nickName);
        assertEquals(phone, GlobalCache.localDb.account.phone);
        // The new phone and nickname are saved both locally and at the server, checked here
        // through two log-in commands.
        assertEquals(phone, phoneOf(name));
        assertEquals("Newnick", stub("AccountAutoLogin:" + name + "|pass1").split("\\|")[2]);
    }

    @Test
    public void passwordChangeRefusesAWrongOldPasswordThenChanges() throws Exception {
        String name = member();
        VipModifyActivity mod = profile(name);
        click(mod, R.id.btnModPass);
        VipModPassActivity pass = next(mod, VipModPassActivity.class);
        type(pass, R.id.editOldPass, "wrong1");
        type(pass, R.id.editPassword, "pass2");
        type(pass, R.id.editPassword2, "pass2");
        click(pass, R.id.btnSubmit);
        // A wrong old password is refused even though the new ones match.
        answer("密码错误");
        type(pass, R.id.editOldPass, "pass1");
        click(pass, R.id.btnSubmit);
        answer("修改密码成功");
        assertEquals("pass2", GlobalCache.localDb.account.password);
        // The server accepts the new password.
        assertTrue(stub("AccountLogin:" + name + "|pass2").startsWith("success"));
    }
}
