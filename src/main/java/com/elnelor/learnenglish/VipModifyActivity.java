/*
 * Edits the current account's profile. onCreate fills the form from the shared LocalDatabase
 * account and wires the back, change-password and submit buttons. Submit trims the five fields
 * into member fields and validates the phone number (required, digits only, at least 10
 * characters), the email (only when given) and QQ. It then sends them, together with the stored
 * account name and password, through SyncClient and shows a progress dialog. The reply comes back
 * as message 237 on resultHandler, and handleServerResponse hides the progress and, on "success",
 * copies the values into the local account and saves it before closing.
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
import com.elnelor.learnenglish.databinding.ActivityVipModifyBinding;

public class VipModifyActivity extends fsActivity {

    /**
     * The submit listener fills these fields; handleServerResponse reads phoneNum from here rather
     * than from the form.
     */
    String nickName;
    String phoneNum;
    String email;
    String qq;
    String wangWang;
    /**
     * Only what 237 is handled, on the looper of the thread that constructs the activity;
     * exceptions from the response handling are printed and swallowed.
     */
    public Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 237: {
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

    ActivityVipModifyBinding modifyBinding;

    View.OnClickListener modPassClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                // Password changes go through the separate VipModPassActivity screen rather than
                // this form.
                openActivity(VipModPassActivity.class, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    View.OnClickListener submitClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                hideKeyboard(VipModifyActivity.this);
                nickName = modifyBinding.editNickName.getText().toString().trim();
                phoneNum = modifyBinding.editPhoneNum.getText().toString().trim();
                email = modifyBinding.editEmail.getText().toString().trim();
                qq = modifyBinding.editQQ.getText().toString().trim();
                wangWang = modifyBinding.editWW.getText().toString().trim();

                // Checks run in order and stop at the first failure. An empty phone number gets
                // its own message before the digits check runs.
                if (phoneNum.length() == 0) {
                    showAlert("请填写手机号码");
                    return;
                }
                if (!StrCls.isDigitsOnly(phoneNum)) {
                    showAlert("手机号码存在非法字符");
                    return;
                }
                // Because the digits check runs first, "12345" passes it and then fails here for
                // being shorter than 10 characters.
                if (phoneNum.length() < 10) {
                    showAlert("非法手机号码");
                    return;
                }
                // Email is optional: an empty value skips the format check entirely.
                if (!StrCls.isEmpty(email) && !StrCls.isEmailValid(email)) {
                    showAlert("邮箱存在非法字符");
                    return;
                }
                // Unlike email, QQ has no emptiness guard, so whether a blank QQ is accepted
                // depends on what StrCls.isDigitsOnly returns for an empty string.
                if (!StrCls.isDigitsOnly(qq)) {
                    showAlert("QQ号码存在非法字符");
                    return;
                }
                // Nickname and wangWang are sent without validation, and the two empty strings
                // fill the remaining arguments of accountModify.
                syncClient.accountModify(localDatabase.account.accountName,
                        localDatabase.account.password, nickName, phoneNum,
                        email, qq, wangWang, "", "", resultHandler);

                showProgress("请等待...", 30);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        modifyBinding = DataBindingUtil.setContentView(this, R.layout.activity_vip_modify);

        syncClient = GlobalCache.syncClient;
        localDatabase = GlobalCache.localDb;

        modifyBinding.editNickName.setText(localDatabase.account.nickName);
        modifyBinding.editPhoneNum.setText(localDatabase.account.phone);

        modifyBinding.editEmail.setText(localDatabase.account.email);
        modifyBinding.editQQ.setText(localDatabase.account.qq);
        modifyBinding.editWW.setText(localDatabase.account.wangWang);

        modifyBinding.btnBack.setOnClickListener(finishListener);
        modifyBinding.btnModPass.setOnClickListener(modPassClickListener);
        modifyBinding.btnSubmit.setOnClickListener(submitClickListener);
    }

    void handleServerResponse(String data) {
        hideProgress();
        if (StrCls.isEmpty(data)) {
            showAlert("连接服务器失败");
            return;
        }

        // fields[1] is read below without a bounds check, so this split is relied on to give at
        // least two entries when the reply is a bare "fail".
        String[] fields = StrCls.splitPadded(data, "|", 20);

        if (fields[0].equals("success")) {
            // These values are re-read from the form at reply time, while the phone number comes
            // from the phoneNum field set at submit, so edits made while waiting are saved for
            // these four fields but not for the phone number.
            String nickName = modifyBinding.editNickName.getText().toString().trim();
            String email = modifyBinding.editEmail.getText().toString().trim();
            String qq = modifyBinding.editQQ.getText().toString().trim();
            String wangWang = modifyBinding.editWW.getText().toString().trim();

            localDatabase.account.nickName = nickName;
            localDatabase.account.phone = phoneNum;
            localDatabase.account.email = email;
            localDatabase.account.qq = qq;
            localDatabase.account.wangWang = wangWang;

            // The in-memory account is updated before saving, so the change persists only after
            // saveAccountInfo runs.
            localDatabase.saveAccountInfo();
            showAlert("帐号信息修改成功", finishListener);
        } else if (fields[0].equals("fail")) {
            if (StrCls.isEmpty(fields[1]))
                showAlert("帐号信息修改失败");
            else
                showAlert(fields[1]);
        }
    }
}
