package com.solberen.wske.model;

/**
 * The player's loyalty points, as the backend sends them.
 */
public class LoyaltyInformationResource {
    private Integer points;

    public Integer getPoints() {
        return points;
    }
}
