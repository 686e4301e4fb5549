package com.elnelor.struct;

/**
 * Plain mutable holder for a user record; strings default to null and the int fields to 0 until
 * assigned, so readers must check before use.
 */
public class ACCOUNT_USER {
    public String userName;
    public String loginName;
    public String password;
    public int accountStatus;
    public int type;
    public String realName;
    public String birthday;
    public int gender;
    public int level;
    public int score;
    public String phone;
    public String email;
    public String createTime;
    public String idCard;
    public String nickName;
    public String school;
    public String avatarUrl;
    public String province;
    public String city;
    public String region;
    public String address;
    public String token;
}
