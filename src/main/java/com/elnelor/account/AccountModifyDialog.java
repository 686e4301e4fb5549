/*
 * Lets the user edit the account's nickname, phone, email and QQ, prefilled from
 * localDatabase.account. The submit listener validates the trimmed inputs, copies them into the
 * nickname/phone/email/qq fields and sends them with syncClient.accountModify, using the dialog's
 * handler. The reply comes back through onMessage as message 237. Only on "success" are the saved
 * fields written into localDatabase.account and persisted, so those fields must keep the submitted
 * values until the reply arrives.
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
import com.elnelor.common.anUtils;
import com.elnelor.data.GlobalCache;
import com.elnelor.data.KeyData;
import com.elnelor.data.LocalDatabase;
import com.elnelor.data.SyncClient;
import com.elnelor.fsui.BaseDialog;
import com.elnelor.fsui.fsEdit;

public class AccountModifyDialog extends BaseDialog {
	//界面元素	
	fsEdit emailEdit;
	fsEdit nicknameEdit;
	fsEdit phoneEdit;
	fsEdit qqEdit;
	fsEdit spareEdit;
	fsEdit spareEdit2;
	fsEdit spareEdit3;
	fsEdit spareEdit4;
	/**
	 * Hold the values that were last submitted. onMessage reads them when it writes the account
	 * after the server confirms.
	 */
	String nickname;
	String phone;
	String email;
	String qq;
		
	//全局类
	SyncClient syncClient = GlobalCache.syncClient;
	LocalDatabase localDatabase = GlobalCache.localDb;
	KeyData keyData = GlobalCache.keyData;
	DebugCls debugLog = GlobalCache.debugLog;
	
	/*================================
	* 初始化视图
	================================*/
	public AccountModifyDialog(Context context, Resources resources, Handler handler, CGRect bounds) {
		super(context, resources, handler, bounds);
		// Keeps the screen's aspect ratio in a 640-wide design space; for example, 1080x1920
		// bounds give a design height of 1920*640/1080 = 1137.
		int height = (int)(this.bounds.height*640.0f/this.bounds.width);
		setDesignSize(640, height);
		addFullImage("word_back.png");
		
		//左右按钮
		int buttonSize;
		if( anUtils.isShortScreen() )
			buttonSize = 60;
		else
			buttonSize = 100;
		// The back button sits half its own size from the top-left corner: 30 on short screens, 50
		// otherwise.
		int btnMargin = buttonSize/2;
		addButton("", btnMargin, btnMargin, buttonSize, buttonSize, "btn_backhome.png", "btn_backhome.png", backClickListener);
		addButton("修改密码", this.bounds.getRight()-60, btnMargin, 100, 50, "colorbutton_n.png", "colorbutton_n.png", passwordClickListener).textSize = 15;
		
		//创建界面元素
		addLabel("会员信息修改", this.makeCellRect(origin.x, 60, 300, 30), Color.BLACK, this.largeTextSize, 0);
		addLabel("昵称", this.makeCellRect(120, 150, 150, 50), Color.BLACK, this.mediumTextSize, -1);
		nicknameEdit = new fsEdit(this.makeCellRect(origin.x+30+40, 150, 380, 50), context, "edit.png", null);
		nicknameEdit.hint = "选填";
		addView(nicknameEdit);
		
		addLabel("手机号码", this.makeCellRect(120, 220, 150, 50), Color.BLACK, this.mediumTextSize, -1);
		phoneEdit = new fsEdit(this.makeCellRect(origin.x+30+40, 220, 380, 50), context, "edit.png", null);
		phoneEdit.hint = "必填";
		addView(phoneEdit);
		
		addLabel("Email", this.makeCellRect(120, 290, 150, 50), Color.BLACK, this.mediumTextSize, -1);
		emailEdit = new fsEdit(this.makeCellRect(origin.x+30+40, 290, 380, 50), context, "edit.png", null);
		emailEdit.hint = "选填";
		addView(emailEdit);
		
		addLabel("QQ", this.makeCellRect(120, 360, 150, 50), Color.BLACK, this.mediumTextSize, -1);
		qqEdit = new fsEdit(this.makeCellRect(origin.x+30+40, 360, 380, 50), context, "edit.png", null);
		qqEdit.hint = "选填";
		addView(qqEdit);
		
		//初始化信息
		nicknameEdit.setText(localDatabase.account.nickName);
		phoneEdit.setText(localDatabase.account.phone);
		emailEdit.setText(localDatabase.account.email);
		qqEdit.setText(localDatabase.account.qq);
		
		//说明
		CGRect noticeRect = makeCellRect(origin.x, 480, 620, 150);
		// A borderless edit with no background image, used only to show wrapped notice text.
		fsEdit noticeEdit = new fsEdit(noticeRect, context, "", null);
		noticeEdit.multiLine = true;
		noticeEdit.textSize = smallTextSize;
		noticeEdit.singleLine = false;
		noticeEdit.setText("      手机号码，Email，QQ可用于找回帐号或密码，手机号码必须填写。");
		addView(noticeEdit);

		//确定按钮
		addButton("提交", origin.x, 500, 250, 80, "button_n.png", "button_p.png", submitClickListener);
		
		// Added last so the keyboard view is placed after every other child.
		addView(keyBoard);		
	}
	
	//返回消息
	@Override
	public boolean onMessage(int msg, String data) {
		if( msg == 237 ) {
			hideWaitMessage();
			// Empty reply data is treated as a connection failure.
			if( StrCls.isEmpty(data) ) {
				this.showAlert("连接服务器失败");
				return false;
			}
			String[] values = StrCls.splitPadded(data, "|", 20);
			// Local account data changes only after server success. The success alert closes the
			// dialog through backClickListener.
			if( values[0].equals("success") ) {
				localDatabase.account.nickName = nickname;
				localDatabase.account.phone = phone;
				localDatabase.account.email = email;
				localDatabase.account.qq = qq;
				localDatabase.saveAccountInfo();
				this.showAlert("帐号信息修改成功", this.backClickListener);
			}
			else if( values[0].equals("fail") ) {
				// values[1] holds the server's failure message; a generic message is shown when it
				// is empty.
				if( StrCls.isEmpty(values[1]))
					this.showAlert("帐号信息修改失败");
				else
					this.showAlert(values[1]);
				return true;
			}
		}
		return false;
	}
	
	//返回按钮
	View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				closeDialog();				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};
	
	//密码修改
	View.OnClickListener passwordClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				ModifyPasswordDialog dlg = new ModifyPasswordDialog(context, resources, handler, localBounds);
				showDialog(dlg, true);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};
	
	/*================================
	* 提交点击事件
	================================*/
	View.OnClickListener submitClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				// trim only strips the ends, so a phone such as "138 0013 8000" still fails the
				// digits-only check below.
				nickname = nicknameEdit.getText().trim();
				phone = phoneEdit.getText().trim();
				email = emailEdit.getText().trim();
				qq = qqEdit.getText().trim();
				// Checks run in order and stop at the first failure. The phone is required and
				// needs at least 10 digits, so "12345" is rejected by the length check. The email
				// is checked only when it is non-empty.
				if( phone.length() == 0) {
					showAlert("请填写手机号码");
					return;
				}
				else if( !StrCls.isDigitsOnly(phone)) {
					showAlert("手机号码存在非法字符");
					return;
				}
				else if( phone.length() < 10 ) {
					showAlert("非法手机号码");
					return;
				}
				else if( !StrCls.isEmpty(email) && !StrCls.isEmailValid(email)) {
					showAlert("Email存在非法字符");
					return;
				}
				else if( !StrCls.isDigitsOnly(qq) ) {
					showAlert("QQ号码存在非法字符");
					return;
				}

				// The account name and password come from local storage. A wangWang value that
				// StrCls treats as empty is sent as "", and the two trailing arguments are always
				// empty.
				syncClient.accountModify(localDatabase.account.accountName, localDatabase.account.password, nickname, phone, email, qq, StrCls.isEmpty(localDatabase.account.wangWang) ? "" : localDatabase.account.wangWang, "", "", handler);
				// The wait message stays until onMessage hides it when reply 237 arrives.
				showWaitMessageAt("...", 100, makeCellRect(origin.x,origin.y,300,80));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};
}
