/*
 * Lets the user change the account password in two phases. The constructor lays out three masked
 * fields and a submit button. On submit, the listener validates the input locally, sends the
 * request through the shared sync client with this dialog's handler, and shows a wait message. The
 * reply arrives later in onMessage as message 238. On success the new password is read again from
 * the field, stored in the account and saved, and the dialog closes once the alert is dismissed.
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

public class ModifyPasswordDialog extends BaseDialog {


	String password;
	String accountName;

	
	public ModifyPasswordDialog(Context context, Resources r, Handler h, CGRect rcDialog) {
		super(context, r, h, rcDialog);
		
		setDesignSize(640, (int)(bounds.height*640.0F/bounds.width));
		addFullImage("word_back.png");
		
		int nButtonWidth=anUtils.isShortScreen()?60:100;
		int nButtonHeight=nButtonWidth;
		// Centered at half its size, so the back button sits flush in the top-left corner.
		addButton("",nButtonWidth / 2, nButtonHeight / 2, nButtonWidth, nButtonHeight, "btn_backhome.png", "btn_backhome.png", backListener);
		
		int nTop=60;
		addLabel("修改密码", makeCellRect(origin.x, nTop, 300, 30), Color.BLACK, largeTextSize, 0);
		
		int nLeft=120;
		nTop=60+140;
		int nHeight=50;
		addLabel("旧密码", makeCellRect(nLeft, nTop, 150, nHeight), Color.BLACK, mediumTextSize, Color.WHITE);
		
		nLeft=origin.x+70;
		oldPasswordEdit = new fsEdit(makeCellRect(nLeft, nTop, 380, nHeight), context, "edit.png", null);
		oldPasswordEdit.hint="必填(4-20位英文或者数字)";
		oldPasswordEdit.masked=true;
		addView(oldPasswordEdit);

		nLeft=120;
		nTop+=70;
		addLabel("新密码", makeCellRect(nLeft, nTop, 150, nHeight), Color.BLACK, mediumTextSize, Color.WHITE);

		nLeft=origin.x+70;
		newPasswordEdit = new fsEdit(makeCellRect(nLeft, nTop, 380, nHeight), context, "edit.png", null);
		newPasswordEdit.hint="必填(4-20位英文或者数字)";
		newPasswordEdit.masked=true;
		addView(newPasswordEdit);
		
		nLeft=120;
		nTop+=70;
		addLabel("确认密码", makeCellRect(nLeft, nTop, 150, nHeight), Color.BLACK, mediumTextSize, Color.WHITE);

		nLeft=origin.x+70;
		confirmPasswordEdit = new fsEdit(makeCellRect(nLeft, nTop, 380, nHeight), context, "edit.png", null);
		confirmPasswordEdit.hint="必填(4-20位英文或者数字)";
		confirmPasswordEdit.masked=true;
		addView(confirmPasswordEdit);

		addButton("提交", origin.x, 480, 250, 80, "button_n.png", "button_p.png", submitListener);
		
		// Added last so the keyboard view lies above the fields.
		addView(keyBoard);

	}
	
	
	 View.OnClickListener backListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					closeDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	
		 View.OnClickListener submitListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						// Trimming happens before the checks, so "  ab  " counts as 2 characters
						// and is rejected; only the 4-character minimum is enforced here.
						String oldPwd= oldPasswordEdit.getText().trim();
						String newPwd= newPasswordEdit.getText().trim();
						String confirmPwd= confirmPasswordEdit.getText().trim();
						
						//检查旧密码
						if (oldPwd.length()<4){
							showAlert("旧密码最少4个字符");
							return;
						}

						if (!StrCls.isAscii(oldPwd)){
							showAlert("帐号存在非法字符");
							return;
						}							
						
						//检查新密码
						if (newPwd.length()<4){
							showAlert("密码最少4个字符");
							return;
						}

						if (!StrCls.isAscii(newPwd)){
							showAlert("密码存在非法字符");
							return;
						}							

						// Comparison is exact and case-sensitive after trimming.
						if (!newPwd.equals(confirmPwd)){
							showAlert("密码与确认确密码不相同");
							return;
						}							
						
						syncClient.accountModifyPassword(database.account.accountName,oldPwd, newPwd, handler);
						// The wait message stays up until onMessage receives the reply.
						showWaitMessageAt("...", 100, makeCellRect(origin.x, origin.y ,300, 80));
					} catch (Exception e) {
						e.printStackTrace();
					}
						
				}
			};
			
	 @Override
	 public boolean onMessage(int msgid, String msgtext) {
			//修改密码请求的应答
			if(msgid == 238){
				hideWaitMessage();
				if (StrCls.isEmpty(msgtext)) {
					showAlert("连接服务器失败");
					return false;
				} else {
					// The reply is split on "|" into a 20-entry array; entry 0 is the status and
					// entry 1 an optional failure message.
					String[] parameters = StrCls.splitPadded( msgtext,"|",20);
					if (parameters[0].equals("success")){
						// Reads the field again rather than the submitted value, so editing it
						// while waiting changes what is saved.
						database.account.password=newPasswordEdit.getText().trim();
						database.saveAccountInfo();
						// Passing backListener closes the dialog once the success alert is
						// acknowledged.
						showAlert("修改密码成功",backListener);							
					} else if (parameters[0].equals("fail")){
						if (StrCls.isEmpty(parameters[1])){
							showAlert("修改密码失败");
						} else {
							showAlert(parameters[1]);
						}
						// Only the failure branch reports the message as handled; success and
						// unrecognized statuses fall through to false.
						return true;
					}
				}
			}
			
			return false;
	 }




	 fsEdit 	oldPasswordEdit;
	 fsEdit		newPasswordEdit;
	 fsEdit		confirmPasswordEdit;


    SyncClient syncClient= GlobalCache.syncClient;
    LocalDatabase database=GlobalCache.localDb;
	KeyData keyData=GlobalCache.keyData;
	DebugCls debugLog = GlobalCache.debugLog;


}
