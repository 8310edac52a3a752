/*
 * Gathers static helpers for Android code: finding views by tag and inflating layouts by resource
 * name, reading manifest meta-data and package versions, small bit operations, a persisted device
 * ID, toasts, the clipboard and URL launching. Resources are looked up by name at runtime through
 * getResID, which returns 0 when a name is absent. The prefs getter and setter share the one
 * "qqfunprefs" preferences file. The executor and mainHandler fields are shared process-wide.
 */
package com.altaren.base.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Helper {

    private static final String TAG = "Helper";

    /** Global thread pool for async tasks */
    public static final ExecutorService executor = Executors.newCachedThreadPool();

    /** Global Handler binding to MainLooper */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * layout must be a ViewGroup or the cast throws ClassCastException. The result is cast
     * unchecked to the caller's type, so a wrong T fails only where the view is used.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewByTag(final View layout, final String tag) {
        return (T) findViewByTagRecursive((ViewGroup) layout, tag);
    }

    /**
     * Depth-first search that scans children from last to first and descends into each ViewGroup
     * child before moving on to the previous sibling; layout itself is never matched, and null
     * means no descendant has an equal tag.
     */
    private static View findViewByTagRecursive(final ViewGroup layout, final String tag) {
        for (int i = layout.getChildCount() - 1; i >= 0; --i) {
            View child = layout.getChildAt(i);
            if (tag.equals(child.getTag())) {
                return child;
            }

            if (child instanceof ViewGroup) {
                View uiView = findViewByTagRecursive((ViewGroup)child, tag);
                if (uiView != null) {
                    return uiView;
                }
            }
        } // end of `for`

        return null;
    }

    /**
     * Ensure Decimal point use DOT
     */
    public static String formatDecimal(final String pattern, final Double value) {
        // Forcing US symbols and disabling grouping means pattern "#,##0.00" with 1234.5 gives
        // "1234.50" in every locale, where a German default would give "1.234,50".
        DecimalFormat df = new DecimalFormat(pattern);
        DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.US);
        df.setDecimalFormatSymbols(dfs);
        df.setGroupingUsed(false);
        return df.format(value);
    }

    /**
     * 获取 Activity 的 META-DATA
     *
     * @return {@code Bundle} or {@code null}
     */
    public static Bundle getActivityMeta(final Activity activity) {
        PackageManager pm = activity.getPackageManager();
        try {
            ActivityInfo ai = pm.getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
            // metaData is null when the activity declares no meta-data entries.
            return ai.metaData;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取 Activity 的 META-DATA, key 不存在返回空字符串
     */
    public static String getActivityMeta(final Activity activity, final String key) {
        Bundle meta = getActivityMeta(activity);
        if (meta != null && meta.containsKey(key)) {
            // Any stored type is turned into text with String.valueOf, so an integer 5 becomes
            // "5"; a missing key and a missing Bundle both give an empty string.
            return String.valueOf(meta.get(key));
        }
        return "";
    }

    /**
     * 获取 Application 的 META-DATA
     *
     * @return {@code Bundle} or {@code null}
     */
    public static Bundle getAppMeta(final Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return ai.metaData;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取 Application 的 META-DATA, key 不存在返回空字符串
     */
    public static String getAppMeta(final Context context, final String key) {
        Bundle meta = getAppMeta(context);
        if (meta != null && meta.containsKey(key)) {
            return String.valueOf(meta.get(key));
        }
        return "";
    }

    public static int getBitState(int value, int bitIndex) {
        // Shifts the bit down and masks it: value 6 (binary 110) gives 1 for bitIndex 1 and 0 for
        // bitIndex 0.
        return (value >> bitIndex) & 0x01;
    }

    public static int setBitState(int value, int bitIndex, int bit) {
        int state = 1 << bitIndex;
        // Any positive bit sets the bit, and zero or a negative value clears it: setBitState(6, 0,
        // 1) is 7 and setBitState(6, 2, 0) is 2.
        return bit > 0 ? (value | state) : (value & ~state);
    }

    /**
     * 获取设备ID, 首次调用时生成并保存
     */
    public static final String getDeviceID(final Context context) {
        String id = getSharedPrefs(context, "deviceid");
        // The ID is a random UUID, not derived from hardware, so it lasts only as long as the
        // preferences file; clearing app data yields a new one.
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            setSharedPrefs(context, "deviceid", id);
        }

        return id;
    }

    /**
     * 解析一个 Drawable 资源, res/drawable-mdpi/xxx.*
     */
    public static int getDrawableID(final Context context, final String drawable) {
        return getResID(context, "drawable", drawable);
    }

    public static int getResID(final Context context, final String type, final String name) {
        // Returns 0 when no resource of that type and name exists in the app's package.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * 解析一个 String 资源, /res/values/strings.xml
     */
    public static String getResString(final Context context, final String string) {
        // An unknown name gives ID 0, for which getString throws Resources.NotFoundException.
        return context.getString(getResID(context, "string", string));
    }

    public static String getSharedPrefs(final Context context, final String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("qqfunprefs", Context.MODE_PRIVATE);
        // Returns null when the key has never been set.
        return sharedPreferences != null ? sharedPreferences.getString(key, null) : null;
    }

    /**
     * Get linux timestamp
     */
    public static String getTimestamp() {
        // Milliseconds are divided by 1000 and truncated: 12345 ms gives "12".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    public static int getVersionCode(final Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            return pi.versionCode;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        // 0 stands for a failed lookup of this app's own package.
        return 0;
    }

    public static String getVersionName(final Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            return pi.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static View inflateLayout(final Context context, final String xml) {
        return inflateLayout(context, xml, null);
    }

    /**
     * inflate a layout
     * @return the root view, or {@code null} if the layout does not exist
     */
    public static View inflateLayout(final Context context, final String xml, final ViewGroup root) {
        // A missing layout name gives ID 0 and a null result instead of an exception, so callers
        // such as Loading need the layout to be present.
        int layoutID = getResID(context, "layout", xml);
        if (layoutID != 0) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // With a null root, the inflated view gets no parent and its XML layout parameters are
            // not applied. With a root, the view is attached to it and root is returned.
            return inflater.inflate(layoutID, root);
        }
        return null;
    }

    public static final boolean isDebuggable(final Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), 0);
            // True only when the manifest marks the app debuggable; a failed lookup reports false.
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    // 解析一个 String 资源
    // -------------------------------------------------------------------------------------------

    public static void longResTips(final Context context, final String string) {
        // Resolves the string resource by name first, so an unknown name throws before any toast
        // is shown.
        longTips(context, getResString(context, string));
    }

    public static void longTips(final Context context, final String string) {
        Toast.makeText(context, string, Toast.LENGTH_LONG).show();
    }

    public static void openUrl(final Context context, final String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        // Throws ActivityNotFoundException when no installed app handles the URL.
        context.startActivity(intent);
    }

    public static boolean setClipboard(final Context context, final String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            ClipData clipData = ClipData.newPlainText("text/plain", text);
            // Replaces whatever the clipboard held with a plain-text clip labelled "text/plain".
            clipboard.setPrimaryClip(clipData);
            return true;
        }

        return false;
    }

    public static final boolean setSharedPrefs(final Context context, final String key, final String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("qqfunprefs", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            Editor editor = sharedPreferences.edit();
            // apply writes to disk in the background, so true means the value was handed to the
            // editor; a following getSharedPrefs in the same process already sees it.
            editor.putString(key, value).apply();
            return true;
        }

        return false;
    }

    public static void shortResTips(final Context context, final String string) {
        shortTips(context, getResString(context, string));
    }

    public static void shortTips(final Context context, final String string) {
        Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
    }
}
