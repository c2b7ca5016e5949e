/*
 * Shows a list of phone-number strings as Android list rows, inflating tel_phone_item for each row
 * and putting the string at that position into its TextView. The adapter keeps the list it is
 * given, and SetaddPhone swaps it for another, so the caller has to ask the view to refresh
 * afterwards.
 */
package com.privivia.android.ActiveMeeting7;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class AddPhone_ListAdapter extends BaseAdapter{

	public int m_nSelect = -1;  //当前选中

	private LayoutInflater inflater;
	private Activity activity;

	private ArrayList<String> m_AddPhone;

	public AddPhone_ListAdapter(Activity context,
			ArrayList<String> addPhone) {
		activity = context;
		inflater = LayoutInflater.from(context);
		m_AddPhone = addPhone;

	}

	public void SetaddPhone(ArrayList<String> addPhone) {
		this.m_AddPhone = addPhone;
	}

	@Override
	public int getCount() {
		return m_AddPhone.size();
	}

	@Override
	public Object getItem(int position) {
		return m_AddPhone.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final View vi;
		// A recycled row is reused as is; its old text is overwritten below.
		if (convertView == null){
			vi = inflater.inflate(R.layout.tel_phone_item, null);
		}else  {
			vi = convertView;
		}
		final String strphone = m_AddPhone.get(position);
		TextView phoneText = (TextView) vi.findViewById(R.id.tel_phone_item_id);
		phoneText.setText(strphone);

		return vi;
	}
}
