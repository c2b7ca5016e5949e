/*
 * A single instance, created when the class loads, keeps the Activities added to it in insertion
 * order. removeActivity drops the first equal entry and does nothing for one that was never added.
 */
package cn.com.lanrator.utils;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 记录打开的Activity
 */
public class ExitApplication {
	private static ExitApplication instance = new ExitApplication();
	private List<Activity> activityList = new LinkedList<Activity>();

	public static ExitApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}
}
