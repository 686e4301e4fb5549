package com.elnelor.struct;

/**
 * Plain mutable holder; phone, name and address start null, and the int fields start at 0.
 */
public class CUSTOMER_INFO {
    public String phone;
    public String name;
    public String address;
    public int type;
    public int gender;
    public int level;
}
