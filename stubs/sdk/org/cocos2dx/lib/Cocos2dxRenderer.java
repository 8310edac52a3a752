/*
 * Stand-in for Cocos2d-x's renderer (no GL here): it keeps the screen size, marks the engine
 * initialised when the surface is created, and prints pause and resume.
 */
package org.cocos2dx.lib;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Cocos2dxRenderer {
    protected int mScreenWidth;
    protected int mScreenHeight;
    protected boolean mNativeInitCompleted = false;

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Only prints and sets the flag; Cocos2d-x calls its native init here.
        System.out.println("[engine] surface created " + mScreenWidth + "x" + mScreenHeight);
        mNativeInitCompleted = true;
    }

    public void handleOnPause() {
        System.out.println("[engine] renderer paused");
    }

    public void handleOnResume() {
        System.out.println("[engine] renderer resumed");
    }
}
