/*
 * Launches the game activity through the harness and checks its window flags, parameters, startup
 * report, consent flow, SDK initialisation, back-key handling, lifecycle forwarding and renderer
 * size, mostly by reading the lines the SDK, script and engine print.
 */
package com.fenvorio.g10184.quick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.test.platform.app.InstrumentationRegistry;

import com.altaren.base.utils.Helper;
import com.altaren.mate.MateMgr;
import com.quicksdk.Extend;
import com.quicksdk.QuickSDK;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The game activity itself: its start, the consent, SDK init, the back key, the lifecycle and the
 * renderer's surface.
 */
public class ActivityTest extends GameHarness {
    /** What the SDK stand-in printed it got: init and the lifecycle calls among them. */
    private List<String> sdkCalls() {
        List<String> calls = new ArrayList<>();
        for (String line : printed("[quicksdk] ")) {
            // The second word of each "[quicksdk] " line is the call's name.
            calls.add(line.split(" ")[1]);
        }
        return calls;
    }

    @Test
    public void mainActivityStartsTheEngineGameInfoAndStatistics() throws Throwable {
        // Reset in finally so later tests see the default opid even when an assertion fails.
        Extend.getInstance().setExtrasConfig("UZONE_OPID", "2002");
        try {
            MainActivity main = launch(true);
            int flags = main.getWindow().getAttributes().flags;
            assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
            assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
            ViewGroup content = main.findViewById(android.R.id.content);
            assertEquals(0, ((ViewGroup) content.getChildAt(0)).getChildCount());
            // The extra config value wins for UZONE_OPID, while UZONE_APPID comes from the game
            // info.
            assertEquals("2002", MateMgr.getInst().getParameter("UZONE_OPID"));
            assertEquals("10184", MateMgr.getInst().getParameter("UZONE_APPID"));
            // The most recent event the CMS server received is the startup report, carrying the
            // overridden opid and the screen size.
            JSONObject start = cms.events.get(cms.events.size() - 1);
            assertEquals("app/startup", start.getString("kind"));
            assertEquals("2002", start.getJSONObject("data").getString("opid"));
            assertEquals("320*470", start.getJSONObject("data").getString("resolution"));
        } finally {
            Extend.getInstance().setExtrasConfig("UZONE_OPID", null);
        }
    }

    @Test
    public void consentIsAskedOnceThenStoredAndTheSdkSetUp() throws Throwable {
        // Without stored consent the launch shows the consent dialog and holds back SDK init.
        MainActivity main = launch(false);
        assertNotNull(player.find("agree"));
        assertFalse(sdkCalls().contains("init"));
        play("agree");
        // Consent is stored as "1" under the key "privace_agreed".
        assertEquals("1", Helper.getSharedPrefs(main, "privace_agreed"));
        assertTrue(sdkCalls().contains("init"));

        printed.clear();
        // Preferences survive the relaunch, so no dialog appears and init runs straight away.
        play("relaunch");
        assertNull(topDialog());
        assertTrue(sdkCalls().contains("init"));
    }

    @Test
    public void refusedConsentLeavesTheSdkAlone() throws Throwable {
        MainActivity main = launch(false);
        play("disagree");
        assertNull(Helper.getSharedPrefs(main, "privace_agreed"));
        assertFalse(sdkCalls().contains("init"));
    }

    @Test
    public void anUpdateReplyIsParkedUntilSdkInitAndAFailedInitIsAskedAgain() throws Throwable {
        MainActivity main = launch(false);
        // Before consent a version check reaches nothing in the script.
        play(event("checkVersion", "appVersion", 3, "resVersion", 12));
        assertTrue(printed("[lua] ").isEmpty());

        // An empty QUICK_KEY makes init fail; the second of idle time after agreeing gives the
        // retries room, so init is seen at least three times.
        MateMgr.getInst().init(main, new JSONObject().put("QUICK_KEY", ""), main);
        player.step("agree");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(sdkCalls().stream().filter("init"::equals).count() >= 3);
        assertTrue(printed("[lua] ").isEmpty());

        // With a usable key init succeeds, and the parked update reply is delivered to the script
        // exactly once.
        MateMgr.getInst().init(main, new JSONObject().put("QUICK_KEY", "37065412"), main);
        player.settle();
        play(event("logout"));
        assertEquals(1, printed("[lua] lua_nativeUpdateCallback(").size());
    }

    /** The window is read from the wall clock. */
    @Test
    public void backTwiceWithinTwoSecondsExits() throws Throwable {
        MainActivity main = launch(true);
        play("back");
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        // Waits out the window in real time, so the next press counts as a first press and shows
        // the toast again.
        Thread.sleep(2100);
        play("back");
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
        // A third press within the window finishes the activity.
        play("back");
        assertTrue(main.isFinishing());
    }

    @Test
    public void aChannelWithItsOwnExitDialogExitsThroughTheSdk() throws Throwable {
        QuickSDK.getInstance().setShowExitDialog(true);
        MainActivity main = launch(true);
        play("back");
        // With the SDK's own exit dialog the app shows no toast and finishes on the first press.
        assertEquals(0, ShadowToast.shownToastCount());
        assertTrue(main.isFinishing());
    }

    private static void answer(Activity activity) {
        Intent pick = new Intent(Intent.ACTION_PICK);
        activity.startActivityForResult(pick, 7);
        // The started intent is taken off the queue before the result is delivered, so
        // onActivityResult runs for request code 7.
        shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void lifecycleReachesTheSdkOnceInitWasAsked() throws Throwable {
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        MainActivity main = launch(false);
        play("home");
        host.callActivityOnNewIntent(main, new Intent());
        answer(main);
        // Before consent only onStart and onResume reach the SDK, at launch and again on return
        // from home; the other lifecycle calls do not.
        assertEquals(Arrays.asList("onStart", "onResume", "onStart", "onResume"), sdkCalls());

        play("agree");
        printed.clear();
        play("home");
        host.callActivityOnNewIntent(main, new Intent());
        answer(main);
        // After consent every lifecycle call from the home round trip, the new intent and the
        // result is forwarded in order.
        assertEquals(Arrays.asList("onPause", "onStop", "onRestart", "onStart", "onResume", "onNewIntent",
                "onActivityResult"), sdkCalls());
    }

    @Test
    @Config(qualifiers = "land")
    public void theRendererTakesTheDesignOrientationsWidthAndHeight() {
        // In landscape the surface still takes the design width and height, 320 by 470.
        launch(true);
        assertTrue(printed("[engine] surface created ").contains("[engine] surface created 320x470"));
    }
}
