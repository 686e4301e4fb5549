/*
 * Mutable holder for one user account's profile, membership, balance and login data, with no
 * behavior of its own; every field is public and starts at the Java default, null for strings and
 * 0 for ints.
 */
package com.elnelor.struct;

public class ACCOUNT_USER {
    public String accountName;
    public String password;
    public int accountStatus;
    public int type;
    public String realName;
    /**
     * Dates and times here, such as birthday, createTime, validUntil and expireTime, are held as
     * strings, so any ordering or expiry check must parse them first.
     */
    public String birthday;
    public int gender;
    public int level;
    public int points;
    public String phone;
    public String email;
    public String createTime;
    public String idCard;
    public String nickName;
    public String school;
    public String avatar;
    public String province;
    public String city;
    public String region;
    public String address;
    public String token;
    public String imei;
    public int usageFlag;
    public int cardType;
    public String validUntil;
    public String authFrom;
    public int purchaseCount;
    public int loginCount;
    public int qrCodeCount;
    public String lastLoginIp;
    public String platformId;
    public int vipType;
    public int vipLevel;
    public String referralCode;
    public String referrer;
    public String purchasedItems;
    public String deviceList;
    public String deviceId;
    public String bindAccount;
    public String state;
    public String expireTime;
    public String pointsExpireDate;
    public String extraInfo;
    /**
     * balance is a String while frozenBalance, totalIncome and todayEarned are ints, so balance
     * must be parsed before it is compared with them.
     */
    public String balance;
    public int frozenBalance;
    public int totalIncome;
    public int todayEarned;
    public int pendingCount;
    public String extra2;
    public String role;
    public String alipayAccount;
    public String alipayName;
    public String qq;
    public String wangWang;
    public String firstLaunch;
    public String registerTime;
    public String lastLoginTime;
    public String remark;
    /**
     * Nothing here ties growth, growthMax and nextLevelGrowth together or keeps growth within
     * growthMax.
     */
    public int growth;
    public int growthMax;
    public int nextLevelGrowth;
    public int validYear;
    public String userId;
}
