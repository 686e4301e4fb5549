/*
 * Builds a withdraw-to-account screen that shows the current balance, a masked account and the fee
 * rule, and takes an amount, remark and password. The record button opens AccountTransDialog. The
 * withdraw button checks the amount against the stored balance, including a fee reserve, and
 * checks the password against the one stored locally. Only then does it call
 * syncClient.transToAlipay. The server's reply arrives as event 246 in onMessage, which stores the
 * new balance.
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
import com.elnelor.data.GlobalCache;
import com.elnelor.data.KeyData;
import com.elnelor.data.LocalDatabase;
import com.elnelor.data.SyncClient;
import com.elnelor.fsui.BaseDialog;
import com.elnelor.fsui.fsEdit;
import com.elnelor.fsui.fsKeyBoard;

public class TransAlipayDialog extends BaseDialog {
	
	fsEdit accountEdit;
	fsEdit amountEdit;
	fsEdit remarkEdit;
	fsEdit passwordEdit;
	
	SyncClient syncClient = GlobalCache.syncClient;
	LocalDatabase localDatabase = GlobalCache.localDb;
	KeyData keyData = GlobalCache.keyData;
	DebugCls debugLog = GlobalCache.debugLog;
	
	public TransAlipayDialog(Context context,Resources resources,Handler handler,CGRect frame){
		super(context,resources,handler,frame);
		
		setDesignSize(640,(int)(640.0f*bounds.height/bounds.width));
		
		addFullImage("word_back.png");
		addBackHomeButton();
		// 标题
		addTitleLabel("提现到支付宝");
		// 提现记录
		if(isNarrowScreen())
			addButton("提现记录",bounds.getRight() - 50,30,80,40,"colorbutton_n.png","colorbutton_n.png",withdrawRecordListener);
		else
			addButton("提现记录",bounds.getRight() - 70,50,130,60,"colorbutton_n.png","colorbutton_n.png",withdrawRecordListener);
		// Narrow screens use the first value of each pair; rows below are placed at top plus a
		// multiple of gap.
		int gap = isNarrowScreen() ? 60 : 90;
		int height = (isNarrowScreen() ? 35 : 60);
		int width = (isNarrowScreen() ? 250 : 360);
		int left = (isNarrowScreen() ? 200 : 120);
		int top = isNarrowScreen() ? 150 : 200;
		int fontsize = isNarrowScreen() ? 16 : 22;

		// 当前余额
		addLabel(String.format("当前余额:%s元",localDatabase.account.balance),makeCellRect(origin.x,top,300,50),
				Color.BLACK,fontsize,0);
		
		//  账户
		int len = localDatabase.account.alipayAccount.length();
		// Only the first and last 3 characters of the account and the first character of the name
		// are shown, e.g. account "abcdefgh" and name "Xy" give "abc***fgh(Xy**)" with only "X"
		// kept: "abc***fgh(X**)".
		String account = String.format("%s***%s(%s**)",localDatabase.account.alipayAccount.substring(0,3),
				localDatabase.account.alipayAccount.substring(len-3,len),
				localDatabase.account.alipayName.substring(0,1));
		addLabel("支付宝帐号",makeCellRect(left,top+gap,150,height),Color.BLACK,fontsize,-1);
		accountEdit = new fsEdit(makeCellRect(origin.x+50,top+gap,width,height),context,"edit.png",null);
		addView(accountEdit);
		accountEdit.setText(account);
		// The field is for display only; the masked text is never read back or sent.
		accountEdit.editable = false;
		// 金额
		addLabel("金额",makeCellRect(left,top+gap*2,150,height),Color.BLACK,fontsize,-1);
		// Only the amount field uses keyBoard; the other fields are given null.
		amountEdit = new fsEdit(makeCellRect(origin.x+50,top+gap*2,width,height),context,"edit.png",keyBoard);
		addView(amountEdit);
		// 备注
		addLabel("备注",makeCellRect(left,top+gap*3,150,height),Color.BLACK,fontsize,-1);
		remarkEdit = new fsEdit(makeCellRect(origin.x+50,top+gap*3,width,height),context,"edit.png",null);
		addView(remarkEdit);
		
		// 说明
		addEdit("提现100元(含100元)以上免手续费，提现不足100元，收取2元/笔的手续费。申请提现成功后24小时内到帐。",
				origin.x, top+gap*4, 560, height);

		// 密码
		addLabel("密码",makeCellRect(left,top+gap*5,150,height),Color.BLACK,fontsize,-1);
		passwordEdit = new fsEdit(makeCellRect(origin.x+50,top+gap*5,width,height),context,"edit.png",null);
		passwordEdit.masked = true;
		addView(passwordEdit);
		
		int bw = (isNarrowScreen() ? 130 : 210);
		int bh = (isNarrowScreen() ? 50 : 80);
		// 提现按钮
		addButton("提现",origin.x, top+gap*6, bw, bh, "button_n.png", "button_p.png", withdrawListener);
		// 添加键盘
		keyBoard.updateKeyLabels(fsKeyBoard.MODE_SYMBOL);
		// The keyboard is switched to symbol mode before it is added.
		addView(keyBoard);
	}
	
	// 提现记录
	View.OnClickListener withdrawRecordListener = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			try{
				showWaitMessage("请等待...");
				// bookSubtitle is set on the shared localDatabase just before the record dialog is
				// built.
				localDatabase.bookSubtitle = "trans";
				AccountTransDialog accountTransDialog = new AccountTransDialog(context,resources,handler,localBounds);
				showDialog(accountTransDialog,true);
			}catch(Exception e){
				e.printStackTrace();
			}
			// Outside the try, so the wait message is hidden even if opening the dialog throws.
			hideWaitMessage();
		}
	};
	// 提现
	View.OnClickListener withdrawListener = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			try{
				String amount = amountEdit.getText().trim();
				String password = passwordEdit.getText().trim();
				String remark = remarkEdit.getText().trim();
				
				if(amount.length() == 0){
					showAlert("请输入提现金额");
					return;
				}
				// Text that is not a number falls back to 0.0f and is rejected by the next check.
				float amountValue = StrCls.parseFloatOrDefault(amount,0.0f);
				if(amountValue <= 0.0f){
					showAlert("请输入正确提现金额");
					return;
				}
				// The balance is the text value stored on the account; it is parsed the same way.
				float balance = StrCls.parseFloatOrDefault(localDatabase.account.balance,0.0f);
				if(amountValue > balance){
					showAlert("您的余额不足");
					return;
				}
				
				// Below 100 a fee of 2 is charged, so 2 must remain, e.g. balance 50 allows at
				// most 48.
				if(amountValue < 100.0f && amountValue > balance - 2.0f){
					showAlert("您提现金额不足100元,需要收取2元手续费，请在余额中保留至少2元。");
					return;
				}
				if(password.length() == 0){
					showAlert("请输入会员登录密码");
					return;
				}
				// The password must be ASCII and must equal the locally stored account password; a
				// mismatch never reaches the server.
				if(!StrCls.isAscii(password)){
					showAlert("密码存在非法字符");
					return;
				}
				if(!password.equals(localDatabase.account.password)){
					showAlert("密码错误");
					return;
				}
				// 连接交易服务器
				syncClient.transToAlipay(password,amount,remark,handler);
				// 显示等待框
				showWaitMessageAt("请等待...",100,makeCellRect(origin.x,origin.y,300,80));
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	
	@Override
	public boolean onMessage(int event,String message){
		// Only event 246 is handled. A success reply carries the new balance in slot 1.
		if(event == 246){
			hideWaitMessage();
			if(StrCls.isEmpty(message)){
				showAlert("连接服务器失败");
				return false;
			}
			String data[] = StrCls.splitPadded(message,"|",20);
			if(data[0].equals("success")){
				// The balance is saved before the alert appears; closeListener is passed to that
				// alert.
				localDatabase.account.balance = data[1];
				localDatabase.saveAccountInfo();
				showAlert("提现申请成功", closeListener);
			}
			else{
				// Every non-success reply shows slot 1 as its message, whatever the first field
				// says.
				showAlert(data[1]);
			}
		}
		// Returns false in every case.
		return false;
	}
}
