/*
 * Fills the screen with a CommissionOrderSurfaceView and acts as its bridge back to the activity.
 * Key presses go to the view first. Messages the view posts to resultHandler are either handled
 * here (finish, open a link, copy text, alert) or passed back to the view.
 */
package com.elnelor.learnenglish;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.elnelor.common.anUtils;

public class PayRecordActivity extends fsActivity {
	CommissionOrderSurfaceView view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(view = new CommissionOrderSurfaceView(this, resultHandler));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A key the view consumes goes no further; Back also closes the screen when the view's
		// current dialog has closeOnBack set.
		if ((view != null) && view.dispatchKeyDown(keyCode, event)) {
			if ((keyCode == KeyEvent.KEYCODE_BACK) && (view.currentDialog.closeOnBack))
				finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	
	public Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.what == anUtils.MSG_FINISH) { 
					finish(); 
				} else if (msg.what == anUtils.MSG_OPEN_URL) {
					openUrl((String)msg.obj);
				} else if (msg.what == anUtils.MSG_COPY_TEXT) {
					copyToClipboard((String)msg.obj);
				} else if (msg.what == anUtils.MSG_IGNORE) {
					
				} else if (msg.what == anUtils.MSG_SHOW_ALERT) {
					showAlert((String)msg.obj, null);
				} else {
					// Codes not handled above, apart from MSG_IGNORE, go back to the view with
					// msg.obj cast to String.
					view.onMessage(msg.what, (String)msg.obj);
				}

			}catch(Exception e) {
				e.printStackTrace();
			}
		}
	};


}
