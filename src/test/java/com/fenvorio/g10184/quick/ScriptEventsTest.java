package com.fenvorio.g10184.quick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;

import com.altaren.base.ui.Loading;
import com.altaren.mate.MateMgr;
import com.quicksdk.Payment;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/**
 * The script's events, a test each, through MateMgr.processEvent as the script sends them.
 */
public class ScriptEventsTest extends GameHarness {
    /**
     * Prefixes of the printed lines for native calls into the script; the call's argument sits
     * between the prefix and the closing parenthesis.
     */
    private static final String UPDATE = "[lua] lua_nativeUpdateCallback(";
    private static final String EVENT = "[lua] lua_onNativeEvent(";

    /** What the script got in its last call through a function. */
    private String lastArg(String prefix) {
        List<String> calls = printed(prefix);
        // Takes the newest matching line, so earlier calls in the same test are ignored; with no
        // match the get throws and the test fails.
        String call = calls.get(calls.size() - 1);
        // Drops the prefix and the final ')', so '[lua] lua_onNativeEvent({"key":"x"})' gives
        // '{"key":"x"}'.
        return call.substring(prefix.length(), call.length() - 1);
    }

    private JSONObject lastEvent(String key) throws Exception {
        JSONObject event = new JSONObject(lastArg(EVENT));
        // Fails fast when the newest event has a different key, so a missing or later event shows
        // as a key mismatch rather than as a wrong field further on.
        assertEquals(key, event.getString("key"));
        return event;
    }

    private static long checks(String request) {
        // Streaming over a synchronized list needs its lock held by hand, because the wrapper
        // guards only single calls and the server's connection threads add to this list
        // concurrently.
        synchronized (cms.requests) {
            return cms.requests.stream().filter(request::equals).count();
        }
    }

    private static void reinit(MainActivity main, String key, Object value) throws Exception {
        // Passes the activity both as context and as the third argument, with a parameter object
        // holding just this one key.
        MateMgr.getInst().init(main, new JSONObject().put(key, value), main);
    }

    @Test
    public void checkVersionAsksTheCmsUnderALoadingIndicatorAndAnswersOnTheGlThread() throws Throwable {
        // A Loading indicator is first shown on an activity that is then destroyed, so the one
        // seen for checkVersion must belong to MainActivity and not be left over from a dead
        // context.
        ActivityController<Activity> gone = Robolectric.buildActivity(Activity.class).setup();
        Loading.showLoading(gone.get());
        gone.pause().stop().destroy();
        MainActivity main = launch(true);
        // step, not play, so the indicator can be seen before settle lets the reply come back and
        // the indicator goes away.
        player.step(event("checkVersion", "appVersion", 1, "resVersion", 12));
        assertTrue(topDialog() instanceof Loading);
        // A dialog's context is a wrapper around the activity, so the wrapped base context is the
        // one compared.
        assertSame(main, ((ContextWrapper) topDialog().getContext()).getBaseContext());
        player.settle();
        assertNull(topDialog());

        JSONObject reply = new JSONObject(lastArg(UPDATE));
        assertEquals(0, reply.getInt("code"));
        // The CMS sets appUpdate when the sent appVersion is below its own and resUpdate when the
        // sent resVersion is, so its data must hold an app version above 1 and a resource version
        // of at most 12.
        assertTrue(reply.getBoolean("appUpdate"));
        assertFalse(reply.getBoolean("resUpdate"));
        String call = printed(UPDATE).get(0);
        // printers holds, at the same index as printed, the thread that printed each line; the
        // reply must have been printed by a thread other than the test's.
        assertNotSame(Thread.currentThread(), printers.get(printed.indexOf(call)));
    }

    @Test
    public void updateCheckPresetEmptyRepliesAndDebugBuilds() throws Throwable {
        MainActivity main = launch(true);
        ApplicationInfo app = Shadows.shadowOf(main.getPackageManager())
                .getInternalMutablePackageInfo(main.getPackageName()).applicationInfo;
        // Marks the installed app debuggable through Robolectric's package-manager shadow; the
        // reply is then expected to carry sdkParams with this luaDoString.
        app.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        play(event("checkVersion", "appVersion", 3, "resVersion", 12));
        JSONObject debug = new JSONObject(lastArg(UPDATE));
        assertEquals("print=release_print;CONFIG_LOG_LEVEL=4;",
                debug.getJSONObject("sdkParams").getString("luaDoString"));

        // The /gone path is unknown to the CMS, which answers it with 404.
        reinit(main, "UZONE_SDKURL", "http://127.0.0.1:18184/gone");
        play(event("checkVersion"));
        // Three requests reached the unknown path before the script was handed the literal text
        // null.
        assertEquals(3, checks("POST /gone/buildSDK/versionupdate"));
        assertEquals("null", lastArg(UPDATE));

        reinit(main, "INIT_RET", "{\"preset\":1}");
        play(event("checkVersion"));
        // With INIT_RET set, the preset text is passed on as the reply, and the count staying at 3
        // shows no further request went to /gone.
        assertEquals("{\"preset\":1}", lastArg(UPDATE));
        assertEquals(3, checks("POST /gone/buildSDK/versionupdate"));
    }

