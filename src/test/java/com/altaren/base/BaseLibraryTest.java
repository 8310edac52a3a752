/*
 * Exercises the base library's crypto, file, helper, network and system utilities under
 * Robolectric, each test checking return values on ordinary input and the null, empty or default
 * answers on unusable input.
 */
package com.altaren.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.altaren.base.crypto.Aes;
import com.altaren.base.crypto.Des;
import com.altaren.base.crypto.Hex;
import com.altaren.base.utils.FileUtils;
import com.altaren.base.utils.Helper;
import com.altaren.base.utils.NetUtils;
import com.altaren.base.utils.SysUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BaseLibraryTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void ciphersRoundTripAndHexAndMd5() {
        String aes = Aes.encrypt("role:42", "0123456789abcdef");
        // Ciphertext comes back as lowercase hex: 32 digits, which is 16 bytes.
        assertTrue(aes.matches("[0-9a-f]{32}"));
        assertEquals("role:42", Aes.decrypt(aes, "0123456789abcdef"));
        // A key of the wrong length gives null, not an exception.
        assertNull(Aes.decrypt(aes, "short"));

        String des = Des.encryptPassword("secret", "k3y-8byt");
        assertEquals("secret", Des.decryptPassword(des, "k3y-8byt"));
        // Empty input gives null rather than a ciphertext.
        assertNull(Des.encryptPassword("", "k3y-8byt"));

        // The standard MD5 test value for "abc", in lowercase hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Hex.md5("abc"));
        // Each byte becomes % and two lowercase digits; -1 is written as ff, so bytes are taken
        // unsigned.
        assertEquals("%0a%ff", Hex.byte2webhex(new byte[] {10, -1}));
        assertArrayEquals(new byte[] {10, -1}, Hex.hex2byte("0aff"));
        try {
            // An odd-length string cannot split into pairs and is rejected with
            // IllegalArgumentException.
            Hex.hex2byte("abc");
            throw new AssertionError("odd length taken");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void filesAreCopiedAndAssetsRead() throws Exception {
        File from = folder.newFile();
        Files.write(from.toPath(), "saved game".getBytes(StandardCharsets.UTF_8));
        File to = new File(folder.getRoot(), "copy");
        FileUtils.copyFile(from.getPath(), to.getPath());
        assertEquals("saved game", new String(Files.readAllBytes(to.toPath()), StandardCharsets.UTF_8));
        File none = new File(folder.getRoot(), "none");
        // A missing source raises nothing and creates no target file.
        FileUtils.copyFile(new File(folder.getRoot(), "missing"), none);
        assertFalse(none.exists());

        Context context = RuntimeEnvironment.getApplication();
        // Reads the packaged gameinfo asset as text.
        assertTrue(FileUtils.loadAssetString(context.getAssets(), "gameinfo").contains("\"UZONE_APPID\": \"10184\""));
        assertTrue(FileUtils.isAssetExists(context.getAssets(), "gameinfo"));
        assertEquals("file:///android_asset/gameinfo", FileUtils.fullAssetPath("gameinfo"));
    }

    @Test
    public void helperUtilities() {
        // The asserted text has two decimals, .891 cut to .89, and no grouping separators.
        assertEquals("1234567.89", Helper.formatDecimal("#,##0.00", 1234567.891));
        // 5 is binary 101, so bit 2 reads 1 and bit 1 reads 0; bits count from 0 at the lowest.
        assertEquals(1, Helper.getBitState(5, 2));
        assertEquals(0, Helper.getBitState(5, 1));
        // Setting bit 3 of 101 gives 1101, which is 13; clearing bit 0 gives 100, which is 4.
        assertEquals(13, Helper.setBitState(5, 3, 1));
        assertEquals(4, Helper.setBitState(5, 0, 0));

        Activity activity = Robolectric.setupActivity(Activity.class);
        // A metadata key that is not present gives an empty string, not null.
        assertEquals("", Helper.getAppMeta(activity, "channel"));
        assertEquals("", Helper.getActivityMeta(activity, "channel"));
        String id = Helper.getDeviceID(activity);
        // The device id is stable across calls and kept in shared preferences under "deviceid".
        assertEquals(id, Helper.getDeviceID(activity));
        assertEquals(id, Helper.getSharedPrefs(activity, "deviceid"));

        Helper.longTips(activity, "saved");
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
        Helper.openUrl(activity, "http://127.0.0.1:18184/manuals.html");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // openUrl hands the address to another app as an ACTION_VIEW intent.
        assertEquals("http://127.0.0.1:18184/manuals.html", view.getDataString());
    }

    @Test
    public void netAndSysQueries() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("127.0.0.1", NetUtils.getHostName("http://127.0.0.1:18184/sdk"));
        // A host that cannot be parsed gives an empty string.
        assertEquals("", NetUtils.getHostName("http://bad host/"));
        // Both answers are what these calls give under Robolectric's defaults.
        assertEquals("WWAN", NetUtils.getNetworkType(app));
        assertEquals("NoSIMCard", NetUtils.getMobileOperator(app));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Unicom");
        // With the permission granted and an operator name set, the name itself comes back.
        assertEquals("Unicom", NetUtils.getMobileOperator(app));
        // Width then height; the startup report carries the same values as "320*470".
        assertArrayEquals(new int[] {320, 470}, SysUtils.getScreenResolution(app));
    }
}
