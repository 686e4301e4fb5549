/*
 * Shows a scan-to-pay purchase screen: the user ticks books of the current group, asks the sync
 * client for a payment QR code, then asks the server whether the payment arrived so the books can
 * be unlocked. A pending order is saved through keyData's scan-pay record, so reopening the screen
 * restores the code, the book labels, the selection and the countdown while the order has not
 * expired. A timer started with 1000 and MSG_TIMER drives the countdown and the unlock button
 * cooldown. Timer messages and server replies all arrive on resultHandler, which sends each
 * message code to its handler. expireSeconds above zero marks an active code, and while it is set
 * book selection and new code requests are blocked.
 */
package com.elnelor.learnenglish;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;

import androidx.databinding.DataBindingUtil;

import com.elnelor.common.DebugCls;
import com.elnelor.common.FileCls;
import com.elnelor.common.StrCls;
import com.elnelor.common.anUtils;
import com.elnelor.data.BaseDB;
import com.elnelor.data.GlobalCache;
import com.elnelor.data.KeyData;
import com.elnelor.data.LocalDatabase;
import com.elnelor.data.SyncClient;
import com.elnelor.learnenglish.databinding.ActivityScanPayBinding;
import com.elnelor.struct.SCAN_PAY_INFO;

import java.util.ArrayList;
import java.util.List;

public class ScanPayActivity extends fsActivity {

    ActivityScanPayBinding binding;

    SyncClient syncClient;
    LocalDatabase database;
    KeyData keyData;
    DebugCls debugLog;
    String bookCode;
    /**
     * Twelve slots, because selection masks use bits 0 to 11, the ini index column must fall in
     * that range, and the price list is split into twelve entries.
     */
    int BOOK_COUNT = 12;
    /**
     * Sized once, when the field is initialised, so BOOK_COUNT has to be set before this array is
     * created.
     */
    CheckBox[] bookCheckBoxes = new CheckBox[BOOK_COUNT];

    /**
     * List price for the current selection, recomputed by refreshPriceText from the selected
     * count.
     */
    int price;
    /**
     * Amount string from the server reply, shown instead of the price while a code is active.
     */
    String payAmount;
    /**
     * Lifetime of the shown code in seconds; zero or less means no active code, and clearPayCode
     * resets it to zero.
     */
    int expireSeconds;
    /**
     * Time in seconds when the code was saved; the seconds left are expireSeconds minus the time
     * elapsed since this.
     */
    long createTime;
    /**
     * Counts "wait" replies in one unlock round; onUnlockClick resets it, and the second wait
     * opens the verification panel.
     */
    int checkCount;
    /**
     * Seconds before the unlock button accepts clicks again; each timer tick lowers it by one.
     */
    int unlockCountdown;
    /**
     * Grows by one on each manual unlock press and is sent with every payment query.
     */
    int payRetry;
    /**
     * Link taken from a failed code reply; the alert's button opens it through onOpenUrlClick.
     */
    String retryUrl = "";

