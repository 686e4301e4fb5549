/*
 * Builds a refund-request screen for one scanned-payment order and sends the request to the
 * server. The order id is read from localDatabase.bookCoverUrl, and its details are loaded from a
 * per-account scanorder file and shown as labels. The user picks a reason from a menu, fills the
 * note/account field and password, and presses submit. submitListener checks the input and calls
 * syncClient.refundOrder with the dialog's handler. The reply comes back later through onMessage,
 * which stores the new balances and saves the account.
 */
package com.elnelor.account;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;

import com.elnelor.common.CGRect;
import com.elnelor.common.DebugCls;
import com.elnelor.common.StrCls;
import com.elnelor.data.BaseDB;
import com.elnelor.data.GlobalCache;
import com.elnelor.data.KeyData;
import com.elnelor.data.LocalDatabase;
import com.elnelor.data.SyncClient;
import com.elnelor.fsui.BaseDialog;
import com.elnelor.fsui.fsButton;
import com.elnelor.fsui.fsEdit;
import com.elnelor.fsui.fsLabel;
import com.elnelor.fsui.fsMenu;
import com.elnelor.struct.SCAN_PAY_INFO;

import java.util.ArrayList;
import java.util.List;

public class RefundDialog extends BaseDialog {
	
	/**
	 * Stays null until the first tap on reasonButton builds it; after that the same menu is only
	 * shown or hidden.
	 */
	fsMenu reasonMenu;
	
	// 控件
	fsEdit passwordEdit;
	fsEdit alipayAccountEdit;
	fsButton reasonButton;
	fsLabel noteLabel;
	// 交易订单
	String orderId;
	
	/**
	 * These four are read from GlobalCache when the dialog is created, before the rest of the
	 * constructor body runs, so the constructor can use localDatabase.
	 */
	SyncClient syncClient = GlobalCache.syncClient;
	LocalDatabase localDatabase = GlobalCache.localDb;
	KeyData keyData = GlobalCache.keyData;
	DebugCls debugLog = GlobalCache.debugLog;
	
	public RefundDialog(Context context,Resources resources,Handler handler,CGRect frame){
		super(context,resources,handler,frame);
		
		// Width is fixed at 640 and height keeps the screen's aspect ratio, e.g. bounds 1080x1920
		// give 640*1920/1080 = 1137.
		setDesignSize(640,(int)(640.0f*bounds.height/bounds.width));
		
		addFullImage("word_back.png");
		addBackHomeButton();
		// 标题
		addTitleLabel("申请退款");
		// 交易编号
		orderId = localDatabase.bookCoverUrl;
		
		// The file name is built from the account name, e.g. account "abc" gives dataDir +
		// "scanorder_abc.txt".
		String filePath = BaseDB.dataDir + String.format("scanorder_%s.txt",localDatabase.account.accountName);
		// The order record found here fills every label in the first block below.
		SCAN_PAY_INFO info = localDatabase.loadScanPayInfo(filePath,"scanorder",orderId);
		
		// Narrow screens get a tighter layout; each value below has one narrow and one wide size.
		int left = (isNarrowScreen() ? 400 : 350);
		int gap = (isNarrowScreen() ? 30 : 50);
		int top = (isNarrowScreen() ? 150 : 200);
		int fontSize = (isNarrowScreen() ? 16 : 22);

		addLabel(String.format("交易号: %s",info.orderId),makeCellRect(left,top,500,30),Color.BLACK,fontSize,-1);
		addLabel(info.productName,makeCellRect(left,top+gap,500,30),Color.BLACK,fontSize,-1);
		addLabel(String.format("交易日期: %s",info.orderTime),makeCellRect(left,top+gap*2,500,30),Color.BLACK,fontSize,-1);
		// price goes through %d, so it must be an integer type; actualPayment uses %s.
		addLabel(String.format("价格: %d 元",info.price),makeCellRect(left,top+gap*3,500,30),Color.BLACK,fontSize,-1);
		addLabel(String.format("实际付款: %s 元",info.actualPayment),makeCellRect(left+100,top+gap*3,300,30),Color.BLACK,fontSize,-1);

		// The input block reuses the layout variables with new values; each row sits one gap
		// lower.
		gap = isNarrowScreen() ? 60 : 100;
		int height = (isNarrowScreen() ? 35 : 70);
		int width = (isNarrowScreen() ? 200 : 300);
		left = isNarrowScreen() ? 250 : 140;
		top = isNarrowScreen() ? 300 : 430;

		// 退款原因
		addLabel("退款原因",makeCellRect(left,top,200,height),Color.BLACK,fontSize,-1);
		// The button text starts as "请选择", and submitListener treats that text as "no reason
		// chosen".
		reasonButton = addButton("请选择",origin.x+50,top,width,height,"combobox300.png","combobox300.png",reasonListener);
		reasonButton.textColor = Color.BLACK;
		// 支付宝账户
		noteLabel = addLabel("备注",makeCellRect(left,top+gap,200,height),Color.BLACK,fontSize,-1);
		// Only this field gets keyBoard; the password field is given null instead.
		alipayAccountEdit = new fsEdit(makeCellRect(origin.x+50,top+gap,width,height),context,"edit.png",keyBoard);
		addView(alipayAccountEdit);
		// 密码
		addLabel("密码",makeCellRect(left,top+gap*2,200,height),Color.BLACK,fontSize,-1);
		passwordEdit = new fsEdit(makeCellRect(origin.x+50,top+gap*2,width,height),context,"edit.png",null);
		passwordEdit.masked = true;
		addView(passwordEdit);
		
		// The note text comes from the "Refund" text config, falling back to the literal here; it
		// fills rows 3-4, so submit sits at gap*5.
		addEdit(
				localDatabase.getTextConfig("Refund", 
				"选择退款原因为“重复付款”的退款，申请退款后不会影响已购买的课本使用，但需审核确认后才会退款到会员帐号的余额中。\r\n"+
				"除此以外的原因申请退款，实时到帐退款转入会员帐号的余额中，但同时此交易的课本将会加锁无法使用。"), 
				origin.x, top+gap*3, 600, height);
		
		// 提交按钮
		int bw = (isNarrowScreen() ? 130 : 210);
		int bh = (isNarrowScreen() ? 50 : 80);
		addButton("提交",origin.x, top+gap*5, bw, bh, "button_n.png", "button_p.png", submitListener);
		// 添加键盘
		initKeyBoard();
		addView(keyBoard);
	}
	
