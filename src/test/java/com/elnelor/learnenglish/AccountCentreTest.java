package com.elnelor.learnenglish;

import static com.elnelor.learnenglish.MemberJobsTest.answer;
import static com.elnelor.learnenglish.MemberJobsTest.login;
import static com.elnelor.learnenglish.MemberJobsTest.member;
import static com.elnelor.learnenglish.MemberJobsTest.stub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;

import com.elnelor.account.AccountTransDialog;
import com.elnelor.account.CommissionOrderDialog;
import com.elnelor.account.CustomerDialog;
import com.elnelor.account.LevelDialog;
import com.elnelor.account.RecommendDialog;
import com.elnelor.account.RefundDialog;
import com.elnelor.account.TransAlipayDialog;
import com.elnelor.common.StrCls;
import com.elnelor.data.GlobalCache;
import com.elnelor.fsui.BaseDialog;
import com.elnelor.fsui.BaseSurfaceView;
import com.elnelor.fsui.fsButton;
import com.elnelor.fsui.fsEdit;
import com.elnelor.fsui.fsItemView;
import com.elnelor.fsui.fsLabel;
import com.elnelor.fsui.fsListView;
import com.elnelor.fsui.fsView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.Predicate;

/** The member centre drawn on the surface (AccountActivity, AccountDialog and the dialogs it opens). */
public class AccountCentreTest extends AppTestBase {
    /**
     * Set by open(); find(String), tap, field and opened all read its currentDialog or context.
     */
    BaseSurfaceView view;

    /**
     * Starts the surface as the system does; its render thread builds the first dialog (frames aren't needed).
     * The main looper waits meanwhile (as a slower network would): the view drops replies that come first.
     */
    BaseDialog open(BaseSurfaceView v) {
        view = v;
        return openSurface(v);
    }

    static BaseDialog openSurface(BaseSurfaceView v) {
        BaseDialog.keyBoard = null; // shared by the dialogs of one process: each test starts as a new process
        v.surfaceCreated(v.getHolder());
        // Polls up to 500 times at 20 ms, about 10 seconds, for the render thread to set
        // currentDialog.
        for (int i = 0; i < 500 && v.currentDialog == null; i++) sleep(20);
        assertNotNull("first dialog", v.currentDialog);
        // The surface is destroyed right away because frames aren't needed; the tests keep tapping
        // the dialog left in currentDialog afterwards.
        v.surfaceDestroyed(v.getHolder());
        return v.currentDialog;
    }

    /** A member with this role and balance, logged in, the member centre opened from the home button. */
    BaseDialog centre(String name, String role, String balance, boolean bound) throws Exception {
        stub("TestSetAccount:" + name + "|" + role + "|" + balance);
        MainActivity main = login(name, "pass1");
        // When bound is true, the local userName is bound to the account first, so the centre
        // opens without the binding question that the unbound test answers.
        if (bound) stub("AccountBindDevice,t,," + GlobalCache.localDb.userName + ",,,,:" + name + "|pass1");
        click(main, R.id.btnVip);
        BaseDialog dlg = open(next(main, AccountActivity.class).view);
        // The refresh counts as done once pointsExpireDate is non-empty; the tests read account
        // fields only after this wait.
        waitFor("account refresh", 10000, () -> !StrCls.isEmpty(GlobalCache.localDb.account.pointsExpireDate));
        return dlg;
    }

    static String text(fsView v) {
        // Returns null for any other control type, so find(String) never matches those.
        return v instanceof fsButton ? ((fsButton) v).text : v instanceof fsLabel ? ((fsLabel) v).text
                : v instanceof fsEdit ? ((fsEdit) v).getText() : null;
    }

    /** Screen centre of the topmost visible control that matches, children placed as the touch code places them. */
    static float[] find(fsView parent, float ox, float oy, Predicate<fsView> match) throws Exception {
        Field f = fsView.class.getDeclaredField("children");
        f.setAccessible(true);
        List<?> kids = (List<?>) f.get(parent);
        // Item and list views shift their children by their own localBounds, but a BaseDialog does
        // not, even if it is one of those types. For example, a button at left 10 inside a list
        // view at localBounds.left 40 is placed at x 50 plus half its width.
        if (!(parent instanceof BaseDialog) && (parent instanceof fsItemView || parent instanceof fsListView)) {
            ox += parent.localBounds.left;
            oy += parent.localBounds.top;
        }
        // Children are scanned last to first, so of two overlapping controls the one added later
        // is found first. Invisible views are skipped along with their subtrees, and a view is
        // tested before its children are searched.
        for (int i = kids.size() - 1; i >= 0; i--) {
            fsView v = (fsView) kids.get(i);
            if (!v.visible) continue;
            if (match.test(v)) return new float[]{ox + v.bounds.left + v.bounds.width / 2, oy + v.bounds.top + v.bounds.height / 2};
            float[] p = find(v, ox, oy, match);
            if (p != null) return p;
        }
        return null;
    }

