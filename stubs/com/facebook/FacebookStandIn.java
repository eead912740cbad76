/*
 * Stand-in for the Facebook service behind the SDK: its accounts, access tokens and Graph API, kept
 * in memory (static; set and read by a test or example). Session signs in and asks permissions
 * through it; Request is answered by its graph:
 * - POST me/feed stores a post on the user's feed (needs publish_actions, and a message or a link);
 * - GET me/likes answers the pages the user likes ({"data": [{"id": ...}, ...]});
 * - GET {id}/picture with redirect=false answers {"data": {"url": ...}}, the URL built from the
 *   id and the width and height asked for.
 * A request without an open session, or on a path not listed, answers an error.
 */
package com.facebook;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class FacebookStandIn {
    private static String loginUser;
    private static boolean grantsPublish;
    private static final Map<String, String> userOfToken = new HashMap<String, String>();
    private static final Map<String, Set<String>> grantsOfToken = new HashMap<String, Set<String>>();
    private static final Map<String, List<String>> likes = new HashMap<String, List<String>>();
    private static final Map<String, List<JSONObject>> feeds = new HashMap<String, List<JSONObject>>();

    private FacebookStandIn() {
    }

    /** The account the login screen signs in with; null (the default): the user cancels it. */
    public static void setLoginUser(String userId) {
        loginUser = userId;
    }

    /** Whether the user grants a publish-permission prompt; false (the default): declines. */
    public static void setGrantsPublish(boolean grants) {
        grantsPublish = grants;
    }

    /** The pages the user likes, in order (as the user liking them on Facebook). */
    public static void setLikes(String userId, String... pageIds) {
        likes.put(userId, new ArrayList<String>(Arrays.asList(pageIds)));
    }

    /** The posts stored on the user's feed, in order: the parameters sent, and the post's "id". */
    public static List<JSONObject> posts(String userId) {
        List<JSONObject> feed = feeds.get(userId);
        return feed == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(feed);
    }

    /** A new token for the login user, or null when there is none. */
    static String logIn() {
        if (loginUser == null) {
            return null;
        }
        String token = UUID.randomUUID().toString();
        userOfToken.put(token, loginUser);
        grantsOfToken.put(token, new HashSet<String>());
        return token;
    }

    /** Whether the user granted the permissions to the token. */
    static boolean grant(String token, List<String> permissions) {
        if (!grantsPublish || !userOfToken.containsKey(token)) {
            return false;
        }
        grantsOfToken.get(token).addAll(permissions);
        return true;
    }

    static Response answer(Request request) {
        Session session = request.session;
        String token = session == null || !session.isOpened() ? null : session.getAccessToken();
        String user = token == null ? null : userOfToken.get(token);
        if (user == null) {
            return error("An open session is required.");
        }
        String path = request.graphPath;
        Bundle params = request.parameters == null ? new Bundle() : request.parameters;
        try {
            if (path.equals("me/feed") && request.httpMethod == HttpMethod.POST) {
                if (!grantsOfToken.get(token).contains("publish_actions")) {
                    return error("Posting needs the publish_actions permission.");
                }
                if (!params.containsKey("message") && !params.containsKey("link")) {
                    return error("A post needs a message or a link.");
                }
                List<JSONObject> feed = feeds.get(user);
                if (feed == null) {
                    feed = new ArrayList<JSONObject>();
                    feeds.put(user, feed);
                }
                JSONObject post = new JSONObject();
                for (String key : params.keySet()) {
                    post.put(key, params.get(key));
                }
                post.put("id", user + "_" + (feed.size() + 1));
                feed.add(post);
                return answer(new JSONObject().put("id", post.getString("id")));
            }
            if (path.equals("me/likes") && request.httpMethod == HttpMethod.GET) {
                JSONArray data = new JSONArray();
                List<String> pages = likes.get(user);
                for (String page : pages == null ? new ArrayList<String>() : pages) {
                    // Each page gets only an id, whereas the Graph API also gives its name.
                    data.put(new JSONObject().put("id", page));
                }
                return answer(new JSONObject().put("data", data));
            }
            if (path.endsWith("/picture") && request.httpMethod == HttpMethod.GET) {
                if (!"false".equals(params.getString("redirect"))) {
                    return error("Only redirect=false is answered: no image is served.");
                }
                // The Graph API answers an image host URL along with is_silhouette, whereas this
                // only rebuilds the path asked for.
                String url = "https://graph.facebook.com/" + path;
                // The Graph API also sizes by width alone, but here both are needed for a size in
                // the URL.
                if (params.containsKey("width") && params.containsKey("height")) {
                    url += "?width=" + params.get("width") + "&height=" + params.get("height");
                }
                return answer(new JSONObject().put("data", new JSONObject().put("url", url)));
            }
        } catch (JSONException e) {
            return error(e.getMessage());
        }
        return error("Unknown path or method: " + request.httpMethod + " " + path);
    }

    private static Response answer(final JSONObject json) {
        return new Response(() -> json, null);
    }

    private static Response error(String message) {
        return new Response(null, new FacebookRequestError(message));
    }
}
