/*
 * Empty Activity subclass; every lifecycle callback falls through to the inherited Activity
 * behavior.
 */
package com.privivia.android.ActiveMeeting7;

import android.app.Activity;

public class SettingActivity extends Activity{
}
