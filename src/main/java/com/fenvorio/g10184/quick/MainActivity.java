/*
 * Game activity whose behavior all comes from the inherited SDK base class.
 */
package com.fenvorio.g10184.quick;

import com.telsalin.SdkActivity;

public class MainActivity extends SdkActivity {
}
