package com.telsalin;

import android.app.Application;

/**
 * The channel's application class, the base of the game's.
 */
public class SdkApplication extends Application {
}
