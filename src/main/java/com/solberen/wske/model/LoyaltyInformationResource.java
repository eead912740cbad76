package com.solberen.wske.model;

import com.solberen.soda.models.RedeemItem;

import java.util.List;

/**
 * The player's loyalty points and the items they can be redeemed for, as the backend sends them.
 */
public class LoyaltyInformationResource {
    /**
     * Boxed, so it is null when the backend sent no points; check before unboxing to int.
     */
    private Integer points;
    private List<RedeemItem> items;

    public Integer getPoints() {
        return points;
    }

    public List<RedeemItem> getItems() {
        return items;
    }
}
