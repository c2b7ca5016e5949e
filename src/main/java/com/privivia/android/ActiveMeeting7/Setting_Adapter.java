/*
 * Feeds a ListView with name/value rows: each Setting_Cls supplies two strings that getView writes
 * into the two TextViews of a setting_list_item layout, and recycled row views keep their
 * TextViews in a UserHolder tag.
 */
package com.privivia.android.ActiveMeeting7;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class Setting_Adapter extends BaseAdapter {
    private static final String TAG = "userlistAdapter";
    LayoutInflater mLayoutInflater;
    ArrayList<Setting_Cls> m_ArrayList = null;  
    public ArrayList<Setting_Cls> userList;
    private ActiveMeeting7Activity mContext;

    public Setting_Adapter(Context context, ArrayList<Setting_Cls> list) {
        // The cast throws a ClassCastException for any other Context type.
        mContext = (ActiveMeeting7Activity) context;
        // The list is kept by reference, so changes to it show up after notifyDataSetChanged.
        userList = list;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    public int getCount() {
        return userList.size();
    }

    public Object getItem(int position) {
        return userList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // This holder is only kept for a newly inflated row; for a recycled view it is replaced by
        // the tag.
        UserHolder userHolder = new UserHolder();
        if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.setting_list_item, null);
                userHolder.tvValue = (TextView) convertView.findViewById(R.id.setting_list_text2);
                userHolder.tvName = (TextView) convertView.findViewById(R.id.setting_list_text1);
                convertView.setTag(userHolder);
        } else {
                userHolder = (UserHolder) convertView.getTag();
        }
        try {
                // Positions past the end return the view unchanged, without updating its text.
                if(position>getCount()-1){
                        return convertView;
                }
        } catch (Exception e) {
                e.printStackTrace();
                convertView=null;
                return convertView;
        }
        userHolder.tvName.setText(userList.get(position).strTvName);
        userHolder.tvValue.setText(userList.get(position).strTvValue);
        return convertView;
    }


    public static final class UserHolder {
        TextView tvName;
        TextView tvValue;
    }


    public static class Setting_Cls {
        String strTvName;		//名称
        String strTvValue;	//值
    }
    
    /**
     * 更新数据
     */
	public void notifyDataSetChanged() {
		// Any exception thrown while the views refresh is printed and swallowed.
		try {
			super.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
