/*
 * Robolectric test of the launch path. SplashActivity is set up and the main looper is run one
 * second ahead, after which the splash must have started MainActivity and be finishing.
 * MainActivity is then created from that same intent, and the first child of its content frame
 * must take its background from game_splash_bg.
 */
package com.fenvorio.g10184.quick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void splashLeadsToMainActivityHoldingTheGameSplash() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Runs the main-thread tasks, delayed ones included, that fall due within one second, so
        // the splash hand-off has to be scheduled inside that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).create().get();
        ViewGroup content = main.findViewById(android.R.id.content);
        ViewGroup frame = (ViewGroup) content.getChildAt(0);
        assertEquals("game_splash_bg", main.getResources().getResourceEntryName(
                shadowOf(frame.getChildAt(0).getBackground()).getCreatedFromResId()));
    }
}
