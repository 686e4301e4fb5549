/*
 * Shows the member's referral screen: referral code, balance, a list of level, discount,
 * commission, customer and income rows, and an editable intro text. The constructor builds the
 * fixed rows from the local account through buildInfoItems and refreshInfoList, then asks the sync
 * client for totals. The reply reaches onMessage, which fills four labels captured while the rows
 * were built. Tapping a row opens a level, customer or commission-order dialog, picking the row by
 * its title text.
 */
package com.elnelor.account;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;

import com.elnelor.common.CGRect;
import com.elnelor.common.DebugCls;
import com.elnelor.common.KEY_VALUE_INFO;
import com.elnelor.common.StrCls;
import com.elnelor.data.GlobalCache;
import com.elnelor.data.KeyData;
import com.elnelor.data.LocalDatabase;
import com.elnelor.data.SyncClient;
import com.elnelor.fsui.BaseDialog;
import com.elnelor.fsui.fsImage;
import com.elnelor.fsui.fsItemView;
import com.elnelor.fsui.fsLabel;
import com.elnelor.fsui.fsListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared services come from the GlobalCache fields declared at the end of the class.
 */
public class RecommendDialog extends BaseDialog {
    /**
     * Rows in display order; each row is matched later by its title string in value, so titles
     * must stay unique and equal to the literals checked in refreshInfoList and the click
     * listener.
     */
    List<KEY_VALUE_INFO> infoList = new ArrayList<KEY_VALUE_INFO>();
    fsListView listView;
    int itemHeight;

    /**
     * Field initializers, including localDatabase and syncClient, run after super() returns and
     * before this body, so they are usable here.
     */
    public RecommendDialog(Context ctx, Resources res, Handler hld, CGRect bounds) {
        super(ctx, res, hld, bounds);

        // Keeps a 640-unit design width and scales the height to the screen ratio, e.g. bounds
        // 1080x1920 give 640x1137.
        setDesignSize(640, (int) (bounds.height * 640.0F / bounds.width));
        addFullImage("word_back.png");
        addBackHomeButton();

        addLabel("我的推荐码:" + localDatabase.account.referralCode, makeCellRect(origin.x, isNarrowScreen() ? 30 : 60, 360, 30), Color.BLACK, isNarrowScreen() ? 18 : 24, 0).bold = true;
        String balanceStr = String.format("余额:%s元", localDatabase.account.balance);
        addLabel(balanceStr, makeCellRect(origin.x, isNarrowScreen() ? 70 : 120, 360, 30), Color.BLACK, isNarrowScreen() ? 18 : 24, 0).bold = true;
        addButton("提现", origin.x + 200, isNarrowScreen() ? 70 : 120, isNarrowScreen() ? 70 : 100, isNarrowScreen() ? 40 : 60, "button_n.png", "button_n.png", withdrawClickListener);

        int topV = (isNarrowScreen() ? 100 : 170);
        addPicture("blue_line.png", origin.x, topV, 640, 5); //蓝线
        int itemH = (isNarrowScreen() ? 50 : 70);

        int listHeight = (isNarrowScreen() ? 370 : 500);
        // The y passed is topV plus half the list height, e.g. 170 + 250 = 420 on wide screens.
        listView = new fsListView(makeCellRect(origin.x, topV + listHeight / 2, 640, listHeight));
        listView.itemSize = (int) scaleYValue(itemH);
        addView(listView);

        // Must run before the request on the last line so the income and customer labels exist
        // when the reply arrives.
        buildInfoItems(); //填充listView项目内容

        addHighlightButton("点击查看详细的推荐说明", origin.x, this.bounds.getBottom() - 30, 400, 40, introduceClickListener);

        // Fills the space left below the list minus 100 units; with a bottom of 1137 on a wide
        // screen, the height is 1137-170-500-100 = 367 and the centre y is 1137-183-100 = 854.
        int textHeight = this.bounds.getBottom() - topV - listHeight - 100;
        int textY = this.bounds.getBottom() - textHeight / 2 - 100;

        String introText = "        会员等级越高自己购买时折扣越多，推荐给他人下载并填写您的推荐码注册成为会员，可以获得其购买交易的佣金分成，自己的会员等级越高佣金分成比例越高。\r\n";
        introText += "        您可以把APP下载二维码和您的推荐码发到微信群，朋友圈，微博中，也可以放入抖音，快手等短视频中，只要别人下载并填写您的推荐码注册成为会员您就有希望不断获得佣金分成收益。\r\n";
        introText += " 【推荐他人购买】\r\n";
        introText += "         普通会员推荐他人注册成为会员，并使用扫码购买，新客户可获得95折的额外折扣。推荐人可获得相应会员成长值，但不能获得佣金。\r\n";
        introText += "        黄金会员以上等级，推荐他人注册成为会员，并使用扫码购买，新客户可获得95折的额外折扣。同时推荐人可获得相应会员成长值，还能获得佣金。\r\n";
        introText += "        黄金会员可获得10%佣金，铂金会员可获得20%佣金，钻石会员可获得30%佣金。以后客户使用他的会员帐号购买，推荐人也能继续获得佣金。";
        // The built-in text is passed with the config key, and whatever text comes back is what
        // the edit box shows.
        introText = localDatabase.getTextConfig("Recommend_Android", introText);
        addEdit(introText, origin.x, textY, 620, textHeight);

        // The reply is handled asynchronously in onMessage under id 242.
        syncClient.recommendTotal(localDatabase.account.accountName, localDatabase.account.accountName, localDatabase.account.referralCode, hld);
    }

