/*
 * Adds a contact or edits an existing one, depending on the "EditType" intent extra. "UPDATE"
 * loads a serialized Contact and prefills name and phone; any other non-empty value shows the add
 * title. Save trims both fields and checks that they are non-empty and that the phone passes
 * CommonUtil.isValidMobiNumber. It then sends name and phone to the contact-edit API together with
 * either the stored userId or the contact id. On status 200 a positive contactId leads back to the
 * contact list, otherwise the form is cleared for another entry. Back, cancel and that success
 * path all go through comeBackFun.
 */
package com.privivia.android.ActiveMeeting7;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lanrator.parser.IntegerRtParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.ThreadPoolManager;
import cn.com.lanrator.utils.WindowDisplay;
import cn.com.lanrator.view.LineEditText;
import cn.com.lanrator.vo.Contact;
import cn.com.lanrator.vo.IntegerRtVo;
import cn.com.lanrator.vo.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class EditContactActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView vh_tv_edit_contactTitle;

	private LineEditText vh_et_contact_username;
	private LineEditText vh_et_contact_userphone;
	private Button but_edit_contact_save;
	private Button but_edit_contact_cancel;
	private RelativeLayout rLayout;

	/**
	 * Read from the intent in processLogic; editContactToServer sends userId only when this is
	 * exactly "ADD", and sends contactId for any other value.
	 */
	public String editType;
	public String userName;
	public String userPhone;
	/**
	 * Stays 0 unless an UPDATE contact was loaded. The save callback picks add_contact_ok1 when it
	 * is 0 and add_contact_ok otherwise. It also leaves the screen only when contactId is above 0.
	 */
	public int contactId;

	private List<Contact> contactUserList = new ArrayList<Contact>();
	private Map<Integer, Contact> contactUserCount = new HashMap<Integer, Contact>();

	private Context mContext;
	private SharedPreferences sp;
	/**
	 * Filled from the "loginInfo" preferences in processLogic, defaulting to 0 when the key is
	 * absent; it is sent only on the "ADD" path.
	 */
	private int userId = 0;
	private ProgressDialog progressDialog;

	private ThreadPoolManager threadPoolManager = ThreadPoolManager.getInstance();

	@Override
	protected void findViewById() {
		vh_tv_edit_contactTitle = (TextView) findViewById(R.id.vh_tv_edit_contactTitle);
		vh_et_contact_username = (LineEditText) findViewById(R.id.vh_et_contact_username);
		vh_et_contact_userphone = (LineEditText) findViewById(R.id.vh_et_contact_userphone);
		but_edit_contact_save = (Button) findViewById(R.id.but_edit_contact_save);
		but_edit_contact_cancel = (Button) findViewById(R.id.but_edit_contact_cancel);
		rLayout = (RelativeLayout) findViewById(R.id.edit_rlayout);
		
		vh_et_contact_username.setFocusable(true);
		vh_et_contact_username.setFocusableInTouchMode(true);
		vh_et_contact_username.requestFocus();
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_edit_contact);
	}

	@Override
	protected void processLogic() {
		mContext = this;
		sp = getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
		userId = sp.getInt("userId", 0);
		
		WindowDisplay.setWindowDisplay(mContext, rLayout);
		
		editType = getIntent().getStringExtra("EditType");
		// A missing or empty EditType leaves the layout's default title and empty fields.
		if (editType != null && !"".equals(editType)) {
			if(editType.equals("UPDATE")){
				vh_tv_edit_contactTitle.setText(getString(R.string.update_contact_user));
				// Fields are prefilled only when both name and phone are non-empty. contactId is
				// stored either way, so a later save still sends it.
				Contact contact = (Contact) getIntent().getSerializableExtra("contact");
				userName = contact.username;
				userPhone = contact.phoneNumber;
				contactId = contact.id;
				if (userName != null && !"".equals(userName) && userPhone != null && !"".equals(userPhone)) {
					vh_et_contact_username.setText(userName);
					vh_et_contact_userphone.setText(userPhone);
				}
			}else{
				vh_tv_edit_contactTitle.setText(getString(R.string.add_contact_user));
			}
		}
	}
	
	@Override
	protected void setListener() {
		but_edit_contact_save.setOnClickListener(this);
		but_edit_contact_cancel.setOnClickListener(this);
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.but_edit_contact_save:
			String name = vh_et_contact_username.getText().toString().trim();
			String mphone = vh_et_contact_userphone.getText().toString().trim();
			
			// Checks run in order (name empty, phone empty, phone format), and the first failure
			// stops the save. For example, a name of only spaces trims to "" and shows
			// contact_name_isnull.
			if(name == null || "".equals(name)){
				CommonUtil.showInfoDialog(this, getString(R.string.contact_name_isnull), R.string.comm_dialog_title, R.string.comm_dialog_positive, null);
				break;
			}
			if(mphone == null || "".equals(mphone)){
				CommonUtil.showInfoDialog(this, getString(R.string.contact_mphone_isnull), R.string.comm_dialog_title, R.string.comm_dialog_positive, null);
				break;
			}else{
				boolean istrue = CommonUtil.isValidMobiNumber(mphone);
				if(!istrue){
					CommonUtil.showToast(this, getString(R.string.contact_mphone_format_error), Toast.LENGTH_SHORT);
					break;
				}
			}
			
			// Reached only when both fields are non-empty and the phone format check passed.
			editContactToServer(name, mphone);
			break;
		case R.id.but_edit_contact_cancel:

			comeBackFun();

			break;
		default:
			break;
		}
	}
	
	/**
	 * 保存联系人到服务器
	 */
	private void editContactToServer(String name, String mphone) {
		Request request = new Request();
		request.context = this;
		// The TreeMap sorts its keys, giving contactId, mphone, name on update and mphone, name,
		// userId on add.
		TreeMap<String, String> user = new TreeMap<String, String>();
		user.put("name", name);
		user.put("mphone", mphone);
		
		if(editType.equals("ADD")){
			user.put("userId", userId+"");
		}else{
			user.put("contactId", contactId+"");
		}
		
		request.requestDataMap = user;
		request.jsonParser = new IntegerRtParser();
		request.requestUrl = R.string.api_method_contact_edit;

		// The callback gets the parsed IntegerRtVo; a null result is reported as
		// get_data_from_fail, separately from a non-200 status.
		getDataFromServer(request, new DataCallback<IntegerRtVo>() {
			@Override
			public void processData(IntegerRtVo data, boolean isFinish) {
				if (data != null) {
					int res = data.status;
					if(200 == res){
						int message = R.string.add_contact_ok;
						if(contactId == 0){
							message = R.string.add_contact_ok1;
						}
						CommonUtil.showToast(EditContactActivity.this, getString(message), Toast.LENGTH_SHORT);
						// A positive contactId means an existing contact was saved, so the screen
						// returns to the list. After an add the screen stays open with empty
						// fields.
						if(contactId > 0){
							comeBackFun();
						}else{
							clearEditText();
						}
					}else{
						CommonUtil.showInfoDialog(EditContactActivity.this, getString(R.string.add_contact_error), R.string.comm_dialog_title, R.string.comm_dialog_positive, null);
					}
				} else {
					CommonUtil.showInfoDialog(EditContactActivity.this, getString(R.string.get_data_from_fail), R.string.comm_dialog_title, R.string.comm_dialog_positive, null);
				}
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through comeBackFun, which starts the list and finishes, and the key event is
		// still passed on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			comeBackFun();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
	    try{
	    	InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	    	// Hides the keyboard for whichever of the two fields opened it; any error is ignored.
	    	imm.hideSoftInputFromWindow(vh_et_contact_username.getWindowToken(), 0);
	    	imm.hideSoftInputFromWindow(vh_et_contact_userphone.getWindowToken(), 0);
		}
		catch(Exception e){}
	    
		return super.onTouchEvent(event);
	}
	
	/**
	 * 返回联系人列表，根据判断是否返回刷新
	 */
	private void comeBackFun(){
		// Opens a new ContactGroupActivity carrying TAG = "isUpdateContact" and finishes this
		// screen.
		Intent intent = new Intent(EditContactActivity.this, ContactGroupActivity.class);
		intent.putExtra("TAG", "isUpdateContact"); 
		startActivity(intent);
		finish();
	}

	/**
	 * 还原页面
	 */
	private void clearEditText(){
		// Called only after a successful add, so the next contact starts from empty fields.
		vh_et_contact_username.setText("");
		vh_et_contact_userphone.setText("");
	}

	/**
	 * Puts the cursor after the last character; for example, a 5-character value gives cursor
	 * index 5.
	 */
	private void setEditTextSelection(EditText et) {
		et.setSelection(et.getText().length());
	}



}
