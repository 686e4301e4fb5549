/*
 * Plain holder of three public text fields with no behaviour.
 */
package com.elnelor.account;

class TextTriple {
	public String primaryText;
	public String secondaryText;
	public String tertiaryText;
}
