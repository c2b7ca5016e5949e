/*
 * Backs an expandable list with contact groups as parents and each group's phone contacts as
 * children. All data sits in one internal list that addList appends to. Positions index straight
 * into that list, so the group and child ids are just the positions.
 */
package com.privivia.android.ActiveMeeting7;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.com.lanrator.vo.TelPhoneGroup;
import cn.com.lanrator.vo.TelPhoneInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人分组列表：组下面是组内的联系人
 */
public class GroupListAdapter extends BaseExpandableListAdapter {

	private LayoutInflater inflater;
	private List<TelPhoneGroup> groups = new ArrayList<TelPhoneGroup>();

	public GroupListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Appends rather than replaces and does not call notifyDataSetChanged, so the caller must
	 * refresh the view. Adding the same list twice shows its groups twice.
	 */
	public void addList(List<TelPhoneGroup> list) {
		groups.addAll(list);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Assumes each group's m_ArrayTelPhone is non-null, as the parser always sets it.
		return groups.get(groupPosition).m_ArrayTelPhone.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).m_ArrayTelPhone.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, so they change whenever the list changes.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are inflated without a parent, so layout_ attributes on the XML root are not
			// applied; recycled views are rebound as they are.
			convertView = inflater.inflate(R.layout.group_list_item_tag, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.group_list_item_text);
		name.setText(groups.get(groupPosition).cls_name);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.group_list_item, null);
		}
		TelPhoneInfo info = groups.get(groupPosition).m_ArrayTelPhone.get(childPosition);
		TextView name = (TextView) convertView.findViewById(R.id.group_list_item_name);
		// Name and number are joined by two spaces, e.g. a name "A" with the number "123" reads "A
		// 123".
		name.setText(info.cls_phone_name + "  " + info.cls_phone);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
