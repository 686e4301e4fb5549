/*
 * Shows a full-screen member-center dialog. It lists account details from the shared local
 * database and lets the user open level and referral sub-dialogs, withdraw, unbind devices, edit
 * the account and log out. The constructor picks one of two layouts from database.isRecommended(),
 * fills the row list, then starts an auto-login through the sync client; the reply arrives in
 * onMessage. The login, bind and unbind replies each write account fields into the database and
 * then call refreshItems. refreshItems rebuilds the KEY_VALUE rows and either recreates the list
 * views or only rewrites the value labels. Listeners share messageView and pendingDevice, so the
 * password typed into a prompt is checked when its confirm button fires.
 */
package com.elnelor.account;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;

import com.elnelor.common.CGRect;
import com.elnelor.common.DebugCls;
import com.elnelor.common.KEY_VALUE;
import com.elnelor.common.StrCls;
import com.elnelor.common.anUtils;
import com.elnelor.data.GlobalCache;
import com.elnelor.data.KeyData;
import com.elnelor.data.LocalDatabase;
import com.elnelor.data.SyncClient;
import com.elnelor.fsui.BaseDialog;
import com.elnelor.fsui.fsButton;
import com.elnelor.fsui.fsImage;
import com.elnelor.fsui.fsItemView;
import com.elnelor.fsui.fsLabel;
import com.elnelor.fsui.fsListView;
import com.elnelor.fsui.fsMsgView;
import com.elnelor.struct.ACCOUNT_USER;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The field initializers at the end of the class run right after super() returns. syncClient,
 * database and keyData are therefore already set when the layout code in the constructor body uses
 * them.
 */
public class AccountDialog extends BaseDialog {

    fsListView listView;
    /**
     * Row model for the list: each KEY_VALUE holds the caption in value and the displayed text in
     * key, as addItem stores them.
     */
    List<KEY_VALUE> items = new ArrayList<KEY_VALUE>();
    int itemHeight;
    /**
     * Filled by rebuildItemViews in the same order as items, one label per row, so index i here
     * matches items.get(i).
     */
    List<fsLabel> valueLabels = new ArrayList<>();

    /**
     * referralCodeLabel and balanceLabel are created only by buildReferralSection, so they stay
     * null in the non-member layout.
     */
    fsLabel titleLabel, referralCodeLabel, balanceLabel;
    fsLabel nextLevelLabel;
    fsImage levelIcon;


    public AccountDialog(Context context, Resources res, Handler handler, CGRect origin) {
        super(context, res, handler, origin);
        // The design width is fixed at 640 and the height keeps the screen's aspect ratio; a
        // 1080x1920 bounds gives (int)(1920*640/1080) = 1137.
        setDesignSize(640, (int) (bounds.height * 640.0f / bounds.width));
        addFullImage("word_back.png");

        int back_width;
        if (anUtils.isShortScreen()) {
            back_width = 60;
        } else {
            back_width = 100;
        }

        addButton("", back_width / 2, back_width / 2, back_width, back_width,
                "btn_backhome.png", "btn_backhome.png", backHomeListener);
        int buttonWidth, buttonHeight;
        if (isNarrowScreen()) {
            buttonWidth = 130;
        } else {
            buttonWidth = 210;
        }
        if (isNarrowScreen()) {
            buttonHeight = 50;
        } else {
            buttonHeight = 80;
        }

        // buildMemberSection must run before refreshItems, updateLevelInfo and updateReferralInfo,
        // because it creates listView, levelIcon, nextLevelLabel and the referral labels those
        // methods write to.
        if (database.isRecommended()) {
            int btn_width, btn_height, btn_x, btn_y;
            if (isNarrowScreen()) {
                btn_x = bounds.getRight() - 50;
                btn_y = 30;
                btn_width = 80;
                btn_height = 40;
            } else {
                btn_x = bounds.getRight() - 70;
                btn_y = 50;
                btn_width = 130;
                btn_height = 60;
            }
            addButton("会员等级", btn_x, btn_y, btn_width, btn_height,
                    "colorbutton_n.png", "colorbutton_n.png", levelListener);

            buildMemberSection();
            refreshItems();
            updateLevelInfo(database.account.level);
            updateReferralInfo();

            // The two footer buttons sit 150 units left and right of the centre, vertically
            // centred 5 units above the bottom edge.
            addButton("推荐收益", this.origin.x - 150, bounds.getBottom() - buttonHeight / 2 - 5, buttonWidth, buttonHeight,
                    "button_n.png", "button_p.png", recommendListener);
            addButton("退出登录", this.origin.x + 150, bounds.getBottom() - buttonHeight / 2 - 5, buttonWidth, buttonHeight,
                    "button_n.png", "button_p.png", logoutListener);
        } else {
            buildNonMemberSection();
            addButton("退出登录", this.origin.x, bounds.getBottom() - buttonHeight / 2 - 5, buttonWidth, buttonHeight,
                    "button_n.png", "button_p.png", logoutListener);
        }
        // Logs in again with the stored name and password; the reply is handled in the first
        // branch of onMessage, which refreshes the rows and labels.
        syncClient.accountAutoLogin(database.account.accountName, database.account.password, handler);

        // The keyboard view is added after every other view of the dialog.
        initKeyBoard();
        addView(keyBoard);
    }

