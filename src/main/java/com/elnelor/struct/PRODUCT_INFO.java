/*
 * Mutable holder for one product; price is an int, onSale starts false and the strings start null.
 */
package com.elnelor.struct;

public class PRODUCT_INFO {
    public String productId;
    public String productCode;
    public String title;
    public String description;
    public String image;
    public int price;
    public String url;
    public boolean onSale;
    public int serviceRight;
}
