/*
 * Shows the logged-in account's details, bound devices and purchased items in one list, and lets
 * the user edit the account, log out, bind this device or unbind another one. onCreate fills
 * infoItems from the cached account in localDatabase through reloadInfo, builds the list, then
 * asks syncClient to log in again. Server replies arrive on resultHandler, which routes them by
 * message code to handlers that store the new account data and call reloadInfo. A shared password
 * panel (confirmLayout) serves the modify and unbind prompts. showConfirmDialog opens it and
 * disables the adapter, and the back, modify and logout buttons then do nothing until OK or Cancel
 * enables it again.
 */
package com.elnelor.learnenglish;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.elnelor.common.DebugCls;
import com.elnelor.common.KEY_VALUE;
import com.elnelor.common.StrCls;
import com.elnelor.data.GlobalCache;
import com.elnelor.data.KeyData;
import com.elnelor.data.LocalDatabase;
import com.elnelor.data.SyncClient;
import com.elnelor.learnenglish.databinding.ActivityVipBinding;
import com.elnelor.struct.ACCOUNT_USER;

import java.util.ArrayList;
import java.util.List;

/**
 * Inherits from fsActivity the helpers used below for alerts, progress, the keyboard, opening
 * activities and the four-argument confirm prompt.
 */
public class VipActivity extends fsActivity {

