/*
 * Mutable record of one account transaction; strings start null and status starts at 0.
 */
package com.elnelor.struct;

public class ACCOUNT_TRANS_INFO {
    public String transId;
    public String payerName;
    public int status;
    public String remark;
    public String payeeName;
    public String transGrade;
    public String time;
    public String title;
    public String balance;
}
