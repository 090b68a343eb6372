package com.quaratec.mifan.model;

/**
 * An order created for a product.
 */
public class OrderModel {
    private long tid;

    public long getTid() {
        return tid;
    }
}
