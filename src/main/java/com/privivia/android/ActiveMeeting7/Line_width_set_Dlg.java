/*
 * Dialog that lets the user type a whole-number line width and applies it to the static
 * ActiveMeeting7Activity.surfaceEwb. The field accepts only digits. OK parses the value and
 * applies it, and OK, Cancel, dismiss and stray touches all hide the soft keyboard through the
 * owning activity's input service.
 */
package com.privivia.android.ActiveMeeting7;

import android.app.Dialog;
import android.content.Context;
import android.text.method.DigitsKeyListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class Line_width_set_Dlg extends Dialog implements android.view.View.OnClickListener {

	public EditText edit_width = null;
	public Button line_set_ok = null;
	public Button line_set_cancel = null;
	/**
	 * Set by casting the constructor's context, so the dialog can only be built from an
	 * ActiveMeeting7Activity; any other context throws ClassCastException.
	 */
	private ActiveMeeting7Activity mContext;
		
	public Line_width_set_Dlg(Context context,int theme) {
		super(context,theme);
		mContext = (ActiveMeeting7Activity)context;
		setContentView(R.layout.line_set_layout);
		edit_width = (EditText)findViewById(R.id.line_set_edit);
		line_set_ok = (Button)findViewById(R.id.line_set_ok_id);
		line_set_cancel = (Button)findViewById(R.id.line_set_cancel_id);
		
		line_set_ok.setOnClickListener(this);
		line_set_cancel.setOnClickListener(this);
		
		// The no-argument DigitsKeyListener allows only 0-9, with no sign or decimal point, so a
		// non-empty value fails to parse only when it overflows int.
		edit_width.setKeyListener(new DigitsKeyListener());
	}

	public void setLineWidth(String strlinewidth) {
		edit_width.setText(strlinewidth);
	}
	
	@Override 
    public boolean onTouchEvent(MotionEvent event) 
    { 
	 	try{
			if(edit_width!=null)
			{
				InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);//键盘服务
				imm.hideSoftInputFromWindow(edit_width.getWindowToken(), 0); // 强制隐藏键盘
			}
		}catch(Exception e){}
        return super.onTouchEvent(event); 
    } 
	
	@Override
	public void dismiss() {
		// Hides the keyboard after closing, so every caller of dismiss, including OK and Cancel,
		// gets that too.
		super.dismiss();
		try
	    {
			if(edit_width!=null)
			{
				InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);//键盘服务
				imm.hideSoftInputFromWindow(edit_width.getWindowToken(), 0); // 强制隐藏键盘
			}
	    }
	    catch (Exception e){
	    }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) 
		{
		case R.id.line_set_ok_id:
		{
			try {
			int linewidth = 0;
			
			String strLineWidth = edit_width.getText().toString();
			if(strLineWidth==null||"".equals(strLineWidth))
			{
				// Empty input shows a prompt asking for a line width and keeps the dialog open.
				Toast.makeText(mContext, "请输入线宽值", Toast.LENGTH_SHORT).show();
				return;
			}
			// An overflowing value such as "99999999999" throws NumberFormatException, which the
			// catch turns into the same prompt, leaving the dialog open.
			linewidth = Integer.parseInt(strLineWidth);
			ActiveMeeting7Activity.surfaceEwb.setLineWidth(linewidth);
			
			if(edit_width!=null)
			{
				InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);//键盘服务
				imm.hideSoftInputFromWindow(edit_width.getWindowToken(), 0); // 强制隐藏键盘
			}
			
			dismiss();
			} catch (Exception e) {
				Toast.makeText(mContext, "请输入线宽值", Toast.LENGTH_SHORT).show();
			}
		}
			break;
		case R.id.line_set_cancel_id:
		{
			try 
			{
				if(edit_width!=null)
				{
					InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);//键盘服务
					imm.hideSoftInputFromWindow(edit_width.getWindowToken(), 0); // 强制隐藏键盘
				}
			}catch (Exception e){}		
			
			dismiss();
		}
			break;
		}
	}
}