    void buildMemberSection() {
        int title_height;
        if (isNarrowScreen()) {
            title_height = 60;
        } else {
            title_height = 100;
        }
        int icon_width;
        if (isNarrowScreen()) {
            icon_width = 30;
        } else {
            icon_width = 50;
        }

        // Created with no image; updateLevelInfo later either loads the level icon or hides it.
        levelIcon = addPicture("", origin.x + 80, title_height / 2 - 5, icon_width, icon_width);

        titleLabel = addLabel("会员中心", makeCellRect(origin.x, title_height / 2 - 5, 300, 30), Color.BLACK,
                isNarrowScreen() ? 18 : 24, 0);

        // Places the next-level line inside the header strip, 10 or 20 units above the divider at
        // title_height.
        int y = title_height - (isNarrowScreen() ? 10 : 20);
        nextLevelLabel = addLabel("", makeCellRect(origin.x, y, 600, 30), Color.BLACK,
                isNarrowScreen() ? 8 : 12, 0);
        int referralHeight;
        if (isNarrowScreen()) {
            referralHeight = 150;
        } else {
            referralHeight = 270;
        }
        // The list fills what is left between the header strip, the footer strip and the referral
        // block. With a wide screen and bottom 1137: 1137 - 200 - 270 = 667 high, centred at 100 +
        // 333 = 433.
        int listHeight = bounds.getBottom() - title_height * 2 - referralHeight;
        int listY = title_height + listHeight / 2;
        addPicture("blue_line.png", origin.x, title_height, 640, 5);
        // Divider between the list and the referral block; the next one separates the referral
        // block from the footer buttons.
        addPicture("blue_line.png", origin.x, bounds.getBottom() - title_height - referralHeight, 640, 5);
        addPicture("blue_line.png", origin.x, bounds.getBottom() - title_height, 640, 5);
        itemHeight = 70;
        listView = new fsListView(makeCellRect(origin.x, listY, 640, listHeight));
        // itemSize is given in screen pixels, so the 70-unit design height is scaled first.
        listView.itemSize = (int) scaleYValue(itemHeight);
        addView(listView);

        // The referral block starts at the same y as the divider drawn above it.
        buildReferralSection(bounds.getBottom() - title_height - referralHeight);
    }

    /**
     * Same header and list as the member layout but without level icon, next-level line or
     * referral block, so the list takes all the space between the header and footer strips.
     */
    void buildNonMemberSection() {
        int title_height;
        if (isNarrowScreen()) {
            title_height = 60;
        } else {
            title_height = 100;
        }
        int icon_width;
        if (isNarrowScreen()) {
            icon_width = 30;
        } else {
            icon_width = 50;
        }
        titleLabel = addLabel("会员中心", makeCellRect(origin.x, title_height / 2 - 5, 300, 30), Color.BLACK,
                isNarrowScreen() ? 18 : 24, 0);

        int listHeight = bounds.getBottom() - title_height * 2;
        int listY = title_height + listHeight / 2;
        addPicture("blue_line.png", origin.x, title_height, 640, 5);
        addPicture("blue_line.png", origin.x, bounds.getBottom() - title_height, 640, 5);
        itemHeight = 70;
        listView = new fsListView(makeCellRect(origin.x, listY, 640, listHeight));
        listView.itemSize = (int) scaleYValue(itemHeight);
        addView(listView);
    }

