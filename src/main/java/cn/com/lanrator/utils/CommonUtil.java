/*
 * Static helpers shared by the screens: an empty-string test, dialog and toast display, date
 * formatting and shifting, random digit codes and a mobile number check. The one-argument
 * showInfoDialog fills in the common title and button strings and hands off to the full version,
 * which builds and shows a CustomStyleDialog.
 */
package cn.com.lanrator.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import cn.com.lanrator.view.CustomStyleDialog;

import com.privivia.android.ActiveMeeting7.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

/**
 * 公共方法
 */
public class CommonUtil {

	public static boolean isEmpty(String str) {
		// A string of only spaces is not empty here; only null and "" count.
		return str == null || "".equals(str);
	}

	// 提示框，只有一个确定按钮
	public static void showInfoDialog(Context context, String message) {
		showInfoDialog(context, message, R.string.comm_dialog_title, R.string.comm_dialog_positive, null);
	}

	public static void showInfoDialog(Context context, String message, int titleId, int positiveId,
			DialogInterface.OnClickListener listener) {
		// With no listener given, the single button just closes the dialog.
		if (listener == null) {
			listener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			};
		}
		// If building or showing throws, the dialog is simply not shown and the caller carries on.
		try {
			new CustomStyleDialog.Builder(context).setTitle(context.getString(titleId)).setMessage(message)
					.setPositiveButton(context.getString(positiveId), listener).create().show();
		} catch (Exception e) {
			// 界面已关闭
		}
	}

	public static void showToast(Context context, String message, int duration) {
		Toast.makeText(context, message, duration).show();
	}

	public static void showToast(Context context, int messageId, int duration) {
		Toast.makeText(context, messageId, duration).show();
	}

	// yyyy-MM-dd HH:mm，不含秒
	public static String dateTime2StringNotS(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
	}

	// date之后days天
	public static Date getEndValidDate4Day(Date date, int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Calendar carries over month and year ends, e.g. Jan 30 plus 3 days gives Feb 2; a
		// negative days value moves the date back.
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return calendar.getTime();
	}

	// n位随机数字
	public static String getRandomCode(int n) {
		Random random = new Random();
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < n; i++) {
			// Each digit is drawn independently from 0 to 9, so leading zeros are kept, e.g. n = 4
			// can give "0371". An n of 0 or less gives an empty string.
			code.append(random.nextInt(10));
		}
		return code.toString();
	}

	// 11位手机号码
	public static boolean isValidMobiNumber(String mobiles) {
		// Requires exactly 11 digits, starting with 1 and with a second digit from 3 to 9, e.g.
		// "13800000000" passes and "12800000000" fails.
		return mobiles != null && mobiles.matches("^1[3-9]\\d{9}$");
	}
}
