/*
 * Keeps one shared progress dialog for the whole process. showLoading creates or reuses the static
 * instance, updates its cancelable flag and message, and shows it. hideLoading dismisses it and
 * clears the slot, so the next show builds a fresh dialog. Style, layout and views are found by
 * name and tag at runtime through Helper.
 */
package com.altaren.base.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altaren.base.utils.Helper;

public class Loading extends Dialog {

    private final Context _context;
    private TextView _tvMessage = null;

    private static Loading _loading;

    private Loading(Context context) {
        // The layout must hold a view tagged tv_loading and one tagged iv_loading whose background
        // is an AnimationDrawable; otherwise the cast or the getBackground call fails during
        // construction.
        super(context, Helper.getResID(context, "style", "altarenDialogScheme"));
        _context = context;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View layout = Helper.inflateLayout(context, "altaren_loading");
        setContentView(layout, params);
        _tvMessage = Helper.findViewByTag(layout, "tv_loading");
        AnimationDrawable animationDrawable = (AnimationDrawable) Helper.findViewByTag(layout, "iv_loading").getBackground();
        animationDrawable.start();
    }

    public static void hideLoading() {
        if (_loading != null) {
            _loading.dismiss();
            _loading = null;
        }
    }

    public static void showLoading(final Context context) {
        showLoading(context, false, "loading...");
    }

    public static void showLoading(final Context context, boolean cancelable, final CharSequence message) {
        // One left showing on an activity that was destroyed is bound to its dead window: a new one.
        if (_loading == null || _loading._context instanceof Activity && ((Activity) _loading._context).isDestroyed()) {
            _loading = new Loading(context);
        }
        // A live dialog already in the slot is reused even when a different context is passed, so
        // it stays on the first context's window; the flag and message are still updated on every
        // call.
        _loading.setCancelable(cancelable);
        _loading.setMessage(message);
        if (!_loading.isShowing()) {
            _loading.show();
        }
    }

    public void setMessage(final CharSequence message) {
        if (_tvMessage != null) {
            _tvMessage.setText(message);
        }
    }
}
