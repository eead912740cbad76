package com.solberen.wske.model;

/**
 * The backend's receipt of a redemption; it reaches the game as JSON.
 */
public class LoyaltyRedemptionReceipt {
    /**
     * Fields have no accessors; they are read only when the receipt becomes JSON.
     */
    private String redemptionId;
    private String nonce;
    private String productId;
    private String developerPayload;
    private Integer points;
}
