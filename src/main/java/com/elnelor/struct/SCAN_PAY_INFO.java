/*
 * Mutable holder for one order and its payment record, gathering product, payer, payment and
 * commission data as a flat set of public fields with no behavior.
 */
package com.elnelor.struct;

/**
 * Plain mutable holder; createTime is a long, while price and productCode are ints, and every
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
    /**
     * payTime and orderTime are strings while createTime is a long, so sorting by time needs them
     * converted to one form.
     */
    public String payTime;
    public String payMethod;
    public String note;
    public long createTime;
    public String hash;
    public String remark;
    public String url;
    public int index;
    public String productId;
    public int payType;
    public String payerId;
    public String tradeNo;
    public int status;
    public String qrCode;
    public String categoryCode;
    public int gradeBits;
    public int kind;
    public int selectMask;
    /**
     * Amounts come in two forms: price is an int while payAmount, actualPayment and commission are
     * strings, so any sum across them must parse the strings first.
     */
    public String payAmount;
    public int expireSeconds;
    public String bookList;
    public String extra;
    public String bookChecks;
    public String orderTime;
    public String actualPayment;
    public int growth;
    public String memberName;
    public String commission;
}