    /**
     * Stores the row title in value, the main value in key and the small note in info, matching
     * how refreshInfoList lays them out.
     */
    void addInfoItem(String text, String subText, String info) {
        KEY_VALUE_INFO item = new KEY_VALUE_INFO();
        item.value = text;
        item.key = subText;
        item.info = info;
        infoList.add(item);
    }

    /**
     * A next-level note is added only when nextLevelGrowth is positive; otherwise the note is
     * empty.
     */
    void buildInfoItems() {
        int curLevel = localDatabase.account.level;
        String curLevelName = localDatabase.getMemberLevelName(curLevel); //根据等级编号得到等级名称
        int nextLevel = curLevel + 1;
        String nextLevelName = localDatabase.getMemberLevelName(curLevel + 1);
        // The points still needed are target minus current growth, e.g. 500 - 320 = 180.
        String nextText = localDatabase.account.nextLevelGrowth > 0 ? String.format("下一等级：%s(您还需要%d点成长值可升级)", nextLevelName, localDatabase.account.nextLevelGrowth - localDatabase.account.growth) : "";
        addInfoItem("会员等级：", curLevelName, nextText);

        //扫码购买折扣
        String valueText = localDatabase.getDiscountText(curLevel, localDatabase.account.referrer);
        // An empty discount text is replaced by a no-discount message; the next-level lookup
        // passes an empty referrer instead of the account's.
        if (valueText.equals("")) valueText = "您目前扫码购买没有折扣";
        nextText = localDatabase.account.nextLevelGrowth > 0 ? String.format("下一等级：%s扫码购买折扣为%s", nextLevelName, localDatabase.getDiscountText(nextLevel, "")) : "";
        addInfoItem("扫码购买折扣：", valueText, nextText);

        //推荐获得佣金
        int sharePercent = localDatabase.getDiscountAmount(curLevel);
        // For example, 20 becomes "20 %", while 0 or less shows that no commission is earned yet.
        valueText = (sharePercent > 0) ? StrCls.intToString(sharePercent) + " %" : "您目前还不能获得佣金";
        nextText = localDatabase.account.nextLevelGrowth > 0 ? String.format("下一等级：%s推荐佣金为%d%%", nextLevelName, localDatabase.getDiscountAmount(nextLevel)) : "";
        addInfoItem("推荐佣金：", valueText, nextText);

        // These four rows start blank and get their numbers only from the server reply in
        // onMessage.
        addInfoItem("我的客户：", "", ""); //注册会员总数
        addInfoItem("本月收益：", "", "");
        addInfoItem("今年收益：", "", "");
        addInfoItem("累计收益：", "", "");

        refreshInfoList();
    }

    /**
     * Clears the list first so a repeated call rebuilds rather than appends rows.
     */
    void refreshInfoList() {
        listView.clear();

        fsItemView itemView;
        CGRect rect, rect2;
        for (int index = 0; index < infoList.size(); index++) {
            KEY_VALUE_INFO info = infoList.get(index);

            rect = CGRectMake(0, 0, 640, itemHeight);
            itemView = new fsItemView(rect, context);
            // The row index is the key the click listener uses to look the row back up in
            // infoList.
            itemView.setItemClickListener(index, itemClickListener); //每一行都设置这个
            //显示当前行主文本
            rect = CGRectMake(30, isNarrowScreen() ? 5 : 10, 250, 30);
            fsLabel lbl = new fsLabel(rect);
            lbl.textSize = isNarrowScreen() ? 13 : 18;
            lbl.text = info.value;
            itemView.addView(lbl);

            //显示当前行附加文本
            rect2 = CGRectMake(250, isNarrowScreen() ? 5 : 10, 300, 30);
            lbl = new fsLabel(rect2);

            lbl.textSize = isNarrowScreen() ? 13 : 18;
            lbl.text = info.key;
            itemView.addView(lbl);
            // Keeps a reference to the value label so onMessage can overwrite it in place later.
            if (info.value.equals("我的客户：")) {
                customerCountLabel = lbl; //后面取服务端返回的人数
            }
            if (info.value.equals("本月收益：")) {
                monthIncomeLabel = lbl; //后面取服务端返回的收益
            }
            if (info.value.equals("今年收益：")) {
                yearIncomeLabel = lbl; //后面取服务端返回的收益
            }
            if (info.value.equals("累计收益：")) {
                cumulativeIncomeLabel = lbl; //后面取服务端返回的收益
            }

            //显示附加说明
            rect = CGRectMake(200, (isNarrowScreen() ? 25 : 40), 600, 30);
            lbl = new fsLabel(rect);
            lbl.textSize = isNarrowScreen() ? 8 : 12;
            lbl.text = info.info;
            itemView.addView(lbl);

            //增加右侧箭头
            if (info.value.equals("会员等级：") || info.value.equals("我的客户：") || info.value.indexOf("收益") >= 0) {
                rect = CGRectMake(isNarrowScreen() ? 600 : 580, (isNarrowScreen() ? 20 : 30), (isNarrowScreen() ? 10 : 19), isNarrowScreen() ? 20 : 30);
                fsImage arrow = new fsImage(rect);
                arrow.loadImage("cxz_common_arrow.png");
                itemView.addView(arrow);
            }

            //增加一条细线
            rect = CGRectMake(20, (isNarrowScreen() ? 7 : 27), 600, 50);
            fsImage line = new fsImage(rect);
            line.loadImage("line_70.png");
            itemView.addView(line);

            listView.addItem(itemView);
        }
    } //end void refreshInfoList()

