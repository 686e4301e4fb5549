package com.elnelor.struct;

/**
 * Plain mutable holder; price is an int and onSale starts false.
 */
public class PRODUCT_INFO {
    public String productId;
    public String productCode;
    public String name;
    public String description;
    public String imageUrl;
    public int price;
    public String url;
    public boolean onSale;
}
