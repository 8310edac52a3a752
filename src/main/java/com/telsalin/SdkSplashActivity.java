/*
 * Splash base with a white background; startGameActivity opens the given activity and finishes the
 * splash so it leaves the back stack.
 */
package com.telsalin;

import android.content.Intent;
import android.graphics.Color;

import com.quicksdk.QuickSdkSplashActivity;

public abstract class SdkSplashActivity extends QuickSdkSplashActivity {
	@Override
	public int getBackgroundColor() {
		return Color.WHITE;
	}

	protected void startGameActivity(Class actClass) {
		Intent intent = new Intent(this, actClass);
		startActivity(intent);
		finish();
	}
}