    @Test
    public void startOPLoginSignsInThroughTheSdkAndTheCms() throws Throwable {
        launch(true);
        // Before any login an id maps to itself; after login, the products table from the CMS
        // login reply maps it, and an id not in that table gives null.
        assertEquals("gold_60", MateMgr.getInst().getProductId("gold_60"));
        play(event("startOPLogin"), "login alice");
        JSONObject data = lastEvent("loginFinshed").getJSONObject("val").getJSONObject("data");
        // The CMS login reply does carry products, so they must have been taken out before the
        // event reached the script.
        assertFalse(data.has("products"));
        assertEquals(data.getString("userId"), MateMgr.getInst().getParameter("UZONE_USERID"));
        // The CMS hands out its own numbered userId per uid, starting at 100001, so it never
        // equals the uid.
        assertFalse(data.getString("userId").equals(data.getString("uid")));
        assertEquals("com.fenvorio.g10184.gold60", MateMgr.getInst().getProductId("gold_60"));
        assertNull(MateMgr.getInst().getProductId("unknown"));
        // The newest CMS statistic must be the login one, with the SDK uid as its account.
        JSONObject stat = cms.events.get(cms.events.size() - 1);
        assertEquals("acc/login", stat.getString("kind"));
        assertEquals(data.getString("uid"), stat.getJSONObject("data").getString("account"));
    }

    @Test
    public void aLoginReplyWithoutDataSendsNothing() throws Throwable {
        launch(true);
        // Calls the SDK login callback directly with empty data: no event may reach the script,
        // and the product table must stay unset, so gold_60 still maps to itself.
        MateMgr.getInst().onSdkLogin("u1", "");
        player.settle();
        assertTrue(printed(EVENT).isEmpty());
        assertEquals("gold_60", MateMgr.getInst().getProductId("gold_60"));
    }

    @Test
    public void theLoginUiKeepsTheRendererDrawingUntilEachOutcome() throws Throwable {
        launch(true);
        // Both outcomes close the login UI, and after either one home must pause the renderer
        // again.
        for (String outcome : new String[] {"cancel", "login "}) {
            play(event("startOPLogin"));
            printed.clear();
            play("home");
            // While the login UI is open, the first engine line on home must be entering the
            // background, not a paused renderer.
            assertEquals("[engine] enter background", printed("[engine] ").get(0));
            play(outcome);
            printed.clear();
            play("home");
            assertEquals("[engine] renderer paused", printed("[engine] ").get(0));
        }
        // Only lines printed since the last clear are checked, which means those from the final
        // home press.
        assertTrue(printed(EVENT).isEmpty());
    }

    @Test
    public void logoutAndAnAccountSwitchLogTheGameOut() throws Throwable {
        launch(true);
        play(event("logout"));
        lastEvent("gameLogout");

        // An account switch reported by the SDK must log the game out just as an explicit logout
        // does.
        play("switch bob");
        lastEvent("gameLogout");
        play(event("startOPLogin"));
        // After the switch, startOPLogin must end in loginFinshed with no dialog open, while the
        // next call must leave a view the player finds as account.
        assertNull(topDialog());
        lastEvent("loginFinshed");
        play(event("startOPLogin"));
        assertNotNull(player.find("account"));
    }

