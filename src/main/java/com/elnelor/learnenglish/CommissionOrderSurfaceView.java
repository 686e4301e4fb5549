/*
 * Hosts a CommissionOrderDialog on a BaseSurfaceView. onInit builds the dialog to fill the view,
 * passes the constructor's Handler to it and links it back to this view. Unlike
 * AccountSurfaceView, it also sets messageOnly to true.
 */
package com.elnelor.learnenglish;

import android.content.Context;
import android.os.Handler;
import android.view.SurfaceHolder.Callback;

import com.elnelor.account.CommissionOrderDialog;
import com.elnelor.common.CGRect;
import com.elnelor.fsui.BaseDialog;
import com.elnelor.fsui.BaseSurfaceView;

class CommissionOrderSurfaceView extends BaseSurfaceView implements Callback, Runnable{
    Handler handler = null;
    int mode = 0;
    public CommissionOrderSurfaceView(Context context, android.os.Handler handler) {
        super(context);
        this.handler = handler;
    }

    @Override
    public BaseDialog onInit() {
        CommissionOrderDialog dlg = new CommissionOrderDialog(this.getContext(), this.resources, this.handler, new CGRect(0,0,this.viewWidth,this.viewHeight));
        dlg.surfaceView = this;
        dlg.messageOnly = true;
        return dlg;
    }
}
