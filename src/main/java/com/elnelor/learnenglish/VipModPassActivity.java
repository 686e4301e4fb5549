/*
 * Lets a signed-in user change their password. The submit listener trims the three text fields and
 * checks their length, ASCII content and that both new entries match. It then passes the stored
 * account name and both passwords to the shared SyncClient along with resultHandler, and shows a
 * progress dialog. The reply arrives as message 238 on resultHandler, which hands the string to
 * handleServerResponse. That method hides the progress, splits the reply on "|", and on success
 * stores the new password in the shared LocalDatabase account and saves it before closing.
 */
package com.elnelor.learnenglish;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.elnelor.common.StrCls;
import com.elnelor.data.GlobalCache;
import com.elnelor.data.LocalDatabase;
import com.elnelor.data.SyncClient;
import com.elnelor.learnenglish.databinding.ActivityVipModPassBinding;

public class VipModPassActivity extends fsActivity {

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, so
     * handleServerResponse runs on that thread; any what other than 238 is ignored.
     */
    public Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 238: {
                        String data = (String) msg.obj;
                        handleServerResponse(data);
                        break;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    LocalDatabase localDatabase;
    SyncClient syncClient;

    ActivityVipModPassBinding passBinding;

    View.OnClickListener submitClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                String oldPass = passBinding.editOldPass.getText().toString().trim();
                String newPass = passBinding.editPassword.getText().toString().trim();
                String newPass2 = passBinding.editPassword2.getText().toString().trim();

                // Each failed check alerts and returns before any request is sent, so a
                // 3-character old password such as "abc" stops here with nothing sent.
                if (oldPass.length() < 4) {
                    showAlert("旧密码最少4个字符");
                    return;
                }
                if(!StrCls.isAscii(oldPass)){
                    showAlert("帐号存在非法字符");
                    return;
                }
                if (newPass.length() < 4) {
                    showAlert("密码最少4个字符");
                    return;
                }
                if(!StrCls.isAscii(newPass)){
                    showAlert("密码存在非法字符");
                    return;
                }
                // Comparison uses the trimmed values, so "pass " and "pass" count as equal.
                if (newPass.equals(newPass2) == false) {
                    showAlert("密码与确认确密码不相同");
                    return;
                }

                // The request goes out before the progress dialog is shown, and
                // handleServerResponse hides that dialog as its first step, even when the reply is
                // empty.
                syncClient.accountModifyPassword(localDatabase.account.accountName, oldPass, newPass, resultHandler);
                showProgress("请等待...", 30);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        passBinding = DataBindingUtil.setContentView(this, R.layout.activity_vip_mod_pass);
        syncClient = GlobalCache.syncClient;
        localDatabase = GlobalCache.localDb;

        passBinding.btnBack.setOnClickListener(finishListener);
        passBinding.btnSubmit.setOnClickListener(submitClickListener);

    }

    void handleServerResponse(String data) {
        hideProgress();
        if (StrCls.isEmpty(data)) {
            showAlert("连接服务器失败");
            return;
        }

        // fields[1] is read below without a length check, so this split is relied on to yield at
        // least two entries even for a bare "fail" reply.
        String[] fields = StrCls.splitPadded(data, "|", 20);

        if (fields[0].equals("success")) {
            // The new password is re-read from the field at reply time rather than kept from the
            // request, so the stored value is whatever the field holds when the reply arrives.
            localDatabase.account.password = passBinding.editPassword.getText().toString().trim();
            localDatabase.saveAccountInfo();
            showAlert("修改密码成功", finishListener);
        } else if (fields[0].equals("fail")) {
            if (StrCls.isEmpty(fields[1]))
                showAlert("修改密码失败");
            else
                showAlert(fields[1]);
        }
    }
}
