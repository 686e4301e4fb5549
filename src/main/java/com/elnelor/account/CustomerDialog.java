/*
 * Lists the customers referred by the current account. The constructor lays out a header line and
 * a list area as CommissionOrderDialog does and asks SyncClient for the account's customer list.
 * onMessage handles the reply as message 250: it parses each record into customerList and calls
 * refreshItems, which builds one 100-unit row per customer.
 */
package com.elnelor.account;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;

import com.elnelor.common.CGRect;
import com.elnelor.common.DebugCls;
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
import com.elnelor.struct.CUSTOMER_INFO;

import java.util.ArrayList;
import java.util.List;

public class CustomerDialog extends BaseDialog
{
	fsListView listView;
	List<CUSTOMER_INFO> customerList = new ArrayList<CUSTOMER_INFO>();
	int recordCount;

	SyncClient syncClient;
	LocalDatabase localDatabase;
	KeyData keyData;
	DebugCls debugger;
	
	int itemHeight;
	String cacheFilePath;
	
	public CustomerDialog(Context ctx, Resources res, Handler handler, CGRect frame)
	{
		super(ctx, res, handler, frame);
		syncClient = GlobalCache.syncClient;
		localDatabase = GlobalCache.localDb;
		keyData = GlobalCache.keyData;
		debugger = GlobalCache.debugLog;
		
		setDesignSize(640, (int)(bounds.height*640.0f/bounds.width));
		addFullImage("word_back.png");
		addBackHomeButton();
		
		addNoticeLabel("我推荐的客户");
		
		int spTop = 100;
		addPicture("blue_line.png", origin.x, spTop, 640, 5);
		
		int vTop = spTop, vHeight = bounds.getBottom() - vTop;
		// As in CommissionOrderDialog, the list is placed by its centre, so it spans from the line
		// down to the bottom.
		vTop += vHeight/2;
		itemHeight = 100;
		listView = new fsListView(makeCellRect(origin.x, vTop, 640, vHeight));
		listView.itemSize = (int)scaleYValue(itemHeight);
		addView(listView);
		
		// No wait message is shown here, though onMessage still hides one.
		syncClient.customerList(localDatabase.account.accountName, "", handler);
	}
	
	/**
	 * Rebuilds all rows from customerList: an optional level icon at the left, then name, growth
	 * and registration date at x 50, 200 and 350.
	 */
	void refreshItems()
	{
		listView.clear();
		for (int i=0; i<customerList.size(); i++) {
			CUSTOMER_INFO custInfo = customerList.get(i);
			
			fsItemView iView = new fsItemView(CGRectMake(0,0,640,itemHeight), context);
			int left = 50;
			fsLabel label;
			 
			// Level 0 or below leaves the icon space empty.
			if (custInfo.level > 0) {
				String levelPic = String.format("level%d_icon.png", custInfo.level);
				fsImage image = new fsImage(CGRectMake(10, 20, 40, 40));
				image.loadImage(levelPic);
				iView.addView(image);
			}
			
			label = new fsLabel(CGRectMake(left, 25, 200, 30));
			label.textSize = 20;
			label.text = custInfo.memberName;
			iView.addView(label);
			left += 150;
			
			label = new fsLabel(CGRectMake(left, 25, 250, 30));
			label.textSize = 20;
			label.text = String.format("成长：%d", custInfo.growth);
			iView.addView(label);
			left += 150;
			
			label = new fsLabel(CGRectMake(left, 25, 300, 30));
			label.textSize = 20;
			label.text = String.format("注册日期：%s", custInfo.regDate);
			iView.addView(label);
			
			// 划线
			int top = 50;
			fsImage image = new fsImage(CGRectMake(10, top, 620, 50));
			image.loadImage("line_70.png");
			iView.addView(image);
			
			listView.addItem(iView);
		}
	}
	
	@Override
	public boolean onMessage(int what, String message)
	{
		// On message 250 the wait message is hidden; an empty reply leaves the list unchanged.
		if (what==250) {
			hideWaitMessage();
			if (StrCls.isEmpty(message)) {
				return false;
			}
			String[] parts = StrCls.splitPadded(message, "|", 100);
			if (parts[0].equals("success")) {
				int count = StrCls.parseIntOrZero(parts[1]);
				// count comes from the server. The split pads to 100 parts and keeps any beyond, so
				// each record the reply holds is indexable.
				for (int i=0; i<count; i++) {
					String sText = parts[i + 2];
					// Each record is name,level,growth,date; padding to 20 fields means a short
					// record gives empty fields, and unparsable numbers become 0.
					String[] p = StrCls.splitPadded(sText, ",", 20);
					CUSTOMER_INFO custInfo = new CUSTOMER_INFO();
					custInfo.memberName = p[0];
					custInfo.level = StrCls.parseIntOrZero(p[1]);
					custInfo.growth = StrCls.parseIntOrZero(p[2]);
					custInfo.regDate = p[3];
					// Records are appended to whatever customerList already holds, and the rows
					// are redrawn once after the loop.
					customerList.add(custInfo);
				}
				refreshItems();
			}
		}
		return false;
	}
}
