/*
 * Drives the static BYBSDK under Robolectric as a game's Activity would. It checks the platform
 * URLs in the Intents it starts, the toasts shown for empty arguments, and which handler receives
 * an answer URL's query. Each test that uses pay, authorise, openUrlListener or isInstalled calls
 * initGame first.
 */
package com.aldero.platform.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Calls the SDK as a game's Activity does; the Intent it starts stands in for the platform app.
 */
@RunWith(RobolectricTestRunner.class)
public class BYBSDKTest {

    /**
     * Collects each string given to the handler that initGame registers. JUnit makes a new
     * instance per test, so it starts empty.
     */
    private final List<String> answers = new ArrayList<>();
    /**
     * Its shadow records the activities started and the packages installed.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sets up a bare Activity whose launch Intent carries launchUrl as data, or no data when
     * launchUrl is null, as a game opened by the platform's answer would be.
     */
    private Activity gameActivity(String launchUrl) {
        Intent launch = new Intent(Intent.ACTION_VIEW, launchUrl == null ? null : Uri.parse(launchUrl));
        return Robolectric.buildActivity(Activity.class, launch).setup().get();
    }

    private void initGame() {
        // No launch data is given, so init passes nothing to the handler.
        BYBSDK.init(gameActivity(null), "app1", "mygame", answers::add);
    }

    @Test
    public void initHandsLaunchAnswerToHandlerAndRefusesEmptyAppId() {
        BYBSDK.init(gameActivity("mygame://?code=0&msg=ok"), "app1", "mygame", answers::add);
        assertEquals(List.of("code=0&msg=ok"), answers);

        List<String> other = new ArrayList<>();
        // With an empty app id a toast is shown and the launch answer "code=1" reaches no handler,
        // so answers still holds one entry.
        BYBSDK.init(gameActivity("mygame://?code=1"), "", "mygame", other::add);
        assertEquals("参数不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(other.isEmpty());
        assertEquals(1, answers.size());
    }

    @Test
    public void payOpensPlatformAndEmptyArgumentOpensNothing() {
        initGame();
        BYBSDK.pay("p1", "n1", "t1", "s1");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The flags must equal exactly NEW_TASK, with no other flag set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
        assertEquals("bybgameplatform://?ReqType=pay&AppID=app1&PrepayID=p1&Nonce=n1&TimeStamp=t1"
                + "&sign=s1&Scheme=mygame&PackageName=" + app.getPackageName(), started.getDataString());

        // An empty nonce shows a toast and starts nothing. The earlier Intent was already taken,
        // so the next one is null.
        BYBSDK.pay("p1", "", "t1", "s1");
        assertEquals("nonce不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // The reserved characters must be encoded so that getQueryParameter decodes them back
        // unchanged; "n+1" shows that + is not read as a space.
        BYBSDK.pay("p1", "n+1", "t1", "a/b+c==&x=y");
        Uri sent = shadowOf(app).getNextStartedActivity().getData();
        assertEquals("n+1", sent.getQueryParameter("Nonce"));
        assertEquals("a/b+c==&x=y", sent.getQueryParameter("sign"));
    }

    @Test
    public void authoriseOpensPlatformAndWithoutPlatformDoesNotCrash() {
        initGame();
        BYBSDK.authorise();
        assertEquals("bybgameplatform://?ReqType=auth&AppID=app1&PackageName=" + app.getPackageName()
                + "&Scheme=mygame", shadowOf(app).getNextStartedActivity().getDataString());

        // Starting an Intent that no activity resolves now throws, as when the platform is
        // missing. The test passes only if authorise lets no exception escape.
        shadowOf(app).checkActivities(true);
        BYBSDK.authorise();
    }

    @Test
    public void answerReachesHandlerSetLastAndEmptyIntentsCallNothing() {
        initGame();
        List<String> last = new ArrayList<>();
        // Replaces the handler given to init, so the answer goes to last and answers stays empty.
        BYBSDK.setListener(last::add);
        BYBSDK.openUrlListener(new Intent(Intent.ACTION_VIEW, Uri.parse("mygame://?code=0&token=t")));
        // An Intent without data, and then a URI without a query, call no handler.
        BYBSDK.openUrlListener(new Intent());
        BYBSDK.openUrlListener(new Intent(Intent.ACTION_VIEW, Uri.parse("mygame://back")));
        assertEquals(List.of("code=0&token=t"), last);
        assertTrue(answers.isEmpty());
    }

    @Test
    public void isInstalledFollowsPackageManager() {
        initGame();
        // Robolectric's package manager starts without this package, so the result is false until
        // it is installed.
        assertFalse(BYBSDK.isInstalled());
        PackageInfo platform = new PackageInfo();
        platform.packageName = "com.byb.game.platform";
        shadowOf(app.getPackageManager()).installPackage(platform);
        assertTrue(BYBSDK.isInstalled());
    }

    @Test
    public void createDataPrefixesPlatformScheme() {
        // The query string is appended as given, with no encoding.
        assertEquals("bybgameplatform://?a=1&b=2", new BYBVariable().createData("a=1&b=2"));
    }
}
