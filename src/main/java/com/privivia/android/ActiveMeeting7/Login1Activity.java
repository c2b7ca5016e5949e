/*
 * Drives a login and registration screen built for both touch and D-pad use. findViewById binds
 * the views and restores the last saved login name, processLogic builds the shared login callback,
 * and onClick turns the typed fields into a username and password request. The callback stores the
 * returned profile in the "loginInfo" preferences and opens the next screen. The login-type
 * button, by click or by left/right key, switches between a personal layout and an organisation
 * layout. The registration button switches the same screen into phone sign-up mode, where a
 * generated code is sent and saved, a 60-second countdown locks the get-password button, and login
 * is sent only with that code.
 */
package com.privivia.android.ActiveMeeting7;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lanrator.parser.IntegerParser;
import cn.com.lanrator.parser.LoginParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.WindowDisplay;
import cn.com.lanrator.vo.LoginInfo;
import cn.com.lanrator.vo.Request;

import java.util.TreeMap;

public class Login1Activity extends BaseActivity implements View.OnClickListener{

	
	/**
	 * Labels from R.array.logintype: index 0 selects the personal layout and any other index
	 * selects the organisation layout. It must hold at least one entry, since index 0 is read
	 * directly and its length is the modulus when cycling.
	 */
	private String[] login_type = new String[0];
	private Button but_join_join;//登录
	private Button but_join_cancel;//退出
	private EditText username_et;//用户名
	private EditText password_et;//密码
	private Button but_user_reg;//用户注册
	private Button but_login_ok;//注册
	private Button login_type_btn;
	
	private EditText et_org_login_name;
	private EditText org_login_et_userpwd;
	private LinearLayout org_name_layout;
	private LinearLayout person_input_pwd_layout;
	private LinearLayout org_input_pwd_layout;
	
	private LinearLayout lay_logintype;
	
	/**
	 * "loginInfo" holds the last login name, the enterprise name and the profile saved after a
	 * successful login; passSp holds only the generated registration code under "login_pass".
	 */
	private SharedPreferences sp;
	private SharedPreferences passSp;
	private String username;
	private String password;
	/**
	 * Set by the registration button and never cleared in this class; while true, onClick reads
	 * the second pair of fields and checks the password against the saved code.
	 */
	private boolean regLogin = false;
	
	private TextView user_login_title_tv;
	private TextView user_login_username_tv;
	private Button but_user_reg_get_pass;
	private LinearLayout userRegGetPassMemoll;
	
	private TextView user_check_password_tv;
	
	private EditText username_et1;//用户名
	private EditText password_et1;//密码
	
	private TextView user_check_password_tv1;
	private TextView user_login_username_tv1;
	
	/**
	 * Index of the label shown on login_type_btn, kept in step with the button text and the
	 * layouts by both onKeyDown and onClick.
	 */
	private int loginTypeSize = 0;
	private Context mContext;
	private Button but_user_login_forget_pass;
	private String org_name;
	private RelativeLayout login1Activity_rlayout;
	

	private ImageView top_icon;
	
