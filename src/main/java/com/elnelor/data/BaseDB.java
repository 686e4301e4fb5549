/*
 * Keeps a client's local, file-backed data store and its sync queue. `initSession` must run first:
 * it stores the session identity, loads `sysconfig.ini`, makes sure the table files exist with the
 * expected columns, then opens the purchase, transaction-log, product, shop and suggestion tables
 * and registers them in `tables`. The sync methods (`takeRecord`, `removeRecord`, `discardRecord`,
 * `updateRecord`, `updateRecordIf`) find a registered table by logical name, read or clear its
 * change events, and apply rows. Purchase and suggestion writes then call `notifyClient` so
 * `syncClient` can react, and the settings helpers read and write INI files under `dataDir`.
 */
package com.elnelor.data;

import com.elnelor.common.CTextDB;
import com.elnelor.common.ConfigFile;
import com.elnelor.common.FileCls;
import com.elnelor.common.StrCls;
import com.elnelor.struct.PRODUCT_INFO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BaseDB {

    /**
     * Static, so every instance shares one data path. File names are appended to it directly, so
     * the path must carry its own trailing separator.
     */
    public static String dataDir = "";
    public String userName;
    int userLevel;
    String clientVersion;
    String hostName;
    String appName;
    public BaseClient syncClient;
    String serverAddress;
    /**
     * Every table opened by `initSession`, in registration order. `findTable` and
     * `deleteDataFiles` walk this list, and `addTable` does not check for duplicates.
     */
    List<CTextDB> tables = new ArrayList<CTextDB>();
    CTextDB productTable = new CTextDB();      //产品定义表
    CTextDB purchaseTable = new CTextDB();     //购买记录表
    CTextDB shopTable = new CTextDB();         //商店定义表
    CTextDB transLogTable = new CTextDB();     //交易记录表
    CTextDB suggestTable = new CTextDB();      //建议表
    ConfigFile sysConfig = new ConfigFile();   //系统参数配置
    String accountConfigFile = "account_config.ini";  //账号配置文件
    
    // 添加库表定义
    void addTable(CTextDB table) {
        if (table != null)
        {
            tables.add(table);
        }
    }
    
    /// 建立本地数据文件
    protected void initSession(String dataPath, String appname, String userName,
            String hostName, String loginName, String serverAddress, String clientVersion,
            int userLevel, BaseClient client)
    {
        // `dataDir` starts as "", so a call with the same path as the current one returns at once.
        // In that case this instance's fields, such as `userName` and `syncClient`, stay as they
        // were.
        if (dataDir.equals(dataPath))
            return;

        //生成本地保存用户
        dataDir = dataPath;
        appName = appname;
        this.userName = userName;
        this.serverAddress = serverAddress;
        this.clientVersion = clientVersion;
        this.syncClient = client;
        this.userLevel = userLevel;
        
        /// 读取系统参数配置
        sysConfig.load(dataDir + "sysconfig.ini");

        /// 建立购买记录表
        checkTableFile(dataDir + "Purchase.ini", "Purchase", "TransId,ProductId,Golden,Price,Profit,AppName,UserName,TransTime,Memo,Status");
        addTable(purchaseTable);
        purchaseTable.open(dataDir + "Purchase.ini");
        purchaseTable.selectTable("Purchase");

        /// 建立交易记录表 //
        checkTableFile(dataDir + "TransLog.ini", "TransLog", "UserName,AppName,Operate,addGolden,Golden,TransID,Memo");
        addTable(transLogTable);
        transLogTable.open(dataDir + "TransLog.ini");
        transLogTable.selectTable("TransLog");

        /// 建立产品数据表
        addTable(productTable);
        // `product.ini` and `shop.ini` get no `checkTableFile` step, so their tables are used with
        // whatever layout the files already have.
        productTable.open(dataDir + "product.ini");
        productTable.selectTable("Product");

        /// 特定产品定义
        addTable(shopTable);
        shopTable.open(dataDir + "shop.ini");
        shopTable.selectTable("Shop");

        /// 建立建议留言表,单一建议
        checkTableFile(dataDir + "Suggest.ini", "Suggest", "UserName,AppName,Msg");
        addTable(suggestTable);
        suggestTable.open(dataDir + "Suggest.ini");
        suggestTable.selectTable("Suggest");
        // Only this table is flagged here for change logging. `getDataTableNames` reports tables
        // by that flag, and `takeRecord` reads their events.
        suggestTable.logChanges = true;
        suggestTable.useRecId = true;
    }

    /// 检查并建立本地数据表
    boolean checkTableFile(String fileName, String tableName, String fieldDefs)
    {
        return checkTableFileWithDefault(fileName, tableName, fieldDefs, "");
    }
    
    /**
     * Returns true only when the file opens, the table exists and its columns match `fieldDefs`.
     * In every other case it (re)creates the table with `defaultValue` and returns false.
     */
    boolean checkTableFileWithDefault(String fileName, String tableName, String fieldDefs, String defaultValue) {
        CTextDB table = new CTextDB();
        if (!table.open(fileName)) {
            table.createTable(tableName, fieldDefs, defaultValue);
            return false;
        }
        if (!table.selectTable(tableName)) {
            table.createTable(tableName, fieldDefs, defaultValue);
            return false;
        }
        // 比较字段定义是否变化
        String oldDefs = StrCls.join(table.fieldNames, ",", table.fieldCount - 4);
        if (!oldDefs.equals(fieldDefs)) {
            table.createTable(tableName, fieldDefs, defaultValue);
            // When the column list changed, the rebuilt table is also emptied, because old rows no
            // longer fit the new layout.
            table.deleteAll();
            return false;
        } else
            return true;
    }

    /// 删除全部本地数据文件
    public void deleteDataFiles()
    {
        for (int i = 0; i < tables.size(); i++)
        {
            // Each file name is built from the table's logical name plus ".ini".
            FileCls.deleteFile(dataDir + tables.get(i).tableName + ".ini");
        }
        FileCls.deleteFile(dataDir + "user.ini");
        FileCls.deleteFile(dataDir + "sysconfig.ini");
    }

    // 根据表的逻辑名,返回表对象
    CTextDB findTable(String tableName)
    {
        int i;
        CTextDB table;

        for (i = 0; i < tables.size(); i++)
        {
            table = tables.get(i);
            // The match ignores case and the first registered match wins. When nothing matches the
            // method returns null, which every caller treats as "ignore the request".
            if (StrCls.compareIgnoreCase(table.tableName, tableName) == 0)
                return table;
        }
        return null;
    }

    /// 获取记录变化的资料表名以及表个数
    int getDataTableNames(String[] names)
    {
        int i;
        int k = 0;

        for (i = 0; i < tables.size(); i++)
        {
            if (tables.get(i).logChanges)
            {
                names[k] = tables.get(i).tableName;
                k++;
            }
        }
        return k;
    }

    /// 获取下一笔根据事件记录的关联记录
    public synchronized String takeRecord(String tableName)
    {
        String record;
        CTextDB table;
        String event;
        String action, recId, version, globalId, remain;

        // 逻辑表名,找到本地表
        table = findTable(tableName);
        if (table == null)
            return "";

        /// 获取变化记录式,第一笔,DataEvent
        event = table.peekEvent();
        if (event.equals(""))
            return "";

        // The event is split into at least 10 parts so that `fields[0]` to `fields[4]` can always
        // be read, even from a shorter event.
        String[] fields = StrCls.splitPadded(event, CTextDB.fieldSeparator, 10);
        action = fields[0];
        recId = fields[1];
        version = fields[2];
        globalId = fields[3];
        remain = fields[4];

        /// 存在有效记录, 查询待处理的记录
        if (!table.find("RecID", version)) {
            // 需要传输的数据,已经被删除,则忽略该事件
            table.deleteEvent(version);
            return "";
        }
        // Result layout: action, recId, version, globalId and remain, then the raw record, all
        // joined by PARAM_SEPARATOR.
        record = action + CTextDB.PARAM_SEPARATOR
                + recId + CTextDB.PARAM_SEPARATOR
                + version + CTextDB.PARAM_SEPARATOR
                + globalId + CTextDB.PARAM_SEPARATOR
                + remain + CTextDB.PARAM_SEPARATOR
                + table.rawRecord;
        return record; //返回事件及待处理的记录
    }

    /// 根据接受正常返回的标识,删除已经成功的DataEvent事件
    /**
     * 任何情况下删除事件
     *
     * @param tableName //表逻辑名称
     * @param version
     */
    synchronized void removeRecord(String tableName, String version)
    {
        // 逻辑表名,找到本地表
        CTextDB table = findTable(tableName);
        if (table == null)
        {
            return;
        }
        // 删除事件
        table.deleteEvent(version);
        // A transaction-log row that the server has confirmed is also deleted locally. Logging is
        // switched off around the delete so that the delete itself does not queue a new event, and
        // is then set back to true.
        if (tableName.equalsIgnoreCase("TransLog"))
        { //确认交易记录可以删除
            if (table.find("RecID", version))
            {
                table.logChanges = false;
                table.deleteCurrent();
                table.logChanges = true;
            }
        }
    }

    /// 任何情况下删除记录
    /**
     * 放弃某记录
     *
     * @param tableName //表逻辑名称
     * @param version
     */
    synchronized void discardRecord(String tableName, String version) {
        // 逻辑表名,找到本地表
        CTextDB table = findTable(tableName);
        if (table == null)
        {
            return;
        }
        // 删除记录
        if (table.find("RecID", version)) table.deleteCurrent();
    }

    /// 更新变化的记录数据
    /**
     * 更新资源表中的内容
     *
     * @param tableName
     * @param key
     * @param rec
     */
    synchronized void updateRecord(String tableName, String key, String rec)
    {
        CTextDB table;

        table = findTable(tableName);
        if (table == null)
        {
            return;
        }
        // The logical table name, key and record text are passed straight to `saveRecord`. An
        // unknown table name is ignored.
        table.saveRecord(tableName, key, rec);
    }

    /// 更新变化的记录数据
    /**
     * 按条件更新特定字段
     *
     * @param tableName
     * @param upField
     * @param upValue
     * @param fieldName
     * @param fieldValue
     * @param allField
     */
    synchronized void updateRecordIf(String tableName, String upField, String upValue, String fieldName, String fieldValue, boolean allField)
    {
        CTextDB table;

        table = findTable(tableName);
        if (table == null)
            return;
        // Only the row that `find` positions on gets `upField` set. `allField` is passed on to
        // `update` unchanged.
        if (table.find(fieldName, fieldValue))
        {
            // 更新特定字段
            table.setField(upField, upValue);
            table.update(allField);
        }
    }

    void resetTable(String tableName)
    {
        // 逻辑表名,找到本地表
        CTextDB table = findTable(tableName);
        if (table == null)
        {
            return;
        }
        // Moves to the first record and then calls `logInsert` while on it.
        table.first();
        table.logInsert();
    }

    /// 获取客户端参数配置
    public String getSystemString(String name, String defValue)
    {
        // System settings live in the "System" section of `sysconfig.ini`, held in `sysConfig`.
        // The setters below save the whole file after each change.
        return sysConfig.getValue("System", name, defValue);
    }

    public int getSystemInt(String name, int defValue)
    {
        return sysConfig.getInt("System", name, defValue);
    }

    public void setSystemString(String name, String value)
    {
        sysConfig.setValue("System", name, value);
        sysConfig.save();
    }

    public void setSystemInt(String name, int value)
    {
        sysConfig.setInt("System", name, value);
        sysConfig.save();
    }

    /// 读写用户参数
    /**
     * 读取用户参数
     *
     * @param name String
     * @param defValue String
     * @return String
     */
    public String getUserString(String name, String defValue)
    {
        // User settings are read from and written to `user.ini` on every call, with nothing cached
        // in memory.
        return FileCls.readIniString(dataDir + "user.ini", "System", name, defValue);
    }

    public void setUserString(String name, String value)
    {
        FileCls.writeIniValue(dataDir + "user.ini", "System", name, value);
    }

    public int getUserInt(String name, int defValue)
    {
        return FileCls.readIniInt(dataDir + "user.ini", "System", name, defValue);
    }

    public void setUserInt(String name, int value)
    {
        FileCls.writeIniValue(dataDir + "user.ini", "System", name, value);
    }

    public String getAccountString(String section, String name, String defValue)
    {
        // Account settings use a section chosen by the caller inside `account_config.ini`.
        return FileCls.readIniString(dataDir + accountConfigFile, section, name, defValue);
    }

    public void setAccountString(String section, String name, String value)
    {
        FileCls.writeIniValue(dataDir + accountConfigFile, section, name, value);
    }

    public int getAccountInt(String section, String name, int defValue)
    {
        return FileCls.readIniInt(dataDir + accountConfigFile, section, name, defValue);
    }

    public void setAccountInt(String section, String name, int value)
    {
        FileCls.writeIniValue(dataDir + accountConfigFile, section, name, value);
    }
    /// 判断是否具有某项控制权
    /**
     * 测试CtrlRight某位是否为1
     *
     * @param bit int 位的位置,从0开始,依次递增
     * @return boolean
     */
    public boolean hasCtrlRight(int bit)
    {
        // Bits count from 0. For example, with `CtrlRight` = 5 (binary 101), bits 0 and 2 give
        // true and bit 1 gives false. When the setting is missing it defaults to 0, so every bit
        // reads false.
        return StrCls.getBit(getSystemInt("CtrlRight", 0), bit) != 0;

    }

    void setCtrlRight(int bit)
    {
        int ctrlRight;
        // 获得控制权，如果没有的话
        ctrlRight = getSystemInt("CtrlRight", 0);
        ctrlRight = StrCls.setBit(ctrlRight, bit, 1);
        setSystemInt("CtrlRight", ctrlRight);
    }
    /// 写交易记录表
    /**
     * 写入一笔交易记录
     *
     * @param operate String
     * @param adds int
     * @param golden int
     * @param transId String //交易ID
     * @param memo String //记录附加说明
     */
    void writeTransLog(String operate, int adds, int golden, String transId, String memo)
    {
        // Fills the fields of the current row buffer and then inserts them as one new log row.
        // Unlike the purchase and suggestion writers, this does not notify the client.
        transLogTable.setField("AppName", appName);
        transLogTable.setField("UserName", userName);
        transLogTable.setField("Operate", operate);
        transLogTable.setField("addGolden", adds);
        transLogTable.setField("Golden", golden);
        transLogTable.setField("TransID", transId);
        transLogTable.setField("Memo", memo);
        transLogTable.insertRecord();		
    }
    
    /// 通知客户端重置状态
    void notifyClient()
    {
        // syncClient may be null when no client was passed to initSession, and then nothing is
        // notified.
        if (syncClient != null)
        {
            syncClient.resetState();
        }
    }
    /// 提交用户建议留言,写单一表
    public void submitSuggestion(String msg)
    {
        // The table is reselected before the fields are set, so the insert goes into the Suggest
        // table. The flags set in `initSession` make the insert queue an event that the sync
        // client can take.
        suggestTable.selectTable("Suggest");
        suggestTable.setField("AppName", appName);
        suggestTable.setField("UserName", userName);
        suggestTable.setField("Msg", msg);
        suggestTable.insertRecord();
        notifyClient();
    }
    ///读取客户端(用户选择)显示的产品列表
    public int loadProductList(List<PRODUCT_INFO> products)
    {
        // Prices come from the comma-separated `priceList` setting and are matched to product rows
        // by position. With the default "15,15,25", the first two products cost 15 and the third
        // costs 25.
        String[] priceArray = StrCls.splitPadded(getSystemString("priceList", "15,15,25"), ",", 3);
        // The list is cleared first, so the count returned is the number of product rows read by
        // this call.
        products.clear();
        productTable.selectTable("Product");
        int i = 0;
        while (!productTable.hasNoRecord())
        {
            PRODUCT_INFO info = new PRODUCT_INFO();
            info.productId = productTable.getField("ProductId");
            info.serviceRight = productTable.getInt("ServiceRight");
            info.title = productTable.getField("Title");
            info.image = productTable.getField("Image");
            info.url = productTable.getField("URL");
            info.serviceRight = productTable.getInt("serviceRight");
            // The price list has at least three entries; a record past its end gets price 0, as an
            // empty entry does.
            info.price = i < priceArray.length ? StrCls.parseIntOrZero(priceArray[i]) : 0; //按记录顺序取价格
            products.add(info);
            i++;
            productTable.next();
        }
        return products.size();
    }
    /// 读取本地商店的table数据
    public String findShopValue(String productId, String field) {
        // A shop row matches when its `productId` is a prefix of the requested id, and the first
        // such row in table order wins. For example, a row "vip" answers a request for "vip30".
        shopTable.first();
        while (!shopTable.hasNoRecord()) {
            String searchId = shopTable.getField("productId");
            // Rows whose id is longer than the requested one cannot be its prefix. They are
            // skipped here, which also keeps `substring` within bounds; a row "vip300" is passed
            // over for "vip30".
            if (searchId.length() > productId.length()) {
                shopTable.next();
                continue;
            }
            // 进行查询的匹配
            if (searchId.equals(productId.substring(0, searchId.length()))) {
                return shopTable.getField(field);
            }
            shopTable.next();
        }
        // "" is returned when no row matches.
        return "";
    }
    /// 记录待购买的产品记录,在购买表中定位
    void recordPurchase(String transId, String productId, int golden, String price, String subject, int status, String memo)
    {
        /// 查询购买记录是否存在
        purchaseTable.selectTable("Purchase"); //确定表名称
        // An existing purchase is located by `TransId` when one is given, and otherwise by
        // `ProductId`.
        if (!transId.equals("") ? purchaseTable.find("TransId", transId) :
                purchaseTable.find("ProductId", productId))
        {
            // For an existing purchase only `Status` and `Memo` change; its price, time and other
            // columns stay as first written.
            purchaseTable.setField("Status", status);
            purchaseTable.setField("Memo", memo);
            purchaseTable.update();
        }
        else
        {
            // A new purchase starts with `Profit` 0 and the current time as `TransTime`.
            purchaseTable.setField("TransId", transId);
            purchaseTable.setField("ProductId", productId);
            purchaseTable.setField("Golden", golden);
            purchaseTable.setField("Price", price);
            purchaseTable.setField("Profit", 0);
            purchaseTable.setField("UserName", userName);
            purchaseTable.setField("TransTime", StrCls.formatDateTime(new Date()));
            purchaseTable.setField("Status", status);
            purchaseTable.setField("Memo", memo);
            purchaseTable.insertRecord();
        }
        // The client is notified on both the update and the insert path.
        notifyClient(); //产品购买状态改变了，通知客户端
    }
    /// 更新'已处理'商品订单信息
    void updatePurchaseStatus(String productId, String transId, int status, String memo)
    {
        purchaseTable.selectTable("Purchase");
        // Uses the same lookup as `recordPurchase`, but only updates: when no row matches, nothing
        // is written and the client is not notified.
        if (!transId.equals("") ? purchaseTable.find("TransId", transId) :
                purchaseTable.find("ProductId", productId))
        {
            purchaseTable.setField("Status", status);
            purchaseTable.setField("Memo", memo);
            purchaseTable.update();
            notifyClient();
        }
    }    
}
