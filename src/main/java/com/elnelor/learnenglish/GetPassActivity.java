/*
 * Lets a user reset a password by answering the questions carried in database.bookLink, which
 * LoginActivity fills from the server's reply before opening this screen. onCreate splits that
 * string on '/' into up to three 'value,hint' entries. It shows the first entry's value read-only
 * and the others as empty fields with hints. submitListener rebuilds the string from the answers,
 * checks the new password and sends both through syncClient. The reply comes back to resultHandler
 * and then to handleResetReply.
 */
package com.elnelor.learnenglish;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import androidx.databinding.DataBindingUtil;

import com.elnelor.common.DebugCls;
import com.elnelor.common.StrCls;
import com.elnelor.common.anUtils;
import com.elnelor.data.GlobalCache;
import com.elnelor.data.KeyData;
import com.elnelor.data.LocalDatabase;
import com.elnelor.data.SyncClient;
import com.elnelor.learnenglish.databinding.ActivityGetPassBinding;

public class GetPassActivity extends fsActivity {
	DebugCls debug;
	SyncClient syncClient;
	LocalDatabase database;
	KeyData keyData;
	ActivityGetPassBinding binding;

	/**
	 * Fixed to the three info fields bound from the layout in onCreate.
	 */
	static int INFO_FIELD_COUNT = 3;
	EditText[] infoEdits = new EditText[INFO_FIELD_COUNT];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		binding = DataBindingUtil.setContentView(
				this, R.layout.activity_get_pass);

		syncClient = GlobalCache.syncClient;
		database = GlobalCache.localDb;
		keyData = GlobalCache.keyData;
		debug = GlobalCache.debugLog;

		String bookLink = database.bookLink;
		String[] bookLines = StrCls.splitPadded(bookLink, "/", 0);
		int lineCount = bookLines.length;

		infoEdits[0] = binding.editInfo0;
		infoEdits[1] = binding.editInfo1;
		infoEdits[2] = binding.editInfo2;

		for (int i=0; i<INFO_FIELD_COUNT; i++) {
			
			// Fields with no matching entry are hidden but keep their place in the layout, so the
			// rest stay in position; with two entries only the third field is hidden.
			if (i>=lineCount) { 
				infoEdits[i].setVisibility(View.INVISIBLE);
				continue; 
			}
			
			String[] infoLine = StrCls.splitPadded(bookLines[i], ",", 2);
			String infoValue = infoLine[0];
			String infoHint = infoLine[1];
			infoEdits[i].setHint(infoHint);
			
			// Entry 0 holds the account, so its value is shown and locked; later entries show only
			// their hint and wait for an answer.
			if (i==0) {
				infoEdits[i].setText(infoValue);
				infoEdits[i].setFocusable(false);
			}
		}
		
		// The password area starts lower for each entry shown: 3 entries give 180 + 3 * 50 = 330
		// dp, converted to pixels.
		int guidelineOffset = (int) anUtils.dpToPx(180 + lineCount * 50);
		binding.guidelinePass.setGuidelineBegin(guidelineOffset);
		
		binding.btnBack.setOnClickListener(finishListener);
		binding.btnSubmit.setOnClickListener(submitListener);
	}

	View.OnClickListener submitListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				String bookLink = database.bookLink;
				String[] bookLines = StrCls.splitPadded(bookLink, "/", 0);
				int lineCount = bookLines.length;
				// The account comes from entry 0 and must be read before the loop overwrites slot
				// 0.
				String account = StrCls.splitPadded(bookLines[0], ",", 2)[0];

				// each entry is shifted down one slot and paired with the user's answer
				for (int i=0; i<lineCount-1; i++) {
					String[] infoLine = StrCls.splitPadded(bookLines[i+1], ",", 2);
					String infoKey = infoLine[0];
					String answer = infoEdits[i+1].getText().toString().trim();
					// Slot i is written only after slot i+1 has been read, so no entry is lost;
					// for 'acct,h0/q1,h1/q2,h2' with answers a1 and a2 the array starts with
					// 'q1,a1' and 'q2,a2'.
					bookLines[i] = String.format("%s,%s", infoKey, answer);
					// Returning here drops the half-rebuilt array, so nothing is sent until every
					// shown field has an answer.
					if (answer.length()==0) {
						showAlert("请填写" + infoLine[1]);
						return;
					}
				}

				String password1 = binding.editPassword.getText().toString().trim();
				String password2 = binding.editPassword2.getText().toString().trim();
				// The new password must be at least 4 characters after trimming, ASCII only, and
				// equal to the confirmation.
				if (password1.length()<4) {
					showAlert("新密码最少4个字符");
					return;
				}
				if (!StrCls.isAscii(password1)) {
					showAlert("新密码存在非法字符");
					return;
				}
				if (!password1.equals(password2)) {
					showAlert("新密码与确认确密码不相同");
					return;
				}

				// Only the lineCount - 1 rebuilt entries are joined, leaving out the stale last
				// slot; the example above gives 'q1,a1/q2,a2'.
				bookLink = StrCls.join(bookLines, "/", lineCount - 1);
				syncClient.resetPassword(account, bookLink, password1, resultHandler);
				// handleResetReply hides this progress display whatever the reply is.
				showProgress("请等待...", 30);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	public Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Only message code 241 is handled here; other codes are ignored.
				if (msg.what == 241) {
					String result = (String) msg.obj;
					handleResetReply(result);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	void handleResetReply(String result) {
		hideProgress();
		// An empty reply is treated as a failed connection.
		if (StrCls.isEmpty(result)) {
			showAlert("连接服务器失败");
			return;
		}

		String[] resultLines = StrCls.splitPadded(result, "|", 20);
		String status = resultLines[0];

		// On success the alert gets finishListener, the back button's listener, to leave the
		// screen; a status other than success or fail shows nothing once the progress is hidden.
		if (status.equals("success")) {
			showAlert("重设密码成功", finishListener);
		} else if (status.equals("fail")) {
			// A fail reply may carry its own message in the second field; a blank one falls back
			// to the fixed text.
			String message = resultLines[1];
			if (StrCls.isEmpty(message)) {
				message = "重设密码失败";
			}
			showAlert(message);
		}
	}
	
}
