/*
 * Splash screen that opens MainActivity and closes itself when the splash stops.
 */
package com.fenvorio.g10184.quick;

import com.telsalin.SdkSplashActivity;

public class SplashActivity extends SdkSplashActivity {
  @Override
  public void onSplashStop() {
    startGameActivity(MainActivity.class);
  }
}
