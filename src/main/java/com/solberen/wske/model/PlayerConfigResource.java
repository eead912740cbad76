/*
 * Holds the per-player settings read from the backend: menu and notification switches, loyalty
 * event retry values, maintenance and marketing-opt values, and a key, secret and permission list
 * for each of two sign-in providers. The class has no setters and no constructor logic, and each
 * getter hands back the stored field reference as it is.
 */
package com.solberen.wske.model;

import java.util.List;

/**
 * The backend's config for a player. A field the backend did not send is null.
 */
public class PlayerConfigResource {
    /**
     * Every flag and number is a boxed type, and auto-unboxing a null into boolean or long throws
     * NullPointerException, so a caller must check for null before using any of these getters as a
     * primitive.
     */
    private Boolean moreGamesMenu;
    private Boolean rewardsMenu;
    private Boolean rewardsFTE;
    private Boolean rewardsNotifications;
    private Long loyaltyEventRetryInterval;
    private Long loyaltyEventRetryTimeout;
    private Boolean maintenanceMode;
    private String marketingOptDefault;
    private String marketingOpt;
    /**
     * The Facebook key is held as a Long, while the Google key is held as a String.
     */
    private Long facebookKey;
    private String facebookSecret;
    /**
     * Both permission lists can be null as well as empty, and callers get the list object itself,
     * not a copy.
     */
    private List<String> facebookPermissions;
    private String googleKey;
    private String googleSecret;
    private List<String> googlePermissions;

    public Boolean getMoreGamesMenu() {
        return moreGamesMenu;
    }

    public Boolean getRewardsMenu() {
        return rewardsMenu;
    }

    public Boolean getRewardsFTE() {
        return rewardsFTE;
    }

    public Boolean getRewardsNotifications() {
        return rewardsNotifications;
    }

    public Long getLoyaltyEventRetryInterval() {
        return loyaltyEventRetryInterval;
    }

    public Long getLoyaltyEventRetryTimeout() {
        return loyaltyEventRetryTimeout;
    }

    public Boolean getMaintenanceMode() {
        return maintenanceMode;
    }

    public String getMarketingOptDefault() {
        return marketingOptDefault;
    }

    public String getMarketingOpt() {
        return marketingOpt;
    }

    public Long getFacebookKey() {
        return facebookKey;
    }

    public String getFacebookSecret() {
        return facebookSecret;
    }

    public List<String> getFacebookPermissions() {
        return facebookPermissions;
    }

    public String getGoogleKey() {
        return googleKey;
    }

    public String getGoogleSecret() {
        return googleSecret;
    }

    public List<String> getGooglePermissions() {
        return googlePermissions;
    }
}
