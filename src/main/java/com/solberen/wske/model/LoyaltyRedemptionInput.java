package com.solberen.wske.model;

/**
 * A redemption request: the item's product id, a nonce that makes the request unique, and the
 * game's payload for the reward.
 */
public class LoyaltyRedemptionInput {
    private String nonce;
    private String productId;
    private String developerPayload;

    /**
     * A new nonce for each request keeps two redemptions of the same item apart.
     */
    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    /**
     * The game's payload for the reward, set by the game.
     */
    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }
}
