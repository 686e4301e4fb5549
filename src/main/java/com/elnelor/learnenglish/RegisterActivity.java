/*
 * Runs a two-stage account screen in one layout: a registration form, then an optional profile
 * form for password recovery, each shown by toggling two view groups. The register button's
 * caption records the current stage, and submitClickListener reads it to pick which form to
 * submit. Each submit checks its input, sends a request through the shared SyncClient with
 * responseHandler as the callback, and shows a progress dialog. The handler routes each reply by
 * message code to the matching result method, which hides the progress dialog and reports the
 * outcome.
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
import com.elnelor.learnenglish.databinding.ActivityRegisterBinding;

public class RegisterActivity extends fsActivity {
	ActivityRegisterBinding binding;

	SyncClient syncClient;
	LocalDatabase localDatabase;
	KeyData keyData;
	DebugCls debugHelper;
	int count = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		binding = DataBindingUtil.setContentView(this, R.layout.activity_register);

		// The collaborators are taken from GlobalCache rather than created here, so every screen
		// shares the same client and local database.
		syncClient = GlobalCache.syncClient;
		localDatabase = GlobalCache.localDb;
		keyData = GlobalCache.keyData;
		debugHelper = GlobalCache.debugLog;

		binding.groupReg.setVisibility(View.VISIBLE);
		binding.groupInfo.setVisibility(View.INVISIBLE);

		binding.btnBack.setOnClickListener(this.finishListener);
		binding.btnRegister.setOnClickListener(submitClickListener);
	}

	/**
	 * Mode 0 shows the registration group with the register caption, and any other value shows the
	 * profile group with the submit caption. submitClickListener compares this caption, so the
	 * groups and the caption have to change together.
	 */
	void switchMode(int mode) {
		if (mode == 0) {
			binding.groupReg.setVisibility(View.VISIBLE);
			binding.groupInfo.setVisibility(View.INVISIBLE);

			binding.textTitle.setText("会员注册");
			binding.btnRegister.setText("注 册");
		} else {
			binding.groupReg.setVisibility(View.INVISIBLE);
			binding.groupInfo.setVisibility(View.VISIBLE);

			binding.textTitle.setText("完善资料");
			binding.btnRegister.setText("提 交");
		}
	}

	View.OnClickListener submitClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			try {
				String buttonText = binding.btnRegister.getText().toString();
				// Any caption other than the registration one, including the profile submit
				// caption, sends the profile form.
				if (StrCls.isEqualNonEmpty(buttonText, "注 册")) {
					submitRegistration();
				} else {
					submitRecoveryInfo();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	void submitRegistration() {
		// 获取用户名, 密码, 电话号码与推荐人代码
		String userName    = binding.editAccount.getText().toString().trim();
		String userPass1   = binding.editPassword.getText().toString().trim();
		String userPass2   = binding.editPassword2.getText().toString().trim();
		String phoneNum    = binding.editPhoneNum.getText().toString().trim();
		String referrerCode = binding.editRecommend.getText().toString().trim();

		// The checks run in order and stop at the first failure with a single alert. For example,
		// account "ab12" passes the four-character minimum, while "abc" stops here.
		if (userName.length() < 4) {
			showAlert("帐号最少4个字符");
			return;
		}
		if (!StrCls.isAlnumOrEmailChars(userName)) {
			showAlert("帐号存在非法字符");
			return;
		}
		if (userPass1.length() < 4) {
			showAlert("密码最少4个字符");
			return;
		}
		if (!StrCls.isAscii(userPass1)) {
			showAlert("密码存在非法字符");
			return;
		}
		// Both password fields are trimmed before they are compared, so leading or trailing spaces
		// don't cause a mismatch.
		if (!userPass1.equals(userPass2)) {
			showAlert("密码与确认确密码不相同");
			return;
		}
		if (phoneNum.length() == 0) {
			showAlert("请填写手机号码");
			return;
		}
		if (!StrCls.isDigitsOnly(phoneNum)) {
			showAlert("手机号码存在非法字符");
			return;
		}
		// The phone number must be digits only and at least 10 long, so 10 digits pass and 9 are
		// rejected.
		if (phoneNum.length() < 10) {
			showAlert("非法手机号码");
			return;
		}
		// The referrer code is optional, but when given it must be 4 to 8 digits, so "123" and
		// "123456789" are both rejected.
		if (referrerCode.length() > 0) {
			if (!StrCls.isDigitsOnly(referrerCode) || referrerCode.length() < 4 || referrerCode.length() > 8) {
				showAlert("推荐人代码错误");
				return;
			}
		}

		// 向服务端发起一个注册操作
		syncClient.accountRegister(userName, userPass1, "", phoneNum, "", "", "", referrerCode, responseHandler);
		// The progress dialog opens once the request is queued, and handleRegisterResult hides it
		// when the reply arrives.
		showProgress("正在注册...", 30);
	}
	void submitRecoveryInfo() {
		String userName  = binding.editAccount.getText().toString().trim();
		String userPass1 = binding.editPassword.getText().toString().trim();
		String phoneNum  = binding.editPhoneNum.getText().toString().trim();
		String nickName  = binding.editNickName.getText().toString().trim();
		String userEmail = binding.editEmail.getText().toString().trim();
		String userQQ    = binding.editQQ.getText().toString().trim();
		String userWW    = binding.editWW.getText().toString().trim();

		// The do/while(false) block runs once, and each failed check alerts and returns before any
		// request is sent. At least one of nickname, email, QQ or the remaining contact field must
		// be filled, and a non-empty email must pass the email check.
		do {
			if (StrCls.isEmpty(nickName) && StrCls.isEmpty(userEmail) &&
				StrCls.isEmpty(userQQ) && StrCls.isEmpty(userWW)) {
				showAlert("请至少填写一项信息用于找回密码");
				return;
			}
			if (!StrCls.isEmpty(userEmail) && !StrCls.isEmailValid(userEmail)) {
				showAlert("邮箱存在非法字符");
				return;
			}
			if (!StrCls.isDigitsOnly(userQQ)) {
				showAlert("QQ号码存在非法字符");
				return;
			}
		} while (false);

		// 向服务端提交帐号资料
		syncClient.accountModify(userName, userPass1, nickName, phoneNum, userEmail, userQQ, userWW, "", "", responseHandler);
		showProgress("请等待...", 30);
	}
	/**
	 * The handler is created with the activity, so replies are handled on the UI thread. Code 230
	 * goes to the registration result and 237 to the profile result, with the reply text in obj;
	 * other codes are ignored.
	 */
	public Handler responseHandler = new Handler() {
		@Override
		public void handleMessage(Message resp) {
			try {
				if (resp.what == 230) {
					handleRegisterResult((String)resp.obj);
				} else if (resp.what == 237) {
					handleProfileUpdateResult((String)resp.obj);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// 注册成功后的回调动作
	View.OnClickListener showInfoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			try {
				switchMode(1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Replies are '|'-separated with the status first. "success" offers the profile stage through
	 * showInfoClickListener, and "fail" shows the server's text from the second field, or a
	 * default when nothing follows the bar. An empty reply counts as a connection failure, and any
	 * other status does nothing beyond hiding progress.
	 */
	void handleRegisterResult(String result) {
		hideProgress();

		if (StrCls.isEmpty(result)) {
			showAlert("连接服务器失败");
			return;
		}

		String[] sResults = StrCls.splitPadded(result, "|", 20);
		if (sResults[0].equals("success")) {
			showAlert("帐号注册成功", showInfoClickListener);
		} else if (sResults[0].equals("fail")) {
			if (StrCls.isEmpty(sResults[1])) {
				showAlert("帐号注册失败");
			} else {
				showAlert(sResults[1]);
			}
		}
	}
	/**
	 * On success the profile fields are re-read from the form and written to the local account
	 * record before it is saved. The success alert then closes the activity through
	 * finishListener.
	 */
	void handleProfileUpdateResult(String result) {
		hideProgress();

		if (StrCls.isEmpty(result)) {
			showAlert("连接服务器失败");
			return;
		}

		String[] sResults = StrCls.splitPadded(result, "|", 20);
		if (sResults[0].equals("success")) {
			String nickName  = binding.editNickName.getText().toString().trim();
			String userEmail = binding.editEmail.getText().toString().trim();
			String userQQ    = binding.editQQ.getText().toString().trim();
			String userWW    = binding.editWW.getText().toString().trim();

			localDatabase.account.nickName = nickName;
			localDatabase.account.email    = userEmail;
			localDatabase.account.qq       = userQQ;
			localDatabase.account.wangWang       = userWW;
			localDatabase.saveAccountInfo();

			showAlert("谢谢您的支持", finishListener);
		} else if (sResults[0].equals("fail")) {
			if (StrCls.isEmpty(sResults[1])) {
				showAlert("帐号信息修改失败");
			} else {
				showAlert(sResults[1]);
			}
		}
	}
}