    float[] find(String text) throws Exception {
        return find(view.currentDialog, 0, 0, v -> text.equals(text(v)));
    }

    void tap(float[] p) {
        // A null point means the control wasn't found. Down and up are sent at the same point,
        // then the main looper is idled so posted handlers run before the next step.
        assertNotNull("nothing to tap", p);
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p[0], p[1], 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    void tap(String text) throws Exception {
        tap(find(text));
    }

    void waitText(String text) {
        waitFor(text, 10000, () -> {
            try {
                return find(text) != null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** Types on the surface's own keyboard into the field at p, switching its mode until each key shows, then closes it. */
    void type(float[] p, String s) throws Exception {
        tap(p);
        for (char c : s.toCharArray()) {
            // Taps "切换" up to three times per character until that key shows; if it still isn't
            // shown, tap fails on the null point.
            for (int i = 0; i < 3 && find("" + c) == null; i++) tap("切换");
            tap("" + c);
        }
        // The closing key is searched only inside the static keyboard, because the dialog behind
        // it can have its own "确定" button, which the tests tap afterwards.
        tap(find(BaseDialog.keyBoard, 0, 0, v -> "确定".equals(text(v))));
    }

    /** The single-line field beside a caption, or the topmost one for an empty caption. */
    float[] field(String caption) throws Exception {
        // For an empty caption there is no label, so the first single-line fsEdit in topmost-first
        // order is taken. Otherwise the field whose vertical centre lies within 5 px of the
        // caption's centre is taken: a label centred at y 300 matches a field with top 280 and
        // height 40.
        float[] l = caption.isEmpty() ? null : find(caption);
        return find(view.currentDialog, 0, 0, v -> v instanceof fsEdit && v.singleLine
                && (l == null || Math.abs(v.bounds.top + v.bounds.height / 2 - l[1]) < 5));
    }

    String opened() {
        // Takes the next started activity off the shadow's queue, so each call sees the next link;
        // returns "" when none was started.
        Intent i = shadowOf((Activity) view.getContext()).getNextStartedActivity();
        return i == null ? "" : i.getDataString();
    }

    @Test
    public void centreBindsUnbindsAndOpensTheEditLink() throws Exception {
        String name = member();
        centre(name, "", "5", false);
        answer("帐号未绑定当前设备，是否要绑定当前设备？");
        answer("绑定成功");
        // Once bound, the device shows in the centre as "Phone:" followed by the local user name.
        String device = "Phone:" + GlobalCache.localDb.userName;
        waitText(device);
        tap(device);
        // The topmost single-line field is the one the device tap brought up; the wrong password
        // must be refused before the right one unbinds.
        type(field(""), "wrong");
        tap("确定");
        answer("密码错误");
        tap(device);
        type(field(""), "pass1");
        tap("确定");
        answer("解绑成功");
        assertEquals("", GlobalCache.localDb.account.deviceList);
        assertEquals(80, GlobalCache.localDb.account.points);
        // Tapping the nickname row asks for the password again, and the result is a browser link
        // to the modify page carrying the name and a token.
        tap("昵称：");
        type(field(""), "pass1");
        tap("确定");
        assertTrue(opened().contains("/modify.htm?accountname=" + name + "&token="));
    }

    @Test
    public void centreLogsOut() throws Exception {
        // An agent account is already bound, so confirming the logout is the only alert;
        // afterwards the activity must be finishing and the session logged out.
        centre(member(), "agent", "", true);
        tap("退出登录");
        answer("确定要退出当前帐号吗？");
        assertTrue(((Activity) view.getContext()).isFinishing());
        assertFalse(GlobalCache.localDb.isLoggedIn());
    }

    @Test
    public void levelAgentCentreShareAndIntroductionLinks() throws Exception {
        // An account named by its e-mail address, as registration allows.
        String name = "mem" + Long.toString(System.nanoTime(), 36) + "@mail.test";
        stub("AccountRegister:" + name + "|pass1||" + MemberJobsTest.phone() + "|||");
        BaseDialog dlg = centre(name, "recommend,agent", "", true);
        // The share control is the topmost button with empty text.
        tap(find(dlg, 0, 0, v -> v instanceof fsButton && "".equals(text(v))));
        assertTrue(opened().endsWith("/share.htm"));
        tap("点击查看详细的推荐说明");
        assertTrue(opened().endsWith("/introduce.htm"));
        tap("会员等级");
        assertTrue(view.currentDialog instanceof LevelDialog);
        tap("代理中心");
        // The "@" in the name appears as "%40" in the link, followed by the account's referral
        // code and token.
        assertTrue(opened().endsWith("?accountname=" + name.replace("@", "%40") + "&recommendcode="
                + GlobalCache.localDb.account.referralCode + "&token=" + GlobalCache.localDb.account.token));
    }

    @Test
    public void recommendEarningsCustomersAndCommission() throws Exception {
        String name = member(), cust = "c" + name;
        // The third '|' field of the login reply is passed as the last field of the customer's
        // registration, linking cust to name.
        String id = stub("AccountLogin:" + name + "|pass1").split("\\|")[2];
        stub("AccountRegister:" + cust + "|pass1||" + MemberJobsTest.phone() + "|||" + id);
        // cust's 30 order, once marked paid, gives the one customer and the 3.00 commission that
        // the waits below expect.
        stub("ScanReady2:book1|1|30||" + cust);
        stub("TestMarkPaid:");
        centre(name, "recommend", "", true);
        tap("推荐收益");
        assertTrue(view.currentDialog instanceof RecommendDialog);
        waitText("1 人");
        waitText("3.00 元");
        tap("我的客户：");
        assertTrue(view.currentDialog instanceof CustomerDialog);
        waitText(cust);
        // The empty-text button in the customer list leads back to RecommendDialog.
        tap(find(view.currentDialog, 0, 0, v -> v instanceof fsButton && "".equals(text(v))));
        assertTrue(view.currentDialog instanceof RecommendDialog);
        tap("累计收益：");
        assertTrue(view.currentDialog instanceof CommissionOrderDialog);
        waitText("会员: " + cust);
        waitText("佣金: 3.00元");
    }

    @Test
    public void withdrawalChecksTheAmountThenShowsInTheRecords() throws Exception {
        String name = member();
        stub("SetAlipay:" + name + "|alipay123|Zhang");
        // Balance 150: withdrawing 100 leaves 50.00. Withdrawing 49 then needs 49 + 2 fee = 51,
        // more than 50, so it is refused and the balance stays 50.00.
        centre(name, "recommend", "150", true);
        tap("提现");
        assertTrue(view.currentDialog instanceof TransAlipayDialog);
        // Tapping submit with no amount entered gives the amount prompt before anything is sent.
        tap("提现");
        answer("请输入提现金额");
        type(field("金额"), "100");
        type(field("密码"), "pass1");
        tap("提现");
        answer("提现申请成功");
        assertEquals("50.00", GlobalCache.localDb.account.balance);
        tap("提现");
        // Under 100 the fee of 2 must stay in the balance, whatever the remark says.
        type(field("金额"), "49");
        type(field("备注"), "refund");
        type(field("密码"), "pass1");
        tap("提现");
        answer("您提现金额不足100元,需要收取2元手续费，请在余额中保留至少2元。");
        assertEquals("50.00", GlobalCache.localDb.account.balance);
        tap("提现记录");
        assertTrue(view.currentDialog instanceof AccountTransDialog);
        waitText("100.00 元");
        waitText("[待处理]提现到支付宝");
    }

    /** Leaving the app and coming back destroys the surface and creates it again on the same view. */
    @Test
    public void surfaceComesBackWithItsDialog() throws Exception {
        login(member(), "pass1");
        GlobalCache.localDb.bookImageUrl = "all";
        GlobalCache.localDb.bookSubtitle = "scanorder";
        BaseDialog dlg = open(Robolectric.buildActivity(PayRecordActivity.class).setup().get().view);
        // A second create on the same view follows the destroy inside open; 200 ms later
        // currentDialog must be the same object, not a rebuilt one.
        view.surfaceCreated(view.getHolder());
        sleep(200);
        assertSame(dlg, view.currentDialog);
        view.surfaceDestroyed(view.getHolder());
    }

    @Test
    public void refundNeedsAReasonThenRefundsAPaidOrder() throws Exception {
        String name = member();
        // The order id is the second '|' field of the ScanReady2 reply.
        String order = stub("ScanReady2:book1|1|30||" + name).split("\\|")[1];
        stub("TestMarkPaid:" + order);
        login(name, "pass1");
        // As ScanPayActivity's record button opens the scan-pay records.
        GlobalCache.localDb.bookImageUrl = "all";
        GlobalCache.localDb.bookSubtitle = "scanorder";
        open(Robolectric.buildActivity(PayRecordActivity.class).setup().get().view);
        waitText("交易编号: " + order);
        tap("交易编号: " + order);
        assertTrue(view.currentDialog instanceof RefundDialog);
        waitText("实际付款: 30.00 元");
        // Submitting with no reason chosen gives the reason prompt; the reason is then picked from
        // the "请选择" list before the password.
        tap("提交");
        answer("请选择退款原因");
        tap("请选择");
        tap("不想要了");
        type(field("密码"), "pass1");
        tap("提交");
        answer("退款成功");
        // After the refund, completing the same order by account replies with something starting
        // with "fail".
        assertTrue(stub("PayCompleteByAccount:" + order).startsWith("fail"));
    }
}
