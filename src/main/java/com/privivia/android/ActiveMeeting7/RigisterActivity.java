/*
 * Registers an account from a mobile number alone. A click on join checks the number with
 * CommonUtil.isValidMobiNumber and, if it is valid, posts it as "mphone" to the fast-register
 * endpoint. The callback built in processLogic shows a centred toast: status 200 reports success
 * and closes the screen, 400 reports that the user exists, and any other status reports failure.
 * The callback is created only in processLogic and is only read in onClick.
 */
package com.privivia.android.ActiveMeeting7;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.lanrator.parser.IntegerParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.vo.Request;

import java.util.TreeMap;

/**
 * 注册账号
 */
public class RigisterActivity extends BaseActivity {
	private Button but_join_join, but_join_cancel;
	private EditText phoneEt;
    private DataCallback<Integer> callback;
    
	@Override
	protected void findViewById() {
		but_join_join = (Button) findViewById(R.id.but_join_join);
		but_join_cancel = (Button) findViewById(R.id.but_join_cancel);
		phoneEt = (EditText) findViewById(R.id.reg_et_phone);
	}
	
	/**
	 * Hides the soft keyboard for touches that no view consumed. Any exception is ignored, and the
	 * event is still passed on.
	 */
	public boolean onTouchEvent(MotionEvent event) {
        try {
            // 触摸时收起键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(phoneEt.getWindowToken(), 0);
        } catch (Exception e) {
        }
        return super.onTouchEvent(event);
    }
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_rigister);
	}

	@Override
	protected void processLogic() {
		callback = new DataCallback<Integer>() {
			@Override
			public void processData(Integer result, boolean hasNextPage) {
				Toast toast;
				// Only status 200 closes the screen; after 400 or any other code the user stays
				// and can try again.
				if (result == 200) {
					toast = Toast.makeText(RigisterActivity.this,
							R.string.reg_success, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					RigisterActivity.this.finish();
				} else if (result == 400) {
					toast = Toast.makeText(RigisterActivity.this,
							R.string.reg_user_exist, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					toast = Toast.makeText(RigisterActivity.this,
							R.string.reg_fail, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}

			}
		};
	}

	@Override
	protected void setListener() {
		but_join_join.setOnClickListener(this);
		but_join_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.but_join_join:
			// 快速注册
			String phone = phoneEt.getText().toString();
			if (!CommonUtil.isValidMobiNumber(phone)) {
				CommonUtil.showInfoDialog(this, getString(R.string.mphone_is_error));
				return;
			}
			Request request = new Request();
			request.context = this;
			request.requestUrl = R.string.api_method_fastregister;
			TreeMap<String, String> user = new TreeMap<String, String>();
			user.put("mphone", phone);
			request.requestDataMap = user;
			request.jsonParser = new IntegerParser();
			this.getDataFromServer(request, callback);
			break;
		case R.id.but_join_cancel:
			// 快速注册取消
			finish();
			break;
		}

	}

}
