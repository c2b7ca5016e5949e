/*
 * Drop-down list of previously entered rooms, each shown as a single text row. The list is the
 * caller's own object, not a copy. A tap on a row posts a message to the given handler, so the
 * screen can fill in its fields.
 */
package com.privivia.android.ActiveMeeting7;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 进入过的会议室下拉列表("会议号|密码")
 */
public class OptionsAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Handler handler;
	/**
	 * Changes the caller makes to this list show up here after the next refresh.
	 */
	private ArrayList<String> list;

	public OptionsAdapter(Activity activity, Handler handler, ArrayList<String> list) {
		inflater = LayoutInflater.from(activity);
		this.handler = handler;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.option_item, null);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.item_text);
		textView.setText(list.get(position));
		// 选中后通知界面填入会议号和密码
		textView.setOnClickListener(new View.OnClickListener() {
			// A new listener is attached on every getView, so a recycled row reports its current
			// position, not the one it was first built for.
			public void onClick(View v) {
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putInt("selIndex", position);
				msg.setData(data);
				// The handler has to recognise what == 1 and read selIndex, which indexes the same
				// list.
				msg.what = 1;
				handler.sendMessage(msg);
			}
		});
		return convertView;
	}
}
