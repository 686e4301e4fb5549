/*
 * Hosts a full-screen AccountSurfaceView and acts on the messages it posts. Finish, open URL, copy
 * text and show alert are handled here, MSG_IGNORE is dropped, and any other code goes back to the
 * view's onMessage with obj as a String. Key presses reach the view first.
 */
package com.elnelor.learnenglish;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.elnelor.common.anUtils;

public class AccountActivity extends fsActivity {
    AccountSurfaceView view;
    public Handler messageHandler = new Handler() { 
        @Override 
        public void handleMessage(Message msg) { 
            try {
                if (msg.what == anUtils.MSG_FINISH) {
                    AccountActivity.this.finish();
                } else if (msg.what == anUtils.MSG_OPEN_URL) {
                    AccountActivity.this.openUrl((String) msg.obj);
                } else if (msg.what == anUtils.MSG_COPY_TEXT) {
                    AccountActivity.this.copyToClipboard((String) msg.obj);
                } else if (msg.what != anUtils.MSG_IGNORE) {
                    if (msg.what == anUtils.MSG_SHOW_ALERT) {
                        AccountActivity.this.showAlert((String) msg.obj, null);
                    } else {
                        AccountActivity.this.view.onMessage(msg.what, (String) msg.obj);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();   
            }
        } 
    }; 
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        this.view = new AccountSurfaceView(this, messageHandler);
        setContentView(view);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity only when the view consumed it and currentDialog.selected is
        // true; unconsumed keys fall through to default handling.
        if (this.view != null && this.view.dispatchKeyDown(keyCode, event)) {
            if (keyCode == KeyEvent.KEYCODE_BACK && this.view.currentDialog.selected) {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
