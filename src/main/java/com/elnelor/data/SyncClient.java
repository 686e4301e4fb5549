/*
 * Sends queued commands to a server on a background loop and applies the replies to a local
 * database and to callers' handlers. Each request method packs its arguments into a string array
 * and passes it to enqueueRequest with a command name, a field count and a reply code. run obtains
 * a session id, resends any order or payment command saved in user.ini, and drains the queue in
 * processRequestQueue. Every sent request then goes through handleResponse, which stores settings
 * or posts a Message carrying a reply code and the reply text. Both loops stop only once the
 * connected flag is set.
 */
package com.elnelor.data;

import android.os.Handler;
import android.os.Message;

import com.elnelor.common.CTextDB;
import com.elnelor.common.ConfigFile;
import com.elnelor.common.FileCls;
import com.elnelor.common.StrCls;

public class SyncClient extends BaseClient {
    public Handler uiHandler;
    KeyData keyData;
    public int versionCode;
    String versionName;
    public LocalDatabase database;
    String serverIp;
    int serverPort;

    /**
     * Settings come from System keys in sysconfig.ini under dataPath, and the two server addresses
     * come from the database's main config; each read falls back to its built-in default when the
     * key is absent. syncInterval is first set to 30 and then overwritten by the SyncInterval
     * value, whose default is 60.
     */
    public SyncClient(String dataPath, String appName, String deviceId, String userName, String versionName, String channel, LocalDatabase database, boolean autoStart) {
        super(dataPath, appName, deviceId, userName, channel);
        this.version = GlobalCache.buildNumber;

        this.versionName = versionName;
        this.database = database;
        this.keyData = GlobalCache.keyData;
        this.syncInterval = 30;
        this.requestTime = StrCls.nowSecondsInt();
        this.mode = 0;
        // Seeds serverTime from keyData's stored time, so getServerTime has a baseline before any
        // Login reply arrives.
        this.serverTime = this.keyData.getCurTime();
        ConfigFile config = new ConfigFile();
        config.load(dataPath + "sysconfig.ini");
        this.qqService = config.getValue("System", "QQService", "QQ客服:123456789");
        this.webSite = config.getValue("System", "WebSite", "");
        this.servers[0] = database.getMainConfig("System", "DDNS1", "203.0.113.10:2430");
        this.servers[1] = database.getMainConfig("System", "DDNS2", "ddns.example:15115");
        this.findServerInterval = config.getInt("System", "FindSvrInterval", 5 * 60);
        this.syncInterval = config.getInt("System", "SyncInterval", 60);
        this.adInterval = config.getInt("System", "ADInterval", 10);
        this.adHideTime = config.getInt("System", "ADHideTime", 0);
        this.allowUsers = config.getValue("System", "OperateFilter", "");
        this.serverIp = "192.168.1.102";
        this.serverPort = 42420;
        // When DEBUG_VER reads as a true string, currentServer and port are set directly from
        // DirectIP and 2432.
        GlobalCache.trialMode = StrCls.isTrueString(config.getValue("System", "DEBUG_VER", "0"));
        if (GlobalCache.trialMode) {
            this.currentServer = config.getValue("System", "DirectIP", "192.168.2.13");
            this.port = 2432;
        }

    }

