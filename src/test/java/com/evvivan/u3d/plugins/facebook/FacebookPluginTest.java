/*
 * Robolectric tests of FacebookPlugin's calls from the game: session token, feed posts after
 * asking for publish permission, page-like checks, the likes list, opening a page and building
 * picture URLs. Answers reach the game as "Unity" log lines prefixed "FacebookSNSAgent.";
 * messages() strips that prefix and next() hands the lines out in order through the seen counter.
 * FacebookStandIn sets the login user, whether publish permission is granted and each user's
 * likes, and it records posts.
 */
package com.evvivan.u3d.plugins.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.facebook.FacebookStandIn;
import com.facebook.Session;
import com.solberen.activity.BaseActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FacebookPluginTest {
    private static final String AGENT = "FacebookSNSAgent.";

    private BaseActivity activity;
    private FacebookPlugin plugin;
    /**
     * This is the index of the first unread message. start() sets it to the current count, so
     * lines from earlier tests are skipped.
     */
    private int seen;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        plugin = new FacebookPlugin(activity, "100000000000001");
        // The active session and FacebookStandIn settings are static and outlive a test, so they
        // are reset here and each test starts logged out with publish permission declined.
        Session.setActiveSession(null);
        FacebookStandIn.setLoginUser(null);
        FacebookStandIn.setGrantsPublish(false);
        seen = messages().size();
    }

    private static List<String> messages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.startsWith(AGENT)) {
                messages.add(item.msg.substring(AGENT.length()));
            }
        }
        return messages;
    }

    /** The game's next message from the plugin (waiting up to 2 s), or null when none comes. */
    private String next() throws InterruptedException {
        // The loop runs 400 rounds with a 5 ms sleep each, about 2 s in total. Each round runs the
        // main looper before checking, so posted callbacks are delivered, and the sleep gives work
        // on other threads time to post.
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper();
            List<String> messages = messages();
            if (messages.size() > seen) {
                // The post-increment returns the message at index seen and then moves past it.
                return messages.get(seen++);
            }
            Thread.sleep(5);
        }
        return null;
    }

    private void assertNoMore() {
        ShadowLooper.idleMainLooper();
        // Pending main-thread tasks run first, so a late message would still be counted.
        assertEquals(seen, messages().size());
    }

    private void login(String user) {
        FacebookStandIn.setLoginUser(user);
        plugin.login();
        // The looper is run so the login callbacks finish before the test goes on.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void loginOpensTheSessionWhoseTokenTheGameGets() throws Exception {
        plugin.requestSessionToken();
        // With no session the token is empty, so the message ends right after ": ".
        assertEquals("onSessionTokenReceived: ", next());
        login("u-token");
        Session session = Session.getActiveSession();
        assertTrue(session.isOpened());
        plugin.requestSessionToken();
        assertEquals("onSessionTokenReceived: " + session.getAccessToken(), next());

        // After the session is closed and its token cleared, the token comes back empty again.
        session.closeAndClearTokenInformation();
        plugin.requestSessionToken();
        assertEquals("onSessionTokenReceived: ", next());
    }

    @Test
    public void postAsksPublishPermissionThenPostsTheNonEmptyFields() throws Exception {
        login("u-post");
        FacebookStandIn.setGrantsPublish(true);
        // The arguments are message, link, picture, name and description, matching the keys
        // checked below. The empty picture and the null description are left out of the post.
        // While permission is being asked, pendingAction holds POST_FEED and nothing has been
        // posted yet.
        plugin.postFeed("Level 3!", "https://example.com/l3", "", "Level", null);
        assertEquals(PendingAction.POST_FEED, plugin.pendingAction);
        assertTrue(FacebookStandIn.posts("u-post").isEmpty());

        assertEquals("onPostFeedSucceeded: ", next());
        List<JSONObject> posts = FacebookStandIn.posts("u-post");
        assertEquals(1, posts.size());
        JSONObject post = posts.get(0);
        assertEquals("Level 3!", post.getString("message"));
        assertEquals("https://example.com/l3", post.getString("link"));
        assertEquals("Level", post.getString("name"));
        assertFalse(post.has("picture"));
        assertFalse(post.has("description"));
        assertNull(plugin.pendingAction);
    }

    @Test
    public void postFailuresReachTheGame() throws Exception {
        // Three failures are checked in order: not logged in; logged in but publish permission
        // declined, after which pendingAction is cleared; and permission granted but with both
        // message and link empty, since a picture alone is not enough. Each failure gives exactly
        // one message and nothing is posted.
        plugin.postFeed("Hi", "", "", "", "");
        assertEquals("onPostFeedFailed: User is not yet logged in.", next());

        login("u-decline");
        plugin.postFeed("Hi", "", "", "", "");
        assertEquals("onPostFeedFailed: Publish permission was not granted.", next());
        assertNull(plugin.pendingAction);

        FacebookStandIn.setGrantsPublish(true);
        plugin.postFeed("", "", "https://example.com/p.png", "", "");
        assertEquals("onPostFeedFailed: A post needs a message or a link.", next());
        assertNoMore();
        assertTrue(FacebookStandIn.posts("u-decline").isEmpty());
    }

    @Test
    public void likeOfAPageIsReportedInAnyCase() throws Exception {
        login("u-like");
        // The stored like "Page-A" differs from the checked "page-a" only in case, yet it is
        // reported as liked, using the id exactly as the game passed it.
        FacebookStandIn.setLikes("u-like", "Page-A", "page-b");
        plugin.checkPageLike("page-a");
        assertEquals("onPageLiked: page-a", next());
        assertNull(plugin.pendingLikeTarget);

        // When an id has no match, nothing is sent and the id stays in pendingLikeTarget.
        plugin.checkPageLike("page-z");
        assertNoMore();
        assertEquals("page-z", plugin.pendingLikeTarget);
    }

    @Test
    public void likesListReachesTheGame() throws Exception {
        plugin.requestLikesList();
        assertEquals("onLikesListFailed: An open session is required.", next());

        login("u-list");
        FacebookStandIn.setLikes("u-list", "p1", "p2");
        plugin.requestLikesList();
        // The likes come back as a JSON array of objects, each holding an id.
        assertEquals("onLikesListReceived: [{\"id\":\"p1\"},{\"id\":\"p2\"}]", next());
    }

    @Test
    public void pageOpensInTheFacebookAppElseTheMobileSite() {
        plugin.openPage("123");
        assertEquals("https://m.facebook.com/123", shadowOf(activity).getNextStartedActivity().getDataString());

        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.facebook.katana";
        app.activityInfo.name = "PageActivity";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/123")), app);
        plugin.openPage("123");
        assertEquals("fb://page/123", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void pictureUrlCarriesTheTrimmedIdAndTheSizeWhenBothArePositive() throws Exception {
        // The id is trimmed. Without a session the call fails with the id and the reason joined by
        // "|||". With a width of 0, the URL carries no size query at all.
        plugin.requestPictureUrl(" 42 ", 50, 60);
        assertEquals("onPictureUrlFailed: 42|||An open session is required.", next());

        login("u-pic");
        plugin.requestPictureUrl(" 42 ", 50, 60);
        assertEquals("onPictureUrlReceived: 42|||https://graph.facebook.com/42/picture?width=50&height=60", next());
        plugin.requestPictureUrl("42", 0, 60);
        assertEquals("onPictureUrlReceived: 42|||https://graph.facebook.com/42/picture", next());
    }
}
