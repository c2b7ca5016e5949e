/*
 * Resets a forgotten password in two server round trips. First the phone number is checked locally
 * and sent to request a dynamic code. Then the phone, the typed code and a new password are sent
 * to change it. The code request's reply goes to the callback built in processLogic, which on
 * success stores the returned code in a static field and starts a 60-second lockout of the request
 * button. That lockout pairs a delayed runnable that re-enables the button with a worker thread
 * that posts each remaining second to messageHandler for the label.
 */
package com.privivia.android.ActiveMeeting7;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.lanrator.parser.IntegerParser;
import cn.com.lanrator.parser.VilidateNumberFindPwdParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.WindowDisplay;
import cn.com.lanrator.vo.DynamicPass;
import cn.com.lanrator.vo.Request;

import java.util.TreeMap;

public class LoginFindPwdActivity extends BaseActivity {

	EditText find_pwd_phone;// 手机号
	EditText find_pwd_validate_pwd;// 验证码
	EditText find_pwd_password_new;// 新密码
	Button find_pwd_get_validate_pwd;// 获取验证码按钮
	Button but_join_cancel, but_ok;// 取消，确定按钮

	private DataCallback<DynamicPass> callback;
	private Context mContext;

	/**
	 * Static, so it is shared by every instance of this activity and outlives it; it stays null
	 * until a code request succeeds, and the confirm step refuses to send while it is null.
	 */
	public static String vilidate_pwd_back;
	private RelativeLayout findPwdActivity_rLayout;
	/**
	 * Lockout length in seconds, used for the first label value, the re-enable delay (60 * 1000 =
	 * 60000 ms) and the countdown start.
	 */
	int delayTime = 60;
	Handler mHandler = new Handler();

