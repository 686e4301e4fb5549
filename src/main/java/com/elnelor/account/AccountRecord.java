/*
 * Mutable, unchecked holder of one account's name, password and email, all public fields.
 */
package com.elnelor.account;

class AccountRecord{
	public String accountName;
	public String password;
	public String email;
}
