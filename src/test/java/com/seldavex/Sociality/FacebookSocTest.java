/*
 * Facebook social: the engine's calls on FacebookSoc against a Graph server on loopback,
 * with the login, share and game request screens answered as the host would.
 */
package com.seldavex.Sociality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.seldavex.Konstruct.KonstructActivity;
import com.seldavex.Konstruct.MainStartTest;
import com.seldavex.Nona.Main;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class FacebookSocTest
{
    /**
     * The read permissions the first login screen must ask for, in this order.
     */
    static final List<String> READ = Arrays.asList("public_profile", "user_friends", "email");

    HttpServer graph;
    String base;
    /**
     * Path to {status, body}; concurrent because the server thread reads it while a test replaces
     * answers.
     */
    final Map<String, Object[]> routes = new ConcurrentHashMap<>();
    /**
     * Each request as "METHOD path body", appended by the server thread and read by the test.
     */
    final List<String> requests = new CopyOnWriteArrayList<>();
    Main main;
    FacebookSoc soc;

    @Before
    public void setUp() throws Exception
    {
        // Port 0 lets the system pick a free port, read back below to build base.
        graph = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The "/" context catches every path, so unrouted paths still get an answer.
        graph.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            // The body is read in full before the answer goes out, and kept for checks such as the
            // feed post's form fields.
            requests.add(ex.getRequestMethod() + " " + path + " "
                    + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // An unrouted path answers 404 with an empty JSON object.
            Object[] answer = routes.getOrDefault(path, new Object[] { 404, "{}" });
            // Bodies are either raw bytes, as for the PNG, or a String sent as UTF-8.
            byte[] body = answer[1] instanceof byte[] ? (byte[]) answer[1]
                    : ((String) answer[1]).getBytes(StandardCharsets.UTF_8);
            // Headers carry the exact body length, so they must be sent before the body is
            // written.
            ex.sendResponseHeaders((Integer) answer[0], body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        graph.start();
        base = "http://127.0.0.1:" + graph.getAddress().getPort();
        // Points Graph calls at the loopback server through this system property, set before Main
        // launches.
        System.setProperty("facebook.graph.url", base);
        route("/me", 200, "{\"id\":\"42\",\"first_name\":\"Ann\",\"name\":\"Ann Lee\"}");
        // Logging out first keeps a token from an earlier test from skipping a login screen.
        LoginManager.getInstance().logOut();
        main = MainStartTest.launch().get();
        // Main is a KonstructActivity, and its FacebookSoc sits in the private mSocFB field.
        Field f = KonstructActivity.class.getDeclaredField("mSocFB");
        f.setAccessible(true);
        soc = (FacebookSoc) f.get(main);
    }

    @After
    public void tearDown()
    {
        // Stops at once, freeing the port for the next test's server.
        graph.stop(0);
    }

    void route(String path, int status, Object body)
    {
        // Putting a path again replaces its answer for the next request, as the friends-list test
        // does.
        routes.put(path, new Object[] { status, body });
    }

    /** The engine's SetInfo, then a token with the given permissions (none: no token). */
    void start(List<String> permissions)
    {
        // Idling runs whatever SetInfo posted to the main looper before a token is set.
        soc.SetInfo("1234", "Nona");
        MainStartTest.idle();
        if (permissions != null)
            AccessToken.setCurrentAccessToken(new AccessToken("tok", "42", permissions));
    }

    /** Runs the call, then waits for the engine's next line that starts with prefix. */
    String call(Runnable engineCall, String prefix) throws InterruptedException
    {
        // Lines logged earlier under the same prefix are counted, so only a new one ends the wait.
        int before = MainStartTest.engine(prefix).size();
        engineCall.run();
        // Polls every 10 ms for up to 5 s, idling the main looper each round, since Graph answers
        // come back on other threads.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10))
        {
            MainStartTest.idle();
            List<String> lines = MainStartTest.engine(prefix);
            if (lines.size() > before)
                return lines.get(lines.size() - 1);
        }
        // fail throws, so the null is never returned.
        fail("no " + prefix);
        return null;
    }

    /** The screen that was started last, checked for its action and request code. */
    Intent started(String action, int requestCode)
    {
        MainStartTest.idle();
        // Idling first runs the posted start, so the screen it opened is there to take.
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    /** Answers the login screen with a token of the given permissions. */
    void loggedIn(Intent login, String... permissions)
    {
        // user_id, access_token and permissions make up a successful login answer.
        Intent answer = new Intent().putExtra("user_id", "42").putExtra("access_token", "tok")
                .putStringArrayListExtra("permissions", new ArrayList<>(Arrays.asList(permissions)));
        // The answer is delivered to Main as the screen's result for this intent.
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, answer);
    }

    @Test
    public void queryUserInfoLogsInFirstThenRunsTheQuery() throws Exception
    {
        // /42 answers the user query once the login completes.
        route("/42", 200, "{\"id\":\"42\",\"name\":\"Ann\"}");
        start(null);
        soc.queryUserInfo("42", 7);
        Intent login = started("com.facebook.login.LOGIN", LoginManager.LOGIN_REQUEST_CODE);
        // The login opened for the query asks exactly the read permissions.
        assertEquals(READ, login.getStringArrayListExtra("permissions"));
        // 0 and Ok for success, the user as id:name, and the engine's tag 7 handed back.
        assertEquals("FacebookSoc.onQueryUserInfo(0, Ok, 42:Ann, 7)",
                call(() -> loggedIn(login, "public_profile", "user_friends", "email"), "FacebookSoc.onQueryUserInfo"));
    }

    @Test
    public void friendsListAndGraphErrorsMappedToResults() throws Exception
    {
        start(READ);
        // A 200 with two friends comes back as the list [1:Bo, 2:Cy] with tag 8.
        route("/me/friends", 200, "{\"summary\":{\"total_count\":2},\"data\":[{\"id\":\"1\",\"name\":\"Bo\"},"
                + "{\"id\":\"2\",\"name\":\"Cy\"}]}");
        assertEquals("FacebookSoc.onRecvFriendsList(0, ok, [1:Bo, 2:Cy], 8)",
                call(() -> soc.getFriendsList(8), "FacebookSoc.onRecvFriendsList"));
        // A 400 with code 190 and subcode 463 maps to result 110, Graph's message and a null list.
        route("/me/friends", 400, "{\"error\":{\"message\":\"expired\",\"type\":\"OAuthException\",\"code\":190,"
                + "\"error_subcode\":463}}");
        assertEquals("FacebookSoc.onRecvFriendsList(110, expired, null, 9)",
                call(() -> soc.getFriendsList(9), "FacebookSoc.onRecvFriendsList"));
        // A 403 with code 4 maps to result 101.
        route("/me/friends", 403, "{\"error\":{\"message\":\"too many\",\"type\":\"GraphMethodException\",\"code\":4}}");
        assertEquals("FacebookSoc.onRecvFriendsList(101, too many, null, 10)",
                call(() -> soc.getFriendsList(10), "FacebookSoc.onRecvFriendsList"));
    }

    @Test
    public void pictureIsReadFromTheUrlTheGraphGives() throws Exception
    {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4x4 PNG served raw from its own route.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        route("/img/42.png", 200, png.toByteArray());
        // The picture call answers JSON with the image URL, so FacebookSoc must fetch a second
        // path for the pixels.
        route("/42/picture", 200, "{\"data\":{\"url\":\"" + base + "/img/42.png\"}}");
        start(READ);
        String line = call(() -> soc.getPicture("42", 50, 50, 11), "FacebookSoc.onFetchPictureResult");
        // The backreference \1 makes width equal height, any positive number, and tag 11 must come
        // last.
        assertTrue(line, line.matches("FacebookSoc\\.onFetchPictureResult\\(0, ok, 42, ([1-9]\\d*), \\1, 11\\)"));
    }

    @Test
    public void feedIsSharedThroughTheShareScreen() throws Exception
    {
        route("/42_1", 200, "{\"id\":\"42_1\"}");
        start(READ);
        soc.feed("Title", "Desc", "http://example.com/", "http://example.com/p.png", 5);
        // The share screen is started with request code 20002.
        Intent share = started("com.facebook.share.SHARE", 20002);
        // Success gives 0, an empty second field and tag 5.
        assertEquals("FacebookSoc.onFeedResult(0, , 5)", call(() -> shadowOf(main).receiveResult(share,
                Activity.RESULT_OK, new Intent().putExtra("post_id", "42_1")), "FacebookSoc.onFeedResult"));
    }

    @Test
    public void publishFeedWithoutPublishActionsLogsInAgainThenPosts() throws Exception
    {
        route("/me/feed", 200, "{\"id\":\"42_2\"}");
        start(READ);
        soc.publishFeed("hi", "n", "d", "c", "http://example.com/", "http://example.com/p.png", 6);
        Intent login = started("com.facebook.login.LOGIN", LoginManager.LOGIN_REQUEST_CODE);
        // Read permissions are held, so the second login asks only publish_actions.
        assertEquals(Arrays.asList("publish_actions"), login.getStringArrayListExtra("permissions"));
        assertEquals("FacebookSoc.onPublishFeedResult(0, ok, 6)", call(() -> loggedIn(login,
                "public_profile", "user_friends", "email", "publish_actions"), "FacebookSoc.onPublishFeedResult"));
        // The post to /me/feed carries message and token as form fields.
        String post = requests.stream().filter(r -> r.startsWith("POST /me/feed ")).findFirst().get();
        assertTrue(post, post.contains("message=hi") && post.contains("access_token=tok"));
    }

    @Test
    public void inviteFriendsAnswersItsDialog() throws Exception
    {
        start(READ);
        soc.inviteFriends("join", 3);
        // The game request screen is started with request code 20003.
        Intent invite = started("com.facebook.share.GAME_REQUEST", 20003);
        assertEquals("FacebookSoc.onInviteFriendsResult(0, , 3)", call(() -> shadowOf(main).receiveResult(invite,
                Activity.RESULT_OK, new Intent().putExtra("request_id", "r1")), "FacebookSoc.onInviteFriendsResult"));
        soc.inviteFriends("join", 4);
        Intent again = started("com.facebook.share.GAME_REQUEST", 20003);
        // A cancelled second request gives 2 for tag 4.
        assertEquals("FacebookSoc.onInviteFriendsResult(2, , 4)", call(() -> shadowOf(main).receiveResult(again,
                Activity.RESULT_CANCELED, null), "FacebookSoc.onInviteFriendsResult"));
    }

    @Test
    public void reloginLogsInAndACancelledLoginFailsTheQueuedTasks() throws Exception
    {
        start(null);
        // This login screen is left unanswered.
        soc.relogin(1);
        started("com.facebook.login.LOGIN", LoginManager.LOGIN_REQUEST_CODE);
        soc.queryUserInfo("42", 2);
        // The query asks for another login screen of its own, and that one is the screen answered
        // below.
        Intent login = started("com.facebook.login.LOGIN", LoginManager.LOGIN_REQUEST_CODE);
        // Cancelling it gives 114, User Abort and null for the queued query's tag 2.
        assertEquals("FacebookSoc.onQueryUserInfo(114, User Abort, null, 2)", call(() -> shadowOf(main).receiveResult(
                login, Activity.RESULT_CANCELED, null), "FacebookSoc.onQueryUserInfo"));
    }

    @Test
    public void resultsBeforeSetInfoStillReachTheAccountLogin() throws Exception
    {
        // Fetch runs with no SetInfo before it, and the account screen comes back with no action
        // and request code 1.
        main.Fetch(1);
        Intent google = started(null, 1);
        Intent answer = new Intent().putExtra("Result", 0).putExtra("Account", "ann@example.com")
                .putExtra("AuthToken", "gtok");
        // Account, token and request code reach the engine in that order.
        assertEquals("SelectAccActivity.OnResult(ann@example.com, gtok, 1)", call(() ->
                shadowOf(main).receiveResult(google, Activity.RESULT_OK, answer), "SelectAccActivity.OnResult"));
    }
}
