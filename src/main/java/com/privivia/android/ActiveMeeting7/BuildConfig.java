package com.privivia.android.ActiveMeeting7;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
