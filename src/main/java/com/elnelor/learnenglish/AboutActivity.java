/*
 * Runs the about and unlock screen. onCreate takes the sync client, database and key data from
 * GlobalCache, fills the book, version, device and hint texts, and starts a timer that keeps
 * refreshing a connection light. The register button checks the entered serial and then unbinds
 * (for 000000), sends the user to account binding, or sends an order request. Replies come back to
 * messageHandler as codes 212 and 216. onUnlockResponse parses the pipe-separated reply and can
 * schedule one delayed retry through retryUnlockListener, with requestCount and retryCount carried
 * between these steps.
 */
package com.elnelor.learnenglish;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnelor.common.DebugCls;
import com.elnelor.common.StrCls;
import com.elnelor.common.fsTimer;
import com.elnelor.data.GlobalCache;
import com.elnelor.data.KeyData;
import com.elnelor.data.LocalDatabase;
import com.elnelor.data.SyncClient;

public class AboutActivity extends fsActivity {
    Button btnBack;
    Button btnRegister;
    Button btnTaobao;
    EditText editSN;
    EditText textHint;
    ImageView imgLight;
    /**
     * Set to 0 in onCreate and incremented once per accepted register click; it is sent with every
     * order request.
     */
    int requestCount;
    /**
     * Counts wait replies for the current request; each register click resets it to 0.
     */
    int retryCount;
    TextView textBook;
    TextView textDeviceId;
    TextView textVer;
    /**
     * Group code of the current book, found in onCreate and sent with register-button order
     * requests.
     */
    String localKey;
    LocalDatabase db;
    SyncClient syncClient;
    KeyData keyData;
    DebugCls log;
    static int timerMessageId = 1000;
    /**
     * Built with the no-argument Handler constructor, so messages are delivered on the Looper of
     * the thread that constructs the activity. Exceptions from any branch are caught and printed,
     * so a malformed reply cannot crash the screen.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == AboutActivity.timerMessageId) {
                    if (AboutActivity.this.syncClient.loggedIn) {
                        AboutActivity.this.setImageRes(AboutActivity.this.imgLight, R.drawable.light_green);
                    } else {
                        AboutActivity.this.setImageRes(AboutActivity.this.imgLight, R.drawable.light_garay);
                    }
                } else if (msg.what == 212) {
                    // For codes 212 and 216, obj must be a String or the cast throws and is caught
                    // below.
                    AboutActivity.this.onUnbindResult((String) msg.obj);
                } else if (msg.what == 216) {
                    AboutActivity.this.onUnlockResponse((String) msg.obj);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    View.OnClickListener finishListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AboutActivity.this.finish();
        }
    };
    View.OnClickListener openAccountListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                AboutActivity.this.openActivity(AccountActivity.class, 0);
            } catch (Exception e) {
            }
        }
    };
    /**
     * The checks run in a fixed order: unbind code first, then the account-binding gate, then the
     * length check.
     */
    View.OnClickListener registerListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                String sn = AboutActivity.this.editSN.getText().toString().trim();
                // The normalised value is written back so the field shows exactly what is sent and
                // saved.
                String sn2 = AboutActivity.this.db.keepAlnum(sn);
                AboutActivity.this.editSN.setText(sn2);
                // 000000 clears the stored right string and saved SN before register is called;
                // onUnbindResult later acts only if the field still reads 000000.
                if (sn2.equals("000000")) {
                    AboutActivity.this.clearBinding();
                    AboutActivity.this.syncClient.register(sn2, AboutActivity.this.messageHandler);
                } else if (AboutActivity.this.db.isLoggedIn() && !AboutActivity.this.db.isCurrentAccountBound() && AboutActivity.this.db.getOwnedCount() > 0) {
                    AboutActivity.this.showAlert("绑定设备才能解锁。", AboutActivity.this.openAccountListener);
                } else if (sn2.length() >= 6 && sn2.length() <= 32) {
                    AboutActivity.this.requestCount++;
                    AboutActivity.this.retryCount = 0;
                    // Saved under SN so retryUnlockListener can resend the same serial later.
                    AboutActivity.this.db.setSystemString("SN", sn2);
                    AboutActivity.this.showProgress("正在验证淘宝订单...", 100);
                    String firstLaunch = db.account.firstLaunch;
                    // An empty firstLaunch is replaced with GlobalCache.lastError before sending.
                    if (StrCls.isEmpty(firstLaunch)) {
                        firstLaunch = GlobalCache.lastError;
                    }
                    AboutActivity.this.syncClient.createOrder(sn2, AboutActivity.this.localKey, AboutActivity.this.db.account.accountName, firstLaunch, AboutActivity.this.requestCount, AboutActivity.this.retryCount, AboutActivity.this.messageHandler);
                } else {
                    AboutActivity.this.showAlert("输入有误");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    View.OnClickListener taobaoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                AboutActivity.this.showConfirmDialog("确认", "您现在要进入我们的淘宝店铺吗？\r\n拍了宝贝然后付款后，回到这里输入订单号解锁。如有问题请联系店铺客服，请忽随意退款，请忽重复拍。", AboutActivity.this.copyDeviceCodeListener, null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Builds a URL from the current book's group code and opens it; it serves as the confirm
     * action of the store dialog.
     */
    View.OnClickListener copyDeviceCodeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                String deviceCode = AboutActivity.this.db.findGroupCode(AboutActivity.this.db.getBookId());
                String url = AboutActivity.this.db.buildUrl(deviceCode);
                AboutActivity.this.openUrl(url);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    /**
     * Ends the process; used as the OK action after a successful unbind.
     */
    View.OnClickListener exitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                System.exit(0);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    /**
     * Resends the serial saved under SN with db.categoryCode, GlobalCache.lastError and the
     * current counters. If nothing is saved, it does nothing.
     */
    View.OnClickListener retryUnlockListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                String sn = AboutActivity.this.db.getSystemString("SN", "");
                if (sn.length() > 0) {
                    AboutActivity.this.syncClient.createOrder(sn, AboutActivity.this.db.categoryCode, AboutActivity.this.db.account.accountName, GlobalCache.lastError, AboutActivity.this.requestCount, AboutActivity.this.retryCount, AboutActivity.this.messageHandler);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        this.textBook = (TextView) findViewById(R.id.textBook);
        this.textVer = (TextView) findViewById(R.id.textVer);
        this.textDeviceId = (TextView) findViewById(R.id.textDeviceId);
        this.editSN = (EditText) findViewById(R.id.editSN);
        this.textHint = (EditText) findViewById(R.id.textHint);
        this.imgLight = (ImageView) findViewById(R.id.imgLight);
        this.btnBack = (Button) findViewById(R.id.btnBack);
        this.btnRegister = (Button) findViewById(R.id.btnRegister);
        this.btnTaobao = (Button) findViewById(R.id.btnTaobao);
        this.btnBack.setOnClickListener(this.finishListener);
        this.btnRegister.setOnClickListener(this.registerListener);
        this.btnTaobao.setOnClickListener(this.taobaoListener);
        // These globals must be populated before this screen opens, because the lines below
        // dereference them outside any try.
        this.syncClient = GlobalCache.syncClient;
        this.db = GlobalCache.localDb;
        this.keyData = GlobalCache.keyData;
        this.log = GlobalCache.debugLog;
        this.requestCount = 0;
        this.retryCount = 0;
        String deviceId = this.keyData.getDeviceId();
        this.localKey = this.db.findGroupCode(this.db.getBookId());
        String bookName = this.db.getBookCategoryName(this.localKey);
        this.textBook.setText(bookName);
        this.textVer.setText("软件版本: V " + GlobalCache.getVersion());
        this.textDeviceId.setText("设备ID: " + deviceId);
        String info = "        淘宝店铺购买，付款后使用淘宝订单号注册解锁，支持购买七日内无理由退款。\r\n\r\n";
        String info2 = info + "        淘宝购买绑定设备，不能更换设备使用，如果购买一年内设备坏了可以解绑更换一次设备。\r\n";
        // A stored text config entry overrides the built-in two-paragraph hint; info2 is only the
        // fallback.
        String hint = this.db.getTextConfig("Taobao", info2);
        this.textHint.setText(hint);
        // Disabled so the hint is displayed read-only.
        this.textHint.setEnabled(false);
        // The timer instance is not stored; it is given messageHandler and timerMessageId, whose
        // messages drive the light refresh.
        new fsTimer(1000, true, this.messageHandler, timerMessageId);
    }

    void clearBinding() {
        this.keyData.saveRightStr("");
        this.db.setSystemString("SN", "");
    }

    /**
     * Hides progress, then reacts only while the field still holds 000000. An empty response shows
     * a failure alert; any other response shows success, and its OK exits the process.
     */
    void onUnbindResult(String response) {
        hideProgress();
        if (this.editSN.getText().toString().equals("000000")) {
            if (response.equals("")) {
                showAlert("操作失败");
                return;
            }
            showAlert("解除绑定成功", this.exitListener);
        }
    }

    /**
     * An empty response means the server was unreachable. Otherwise the reply's first field
     * selects fail, wait or success, and any other value is treated as a failure.
     */
    void onUnlockResponse(String response) {
        if (response.equals("")) {
            hideProgress();
            showAlert("连接服务器失败");
            return;
        }
        // Fields up to index 3 are read below, so the split is asked for 10 parts.
        String[] response2 = StrCls.splitPadded(response, "|", 10);
        if (response2[0].equals("fail")) {
            hideProgress();
            // On fail, the server's own message in field 3 is shown when it is non-empty.
            String msg = response2[3];
            if (StrCls.isEmpty(msg)) {
                showAlert("解锁失败");
                return;
            } else {
                showAlert(msg);
                return;
            }
        } else if (response2[0].equals("wait")) {
            // Delay in seconds. A non-positive value becomes 30, so wait|0 waits 30 s and wait|15
            // waits 15 s.
            int retry = StrCls.parseIntOrDefault(response2[1], 30);
            if (retry <= 0) {
                retry = 30;
            }
            // Allows one timed retry per request: the first wait takes retryCount from 0 to 1 and
            // schedules a resend; the second makes it 2 and gives up with an alert.
            this.retryCount++;
            if (this.retryCount >= 2) {
                hideProgress();
                showAlert("未找到您的付款记录，如果您已付款，请等两分钟再重试。也可以请联系淘宝客服帮您处理。");
                return;
            }
            // Progress stays visible during the delay; retry*1000 converts seconds to the
            // millisecond value passed to startTimer.
            startTimer(retry * 1000, false, this.retryUnlockListener);
        } else {
            hideProgress();
            if (response2[0].equals("success")) {
                // On success, field 2 is the unlock key and field 3 is passed as the sn argument.
                String unlockKey = response2[2];
                saveUnlockKey(response2[3], unlockKey);
                return;
            }
            showAlert("解锁失败");
        }
    }

    /**
     * Stores unlockKey as the referral code and registers book groups from it. The success alert,
     * whose OK closes the screen, is shown before addBookGroups runs.
     */
    void saveUnlockKey(String sn, String unlockKey) {
        this.db.setReferralCode(unlockKey);
        showAlert("解锁成功", this.finishListener);
        this.db.addBookGroups(unlockKey);
    }
}