	/**
	 * Runs on the main thread once the full delay has passed, restoring the button whether or not
	 * the countdown thread has sent its last tick.
	 */
	Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			find_pwd_get_validate_pwd.setEnabled(true);
			find_pwd_get_validate_pwd.setText(R.string.user_get_password);
		}
	};

	/**
	 * Created with the activity on the main thread, so it is bound to that thread's looper and may
	 * change the button although the messages come from the countdown thread; msg.obj carries the
	 * remaining seconds as a boxed int.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String descMomo = getString(R.string.user_get_password_secs);
			find_pwd_get_validate_pwd.setText(msg.obj.toString() + descMomo);
		}
	};
	/**
	 * Worker thread body: with delayTime 60 it sleeps a second and posts 59, then 58, and so on;
	 * after posting 1 the loop condition fails, so 59 updates are sent over about 59 seconds.
	 */
	Runnable clockRunnable = new Runnable() {

		@Override
		public void run() {
			Looper.prepare();
			int time = delayTime;
			while (time > 1) {
				try {
					Thread.sleep(1000);
					time--;
					Message msg = new Message();
					msg.obj = time;
					messageHandler.sendMessage(msg);
				} catch (InterruptedException e) {
					// An interrupted sleep is only logged; time is not decremented, so that tick
					// is simply retried.
					e.printStackTrace();
				}
			}
			Looper.myLooper().quit(); // the countdown is over: loop() returns and the thread ends
			Looper.loop();
		}

	};

	@Override
	protected void findViewById() {
		find_pwd_phone = (EditText) findViewById(R.id.find_pwd_phone);
		find_pwd_validate_pwd = (EditText) findViewById(R.id.find_pwd_validate_pwd);
		find_pwd_password_new = (EditText) findViewById(R.id.find_pwd_password_new);
		find_pwd_get_validate_pwd = (Button) findViewById(R.id.find_pwd_get_validate_pwd);

		but_join_cancel = (Button) findViewById(R.id.but_join_cancel);
		but_ok = (Button) findViewById(R.id.but_ok);
		findPwdActivity_rLayout = (RelativeLayout) findViewById(R.id.findPwdActivity_rLayout);
		// Uses mContext, which loadViewLayout assigns, so the layout must be loaded before the
		// views are looked up.
		WindowDisplay.setWindowDisplay(mContext, findPwdActivity_rLayout);

	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_login_findpwd);
		mContext = this;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.find_pwd_get_validate_pwd:
			final String phone = find_pwd_phone.getText().toString();

			// Each failed check shows a dialog and breaks out of the switch, so no request is
			// sent.
			if (phone == null || "".equals(phone)) {

				CommonUtil.showInfoDialog(this,getString(R.string.login_username_isnull_top));
				break;
			}
			if(!CommonUtil.isValidMobiNumber(phone)){
				CommonUtil.showInfoDialog(this, getString(R.string.contact_phone_format_true));
			
				break;
			}

			// The phone goes under the key username; the reply is parsed into a DynamicPass and
			// handed to callback, which is null until processLogic has run.
			Request request = new Request();
			request.context = this;
			TreeMap<String, String> user = new TreeMap<String, String>();
			user.put("username", phone);
			request.requestDataMap = user;
			request.jsonParser = new VilidateNumberFindPwdParser();
			request.requestUrl = R.string.api_method_sent_dynamicpass;
			getDataFromServer(request, callback);
			break;
		case R.id.but_join_cancel:
			finish();
			break;
		case R.id.but_ok:
			final String theTelephone = find_pwd_phone.getText().toString();
			final String validate_pwd_input = find_pwd_validate_pwd.getText()
					.toString();
			final String password_new = find_pwd_password_new.getText()
					.toString();

			if (theTelephone == null || "".equals(theTelephone)) {
				CommonUtil.showInfoDialog(this,getString(R.string.login_username_isnull_top));
				break;
			}

			if (validate_pwd_input == null || "".equals(validate_pwd_input)) {
				CommonUtil.showInfoDialog(this,getString(R.string.tip_findpwd_validate_num_null));
				break;
			}
			if (vilidate_pwd_back == null) { // no code sent yet; the server checks the code itself
				CommonUtil.showInfoDialog(this,getString(R.string.tip_findpwd_validate_num_error));
				break;
			}
			if (password_new == null || "".equals(password_new)) {
				CommonUtil.showInfoDialog(this,getString(R.string.tip_findpwd_password_new_null));
				break;
			}
			// Sends phone, new password and typed code together; the reply is parsed as a single
			// integer status.
			Request request2 = new Request();
			request2.context = this;
			TreeMap<String, String> user1 = new TreeMap<String, String>();
			user1.put("username", theTelephone);
			user1.put("pass", password_new);
			user1.put("dynamicPass", validate_pwd_input);
			request2.requestDataMap = user1;
			request2.jsonParser = new IntegerParser();
			request2.requestUrl = R.string.api_method_edit_password;
			getDataFromServer(request2,
					new DataCallback<Integer>() {

						@Override
						public void processData(Integer data, boolean historyData) {
							// 200 means the password changed: this screen closes and the login
							// screen opens; 400 shows a user-not-found toast; any other status is
							// reported as a wrong code.
							if (data == 200) {
								Toast toast=Toast.makeText(LoginFindPwdActivity.this,
										R.string.tip_edit_password_success,Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
								finish();
								Intent intent = new Intent(LoginFindPwdActivity.this,
										Login1Activity.class);
								intent.putExtra("pagename", "login");
								startActivity(intent);
							}
							else if (data == 400)
						    {
								Toast toast=Toast.makeText(LoginFindPwdActivity.this,
										R.string.create_room_user_notexits,Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
						    }
							else
								CommonUtil.showInfoDialog(LoginFindPwdActivity.this,getString(R.string.tip_findpwd_validate_num_error));
						}
					});
			break;
		default:
			break;
		}
	}

	@Override
	protected void processLogic() {
		callback = new DataCallback<DynamicPass>() {
			@Override
			public void processData(DynamicPass dynamicPass, boolean historyData) {
				// A null reply leaves the status at 0, which falls through to the generic failure
				// toast.
				int jsonReuslt=0;
				if(dynamicPass!=null){
				  jsonReuslt = dynamicPass.requestCode;}
				if (jsonReuslt == 200) {
					vilidate_pwd_back = dynamicPass.dynamicPass;
					// The button is disabled and labelled with the full 60 right away, since the
					// first countdown tick only arrives a second later.
					find_pwd_get_validate_pwd.setEnabled(false);
					String descMomo = getString(R.string.user_get_password_secs);
					find_pwd_get_validate_pwd.setText(delayTime + descMomo);
					mHandler.postDelayed(mRunnable, delayTime * 1000);
					new Thread(clockRunnable).start();
				}else if (jsonReuslt == 400) {
					Toast toast=Toast.makeText(LoginFindPwdActivity.this,
							R.string.login_user_notexist,Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					Toast toast=Toast.makeText(LoginFindPwdActivity.this,
							R.string.get_data_from_fail, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		};

	}

	@Override
	protected void setListener() {
		// All three buttons route to onClick, which tells them apart by view id.
		find_pwd_get_validate_pwd.setOnClickListener(this);
		but_join_cancel.setOnClickListener(this);
		but_ok.setOnClickListener(this);
	}

}