    @Override
    public void run() {
        // The outer loop catches any exception from a round, prints it and waits 1 before starting
        // again, so a failing round does not end the thread.
        while(true) {
            try {
                while(true) {
                    this.sessionId = this.fetchActiveServer();
                    // An empty session id skips both the saved command and the queue for this
                    // round; the loop still waits syncInterval and tries again.
                    if (this.sessionId.length() > 0) {
                        this.checkPendingRegister(this.sessionId);
                        this.processRequestQueue();
                    }

                    if (this.connected) {
                        return;
                    }

                    this.waitForState(this.syncInterval, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                this.waitForState(1, false);
            }
        }
    }

    /**
     * Sends at most one stored record per call. It scans the table names filled into the 100-slot
     * array and queues a Sync request for the first table whose takeRecord result is non-empty,
     * then waits 3 and returns true. It returns false when every table yields an empty string.
     * Example: tables A and B, where A gives "" and B gives a record, queue B's record and return
     * true.
     */
    boolean processPending() {
        String[] keys = new String[100];
        int count = this.database.getDataTableNames(keys);

        for(int i = 0; i < count; ++i) {
            String record = this.database.takeRecord(keys[i]);
            if (!record.equals("")) {
                this.requestSync(record);
                this.waitForState(3, false);
                return true;
            }
        }

        return false;
    }

    /**
     * Behaviour depends on mode. Mode 0 with no current server returns at once, and mode 2 empties
     * the queue without sending. Otherwise queued requests are sent oldest first and their replies
     * processed. After that, mode 1 pulls the next stored record through processPending, and mode
     * 0 waits for new requests.
     */
    void processRequestQueue() {
        while(!this.connected) {
            if (this.mode == 0 && this.currentServer.length() == 0) {
                return;
            }

            if (this.mode == 2) {
                // requests are dropped without being sent
                while(this.requestQueue.size() != 0) {
                    this.requestQueue.remove(0);
                    // Each dropped request still sets state RunLevel101, the same as a completed
                    // one.
                    this.state = RunLevel101;
                }
                return;
            }

            while(this.requestQueue.size() != 0) {
                PendingRequest request = this.requestQueue.get(0);
                // The head is removed before sending, so a request whose send throws is gone when
                // the next round starts.
                this.requestQueue.remove(0);
                String response = this.sendToServer(this.sessionId, request.command, request.params);
                // An empty response (the server was not reached) keeps the pending record for the
                // next round.
                if (request.command.equals("Sync") && !response.equals("")) {
                    String[] fields = StrCls.splitPadded(response, CTextDB.RESPONSE_SEPARATOR, 50);
                    // Sync params carry the table name at index 1 and the record key at index 2.
                    String[] keys = StrCls.splitPadded(request.params, CTextDB.PARAM_SEPARATOR, 20);
                    String table = keys[1];
                    String recordKey = keys[2];
                    // success drops the local pending record. RecordExists and RecordTooOlder
                    // replace the local copy with the server's copy. Any other status discards the
                    // record.
                    if (fields[0].equals("success")) {
                        this.database.removeRecord(table, recordKey);
                    } else if (!fields[0].equals("RecordExists") && !fields[0].equals("RecordTooOlder")) {
                        this.database.discardRecord(table, recordKey);
                    } else {
                        this.database.removeRecord(table, recordKey);
                        // Example: a reply whose fields are RecordExists, a, b becomes a, b after
                        // the shift. The first fields.length - 1 entries are then joined back with
                        // the response separator and stored as the record.
                        int count = fields.length - 1;

                        // drop the status field and keep the server's copy of the record
                        for(int i = 0; i < count; ++i) {
                            fields[i] = fields[i + 1];
                        }

                        String serverRecord = StrCls.join(fields, CTextDB.RESPONSE_SEPARATOR, count);
                        this.database.updateRecord(table, recordKey, serverRecord);
                    }
                }

                if (request.command.equals("Upload")) {
                    // Upload params hold two file values, passed in order to uploadFile together
                    // with the session id, the current port and 5000.
                    String[] files = StrCls.splitPadded(request.params, CTextDB.PARAM_SEPARATOR, 20);
                    FileCls.uploadFile(this.sessionId, this.port, files[0], files[1], 5000);
                }

                // Every command, Sync and Upload included, goes through handleResponse. The state
                // is then set to RunLevel101, with a wait of 1 between requests.
                this.handleResponse(request.command, request, response);
                this.state = RunLevel101;
                this.waitForState(1, false);
            }

            // In mode 1 the wait happens only when processPending found nothing. When it queued a
            // record, the loop repeats at once and sends that record.
            if (this.mode == 1 && !this.processPending()) {
                this.waitForState(this.syncInterval, true);
            } else if (this.mode == 0) {
                // An empty queue waits until the next request is queued (state RunLevel103).
                this.waitForState(this.syncInterval, true);
            }
        }

    }

    /**
     * The reply is handled under code 211. Param 2 is RespLen, the byte length that handleResponse
     * saved from an earlier successful Login reply, or "0" if none is stored. The language is
     * fixed to zh, and the last recorded error is sent along.
     */
    public void login(Handler handler) {
        String referralCode = this.database.getReferralCode();
        this.database.getSystemString("RespLen", "0");
        String[] params = new String[20];
        params[0] = "android" + this.versionName;
        params[1] = referralCode;
        params[2] = this.database.getSystemString("RespLen", "0");
        params[3] = this.database.buildUserSetString();
        params[4] = "zh";
        params[5] = GlobalCache.lastError;
        this.enqueueRequest("Login", params, 6, 211, handler);
    }

    /**
     * On success the handler receives code 212 with the reply's second field; otherwise it
     * receives 212 with an empty string.
     */
    public void register(String deviceCode, Handler handler) {
        String[] params = new String[10];
        params[0] = deviceCode;
        this.enqueueRequest("Register", params, 1, 212, handler);
    }

    /**
     * Saved to user.ini before queueing, so checkPendingRegister resends it on a later round until
     * some send gets a non-empty reply.
     */
    public void createOrder(String account, String productId, String payType, String remark, int amount, int quantity, Handler handler) {
        String[] params = new String[10];
        params[0] = account;
        params[1] = productId;
        params[2] = StrCls.intToString(amount);
        params[3] = StrCls.intToString(quantity);
        params[4] = payType;
        params[5] = remark;
        this.saveRegisterCommand("Order4", params, 6);
        this.enqueueRequest("Order4", params, 6, 216, handler);
    }

    /**
     * Numbers are converted to strings with StrCls.intToString; payType is numeric here, unlike
     * createOrder.
     */
    public void scanReady(String account, int amount, int quantity, int payType, String productId, String remark, Handler handler) {
        String[] params = new String[10];
        params[0] = account;
        params[1] = StrCls.intToString(amount);
        params[2] = StrCls.intToString(quantity);
        params[3] = StrCls.intToString(payType);
        params[4] = productId;
        params[5] = remark;
        this.enqueueRequest("ScanReady2", params, 6, 218, handler);
    }

    public void cancelScan(String orderId, Handler handler) {
        String[] params = new String[10];
        params[0] = orderId;
        this.enqueueRequest("CancelScan", params, 1, 239, handler);
    }

    /**
     * Saved to user.ini like createOrder, so it is resent until a non-empty reply clears it.
     */
    public void payCompleteByAccount(String account, String orderId, int amount, int quantity, Handler handler) {
        String[] params = new String[10];
        params[0] = account;
        params[1] = orderId;
        params[2] = StrCls.intToString(amount);
        params[3] = StrCls.intToString(quantity);
        this.saveRegisterCommand("PayCompleteByAccount", params, 4);
        this.enqueueRequest("PayCompleteByAccount", params, 4, 236, handler);
    }

    /**
     * Not saved to user.ini, but a non-empty reply still clears whatever command is saved there.
     */
    public void payCompleteByAlipay(String orderId, String tradeNo, String buyer, String amount, String payTime, Handler handler) {
        String[] params = new String[10];
        params[0] = orderId;
        params[1] = tradeNo;
        params[2] = buyer;
        params[3] = amount;
        params[4] = payTime;
        this.enqueueRequest("PayCompleteByAlipayInfo", params, 5, 222, handler);
    }

    /**
     * The reply is stored as FreePlayCount and FreePlayList and is not posted to the handler.
     */
    public void freePlay(String bookId, Handler handler) {
        String[] params = new String[10];
        params[0] = bookId;
        this.enqueueRequest("FreePlay", params, 1, 213, handler);
    }

    public void accountRegister(String account, String password, String name, String phone, String email, String qq, String referrer, String deviceId, Handler handler) {
        String[] params = new String[10];
        params[0] = account;
        params[1] = password;
        params[2] = name;
        params[3] = phone;
        params[4] = email;
        params[5] = qq;
        params[6] = referrer;
        params[7] = deviceId;
        this.enqueueRequest("AccountRegister", params, 8, 230, handler);
    }

    public void accountModify(String account, String password, String name, String phone, String email, String qq, String referrer, String address, String remark, Handler handler) {
        String[] params = new String[10];
        params[0] = account;
        params[1] = password;
        params[2] = name;
        params[3] = phone;
        params[4] = email;
        params[5] = qq;
        params[6] = referrer;
        params[7] = address;
        params[8] = remark;
        this.enqueueRequest("AccountModify", params, 9, 237, handler);
    }

    public void accountModifyPassword(String account, String oldPassword, String newPassword, Handler handler) {
        String[] params = new String[10];
        params[0] = account;
        params[1] = oldPassword;
        params[2] = newPassword;
        this.enqueueRequest("AccountModPass", params, 3, 238, handler);
    }

    public void accountLogin(String account, String password, Handler handler) {
        String[] params = new String[10];
        params[0] = account;
        params[1] = password;
        params[2] = "0";
        this.enqueueRequest("AccountLogin", params, 3, 231, handler);
    }

    /**
     * Matches accountLogin except for the command name and reply code 232; the third field is also
     * "0".
     */
    public void accountAutoLogin(String account, String password, Handler handler) {
        String[] params = new String[10];
        params[0] = account;
        params[1] = password;
        params[2] = "0";
        this.enqueueRequest("AccountAutoLogin", params, 3, 232, handler);
    }

    public void accountLogout(String account, Handler handler) {
        String[] params = new String[10];
        params[0] = account;
        this.enqueueRequest("AccountLogout", params, 1, 233, handler);
    }

    /**
     * The third param is the token from setToken, so setToken must run first for the server to
     * receive it.
     */
    public void accountBindDevice(String account, String password, Handler handler) {
        String[] params;
        (params = new String[10])[0] = account;
        params[1] = password;
        params[2] = this.token;
        this.enqueueRequest("AccountBindDevice", params, 3, 234, handler);
    }

    public void accountUnbindDevice(String account, String deviceId, String password, Handler handler) {
        String[] params;
        (params = new String[10])[0] = account;
        params[1] = password;
        params[2] = deviceId;
        this.enqueueRequest("AccountUnbindDevice", params, 3, 235, handler);
    }

    public void resetPassReady(String account, Handler handler) {
        String[] params = new String[10];
        params[0] = account;
        this.enqueueRequest("ResetPassReady", params, 1, 240, handler);
    }

    public void resetPassword(String account, String code, String newPassword, Handler handler) {
        String[] params = new String[10];
        params[0] = account;
        params[1] = code;
        params[2] = newPassword;
        this.enqueueRequest("ResetPassword", params, 3, 241, handler);
    }

    public void recommendTotal(String account, String startDate, String endDate, Handler handler) {
        String[] params = new String[10];
        params[0] = account;
        params[1] = startDate;
        params[2] = endDate;
        this.enqueueRequest("RecommendTotal", params, 3, 242, handler);
    }

    public void transOrder(String account, String orderId, String target, String amount, String password, String remark, Handler handler) {
        String[] params = new String[10];
        params[0] = account;
        params[1] = orderId;
        params[2] = target;
        params[3] = amount;
        params[4] = password;
        params[5] = remark;
        this.enqueueRequest("TransOrder", params, 6, 243, handler);
    }

    public void accountTrans(String account, String target, Handler handler) {
        String[] params = new String[10];
        params[0] = account;
        params[1] = target;
        this.enqueueRequest("AccountTrans", params, 2, 244, handler);
    }

    public void customerList(String account, String password, Handler handler) {
        String[] params = new String[10];
        params[0] = account;
        params[1] = password;
        this.enqueueRequest("CustomerList", params, 2, 250, handler);
    }

    public void setAlipay(String account, String alipayAccount, String alipayName, Handler handler) {
        String[] params = new String[10];
        params[0] = account;
        params[1] = alipayAccount;
        params[2] = alipayName;
        this.enqueueRequest("SetAlipay", params, 3, 245, handler);
    }

    public void transToAlipay(String account, String amount, String password, Handler handler) {
        String[] params = new String[10];
        params[0] = account;
        params[1] = amount;
        params[2] = password;
        this.enqueueRequest("TransToAlipay", params, 3, 246, handler);
    }

    public void refundOrder(String account, String orderId, String amount, String reason, Handler handler) {
        String[] params = new String[10];
        params[0] = account;
        params[1] = orderId;
        params[2] = amount;
        params[3] = reason;
        this.enqueueRequest("RefundOrder", params, 4, 247, handler);
    }

    public void balanceBuy(String account, String productId, int amount, int quantity, String password, Handler handler) {
        String[] params = new String[10];
        params[0] = account;
        params[1] = productId;
        params[2] = StrCls.intToString(amount);
        params[3] = StrCls.intToString(quantity);
        params[4] = password;
        this.enqueueRequest("BalanceBuy", params, 5, 248, handler);
    }

    /**
     * Sends the stored checksum under "Sum" plus the category, or "0" when none is stored.
     */
    public void paperList(String category, Handler handler) {
        String checksum = this.database.getSystemString("Sum" + category, "0");
        String[] params = new String[10];
        params[0] = category;
        params[1] = checksum;
        this.enqueueRequest("PaperList", params, 2, 260, handler);
    }

    public void examPaper(String category, String paperId, int index, Handler handler) {
        String[] params = new String[10];
        params[0] = category;
        params[1] = paperId;
        params[2] = StrCls.intToString(index);
        this.enqueueRequest("ExamPaper", params, 3, 261, handler);
    }

    /**
     * Returns the later of the last server time and the local clock. Example: serverTime 1000 and
     * now 900 give 1000; serverTime 800 gives 900.
     */
    @Override
    public int getServerTime() {
        int now = StrCls.nowSecondsInt();
        return this.serverTime > now ? this.serverTime : now;
    }

    /**
     * A non-empty filter is wrapped in commas before it is stored, so "a,b" becomes ",a,b,". An
     * empty filter clears the stored value but leaves allowUsers as it was.
     */
    void setOperateFilter(String filter) {
        if (!filter.equals("")) {
            this.allowUsers = String.format(",%s,", filter);
            this.database.setSystemString("OperateFilter", this.allowUsers);
        } else {
            this.database.setSystemString("OperateFilter", "");
        }

    }

    /**
     * Joins the first count params with "|" into the Register section of user.ini. Only one
     * command is kept there, so a later save overwrites an earlier one.
     */
    void saveRegisterCommand(String command, String[] params, int count) {
        String joined = StrCls.join(params, "|", count);
        FileCls.writeIniValue(this.basePath + "user.ini", "Register", "Cmd", command);
        FileCls.writeIniValue(this.basePath + "user.ini", "Register", "Param", joined);
    }

    void clearRegisterCommand() {
        FileCls.writeIniValue(this.basePath + "user.ini", "Register", "Cmd", "");
        FileCls.writeIniValue(this.basePath + "user.ini", "Register", "Param", "");
    }

    /**
     * Resends the saved command with its saved parameter string. An empty reply keeps it for the
     * next round; a non-empty reply clears it before the reply is checked. For Order4, a success
     * reply stores its third field as the referral code.
     */
    void checkPendingRegister(String session) {
        String command = FileCls.readIniString(this.basePath + "user.ini", "Register", "Cmd", "");
        if (!session.equals("") && !command.equals("")) {
            String params = FileCls.readIniString(this.basePath + "user.ini", "Register", "Param", "");
            String reply = this.sendToServer(session, command, params);
            if (!reply.equals("")) {
                this.clearRegisterCommand();
                if (command.equals("Order4")) {
                    String[] fields = StrCls.splitPadded(reply, "|", 10);
                    if (!fields[0].equals("success")) {
                        return;
                    }

                    String referralCode = fields[2];
                    String extra = fields[3];
                    this.database.setReferralCode(referralCode);
                }
            }
        }

    }

    /**
     * The reply is split into 30 fields. Login and Register post fixed codes 211 and 212, FreePlay
     * and Suggest post nothing, and every other command posts the whole reply under the request's
     * own code.
     */
    void handleResponse(String command, PendingRequest request, String response) {
        String status = "";
        String registerResult = "";
        String[] fields = StrCls.splitPadded(response, CTextDB.RESPONSE_SEPARATOR, 30);
        status = fields[0];
        if (command.equals("Login")) {
            if (status.equals("success")) {
                int length = response.getBytes().length;
                // RespLen is updated only when the announcement or the notice field differs from
                // "noch".
                if (!fields[8].equals("noch") || !fields[9].equals("noch")) {
                    this.database.setSystemInt("RespLen", length);
                }

                this.loggedIn = true;
                // The server's Login reply sets the sync interval and clock, and the clock is also
                // saved into keyData.
                this.syncInterval = StrCls.parseIntOrZero(fields[1]);
                this.serverTime = StrCls.parseIntOrZero(fields[2]);
                this.keyData.setCurTime(this.serverTime);
                String unlimitVersion;
                if (!StrCls.isEmpty(unlimitVersion = fields[3])) {
                    this.database.setSystemString("UnlimitVerion", unlimitVersion);
                }

                this.ctrlRight = StrCls.parseIntOrZero(fields[4]);
                this.database.setSystemInt("CtrlRight", this.ctrlRight);
                String rights = fields[5];
                // Rights are saved and applied to book groups only when the database does not
                // report a trial restriction.
                if (!this.database.isTrialRestricted()) {
                    this.keyData.saveRightStr(rights);
                    this.database.addBookGroups(rights);
                }

                // extra settings arrive as "key=value" pairs separated by ';'
                String settings;
                // Example: "a=1;b=2" stores a as 1 and b as 2. An entry with no "=" yields fewer
                // than two parts and is skipped.
                if (!StrCls.isEmpty(settings = fields[6]) && !settings.equals("noch")) {
                    String[] pairs = StrCls.splitKeepingTrailing(settings, ";");

                    for(int i = 0; i < pairs.length; ++i) {
                        String[] pair = StrCls.splitKeepingTrailing(pairs[i], "=");
                        if (pair.length >= 2) {
                            this.database.setSystemString(pair[0], pair[1]);
                        }
                    }
                }

                this.database.setSystemString("ForceUpdateInfo", fields[7]);
                // "noch" leaves the stored announcement or notice as it was.
                if (!fields[8].equals("noch")) {
                    this.database.setSystemString("AnnounceInfo", fields[8]);
                }

                if (!fields[9].equals("noch")) {
                    this.database.setSystemString("NoticeInfo", fields[9]);
                }

                String shop;
                if (!StrCls.isEmpty(shop = fields[10])) {
                    this.database.setSystemString("shop", shop);
                }
            } else {
                // A failed login resets mode to 0, so processRequestQueue goes back to waiting for
                // new requests instead of pulling stored records.
                this.loggedIn = false;
                this.mode = 0;
            }

            this.sendMessage(request.replyHandler, 211, "");
        } else if (command.equals("Register")) {
            if (status.equals("success")) {
                registerResult = fields[1];
            }

            this.sendMessage(request.replyHandler, 212, registerResult);
        } else if (command.equals("FreePlay")) {
            String[] freePlay = StrCls.splitPadded(response, "|", 3);
            if (freePlay[0].equals("success")) {
                this.database.setSystemString("FreePlayCount", freePlay[1]);
                this.database.setSystemString("FreePlayList", freePlay[2]);
            }
        } else if (command.equals("Suggest")) {
            status.equals("success");
        } else {
            // A non-empty reply to any of these three payment or order commands clears the command
            // saved in user.ini, so it is not sent again.
            if ((command.equals("PayCompleteByAccount") || command.equals("PayCompleteByAlipayInfo") || command.equals("Order4")) && !StrCls.isEmpty(response)) {
                this.clearRegisterCommand();
            }

            this.sendMessage(request.replyHandler, request.what, response);
        }

    }

    /**
     * The handler must be non-null; the Message carries the reply code in what and the text in
     * obj.
     */
    void sendMessage(Handler handler, int what, String obj) {
        Message message = new Message();
        message.what = what;
        message.obj = obj;
        handler.sendMessage(message);
    }

    public void setToken(String token) {
        this.token = token;
    }
}
