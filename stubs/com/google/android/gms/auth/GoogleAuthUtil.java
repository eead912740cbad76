// Stand-in for Google Play services' GoogleAuthUtil: OAuth2 access tokens of a Google account,
// issued in memory (one per account and scope, kept for later calls), for running the rewards
// SDK's Google+ sign-in without the real library.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GoogleAuthUtil {
    private static final Map<String, String> tokens = new HashMap<String, String>();

    /**
     * The account's token for the scope ("oauth2:" and the scopes); no account or another kind of
     * scope fails.
     */
    public static synchronized String getToken(Context context, String accountName, String scope)
            throws IOException, GoogleAuthException {
        // The library also takes "audience:server:" scopes; here they fail.
        if (accountName == null || !scope.startsWith("oauth2:")) {
            throw new GoogleAuthException("No token for " + accountName + " and " + scope);
        }
        String key = accountName + " " + scope;
        if (!tokens.containsKey(key)) {
            tokens.put(key, "ya29." + UUID.randomUUID());
        }
        return tokens.get(key);
    }
}
