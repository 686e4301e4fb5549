/*
 * Hosts an AccountDialog on a BaseSurfaceView: when the base class calls onInit, it builds the
 * dialog over the whole view, passing along the Handler given to the constructor, and links the
 * dialog back to this view.
 */
package com.elnelor.learnenglish;

import android.content.Context;
import android.os.Handler;
import android.view.SurfaceHolder.Callback;

import com.elnelor.account.AccountDialog;
import com.elnelor.common.CGRect;
import com.elnelor.fsui.BaseDialog;
import com.elnelor.fsui.BaseSurfaceView;

class AccountSurfaceView extends BaseSurfaceView implements Callback, Runnable{
    Handler handler = null;
    int mode = 0;
    public AccountSurfaceView(Context context, android.os.Handler handler) {
        super(context);
        this.handler = handler;
    }

    @Override
    public BaseDialog onInit() {
        AccountDialog dlg = new AccountDialog(this.getContext(), this.resources, this.handler, new CGRect(0,0,this.viewWidth,this.viewHeight));
        dlg.surfaceView = this;
        return dlg;
    }
}
