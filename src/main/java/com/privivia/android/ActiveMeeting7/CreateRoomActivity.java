/*
 * Drives the create-meeting screen. It fills a form from login preferences and intent extras, lets
 * the user pick room type, scope, duration and participant count from resource string arrays, and
 * sends fee-quote, create or edit requests through getDataFromServer with TreeMap parameters.
 * Enterprise accounts (non-empty enterprisename) see the type, time and subject rows and a
 * free-seat count fetched by UserLimitsAsyncTask. Personal accounts see fee and balance rows and
 * must confirm a fee quote before the room is created. getRoomInfo copies the form into a
 * CreateRoomInfo, which travels with the invitee lists to the contact screens and returns through
 * loadViewLayout. loadViewLayout must run before findViewById, because it sets the layout and
 * reads the extras and preferences that the view setup uses.
 */
package com.privivia.android.ActiveMeeting7;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.com.lanrator.parser.FeeParser;
import cn.com.lanrator.parser.IntegerParser;
import cn.com.lanrator.parser.UserLimitsParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SOAServiceUtils;
import cn.com.lanrator.utils.ThreadPoolManager;
import cn.com.lanrator.utils.WindowDisplay;
import cn.com.lanrator.view.CustomStyleDialog;
import cn.com.lanrator.view.LineEditText;
import cn.com.lanrator.vo.CreateRoomInfo;
import cn.com.lanrator.vo.FeeInfo;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Response;
import cn.com.lanrator.vo.Room;
import cn.com.lanrator.vo.RoomDict;
import cn.com.lanrator.vo.UserLimits;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

