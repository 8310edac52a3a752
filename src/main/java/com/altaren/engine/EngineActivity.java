/*
 * Base Cocos2d-x activity for the Lua engine. It builds an EngineRenderer with the subclass's
 * design orientation, and it sets up a full-screen, keep-awake window and crash reporting before
 * the engine's own onCreate. It then overlays a splash that fades out. doMethod forwards a call to
 * a global Lua function on the GL thread. keepRenderer and freeRenderer toggle whether the
 * renderer skips its normal pause. Back presses need two taps within two seconds to close the
 * activity.
 */
package com.altaren.engine;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.altaren.base.utils.Helper;
import com.tencent.bugly.crashreport.CrashReport;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lib.Cocos2dxRenderer;

@SuppressWarnings({"unused"})
public abstract class EngineActivity extends Cocos2dxActivity {
    private static final String TAG = "EngineActivity";
    // Kept so that keepRenderer and freeRenderer can reach the renderer; it stays null until
    // createRenderer runs, and both methods then do nothing.
    private EngineRenderer _renderer = null;
    // Time in milliseconds of the last back press that showed the tip; 0 means none yet.
    private long _backPressedTime = 0L;

    protected final Cocos2dxRenderer createRenderer() {
        _renderer = new EngineRenderer(getDesignOrientation());
        return _renderer;
    }

    // The call is queued with runOnGLThread so that the Lua bridge runs on the renderer thread;
    // its return code is only logged.
    protected void doMethod(final String func, final String args) {
        Log.d(TAG, "doMethod:" + func + "(" + args + ")");
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                int ret = Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(func, args);
                Log.d(TAG, "doMethod:" + func + ", ret:" + ret);
            }
        });
    }

    // Any orientation value other than the two design codes leaves the requested orientation
    // unchanged.
    public void fixOrientation() {
        switch (getDesignOrientation()) {
            case EngineRenderer.DESIGN_ORIENTATION_H:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case EngineRenderer.DESIGN_ORIENTATION_V:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
        }
    }

    public void freeRenderer() {
        if (_renderer != null)
            _renderer.setDrawInBackground(false);
    }

    protected byte getDesignOrientation() {
        return EngineRenderer.DESIGN_ORIENTATION_V;
    }

    protected void initBugly(Context context, boolean debug) {
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", debug);
    }

    // Makes EngineRenderer skip its normal pause handling, so while the activity is paused the
    // engine gets only its enter-background notice.
    public void keepRenderer() {
        if (_renderer != null)
            _renderer.setDrawInBackground(true);
    }

    protected void onBackDown() {
        long currentTime = System.currentTimeMillis();
        // Example: a press at t=10000 ms, after a tip at t=9000, is within 2000 ms and finishes
        // the activity. A press at t=12500 instead shows the tip again and restarts the window.
        if ((currentTime - _backPressedTime) > 2000) {
            Helper.shortResTips(this, "back_pressed_tips");
            _backPressedTime = currentTime;
        } else
            finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features and flags are set before super.onCreate, because requestWindowFeature
        // must come before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        boolean debuggable = Helper.isDebuggable(this);
        // Crash reporting starts before the engine loads, with debug mode taken from the app's
        // debuggable flag.
        initBugly(getApplicationContext(), debuggable);

        super.onCreate(savedInstanceState);

        showSplash();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Repeats from holding the key are ignored, but they are still consumed, so the
                // system back action never runs.
                if (event.getRepeatCount() == 0)
                    onBackDown();
                ret = true;
                break;
        }

        return (ret) ? ret : super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onLoadNativeLibraries() {
        System.loadLibrary("cocos2dlua");
    }

    protected void onSplashFinish() {
        Log.d(TAG, "onSplashFinish");
    }

    protected void showSplash() {
        // If the layout cannot be inflated, onSplashFinish is called at once.
        final View layout = Helper.inflateLayout(this, "game_splash_layout");

        if (layout != null) {
            mFrameLayout.addView(layout);
            // The splash waits 1500 ms and then fades to transparent over 500 ms, so it is gone
            // about two seconds after it is shown. It then removes itself and calls
            // onSplashFinish.
            layout.animate()
                    .alpha(0.0f)
                    .setStartDelay(1500)
                    .setDuration(500)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            mFrameLayout.removeView(layout);
                            onSplashFinish();
                        }
                    });
        } else {
            onSplashFinish();
        }
    }

    @Override
    protected boolean testTaskRootEnabled() {
        return false;
    }
}
