/*
 * Countdown dialog that logs out from the server as soon as it is built, then shows the seconds
 * left before exit. A handler message decrements ntime, rewrites the text and either calls exit1
 * at zero or posts the next tick after one second. Starting from 5, ticks run at about 10, 1010,
 * 2010, 3010 and 4010 ms, showing 4 down to 0, and exit at the last one.
 */
package com.privivia.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.privivia.android.ActiveMeeting7.ActiveMeeting7Activity;
import com.privivia.android.ActiveMeeting7.R;

public class Please_quit extends Dialog
{
	/**
	 * Seconds shown, counted down to 0 by the handler.
	 */
	public int ntime = 5;

	/**
	 * The context must be an ActiveMeeting7Activity or the cast throws.
	 */
	public Please_quit(Context context, int theme)
	{
		super(context, theme);
		this.m_context = (ActiveMeeting7Activity) context;
		setContentView(R.layout.pleasequit);
		{
			m_inviteHandler = new InviteHandler();
		}
		m_pleasequit = (TextView) this.findViewById(R.id.please_quit_id);
		String strPrefix = m_context.getString(R.string.please_quit);
		String strSuffix = m_context.getString(R.string.please_quit1);
		m_pleasequit.setText(strPrefix + ntime + strSuffix);
		ActiveMeeting7Activity.nativeLogoutServer();// 断开服务器
		m_inviteHandler.postDelayed(countdownRunnable, 10);
	}

	ActiveMeeting7Activity m_context;
	TextView m_pleasequit;
	/**
	 * Static and replaced by each new dialog, so the Runnable always posts to the newest handler.
	 */
	public static InviteHandler m_inviteHandler = null;

	public class InviteHandler extends Handler
	{
		@Override
		public void handleMessage(android.os.Message nMsg)
		{
			super.handleMessage(nMsg);
			switch (nMsg.what)
			{
			case 1:
				ntime--;
				String strPrefix = m_context.getString(R.string.please_quit);
				String strSuffix = m_context.getString(R.string.please_quit1);
				m_pleasequit.setText(strPrefix + ntime + strSuffix);
				// At zero the countdown stops re-posting, so exit1 is called only once.
				if (ntime == 0)
				{
					m_context.exit1();
				} else
				{
					m_inviteHandler.postDelayed(countdownRunnable, 1000);
				}
				break;
			default:
				break;
			}
		}

		public InviteHandler()
		{
		}

		public InviteHandler(Looper L)
		{
			super(L);
		}

	}

	Runnable countdownRunnable = new Runnable()
	{
		public void run()
		{
			Message message = new Message();
			// 这里的消息码可以随意设置，在InviteHandler中依据这个消息码执行对应的消息体
			message.what = 1;
			m_inviteHandler.sendMessage(message);
		}
	};
}
