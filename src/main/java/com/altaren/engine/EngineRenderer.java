/*
 * Cocos2d-x renderer that swaps the surface width and height to fit a landscape or portrait design
 * before the engine uses them. It can also keep the engine from pausing fully when the activity
 * pauses, as set through setDrawInBackground.
 */
package com.altaren.engine;

import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxRenderer;

public class EngineRenderer extends Cocos2dxRenderer {
    /**
     * Orientation codes shared with EngineActivity; any other value turns off the size swap.
     */
    public static final byte DESIGN_ORIENTATION_H = 2;
    public static final byte DESIGN_ORIENTATION_V = 1;
    private byte _designOrientation = DESIGN_ORIENTATION_V;
    private boolean _drawInBackground = false;

    public EngineRenderer(byte designOrientation) {
        _designOrientation = designOrientation;
        _drawInBackground = false;
    }

    @Override
    public void handleOnPause() {
        Log.d("EngineActivity", "EngineRenderer::handleOnPause");

        // With background drawing on, only the enter-background notice is sent, and only once
        // native init has finished; the base pause is skipped.
        if (_drawInBackground) {
            if (mNativeInitCompleted)
                Cocos2dxHelper.onEnterBackground();
        } else
            super.handleOnPause();
    }

    @Override
    public void handleOnResume() {
        Log.d("EngineActivity", "EngineRenderer::handleOnResume");
        super.handleOnResume();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Log.d("EngineActivity", "EngineRenderer::onSurfaceCreated");

        int screenWidth = mScreenWidth;
        int screenHeight = mScreenHeight;

        // Example: a 1080x1920 surface with the landscape design becomes 1920x1080, while with the
        // portrait design it already fits and stays as it is.
        switch (_designOrientation) {
            case DESIGN_ORIENTATION_H:
                if (screenWidth < screenHeight) {
                    mScreenWidth = screenHeight;
                    mScreenHeight = screenWidth;
                }
                break;
            case DESIGN_ORIENTATION_V:
                if (screenHeight < screenWidth) {
                    mScreenWidth = screenHeight;
                    mScreenHeight = screenWidth;
                }
                break;
        }

        // Called after the swap so that the base class sees the corrected size.
        super.onSurfaceCreated(gl, config);
    }

    public void setDrawInBackground(boolean keep) {
        _drawInBackground = keep;
    }
}