	@Override
	protected void findViewById() {
		login_type = getResources().getStringArray(R.array.logintype);
		but_join_join = (Button)findViewById(R.id.but_join_join);
		but_join_cancel = (Button)findViewById(R.id.but_join_cancel);
		username_et = (EditText)findViewById(R.id.login_et_username);//用户名
		password_et = (EditText)findViewById(R.id.login_et_password);//密码
		but_user_reg = (Button)findViewById(R.id.but_user_reg);//用户注册
		but_login_ok = (Button)findViewById(R.id.but_login_ok);//用户注册
		login_type_btn = (Button)findViewById(R.id.login_type_btn);
		login_type_btn.setText(login_type[0]);
		et_org_login_name = (EditText)findViewById(R.id.et_org_login_name);
		org_login_et_userpwd = (EditText)findViewById(R.id.org_login_et_userpwd);
		
		user_login_title_tv = (TextView)findViewById(R.id.user_login_title_tv);
	
		user_login_username_tv = (TextView)findViewById(R.id.user_login_username_tv);
		but_user_reg_get_pass = (Button)findViewById(R.id.but_user_reg_get_pass);
		userRegGetPassMemoll = (LinearLayout)findViewById(R.id.user_reg_ll);
		user_check_password_tv = (TextView)findViewById(R.id.user_check_password_tv);
		
		username_et1 = (EditText)findViewById(R.id.login_et_username1);//用户名
		password_et1 = (EditText)findViewById(R.id.login_et_password1);//密码
		user_check_password_tv1 = (TextView)findViewById(R.id.user_check_password_tv1);
		user_login_username_tv1 = (TextView)findViewById(R.id.user_login_username_tv1);
		
		but_user_login_forget_pass = (Button)findViewById(R.id.but_user_login_forget_pass);
		top_icon  = (ImageView) findViewById(R.id.top_icon);
		org_name_layout = (LinearLayout)findViewById(R.id.org_name_layout);
		person_input_pwd_layout = (LinearLayout)findViewById(R.id.person_input_pwd_layout);
		org_input_pwd_layout = (LinearLayout)findViewById(R.id.org_input_pwd_layout);
		lay_logintype = (LinearLayout)findViewById(R.id.lay_logintype);
		
		login1Activity_rlayout  = (RelativeLayout) findViewById(R.id.login1Activity_rlayout);
		
		// Uses mContext, which loadViewLayout assigns, so the layout must be loaded before this
		// method runs.
		WindowDisplay.setWindowDisplay(mContext, login1Activity_rlayout);
		
		// Sets the visible password box and the D-pad focus chain for the label shown; in personal
		// mode the chain runs name, personal password, join button.
		if(login_type_btn.getText().equals(login_type[0])){
			org_name_layout.setVisibility(View.GONE);
			org_input_pwd_layout.setVisibility(View.GONE);
			person_input_pwd_layout.setVisibility(View.VISIBLE);
			
			username_et.setNextFocusDownId(R.id.login_et_password);
			password_et.setNextFocusDownId(R.id.but_join_join);
			but_join_join.setNextFocusUpId(R.id.login_et_password);
			but_user_reg.setNextFocusUpId(R.id.login_et_password);
		}else{
			org_name_layout.setVisibility(View.VISIBLE);
			person_input_pwd_layout.setVisibility(View.GONE);
			org_input_pwd_layout.setVisibility(View.VISIBLE);
			
			username_et.setNextFocusDownId(R.id.org_login_et_userpwd);
			org_login_et_userpwd.setNextFocusDownId(R.id.but_join_join);
			but_join_join.setNextFocusUpId(R.id.org_login_et_userpwd);
			but_user_reg.setNextFocusUpId(R.id.org_login_et_userpwd);
		}
		
		
		sp = getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
		passSp = getSharedPreferences("user_login_pass", Context.MODE_PRIVATE);

		// A saved name of the form "enterprise|user" is shown as "user@enterprise", e.g.
		// "acme|bob" becomes "bob@acme"; a name without "|" is shown as stored.
		String strloginName = sp.getString("loginname", "");
		if(strloginName != null)
		{
			if(strloginName.indexOf("|") >= 0)
			{
				strloginName = strloginName.substring(strloginName.indexOf("|")+1) + "@" + strloginName.substring(0,strloginName.indexOf("|"));
			}
			username_et.setText(strloginName);
		}
		
		// Initial focus goes to the type button so that the left and right keys can switch the
		// login type at once.
		login_type_btn.setFocusable(true);
		login_type_btn.setFocusableInTouchMode(true);
		login_type_btn.requestFocus();

		// The join button takes focus in touch mode only while it holds focus, and gives up that
		// ability as soon as focus leaves it.
		but_join_join.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if(hasFocus){
					but_join_join.setFocusableInTouchMode(true);
					but_join_join.requestFocus();
				}else{
					but_join_join.setFocusableInTouchMode(false);
				}
			}
		});
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_login);
		// Needed by findViewById for WindowDisplay, so this assignment has to come first.
		mContext = this;
	}
	
	/**
	 * Repeats the layout switch of the login_type_btn click case for D-pad keys; the event is
	 * always passed on to the superclass afterwards.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (getCurrentFocus() == null) // nothing holds focus, e.g. in touch mode
			return super.onKeyDown(keyCode, event);
		if(keyCode==KeyEvent.KEYCODE_DPAD_LEFT||keyCode==KeyEvent.KEYCODE_DPAD_RIGHT){
			if(this.getCurrentFocus().getId()==login_type_btn.getId())
			{
				// Left and right both step forward and wrap, e.g. with two labels the index goes
				// 0, 1, 0.
				loginTypeSize++;
				loginTypeSize = loginTypeSize%login_type.length;
				login_type_btn.setText(login_type[loginTypeSize]);
				
				if(loginTypeSize==0){
					org_name_layout.setVisibility(View.GONE);
					person_input_pwd_layout.setVisibility(View.VISIBLE);
					org_input_pwd_layout.setVisibility(View.GONE);
					username_et.setHint(R.string.et_username_phone_hint);
					username_et.setNextFocusDownId(R.id.login_et_password);
					password_et.setNextFocusDownId(R.id.but_join_join);
					but_join_join.setNextFocusUpId(R.id.login_et_password);
					but_user_reg.setNextFocusUpId(R.id.login_et_password);
				}else{
					org_name_layout.setVisibility(View.VISIBLE);
					person_input_pwd_layout.setVisibility(View.GONE);
					org_input_pwd_layout.setVisibility(View.VISIBLE);
					username_et.setHint(R.string.login_username_isnull);
					username_et.setNextFocusDownId(R.id.org_login_et_userpwd);
					org_login_et_userpwd.setNextFocusDownId(R.id.but_join_join);
					but_join_join.setNextFocusUpId(R.id.org_login_et_userpwd);
					but_user_reg.setNextFocusUpId(R.id.org_login_et_userpwd);
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * A touch that reaches the activity hides the soft keyboard for all four text fields; any
	 * failure is ignored and the event still goes to the superclass.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(username_et.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(password_et.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(username_et1.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(password_et1.getWindowToken(), 0);
		} catch (Exception ex) {
			
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * Same keyboard hiding as onTouchEvent, called after a login request is sent and on cancel.
	 */
	public void SetEditkeyGone()
	{
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(username_et.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(password_et.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(username_et1.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(password_et1.getWindowToken(), 0);
		} catch (Exception ex) {
			
		}
	}

	@Override
	protected void processLogic() {
		
		// pagename decides where a successful login leads; a passed username replaces the name
		// restored in findViewById, with the same "enterprise|user" to "user@enterprise"
		// conversion.
		final String m_pagename  = this.getIntent().getStringExtra("pagename");
		String unamne = this.getIntent().getStringExtra("username");

		if(unamne != null)
		{
			if(unamne.indexOf("|") >= 0)
			{
				unamne = unamne.substring(unamne.indexOf("|")+1) + "@" + unamne.substring(0,unamne.indexOf("|"));
			}
			username_et.setText(unamne);
		}
		
		// Shared by every login request from onClick. A null result counts as code 0 and so falls
		// through to the generic failure message.
		callback = new DataCallback<LoginInfo>() {
			@Override
			public void processData(LoginInfo result, boolean paramBoolean) {
				Integer resCode = 0;
				
				if(result != null)
				{
					resCode = result.requestCode;
				}
	
				if (resCode == 200) {
					// The profile is committed before the next screen starts, so later screens can
					// read it from "loginInfo".
					Editor ed = sp.edit();
					ed.putInt("userId", result.userId);
					ed.putString("loginname",result.loginname);
					ed.putString("username", result.username);
					ed.putString("password", result.password);
					ed.putString("nickname", result.nickname);
					ed.putString("email", result.mailaddr);
					ed.putString("mphone", result.mphone);
					ed.commit();
					
					sp = getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
					// This is the enterprise name onClick saved just before sending the request,
					// or "" when none was found.
					String enterprisename = sp.getString("enterprisename", "");
					
					// From the "login" page, StartRoomActivity opens only when an enterprise name
					// was saved, otherwise the activity just finishes; any other page leads to
					// UserSetActivity.
					if(m_pagename.equals("login"))
					{
						if(enterprisename != null && !enterprisename.equals(""))
						{
							Intent intent = new Intent(Login1Activity.this,
									StartRoomActivity.class);
							startActivity(intent);
							overridePendingTransition(0, 0);
						}
					}
					else
					{
						Intent intent = new Intent(Login1Activity.this,
								UserSetActivity.class);
						startActivity(intent);
						overridePendingTransition(0, 0);
					}
					finish();
				} else {
					// 404 means bad request parameters, 405 a wrong password, 400 an unknown user,
					// 406 and 407 an invalid user; every other code gets the generic message.
					if (resCode == 404) {
				    	Toast toast = 
			            Toast.makeText(Login1Activity.this,R.string.login_request_params_error, Toast.LENGTH_LONG);
					    toast.setGravity(Gravity.CENTER, 0, 0);  
					    toast.show();  
					} else if (resCode == 405) {
				    	Toast toast = 
			            Toast.makeText(Login1Activity.this,R.string.login_password_error, Toast.LENGTH_LONG);
					    toast.setGravity(Gravity.CENTER, 0, 0);  
					    toast.show();  
					} else if (resCode == 400) {
				    	Toast toast = 
			            Toast.makeText(Login1Activity.this,R.string.login_user_notexist, Toast.LENGTH_LONG);
					    toast.setGravity(Gravity.CENTER, 0, 0);  
					    toast.show();  
					} else if (resCode == 406 || resCode == 407) {
				    	Toast toast = 
			            Toast.makeText(Login1Activity.this,R.string.login_user_isnotvalid, Toast.LENGTH_LONG);
					    toast.setGravity(Gravity.CENTER, 0, 0);  
					    toast.show();  
					} else {
				    	Toast toast = 
			            Toast.makeText(Login1Activity.this,R.string.get_data_from_fail, Toast.LENGTH_LONG);
					    toast.setGravity(Gravity.CENTER, 0, 0);  
					    toast.show();  
					}
				}
			}
				
		};
	}

	@Override
	protected void setListener() {
		but_join_join.setOnClickListener(this);
		but_join_cancel.setOnClickListener(this);
		but_user_reg.setOnClickListener(this);
		but_login_ok.setOnClickListener(this);
		but_user_reg_get_pass.setOnClickListener(this);
		but_user_login_forget_pass.setOnClickListener(this);
		
		login_type_btn.setOnClickListener(this);
	}

	/**
	 * Assigned in processLogic; onClick hands it to getDataFromServer for both normal and
	 * registration login.
	 */
	private DataCallback<LoginInfo> callback;
	
	@Override
	public void onClick(View vid) {
	    switch (vid.getId()) {
		case R.id.but_join_join:
		case R.id.but_login_ok:
			// The password comes from whichever password box is visible; in registration mode both
			// values are replaced by the second pair of fields.
			username = username_et.getText().toString();
			if(person_input_pwd_layout.getVisibility()==View.VISIBLE){
				password = password_et.getText().toString();
			}else{
				password = org_login_et_userpwd.getText().toString();
			}
			if(regLogin){
				username = username_et1.getText().toString();
				password = password_et1.getText().toString();
			}
			if (username == null || "".equals(username)) {
				CommonUtil.showInfoDialog(this, 
						getString(R.string.login_username_isnull));
				break;
			}
			// Organisation mode: the request name becomes "enterprise|user", e.g. organisation
			// "acme" and name "bob" give "acme|bob", and "acme" is saved as enterprisename; the
			// catch branch leaves without sending.
			if(org_name_layout.getVisibility()==View.VISIBLE){
				org_name = et_org_login_name.getText().toString();
				if (org_name == null || "".equals(org_name)) {
					CommonUtil.showInfoDialog(this, 
							getString(R.string.please_input_enterprisename));
					break;
				}
				Editor ed = sp.edit();
				try
				{
					{
						String enterprisename = org_name;
						String strname = username;
						if (enterprisename == null || "".equals(enterprisename)) {
							CommonUtil.showInfoDialog(this, 
									getString(R.string.please_input_enterprisename));
							break;
						}
						username = enterprisename+"|"+strname;
						ed.putString("enterprisename", enterprisename);
						ed.commit();
					}
				}
				catch(Exception e)
				{
					break;
				}
			}else{
				int nIndexFindStr = username.indexOf("@");
				if(nIndexFindStr<0){
					nIndexFindStr = username.indexOf("＠");
				}
				Editor ed = sp.edit();
				if(nIndexFindStr>=0){
					try
					{
						int nindexfind = username.indexOf(".");
						if(nindexfind>=0){
							ed.putString("enterprisename", "");
							ed.commit();
						}else{
							String enterprisename = username.substring(nIndexFindStr+1);
							String strname = username.substring(0,nIndexFindStr);
							username = enterprisename+"|"+strname;
							ed.putString("enterprisename", enterprisename);
							ed.commit();
						}
					}
					catch(Exception e)
					{
						Log.i("login1activity", getString(R.string.enterprisename_iserror));
						ed.putString("enterprisename", "");
						ed.commit();
					}
				}else{
					ed.putString("enterprisename", "");
					ed.commit();
				}
			}
			
			Request request = new Request();
			request.context = this;
			// Only the final username and password go into the request map.
			TreeMap<String, String> user = new TreeMap<String, String>();
			user.put("username", username);
			user.put("password", password);
			request.requestDataMap = user;
			request.jsonParser = new LoginParser();
			request.requestUrl = R.string.api_method_login;
			// In registration mode the typed password must be non-empty and equal the code saved
			// by the get-password flow; only then is the request sent, to the registration-login
			// URL instead of the normal login URL.
			if(regLogin){
				String pass = passSp.getString("login_pass", "");
				if("".equals(password)||!pass.equals(password)){
					CommonUtil.showInfoDialog(this, getString(R.string.user_check_password_error));
					break;
				}else{
					request.requestUrl = R.string.api_method_user_regLogin;
				}
			}
			getDataFromServer(request, callback);
			SetEditkeyGone();
			break;
		case R.id.but_join_cancel:
			SetEditkeyGone();
			finish();
			break;
		// Same cycling as onKeyDown: the index wraps and any index other than 0 shows the
		// organisation fields.
		case  R.id.login_type_btn:
			loginTypeSize++;
			loginTypeSize = loginTypeSize%login_type.length;
			login_type_btn.setText(login_type[loginTypeSize]);
			
			if(loginTypeSize==0){
				org_name_layout.setVisibility(View.GONE);
				person_input_pwd_layout.setVisibility(View.VISIBLE);
				org_input_pwd_layout.setVisibility(View.GONE);
				username_et.setHint(R.string.et_username_phone_hint);
				username_et.setNextFocusDownId(R.id.login_et_password);
				password_et.setNextFocusDownId(R.id.but_join_join);
				but_join_join.setNextFocusUpId(R.id.login_et_password);
				but_user_reg.setNextFocusUpId(R.id.login_et_password);
			}else{
				org_name_layout.setVisibility(View.VISIBLE);
				username_et.setHint(R.string.login_username_isnull);
				person_input_pwd_layout.setVisibility(View.GONE);
				org_input_pwd_layout.setVisibility(View.VISIBLE);
				username_et.setNextFocusDownId(R.id.org_login_et_userpwd);
				org_login_et_userpwd.setNextFocusDownId(R.id.but_join_join);
				but_join_join.setNextFocusUpId(R.id.org_login_et_userpwd);
				but_user_reg.setNextFocusUpId(R.id.org_login_et_userpwd);
			}
			
			break;
		// Opens the password recovery screen and closes this one.
		case R.id.but_user_login_forget_pass:
			Intent intent = new Intent(Login1Activity.this,
					LoginFindPwdActivity.class);
			startActivity(intent);
			this.overridePendingTransition(0, 0);
			finish();
			break;
		// First asks the server whether the phone number may register; 200 starts registration,
		// 400 means the user already exists, anything else shows the generic failure.
		case R.id.but_user_reg_get_pass:
			final String phone = username_et1.getText().toString();
			if(!CommonUtil.isValidMobiNumber(phone)){
				CommonUtil.showInfoDialog(this, 
						getString(R.string.mphone_is_error));
			}else{
				Request request1 = new Request();
				request1.requestUrl = R.string.api_method_user_isReg;
				request1.context = this;
				request1.jsonParser = new IntegerParser();
				TreeMap<String, String> use = new TreeMap<String, String>();
				use.put("username", phone);
				request1.requestDataMap = use;
				getDataFromServer(request1, new DataCallback<Integer>() {
					@Override
					public void processData(Integer result, boolean paramBoolean) {
						if(result == 200){
							 
							// Disables the button, generates a six-character code, sends it with
							// the phone number and saves it under "login_pass" for the later check
							// in onClick; the reply to this second request is not used.
							but_user_reg_get_pass.setEnabled(false);
							Request regReq = new Request();
							regReq.requestUrl = R.string.api_method_user_regpass;
							regReq.context = Login1Activity.this;
							regReq.jsonParser = new IntegerParser();
							TreeMap<String, String> pass = new TreeMap<String, String>();
							pass.put("mphone", phone);
							String password = CommonUtil.getRandomCode(6);
							pass.put("password", password);
							regReq.requestDataMap = pass;
							Editor ed = passSp.edit();
							ed.putString("login_pass", password);
							ed.commit();
							getDataFromServer(regReq, new DataCallback<Integer>() {
								@Override
								public void processData(Integer result, boolean paramBoolean) {
								}
							});
							// Shows 60 with the seconds suffix at once; mRunnable re-enables the
							// button after 60 s while clockRunnable updates the count each second.
							String descMomo = Login1Activity.this.getString(R.string.user_get_password_secs);
							but_user_reg_get_pass.setText(delayTime+descMomo);
							
							mHandler.postDelayed(mRunnable, delayTime*1000);  //delayTime秒后执行mRunnable，恢复按钮
							 new Thread(clockRunnable).start();  
							
						}else if(result == 400){
							Toast toast = 
				            Toast.makeText(Login1Activity.this,R.string.reg_user_exist, Toast.LENGTH_LONG);
						    toast.setGravity(Gravity.CENTER, 0, 0);  
						    toast.show();
						}else{
							Toast toast = 
				            Toast.makeText(Login1Activity.this,R.string.get_data_from_fail, Toast.LENGTH_LONG);
						    toast.setGravity(Gravity.CENTER, 0, 0);  
						    toast.show();  
						}
					}
				});
			}
			break;
		case R.id.but_user_reg:
			// Switches the screen into registration mode: type selector and organisation fields
			// hidden, second name and password pair shown, register and cancel buttons in place of
			// join and register.
			lay_logintype.setVisibility(View.GONE);
			org_name_layout.setVisibility(View.GONE);
			person_input_pwd_layout.setVisibility(View.VISIBLE);
			org_input_pwd_layout.setVisibility(View.GONE);
			
			user_login_title_tv.setText(R.string.tv_rigister_rigister);
			username_et.setHint(R.string.et_username_phone_hint);
			username_et.setText("");
			but_user_reg_get_pass.setVisibility(View.VISIBLE);
			userRegGetPassMemoll.setVisibility(View.VISIBLE);
			
			but_join_join.setVisibility(View.GONE);
			but_user_reg.setVisibility(View.GONE);
			but_login_ok.setVisibility(View.VISIBLE);
			but_join_cancel.setVisibility(View.VISIBLE);
			
			but_login_ok.setNextFocusUpId(R.id.login_et_password1);
			but_join_cancel.setNextFocusUpId(R.id.login_et_password1);
			
			but_user_login_forget_pass.setVisibility(View.GONE);
			username_et1.setVisibility(View.VISIBLE);
			password_et1.setVisibility(View.VISIBLE);
			username_et.setVisibility(View.GONE);
			password_et.setVisibility(View.GONE);
			user_login_username_tv.setVisibility(View.GONE);
			user_check_password_tv.setVisibility(View.GONE);
			user_login_username_tv1.setVisibility(View.VISIBLE);
			user_check_password_tv1.setVisibility(View.VISIBLE);
			
			top_icon.setImageResource(R.drawable.top_icon_register);
			
			regLogin = true;
			break;
		}
	}
	
	 /**
	  * Lock length in seconds, shared by the postDelayed delay and the countdown's start value.
	  */
	 int delayTime = 60;
	 /**
	  * Created along with the activity, so it posts to the main thread's looper and mRunnable
	  * changes the button on that thread.
	  */
	 Handler mHandler = new Handler();
	 
	 Runnable mRunnable = new Runnable() {  
		    @Override  
		    public void run() {  
		    	but_user_reg_get_pass.setEnabled(true);
		    	but_user_reg_get_pass.setText(R.string.user_get_password);
		    } 
		};
	 
	 
	 /**
	  * Also bound to the thread that builds the activity, so the background countdown changes the
	  * button text only through these messages; msg.obj carries the remaining seconds.
	  */
	 Handler messageHandler = new Handler(){  
			
			@Override
			public void handleMessage(Message msg) {
				String descMomo = Login1Activity.this.getString(R.string.user_get_password_secs);
				but_user_reg_get_pass.setText(msg.obj.toString()+descMomo);
			}
		};  
	    
		//使用Thread每秒向messageHandler发送剩余秒数
		Runnable clockRunnable = new Runnable(){  
			
			@Override  
			public void run() {    
				Looper.prepare();
				// Each pass sleeps one second, decrements, then sends, so the messages run from 59
				// down to 1, 59 in all; an interrupted sleep skips the decrement and that second
				// is repeated.
				int time = delayTime;
				while(time > 1){  
					try {  
						Thread.currentThread().sleep(1000);  
						time--;
						  
						Message msg = new Message();  
						msg.obj = time;  
						messageHandler.sendMessage(msg);
					} catch (InterruptedException e) {  
						e.printStackTrace();  
					}  
				}
				Looper.myLooper().quit(); // the countdown is over: loop() returns and the thread ends
				Looper.loop();
			}  
		}; 
}
