/*
 * The engine's logins through SelectAccActivity.Fetch as Main joins them; the login
 * activities run here from the intents that Main starts, and their results go back to Main.
 */
package com.seldavex.Accounts;

import static com.seldavex.Konstruct.MainStartTest.engine;
import static com.seldavex.Konstruct.MainStartTest.idle;
import static com.seldavex.Konstruct.MainStartTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.seldavex.Nona.Main;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Each test launches Main through MainStartTest and compares the engine's lines that start with a
 * given prefix.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectAccActivityTest
{
    /**
     * Both Google accounts store their token under this scope, and the tests expect those tokens
     * back from the login.
     */
    private static final String SCOPE = "oauth2:https://www.googleapis.com/auth/userinfo.email";

    private ActivityController<Main> controller;
    private Main main;
    private HttpServer graph;

    @Before
    public void setUp() throws IOException
    {
        controller = launch();
        main = controller.get();
        // The Graph on this machine, which a Facebook login asks for the profile.
        graph = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers the profile with id 42, the same user id the Facebook login test expects.
        graph.createContext("/me", exchange -> {
            byte[] body = "{\"id\":\"42\",\"name\":\"Ann\"}".getBytes();
            // The length given is the body's length, so the answer is sent with a fixed size and
            // closed.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        graph.start();
        System.setProperty("facebook.graph.url", "http://127.0.0.1:" + graph.getAddress().getPort());
    }

    @After
    public void tearDown()
    {
        graph.stop(0);
        System.clearProperty("facebook.graph.url");
        // The current access token and app id are static in the Facebook SDK, so they are reset
        // for the next test.
        AccessToken.setCurrentAccessToken(null);
        FacebookSdk.setApplicationId(null);
    }

    /** Main's Fetch(type): checks that it started cls under the request code type. */
    private Intent fetch(int type, Class<?> cls)
    {
        // idle runs the work Fetch posted before the started activity is read; for example
        // Fetch(1) must start GoogleActivity under request code 1.
        main.Fetch(type);
        idle();
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(type, started.requestCode);
        assertEquals(cls.getName(), started.intent.getComponent().getClassName());
        return started.intent;
    }

    /** Hands the login activity's result back to Main. */
    private void answer(Intent started, Activity login)
    {
        // Lets the login activity finish its posted work and set its result before that result is
        // delivered to Main.
        idle();
        shadowOf(main).receiveResult(started, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
    }

    private void addGoogleAccount(String name, String token)
    {
        AccountManager am = AccountManager.get(RuntimeEnvironment.getApplication());
        Account account = new Account(name, "com.google");
        shadowOf(am).addAccount(account);
        am.setAuthToken(account, SCOPE, token);
    }

    private void installPlayServices()
    {
        // A package under this name makes Play Services count as installed; without it
        // GoogleActivity offers the store instead.
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(main.getPackageManager()).installPackage(gms);
    }

    @Test
    public void googleAnswersTheOnlyAccountsToken()
    {
        installPlayServices();
        addGoogleAccount("ann@gmail.com", "tok-ann");
        Intent started = fetch(1, GoogleActivity.class);
        // With a single account there is no picker, and the account's token goes straight back.
        answer(started, Robolectric.buildActivity(GoogleActivity.class, started).setup().get());
        assertEquals(Arrays.asList("SelectAccActivity.OnResult(ann@gmail.com, tok-ann, 1)"),
                engine("SelectAccActivity.On"));
    }

    @Test
    public void googlePickerAnswersThePickedAccountOrTheCancel()
    {
        installPlayServices();
        addGoogleAccount("ann@gmail.com", "tok-ann");
        addGoogleAccount("bob@gmail.com", "tok-bob");
        // The first round picks bob; the second cancels the picker with no data, which answers
        // OnCancel(1).
        for (Intent picked : new Intent[] { new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "bob@gmail.com")
                .putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google"), null })
        {
            Intent started = fetch(1, GoogleActivity.class);
            GoogleActivity google = Robolectric.buildActivity(GoogleActivity.class, started).setup().get();
            IntentForResult picker = shadowOf(google).getNextStartedActivityForResult();
            // With two accounts GoogleActivity starts its picker under request code 10.
            assertEquals(10, picker.requestCode);
            shadowOf(google).receiveResult(picker.intent,
                    picked != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, picked);
            answer(started, google);
        }
        // Back on the login screen answers no data at all.
        Intent started = fetch(1, GoogleActivity.class);
        GoogleActivity google = Robolectric.buildActivity(GoogleActivity.class, started).setup().get();
        google.onBackPressed();
        answer(started, google);
        assertEquals(Arrays.asList("SelectAccActivity.OnResult(bob@gmail.com, tok-bob, 1)",
                "SelectAccActivity.OnCancel(1)", "SelectAccActivity.OnCancel(1)"), engine("SelectAccActivity.On"));
    }

    @Test
    public void googleWithoutPlayServicesOffersTheStoreAndFailsWhenItIsCancelled()
    {
        Intent started = fetch(1, GoogleActivity.class);
        GoogleActivity google = Robolectric.buildActivity(GoogleActivity.class, started).setup().get();
        // Play Services is not installed here, so GoogleActivity shows a dialog instead of logging
        // in.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        IntentForResult store = shadowOf(google).getNextStartedActivityForResult();
        // The positive button starts the store under request code 11, asking for Play Services by
        // its id.
        assertEquals(11, store.requestCode);
        assertEquals("com.google.android.gms", store.intent.getData().getQueryParameter("id"));
        // Cancelling the store ends the login with OnError.
        shadowOf(google).receiveResult(store.intent, Activity.RESULT_CANCELED, null);
        answer(started, google);
        assertEquals(Arrays.asList("SelectAccActivity.OnError(1, Start the Google Play failed)"),
                engine("SelectAccActivity.On"));
    }

    @Test
    public void unsupportedTypesStartNothing()
    {
        // Types 3 and 0 are not login types: they must start no activity and add no engine line at
        // all.
        int lines = engine().size();
        main.Fetch(3);
        main.Fetch(0);
        idle();
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertEquals(lines, engine().size());
    }

    @Test
    public void facebookLoginAnswersTheUserOrTheCancel()
    {
        // Built like the Facebook login's result, with the user id, token and granted permissions.
        Intent granted = new Intent().putExtra("user_id", "42").putExtra("access_token", "fb-tok")
                .putStringArrayListExtra("permissions", new ArrayList<String>(Arrays.asList("public_profile")));
        // The cancel comes first, so OnCancel(2) precedes OnResult(42, fb-tok, 2).
        for (Intent answer : new Intent[] { null, granted })
        {
            Intent started = fetch(2, FacebookActivity.class);
            FacebookActivity facebook = Robolectric.buildActivity(FacebookActivity.class, started).setup().get();
            IntentForResult login = shadowOf(facebook).getNextStartedActivityForResult();
            // FacebookActivity hands the login to the Facebook SDK's LoginManager under its own
            // request code.
            assertEquals(LoginManager.LOGIN_REQUEST_CODE, login.requestCode);
            assertEquals("com.facebook.login.LOGIN", login.intent.getAction());
            shadowOf(facebook).receiveResult(login.intent,
                    answer != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, answer);
            answer(started, facebook);
        }
        assertEquals(Arrays.asList("SelectAccActivity.OnCancel(2)", "SelectAccActivity.OnResult(42, fb-tok, 2)"),
                engine("SelectAccActivity.On"));
    }

    @Test
    public void facebookAnswersTheCurrentTokenAtOnce()
    {
        // With a current token for user 7, FacebookActivity answers from it without starting a
        // login.
        AccessToken.setCurrentAccessToken(new AccessToken("cur-tok", "7", Arrays.asList("public_profile")));
        Intent started = fetch(2, FacebookActivity.class);
        FacebookActivity facebook = Robolectric.buildActivity(FacebookActivity.class, started).setup().get();
        assertNull(shadowOf(facebook).getNextStartedActivityForResult());
        answer(started, facebook);
        assertEquals(Arrays.asList("SelectAccActivity.OnResult(7, cur-tok, 2)"), engine("SelectAccActivity.On"));
    }

    @Test
    public void appEventsFollowTheLifecycleOnceTheAppIdIsSet()
    {
        main.SetFBAppInfo("1234", "Game");
        // Main is already resumed when the id is set, so the first activateApp comes with setting
        // it, then one event for each of pause and resume.
        controller.pause().resume();
        List<String> events = new ArrayList<String>();
        // Only messages ending with the app id count, so events logged before it was set are
        // ignored.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppEventsLogger"))
            if (item.msg.endsWith(" 1234"))
                events.add(item.msg);
        assertEquals(Arrays.asList("activateApp 1234", "deactivateApp 1234", "activateApp 1234"), events);
    }
}
