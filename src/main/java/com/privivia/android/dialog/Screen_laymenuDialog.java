/*
 * Shows a two-button menu dialog. Each button posts a Message to the static handler of
 * ActiveMeeting7Activity and then closes the dialog. The message's data Bundle carries a "CMD"
 * string. The constructor sets the layout before init looks up the buttons, so findViewById can
 * find them.
 */
package com.privivia.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.privivia.android.ActiveMeeting7.ActiveMeeting7Activity;
import com.privivia.android.ActiveMeeting7.R;

public class Screen_laymenuDialog extends Dialog implements View.OnClickListener
{
	ActiveMeeting7Activity m_context;
	Button screen_ewb_id = null;// 分屏到电子白板
	Button close_ewb_id = null;// 退出纯电子白板

	public Screen_laymenuDialog(Context context, int theme)
	{
		super(context, theme);
		// The cast throws ClassCastException unless the dialog is built with an
		// ActiveMeeting7Activity as its context.
		m_context = (ActiveMeeting7Activity) context;
		setContentView(R.layout.screen_ewb);
		init();
	}

	public void init()
	{
		screen_ewb_id = (Button) findViewById(R.id.screen_ewb_id);
		close_ewb_id = (Button) findViewById(R.id.close_ewb_id);
		screen_ewb_id.setOnClickListener(this);
		close_ewb_id.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.screen_ewb_id:
		{
			// The handler can tell the two actions apart only by the "CMD" string in the Bundle.
			// Dismissing after sending closes the menu whichever button was pressed.
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("CMD", "CMD_LAYMENU");
			msg.setData(bundle);
			ActiveMeeting7Activity.mHandler.sendMessage(msg);
			dismiss();
		}
			break;
		case R.id.close_ewb_id:
		{
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("CMD", "CMD_CLOSEEWB");
			msg.setData(bundle);
			ActiveMeeting7Activity.mHandler.sendMessage(msg);
			dismiss();
		}

			break;
		default:
			break;
		}
	}

}
