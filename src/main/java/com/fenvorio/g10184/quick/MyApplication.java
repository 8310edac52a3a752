/*
 * Application class with an empty body, inheriting everything from SdkApplication.
 */
package com.fenvorio.g10184.quick;

import com.telsalin.SdkApplication;

public class MyApplication extends SdkApplication {
}
