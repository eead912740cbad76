package com.solberen.soda.models;

import java.io.Serializable;

/**
 * An item of the catalogue that points can be redeemed for.
 */
public class RedeemItem implements Serializable {
    /**
     * Serializable, so an item can travel in a Bundle or an Intent; no field can be set from
     * outside.
     */
    private String productId;
    private String title;
    private String icon;
    private int cost;

    public String getProductId() {
        return productId;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public int getCost() {
        return cost;
    }
}