    @Override
    public boolean onMessage(int id, String content) {
        //服务端返回收益和客户人数
        if (id == 242) {
            hideWaitMessage();
            if (StrCls.isEmpty(content)) return false;
            // Fields 1 to 4 are month, year and cumulative income and then the customer count;
            // e.g. "success|12.5|80|300|7" shows 12.5, 80 and 300 yuan and 7 people.
            String[] fields = StrCls.splitPadded(content, "|", 20);
            // Any first field other than "success" leaves the labels unchanged.
            if (fields[0].equals("success")) {
                monthIncomeLabel.text = fields[1] + " 元";
                yearIncomeLabel.text = fields[2] + " 元";
                cumulativeIncomeLabel.text = fields[3] + " 元";
                customerCountLabel.text = fields[4] + " 人";
            }
        }
        return false;
    }

    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                showWaitMessage("请等待...");
                KEY_VALUE_INFO item = null;
                // An unparseable tag yields index 0, the member-level row.
                int index = StrCls.parseIntOrZero(view.getTag().toString());
                item = infoList.get(index);
                if (item.value.equals("会员等级：")) {
                    LevelDialog dlg = new LevelDialog(context, resources, handler, localBounds);
                    showDialog(dlg, true);
                } else if (item.value.equals("我的客户：")) {
                    CustomerDialog dlg = new CustomerDialog(context, resources, handler, localBounds);
                    showDialog(dlg, true);
                } else if (item.value.indexOf("收益") >= 0) {
                    // Compares the row's stored key text, not the label text that onMessage
                    // updates.
                    if (item.key.equals("0 元")) {
                        showAlert("您目前还没有推荐收益");
                        return;
                    }
                    // Maps the income row to a period: cumulative gives all, this year gives year,
                    // anything else (this month) gives month.
                    String curType = "";
                    if (item.value.equals("累计收益：")) {
                        curType = "all";
                    } else if (item.value.equals("今年收益：")) {
                        curType = "year";
                    } else {
                        curType = "month";
                    }
                    // The period and the commission mode are written into shared localDatabase
                    // fields before the order dialog is constructed.
                    localDatabase.bookImageUrl = curType;
                    localDatabase.bookSubtitle = "commission"; //佣金收益
                    CommissionOrderDialog dlg = new CommissionOrderDialog(context, resources, handler, localBounds);
                    showDialog(dlg, true);
                }
            } catch (Exception err) {
                err.printStackTrace();
            }
            // Runs after any exception is caught, so the wait message is cleared in that case too.
            hideWaitMessage();
        }
    };
    TextTriple incomeStats = new TextTriple();
    /**
     * The withdraw button only closes this dialog.
     */
    View.OnClickListener withdrawClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                closeDialog();
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
    };
    View.OnClickListener introduceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // Reads the intro text from the main config, with an empty default, and passes it
                // to the app as a message.
                String info = localDatabase.getMainConfig("Recommend", "Introduce", "");
                sendAppMessage(info);
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
    };
    /**
     * References into the process-wide GlobalCache, shared with every other dialog that reads the
     * same cache.
     */
    SyncClient syncClient = GlobalCache.syncClient;
    LocalDatabase localDatabase = GlobalCache.localDb;
    KeyData keyData = GlobalCache.keyData;
    DebugCls debugHelper = GlobalCache.debugLog;
    /**
     * Set by refreshInfoList and written by onMessage; they stay null until the list has been
     * built.
     */
    fsLabel cumulativeIncomeLabel;
    fsLabel customerCountLabel;
    fsLabel monthIncomeLabel;
    fsLabel yearIncomeLabel;

}
