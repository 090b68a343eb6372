/*
 * A record of one product with its tid, name, remark and price, where price stays a String, so
 * formatting and any arithmetic are left to callers.
 */
package com.quaratec.mifan.model;

/**
 * A product on sale (VIP).
 */
public class ProductModel {
    private long tid;
    private String productName;
    /**
     * Shown struck through.
     */
    private String remark;
    private String price;

    public long getTid() {
        return tid;
    }

    public String getProductName() {
        return productName;
    }

    public String getRemark() {
        return remark;
    }

    public String getPrice() {
        return price;
    }
}
