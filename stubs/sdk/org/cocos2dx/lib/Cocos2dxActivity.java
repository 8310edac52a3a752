/*
 * Stand-in for Cocos2d-x's Java activity (a game engine is not rebuilt here): it makes mFrameLayout
 * its content, tells the renderer its surface was created, forwards pause and resume to it, and runs
 * GL tasks on a thread of its own.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class Cocos2dxActivity extends Activity {
    protected FrameLayout mFrameLayout = null;
    private Cocos2dxRenderer mRenderer = null;
    private final ExecutorService mGLThread = Executors.newSingleThreadExecutor();

    protected Cocos2dxRenderer createRenderer() {
        return new Cocos2dxRenderer();
    }

    /**
     * Empty, so no library loads; Cocos2d-x loads the one named in the manifest.
     */
    protected void onLoadNativeLibraries() {
    }

    protected boolean testTaskRootEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            onLoadNativeLibraries();
        } catch (UnsatisfiedLinkError e) {
            System.out.println("[engine] no native library here, going on: " + e.getMessage());
        }
        if (testTaskRootEnabled() && !isTaskRoot()) {
            finish();
            return;
        }
        mFrameLayout = new FrameLayout(this);
        setContentView(mFrameLayout);

        mRenderer = createRenderer();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mRenderer.mScreenWidth = dm.widthPixels;
        mRenderer.mScreenHeight = dm.heightPixels;
        mRenderer.onSurfaceCreated(null, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mRenderer != null) {
            mRenderer.handleOnPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mRenderer != null) {
            mRenderer.handleOnResume();
        }
    }

    /**
     * Runs on a private executor thread; Cocos2d-x queues it on its GL surface view's render
     * thread.
     */
    public void runOnGLThread(Runnable runnable) {
        mGLThread.execute(runnable);
    }
}
