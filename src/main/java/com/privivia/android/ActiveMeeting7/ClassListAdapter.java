/*
 * Binds each entry of a ClassList's roomList to a list row showing the room name, an online/total
 * user count and a host-status string. Row views are recycled, with their two TextViews cached in
 * a MeetingHolder stored as the view's tag.
 */
package com.privivia.android.ActiveMeeting7;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class ClassListAdapter extends BaseAdapter {

    private String TAG = "ClassListAdapter";
    ClassList mClassList;
    LayoutInflater mLayoutInflater;
    Context mContext;

    public ClassListAdapter(Context context, ClassList list) {
        mContext = context;
        mClassList = list;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {

        // The row count reads roomList directly, so mClassList and its roomList must be non-null
        // whenever the list asks for a count.
        return mClassList.roomList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the ClassInfo, so callers needing the room must index
        // roomList.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MeetingHolder mtHolder;

        // A null convertView means there is no recycled row, so one is inflated and its TextViews
        // are looked up once and kept in the tag.
        if (convertView == null) {


            convertView = mLayoutInflater
                    .inflate(R.layout.list_meeting_item, null);
            mtHolder = new MeetingHolder();
            mtHolder.tvRoomName = (TextView) convertView
                    .findViewById(R.id.meeting_name);
            mtHolder.tvStatus = (TextView) convertView
                    .findViewById(R.id.meeting_status);
            convertView.setTag(mtHolder);
        } else {

            mtHolder = (MeetingHolder) convertView.getTag();
        }

        ClassList.ClassInfo room = mClassList.roomList.get(position);
        String s = "";
        // Any positive nTOnline picks the online string; zero or a negative count picks the other
        // string.
        if (room.nTOnline > 0) {
            s = mContext.getResources().getString(R.string.m_host_online);
        } else {
            s = mContext.getResources().getString(R.string.m_host_outline);
        }

        mtHolder.tvRoomName.setText(room.roomName);
        // For example, 3 online users out of 10 give "(3/10)" followed by the chosen status
        // string.
        mtHolder.tvStatus.setText("(" + room.nOnlineUser + "/" + room.nTotalUser + ")" + s);

        return convertView;
    }

    public final static class MeetingHolder {
        TextView tvRoomName, tvStatus;

    }

}
