/*
 * Shows the account's balance transaction history, either purchase records or general balance
 * records, chosen by localDatabase.bookSubtitle. Records are cached in a per-type, per-phone file.
 * The constructor loads that cache and asks the server for records since a computed start time.
 * onMessage (message 244) writes the returned records into the cache file and then always reloads
 * the list from the file. refreshList rebuilds the rows from transList.
 */
package com.elnelor.account;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;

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
import com.elnelor.struct.ACCOUNT_TRANS_INFO;

import java.util.ArrayList;
import java.util.List;

public class AccountTransDialog extends BaseDialog {
	//全局类
	SyncClient syncClient = GlobalCache.syncClient;
	LocalDatabase localDatabase = GlobalCache.localDb;
	KeyData keyData = GlobalCache.keyData;
	DebugCls debugLog = GlobalCache.debugLog;
	
	//界面元素
	fsListView listView;
	/**
	 * The cache file path; its name combines the transaction type and the account phone.
	 */
	String cachePath;
	int itemHeight;
	List<ACCOUNT_TRANS_INFO> transList = new ArrayList<ACCOUNT_TRANS_INFO>();
	int transCount;
	String transType;
	String spareText;
	
	/*================================
	* 初始化视图
	================================*/
	public AccountTransDialog(Context context, Resources resources, Handler handler, CGRect bounds) {
		super(context, resources, handler, bounds);
		int height = (int)(this.bounds.height*640.0f/this.bounds.width);
		setDesignSize(640, height);
		addFullImage("word_back.png");
		
		//左上角、顶部按钮
		addBackHomeButton();
		
		transType = localDatabase.bookSubtitle;
		// The "buy" type gets the purchase title; any other value gets the general balance title.
		if( transType.equals("buy") )
			addNoticeLabel("余额购买交易记录");
		else
			addNoticeLabel("帐户余额交易记录");
		
		//分割线
		addPicture("blue_line.png", origin.x, 100, 640, 5);
		
		/*================================
		* 创建列表
		================================*/
		itemHeight = 100;
		int listTop = 100;
		// The list runs from listTop down to the bottom of the bounds; makeCellRect receives its
		// centre Y.
		int listHeight = this.bounds.getBottom()-listTop;
		int listCenterY = listTop+listHeight/2;
		listView = new fsListView(makeCellRect(origin.x, listCenterY, 640, listHeight));
		// Row height is converted from design units to screen units.
		listView.itemSize = (int)scaleYValue(itemHeight);
		addView(listView);
		
		//本地数据
		cachePath = BaseDB.dataDir + String.format("account_%s_%s.txt", transType, localDatabase.account.phone);
		transCount = localDatabase.loadAccountTrans(cachePath, transList);
		// An empty cache leaves the timestamp empty for the request.
		String timestamp = "";
		if( transCount > 0 ) {
			//缓存最新时间戳
			long timestampMax = StrCls.parseDateToMillis(transList.get(0).time) / 1000L;
			long thirtyDaysAgo = syncClient.getServerTime()-2592000;
			// 2592000 seconds is 30 days, so the request starts at the earlier of the two times.
			// If the newest cached record is 5 days old, records from the last 30 days are
			// requested again. If it is 40 days old, the request starts at that record's time.
			if( timestampMax > thirtyDaysAgo ) 
				timestamp = StrCls.formatMillis(thirtyDaysAgo*1000L);
			else
				timestamp = StrCls.formatMillis(timestampMax*1000L);
		}
		
		//发送请求
		syncClient.accountTrans(transType, timestamp, handler);
	}

	/*================================
	* 刷新数据
	================================*/
	void refreshList() {
		// Clears the old rows so rows are never duplicated when the list is rebuilt.
		listView.clear();
		for(int i = 0 ; i < transList.size() ; i++ ) {
			ACCOUNT_TRANS_INFO trans = transList.get(i);
			fsItemView itemView = new fsItemView(CGRectMake(0,0,640,itemHeight), context);
			String title = trans.title;
			// A remark is appended after a colon, and status 0 adds a pending prefix: title "充值"
			// with remark "abc" and status 0 shows "[待处理]充值:abc".
			if( !StrCls.isEmpty(trans.remark))
				title += ":" + trans.remark;
			if( trans.status == 0 )
				title = "[待处理]" + title;
			fsLabel titleLabel = new fsLabel(CGRectMake(30, 10, 490, 30));
			titleLabel.textSize = 20;
			titleLabel.text = title;
			itemView.addView(titleLabel);
			
			fsLabel timeLabel = new fsLabel(CGRectMake(30, 50, 250, 30));
			timeLabel.textSize = 17;
			timeLabel.text = trans.time;
			itemView.addView(timeLabel);
			
			fsLabel amountLabel = new fsLabel(CGRectMake(500, 10, 250, 30));
			amountLabel.textSize = 24;
			amountLabel.bold = true;
			amountLabel.text = String.format("%s 元", trans.transGrade);
			itemView.addView(amountLabel);
			
			fsLabel balanceLabel = new fsLabel(CGRectMake(500, 50, 250, 30));
			balanceLabel.textSize = 17;
			balanceLabel.text = String.format("余额:%s 元", trans.balance);
			itemView.addView(balanceLabel);
			
			fsImage lineImage = new fsImage(CGRectMake(10, 50, 620, 50));
			lineImage.loadImage("line_70.png");
			itemView.addView(lineImage);
			listView.addItem(itemView);
		}
	}
	
	//返回消息
	@Override
	public boolean onMessage(int msg, String data) {
		if( msg == 244 ) {
			hideWaitMessage();
			if( !StrCls.isEmpty(data) ) {
				// On success, values[1] is the record count and the records follow from values[2].
				String[] values = StrCls.splitPadded(data, "|", 100);
				if( values[0].equals("success")) {
					int count = StrCls.parseIntOrZero(values[1]);
					for(int i = 0 ; i < count ; i++ ) {					
						String[] transInfo = StrCls.splitPadded(values[i+2], ",", 20);
						// Each record is stored under section transType, keyed by its first comma
						// field, with the whole record as the value. A returned record with an
						// existing key overwrites the cached one.
						FileCls.writeIniValue(cachePath, transType, transInfo[0], values[i+2]);
					}
				}
			}
			// Runs on success, failure and empty replies alike, so the list always shows whatever
			// the cache file holds.
			transCount = localDatabase.loadAccountTrans(cachePath, transList);
			refreshList();
		}
		return false;
	}
}
