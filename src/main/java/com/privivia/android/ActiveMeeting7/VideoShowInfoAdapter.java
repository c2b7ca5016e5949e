/*
 * Lists video channels, each with a name and a checkbox showing whether it is displayed. Rows are
 * built once and recycled through a VideoHolder kept in the view tag, so getView only rebinds the
 * text and the check state.
 */
package com.privivia.android.ActiveMeeting7;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

/**
 * 用户的视频路数列表（选择要看的视频）
 */
public class VideoShowInfoAdapter extends BaseAdapter {

	LayoutInflater mLayoutInflater;
	List<UserList.VideoShowInfo> mList;

	public VideoShowInfoAdapter(Context context, List<UserList.VideoShowInfo> list) {
		mList = list;
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty; getItem and getView assume a non-null list, which they only
		// get when the count is above zero.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VideoHolder holder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.list_video_info_item, null);
			holder = new VideoHolder();
			holder.cbShowing = (CheckBox) convertView.findViewById(R.id.item_checkbox);
			holder.tvName = (TextView) convertView.findViewById(R.id.item_name);
			convertView.setTag(holder);
		} else {
			holder = (VideoHolder) convertView.getTag();
		}
		UserList.VideoShowInfo info = mList.get(position);
		holder.tvName.setText(info.getVideoName());
		// The checkbox only mirrors isShowing here; nothing in this adapter writes a tap back to
		// the info.
		holder.cbShowing.setChecked(info.isShowing());
		return convertView;
	}

	/**
	 * Caches a row's two child views, so recycled rows skip findViewById.
	 */
	public final static class VideoHolder {
		CheckBox cbShowing;
		TextView tvName;
	}
}
