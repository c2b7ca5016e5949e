/*
 * Groups one ImageView and one TextView reference; both start null.
 */
package com.privivia.android.ActiveMeeting7;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
	ImageView imageView;
	TextView textView;
}