    @Test
    public void paymentHandsTheOrderAndRoleToTheSdkAndItsOutcomeResetsTheOrientation() throws Throwable {
        MainActivity main = launch(true);
        main.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // The role fields arrive as strings except m_vipLev, which is a number.
        JSONObject user = new JSONObject().put("m_id", "42").put("m_name", "Alice").put("m_level", "7")
                .put("m_vipLev", 0).put("m_gold", "100").put("corps", "Wolves");
        String payment = event("payment", "val", new JSONObject().put("serverID", "5").put("playerID", "42")
                .put("storeID", "gold_60").put("name", "60 Gold").put("payNum", 6).put("userData", user).toString());
        play(payment);
        String pay = printed("[quicksdk] pay ").get(0);
        // The order id is digits, then serverID 5 and playerID 42 joined by '_', and the same text
        // is also sent as extrasParams.
        assertTrue(pay, pay.matches(".*cpOrderID=\\d+_5_42, extrasParams=\\d+_5_42\\}.*"));
        for (String field : new String[] {"gameRoleName=Alice", "gameRoleID=42", "gameUserLevel=7",
                "vipLevel=1", "gameBalance=100", "partyName=Wolves"}) {
            assertTrue(field, pay.contains(field));
        }
        // Landscape was requested before paying, and portrait must be back once the outcome is in,
        // on this run and on the paid run below.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());

        main.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // On the second run the pay line must end in '-> paid', so the orientation reset is
        // checked for that outcome too.
        Payment.getInstance().setPaid(true);
        play(payment);
        assertTrue(printed("[quicksdk] pay ").get(1).endsWith("-> paid"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
    }

    @Test
    public void authRealSendsASignedRequestAndPassesTheReplyOn() throws Throwable {
        launch(true);
        // The phone holds '+' and a space, which a URL-encoded form body must escape; getting it
        // back unchanged, with code 0 after the CMS signature check, shows the encoding and the
        // signing agree.
        JSONObject person = new JSONObject().put("uuid", "u1").put("name", "Li Lei").put("phone", "+86 13800000000");
        // put changes person itself, so the second request differs only in its idcard.
        play(event("authReal", "val", person.put("idcard", "11010119900307001X")));
        assertEquals(0, lastEvent("gameAuthReal").getJSONObject("val").getInt("code"));
        assertEquals("Li Lei", cms.realNames.get(cms.realNames.size() - 1).getString("name"));
        assertEquals("+86 13800000000", cms.realNames.get(cms.realNames.size() - 1).getString("phone"));

        play(event("authReal", "val", person.put("idcard", "123")));
        // The CMS answers code 5 for any id card that is not 18 characters long, and that code
        // reaches the script as given.
        assertEquals(5, lastEvent("gameAuthReal").getJSONObject("val").getInt("code"));
    }

    @Test
    public void roleReportsReachTheSdkAndKeepTheLastCreationTime() throws Throwable {
        launch(true);
        JSONObject role = new JSONObject().put("role_id", "42").put("role_name", "Alice").put("vipLevel", 5);
        // The creation time goes only on a copy, so enterComplete carries none and must take it
        // from the earlier createPlayer.
        play(event("createPlayer", "val", new JSONObject(role.toString()).put("createRoleTime", "1700000000").toString()),
                event("enterComplete", "val", role.toString()));
        List<String> reports = printed("[quicksdk] role ");
        assertTrue(reports.get(0).startsWith("[quicksdk] role created "));
        assertTrue(reports.get(1).startsWith("[quicksdk] role reported "));
        assertTrue(reports.get(1).contains("vipLevel=5"));
        assertTrue(reports.get(1).contains("roleCreateTime=1700000000"));
    }

    @Test
    public void roleChangeIsCountedAndOnlyALevelChangeReachesTheSdk() throws Throwable {
        launch(true);
        JSONObject change = new JSONObject().put("role_id", "42").put("role_name", "Tom & Jerry")
                .put("role_level", "8").put("change_after", "8");
        // change is changed in place, so the two events differ only in change_type.
        play(event("roleChange", "val", change.put("change_type", "vip").toString()));
        // A vip change must not reach the SDK.
        assertTrue(printed("[quicksdk] role ").isEmpty());
        play(event("roleChange", "val", change.put("change_type", "level").toString()));
        assertEquals(1, printed("[quicksdk] role reported ").size());

        // Both changes reach the CMS as statistics, the vip one second to last; the change_type
        // text becomes a number, 2 for vip and 1 for level.
        JSONObject vip = cms.events.get(cms.events.size() - 2);
        JSONObject level = cms.events.get(cms.events.size() - 1);
        assertEquals("acc/role_change", level.getString("kind"));
        assertEquals(2, vip.getJSONObject("data").getInt("change_type"));
        assertEquals(1, level.getJSONObject("data").getInt("change_type"));
        assertEquals("8", level.getJSONObject("data").getString("level"));
        // The stat data travels in a GET query, where an unescaped '&' would split the pair, so
        // the name coming back whole shows it was encoded.
        assertEquals("Tom & Jerry", level.getJSONObject("data").getString("role_name"));
    }

    @Test
    public void sendDefaultSidSavesThePreferredServer() throws Throwable {
        launch(true);
        play(event("sendDefaultSid", "val", new JSONObject().put("uid", "u7").put("sid", "9001").toString()));
        // The CMS stores its server_id form field under uid, and only after the key signature
        // checks out, so the event's sid must have been sent under that name in a correctly signed
        // request.
        assertEquals("9001", cms.servers.get("u7"));
    }

    @Test
    public void clipboardParametersAndEventsWithoutAnAction() throws Throwable {
        MainActivity main = launch(true);
        play(event("pasteboardString", "val", "invite code 8H2K"));
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite code 8H2K", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // getBaoParams is answered through processEvent's return value rather than a call into the
        // script, so it is parsed directly.
        JSONObject params = new JSONObject(MateMgr.getInst().processEvent(new JSONObject(event("getBaoParams"))));
        assertEquals("10184", params.getString("appid"));
        assertEquals("http://127.0.0.1:18184/api", params.getString("apiurl"));
        assertEquals("1.0.0", params.getString("versionName"));

        printed.clear();
        // An initPushMessage with an empty object and an event with no known name must both pass
        // without calling the script or the SDK.
        play(event("initPushMessage", "val", "{}"), event("somethingElse"));
        assertTrue(printed("[lua]").isEmpty());
        assertTrue(printed("[quicksdk]").isEmpty());
    }
}
