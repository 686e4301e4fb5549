/*
 * Signs a user in by account and password, starts a password reset, or opens registration. The
 * login and reset buttons each check the input, call syncClient with resultHandler, and show
 * progress. The handler routes each reply by message code to handleLoginReply or
 * handleFindPassReply, and each of those hides the progress first. A successful login gives the
 * token to syncClient and saves the parsed account in the local database. A successful reset
 * lookup stores the question string in database.bookLink for GetPassActivity to read.
 */
package com.elnelor.learnenglish;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.elnelor.common.DebugCls;
import com.elnelor.common.StrCls;
import com.elnelor.data.GlobalCache;
import com.elnelor.data.KeyData;
import com.elnelor.data.LocalDatabase;
import com.elnelor.data.SyncClient;
import com.elnelor.learnenglish.databinding.ActivityLoginBinding;
import com.elnelor.struct.ACCOUNT_USER;

public class LoginActivity extends fsActivity {
	DebugCls debug;
	SyncClient syncClient;
	LocalDatabase database;
	KeyData keyData;
	ActivityLoginBinding binding;

	/**
	 * Kept as fields because the reply arrives later in handleLoginReply, which copies the typed
	 * password into the saved account.
	 */
	String account;
	String password;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		binding = DataBindingUtil.setContentView(
				this, R.layout.activity_login);

		syncClient = GlobalCache.syncClient;
		database = GlobalCache.localDb;
		keyData = GlobalCache.keyData;
		debug = GlobalCache.debugLog;

		binding.textHint.setText("会员可以免费注册，登录会员后可以通过扫码购买享受随机立减优惠，一次性购买多册课本还可享受更多优惠。");
		// Made non-focusable so the notice cannot take focus.
		binding.textHint.setFocusable(false);
		
		binding.btnBack.setOnClickListener(finishListener);
		binding.btnLogin.setOnClickListener(loginListener);
		binding.btnRegister.setOnClickListener(registerListener);
		binding.btnGetPass.setOnClickListener(getPassListener);
	}

	View.OnClickListener loginListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				account = binding.editAccount.getText().toString().trim();
				password = binding.editPassword.getText().toString().trim();
				
				// An account shorter than 4 characters is rejected before any request; a short or
				// non-ASCII password gets its own alert.
				if (account.length()<4) {
					showAlert("帐号最少4个字符");
					return;
				}
				if (password.length()<4) {
					showAlert("密码错误");
					return;
				}
				if (!StrCls.isAscii(password)) {
					showAlert("密码存在非法字符");
					return;
				}

				// The reply comes back later on resultHandler, and handleLoginReply hides the
				// progress shown next.
				syncClient.accountLogin(account, password, resultHandler);
				showProgress("正在登录...", 30);
				
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	};

	View.OnClickListener registerListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				openActivity(RegisterActivity.class, 0);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	};

	View.OnClickListener getPassListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				// Reuses the login account field, so a reset starts from whatever is typed there;
				// empty and too-short input get different alerts.
				account = binding.editAccount.getText().toString().trim();
				if (account.length()==0) {
					showAlert("请输入会员帐号或手机号");
					return;
				}
				if (account.length()<4) {
					showAlert("您输入的会员帐号或手机号有误");
					return;
				}
				// Asks the server for the reset questions; the reply is handled under code 240.
				syncClient.resetPassReady(account, resultHandler);
				showProgress("请等待...", 30);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	};

	public Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Code 231 carries the login reply and 240 the reset-question reply, each as a
				// String in msg.obj; other codes are dropped.
				if (msg.what == 231) {
					String result = (String) msg.obj;
					handleLoginReply(result);					
				} else if (msg.what == 240) {
					String result = (String) msg.obj;
					handleFindPassReply(result);					
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	void handleLoginReply(String result) {
		hideProgress();
		// An empty reply means the server could not be reached.
		if (StrCls.isEmpty(result)) {
			showAlert("连接服务器失败");
			return;
		}

		// The fields after the status are read by fixed position, 1 to 22, so their order must
		// match the reply.
		String[] resultLines = StrCls.splitPadded(result, "|", 30);
		String status = resultLines[0];

		if (status.equals("success")) {
			ACCOUNT_USER accountInfo = new ACCOUNT_USER();
			accountInfo.token = resultLines[1];
			// The password comes from the typed input, not the reply, and is saved with the
			// account.
			accountInfo.password = password;
			accountInfo.userId = resultLines[2];
			accountInfo.imei = resultLines[3];
			accountInfo.accountName = resultLines[4];
			accountInfo.phone = resultLines[5];
			accountInfo.email = resultLines[6];
			accountInfo.usageFlag = StrCls.parseIntOrZero(resultLines[7]);
			accountInfo.cardType = StrCls.parseIntOrZero(resultLines[8]);
			accountInfo.validUntil = resultLines[9];
			accountInfo.deviceList = resultLines[10];
			accountInfo.authFrom = resultLines[12];
			accountInfo.balance = resultLines[13];
			accountInfo.referralCode = resultLines[14];
			accountInfo.referrer = resultLines[15];
			accountInfo.purchaseCount = StrCls.parseIntOrZero(resultLines[16]);
			accountInfo.loginCount = StrCls.parseIntOrZero(resultLines[17]);
			accountInfo.qrCodeCount = StrCls.parseIntOrZero(resultLines[18]);
			accountInfo.lastLoginTime = resultLines[19];
			accountInfo.lastLoginIp = resultLines[20];
			accountInfo.platformId = resultLines[21];
			accountInfo.role = resultLines[22];
			
			// the parsed value of field 11 is not stored
			StrCls.isTrueString(resultLines[11]);
			
			// The token goes to syncClient as well as being saved with the account.
			syncClient.setToken(accountInfo.token);
			database.saveAccountInfo(accountInfo);

			// Dismissing the success alert runs finishListener, the back button's listener.
			showAlert("帐号登录成功", finishListener);
		} else if (status.equals("fail")) {
			String message = resultLines[1];
			if (StrCls.isEmpty(message)) {
				message = "帐号登录失败";
			}
			showAlert(message);
		}
	}

	void handleFindPassReply(String result) {
		hideProgress();
		if (StrCls.isEmpty(result)) {
			showAlert("连接服务器失败");
			return;
		}

		String[] resultLines = StrCls.splitPadded(result, "|", 20);
		String status = resultLines[0];

		if (status.equals("success")) {
			// The second field is the '/'-separated question string that GetPassActivity splits
			// into its fields. It must be stored before that screen opens, because its onCreate
			// reads it.
			database.bookLink = resultLines[1];
			openActivity(GetPassActivity.class, 0);
		} else if (status.equals("fail")) {
			// A status other than success or fail shows nothing.
			String message = resultLines[1];
			if (StrCls.isEmpty(message)) {
				message = "找回密码失败";
			}
			showAlert(message);
		}
	}
	
}