	// 显示退款原因菜单，已创建时切换其显示状态
	void showReasonMenu(CGRect frame,int itemHeight,List<String> itemTitleList,int baseIndex){
		try{
			if(reasonMenu != null){
				reasonMenu.visible = reasonMenu.visible? false : true;
				return;
			}
			reasonMenu = new fsMenu(context,resources,frame,"category_back.png",itemHeight,
					isNarrowScreen() ? 14 : 18,Color.BLACK,scaleX,scaleY);
			reasonMenu.onItemClick = menuItemListener;
			addView(reasonMenu);

			// Each item's tag is its index as text, e.g. baseIndex 0 gives "0","1",...;
			// menuItemListener parses it back.
			for(int i=0;i<itemTitleList.size();i++){
				reasonMenu.addItem(itemTitleList.get(i),
						StrCls.intToString(baseIndex+i));
			}
			// populate runs once, after every item is added.
			reasonMenu.populate();
		}catch(Exception e){
		}
	}
	
	
	// 提交按钮
	View.OnClickListener submitListener = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			// Checks run in order: reason chosen, account needed only for "重复付款", password
			// present, password at least 4 characters. The first failure shows an alert and stops.
			try{
				String password = passwordEdit.getText().trim();
				String reason = reasonButton.text;
				String account = alipayAccountEdit.getText().trim();
				
				if(reason.equals("请选择")){
					showAlert("请选择退款原因");
					return;
				}
				if(reason.equals("重复付款") && account.equals("")){
					showAlert("请填写付款的支付宝");
					return;
				}
				if(password.length() == 0){
					showAlert("请输入会员登录密码");
					return;
				}
				// e.g. "abc" is rejected here and nothing is sent to the server.
				if(password.length() < 4){
					showAlert("密码错误");
					return;
				}
				// The result is not returned here; it arrives later as event 247 in onMessage,
				// which hides the wait message.
				syncClient.refundOrder(password,orderId,reason,account,handler);
				showWaitMessageAt("请等待...",30,makeCellRect(origin.x,origin.y,300,80));
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	
	// 退款原因
	View.OnClickListener reasonListener = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			// Reasons come from the System/RefundCause config as a comma list, with the five
			// defaults used when it is missing.
			try{
				List<String> reasonList = new ArrayList<String>();
				StrCls.splitInto(localDatabase.getMainConfig("System","RefundCause",
						"重复付款,不想要了,存在使用故障,和我的课本对不上,其它"),",",reasonList);
				int height = (isNarrowScreen() ? 40 : 80);
				// The menu height is item height times item count, e.g. 5 reasons on a wide screen
				// give 80*5 = 400.
				height *= reasonList.size();
				int x = (isNarrowScreen() ? 270 : 220);
				int y = (isNarrowScreen() ? 315 : 460);
				CGRect frame = new CGRect(x,y,isNarrowScreen() ? 200 : 300,height);
				// 显示
				showReasonMenu(frame,(isNarrowScreen() ? 40 : 80),reasonList,0);
			}catch(Exception e){
			}
		}
	};
	
	View.OnClickListener menuItemListener = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			try{
				// The menu is hidden first, so a pick closes it.
				reasonMenu.visible = false;
				
				// The tag set in showReasonMenu turns back into the item index.
				int index = StrCls.parseIntOrZero(v.getTag().toString());
				reasonButton.text = reasonMenu.getItemText(index);
				// The label switches to ask for the paying account only for "重复付款", matching the
				// check in submitListener.
				if(reasonButton.text.equals("重复付款"))
					noteLabel.text = "付款支付宝";
				else
					noteLabel.text = "备注";
			}catch(Exception e){
			}
		}
	};

	@Override
	public boolean onMessage(int event,String message){
		// Only event 247 is handled. An empty reply means the server was not reached.
		if(event == 247){// 申请退款
			hideWaitMessage();
			if(StrCls.isEmpty(message)){
				showAlert("连接服务器失败");
				return false;
			}
			// The reply is split on "|" into 20 slots; success replies read slot 1 as a message,
			// slot 2 as the balance and slot 3 as the frozen balance.
			String data[] = StrCls.splitPadded(message,"|",20);
			if(data[0].equals("success")){
				// Balance is kept as text, while frozenBalance is parsed to an int; both are saved
				// before the alert shows.
				localDatabase.account.balance = data[2];
				localDatabase.account.frozenBalance = StrCls.parseIntOrZero(data[3]);
				localDatabase.saveAccountInfo();

				// An empty message slot falls back to the default success text; closeListener is
				// passed to the alert either way.
				if(data[1].equals("")){
					showAlert("退款成功", closeListener);
				}
				else{
					showAlert(data[1], closeListener);
				}
			}
			else if(data[0].equals("fail")){
				// Replies that start with neither "success" nor "fail" show nothing.
				if(data[1].equals("")){
					showAlert("提现申请失败");
				}
				else
					showAlert(data[1]);
			}
		}
		// Returns false in every case.
		return false;
	}

}