    /**
     * Called only in the member layout, where levelIcon and nextLevelLabel exist. Level 0 hides
     * the icon, and a level N above 0 loads "levelN_icon.png". Below level 3 the line shows what
     * level + 1 brings: for level 1 it reads the name, discount text and commission of level 2. At
     * level 3 or more it is cleared.
     */
    void updateLevelInfo(int level) {
        // 更新头部
        titleLabel.text = database.getMemberLevelName(level);
        if (level > 0) {
            levelIcon.loadImage(String.format("level%d_icon.png", level));
        } else {
            levelIcon.visible = false;
        }
        // 显示下一等级信息
        if (level < 3) {
            String levelName = database.getMemberLevelName(level + 1);
            String discountText = database.getDiscountText(level + 1, "");
            int discountValue = database.getDiscountAmount(level + 1);
            // %% prints a literal percent sign after the commission number.
            nextLevelLabel.text = String.format("下一等级:%s(扫码购买%s，推荐佣金%d%%)",
                    levelName, discountText, discountValue);
        } else {
            nextLevelLabel.text = "";
        }
    }

    //           Referral area

    void buildReferralSection(int top) {
        // 推荐码和余额
        int infoY = top + 15;
        // The initial text is overwritten by updateReferralInfo, which the constructor calls right
        // after buildMemberSection.
        referralCodeLabel = addLabel("我的推荐码:123456",
                CGRectMake(10, infoY, 360, 30), Color.BLACK,
                isNarrowScreen() ? 18 : 24, -1);
        referralCodeLabel.bold = true;

        balanceLabel = addLabel("余额:100.05元",
                CGRectMake(isNarrowScreen() ? 250 : 345, infoY, 300, 30), Color.BLACK,
                isNarrowScreen() ? 18 : 24, -1);
        balanceLabel.bold = true;

        addButton("提现", isNarrowScreen() ? 450 : 590, infoY + 20,
                isNarrowScreen() ? 60 : 80, isNarrowScreen() ? 35 : 60, "button_n.png", "button_p.png", withdrawListener);

        // 简述
        String summary = database.getTextConfig("RecommendSummary", "新客户注册会员时填写您的推荐码，他在扫码购买时可获得5%额外优惠，您可以获得30%的佣金分成。");
        // The summary text comes from the text config, falling back to the built-in sentence when
        // the key is absent.
        int pos_y = top + (isNarrowScreen() ? 100 : 150);
        addEdit(summary, 220, pos_y, 430, isNarrowScreen() ? 80 : 140);
        // 点击查看详细说明
        pos_y = top + (isNarrowScreen() ? 120 : 210);
        addHighlightButton("点击查看详细的推荐说明", isNarrowScreen() ? 100 : 200, pos_y, 400, 40,
                introduceListener);
        pos_y = top + (isNarrowScreen() ? 100 : 230);
        addLabel("扫右面的二维码下载APP或点击分享", CGRectMake(isNarrowScreen() ? 220 : 10, pos_y, 420, 40),
                Color.BLACK, isNarrowScreen() ? 12 : 16, -1);
        // 二维码
        int qrSize = isNarrowScreen() ? 120 : 180;
        pos_y = top + (isNarrowScreen() ? 80 : 160);
        addResourceImage("code_down.jpg", bounds.getRight() - qrSize / 2 - 10, pos_y, qrSize, qrSize);
        // A button with no images, laid over the QR code with the same rectangle, makes the
        // picture itself tappable for sharing.
        addButton("", bounds.getRight() - qrSize / 2 - 10, pos_y, qrSize, qrSize, "", "", shareListener);
    }

    View.OnClickListener backHomeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // Sends the same RESULT_CODE_0 result that logoutConfirmListener sends after
                // logging out.
                sendMessage2(handler, anUtils.RESULT_CODE_0, "");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    View.OnClickListener recommendListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // hideWaitMessage sits outside the try, so the wait message is removed whether or not
            // creating or showing the sub-dialog throws.
            try {
                showWaitMessage("请等待...");
                RecommendDialog dlg = new RecommendDialog(context, resources, handler, localBounds);
                showDialog(dlg, true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            hideWaitMessage();
        }
    };

