/*
 * Declares an activity with no behaviour beyond what Activity provides.
 */
package com.dorrerio.smsfriend.sfmainview.sfstartview;

import android.app.Activity;

public class TrackingActivity extends Activity {
}