    ActivityVipBinding vipBinding;
    SyncClient syncClient;
    LocalDatabase localDatabase;
    KeyData keyData;
    DebugCls debugCls;
    /**
     * Rows of the list in display order. addInfoItem puts the label in value and the shown text in
     * key, so key is what the device checks and the adapter's right column read.
     */
    List<KEY_VALUE> infoItems = new ArrayList<>();
    /**
     * Built by setupListView. Its views are fixed when it is constructed, so it must be replaced
     * whenever the row count changes.
     */
    ListViewAdapter listAdapter;
    /**
     * Device entry with its Phone: or Pad: prefix, chosen in unbindClickListener and sent by
     * unbindConfirmListener once the password matches.
     */
    String pendingUnbindDevice;

    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // False while the password panel is open, so back is ignored until OK or Cancel.
                if (!listAdapter.isSelectionEnabled())
                    return;
                finish();
            } catch( Exception e ) {
                e.printStackTrace();
            }
        }
    };
    View.OnClickListener modifyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (!listAdapter.isSelectionEnabled())
                    return;
                // Only asks for the password here; VipModifyActivity opens from
                // modifyPasswordListener when the password matches.
                showConfirmDialog("修改会员信息", "请输入密码", modifyPasswordListener);
            } catch( Exception e ) {
                e.printStackTrace();
            }
        }
    };

    View.OnClickListener unbindClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // The tag is the row index set in createItemView or updateItemView.
                int pos = StrCls.parseIntOrZero(v.getTag().toString());
                listAdapter.selectItem(pos);
                KEY_VALUE kv = infoItems.get(pos);
                boolean isMobileDevice = (kv.key.indexOf("Phone:") >= 0 || kv.key.indexOf("Pad:") >= 0);

                if (isMobileDevice) {
                    // The account must hold at least 20 points. At 19 or fewer only an alert is
                    // shown and pendingUnbindDevice is left unchanged.
                    if (localDatabase.account.points < 20) {
                        showAlert("解绑设备需要扣除20积分,您的积分不足无法解绑。");
                    } else {
                        pendingUnbindDevice = kv.key;
                        String deviceTypeName = StrCls.contains(kv.key, "Phone:") ? "手机" : "平板";
                        String message = String.format("解绑设备需要扣除20积分,是否要解绑选中的%s？请输入会员登录密码。", deviceTypeName);
                        showConfirmDialog("解绑设备", message, unbindConfirmListener);
                    }
                }
            } catch( Exception e ) {
                e.printStackTrace();
            }
        }
    };

    View.OnClickListener modifyPasswordListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // The list is enabled again and the panel hidden before the check, so a wrong
                // password still returns to a usable screen.
                listAdapter.setEnabled(true);
                vipBinding.confirmLayout.setVisibility(View.INVISIBLE);
                hideKeyboard(VipActivity.this);
                String password = vipBinding.editPassword.getText().toString().trim();
                // Trimmed input is compared with the password cached in localDatabase, not checked
                // by the server.
                if( StrCls.isEqualNonEmpty(password, localDatabase.account.password) )
                    openActivity(VipModifyActivity.class, 0);
                else
                    showAlert("密码错误");
            } catch( Exception e ) {
                e.printStackTrace();
            }
        }
    };
    View.OnClickListener logoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (!listAdapter.isSelectionEnabled())
                    return;
                // Uses a four-argument showConfirmDialog from the base activity rather than the
                // three-argument one defined below, which is the one that disables the list.
                showConfirmDialog("确认", "确定要退出当前帐号吗？",
                        logoutConfirmListener, null);
            } catch( Exception e ) {
                e.printStackTrace();
            }
        }
    };
    View.OnClickListener logoutConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // For a bound account the stored right string is cleared, as handleBindResult also
                // does.
                if (localDatabase.isCurrentAccountBound())
                    keyData.saveRightStr("");
                // The logout request reads accountName from the cached account, so it has to be
                // sent before clearAccount empties it.
                syncClient.accountLogout(localDatabase.account.accountName, resultHandler);
                localDatabase.clearAccount();
                syncClient.setToken("");
                finish();
            } catch( Exception e ) {
                e.printStackTrace();
            }
        }
    };


    View.OnClickListener bindConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Sends the cached name and password. The reply comes back as code 234 to
                // handleBindResult, which hides the progress shown next.
                syncClient.accountBindDevice(localDatabase.account.accountName,
                        localDatabase.account.password, resultHandler);
                showProgress("正在绑定设备...", 30);
            } catch( Exception e ) {
                e.printStackTrace();
            }
        }
    };
    View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same reset steps as the OK handlers, without any request or password check.
            vipBinding.confirmLayout.setVisibility(View.INVISIBLE);
            listAdapter.setEnabled(true);
            hideKeyboard(VipActivity.this);
        }
    };
    View.OnClickListener unbindConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                listAdapter.setEnabled(true);
                vipBinding.confirmLayout.setVisibility(View.INVISIBLE);
                hideKeyboard(VipActivity.this);
                String password = vipBinding.editPassword.getText().toString().trim();
                if( StrCls.isEqualNonEmpty(password, localDatabase.account.password) ) {
                    // The reply arrives as code 235 in handleUnbindResult, which hides this
                    // progress.
                    syncClient.accountUnbindDevice(localDatabase.account.accountName,
                            pendingUnbindDevice, localDatabase.account.password, resultHandler);
                    showProgress("正在解绑设备...", 30);
                }
                else
                    showAlert("密码错误");
            } catch( Exception e ) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        vipBinding = DataBindingUtil.setContentView(this, R.layout.activity_vip);

        syncClient = GlobalCache.syncClient;
        localDatabase = GlobalCache.localDb;
        keyData = GlobalCache.keyData;
        debugCls = GlobalCache.debugLog;

        // The password panel starts hidden; showConfirmDialog reveals it.
        vipBinding.confirmLayout.setVisibility(View.INVISIBLE);
        vipBinding.btnBack.setOnClickListener(backClickListener);
        vipBinding.btnModify.setOnClickListener(modifyClickListener);
        vipBinding.btnLogout.setOnClickListener(logoutClickListener);
        vipBinding.btnCancel.setOnClickListener(cancelClickListener);
        // Must run before accountAutoLogin because it creates listAdapter, which the reply handler
        // needs for reloadInfo and the bind prompt.
        reloadInfo();

        // Refreshes the account from the server. The reply arrives as code 232 in
        // handleAccountResult.
        syncClient.accountAutoLogin(localDatabase.account.accountName,
                localDatabase.account.password, resultHandler);
    }

    void addInfoItem( String name, String val ) {
        KEY_VALUE kv = new KEY_VALUE();
        kv.value = name;
        kv.key = val;
        infoItems.add(kv);
    }
    void reloadInfo() {
        // The row count from before the rebuild decides at the end whether the adapter can be
        // refreshed in place. On the first call it is 0, and at least five rows are always added,
        // so the list is built.
        int itemCount = infoItems.size();
        infoItems.clear();

        addInfoItem("帐号：", localDatabase.account.accountName);
        // An empty nickname falls back to the account name in parentheses, e.g. "(user01)".
        addInfoItem("昵称：", StrCls.isEmpty(localDatabase.account.nickName) ?
                String.format("(%s)", localDatabase.account.accountName) : localDatabase.account.nickName );
        addInfoItem("积分：", StrCls.intToString(localDatabase.account.points ));
        // The expiry row appears only when there are points and a date.
        if( localDatabase.account.points > 0 && !StrCls.isEmpty(localDatabase.account.pointsExpireDate) )
            addInfoItem("积分有效期：", localDatabase.account.pointsExpireDate );

        String[] devList = {};
        int devCnt = 0;
        // An empty device list leaves devCnt at 0 and adds no device rows.
        if( !StrCls.isEmpty(localDatabase.account.deviceList) ) {
            devList = StrCls.splitKeepingTrailing(localDatabase.account.deviceList, ",");
            devCnt = devList.length;
        }
        // Index of the device header row, whose count is rewritten after the loop.
        int devIdx = infoItems.size();
        addInfoItem("已绑定设备：", String.format("%d 部", devCnt));
        for( int i = 0; i < devCnt; i++ ) {
            String[] list = StrCls.splitKeepingTrailing(devList[i], ":");

            // entries whose id is not 32 characters long are shown with a device type prefix
            String devid = devList[i];
            // A device entry split on ":" needs at least two parts; an empty entry or one without
            // a colon is skipped and not counted. An id of exactly 32 characters is shown as the
            // raw entry, which then has no "Phone:" or "Pad:" prefix and gets no unbind button.
            if( list.length < 2 )
                continue;
            // Example: "iPad:AB12" becomes "Pad:AB12", and any other type, e.g. "Android:AB12",
            // becomes "Phone:AB12".
            if( list[1].length() != 32 ) {
                devid = list[1];
                if (list[0].equals("iPad"))
                    devid = "Pad:" + devid;
                else
                    devid = "Phone:" + devid;
            }

            // The current device is the one whose second part equals localDatabase.userName. The
            // match uses the raw id, not the prefixed text.
            if( localDatabase.userName.equals(list[1]) )
                addInfoItem("[当前设备]", devid);
            else
                addInfoItem( "", devid);
        }
        // The header counts rows actually added, not devCnt. For "iPad:AB12,bad" devCnt is 2, but
        // "bad" has no colon and is skipped, so the header shows 1.
        infoItems.get(devIdx).key = String.format("%d 部", infoItems.size() - devIdx - 1);

        // Index of the purchased-products header, whose placeholder "0" is replaced after the
        // loop.
        int idx = infoItems.size();
        String productList = localDatabase.account.purchasedItems;
        int currCnt = 0;
        addInfoItem("已购买产品：", "0");
        if( !StrCls.isEmpty(productList) ) {
            // Entries are separated by ";" and each is "name,bits"; e.g. "bookA,5" gives product
            // bookA with bits 5.
            String[] list = StrCls.splitKeepingTrailing(productList, ";");
            for( String item : list ) {
                String[] sub = StrCls.splitKeepingTrailing( item, ",");
                // An empty entry or one without a comma has no bits and is skipped.
                if( sub.length < 2 )
                    continue;
                String productName  = sub[0];
                String productTitle = localDatabase.getBookCategoryName(productName);
                int bits = StrCls.parseIntOrZero(sub[1]);
                int bitCnt = localDatabase.countBits(bits);
                // The header total sums countBits for each product, while the rows come from the
                // count getLessonTitles returns.
                currCnt += bitCnt;
                List<String> bitName = new ArrayList<>();
                int titleCnt = localDatabase.getLessonTitles(productName, bits, bitName );
                for( int n = 0; n < titleCnt; n++ )
                    addInfoItem("", productTitle + "-" + bitName.get(n));
            }
        }
        infoItems.get(idx).key = String.format("%d 个", currCnt);

        // The same count reuses the existing views. A different count rebuilds the adapter because
        // its view array is sized once.
        if( itemCount != infoItems.size() )
            setupListView(vipBinding.vipInfoList);
        else
            listAdapter.refreshItemViews();
    }

    void setupListView(ListView lv) {
        // The new adapter replaces any earlier one in listAdapter and starts with its enabled flag
        // set to true.
        lv.setAdapter(listAdapter = new ListViewAdapter());
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // A row tap only moves the highlight.
                    listAdapter.selectItem(position);
                } catch (Exception e) {
                }
            }
        });

        lv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final ListView lv = (ListView) parent;
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    /**
     * Serves prebuilt rows. Every row view is made once in the constructor from infoItems, and
     * getView hands those same views back.
     */
    public class ListViewAdapter extends BaseAdapter {

        /**
         * -1 means no row is highlighted.
         */
        private int selectedPosition = -1;
        int unusedCount;
        /**
         * Modal lock: false while the password panel is open.
         */
        private boolean enabled = true;
        View[] itemViews;

        public ListViewAdapter() {
            super();
            itemViews = new View[infoItems.size()];

            for (int n = 0; n < itemViews.length; n++) {
                KEY_VALUE kv = infoItems.get(n);
                itemViews[n] = createItemView(kv.value, kv.key, n);
            }
        }

        @Override
        public int getCount() {
            return itemViews.length;
        }
        @Override
        public View getItem(int position) {
            return itemViews[position];
        }
        @Override
        public long getItemId(int position) {
            return position;
        }

        private View createItemView( String name, String value, int pos) {
            final LayoutInflater inflater = (LayoutInflater) VipActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View view = inflater.inflate(R.layout.vip_item, null);

            TextView textLeft = view.findViewById(R.id.itemName);
            TextView textRight = view.findViewById(R.id.itemVal);
            textLeft.setText(name);
            textRight.setText(value);

            Button button = view.findViewById(R.id.itemButton);
            // Only rows carrying the Phone: or Pad: prefix get a live button tagged with their
            // index; other rows have the button hidden.
            boolean isMobileDevice = (value.indexOf("Phone:") >= 0 || value.indexOf("Pad:") >= 0);
            if (isMobileDevice) {
                button.setTag(pos);
                button.setOnClickListener(unbindClickListener);
            } else {
                button.setVisibility(View.INVISIBLE);
            }

            return view;
        }

        /**
         * Rewrites the text and button of an existing row in place, for refreshItemViews.
         */
        private void updateItemView( String name, String value, int pos) {
            View view = itemViews[pos];
            TextView textLeft = view.findViewById(R.id.itemName);
            TextView textRight = view.findViewById(R.id.itemVal);
            textLeft.setText(name);
            textRight.setText(value);

            Button button = view.findViewById(R.id.itemButton);
            boolean isMobileDevice = (value.indexOf("Phone:") >= 0 || value.indexOf("Pad:") >= 0);
            if (isMobileDevice) {
                button.setTag(pos);
                button.setOnClickListener(unbindClickListener);
            } else {
                button.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored because each position owns its own prebuilt view.
            final View view = itemViews[position];
            return view;
        }

        public void selectItem(int pos) {
            try {
                // While disabled the method returns before selectedPosition is updated, so the
                // highlight stays where it was.
                if (!enabled)
                    return;
                if( selectedPosition >= 0 )
                    itemViews[selectedPosition].setBackgroundColor(Color.TRANSPARENT);
                // The previous row is cleared first, then this row gets a translucent blue ARGB
                // background.
                itemViews[pos].setBackgroundColor(0x600000ff);
            } catch( Exception e ) {
                e.printStackTrace();
            }
            // Recorded even if colouring threw.
            selectedPosition = pos;
        }
        public void setEnabled(boolean val) {
            enabled = val;
        }
        public boolean isSelectionEnabled() {
            return enabled;
        }
        /**
         * Relies on infoItems having exactly as many rows as when the adapter was built, which
         * reloadInfo checks before calling this.
         */
        public void refreshItemViews() {
            for (int n = 0; n < itemViews.length; n++) {
                KEY_VALUE kv = infoItems.get(n);
                updateItemView(kv.value, kv.key, n);
            }
        }
    }

    /**
     * Shows the shared password panel with an empty field and wires OK to the given listener. That
     * listener, or Cancel, must call setEnabled(true) again.
     */
    void showConfirmDialog( String title, String hint, View.OnClickListener listener ) {
        vipBinding.confirmTitle.setText(title);
        vipBinding.confirmHint.setText(hint);
        vipBinding.editPassword.setText("");
        vipBinding.btnOK.setOnClickListener(listener);
        vipBinding.confirmLayout.setVisibility(View.VISIBLE);
        listAdapter.setEnabled(false);
    }

    /**
     * Created without a Looper argument while the activity is built on the main thread, so replies
     * are handled on the UI thread. Codes other than the three below are ignored.
     */
    public Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // 232: login result, 234: bind result, 235: unbind result
                if( msg.what == 232 ) {
                    handleAccountResult((String) msg.obj);
                }
                else if( msg.what == 234 ) {
                    handleBindResult((String) msg.obj);
                }
                else if( msg.what == 235 ) {
                    handleUnbindResult((String) msg.obj);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    void handleAccountResult( String result ) {
        // Progress is hidden first for every reply, including an empty one, which is treated as a
        // failure to reach the server.
        hideProgress();
        if( StrCls.isEmpty(result) ) {
            showAlert("连接服务器失败");
            return;
        }
        // The reply is "|"-separated and padded to 30 fields so fixed indexes up to 22 stay in
        // range even for short replies.
        String[] items = StrCls.splitPadded(result, "|", 30);
        if( items[0].equals("success") ) {
            // A fresh record keeps userId, name and password from the cached account and takes
            // every other field from the reply by fixed position.
            ACCOUNT_USER account = new ACCOUNT_USER();
            account.userId = localDatabase.account.userId;
            account.token = items[1];
            account.accountName = localDatabase.account.accountName;
            account.password = localDatabase.account.password;
            account.nickName = items[2];
            account.phone = items[3];
            account.email = items[4];
            account.qq = items[5];
            account.wangWang = items[6];
            account.level = StrCls.parseIntOrZero(items[7]);
            account.points = StrCls.parseIntOrZero(items[8]);
            account.purchasedItems = items[9];
            account.deviceList = items[10];
            // Field 11 says whether this device is registered; false opens the bind prompt below.
            boolean bDevReg = StrCls.isTrueString(items[11]);
            account.pointsExpireDate = items[12];
            account.balance = items[13];
            account.referralCode = items[14];
            account.referrer = items[15];
            account.vipType = StrCls.parseIntOrZero(items[16]);
            account.vipLevel = StrCls.parseIntOrZero(items[17]);
            account.loginCount = StrCls.parseIntOrZero(items[18]);
            account.region = items[19];
            account.remark = items[20];
            account.registerTime = items[21];
            account.role = items[22];

            // Passes accountName to setToken, the same call handleBindResult makes.
            syncClient.setToken(account.accountName);
            localDatabase.saveAccountInfo(account);

            if( !bDevReg ) {
                showConfirmDialog("确认", "帐号未绑定当前设备，是否要绑定当前设备？",
                        bindConfirmListener, null);
            }
            reloadInfo();
        }
        else if( items[0].equals("fail") ) {
            localDatabase.clearAccount();
            if( StrCls.isEmpty(items[1]) )
                showAlert("帐号登录失败", finishListener);
            else
                showAlert(items[1], finishListener);
        }
    }
    void handleBindResult( String result ) {
        hideProgress();
        if( StrCls.isEmpty(result) ) {
            showAlert("连接服务器失败");
            return;
        }
        // Bind reply: field 1 holds the purchased items and field 2 the device list.
        String[] items = StrCls.splitPadded(result, "|", 20);
        if( items[0].equals("success") ) {
            localDatabase.account.purchasedItems = items[1];
            localDatabase.account.deviceList = items[2];
            localDatabase.saveAccountInfo();
            keyData.saveRightStr("");

            syncClient.setToken(localDatabase.account.accountName);

            showAlert("绑定成功");
            reloadInfo();
        }
        else if( items[0].equals("fail") ) {
            if( StrCls.isEmpty(items[1]) )
                showAlert("操作失败");
            else
                showAlert(items[1]);
        }
    }
    void handleUnbindResult( String result ) {
        hideProgress();
        if( StrCls.isEmpty(result) ) {
            showAlert("连接服务器失败");
            return;
        }
        String[] items = StrCls.splitPadded(result, "|", 20);
        if( items[0].equals("success") ) {
            localDatabase.account.purchasedItems = items[1];
            localDatabase.account.deviceList = items[2];
            // Field 3 of the unbind reply is the account's new point total, stored as-is.
            int points = StrCls.parseIntOrZero(items[3]);
            localDatabase.account.points = points;

            localDatabase.saveAccountInfo();
            // A successful unbind also clears the stored referral code.
            localDatabase.setReferralCode("");

            showAlert("解绑成功");
            reloadInfo();
        }
        else if( items[0].equals("fail") ) {
            if( StrCls.isEmpty(items[1]) )
                showAlert("操作失败");
            else
                showAlert(items[1]);
        }
    }
}
