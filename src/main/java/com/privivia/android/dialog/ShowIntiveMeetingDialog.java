/*
 * Shows a dialog that lays invite rooms out in a single horizontal row of a GridView, with a
 * cancel button that only dismisses it. The constructor binds the views and stores a pixel value
 * that WindowDisplay computes for the root layout; getPxY returns it. SetAdapterData fills the
 * row.
 */
package com.privivia.android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.lanrator.utils.WindowDisplay;
import cn.com.lanrator.vo.InviteRoom;

import com.privivia.android.ActiveMeeting7.R;
import com.privivia.android.ActiveMeeting7.RoomListAdapter_join_intive;

import java.util.List;

public class ShowIntiveMeetingDialog extends Dialog implements View.OnClickListener
{
	Context m_context;

	public ShowIntiveMeetingDialog(Context context, int theme)
	{
		super(context, theme);
		this.setContentView(R.layout.invite_dlg);
		lv_myroom_myroom = (GridView) findViewById(R.id.lv_myroom_myroom_2);
		but_join_cancel = (Button) findViewById(R.id.but_join_cancel);
		invite_dlg_rlayout = (RelativeLayout) findViewById(R.id.invite_dlg_rlayout);
		but_join_cancel.setOnClickListener(this);
		// m_context is set before the pixel lookup below passes it on.
		m_context = context;
		pxY = WindowDisplay.getDialogDisplayPixel(m_context,invite_dlg_rlayout);
	}

	GridView lv_myroom_myroom;
	int m_select_item = -1;
	RoomListAdapter_join_intive roomListAdapter;
	Button but_join_cancel;
	RelativeLayout invite_dlg_rlayout;
	public int getPxY()
	{
		return pxY;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.but_join_cancel:
			dismiss();
			break;
		default:
			break;
		}
	}

	public void SetAdapterData(List<InviteRoom> inviteRooms)
	{
		// The dialog's context must be an Activity, or this cast throws.
		int nWidth = ((Activity) m_context).getWindowManager()
				.getDefaultDisplay().getWidth();
		// Each room gets a fifth of the screen width, and all rooms share one row. On a
		// 1000-pixel-wide screen, 3 rooms give a grid 600 pixels wide and 190 tall, with 3
		// columns. An empty list gives a zero-width grid.
		int nLength = nWidth * (inviteRooms.size()) / 5;
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
				nLength, nWidth / 5 - 10);
		lv_myroom_myroom.setLayoutParams(linearParams);
		lv_myroom_myroom.setNumColumns(inviteRooms.size());

		roomListAdapter = new RoomListAdapter_join_intive(m_context, inviteRooms,
				2);
		lv_myroom_myroom.setAdapter(roomListAdapter);
	}

	private int pxY;
}
