/*
 * Empty plain class with no fields, constructors or methods, holding no state.
 */
package com.privivia.android.ActiveMeeting7;

public class SettingDialog {
}
