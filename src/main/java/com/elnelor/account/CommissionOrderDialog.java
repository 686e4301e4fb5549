/*
 * Shows the current account's order records, either scan-pay orders or referral commission
 * records, as a scrolling list. The constructor reads the order type and time range from fields of
 * the shared LocalDatabase, fills the list from a cache file for that type and account, then asks
 * SyncClient for records and shows a wait message. onMessage handles the reply as message 243: it
 * writes each record into the cache file, reloads the filtered list and calls refreshItems to
 * rebuild the rows. Row buttons and row clicks both go to refundClickListener, which checks the
 * refund window again before opening RefundDialog.
 */
package com.elnelor.account;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.View;

import com.elnelor.common.CGRect;
import com.elnelor.common.DebugCls;
import com.elnelor.common.FileCls;
import com.elnelor.common.StrCls;
import com.elnelor.data.BaseDB;
import com.elnelor.data.GlobalCache;
import com.elnelor.data.KeyData;
import com.elnelor.data.LocalDatabase;
import com.elnelor.data.SyncClient;
import com.elnelor.fsui.BaseDialog;
import com.elnelor.fsui.fsImage;
import com.elnelor.fsui.fsItemView;
import com.elnelor.fsui.fsLabel;
import com.elnelor.fsui.fsListView;
import com.elnelor.struct.SCAN_PAY_INFO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommissionOrderDialog extends BaseDialog
{
	fsListView listView;
	List<SCAN_PAY_INFO> scanPayInfos = new ArrayList<SCAN_PAY_INFO>();
	int recordCount;
	String cacheFilePath;
	DebugCls debugger;
	
	SyncClient syncClient;
	LocalDatabase localDatabase;
	KeyData keyData;
	
	int itemHeight;
	String orderType;
	String timeRange;
	
	public CommissionOrderDialog(Context ctx, Resources res, Handler handler, CGRect frame)
	{
		super(ctx, res, handler, frame);
		syncClient = GlobalCache.syncClient;
		localDatabase = GlobalCache.localDb;
		keyData = GlobalCache.keyData;
		debugger = GlobalCache.debugLog;
		
		// Keeps a 640-unit design width and scales the design height by the screen's aspect ratio,
		// e.g. a 1080x1920 screen gives 640 by 1920*640/1080 = 1137.
		setDesignSize(640, (int)(bounds.height*640.0f/bounds.width));
		addFullImage("word_back.png");
		addBackHomeButton();
		
		// The order type and range come from LocalDatabase's book fields, so the caller must set
		// them before creating this dialog.
		orderType = localDatabase.bookSubtitle;
		timeRange = localDatabase.bookImageUrl;
		
		// A scanorder type takes the scan-trade title whatever the range; for any other type, a
		// range other than month, year or all leaves the notice empty.
		String notice = orderType.equals("scanorder") ? "扫码交易记录"
				: timeRange.equals("month") ? "本月推荐收益记录"
				: timeRange.equals("year") ? "今年推荐收益记录"
				: timeRange.equals("all") ? "所有推荐收益记录"
				: "";
		addNoticeLabel(notice);
		
		int spTop = 100;
		addPicture("blue_line.png", origin.x, spTop, 640, 5);
		
		int vTop = spTop, vHeight = bounds.getBottom() - vTop;
		// makeCellRect places the list by its centre, halfway down the space below the line, so
		// with the full remaining height it fills that space from spTop to the bottom.
		vTop += vHeight/2;
		itemHeight = 180;
		listView = new fsListView(makeCellRect(origin.x, vTop, 640, vHeight));
		listView.itemSize = (int)scaleYValue(itemHeight);
		addView(listView);
		
		// One cache file per order type and account, e.g. type scanorder and account name x give
		// scanorder_x.txt under BaseDB.dataDir.
		cacheFilePath = BaseDB.dataDir + String.format("%s_%s.txt", orderType, localDatabase.account.accountName);
		
		Date now=new Date();
		int year = StrCls.getYear(now);
		int month = StrCls.getMonth(now);
		String orderTime = "";
		// The cutoff is the first day of the current month or year, e.g. month 3 of year Y gives
		// Y-03-01; any other range, such as all, leaves it empty.
		if (timeRange.equals("month")) {
			orderTime = String.format("%d-%02d-01", year, month);
		} else if (timeRange.equals("year")) {
			orderTime = String.format("%d-01-01", year);
		}
		
		// 取缓存
		String timeStamp = "";
		// Fills scanPayInfos from the cache file for this type and cutoff, and returns the count.
		recordCount = localDatabase.loadScanPayInfos(cacheFilePath, orderType, orderTime, scanPayInfos);
		// With cached records, the first record's order time is sent to the server as the
		// timestamp; with none, an empty timestamp is sent.
		if (recordCount > 0) {
			SCAN_PAY_INFO spInfo = scanPayInfos.get(0);
			orderTime = spInfo.orderTime;
			timeStamp = orderTime;
		}
		
		syncClient.transOrder(localDatabase.account.userId, localDatabase.account.token, localDatabase.account.accountName, orderType, timeRange, timeStamp, handler);
		showWaitMessage("请等待...");
	}
	
	@Override
	public void onHook()
	{
	}
	
	/**
	 * Rebuilds every row from scanPayInfos; each row is 180 design units tall, with text lines
	 * stacked 40 units apart from top 10.
	 */
	void refreshItems()
	{
		listView.clear();
		for (int i=0; i<scanPayInfos.size(); i++) {
			SCAN_PAY_INFO spInfo = scanPayInfos.get(i);
			
			fsItemView iView = new fsItemView(CGRectMake(0,0,640,itemHeight), context);
			// A click on the whole row also goes to refundClickListener, which does its own
			// eligibility check.
			iView.setItemClickListener(i, refundClickListener);
			int top = 10, interval = 40;
			int left = 10;
			
			fsLabel label = new fsLabel(CGRectMake(left, top, 400, 30));
			label.textSize = 18;
			label.text = String.format("交易编号: %s", spInfo.orderId);
			iView.addView(label);
			top += interval;
			
			label = new fsLabel(CGRectMake(left, top, 600, 30));
			label.textSize = 18;
			label.text = spInfo.productName;
			iView.addView(label);
			top += interval;
			
			label = new fsLabel(CGRectMake(left, top, 300, 30));
			label.textSize = 18;
			label.text = String.format("交易日期: %s", spInfo.orderTime);
			iView.addView(label);
			
			// 显示交易状态
			String statusText = spInfo.status<9 ? "已付款"
					: spInfo.status==9 ? "退款处理中"
					: spInfo.status==10 ? "交易成功"
					: "交易关闭";
			// Status below 9 reads as paid, 9 as refund in progress, 10 as success and anything
			// above 10 as closed; this label sits at the row's top right.
			label = new fsLabel(CGRectMake(500, 10, 300, 30));
			label.textSize = 18;
			label.text = statusText;
			label.textColor = 0xFF0000FF;
			// Only status 9 and 11 turn red; e.g. status 12 still reads closed but stays blue.
			if (spInfo.status==9 || spInfo.status==11) {
				label.textColor = 0xFFFF0000;
			}
			iView.addView(label);
			top += interval;

			label = new fsLabel(CGRectMake(left, top, 300, 30));
			label.textSize = 18;
			label.text = String.format("价格: %d元", spInfo.price);
			iView.addView(label);
			
			// Scan orders show the paid amount and possibly a refund button; commission records
			// show member, level and commission instead.
			if (orderType.equals("scanorder")) {
				label = new fsLabel(CGRectMake(200, top, 300, 30));
				label.textSize = 18;
				label.text = String.format("实际付款: %s元", spInfo.actualPayment);
				iView.addView(label);
				
				// 可退款(7天内)
				if (spInfo.status==10 || spInfo.status<9) {
					// The order time is turned into seconds and compared with the server time, so
					// a refund is offered only within 7*24*3600 = 604800 seconds of the order.
					long timeMillis = StrCls.parseDateToMillis(spInfo.orderTime);
					long timeSec = timeMillis / 1000;
					if (syncClient.getServerTime() - timeSec < 7*24*3600) {
						// The button's tag is the row index as text, which the listener parses
						// back; the growth label moves up 50 units to clear the button.
						iView.addButton("退款", CGRectMake(550, top-10, 80, 50), "button_n.png", "button_p.png", refundClickListener).setTag(StrCls.intToString(i));
						label = new fsLabel(CGRectMake(500, top-50, 300, 30));
						label.textSize = 18;
						label.text = String.format("成长: %d", spInfo.growth);
						iView.addView(label);
					} else {
						// Outside the window the growth label stays on the price line; rows with
						// status 9 or above 10 show no growth at all.
						label = new fsLabel(CGRectMake(500, top, 300, 30));
						label.textSize = 18;
						label.text = String.format("成长: %d", spInfo.growth);
						iView.addView(label);
					}
				}
			} else {
				// 用户名
				label = new fsLabel(CGRectMake(420, top-40, 300, 30));
				label.textSize = 18;
				label.text = String.format("会员: %s", spInfo.memberName);
				iView.addView(label);
				
				// 显示用户等级
				if (spInfo.level > 0) {
					// Level n picks level<n>_icon.png; level 0 or below shows no icon.
					String levelPic = String.format("level%d_icon.png", spInfo.level);
					fsImage image = new fsImage(CGRectMake(580, top-40, 40, 40));
					image.loadImage(levelPic);
					iView.addView(image);
				}
				
				label = new fsLabel(CGRectMake(450, top, 300, 30));
				label.textSize = 18;
				label.text = String.format("佣金: %s元", spInfo.commission);
				label.textColor = 0xFF0000FF;
				iView.addView(label);
			}

			// 划线
			fsImage image = new fsImage(CGRectMake(10, top, 620, 50));
			// The divider is placed at the top of the last text line and is 50 units tall.
			image.loadImage("line_70.png");
			iView.addView(image);
			
			listView.addItem(iView);
		}
	}
	
	/**
	 * Takes the record index from the clicked view's tag and maps it back into scanPayInfos.
	 */
	View.OnClickListener refundClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				Object obj = v.getTag();
				int index = StrCls.parseIntOrZero(obj.toString());
				SCAN_PAY_INFO spInfo = scanPayInfos.get(index);
				// Repeats the row's checks, so a click on a row without a button, or after the
				// 7-day window has passed, opens nothing.
				if (orderType.equals("scanorder") && (spInfo.status==10 || spInfo.status<9)) {
					long timeMillis = StrCls.parseDateToMillis(spInfo.orderTime);
					long timeSec = timeMillis / 1000;
					if (syncClient.getServerTime() - timeSec < 7*24*3600) {
						showWaitMessage("请等待...");
						// The selected order id is left in localDatabase.bookCoverUrl before
						// RefundDialog is created.
						localDatabase.bookCoverUrl = spInfo.orderId;
						RefundDialog dlg = new RefundDialog(context, resources, handler, localBounds);
						showDialog(dlg, true);
					}
				}
			} catch (Exception e) {
				// Any failure, such as an index outside the list, is only printed; the wait
				// message is still hidden afterwards.
				e.printStackTrace();
			}
			hideWaitMessage();
		}
	};
	
	@Override
	public boolean onMessage(int what, String message)
	{
		hideWaitMessage();
		// Message 243 is the order reply; other codes only hide the wait message and return false.
		if (what == 243) {
			hideWaitMessage();
			if (!StrCls.isEmpty(message)) {
				// A success reply has the form success|count|record|record..., so the count
				// records start at index 2.
				String[] parts = StrCls.splitPadded(message, "|", 100);
				if (parts[0].equals("success")) {
					int count = StrCls.parseIntOrZero(parts[1]);
					for (int i=0; i<count; i++) {
						String[] p = StrCls.splitPadded(parts[i+2], ",", 20);
						// Each record is written whole under the orderType section, keyed by its
						// first field, so a record whose key is already cached replaces the old
						// one.
						FileCls.writeIniValue(cacheFilePath, orderType, p[0], parts[i+2]);
					}
				}
			}
			// The cutoff is worked out again as in the constructor, and the list reloads from the
			// cache, so cached rows still show when the reply is empty or not a success.
			Date now=new Date();
			int year = StrCls.getYear(now);
			int month = StrCls.getMonth(now);
			String orderTime = "";
			if (timeRange.equals("month")) {
				orderTime = String.format("%d-%02d-01", year, month);
			} else if (timeRange.equals("year")) {
				orderTime = String.format("%d-01-01", year);
			}
			
			recordCount = localDatabase.loadScanPayInfos(cacheFilePath, orderType, orderTime, scanPayInfos);
			refreshItems();
		}
		
		return false;
	}
}
