/*
 * Sizes views from the screen's display metrics. It can stretch a layout to the full screen and
 * can read the status bar height and the density for placing dialogs.
 */
package cn.com.lanrator.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

/**
 * 界面按屏幕大小显示
 */
public class WindowDisplay {

	// 页面铺满屏幕
	public static void setWindowDisplay(Context context, View layout) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		ViewGroup.LayoutParams lp = layout.getLayoutParams();
		// A view with no layout params yet is left as it is.
		if (lp != null) {
			lp.width = dm.widthPixels;
			lp.height = dm.heightPixels;
			layout.setLayoutParams(lp);
		}
	}

	// 对话框上移的像素：状态栏高度的一半，使对话框在整个屏幕居中
	public static int getDialogDisplayPixel(Context context, View layout) {
		Resources res = context.getResources();
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		// The height comes from the system dimen resource and is halved, e.g. a 50 px bar gives
		// 25. If the resource is not found, 0 is returned.
		return id > 0 ? res.getDimensionPixelSize(id) / 2 : 0;
	}

	public static int getDialogDisplayDpi(Context context, View layout) {
		// Returns the screen density in dots per inch, e.g. 480 on an xxhdpi screen.
		return context.getResources().getDisplayMetrics().densityDpi;
	}
}
