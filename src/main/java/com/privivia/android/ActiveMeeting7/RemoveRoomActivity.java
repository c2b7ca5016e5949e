/*
 * Confirms and submits the removal of a room passed in the launching Intent under "room".
 * processLogic shows the room's name, time span and subject. The OK button opens a confirmation
 * dialog whose positive button posts the userId, the room's courseId and the typed reason to the
 * remove endpoint, then maps the integer status it gets back to a message. On status 200, and on
 * the cancel button, close() returns to StartRoomActivity.
 */
package com.privivia.android.ActiveMeeting7;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.lanrator.parser.IntegerParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.view.CustomStyleDialog;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Room;

import java.util.TreeMap;

/**
 * 删除房间
 */
public class RemoveRoomActivity extends BaseActivity {
	private SharedPreferences sp;
	private Button but_room_ok , but_room_cancel ;
    private LinearLayout ll_roomlist_main;
    private TextView et_room_roomname,et_room_roomtime,et_room_roomtheme;
    private Room room;
 
    /**
     * Because this field is static, every findViewById call reassigns it, so it refers to the
     * reason field of the most recently set-up instance.
     */
    public static EditText et_room_removeres;
	@Override
	protected void findViewById() {
		but_room_ok = (Button) findViewById(R.id.but_room_ok);
		but_room_cancel = (Button) findViewById(R.id.but_room_cancel);
		et_room_roomname = (TextView) findViewById(R.id.et_room_roomname);
		et_room_roomtime = (TextView) findViewById(R.id.et_room_roomtime);
		et_room_roomtheme = (TextView) findViewById(R.id.et_room_roomtheme);
		et_room_removeres  = (EditText) findViewById(R.id.et_room_removeres);
		 // The OK button starts with focus. Once it loses focus it stops being focusable in touch
		 // mode, so a later tap clicks it straight away instead of first only giving it focus.
		 but_room_ok.setFocusable(true);
		 but_room_ok.setFocusableInTouchMode(true);
		 but_room_ok.requestFocus();
		 but_room_ok.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
			          but_room_ok.setFocusableInTouchMode(true);
			          but_room_ok.requestFocus();
			        } else {
			          but_room_ok.setFocusableInTouchMode(false);
			        }
			}
		});
	        
	}

	
	 /**
	  * Activity.onTouchEvent receives only touches that no view consumed. Here it hides the soft
	  * keyboard, ignores any exception, and still passes the event on.
	  */
	 public boolean onTouchEvent(MotionEvent event) {
	        try {
	            // 触摸时收起键盘
	            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	            imm.hideSoftInputFromWindow(et_room_removeres.getWindowToken(), 0);
	        } catch (Exception e) {
	        }
	        return super.onTouchEvent(event);
	    }

	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_removeroom);
	}

	@Override
	protected void processLogic() {
		// The Intent must carry a Parcelable Room under "room". The time line is shown as "start
		// -- end".
		room = getIntent().getParcelableExtra("room");
		et_room_roomname.setText(room.roomName);
		et_room_roomtime.setText(room.startTime+" -- "+room.endTime);
		et_room_roomtheme.setText(room.roomSubject);
		// sp is loaded here and read later, when the removal is confirmed.
		sp = this.getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
	}

	@Override
	protected void setListener() {
		but_room_ok.setOnClickListener(this);
		but_room_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.but_room_ok:
				 CustomStyleDialog.Builder builder = new CustomStyleDialog.Builder(this);
				 builder.setTitle(getString(R.string.title));
				 builder.setMessage(R.string.remove_room_confim);
				 builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// 删除房间操作
					final String resons = et_room_removeres.getText().toString().trim();
					Request request = new Request();
					request.context = RemoveRoomActivity.this;
					request.jsonParser = new IntegerParser();
					request.requestUrl = R.string.api_method_room_remove;
					TreeMap<String, String> map = new TreeMap<String, String>();
					request.requestDataMap = map;
					int userId = sp.getInt("userId", 0);
					map.put("userId",  userId+"");
					// The room is identified to the server by its courseId, not its roomId.
					map.put("courseId", room.courseId+"");
					map.put("removeReason", resons);
					RemoveRoomActivity.this.getDataFromServer(request,new DataCallback<Integer>() {

						@Override
						public void processData(Integer result,
								boolean hasNextPage) {
							// Any status other than 200, 400, 405 or 406 keeps the generic failure
							// message.
							int message = R.string.get_data_from_fail;
							if(result == 200){
								message = R.string.opt_ok;
								// On 200, close() runs before the info dialog is shown.
								close();
							}else if(result == 400){
								message = R.string.create_room_user_account_notexits;
							}else if(result == 405){
								message = R.string.room_isMeeting;
							}else if(result == 406){
								message = R.string.create_room_user_notexits;
							}
							CommonUtil.showInfoDialog(RemoveRoomActivity.this, getString(message));
						}
					});
				}});
				 builder.setNegativeButton(R.string.tv_cancel,
                                       new DialogInterface.OnClickListener() {
                                          public void onClick(DialogInterface dialog, int which) {
                                             // Cancelling only closes the dialog, and the removal
                                             // screen stays open.
                                             dialog.dismiss();
                                            }
                                       });
				 builder.create().show();
				break;
			case R.id.but_room_cancel:
				close();
				break;
		}

	}

	private void close(){
        Intent intent = new Intent(this, StartRoomActivity.class);
        // CLEAR_TOP brings an existing StartRoomActivity to the top and removes the activities
        // above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);//跳转Activity
        overridePendingTransition(0,0);
        finish();//关闭Activity
    }

}
