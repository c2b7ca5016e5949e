/*
 * Lets a user join one fixed demo meeting under a nickname. The nickname field starts as "guest"
 * plus CommonUtil.getRandomCode(4). Join trims the nickname and rejects an empty value with a
 * toast. Otherwise it fills a MeetingInfo with the nickname and the room id from the
 * demo_meeting_id resource, passes it to StartMeeting.start, hides the keyboard and finishes.
 * Cancel only hides the keyboard and finishes.
 */
package com.privivia.android.ActiveMeeting7;

import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.StartMeeting;
import cn.com.lanrator.vo.MeetingInfo;

public class DemoMeetActivity extends BaseActivity {
	private Button but_join_join, but_join_cancel;
	private EditText ed_demo_nickname;
	private Typeface tf;
	
	@Override
	protected void findViewById() {
		but_join_join = (Button)findViewById(R.id.but_join_join);
		but_join_cancel = (Button)findViewById(R.id.but_join_cancel);
		ed_demo_nickname=(EditText)findViewById(R.id.ed_demo_nickname);
		
		but_join_join.setFocusable(true);
		but_join_join.setFocusableInTouchMode(true);
		but_join_join.requestFocus();
		// Focusable-in-touch-mode is kept only while the button holds focus. Once focus moves away
		// it is cleared, so later taps click the button directly instead of first moving focus to
		// it.
		but_join_join.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
				{
					but_join_join.setFocusableInTouchMode(true);
					but_join_join.requestFocus();
				}
				else
				{	
					but_join_join.setFocusableInTouchMode(false);
				}
			
			}	
		});	
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
	    // Runs for touches that no child view consumed, such as a tap on empty background, and
	    // hides the nickname keyboard. Errors are ignored so the event still reaches the default
	    // handler.
	    try{
	    	InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	    	imm.hideSoftInputFromWindow(ed_demo_nickname.getWindowToken(), 0);
		}
		catch(Exception e){}
	    
		return super.onTouchEvent(event);
	}
	

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_demo);
	}

	@Override
	protected void processLogic() {
		ed_demo_nickname.setText("guest"+CommonUtil.getRandomCode(4));
		but_join_join.requestFocus();
	}

	@Override
	protected void setListener() {
		but_join_join.setOnClickListener(this);
		but_join_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.but_join_join:
				String nickname=this.ed_demo_nickname.getText().toString().trim();
				// The button is disabled while the tap is handled; both the empty-name path and
				// the join path enable it again.
				this.but_join_join.setEnabled(false);
				if("".equals(nickname))
				{
					Toast.makeText(getApplicationContext(), getString(R.string.nickname_msg), Toast.LENGTH_SHORT).show();
					but_join_join.setEnabled(true);
					break;
				}
				
				StartMeeting startMeeting= new StartMeeting();
				String demoId = getString(R.string.demo_meeting_id);
			
				MeetingInfo meetingInfo= new MeetingInfo();
				meetingInfo.nickname=nickname;
				// demo_meeting_id must hold a decimal integer, or parseInt throws before
				// StartMeeting.start is reached.
				meetingInfo.roomId=Integer.parseInt(demoId);
				meetingInfo.roompass="liveuc";
				startMeeting.start(this, meetingInfo);	
				SetEditkeyGone();
				finish();
				but_join_join.setEnabled(true);
				break;
			case R.id.but_join_cancel:
				SetEditkeyGone();
				finish();
				break;
			default:
				break;
		}			
	}
	
	  /**
	   * Hides the soft keyboard tied to the nickname field's window; both the join and cancel
	   * paths call it just before finish().
	   */
	  public void SetEditkeyGone()
	  {
		    try{
		    	InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		    	imm.hideSoftInputFromWindow(ed_demo_nickname.getWindowToken(), 0);
			}
			catch(Exception e){}
	  }


}
