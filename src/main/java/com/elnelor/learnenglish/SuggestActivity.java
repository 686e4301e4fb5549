/*
 * Collects a text message and sends it as feedback, but first checks whether the trimmed text is
 * one of several maintenance commands. The first space-separated word picks the command, and most
 * commands change local settings or stored data and then end the process with System.exit. The
 * exact text 000000 instead clears the stored serial data and sends a register request. In that
 * case the activity stays open so responseHandler can report the result.
 */
package com.elnelor.learnenglish;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnelor.common.DebugCls;
import com.elnelor.common.FileCls;
import com.elnelor.common.StrCls;
import com.elnelor.data.GlobalCache;
import com.elnelor.data.KeyData;
import com.elnelor.data.LocalDatabase;
import com.elnelor.data.SyncClient;

public class SuggestActivity extends fsActivity {
	Button btnSubmit;
	Button btnBack;
	TextView textHint;
	TextView textQQ;
	EditText editSuggest;
	SyncClient syncClient;
	DebugCls debugHelper;
	LocalDatabase localDatabase;
	KeyData keyData;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggest);
		btnBack = findViewById(R.id.btnBack);
		btnSubmit = findViewById(R.id.btnSubmit);
		textHint = findViewById(R.id.textHint);
		textQQ = findViewById(R.id.textQQ);
		editSuggest = findViewById(R.id.editSuggest);

		btnBack.setOnClickListener(backClickListener);
		btnSubmit.setOnClickListener(submitClickListener);

		syncClient = GlobalCache.syncClient;
		localDatabase = GlobalCache.localDb;
		keyData = GlobalCache.keyData;
		debugHelper = GlobalCache.debugLog;

		textHint.setText("");
		// Under trial restriction the QQ contact text is hidden.
		if (localDatabase.isTrialRestricted()) {
			textQQ.setVisibility(View.INVISIBLE);
		}
	}

	View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			finish();
		}
	};

	View.OnClickListener submitClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			try {
				String suggest = editSuggest.getText().toString().trim();
				// Empty or whitespace-only text does nothing.
				if (StrCls.isEmpty(suggest)) {
					return;
				}
				// Splitting on spaces puts the command word first and its argument second, so "dev
				// abc" gives the command dev and the argument abc.
				String[] sParams = StrCls.splitPadded(suggest, " ", 10);
				String cmd = sParams[0];
				// Commands are matched without regard to case.
				if (StrCls.compareIgnoreCase(cmd, "exit") == 0) {
					System.exit(0);
				} else if (StrCls.compareIgnoreCase(cmd, "set") == 0) {
					// Only the argument hwp8 is acted on: it is stored under termctrl and the app
					// exits. Any other argument falls through to finish.
					if (StrCls.compareIgnoreCase(sParams[1], "hwp8") == 0) {
						localDatabase.setSystemString("termctrl", sParams[1]);
						System.exit(0);
					}
				} else if (StrCls.compareIgnoreCase(cmd, "reset") == 0) {
					// Clears the stored rights string, scan-pay data and saved time, deletes the
					// data files and two ini files, resets state, and exits.
					keyData.saveRightStr("");
					keyData.clearScanPay();
					keyData.setCurTime(0);
					localDatabase.deleteDataFiles();
					localDatabase.resetState();
					FileCls.deleteFile(localDatabase.dataDir+"mybook.ini");
					FileCls.deleteFile(localDatabase.dataDir+"MannualOpen.ini");
					System.exit(0);
				} else if (StrCls.compareIgnoreCase(cmd, "ulove") == 0) {
					localDatabase.markMannualOpened();
					System.exit(0);
					return;
				} else if (StrCls.compareIgnoreCase(cmd, "debug") == 0) {
					// Sets the debug flag and stores the argument as DirectIP, then exits; dev
					// does the same and also sets DEV_VER.
					localDatabase.setSystemString("DEBUG_VER", "1");
					if (sParams.length > 1) {
						localDatabase.setSystemString("DirectIP", sParams[1]);
					}
					System.exit(0);
				} else if (StrCls.compareIgnoreCase(cmd, "dev") == 0) {
					localDatabase.setSystemString("DEBUG_VER", "1");
					localDatabase.setSystemString("DEV_VER", "1");
					if (sParams.length > 1) {
						localDatabase.setSystemString("DirectIP", sParams[1]);
					}
					System.exit(0);
				} else if (StrCls.compareIgnoreCase(cmd, "activedns") == 0) {
					syncClient.setActiveDdns(StrCls.parseIntOrZero(sParams[1]));
					System.exit(0);
				} else if (suggest.equals("000000")) {
					clearSerialNumber();
					syncClient.register(suggest, responseHandler);
					return;
				} else {
					// Any other text is sent as feedback, and the activity then closes.
					syncClient.sendSuggest(suggest, responseHandler);
					textHint.setText("留言成功");
				}

				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}};

	View.OnClickListener exitClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			try {
				System.exit(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Only message code 212 is handled.
	 */
	public Handler responseHandler = new Handler() {
		@Override  
		public void handleMessage(Message resp) {
			try {
				if (resp.what == 212) {
					handleUnbindResult((String)resp.obj);
				}
			} catch (Exception e) {
				e.printStackTrace(); 
			}
		}		
	};
	void clearSerialNumber() {
		keyData.saveRightStr("");
		localDatabase.setSystemString("SN", "");
	}
	/**
	 * Acts only while the text box still holds 000000. An empty reply reports failure; otherwise a
	 * success alert is shown whose button exits the app.
	 */
	void handleUnbindResult(String result) {
		String suggest = editSuggest.getText().toString().trim();
		do {
			if (!suggest.equals("000000")) break;

			if (result.equals("")) {
				showAlert("操作失败");
				break;
			}
			showAlert("解除绑定成功", exitClickListener);
		} while (false);
	}
}