    /**
     * Local codes for the timer and the delayed recheck; they must not clash with the reply codes
     * handled in resultHandler.
     */
    static int MSG_TIMER = 1;
    static int MSG_PAY_CHECK = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_scan_pay);

        Bundle intentExtras = this.getIntent().getExtras();
        // Param1 holds the selection bitmask as a string. Text that is not a number gives 0, which
        // unchecks every visible book, and a negative value checks all of them. getExtras returns
        // null when the intent has no extras, so the caller must supply Param1.
        int selectMask = StrCls.parseIntOrZero(intentExtras.getString("Param1"));

        syncClient = GlobalCache.syncClient;
        database = GlobalCache.localDb;
        keyData = GlobalCache.keyData;
        debugLog = GlobalCache.debugLog;

        // The payment details panel stays hidden until a payment cannot be found.
        binding.confirmLayout.setVisibility(View.INVISIBLE);

        // Group code of the current book; it names the ini file with the book slots and selects
        // the price defaults.
        bookCode = database.findGroupCode(database.getBookId());
        String bookName = database.getBookCategoryName(bookCode);
        binding.textBook.setText(bookName);
        initBookChecks(bookCode);

        binding.textPrice.setText("扫码购买随机立减");
        binding.textBind.setText("");
        binding.textTime.setText("");

        String hint = database.getTextConfig("ScanPay", "");
        binding.textHint.setText(hint);
        binding.textHint.setFocusable(false);

        binding.btnBack.setOnClickListener(onBackClick);
        binding.btnRecord.setOnClickListener(onRecordClick);
        binding.btnPayCode.setOnClickListener(onPayCodeClick);
        binding.btnUnlock.setOnClickListener(onUnlockClick);
        binding.btnOK.setOnClickListener(onOkClick);
        binding.btnCancel.setOnClickListener(onCancelBindClick);
        // The timer starts before the saved order is restored, so the countdown and the cooldown
        // begin at once.
        startTimer(1000, true, resultHandler, MSG_TIMER);

        // A saved order that is still pending (status 0) but already expired gets one query for
        // its result. With no saved order only the price text is filled, and loadPayState below
        // runs in both cases.
        SCAN_PAY_INFO payInfo = keyData.getScanPay();

        if (payInfo != null) {
            long current = StrCls.currentTimeSecondsLong();
            long remain = payInfo.expireSeconds - (current - payInfo.createTime);

            if (payInfo.status == 0) {
                if (remain < 0) {
                    queryPayResult();
                }
            }
        } else {
            refreshPriceText();
        }

        loadPayState(selectMask);
    }

    void initBookChecks(String code) {
        int padding = 5;
        // Four columns share the width less 5 dp padding on each side. For example, widthDp 360
        // gives (360 - 10) / 4 = 87, so slot 5 (row 1, column 1) is placed at x 92, y 100.
        int w0 = (anUtils.widthDp - padding * 2) / 4;
        int rowHeight = 20;
        int baseY = 80;
        for (int i = 0; i < BOOK_COUNT; i++) {
            int row = i / 4;
            int col = i % 4;
            bookCheckBoxes[i] = addCheckBox("", padding + col * w0, baseY + row * rowHeight, w0, rowHeight, binding.backLayout);
            bookCheckBoxes[i].setButtonDrawable(R.drawable.check_p);
            // Every slot starts checked and hidden; only slots listed in the ini file become
            // visible.
            bookCheckBoxes[i].setChecked(true);
            bookCheckBoxes[i].setTextSize(11);
            bookCheckBoxes[i].setTag(StrCls.intToString(i));
            bookCheckBoxes[i].setOnClickListener(onBookCheckClick);
            bookCheckBoxes[i].setVisibility(View.INVISIBLE);
        }

        List<String> lines = new ArrayList<String>();
        // Each line of dataDir + code + ".ini" is split on "|" into ten padded fields. Field 6 is
        // the slot index, which must be 0 to 11, and field 2 is the label.
        int lineCount = FileCls.readLines(BaseDB.dataDir + code + ".ini", lines);
        for (int li = 0; li < lineCount; li++) {
            String line = lines.get(li);
            // Lines of two characters or fewer are skipped, and lines starting with "//" count as
            // comments.
            if (line.length() > 2) {
                boolean isComment = (line.length() >= 2) && (line.charAt(0) == '/') && (line.charAt(1) == '/');
                if (isComment == false) {
                    String[] parts = StrCls.splitPadded(line, "|", 10);
                    int idx = StrCls.parseIntOrZero(parts[6]);
                    bookCheckBoxes[idx].setVisibility(View.VISIBLE);
                    bookCheckBoxes[idx].setText(" " + parts[2]);
                }
            }
        }
    }

    void setBookChecksFromString(String text) {
        // Reads twelve comma-separated labels. An empty entry hides its slot, and the other
        // entries replace the labels taken from the ini file.
        String[] items = StrCls.splitPadded(text, ",", BOOK_COUNT);
        for (int i = 0; i < BOOK_COUNT; i++) {
            if (StrCls.isEmpty(items[i])) {
                setViewHidden(bookCheckBoxes[i], true);
            } else {
                bookCheckBoxes[i].setText(items[i]);
                setViewHidden(bookCheckBoxes[i], false);
            }
        }
    }

    /**
     * Works as the reverse of setBookChecksFromString: a hidden slot becomes an empty entry, so
     * positions survive, and the result always has twelve entries.
     */
    String buildBookChecksString() {
        String arr[] = new String[BOOK_COUNT];
        for (int i = 0; i < BOOK_COUNT; i++) {
            if (isViewVisible(bookCheckBoxes[i]) == false) {
                arr[i] = "";
            } else {
                arr[i] = bookCheckBoxes[i].getText().toString();
            }
        }

        return StrCls.join(arr, ",", BOOK_COUNT);
    }

    /**
     * A negative m checks every visible slot; otherwise bit i decides slot i. For example, m = 5
     * (binary 101) checks slots 0 and 2 and unchecks the rest. Hidden slots are left as they are,
     * and m is stored as ScanBookCheck even when negative.
     */
    void restoreBookChecks(int m) {
        for (int i = 0; i < BOOK_COUNT; i++) {
            if (isViewVisible(bookCheckBoxes[i])) {
                if (m < 0) {
                    bookCheckBoxes[i].setChecked(true);
                    bookCheckBoxes[i].setButtonDrawable(R.drawable.check_p);
                } else {
                    boolean checked = StrCls.isBitSet(m, i);
                    bookCheckBoxes[i].setChecked(checked);
                    if (checked) {
                        bookCheckBoxes[i].setButtonDrawable(R.drawable.check_p);
                    } else {
                        bookCheckBoxes[i].setButtonDrawable(R.drawable.check_n);
                    }
                }
            }
        }
        database.setSystemInt("ScanBookCheck", m);
    }

    /**
     * Hidden slots never count, even though they start checked. For example, with slots 0 and 3
     * visible and checked the mask is 1 + 8 = 9.
     */
    int getSelectedMask() {
        int m = 0;
        int i = 0;
        while (i < BOOK_COUNT) {
            if (isViewVisible(bookCheckBoxes[i]) && bookCheckBoxes[i].isChecked()) {
                m = StrCls.setBit(m, i, 1);
            }
            i++;
        }
        return m;
    }

    /**
     * Uses the same visible-and-checked test as getSelectedMask, so the count always equals the
     * number of set bits in that mask.
     */
    int getSelectedCount() {
        int c = 0;
        int i = 0;
        while (i < BOOK_COUNT) {
            if (isViewVisible(bookCheckBoxes[i]) && bookCheckBoxes[i].isChecked()) {
                c = c + 1;
            }
            i++;
        }
        return c;
    }

    public void loadPayState(int selectMask) {
        try {
            SCAN_PAY_INFO payInfo = keyData.getScanPay();
            if (payInfo != null) {
                long current = StrCls.currentTimeSecondsLong();
                long remain = payInfo.expireSeconds - (current - payInfo.createTime);

                // Restores only an order that is pending and still has time left; anything else
                // falls back to the mask passed in.
                if ((payInfo.status == 0) && (remain > 0)) {
                    price = payInfo.price;
                    payAmount = payInfo.payAmount;
                    expireSeconds = payInfo.expireSeconds;
                    createTime = payInfo.createTime;
                    // Labels must be restored before the checks, because restoreBookChecks only
                    // touches visible boxes.
                    setBookChecksFromString(payInfo.bookChecks);
                    restoreBookChecks(payInfo.selectMask);
                    refreshPriceText();
                    // Passing 0 hides the countdown text; the next timer tick shows the real time
                    // left.
                    showCountdown(0);
                    showPayCode(payInfo.url);
                    return;
                }
            }

            restoreBookChecks(selectMask);
            refreshPriceText();
        } catch (Exception e) {
            // On any failure the saved order is discarded, so a broken record is not restored
            // again.
            keyData.clearScanPay();
            e.printStackTrace();
        }
    }

    void refreshPriceText() {
        // The price defaults are a comma list in which entry c-1 is the price for c books. For
        // example, "30,55,80" with two books selected gives 55, and four books read an empty entry
        // and fall back to 98.
        String pricesStr = database.getPriceDefaults(bookCode);
        String[] priceArr = StrCls.splitPadded(pricesStr, ",", 12);
        int c = getSelectedCount();
        if (c > 0) {
            price = StrCls.parseIntOrDefault(priceArr[c - 1], 98);
        } else {
            price = 0;
        }
        String desc = "";
        String rtText = "";
        int memberLevel = database.account.level;
        String lvText = database.getMemberLevelName(memberLevel);
        String sText = database.getDiscountText(memberLevel, database.account.referralCode);

        // Three text cases: price above 1, price exactly 1, and no selection (price 0), which
        // shows only the generic promotion line.
        if (price > 1) {
            if (memberLevel == 0) {
                if (database.account.referralCode.equals("")) {
                    desc = String.format("会员优惠价：%d元 + 随机立减", price);
                } else {
                    desc = String.format("优惠价：%d元 + 95折(推荐人:%s) + 随机立减", price, database.account.referralCode);
                }
            } else {
                desc = String.format("%s优惠价：%d元 + %s + 随机立减", lvText, price, sText);
            }
            // Points offered are 10 for each selected book; three books give 30.
            rtText = String.format("购买可获得%d积分（解绑一次设备需要20积分）", 10 * c);
        } else if (price == 1) {
            if (memberLevel == 0) {
                if (database.account.referralCode.equals("")) {
                    desc = String.format("原价：%d元  (随机立减)", price);
                } else {
                    desc = String.format("原价：%d元 + 95折(推荐人:%s) + 随机立减", price, database.account.referralCode);
                }
            } else {
                desc = String.format("%s优惠价：%d元 + %s + 随机立减", lvText, price, sText);
            }
            rtText = String.format("购买可获得%d积分（解绑一次设备需要20积分）", 10 * c);
        } else {
            desc = "扫码购买随机立减";
            rtText = "";
        }

        binding.textPrice.setText(desc);
        binding.textBind.setText(rtText);
    }

    void showCountdown(long remain) {
        if (remain == 0) {
            setViewHidden(binding.textTime, true);
        } else {
            // Splits the seconds left into minutes and seconds; for example, 754 shows as 12
            // minutes 34 seconds.
            long m = remain / 60;
            long s = remain % 60;
            String desc = String.format("请在 %d分%d秒 内完成支付", m, s);
            binding.textTime.setText(desc);
            setViewHidden(binding.textTime, false);
            // While a countdown runs, the price line shows the server amount instead of the list
            // price.
            binding.textPrice.setText(String.format("请扫码付款       %s 元", payAmount));
        }
    }

    public void onTimerTick() {
        try {
            if (unlockCountdown > 0) {
                unlockCountdown = unlockCountdown - 1;
                binding.btnUnlock.setText(String.format("解锁(%d)", unlockCountdown));
            } else {
                binding.btnUnlock.setText("解锁");
            }

            // With no active code only the cooldown is updated.
            if (expireSeconds <= 0) {
                return;
            }
            long current = StrCls.currentTimeSecondsLong();
            long remain = expireSeconds - (current - createTime);
            if (remain > 0) {
                showCountdown(remain);
            } else {
                // 二维码过期
                clearPayCode();
                queryPayResult();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void clearPayCode() {
        createTime = 0;
        expireSeconds = 0;
        // Shows the empty placeholder image, hides the countdown and puts back the list price
        // text.
        setImageBitmap(binding.btnPayCode, "paycode_null.png");
        setViewHidden(binding.textTime, true);
        refreshPriceText();
    }

    boolean showPayCode(String url) {
        setImageBitmap(binding.btnPayCode, url);
        return true;
    }

    void handleScanReply(String result) {
        // Reply fields are separated by "|": field 0 is the status; on failure field 2 is a link
        // and field 3 a message; on success fields 1 to 9 describe the new order.
        String[] arrResult = StrCls.splitPadded(result, "|", 10);
        String s_result = (String) arrResult[0];
        hideProgress();

        // A reply that arrives while a code is already active is ignored, so a late duplicate does
        // not replace the current order.
        if (expireSeconds > 0) {
            return;
        }

        if (s_result.equals("fail")) {
            retryUrl = arrResult[2];
            if (arrResult[3].equals("")) {
                showAlert("获取二维码失败", onOpenUrlClick);
            } else {
                showAlert(arrResult[3], onOpenUrlClick);
            }
            return;
        }
        if (!s_result.equals("success")) {
            showAlert("获取二维码失败");
            return;
        }
        SCAN_PAY_INFO payInfo = new SCAN_PAY_INFO();
        payInfo.orderId = arrResult[1];
        payInfo.categoryCode = arrResult[2];
        payInfo.selectMask = getSelectedMask();
        payInfo.price = StrCls.parseIntOrZero(arrResult[3]);
        payInfo.payAmount = arrResult[4];
        payInfo.expireSeconds = StrCls.parseIntOrZero(arrResult[5]);
        payInfo.bookList = arrResult[6];
        payInfo.payTime = arrResult[7];
        payInfo.remark = "";
        payInfo.status = 0;
        payInfo.createTime = StrCls.currentTimeSecondsLong();
        payInfo.url = arrResult[9];
        payInfo.extra = "";
        payInfo.bookChecks = buildBookChecksString();
        // The order is saved before it is shown, so reopening the screen can restore it; status 0
        // marks it as pending for onCreate and loadPayState.
        keyData.saveScanPay(payInfo);

        payAmount = payInfo.payAmount;
        price = payInfo.price;
        refreshPriceText();

        createTime = payInfo.createTime;
        expireSeconds = payInfo.expireSeconds;
        showCountdown(expireSeconds);
        showPayCode(payInfo.url);

        showAlert(String.format("使用支付宝扫码，然后手工输入付款金额 %s ，付款成功后，回到这里点下面的“解锁”按钮，会立即解锁购买的课本。", payAmount));
    }

    void handleUnlockReply(String result) {
        String[] arrResult = StrCls.splitPadded(result, "|", 10);
        String s_result = (String) arrResult[0];

        if (s_result.equals("fail")) {
            // A failed unlock drops the saved order and blocks the unlock button for 30 seconds.
            keyData.clearScanPay();
            if (arrResult[3].equals("")) {
                showAlert("解锁失败");
            } else {
                showAlert(arrResult[3]);
            }
            hideProgress();
            unlockCountdown = 30;
            return;
        }
        if (s_result.equals("wait")) {
            // The server's suggested delay comes from field 1; a missing, invalid or non-positive
            // value means 30 seconds.
            int nSeconds = StrCls.parseIntOrDefault(arrResult[1], 30);
            if (nSeconds <= 0) {
                nSeconds = 30;
            }
            checkCount = checkCount + 1;
            // The first wait in a round schedules one recheck through MSG_PAY_CHECK and keeps the
            // progress shown; the second opens the payment details panel.
            if (checkCount >= 2) {
                binding.confirmTitle.setText("付款信息验证");
                binding.confirmHint.setText("未找到你的付款记录，如果你确定已经付款，请填写支付宝付款信息");
                setViewHidden(binding.confirmLayout, false);

                hideProgress();
                unlockCountdown = 30;
                return;
            }
            startTimer(nSeconds * 1000, false, resultHandler, MSG_PAY_CHECK);
            return;
        }
        if (!s_result.equals("success")) {
            keyData.clearScanPay();
            hideProgress();
            showAlert("解锁失败");
            unlockCountdown = 30;
            return;
        }
        String refCode = arrResult[2];
        onUnlockSuccess(arrResult[3], refCode);
        hideProgress();
    }

    /**
     * Handles the reply to the payment details check. A failure keeps the saved order, so the
     * details can be sent again.
     */
    void handleUnlockPayReply(String result) {
        String[] arrResult = StrCls.splitPadded(result, "|", 10);
        String s_result = (String) arrResult[0];

        hideProgress();

        if (s_result.equals("fail")) {
            if (arrResult[3].equals("")) {
                showAlert("解锁失败");
            } else {
                showAlert(arrResult[3]);
            }
            return;
        }

        if (!s_result.equals("success")) {
            showAlert("解锁失败");
            return;
        }

        String refCode = arrResult[2];
        onUnlockSuccess(arrResult[3], refCode);
    }

    /**
     * Clears the saved order and shows an alert whose button closes the screen through
     * onBackClick.
     */
    void onUnlockSuccess(String msg, String referralCode) {
        database.setReferralCode(referralCode);
        keyData.clearScanPay();
        showAlert("解锁成功", onBackClick);
        database.addBookGroups(referralCode);
    }

    void handleCancelReply(String result) {
        String arrResult[] = StrCls.splitPadded(result, "|", 10);
        String s_result = (String) arrResult[0];

        hideProgress();

        // Only a successful cancel clears the code and the saved order; otherwise both stay.
        if (s_result.equals("success")) {
            clearPayCode();
            keyData.clearScanPay();
        } else {
            showAlert("操作失败");
        }
    }

    /**
     * Does nothing when no order is saved. An empty user id is sent as "anonymous", and payRetry
     * and checkCount go with every query.
     */
    void queryPayResult() {
        SCAN_PAY_INFO payInfo = keyData.getScanPay();
        if (payInfo != null) {
            if (database.account.userId.equals("")) {
                syncClient.payCompleteByAccount(payInfo.orderId, "anonymous", payRetry, checkCount, resultHandler);
            } else {
                syncClient.payCompleteByAccount(payInfo.orderId, database.account.userId, payRetry, checkCount, resultHandler);
            }
        }
    }

    View.OnClickListener onBookCheckClick = new View.OnClickListener() {
        public void onClick(View view) {
            // Selection is frozen while a code is active, because the order was priced for the
            // saved mask.
            if (expireSeconds > 0) {
                return;
            }
            // The tag set in initBookChecks holds the slot index as text.
            int idx = StrCls.parseIntOrZero(view.getTag().toString());
            if (bookCheckBoxes[idx].isChecked()) {
                bookCheckBoxes[idx].setButtonDrawable(R.drawable.check_p);
            } else {
                bookCheckBoxes[idx].setButtonDrawable(R.drawable.check_n);
            }
            refreshPriceText();
        }
    };

    View.OnClickListener onRecordClick = new View.OnClickListener() {
        public void onClick(View view) {
            try {
                // The two shared database fields are set before the record activity opens.
                database.bookImageUrl = "all";
                database.bookSubtitle = "scanorder";
                openActivity(PayRecordActivity.class, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    View.OnClickListener onOpenUrlClick = new View.OnClickListener() {
        public void onClick(View view) {
            try {
                if (!StrCls.isEmpty(retryUrl)) {
                    openUrl(retryUrl);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    View.OnClickListener onBackClick = new View.OnClickListener() {
        public void onClick(View view) {
            try {
                // Back is ignored while the payment details panel is open; this listener is also
                // the unlock success alert's callback.
                if (isViewVisible(binding.confirmLayout)) {
                    return;
                }
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Sends a logged-in user to the account screen and anyone else to login.
     */
    View.OnClickListener loginListener = new View.OnClickListener() {
        public void onClick(View view) {
            try {
                if (database.isLoggedIn()) {
                    openActivity(AccountActivity.class, 0);
                } else {
                    openActivity(LoginActivity.class, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    View.OnClickListener onAccountClick = new View.OnClickListener() {
        public void onClick(View view) {
            try {
                openActivity(AccountActivity.class, 0);
            } catch (Exception e) {
            }
        }
    };

    View.OnClickListener onPayCodeClick = new View.OnClickListener() {
        public void onClick(View view) {
            try {
                if (isViewVisible(binding.confirmLayout)) {
                    return;
                }

                // 检查会员状态等
                if (database.isLoggedIn() == false) {
                    showAlert("必须登录会员，才能进行扫码购买。", loginListener);
                    return;
                }

                // A logged-in user who already owns books must bind this device first.
                if ((database.isLoggedIn()) && (!database.isCurrentAccountBound()) && (database.getOwnedCount() > 0)) {
                    showAlert("请先绑定设备再购买。", loginListener);
                    return;
                }

                if (expireSeconds > 0) {
                    long current = StrCls.currentTimeSecondsLong();
                    long remain = expireSeconds - (current - createTime);

                    // Cancelling is offered only when under 15 minutes (900 s) are left. With more
                    // left nothing happens: for example, a 1800 s code after 100 s has 1700 s
                    // left, falls through, and no new request is made because expireSeconds is
                    // still set.
                    if (remain < (15 * 60)) {
                        // 询问是否取消
                        showConfirmDialog("确认", "确定要取消本次扫码支付吗？", "是", onCancelPayClick, "否", null);
                        return;
                    }
                }

                int cm = getSelectedCount();
                if (cm <= 0) {
                    showAlert("请先选择要购买的课本");
                    return;
                }

                if (expireSeconds <= 0) {
                    // 新的付款
                    int mask = getSelectedMask();

                    if (StrCls.isEmpty(database.account.referralCode)) {
                        String lastError = GlobalCache.lastError;
                    }

                    // The request carries the locally computed price and the mask of visible
                    // checked books; the reply goes to handleScanReply.
                    syncClient.scanReady(bookCode, mask, price, 0, database.account.userId, database.account.referralCode, resultHandler);

                    showProgress("正在获取二维码...", 20);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    View.OnClickListener onCancelPayClick = new View.OnClickListener() {
        public void onClick(View view) {
            try {
                SCAN_PAY_INFO payInfo = keyData.getScanPay();
                if (payInfo != null) {
                    // The local display is cleared before the server confirms; handleCancelReply
                    // then clears the saved order again on success.
                    clearPayCode();
                    syncClient.cancelScan(payInfo.orderId, resultHandler);
                    keyData.clearScanPay();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    View.OnClickListener onUnlockClick = new View.OnClickListener() {
        public void onClick(View view) {
            try {
                if (isViewVisible(binding.confirmLayout)) {
                    return;
                }

                // Ignored during the 30 second cooldown set by a failed or unconfirmed unlock.
                if (unlockCountdown > 0) {
                    return;
                }

                // With no active code, a saved order goes straight to the payment details panel,
                // and with no saved order the user is told to get a code first.
                if (expireSeconds <= 0) {
                    SCAN_PAY_INFO payInfo = keyData.getScanPay();
                    if (payInfo != null) {
                        binding.confirmTitle.setText("付款信息验证");
                        binding.confirmHint.setText("未找到你的付款记录，如果你确定已经付款，请填写支付宝付款信息");
                        setViewHidden(binding.confirmLayout, false);
                    } else {
                        showAlert("请先获取二维码，扫码付款后，再点解锁");
                    }

                    return;
                }

                // The device check applies only when the account has a bound account value.
                if ((database.isLoggedIn()) && (StrCls.isEmpty(database.account.bindAccount) == false)) {
                    if (database.isCurrentAccountBound() == false) {
                        showAlert("请先绑定设备才能解锁", onAccountClick);
                        return;
                    }
                }

                // If payment details were already typed into the open verification panel, the
                // panel is shown again instead of sending a new query.
                if ((binding.editAlipay.getText().length() > 0) && (binding.confirmTitle.getText().toString().equals("付款信息验证"))) {
                    binding.confirmTitle.setText("付款信息验证");
                    binding.confirmHint.setText("未找到你的付款记录，如果你确定已经付款，请填写支付宝付款信息");
                    setViewHidden(binding.confirmLayout, false);
                } else {
                    showProgress("正在验证交易信息...", 100);

                    // Each manual press starts a new round: checkCount goes back to 0, so one
                    // automatic recheck is allowed before the panel opens again.
                    checkCount = 0;
                    payRetry = payRetry + 1;

                    queryPayResult();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    View.OnClickListener onCancelBindClick = new View.OnClickListener() {
        public void onClick(View view) {
            setViewHidden(binding.confirmLayout, true);
        }
    };

    View.OnClickListener onOkClick = new View.OnClickListener() {
        public void onClick(View view) {
            try {
                String aliPay = binding.editAlipay.getText().toString().trim();
                String realName = binding.editRealName.getText().toString().trim();
                String nickName = binding.editNickName.getText().toString().trim();

                // All three payment fields are required after trimming; the first empty one stops
                // the request.
                if (aliPay.equals("")) {
                    showAlert("请输入付款支付宝帐号");
                    return;
                }
                if (realName.equals("")) {
                    showAlert("请输入支付宝真实姓名");
                    return;
                }
                if (nickName.equals("")) {
                    showAlert("请输入支付宝昵称");
                    return;
                }

                // The panel is hidden before the request, so back and unlock work again while it
                // runs.
                setViewHidden(binding.confirmLayout, true);

                SCAN_PAY_INFO payInfo = keyData.getScanPay();
                if (payInfo != null) {
                    showProgress("正在验证支付宝付款信息...", 100);
                    syncClient.payCompleteByAlipay(payInfo.orderId, database.account.userId, aliPay, realName, nickName, resultHandler);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Created during construction on the UI thread, so each message is handled there. Codes 218,
     * 236, 222 and 239 carry the reply string in msg.obj, and any other code is ignored.
     */
    public Handler resultHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                if (msg.what == MSG_TIMER) {
                    onTimerTick();
                } else if (msg.what == MSG_PAY_CHECK) {
                    queryPayResult();
                } else if (msg.what == 218) {
                    handleScanReply((String) (msg.obj));
                } else if (msg.what == 236) {
                    handleUnlockReply((String) (msg.obj));
                } else if (msg.what == 222) {
                    handleUnlockPayReply((String) (msg.obj));
                } else if (msg.what == 239) {
                    handleCancelReply((String) (msg.obj));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        return super.onKeyDown(keyCode, msg);
    }
}