public class CreateRoomActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "CreateRoomActivity";
    /**
     * These input fields are static, so other classes can reach them without an instance. Each
     * call to findViewById reassigns them, so they always point at the views of the most recently
     * set-up instance of this screen.
     */
    public static EditText ed_createroom_starttime;
    public static EditText ed_createroom_endtime;
    public static LineEditText sp_createroom_roomtscope;
    private Button sp_createroom_roomusernum;
    private Button btn_createroom_timeLength;
    private Button btn_createroom_roomtype;
    private ProgressDialog progressDialog;
    private TextView tv_createroom_createroom;
    private Dialog builder;
    private TextView m_join_login_title_id;
    private TextView tv_create_room_usermoney_id;
    private TextView tv_layout_create_room_usermoneyyue_id;
    private LinearLayout ll_create_room_subject;
    private LinearLayout ll_createroom_roomnum;
    private LinearLayout ll_layout_create_room_usermoney_id;
    private LinearLayout ll_layout_create_room_usermoneyyue_id;
    private LinearLayout ll_create_room_edit_time;
    public static LineEditText et_createroom_roomname;
    public static LineEditText et_createroom_roomtheme;

    private TextView tv_createroom_editroom;
    private LinearLayout ll_createroom_roomtype;
    private LinearLayout ll_createroom_roomsoc;
    private Button but_createroom;
    private Button but_createroom_cancel;
    private Button m_but_userset_userset;
    private Room room;
    /**
     * Taken from the "isFromStart" extra. When true, findViewById shows the invite-contacts button
     * in place of the create button, and the flag is passed on to the contact screens.
     */
    private boolean isFromStart = false;
    private SharedPreferences sp;
    private String enterprisename;
    private String nickname;
    private Context mContext;
    private int userId;
    private ThreadPoolManager threadPoolManager;
    private CreateRoomInfo roomInfo;
    /**
     * Taken from the "CreateRoomType" extra. A non-empty value makes Back and Cancel return to the
     * contacts screen. The values "OrgCreateRoom" and "PersonCreateRoom" decide whether the create
     * button does anything for enterprise or personal accounts.
     */
    private String createRoomType;
    private RelativeLayout createRoomActivity_rlayout;
    private ArrayAdapter<String> adapter;

    /**
     * Both invitee lists are replaced in loadViewLayout by the intent extras. They become null
     * when an extra is absent, so later code checks the phone list for null before using it.
     */
    ArrayList<String> invitesPhoneList = new ArrayList<String>();
    ArrayList<String> invitesNameList = new ArrayList<String>();
    /**
     * Written by the getUserLimits callback, and only when that callback gets a non-null object.
     * setCreateRoomLimits reads its free-user count.
     */
    public UserLimits userLimit;

    private DatePicker datePicker;
    private TimePicker timePicker;
    private LayoutInflater inflater;

    /**
     * Set to the parsed participant count in createRoomFeeToServer. createRoomToServer declares
     * its own local variable of the same name and does not touch this field.
     */
    public int userCountLimit = 0;
    private Button but_invite_contact;
    public static LineEditText et_create_room_invited;
    /**
     * Option labels loaded from resource arrays in findViewById. They serve as the items of the
     * single-choice dialogs and, at index 0, as each button's default text.
     */
    String[] roomType, roomscope, roomLength;

    private ArrayList<String> usernumList = new ArrayList<String>();
    String[] roomusernum;
    /**
     * Index of the last choice in each picker dialog. Each one is passed as the initially checked
     * item, so reopening a dialog highlights the previous pick. All start at 0, matching the
     * defaults set in findViewById.
     */
    int m_roomtype = 0, m_roomusernum = 0, m_roomtscope = 0, m_roomLength = 0;
    private LineEditText tv_roomlist_item_roomid_id_input;
    private ImageView btn_select;
    private TextView tv_surplus_num;

    String startTime, endTime;

    /**
     * 触碰空白处隐藏键盘
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Hides the soft keyboard for every input field when the user touches outside them. Any
        // exception, such as a static field that has not been set yet, is swallowed so the touch
        // still reaches the default handling below.
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(ed_createroom_starttime.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(ed_createroom_endtime.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(sp_createroom_roomtscope.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(sp_createroom_roomusernum.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(et_createroom_roomname.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(et_createroom_roomtheme.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(et_create_room_invited.getWindowToken(), 0);
        } catch (Exception e) {
        }
        return super.onTouchEvent(event);
    }

    /**
     * Resolves the views and sets them up according to the state loaded in loadViewLayout (room,
     * roomInfo, isFromStart, enterprisename). It must therefore run after loadViewLayout. With no
     * roomInfo, each picker shows the first entry of its resource array.
     */
    @Override
    protected void findViewById() {
        mContext = this;
        // The arrays are loaded before any view text is set, because the defaults below read index
        // 0 of each. Every array therefore needs at least one entry.
        roomType = getResources().getStringArray(R.array.roomtype);
        roomscope = getResources().getStringArray(R.array.roomscope);
        roomusernum = getResources().getStringArray(R.array.roomusernum);
        roomLength = getResources().getStringArray(R.array.roomLength);

        et_createroom_roomname = (LineEditText) findViewById(R.id.et_createroom_roomname);
        sp_createroom_roomtscope = (LineEditText) findViewById(R.id.sp_createroom_roomtscope);
        sp_createroom_roomusernum = (Button) findViewById(R.id.sp_createroom_roomusernum);
        btn_createroom_timeLength = (Button) findViewById(R.id.btn_createroom_timeLength);
        btn_createroom_roomtype = (Button) findViewById(R.id.btn_createroom_roomtype);
        tv_createroom_createroom = (TextView) findViewById(R.id.tv_createroom_createroom);
        m_join_login_title_id = (TextView) findViewById(R.id.join_login_title_id);
        tv_create_room_usermoney_id = (TextView) findViewById(R.id.create_room_usermoney_id);
        tv_layout_create_room_usermoneyyue_id = (TextView) findViewById(R.id.create_room_usermoneyyue_id);
        ll_create_room_subject = (LinearLayout) findViewById(R.id.ll_create_room_subject);
        et_createroom_roomtheme = (LineEditText) findViewById(R.id.et_createroom_roomtheme);
        tv_createroom_editroom = (TextView) findViewById(R.id.tv_createroom_editroom);
        ll_createroom_roomtype = (LinearLayout) findViewById(R.id.ll_createroom_roomtype);
        ll_createroom_roomsoc = (LinearLayout) findViewById(R.id.ll_createroom_roomsoc);
        ll_createroom_roomnum = (LinearLayout) findViewById(R.id.ll_createroom_roomnum);
        ll_layout_create_room_usermoney_id = (LinearLayout) findViewById(R.id.layout_create_room_usermoney_id);
        ll_layout_create_room_usermoneyyue_id = (LinearLayout) findViewById(R.id.layout_create_room_usermoneyyue_id);
        ll_create_room_edit_time = (LinearLayout) findViewById(R.id.ll_create_room_edit_time);
        et_create_room_invited = (LineEditText) findViewById(R.id.et_create_room_invited);

        btn_createroom_roomtype.setText(roomType[0]);
        sp_createroom_roomtscope.setText(roomscope[0]);
        btn_createroom_timeLength.setText(roomLength[0]);
        but_createroom = (Button) findViewById(R.id.but_createroom);
        but_createroom_cancel = (Button) findViewById(R.id.but_createroom_cancel);
        m_but_userset_userset = (Button) findViewById(R.id.but_userset_userset);
        but_invite_contact = (Button) findViewById(R.id.but_invite_contact);
        tv_roomlist_item_roomid_id_input = (LineEditText) findViewById(R.id.tv_roomlist_item_roomid_id_input);
        btn_select = (ImageView) findViewById(R.id.btn_select);
        tv_surplus_num = (TextView) findViewById(R.id.tv_surplus_num);
        createRoomActivity_rlayout = (RelativeLayout) findViewById(R.id.createRoomActivity_rlayout);
        WindowDisplay.setWindowDisplay(mContext, createRoomActivity_rlayout);
        // An existing Room in the extras means this screen edits that meeting, so its name and
        // subject fill the form.
        if (room != null) {
            et_createroom_roomname.setText(room.roomName);
            et_createroom_roomtheme.setText(room.roomSubject);
        }
        // Only one of the two action buttons is visible. Focus and the D-pad next-focus links
        // point at whichever one is shown, so keyboard navigation lands on a visible button.
        if (isFromStart) {
            but_invite_contact.setVisibility(View.VISIBLE);
            but_createroom.setVisibility(View.GONE);
            but_invite_contact.setFocusable(true);
            but_invite_contact.setFocusableInTouchMode(true);
            but_invite_contact.requestFocus();
            but_createroom_cancel.setNextFocusLeftId(R.id.but_invite_contact);
            sp_createroom_roomusernum.setNextFocusDownId(R.id.but_invite_contact);
        } else {
            but_createroom.setVisibility(View.VISIBLE);
            but_invite_contact.setVisibility(View.GONE);
            but_createroom.setFocusable(true);
            but_createroom.setFocusableInTouchMode(true);
            but_createroom.requestFocus();
            sp_createroom_roomusernum.setNextFocusDownId(R.id.but_createroom);
        }

        // Enterprise account: starts the free-seat lookup in the background, hides the fee and
        // balance rows, and shows the time, type and subject rows.
        if (enterprisename != null && !enterprisename.equals("")) {
            new UserLimitsAsyncTask().execute(0);
            ll_layout_create_room_usermoney_id.setVisibility(View.GONE);
            ll_layout_create_room_usermoneyyue_id.setVisibility(View.GONE);
            tv_surplus_num.setVisibility(View.GONE);
            tv_surplus_num.setVisibility(View.VISIBLE);
            ll_create_room_edit_time.setVisibility(View.VISIBLE);
            ll_createroom_roomtype.setVisibility(View.VISIBLE);
            ll_create_room_subject.setVisibility(View.VISIBLE);
            ll_createroom_roomtype.setVisibility(View.VISIBLE);

            // Restores a form that was sent back from the contacts screen. The saved type must
            // match a label in the type array exactly; otherwise the button keeps its default
            // text.
            if (roomInfo != null) {
                et_createroom_roomname.setText(roomInfo.getRoomName());
                et_createroom_roomtheme.setText(roomInfo.getRoomSubject());
                tv_roomlist_item_roomid_id_input.setText(roomInfo.getUserCount());
                String[] roomType = getResources().getStringArray(R.array.roomtype);
                for (int i = 0; i < roomType.length; i++) {
                    if (roomInfo.getRoomType().equals(roomType[i])) {
                        btn_createroom_roomtype.setText(roomType[i]);
                    }
                }
                String[] roomTimeLong = getResources().getStringArray(R.array.roomLength);
                for (int i = 0; i < roomTimeLong.length; i++) {
                    // The saved duration is a bare number and the labels carry an "小时" suffix. For
                    // example, a saved "2" becomes "2小时" and matches that label if the array
                    // contains it.
                    if ((roomInfo.getRoomTime() + "小时").equals(roomTimeLong[i])) {
                        btn_createroom_timeLength.setText(roomTimeLong[i]);
                    }
                }

            }
        } else {
            // Personal account: the fee and balance rows are shown, and the time, type and subject
            // rows are hidden. Only the name and participant count are restored from roomInfo.
            ll_layout_create_room_usermoney_id.setVisibility(View.VISIBLE);
            ll_layout_create_room_usermoneyyue_id.setVisibility(View.VISIBLE);
            ll_create_room_edit_time.setVisibility(View.GONE);
            ll_createroom_roomtype.setVisibility(View.GONE);
            ll_create_room_subject.setVisibility(View.GONE);
            ll_createroom_roomtype.setVisibility(View.GONE);
            if (roomInfo != null) {
                et_createroom_roomname.setText(roomInfo.getRoomName());
                tv_roomlist_item_roomid_id_input.setText(roomInfo.getUserCount());
            }
        }
    }

    @Override
    protected void loadViewLayout() {
        // The layout is set here, before findViewById looks up views. The "loginInfo" preferences
        // are opened in private mode (0).
        setContentView(R.layout.activity_createroom);
        sp = this.getSharedPreferences("loginInfo", 0);
        // The empty-string default means "no enterprise". Every enterprise-or-personal branch in
        // this class tests this value.
        enterprisename = sp.getString("enterprisename", "");
        userId = sp.getInt("userId", 0);
        inflater = LayoutInflater.from(this);
        Intent intent = this.getIntent();
        room = intent.getParcelableExtra("room");
        roomInfo = (CreateRoomInfo) intent.getSerializableExtra("roomInfo");
        isFromStart = this.getIntent().getBooleanExtra("isFromStart", false);
        createRoomType = intent.getStringExtra("CreateRoomType");
        // The lists are overwritten by the extras. A launch without these extras leaves them null,
        // which createRoomToServer and createRoomFeeToServer must tolerate.
        invitesPhoneList = getIntent().getStringArrayListExtra("inviteRecordPhone");
        invitesNameList = getIntent().getStringArrayListExtra("inviteRecordName");
    }

    @Override
    protected void processLogic() {
        // Uses the nickname if present, otherwise the login name. A default room name (name plus a
        // suffix string) is filled in only when neither room nor roomInfo was passed in, so an
        // edited or restored name is never overwritten.
        nickname = sp.getString("nickname", null);
        if (nickname == null) {
            nickname = sp.getString("loginname", null);
        }
        if (nickname != null && roomInfo == null && room == null) {
            String name = nickname + getString(R.string.create_room_default_name_suffix);
            et_createroom_roomname.setText(name);
        }
        // Personal accounts only: when the participant-count field loses focus, GetMeetingData
        // fetches a fee quote for the current form values.
        if (enterprisename == null || enterprisename.equals("")) {
            tv_roomlist_item_roomid_id_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if (!b) {
                        GetMeetingData();
                    }
                }
            });
        }
    }

    @Override
    protected void setListener() {
        // Every clickable control routes to onClick, which dispatches on the view id.
        btn_createroom_roomtype.setOnClickListener(this);
        sp_createroom_roomtscope.setOnClickListener(this);
        sp_createroom_roomusernum.setOnClickListener(this);
        but_createroom.setOnClickListener(this);
        but_createroom_cancel.setOnClickListener(this);
        m_but_userset_userset.setOnClickListener(this);
        but_invite_contact.setOnClickListener(this);
        btn_createroom_timeLength.setOnClickListener(this);
        btn_select.setOnClickListener(this);
    }

    /**
     * Participant count from the last successful fee quote in GetMeetingData. It is used to skip
     * repeat requests when focus leaves the field without a change. It starts empty, so an empty
     * count field sends no request.
     */
    String userCount = "";

    /**
     * Fetches the fee and balance for the current type, scope and participant count. The result is
     * shown in the fee rows. A room name must be entered first, otherwise a centred toast is shown
     * and nothing is sent.
     */
    public void GetMeetingData() {
        String roomName = et_createroom_roomname.getText().toString().trim();
        if (roomName == null || "".equals(roomName)) {
            Toast toast = Toast.makeText(this, R.string.create_room_roomname_isnotnull, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }
        // Start and end times are stored in fields: now, and one day later through CommonUtil.
        // They are not part of the request built below.
        startTime = CommonUtil.dateTime2StringNotS(new Date());
        endTime = CommonUtil.dateTime2StringNotS(CommonUtil.getEndValidDate4Day(new Date(), 1));

        String roomType = btn_createroom_roomtype.getText().toString().trim();
        String roomStd = sp_createroom_roomtscope.getText().toString().trim();
        final String roomUsercount = tv_roomlist_item_roomid_id_input.getText().toString().trim();
        String roomSubject = et_createroom_roomtheme.getText().toString().trim();
        String invited = et_create_room_invited.getText().toString().trim();
        if (roomName == null || "".equals(roomName)) {
            Toast toast = Toast.makeText(this, R.string.create_room_roomname_isnotnull, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }

        // Example: the first quote for "10" succeeds and userCount becomes "10". Leaving the field
        // again with "10" returns here, while "12" sends a new request.
        if (userCount.equals(roomUsercount)) {
            return;
        }
        Request request = new Request();
        request.context = this;
        TreeMap<String, String> requestDataMap = new TreeMap<String, String>();
        request.requestDataMap = requestDataMap;
        requestDataMap.put("userId", userId + "");
        request.jsonParser = new FeeParser();
        request.requestUrl = R.string.api_method_room_create_fee;
        // Type and scope are sent as the values RoomDict.getValue returns for the displayed
        // labels, not as the labels themselves.
        requestDataMap.put("roomType", RoomDict.getValue(roomType) + "");
        requestDataMap.put("roomStd", RoomDict.getValue(roomStd) + "");
        requestDataMap.put("roomUCount", roomUsercount);
        getDataFromServer(request, new DataCallback<FeeInfo>() {

            @Override
            public void processData(FeeInfo paramObject, boolean paramBoolean) {
                // userCount is updated only on a 200 return code. A failed quote for the same
                // count is therefore retried on the next focus loss.
                if (paramObject.returnCode == 200) {
                    userCount = roomUsercount;
                    ll_layout_create_room_usermoney_id.setVisibility(View.VISIBLE);
                    ll_layout_create_room_usermoneyyue_id.setVisibility(View.VISIBLE);
                    tv_create_room_usermoney_id.setText(paramObject.currentFee + "");
                    tv_layout_create_room_usermoneyyue_id.setText(paramObject.userBalance + "");
                } else {
                    CommonUtil.showInfoDialog(CreateRoomActivity.this, getString(R.string.get_data_from_fail));
                }
            }
        });
    }

    /**
     * Enterprise creation from the stored roomInfo. getRoomInfo must have filled it, and its user
     * count must parse as an integer. The invitee list is sent as one comma-joined string.
     */
    public void createRoomToServer() {
        String inviteds = "";
        // Example: phones ["p1","p2"] give "p1,p2,", with a trailing comma. A null or empty list
        // leaves the string empty.
        if (invitesPhoneList != null && invitesPhoneList.size() > 0) {
            for (String id : invitesPhoneList) {
                inviteds += id + ",";
            }
        }
        // The request is sent only when neither invitee list is longer than the chosen participant
        // count. For example, a count of 5 with 6 names shows the limit dialog instead.
        int userCountLimit = Integer.parseInt(roomInfo.getUserCount());
        if (invitesNameList.size() <= userCountLimit && invitesPhoneList.size() <= userCountLimit) {
            Request request = new Request();
            request.context = this;
            TreeMap<String, String> treeMap = new TreeMap<String, String>();
            request.requestDataMap = treeMap;
            request.jsonParser = new IntegerParser();
            request.requestUrl = R.string.api_method_room_create;
            treeMap.put("userId", userId + "");
            treeMap.put("roomName", roomInfo.getRoomName());
            // The start time is always the current moment, formatted as year-month-day
            // hour:minute. No start time from the form is used.
            treeMap.put("startTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()).toString());
            treeMap.put("roomTimeLen", roomInfo.getRoomTime());
            treeMap.put("roomType", roomInfo.getRoomType() + "");
            treeMap.put("roomStd", roomInfo.getRoomStd() + "");
            treeMap.put("roomUCount", roomInfo.getUserCount());
            treeMap.put("roomSubject", roomInfo.getRoomSubject());
            treeMap.put("roomInvites", inviteds);
            getDataFromServer(request, new DataCallback<Integer>() {

                @Override
                public void processData(Integer paramObject, boolean paramBoolean) {
                    // The null check comes before the comparison, so a missing result goes to the
                    // failure toast instead of failing on unboxing. On 200 the screen switches to
                    // StartRoomActivity without animation and closes.
                    if (paramObject != null && 200 == paramObject) {
                        Intent intent = new Intent(CreateRoomActivity.this, StartRoomActivity.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                    } else {
                        CommonUtil.showToast(CreateRoomActivity.this, getString(R.string.create_room_FAIL),
                                Toast.LENGTH_LONG);
                    }

                }
            });
        } else {
            CommonUtil.showInfoDialog(this, getString(R.string.invite_usernum_limit_out_of));
        }
    }

    /**
     * Copies the form into roomInfo, creating it if needed. With an empty room name it shows a
     * toast and returns without updating the fields, but roomInfo has already been created.
     * Callers then read roomInfo's existing values.
     */
    public void getRoomInfo() {
        String roomTime = "1";
        if (roomInfo == null) {
            roomInfo = new CreateRoomInfo();
        }
        String roomName = et_createroom_roomname.getText().toString().trim();
        String timeLength = btn_createroom_timeLength.getText().toString().trim();
        String roomType = btn_createroom_roomtype.getText().toString().trim();
        String roomScope = sp_createroom_roomtscope.getText().toString().trim();
        String roomUsercount = tv_roomlist_item_roomid_id_input.getText().toString().trim();
        String roomSubject = et_createroom_roomtheme.getText().toString().trim();
        if (roomName == null || "".equals(roomName)) {
            Toast toast = Toast.makeText(this, R.string.create_room_roomname_isnotnull, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        } else {
            // 截取“小时”前的数字作为会议时长
            if (timeLength.indexOf("小") > 0) {
                // Example: "2小时" has "小" at index 1, so roomTime is "2". A label without "小", or
                // starting with it (index 0), falls back to "1".
                roomTime = timeLength.substring(0, timeLength.indexOf("小"));
            } else {
                roomTime = "1";
            }
            if (roomUsercount.equals("") || roomUsercount == null) {
                roomUsercount = "";
            }
            roomInfo.setRoomName(roomName);
            roomInfo.setRoomTime(roomTime);
            roomInfo.setRoomType(roomType);
            // The type is kept as the displayed label, which findViewById matches when restoring.
            // The scope is stored as its RoomDict value instead.
            roomInfo.setRoomStd(RoomDict.getValue(roomScope));
            roomInfo.setUserCount(roomUsercount);
            roomInfo.setRoomSubject(roomSubject);
        }
    }

    /**
     * While a meeting is marked active in StartRoomActivity, leaving this screen returns to
     * StartRoomActivity. Otherwise this screen just finishes.
     */
    private void close() {
        if (StartRoomActivity.m_ismeeting) {
            backToMyRooms();
            return;
        }
        finish();
    }

    /** 回到我的会议(StartRoomActivity)并关闭本页 */
    private void backToMyRooms() {
        Intent intent = new Intent(this, StartRoomActivity.class);
        // CLEAR_TOP makes an existing StartRoomActivity in the back stack come forward, removing
        // the activities above it, instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    // 回到通讯录，带上已填的会议信息和已选的被邀请人
    private void backToContacts() {
        // Saves the current form first so the contacts screen can hand it back. The choice between
        // the enterprise and personal contact screens follows the same enterprisename rule as
        // elsewhere.
        getRoomInfo();
        Intent contactsIntent;
        if (enterprisename != null && !enterprisename.equals("")) {
            contactsIntent = new Intent(CreateRoomActivity.this, OrgContactGroupActivity.class);
        } else {
            contactsIntent = new Intent(CreateRoomActivity.this, ContactGroupActivity.class);
        }
        contactsIntent.putExtra("openType", "isFromPersonContactCreate");
        contactsIntent.putExtra("roomInfo", roomInfo);
        contactsIntent.putExtra("inviteRecordName", invitesNameList);
        contactsIntent.putExtra("inviteRecordPhone", invitesPhoneList);
        startActivity(contactsIntent);
        // This screen finishes after starting the contacts screen, so the form survives only
        // through the roomInfo extra.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When opened from contacts, Back returns there and consumes the key. Otherwise close()
        // runs and the key still falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (createRoomType != null && !createRoomType.equals("")) {
                backToContacts();
                return true;
            } else {
                close();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Single dispatcher for every listener registered in setListener.
        switch (v.getId()) {
            case R.id.but_userset_userset:
                // Removes only the stored password from the login preferences, commits it
                // synchronously, and closes this screen.
                SharedPreferences.Editor edits = sp.edit();
                edits.remove("password");
                edits.commit();
                finish();
                break;

            case R.id.btn_createroom_roomtype:
                // The dialog cannot be dismissed with Back (setCancelable(false)), so it closes
                // only when an item is picked. The pick updates the button text and the remembered
                // index.
                new AlertDialog.Builder(this).setTitle(R.string.create_room_type_select)
                        .setSingleChoiceItems(roomType, m_roomtype, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface di, int position) {
                                btn_createroom_roomtype.setText(roomType[position]);
                                di.dismiss();
                                m_roomtype = position;
                            }
                        }).setCancelable(false).show();
                break;
            case R.id.btn_select:
                // Choosing a participant count fills the field and at once requests a fee quote,
                // just like GetMeetingData but without the userCount cache. The quote rows are
                // updated only for personal accounts. Unlike the other pickers, this dialog can be
                // cancelled.
                new AlertDialog.Builder(this).setTitle(R.string.create_room_usercount_select)
                        .setSingleChoiceItems(roomusernum, m_roomusernum, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface di, int position) {
                                tv_roomlist_item_roomid_id_input.setText(roomusernum[position]);
                                di.dismiss();
                                m_roomusernum = position;
                                String roomName = et_createroom_roomname.getText().toString().trim();
                                if (roomName == null || "".equals(roomName)) {
                                    Toast toast = Toast.makeText(CreateRoomActivity.this, R.string.create_room_roomname_isnotnull,
                                            Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    return;
                                }
                                startTime = CommonUtil.dateTime2StringNotS(new Date());
                                endTime = CommonUtil.dateTime2StringNotS(CommonUtil.getEndValidDate4Day(new Date(), 1));

                                String roomType = btn_createroom_roomtype.getText().toString().trim();
                                String roomStd = sp_createroom_roomtscope.getText().toString().trim();
                                final String roomUsercount = tv_roomlist_item_roomid_id_input.getText().toString().trim();
                                String roomSubject = et_createroom_roomtheme.getText().toString().trim();
                                String invited = et_create_room_invited.getText().toString().trim();
                                if (roomName == null || "".equals(roomName)) {
                                    Toast toast = Toast.makeText(CreateRoomActivity.this, R.string.create_room_roomname_isnotnull,
                                            Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    return;
                                }
                                Request request = new Request();
                                request.context = CreateRoomActivity.this;
                                TreeMap<String, String> requestDataMap = new TreeMap<String, String>();
                                request.requestDataMap = requestDataMap;
                                // Reads the user id from the same preference key that
                                // loadViewLayout stored in the userId field.
                                int userId = sp.getInt("userId", 0);
                                requestDataMap.put("userId", userId + "");
                                request.jsonParser = new FeeParser();
                                request.requestUrl = R.string.api_method_room_create_fee;
                                requestDataMap.put("roomType", RoomDict.getValue(roomType) + "");
                                requestDataMap.put("roomStd", RoomDict.getValue(roomStd) + "");
                                requestDataMap.put("roomUCount", roomUsercount);
                                getDataFromServer(request, new DataCallback<FeeInfo>() {

                                    @Override
                                    public void processData(FeeInfo paramObject, boolean paramBoolean) {
                                        if (paramObject.returnCode == 200) {
                                            if (enterprisename == null || enterprisename.equals("")) {
                                                ll_layout_create_room_usermoney_id.setVisibility(View.VISIBLE);
                                                ll_layout_create_room_usermoneyyue_id.setVisibility(View.VISIBLE);
                                                tv_create_room_usermoney_id.setText(paramObject.currentFee + "");
                                                tv_layout_create_room_usermoneyyue_id.setText(paramObject.userBalance + "");
                                            }
                                        } else {
                                            CommonUtil.showInfoDialog(CreateRoomActivity.this,
                                                    getString(R.string.get_data_from_fail));
                                        }
                                    }
                                });
                            }
                        }).show();
                break;
            // Scope picker. It only updates the label and index; getRoomInfo and the fee requests
            // later convert the label through RoomDict.
            case R.id.sp_createroom_roomtscope:
                new AlertDialog.Builder(this).setTitle(R.string.create_room_std_select)
                        .setSingleChoiceItems(roomscope, m_roomtscope, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface di, int position) {
                                sp_createroom_roomtscope.setText(roomscope[position]);
                                di.dismiss();
                                m_roomtscope = position;
                            }
                        }).setCancelable(false).show();
                break;
            // Duration picker. The chosen label keeps its "小时" suffix, which getRoomInfo strips to
            // get the number of hours.
            case R.id.btn_createroom_timeLength:
                new AlertDialog.Builder(this).setTitle(R.string.create_room_timelen_select)
                        .setSingleChoiceItems(roomLength, m_roomLength, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface di, int position) {
                                btn_createroom_timeLength.setText(roomLength[position]);
                                di.dismiss();
                                m_roomLength = position;
                            }
                        }).setCancelable(false).show();
                break;
            case R.id.but_invite_contact:
                // The participant count must be set and non-zero before invitees can be chosen. An
                // empty field or "0" shows a hint and stays on this screen.
                getRoomInfo();
                if (roomInfo.getUserCount() == null || roomInfo.getUserCount().equals("0")
                        || roomInfo.getUserCount().equals("")) {
                    CommonUtil.showInfoDialog(this, getString(R.string.create_room_join_usernum_hint));
                    return;
                }
                Intent intent;
                // Enterprise and personal accounts go to different contact screens with different
                // openType values. Both carry the form, the isFromStart flag and the current
                // invitee lists.
                if (enterprisename != null && !enterprisename.equals("")) {
                    intent = new Intent(CreateRoomActivity.this, OrgContactGroupActivity.class);
                    intent.putExtra("openType", "isFromMainStartOrgUserNewRoom");
                    intent.putExtra("roomInfo", roomInfo);
                    intent.putExtra("isFromStart", isFromStart);
                    intent.putExtra("inviteRecordName", invitesNameList);
                    intent.putExtra("inviteRecordPhone", invitesPhoneList);
                } else {
                    intent = new Intent(CreateRoomActivity.this, ContactGroupActivity.class);
                    intent.putExtra("openType", "isFromMainStartInviteNeedFee");
                    intent.putExtra("roomInfo", roomInfo);
                    intent.putExtra("isFromStart", isFromStart);
                    intent.putExtra("inviteRecordName", invitesNameList);
                    intent.putExtra("inviteRecordPhone", invitesPhoneList);
                }
                startActivity(intent);
                finish();
                break;
            case R.id.but_createroom_cancel:

                // Cancel behaves like the Back key: it returns to contacts when opened from there,
                // and otherwise calls close().
                if (createRoomType != null && !createRoomType.equals("")) {
                    backToContacts();
                    break;
                }
                close();
                break;

            case R.id.but_createroom:
                // The form is copied into roomInfo first. An existing room combined with a "type"
                // extra of 1 means edit mode, which sends only the name and subject and skips
                // every check below.
                getRoomInfo();
                if (room != null && getIntent().getIntExtra("type", 0) == 1) {
                    editRoomToServer();
                    break;
                }
                if (roomInfo.getUserCount() == null || roomInfo.getUserCount().equals("0")
                        || roomInfo.getUserCount().equals("")) {
                    CommonUtil.showInfoDialog(this, getString(R.string.create_room_join_usernum_hint));
                    return;
                }

                // Enterprise accounts create directly, but only when the screen was opened with
                // "OrgCreateRoom". Personal accounts need "PersonCreateRoom" and go through the
                // fee quote. Any other value makes the button do nothing.
                if (enterprisename != null && !enterprisename.equals("")) {
                    if (createRoomType != null && createRoomType.equals("OrgCreateRoom")) {
                        createRoomToServer();
                    }
                } else {
                    if (createRoomType != null && createRoomType.equals("PersonCreateRoom")) {
                        createRoomFeeToServer();
                    }
                }
                break;
        }
    }

    /**
     * 修改会议：会议名称和主题，与EditDefRoomActivity相同，成功后回到我的会议
     */
    public void editRoomToServer() {
        // Sends the trimmed name and subject with the room id and user id. Only these fields
        // change in edit mode.
        Request request = new Request();
        request.context = this;
        TreeMap<String, String> map = new TreeMap<String, String>();
        request.requestDataMap = map;
        map.put("userId", userId + "");
        map.put("roomName", et_createroom_roomname.getText().toString().trim());
        map.put("roomSubject", et_createroom_roomtheme.getText().toString().trim());
        map.put("roomId", room.roomId + "");
        request.jsonParser = new IntegerParser();
        request.requestUrl = R.string.api_method_room_edit;
        getDataFromServer(request, new DataCallback<Integer>() {
            @Override
            public void processData(Integer paramObject, boolean paramBoolean) {
                if (paramObject == 200) {
                    backToMyRooms();
                }
                // The message text comes from EditDefRoomActivity.editRoomMessage, which maps the
                // return code to a string resource. This dialog is shown for every code, including
                // 200.
                CommonUtil.showInfoDialog(CreateRoomActivity.this, getString(EditDefRoomActivity.editRoomMessage(paramObject)));
            }
        });
    }

    /**
     * Two-step paid creation for personal accounts. It fetches a fee quote, asks for confirmation
     * when the balance covers the fee, then sends the create request with values captured from the
     * form at the time of the click.
     */
    public synchronized void createRoomFeeToServer() {
        String inviteds = "";
        if (invitesPhoneList != null && invitesPhoneList.size() > 0) {
            for (String id : invitesPhoneList) {
                inviteds += id + ",";
            }
        }
        final String roomName = et_createroom_roomname.getText().toString().trim();
        final String roomType = btn_createroom_roomtype.getText().toString().trim();
        final String roomStd = sp_createroom_roomtscope.getText().toString().trim();
        final String roomUsercount = tv_roomlist_item_roomid_id_input.getText().toString().trim();
        final String roomSubject = et_createroom_roomtheme.getText().toString().trim();
        final String invited = inviteds;
        // Checks run in order: room name, then participant count, then invitee limit. The first
        // one that fails shows its message and stops.
        if (roomName == null || "".equals(roomName)) {
            Toast toast = Toast.makeText(this, R.string.create_room_roomname_isnotnull, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }
        if (roomUsercount.equals("") || roomUsercount == null) {
            CommonUtil.showInfoDialog(this, getString(R.string.create_room_join_usernum_hint));
            return;
        } else {
            // The count must be an integer string. For example, "3" with 4 invited phones fails
            // the limit check below.
            userCountLimit = Integer.parseInt(roomUsercount);
            if (invitesNameList.size() > userCountLimit || invitesPhoneList.size() > userCountLimit) {
                CommonUtil.showInfoDialog(this, getString(R.string.invite_usernum_limit_out_of));
                return;
            }
        }
        Request request = new Request();
        request.context = this;
        TreeMap<String, String> requestDataMap = new TreeMap<String, String>();
        request.requestDataMap = requestDataMap;
        requestDataMap.put("userId", userId + "");
        request.jsonParser = new FeeParser();
        request.requestUrl = R.string.api_method_room_create_fee;
        requestDataMap.put("roomType", RoomDict.getValue(roomType) + "");
        requestDataMap.put("roomStd", RoomDict.getValue(roomStd) + "");
        requestDataMap.put("roomUCount", roomUsercount);
        getDataFromServer(request, new DataCallback<FeeInfo>() {

            @Override
            public void processData(FeeInfo paramObject, boolean paramBoolean) {
                int retunrCode = paramObject.returnCode;
                Log.i("info", "code--->" + retunrCode);
                if (retunrCode == 200) {
                    // Example: balance 50 and fee 30 leave 20, so the payment confirmation
                    // appears. A fee of 60 leaves -10 and shows the insufficient-balance dialog
                    // instead.
                    if (paramObject.userBalance - paramObject.currentFee >= 0) {
                        CustomStyleDialog.Builder builder = new CustomStyleDialog.Builder(CreateRoomActivity.this);
                        builder.setTitle(getString(R.string.title));
                        // Keeps the balance from this quote in m_zhangzonge.
                        m_zhangzonge = paramObject.userBalance;
                        builder.setMessage(getString(R.string.create_room_need_pay) + paramObject.currentFee
                                + getString(R.string.RMB));
                        builder.setCancelable(false);
                        builder.setPositiveButton(getString(R.string.ok), new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Runs only when the user confirms. A fresh request is built from
                                // the final values captured when the quote was requested, not from
                                // the current form.
                                Request request = new Request();
                                request.context = CreateRoomActivity.this;
                                request.jsonParser = new IntegerParser();
                                request.requestUrl = R.string.api_method_room_create;
                                TreeMap<String, String> requestDataMap = new TreeMap<String, String>();
                                requestDataMap.put("userId", userId + "");
                                requestDataMap.put("roomName", roomName);
                                requestDataMap.put("roomType", RoomDict.getValue(roomType) + "");
                                requestDataMap.put("roomStd", RoomDict.getValue(roomStd) + "");
                                requestDataMap.put("roomUCount", roomUsercount);
                                requestDataMap.put("roomSubject", roomSubject);
                                requestDataMap.put("roomInvites", invited);
                                request.requestDataMap = requestDataMap;
                                closeProgressDialog();
                                getDataFromServer(request, new DataCallback<Integer>() {

                                    @Override
                                    public void processData(Integer paramObject, boolean paramBoolean) {
                                        Log.i("info", "code--->" + paramObject);
                                        int message;
                                        // Each server code maps to a message resource. Only 200
                                        // also navigates back to StartRoomActivity. The message
                                        // dialog is shown in every case, and any unlisted code
                                        // gets the generic failure text.
                                        switch (paramObject) {
                                            case 200:
                                                message = R.string.create_room_OK;
                                                backToMyRooms();
                                                break;
                                            case 400:
                                                message = R.string.create_room_user_notexits;
                                                break;
                                            case 405:
                                                message = R.string.create_room_user_account_notexits;
                                                break;
                                            case 406:
                                                message = R.string.create_room_user_balance_isnotfull;
                                                break;
                                            case 407:
                                                message = R.string.create_room_time_sp;
                                                break;
                                            case 408:
                                                message = R.string.create_room_time_toolong;
                                                break;
                                            case 409:
                                                message = R.string.create_room_preroom;
                                                break;
                                            case 410:
                                                message = R.string.create_room_roomnotexits;
                                                break;
                                            default:
                                                message = R.string.get_data_from_fail;
                                                break;
                                        }
                                        CommonUtil.showInfoDialog(CreateRoomActivity.this, getString(message));
                                    }
                                });
                            }
                        });
                        builder.setNegativeButton(getString(R.string.tv_cancel),
                                new android.content.DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.create().show();
                    } else {
                        CustomStyleDialog.Builder builder = new CustomStyleDialog.Builder(CreateRoomActivity.this);
                        builder.setTitle(getString(R.string.title));
                        builder.setMessage(getString(R.string.account_balance_not_enough));
                        builder.setCancelable(false);
                        builder.setPositiveButton(getString(R.string.ok), new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                } else {
                    CommonUtil.showInfoDialog(CreateRoomActivity.this, getString(R.string.get_data_from_fail));
                }
            }
        });
    }

    /**
     * Runs getUserLimits on a background thread. onPostExecute runs on the UI thread and either
     * shows the free-seat count or a failure dialog.
     */
    private class UserLimitsAsyncTask extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected Integer doInBackground(Integer... params) {
            Response response = new Response();
            getUserLimits(response);
            // Returns the code that the callback stored in response.result. It is set only if the
            // callback ran before getUserLimits returned.
            return (Integer) response.result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (200 == result) {
                setCreateRoomLimits();
            } else {
                CommonUtil.showInfoDialog(mContext, getString(R.string.get_data_from_fail));
            }
        }

    }

    /**
     * Asks for the organisation's room limits for this user through a fresh SOAServiceUtils. The
     * callback copies the result code into the shared Response, and the limits into userLimit.
     */
    private void getUserLimits(final Response response) {
        Request request = new Request();
        request.context = mContext;
        request.requestUrl = R.string.api_method_org_create_room_limits;
        request.jsonParser = new UserLimitsParser();
        TreeMap<String, String> requestDataMap = new TreeMap<String, String>();
        request.requestDataMap = requestDataMap;
        requestDataMap.put("userId", userId + "");
        SOAServiceUtils soa = new SOAServiceUtils();
        soa.getDataFromServer(request, new cn.com.lanrator.utils.SOAServiceUtils.DataCallback<UserLimits>() {
            @Override
            public void processData(UserLimits paramObject, int result, String message) {
                response.result = result;
                if (paramObject != null) {
                    // A null limits object leaves the previous userLimit in place.
                    userLimit = paramObject;
                }
            }
        });
    }

    /**
     * Shows the free-user count between a prefix and a unit string. It needs userLimit to be set,
     * which the 200 check in onPostExecute is meant to ensure.
     */
    public void setCreateRoomLimits() {
        int userCount = userLimit.getFreeUser();
        tv_surplus_num.setText(
                getString(R.string.create_room_usernum_surplus) + userCount + getString(R.string.people));

    }

    /**
     * Balance from the latest affordable fee quote in createRoomFeeToServer. It starts at 0 and
     * stays there until such a quote arrives.
     */
    public Float m_zhangzonge = 0.0f;
}
