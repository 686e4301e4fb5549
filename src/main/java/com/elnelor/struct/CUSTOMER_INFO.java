package com.elnelor.struct;

/**
 * Plain mutable holder; the strings start null, and the int fields start at 0.
 */
public class CUSTOMER_INFO {
    public String phone;
    public String memberName;
    public String address;
    public int type;
    public int gender;
    public int level;
    public int growth;
    public String regDate;
}
