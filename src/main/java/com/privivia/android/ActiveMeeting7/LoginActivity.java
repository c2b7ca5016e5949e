/*
 * Holds one shared static Activity reference, which is null until some code assigns it.
 */
package com.privivia.android.ActiveMeeting7;

import android.app.Activity;

/**
 * 直连登录界面：只剩下它的实例引用，受邀入会时关闭它
 */
public class LoginActivity {
	public static Activity m_LoginActivity;
}
