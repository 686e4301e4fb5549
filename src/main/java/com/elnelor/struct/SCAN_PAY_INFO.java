package com.elnelor.struct;

/**
 * Plain mutable holder; timestamp is a long, while price and productCode are ints, and every
 * string starts null.
 */
public class SCAN_PAY_INFO {
    public int type;
    public int productCode;
    public String phone;
    public String productName;
    public String imageUrl;
    public int price;
    public String payNo;
    public String orderId;
    public String shopName;
    public String payerName;
    public int quantity;
    public int level;
    public String payTime;
    public String payMethod;
    public String note;
    public long timestamp;
    public String hash;
    public String remark;
    public String url;
    public int index;
}
