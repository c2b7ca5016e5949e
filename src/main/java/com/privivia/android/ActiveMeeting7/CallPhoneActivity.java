/*
 * Screen where the user enters a phone number to dial through the meeting's native layer. It
 * prefills the last number saved under "callphonenum" in the "loginInfo" preferences. On confirm
 * it requires at least 11 characters, saves the number as typed and adds a leading 0 if needed. It
 * then shows the meeting progress dialog, calls nativeCallUserPhone and finishes.
 */
package com.privivia.android.ActiveMeeting7;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.DigitsKeyListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import cn.com.lanrator.utils.CommonUtil;

public class CallPhoneActivity extends Activity implements View.OnClickListener 
{
	Button m_OK;
	Button m_cancel;
	EditText m_phoneEdit;
	Context m_context;
	private SharedPreferences sp;
	/**
	 * Set in onCreate to the most recently created instance, and never cleared here.
	 */
	public static CallPhoneActivity m_CallPhoneActivity = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		m_CallPhoneActivity = this;
		setContentView(R.layout.call_phone_meeting);
		m_OK = (Button)findViewById(R.id.call_phone_id);
		m_cancel = (Button)findViewById(R.id.call_phone_cancel_id);
		m_phoneEdit = (EditText)findViewById(R.id.call_phone_editid);
		m_OK.setOnClickListener(this);
		m_cancel.setOnClickListener(this);
		// Restricts typing to digits, with no sign or decimal point.
		m_phoneEdit.setKeyListener(new DigitsKeyListener());
		sp = this.getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
		String callphonenum = sp.getString("callphonenum", null);
		if(callphonenum != null && !callphonenum.equals(""))
		{
			m_phoneEdit.setText(callphonenum);
		}
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	/**
	 * A touch that reaches the activity and not a child view hides the keyboard.
	 */
	public boolean onTouchEvent(MotionEvent event) 
	{
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(m_phoneEdit.getWindowToken(), 0);
        return super.onTouchEvent(event);
    };
	
	@Override
	public void onClick(View arg0) 
	{
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		switch(arg0.getId())
		{
		case R.id.call_phone_id:
			String strPhone = m_phoneEdit.getText().toString();
			// Anything shorter than 11 characters is rejected with an info dialog, and the screen
			// stays open.
			if(strPhone == null || strPhone.equals("") || strPhone.length() < 11)
			{
				CommonUtil.showInfoDialog(this, getString(R.string.opt_no2));
			}else
			{
				// Saved before the 0 prefix is added, so the field is prefilled exactly as typed
				// next time.
				SharedPreferences.Editor ed = sp.edit(); 
				ed.putString("callphonenum", strPhone); 
				ed.commit();
				// An 11-digit number not starting with 0 becomes 12 digits.
				if (!strPhone.substring(0, 1).equals("0")) {
					strPhone = "0" + strPhone;
					
				}
				try {
					imm.hideSoftInputFromWindow(m_phoneEdit.getWindowToken(), 0);
					Meeting_GridView_Dlg.showProgressDialog();
					int		ncallOk;
					// The number goes as bytes in the platform default charset, with an empty
					// second argument.
					ncallOk = ActiveMeeting7Activity.nativeCallUserPhone(strPhone.getBytes(), "".getBytes());
					// The progress dialog is closed here only when the call returns 1; for any
					// other result it stays shown.
					if (ncallOk == 1) {
						Meeting_GridView_Dlg.closeProgressDialog();
					}
					finish();
				} catch (Exception e) {
				}
			}
			break;
		case R.id.call_phone_cancel_id:
			imm.hideSoftInputFromWindow(m_phoneEdit.getWindowToken(), 0);
			finish();
			break;
		}

	}

}