    View.OnClickListener levelListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                showWaitMessage("请等待...");
                LevelDialog dlg = new LevelDialog(context, resources, handler, localBounds);
                showDialog(dlg, true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            hideWaitMessage();
        }
    };

    View.OnClickListener withdrawListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // Without a linked Alipay account the user is sent to the setup page instead of
                // the transfer dialog. hideWaitMessage below runs in both branches.
                if (StrCls.isEmpty(database.account.alipayAccount)) {
                    // Name and token are URL-encoded as UTF-8 query values; for example a space in
                    // the account name becomes "+".
                    String url = String.format("%s?accountname=%s&token=%s",
                            database.getMainConfig("Recommend", "SetAlipay", ""),
                            URLEncoder.encode(database.account.accountName, "UTF-8"),
                            URLEncoder.encode(database.account.token, "UTF-8"));
                    sendAppMessage(url);
                } else {
                    showWaitMessage("请等待...");
                    TransAlipayDialog dlg = new TransAlipayDialog(context, resources, handler, localBounds);
                    showDialog(dlg, true);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            hideWaitMessage();
        }
    };

    View.OnClickListener introduceListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                String url = database.getMainConfig("Recommend", "Introduce", "");
                sendAppMessage(url);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    View.OnClickListener shareListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                String url = database.getMainConfig("Recommend", "shareUrl",
                        "https://app-download.example/android/downapp.htm");
                sendAppMessage(url);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    View.OnClickListener modifyAccountListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // messageView is the password prompt opened by itemClickListener for the nickname
                // row; the edit page opens only when the typed text equals the stored password.
                if (messageView.getInputText().equals(database.account.password)) {
                    String url = String.format("%s?accountname=%s&token=%s",
                            database.getMainConfig("Recommend", "AccountModify", ""),
                            URLEncoder.encode(database.account.accountName, "UTF-8"),
                            URLEncoder.encode(database.account.token, "UTF-8"));
                    sendAppMessage(url);
                } else {
                    showAlert("密码错误");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    // 退出登录按钮
    View.OnClickListener logoutListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // Logout happens only when the confirm button of this dialog invokes
                // logoutConfirmListener.
                showConfirm("确认", "确定要退出当前帐号吗？", logoutConfirmListener, null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    View.OnClickListener logoutConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // When the current account is bound, the saved right string is cleared with the
                // account.
                if (database.isCurrentAccountBound()) {
                    keyData.saveRightStr("");
                }
                // The logout request must read accountName before clearAccount wipes the account;
                // the token is reset afterwards and the result message is sent last.
                syncClient.accountLogout(database.account.accountName, handler);
                database.clearAccount();
                syncClient.setToken("");
                sendMessage2(handler, anUtils.RESULT_CODE_0, "");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    View.OnClickListener bindDeviceListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // The request is sent first and the wait message shown after; the server reply
                // lands in the second branch of onMessage, which hides it.
                syncClient.accountBindDevice(database.account.accountName, database.account.password, handler);
                showWaitMessageAt("正在绑定设备...", 100, makeCellRect(origin.x, origin.y, 300, 80));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    @Override
    public void onHook() {
        // Non-members have no referral labels, so only members get them updated.
        refreshItems();
        if (referralCodeLabel != null) {
            updateReferralInfo();
        }
    }

    /**
     * Appends a row with value as the caption and key as the displayed text; no check for
     * duplicates.
     */
    void addItem(String value, String key) {
        KEY_VALUE item = new KEY_VALUE();
        item.value = value;
        item.key = key;
        items.add(item);
    }

    /**
     * Rebuilds every row from database.account. At least five rows are always added (account,
     * nickname, points, device count, purchase count), so the first call, with oldCount 0, always
     * recreates the views.
     */
    void refreshItems() {
        int oldCount = items.size();
        items.clear();
        addItem("帐号：", database.account.accountName);
        // An empty nickname shows the account name in parentheses, e.g. "(alice)".
        addItem("昵称：", StrCls.isEmpty(database.account.nickName)
                ? String.format("(%s)", database.account.accountName) : database.account.nickName);
        // Referrer, discount and commission rows appear only in the member layout, and each only
        // when its value is non-empty or above zero.
        if (database.isRecommended()) {
            if (!StrCls.isEmpty(database.account.referrer)) {
                addItem("推荐人：", database.account.referrer);
            }
            String rightText = database.getDiscountText(database.account.level, database.account.referrer);
            if (!StrCls.isEmpty(rightText)) {
                addItem("扫码购买折扣：", rightText);
            }
            int amount = database.getDiscountAmount(database.account.level);
            if (amount > 0) {
                addItem("推荐佣金：", StrCls.intToString(amount) + " %");
            }
        }
        addItem("积分：", StrCls.intToString(database.account.points));
        // The expiry row is shown only while there are points left and a date is set.
        if (database.account.points > 0 && !StrCls.isEmpty(database.account.pointsExpireDate)) {
            addItem("积分有效期：", database.account.pointsExpireDate);
        }

        int count = 0;
        String[] values = null;
        // deviceList is a comma-separated list of "type:id" entries; an empty list leaves count at
        // 0, so the loop below does not run.
        if (!StrCls.isEmpty(database.account.deviceList)) {
            values = StrCls.splitKeepingTrailing(database.account.deviceList, ",");
            count = values.length;
        }
        addItem("已绑定设备：", String.format("%d 部", count));
        for (int i = 0; i < count; i++) {
            String[] args = StrCls.splitKeepingTrailing(values[i], ":");
            String key;
            // An id not exactly 32 characters long is shown with a "Pad:" prefix for type "iPad"
            // and "Phone:" for any other type, e.g. "iPad:abc" becomes "Pad:abc". A 32-character
            // id is shown as the raw entry, such as "iPhone:" plus the id.
            if (args[1].length() != 32) {
                key = args[1];
                if (args[0].equals("iPad")) {
                    key = "Pad:" + key;
                } else {
                    key = "Phone:" + key;
                }
            } else {
                key = values[i];
            }
            // The row whose id equals database.userName gets the "[当前设备]" caption; every other
            // device row gets an empty one.
            if (database.userName.equals(args[1])) {
                addItem("[当前设备]", key);
            } else {
                addItem("", key);
            }
        }
        // The purchase-count row is added with a placeholder and its position remembered, because
        // the total is only known after the loop below.
        int index = items.size();
        addItem("已购买产品：", "0");
        int pieces = 0;
        if (!StrCls.isEmpty(database.account.purchasedItems)) {
            // purchasedItems is a semicolon-separated list of "category,flag" entries. pieces sums
            // database.countBits(flag) over the entries. Each title returned by getLessonTitles
            // adds one row as "category name-title".
            values = StrCls.splitKeepingTrailing(database.account.purchasedItems, ";");
            count = values.length;
            for (int i = 0; i < count; i++) {
                String[] args = StrCls.splitKeepingTrailing(values[i], ",");
                String key = args[0];
                String keyText = database.getBookCategoryName(key);
                int flag = StrCls.parseIntOrZero(args[1]);
                int items_count = database.countBits(flag);
                pieces += items_count;
                List<String> titles = new ArrayList<String>();
                int titleCount = database.getLessonTitles(key, flag, titles);
                for (int n = 0; n < titleCount; n++) {
                    addItem("", keyText + "-" + titles.get(n));
                }
            }
        }

        // 更新已购买产品数量
        items.get(index).key = String.format("%d 个", pieces);

        // When the row count is unchanged, only the value labels are rewritten and the existing
        // row views, unbind buttons and arrows are kept.
        if (oldCount != items.size()) {
            rebuildItemViews();
        } else {
            updateValueLabels();
        }
    }

    void rebuildItemViews() {
        // listView and valueLabels are cleared together so that the new labels line up with items
        // index by index again.
        listView.clear();
        valueLabels.clear();
        for (int i = 0; i < items.size(); i++) {
            KEY_VALUE item = items.get(i);
            fsItemView itemView = new fsItemView(CGRectMake(0, 0, 640, itemHeight), context);
            // The row index i is registered with the row; itemClickListener parses the clicked
            // view's tag back into an index into items.
            itemView.setItemClickListener(i, itemClickListener);

            fsLabel label = new fsLabel(CGRectMake(30, 15, 250, 30));
            label.textSize = 16;
            label.text = item.value;
            itemView.addView(label);

            label = new fsLabel(CGRectMake(250, 15, 300, 30));
            label.textSize = 16;
            label.text = item.key;
            itemView.addView(label);
            valueLabels.add(label);

            // Both the shortened "Phone:"/"Pad:" texts and raw "iPhone:"/"iPad:" entries contain
            // these substrings, so every device row gets an unbind button.
            if (item.key.indexOf("Phone:") >= 0 || item.key.indexOf("Pad:") >= 0) {
                fsButton btn = new fsButton(CGRectMake(550, 15, 70, 50), context);
                btn.what = 0;
                btn.text = "解绑";
                btn.textSize = 15;
                btn.setNormalImage("button_n.png");
                btn.setPressedImage("button_p.png");
                itemView.addView(btn);
            }
            // Only the nickname row gets an arrow, matching the edit prompt that itemClickListener
            // opens for it.
            if (item.value.equals("昵称：")) {
                fsImage arrow = new fsImage(CGRectMake(580, 30, 19, 30));
                arrow.loadImage("cxz_common_arrow.png");
                itemView.addView(arrow);
            }

            fsImage line = new fsImage(CGRectMake(20, 27, 600, 50));
            line.loadImage("line_70.png");
            itemView.addView(line);
            listView.addItem(itemView);
        }
    }

    void updateValueLabels() {
        for (int i = 0; i < items.size(); i++) {
            KEY_VALUE item = items.get(i);
            // Device rows are skipped, so their value labels keep the text from the last rebuild.
            if (item.key.indexOf("Phone:") >= 0 || item.key.indexOf("Pad:") >= 0) continue;
            fsLabel label = valueLabels.get(i);
            label.text = item.key;
        }
    }

    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // The tag holds the row index; parseIntOrZero turns an unparsable tag into 0, the
                // account row, which matches neither branch below.
                int pos = StrCls.parseIntOrZero(view.getTag().toString());
                KEY_VALUE item = items.get(pos);
                if (item.value.equals("昵称：")) {
                    messageView = addChoiceView("修改会员信息", "请输入密码", modifyAccountListener, null);
                    messageView.setMasked(true);
                } else {
                    // args[0] is "Pad" or "Phone" for shortened device rows and "iPad" or "iPhone"
                    // for raw 32-character rows; any other row, such as a purchase title, does
                    // nothing here.
                    String[] args = StrCls.splitKeepingTrailing(items.get(pos).key, ":");
                    if (args[0].equals("Pad") || args[0].equals("Phone") ||
                            args[0].equals("iPad") || args[0].equals("iPhone")) {
                        listView.setSelectedIndex(pos);
                        // Unbinding costs 20 points: with 19 or fewer only the alert is shown;
                        // with 20 or more the device is remembered and a password prompt opens.
                        if (database.account.points < 20) {
                            showAlert("解绑设备需要扣除20积分,您的积分不足无法解绑。");
                        } else {
                            // The full row text, prefix included, is what accountUnbindDevice
                            // later receives.
                            pendingDevice = items.get(pos).key;
                            String message = String.format("解绑设备需要扣除20积分,是否要解绑指定的%s设备？解绑请输入密码。", args[0]);
                            messageView = addChoiceView("解绑设备",
                                    message, unbindConfirmListener, null);
                            messageView.setMasked(true);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Set by itemClickListener before the unbind prompt opens, and read when unbindConfirmListener
     * fires.
     */
    String pendingDevice;
    /**
     * The most recent password prompt; both confirm listeners read the typed text from it.
     */
    fsMsgView messageView;

    View.OnClickListener unbindConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // The password is checked locally before the request is sent; the reply is handled
                // in the third branch of onMessage.
                if (messageView.getInputText().equals(database.account.password)) {
                    syncClient.accountUnbindDevice(database.account.accountName, pendingDevice,
                            database.account.password, handler);
                    showWaitMessageAt("正在解绑设备...", 100, makeCellRect(origin.x, origin.y, 300, 80));
                } else {
                    showAlert("密码错误");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Needs the labels from buildReferralSection, so it is called only when the member layout was
     * built.
     */
    void updateReferralInfo() {
        referralCodeLabel.text = "我的推荐码:" + database.account.referralCode;
        balanceLabel.text = String.format("余额:%s元", database.account.balance);
    }

    SyncClient syncClient = GlobalCache.syncClient;
    LocalDatabase database = GlobalCache.localDb;
    KeyData keyData = GlobalCache.keyData;
    DebugCls debugger = GlobalCache.debugLog;

    /**
     * Each of the three branches hides the wait message and returns false with a connection alert
     * on an empty reply. Otherwise it splits the reply on "|" with StrCls.splitPadded and reads
     * fields by fixed position. Field 0 is the status, field 1 the message on failure, and the
     * rest carry account data.
     */
    @Override
    public boolean onMessage(int messageId, String param1) {
        if (messageId == 232) { // 用户登录后的处理
            hideWaitMessage();
            if (StrCls.isEmpty(param1)) {
                showAlert("连接服务器失败");
                return false;
            }
            String[] args = StrCls.splitPadded(param1, "|", 30);
            if (args[0].equals("success")) {
                // 登录成功，提取用户信息，建立当前的token,保存用户信息。
                ACCOUNT_USER user = new ACCOUNT_USER();
                // userId, accountName and password are taken from the stored account; the reply
                // carries the profile from field 2 onward, and field 1 is not read on success.
                user.userId = database.account.userId;
                user.accountName = database.account.accountName;
                user.password = database.account.password;
                user.nickName = args[2];
                user.phone = args[3];
                user.email = args[4];
                user.realName = args[5];
                user.idCard = args[6];
                user.level = StrCls.parseIntOrZero(args[7]);
                user.points = StrCls.parseIntOrZero(args[8]);
                user.purchasedItems = args[9];
                user.deviceList = args[10];
                boolean present = StrCls.isTrueString(args[11]);
                user.pointsExpireDate = args[12];
                user.balance = args[13];
                user.referralCode = args[14];
                user.referrer = args[15];
                user.totalIncome = StrCls.parseIntOrZero(args[16]);
                user.todayEarned = StrCls.parseIntOrZero(args[17]);
                user.pendingCount = StrCls.parseIntOrZero(args[18]);
                user.alipayAccount = args[19];
                user.alipayName = args[20];
                user.token = args[21];
                user.role = args[22];
                syncClient.setToken(user.accountName);

                // The account is saved before refreshItems and the label updates because they read
                // database.account. present false means the device is not in the account's list,
                // so binding is offered.
                database.saveAccountInfo(user);
                if (!present) {
                    showConfirm("确认", "帐号未绑定当前设备，是否要绑定当前设备？", bindDeviceListener, null);
                }
                refreshItems();
                if (database.isRecommended()) {
                    updateLevelInfo(database.account.level);
                    updateReferralInfo();
                }
            } else if (args[0].equals("fail")) {
                // A failed login clears the stored account; closeListener is passed with the
                // alert, and the method returns true.
                database.clearAccount();
                if (StrCls.isEmpty(args[1])) {
                    showAlert("帐号登录失败", closeListener);
                } else {
                    showAlert(args[1], closeListener);
                }
                return true;
            }
        } else if (messageId == 234) { // 绑定设备后重新刷新帐号信息
            hideWaitMessage();
            if (StrCls.isEmpty(param1)) {
                showAlert("连接服务器失败");
                return false;
            }
            String[] args = StrCls.splitPadded(param1, "|", 20);
            if (args[0].equals("success")) {
                // 绑定成功，刷新帐号信息
                database.account.purchasedItems = args[1];
                // Bind success updates the purchases and the device list, clears the saved right
                // string and resets the sync token before refreshing the rows.
                database.account.deviceList = args[2];
                database.saveAccountInfo();
                keyData.saveRightStr("");        // 清除本地验证数据
                syncClient.setToken(database.account.accountName);
                showAlert("绑定成功");
                refreshItems();
            } else if (args[0].equals("fail")) {
                if (StrCls.isEmpty(args[1])) {
                    showAlert("操作失败");
                } else {
                    showAlert(args[1]);
                }
                return true;
            }
        } else if (messageId == 235) { // 解绑设备
            hideWaitMessage();
            if (StrCls.isEmpty(param1)) {
                showAlert("连接服务器失败");
                return false;
            }
            String[] args = StrCls.splitPadded(param1, "|", 20);
            if (args[0].equals("success")) {
                // 解绑成功，刷新帐号信息
                database.account.purchasedItems = args[1];
                database.account.deviceList = args[2];
                // Unbind success also stores the point total sent by the server and clears the
                // referral code.
                database.account.points = StrCls.parseIntOrZero(args[3]);
                database.saveAccountInfo();
                database.setReferralCode("");
                showAlert("解绑成功");
                refreshItems();
            } else if (args[0].equals("fail")) {
                if (StrCls.isEmpty(args[1])) {
                    showAlert("操作失败");
                } else {
                    showAlert(args[1]);
                }
                return true;
            }
        }
        // Unknown message ids, and replies whose status is neither "success" nor "fail", end here
        // with false.
        return false;
    }
}
