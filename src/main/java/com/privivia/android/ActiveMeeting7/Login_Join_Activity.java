/*
 * Shows the user's rooms fetched from the server or, when there are none, a form for creating a
 * room with a name, type, open scope, user count, subject and invitees. On start it reads the
 * login data from shared preferences, fills in a default room name and requests the room list; the
 * list's callback decides which of the two containers is visible. Picking a user count asks the
 * server for a fee quote and shows it in a confirmation dialog whose OK button sends the create
 * request, while the join button sends the same create request directly. Every request goes
 * through getDataFromServer: a BaseTask posts it on a pool thread and a BaseHandler delivers the
 * result to a DataCallback on the requesting thread, sharing one progress dialog field.
 */
package com.privivia.android.ActiveMeeting7;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.com.lanrator.adapter.RoomListAdapter;
import cn.com.lanrator.parser.FeeParser;
import cn.com.lanrator.parser.IntegerParser;
import cn.com.lanrator.parser.RoomParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.HttpUtil;
import cn.com.lanrator.utils.ThreadPoolManager;
import cn.com.lanrator.view.CustomStyleDialog;
import cn.com.lanrator.vo.FeeInfo;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Room;
import cn.com.lanrator.vo.RoomDict;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 登录用户，加入会议，页面
 * 
 */
public class Login_Join_Activity extends ActivityGroup implements View.OnClickListener {
    private static final String TAG = "CreateRoomActivity";

    /**
     * The six form fields are static, so they hold the views bound by the most recently created
     * instance; findViewById assigns them and the click, touch and dialog code reads them back.
     */
    public static EditText et_createroom_roomname; // 名称
    public static EditText sp_createroom_roomtype; // 类型
    public static EditText sp_createroom_roomtscope; // 开放范围
    public static EditText sp_createroom_roomusernum; // 用户数
    public static EditText et_createroom_roomtheme; // 主题
    public static EditText et_create_room_invited; // 邀请对象
    /**
     * Bound to R.id.but_join_join, so the join button is handled by the but_join_join branch of
     * onClick, which creates a room.
     */
    private Button but_createroom; // 加入
    private Button but_createroom_cancel; // 取消
    private LayoutInflater inflater;
    private Dialog builder;
    /**
     * One progress dialog shared by all requests: showProgressDialog replaces the reference and
     * closeProgressDialog dismisses it and sets it to null.
     */
    private ProgressDialog progressDialog;

    private LocalActivityManager activityManager;
    /**
     * The list and the creation form are shown one at a time: the room list callback makes the
     * list visible when the server returned rooms and the form visible otherwise.
     */
    private LinearLayout m_linearlayout_listview = null;
    private LinearLayout m_linearlayout_login_join = null;
    ListView lv_myroom_myroom;
    private SharedPreferences sp;
    private String nickname;

    /**
     * Read from the "loginInfo" preferences in processLogic and sent with the room list request;
     * it is 0 when no userId is stored.
     */
    private int userId = 0;
    private ArrayAdapter<String> adapter;

    private LinearLayout ll_createroom_roomtype;// 房间类型
    private LinearLayout ll_createroom_roomsoc;// 房间开放范围
    private LinearLayout ll_createroom_roomnum;// 房间用户数

    // 房间类型值
    String[] roomType;
    // 房间开放范围
    String[] roomscope;
    // 房间用户数
    String[] roomusernum;

    /** 日期控件 */
    private DatePicker datePicker;
    private TimePicker timePicker;
    /**
     * Set each time a create request is built: startTime is the current time and endTime is the
     * date CommonUtil.getEndValidDate4Day derives from the current time with argument 1, both
     * formatted by CommonUtil.dateTime2StringNotS.
     */
    String startTime;
    String endTime;

    // 类型当前值
    int m_roomtype = 0;
    /**
     * Indexes passed to setSingleChoiceItems as the preselected item; m_roomtype and m_roomusernum
     * are rewritten when the user picks an entry in their dialogs.
     */
    int m_roomusernum = 0;
    int m_roomtscope = 0;

    /**
     * Obtained in onCreate before processLogic runs, because processLogic already submits a
     * request through getDataFromServer.
     */
    private ThreadPoolManager threadPoolManager;
    /**
     * The Parcelable "room" extra of the launching intent, read in loadViewLayout; null when the
     * intent has no such extra. When present, its name and subject prefill the form and the
     * nickname default is not applied.
     */
    private Room room;
    /**
     * Rebuilt each time the room list response arrives, with mode argument 3.
     */
    RoomListAdapter roomListAdapter;

    /**
     * Hides the soft keyboard for every form field when a touch reaches the activity itself; any
     * exception, such as one from a null field, is ignored and the event still goes to the
     * superclass.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(sp_createroom_roomtype.getWindowToken(), 0);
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
     * When the join button has focus and DPAD_LEFT is pressed, or the cancel button has focus and
     * DPAD_RIGHT is pressed, an empty-bundle message with what 2 goes to
     * RoomListActivity.m_mainHandler2; in every case the key is then passed on to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Message msg = null;
        Bundle data = null;
        if (getCurrentFocus() == null) // nothing holds focus, e.g. in touch mode
            return super.onKeyDown(keyCode, event);
        // Compares view ids, so any focused view whose id equals the button's id counts as the
        // button.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && but_createroom.getId() == getCurrentFocus().getId()) {
            msg = new Message();
            data = new Bundle();
            msg.setData(data);
            msg.what = 2;
            RoomListActivity.m_mainHandler2.sendMessage(msg);
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && but_createroom_cancel.getId() == getCurrentFocus().getId()) {
            msg = new Message();
            data = new Bundle();
            msg.setData(data);
            msg.what = 2;
            RoomListActivity.m_mainHandler2.sendMessage(msg);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The order matters: loadViewLayout sets the layout and reads the room extra, findViewById
     * needs that layout and room, processLogic needs the bound fields and room to choose the
     * default name, and listeners are attached last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        threadPoolManager = ThreadPoolManager.getInstance();
        loadViewLayout();
        findViewById();
        processLogic();
        setListener();
    }

    /**
     * Loads the three option arrays from resources, binds the views and shows entry 0 of each
     * array as the default choice, so each array must have at least one entry or the setText calls
     * throw.
     */
    protected void findViewById() {
        roomType = getResources().getStringArray(R.array.roomtype);
        roomscope = getResources().getStringArray(R.array.roomscope);
        roomusernum = getResources().getStringArray(R.array.roomusernum);

        et_createroom_roomname = (EditText) findViewById(R.id.et_createroom_roomname);
        sp_createroom_roomtype = (EditText) findViewById(R.id.sp_createroom_roomtype);
        sp_createroom_roomtscope = (EditText) findViewById(R.id.sp_createroom_roomtscope);
        sp_createroom_roomusernum = (EditText) findViewById(R.id.sp_createroom_roomusernum);
        et_createroom_roomtheme = (EditText) findViewById(R.id.et_createroom_roomtheme);

        ll_createroom_roomtype = (LinearLayout) findViewById(R.id.ll_createroom_roomtype);
        ll_createroom_roomsoc = (LinearLayout) findViewById(R.id.ll_createroom_roomsoc);
        ll_createroom_roomnum = (LinearLayout) findViewById(R.id.ll_createroom_roomnum);
        et_create_room_invited = (EditText) findViewById(R.id.et_create_room_invited);

        sp_createroom_roomtype.setText(roomType[0]);
        sp_createroom_roomtscope.setText(roomscope[0]);
        sp_createroom_roomusernum.setText(roomusernum[0]);

        but_createroom = (Button) findViewById(R.id.but_join_join);
        but_createroom_cancel = (Button) findViewById(R.id.but_join_cancel);

        m_linearlayout_listview = (LinearLayout) findViewById(R.id.linearlayout_listview);
        m_linearlayout_login_join = (LinearLayout) findViewById(R.id.linearlayout_login_join);

        lv_myroom_myroom = (ListView) findViewById(R.id.lv_myroom_myroom_2);

        // A room passed in by the intent overrides the name and subject; type, scope and count
        // keep their index 0 defaults.
        if (room != null) {
            et_createroom_roomname.setText(room.roomName);
            et_createroom_roomtheme.setText(room.roomSubject);
        }
    }

    /**
     * Works out a default room name from the stored login data, then asks the server for the
     * user's rooms with type "0", parsed by RoomParser; the callback switches the visible
     * container and fills the list.
     */
    private void processLogic() {
        sp = getSharedPreferences("loginInfo", MODE_PRIVATE);
        nickname = sp.getString("nickname", null);
        // Falls back to the login name when no nickname is stored; if both are missing the name
        // field keeps whatever findViewById put there.
        if (nickname == null) {
            nickname = sp.getString("loginname", null);
        }
        if (nickname != null && room == null) { // a room passed in keeps its name
            // For example a nickname "amy" gives "amy" followed by the
            // create_room_default_name_suffix string.
            et_createroom_roomname.setText(nickname + getString(R.string.create_room_default_name_suffix));
        }
        userId = sp.getInt("userId", 0);

        // 向服务器获取房间列表
        Request request = new Request();
        request.context = this;
        request.requestUrl = R.string.api_method_room_get;
        request.jsonParser = new RoomParser();

        // From here the local map named room hides the field room. TreeMap keeps the parameters
        // sorted by key.
        Map<String, String> room = new TreeMap<String, String>();
        room.put("userId", userId + "");
        room.put("type", "0");
        request.requestDataMap = room;
        // Runs on the main thread through BaseHandler and only when the request returned a
        // non-null result; failures show a dialog instead and leave both containers as laid out.
        this.getDataFromServer(request, new DataCallback<List<Room>>() {
            @Override
            public void processData(List<Room> data, boolean refreshUI) {

                // A null or empty list shows the creation form; one or more rooms show the list
                // instead.
                if ((data != null) && (0 != data.size())) {
                    m_linearlayout_listview.setVisibility(View.VISIBLE);
                    m_linearlayout_login_join.setVisibility(View.GONE);
                } else {
                    m_linearlayout_listview.setVisibility(View.GONE);
                    m_linearlayout_login_join.setVisibility(View.VISIBLE);
                }

                // The adapter is built in both cases, so an empty list still replaces any earlier
                // adapter.
                roomListAdapter = new RoomListAdapter(Login_Join_Activity.this, data, 3);
                lv_myroom_myroom.setAdapter(roomListAdapter);
            }
        });

    }

    /**
     * Sets the join layout before any view lookup and keeps the room extra for findViewById and
     * processLogic.
     */
    protected void loadViewLayout() {
        setContentView(R.layout.activity_join_login);
        inflater = LayoutInflater.from(this);

        room = getIntent().getParcelableExtra("room");
    }

    /**
     * The activity is the single click listener; onClick dispatches by view id, so the three
     * selector fields open choice dialogs instead of acting as plain text input.
     */
    protected void setListener() {
        // 可以在这捕捉控件的事件
        sp_createroom_roomtype.setOnClickListener(this);
        sp_createroom_roomtscope.setOnClickListener(this);
        sp_createroom_roomusernum.setOnClickListener(this);
        but_createroom.setOnClickListener(this);
        but_createroom_cancel.setOnClickListener(this);
    }

    // 控件可以在这响应
    public void onClick(View v) {
        // Each selector case opens a non-cancelable single-choice dialog, so it closes only when
        // an entry is picked.
        switch (v.getId()) {

        // Picking a type writes its text into the field, closes the dialog and remembers the index
        // so the next dialog preselects it.
        case R.id.sp_createroom_roomtype:
            new AlertDialog.Builder(this).setTitle(R.string.create_room_type_select)
                    .setSingleChoiceItems(roomType, m_roomtype, new DialogInterface.OnClickListener() {// 设置默认选中的选项
                        public void onClick(DialogInterface dialog, int which) {
                            sp_createroom_roomtype.setText(roomType[which]);
                            dialog.dismiss();
                            m_roomtype = which;
                        }
                    }).setCancelable(false).show();
            break;

        // Picking a scope only writes its text; the preselected index for the next dialog stays
        // m_roomtscope.
        case R.id.sp_createroom_roomtscope:
            new AlertDialog.Builder(this).setTitle(R.string.create_room_std_select)
                    .setSingleChoiceItems(roomscope, m_roomtscope, new DialogInterface.OnClickListener() {// 设置默认选中的选项
                        public void onClick(DialogInterface dialog, int which) {
                            sp_createroom_roomtscope.setText(roomscope[which]);
                            dialog.dismiss();
                        }
                    }).setCancelable(false).show();
            break;

        // Picking a user count writes it and then starts the priced creation flow: check the name,
        // compute the times, fetch a fee quote and show it for confirmation.
        case R.id.sp_createroom_roomusernum:
            new AlertDialog.Builder(this).setTitle(R.string.create_room_usercount_select)
                    .setSingleChoiceItems(roomusernum, m_roomusernum, new DialogInterface.OnClickListener() {// 设置默认选中的选项
                        public void onClick(DialogInterface dialog, int which) {
                            sp_createroom_roomusernum.setText(roomusernum[which]);
                            dialog.dismiss();
                            m_roomusernum = which;

                            // An empty name (after trimming) shows a centered toast and stops the
                            // flow, though the chosen count is already written into the field.
                            final String roomName = et_createroom_roomname.getText().toString().trim();// 会议名称
                            if (roomName == null || "".equals(roomName)) {
                                Toast toast = Toast.makeText(Login_Join_Activity.this,
                                        R.string.create_room_roomname_isnotnull, Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                return;
                            }
                            // The times are fixed here, so the quote, the summary and the create
                            // request that follows all use the same start and end values.
                            startTime = CommonUtil.dateTime2StringNotS(new Date());
                            endTime = CommonUtil.dateTime2StringNotS(CommonUtil.getEndValidDate4Day(new Date(), 1));
                            final String roomType = sp_createroom_roomtype.getText().toString().trim();// 会议类型
                            final String roomStd = sp_createroom_roomtscope.getText().toString().trim();// 开放范围
                            final String roomUsercount = sp_createroom_roomusernum.getText().toString().trim();// 用户数
                            final String roomSubject = et_createroom_roomtheme.getText().toString().trim();// 会议主题
                            final String invited = et_create_room_invited.getText().toString().trim();// 邀请对象
                            if (roomName == null || "".equals(roomName)) {
                                Toast toast = Toast.makeText(Login_Join_Activity.this,
                                        R.string.create_room_roomname_isnotnull, Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                return;
                            }

                            // 获取费用信息
                            Request request = new Request();
                            request.context = Login_Join_Activity.this;
                            Map<String, String> saveParams = new TreeMap<String, String>();
                            request.requestDataMap = saveParams;
                            // Read again from preferences and made final so the nested OK handler
                            // below can send it.
                            final int userId = sp.getInt("userId", 0);
                            saveParams.put("userId", userId + "");
                            request.jsonParser = new FeeParser();
                            request.requestUrl = R.string.api_method_room_create_fee;
                            saveParams.put("roomType", RoomDict.getValue(roomType) + "");
                            saveParams.put("roomStd", RoomDict.getValue(roomStd) + "");
                            saveParams.put("roomUCount", roomUsercount);
                            getDataFromServer(request, new DataCallback<FeeInfo>() {

                                @Override
                                public void processData(FeeInfo data, boolean refreshUI) {
                                    // Only returnCode 200 shows the summary; any other code shows
                                    // the generic fetch-failure dialog and no room is created.
                                    if (data.returnCode == 200) {
                                        CustomStyleDialog.Builder builder = new CustomStyleDialog.Builder(
                                                Login_Join_Activity.this);
                                        builder.setTitle(getString(R.string.title));
                                        // The summary lists name, type, scope, user count, start,
                                        // end, price unit, current fee and balance, one per line,
                                        // with the fees prefixed by the yuan sign.
                                        StringBuffer strMsg = new StringBuffer();
                                        strMsg.append(getString(R.string.create_room_roomname)).append(roomName)
                                                .append("\n");
                                        strMsg.append(getString(R.string.create_room_roomtype)).append(roomType)
                                                .append("\n");
                                        strMsg.append(getString(R.string.create_room_roomstd)).append(roomStd)
                                                .append("\n");
                                        strMsg.append(getString(R.string.create_room_usercount)).append(roomUsercount)
                                                .append("\n");
                                        strMsg.append(getString(R.string.create_room_startTime)).append(startTime)
                                                .append("\n");
                                        strMsg.append(getString(R.string.create_room_endTime)).append(endTime)
                                                .append("\n");
                                        strMsg.append(getString(R.string.create_room_roompriceunit))
                                                .append(data.priceUnit).append("\n");
                                        strMsg.append(getString(R.string.create_room_currentfee)).append("￥")
                                                .append(data.currentFee).append("\n");
                                        strMsg.append(getString(R.string.create_room_userbalance)).append("￥")
                                                .append(data.userBalance).append("\n");
                                        builder.setMessage(strMsg.toString());
                                        // Not cancelable, so the user must choose OK to create or
                                        // Cancel to drop the quote.
                                        builder.setCancelable(false);
                                        builder.setPositiveButton(getString(R.string.ok),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // OK sends the same create request as the join
                                                        // button, using the values captured when the count
                                                        // was picked rather than the current field texts.
                                                        Request request = new Request();
                                                        request.context = Login_Join_Activity.this;
                                                        request.jsonParser = new IntegerParser(); // 解析为整形
                                                        request.requestUrl = R.string.api_method_room_create;
                                                        Map<String, String> room = new TreeMap<String, String>();
                                                        room.put("userId", userId + "");
                                                        room.put("roomName", roomName);
                                                        room.put("startTime", startTime);
                                                        room.put("endTime", endTime);
                                                        room.put("roomType", RoomDict.getValue(roomType) + "");
                                                        room.put("roomStd", RoomDict.getValue(roomStd) + "");
                                                        room.put("roomUCount", roomUsercount);
                                                        room.put("roomSubject", roomSubject);
                                                        room.put("roomInvites", invited);
                                                        request.requestDataMap = room;
                                                        // Closes any open progress dialog before
                                                        // getDataFromServer shows a new one.
                                                        closeProgressDialog();
                                                        Login_Join_Activity.this.getDataFromServer(request,
                                                                new DataCallback<Integer>() {
                                                                    @Override
                                                                    public void processData(Integer data,
                                                                            boolean refreshUI) {
                                                                        int message;
                                                                        // Unboxes the Integer result; BaseHandler calls back
                                                                        // only with a non-null result.
                                                                        switch (data) {
                                                                        case 200:
                                                                            // 用户创建房间成功
                                                                            message = R.string.create_room_OK;
                                                                            // On 200 the activity closes before the success
                                                                            // dialog is shown.
                                                                            Login_Join_Activity.this.close();
                                                                            break;
                                                                        case 400:
                                                                            // 用户名错误
                                                                            message = R.string.create_room_user_notexits;
                                                                            break;
                                                                        case 405:
                                                                            // 用户无个人帐户
                                                                            message = R.string.create_room_user_account_notexits;
                                                                            break;
                                                                        case 406:
                                                                            // 用户余额不足
                                                                            message = R.string.create_room_user_balance_isnotfull;
                                                                            break;
                                                                        case 407:
                                                                            // 时间冲突
                                                                            message = R.string.create_room_time_sp;
                                                                            break;
                                                                        case 408:
                                                                            // 时间太长了
                                                                            message = R.string.create_room_time_toolong;
                                                                            break;
                                                                        case 409:
                                                                            // 预创建房间
                                                                            message = R.string.create_room_preroom;
                                                                            break;
                                                                        case 410:
                                                                            // 房间不存在
                                                                            message = R.string.create_room_roomnotexits;
                                                                            break;
                                                                        default:
                                                                            // 获取数据失败
                                                                            message = R.string.get_data_from_fail;
                                                                            break;
                                                                        }
                                                                        CommonUtil.showInfoDialog(
                                                                                Login_Join_Activity.this,
                                                                                getString(message));
                                                                    }
                                                                });
                                                    }
                                                });
                                        // Cancel just dismisses the summary; no create request is
                                        // sent.
                                        builder.setNegativeButton(getString(R.string.tv_cancel),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                        builder.create().show();
                                    } else {
                                        // 获取数据失败
                                        CommonUtil.showInfoDialog(Login_Join_Activity.this,
                                                getString(R.string.get_data_from_fail));
                                    }
                                }
                            });
                        }
                    }).setCancelable(false).show();
            break;

        // Creates a room straight away from the current field values, without a fee quote or
        // confirmation.
        case R.id.but_join_join:

            startTime = CommonUtil.dateTime2StringNotS(new Date());
            endTime = CommonUtil.dateTime2StringNotS(CommonUtil.getEndValidDate4Day(new Date(), 1));
            final String roomName = et_createroom_roomname.getText().toString().trim();// 会议名称
            final String roomType = sp_createroom_roomtype.getText().toString().trim();// 会议类型
            final String roomStd = sp_createroom_roomtscope.getText().toString().trim();// 开放范围
            final String roomUsercount = sp_createroom_roomusernum.getText().toString().trim();// 用户数
            final String roomSubject = et_createroom_roomtheme.getText().toString().trim();// 会议主题
            final String invited = et_create_room_invited.getText().toString().trim();// 邀请对象
            // trim never returns null, so only the empty-name check can stop the request here.
            if (roomName == null || "".equals(roomName)) {
                Toast toast = Toast.makeText(Login_Join_Activity.this, R.string.create_room_roomname_isnotnull,
                        Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }

            // 创建房间
            int userId = sp.getInt("userId", 0);

            // 请求数据
            Request request = new Request();
            request.context = Login_Join_Activity.this;
            request.jsonParser = new IntegerParser(); // 解析为整形
            request.requestUrl = R.string.api_method_room_create;

            // Same keys as the confirmed path: userId, name, start and end time, type and scope as
            // RoomDict numbers, user count text, subject and invitees.
            Map<String, String> room = new TreeMap<String, String>();
            room.put("userId", userId + "");
            room.put("roomName", roomName);
            room.put("startTime", startTime);
            room.put("endTime", endTime);
            room.put("roomType", RoomDict.getValue(roomType) + "");
            room.put("roomStd", RoomDict.getValue(roomStd) + "");
            room.put("roomUCount", roomUsercount);
            room.put("roomSubject", roomSubject);
            room.put("roomInvites", invited);
            request.requestDataMap = room;
            // Closes any open progress dialog before getDataFromServer shows a new one.
            closeProgressDialog();
            getDataFromServer(request, new DataCallback<Integer>() {
                @Override
                public void processData(Integer data, boolean refreshUI) {
                    int message;
                    // Each server code picks a message, for example 406 picks the
                    // insufficient-balance text and 407 the time-conflict text; any code not
                    // listed picks the generic fetch-failure text.
                    switch (data) {
                    case 200:
                        // 用户创建房间成功
                        message = R.string.create_room_OK;
                        // Only a 200 result finishes the activity; every other code keeps the form
                        // open for another try.
                        Login_Join_Activity.this.close();
                        break;
                    case 400:
                        // 用户名错误
                        message = R.string.create_room_user_notexits;
                        break;
                    case 405:
                        // 用户无个人帐户
                        message = R.string.create_room_user_account_notexits;
                        break;
                    case 406:
                        // 用户余额不足
                        message = R.string.create_room_user_balance_isnotfull;
                        break;
                    case 407:
                        // 时间冲突
                        message = R.string.create_room_time_sp;
                        break;
                    case 408:
                        // 时间太长了
                        message = R.string.create_room_time_toolong;
                        break;
                    case 409:
                        // 预创建房间
                        message = R.string.create_room_preroom;
                        break;
                    case 410:
                        // 房间不存在
                        message = R.string.create_room_roomnotexits;
                        break;
                    default:
                        // 获取数据失败
                        message = R.string.get_data_from_fail;
                        break;
                    }
                    // The chosen message is always shown, including after a successful create.
                    CommonUtil.showInfoDialog(Login_Join_Activity.this, getString(message));
                }
            });

            break;
        // Cancel closes the screen without sending anything.
        case R.id.but_join_cancel:
            // 关闭
            this.close();
            break;
        default:
            break;
        }
    }

    /**
     * Dismisses the progress dialog before finishing so it does not outlive the activity.
     */
    private void close() {
        closeProgressDialog();
        finish();
    }

    /**
     * 通过异步线程从服务器获取数据，并交给回调处理
     * 
     * @param request
     *            请求信息
     * @param callBack
     *            数据回调
     */
    protected void getDataFromServer(Request request, DataCallback callBack) {
        showProgressDialog();
        BaseHandler handler = new BaseHandler(this, callBack, request);
        BaseTask task = new BaseTask(this, request, handler);
        threadPoolManager.addTask(task);
    }

    /**
     * When the activity is not finishing, or when no dialog exists, a new dialog is created; only
     * a finishing activity that still has a dialog reuses it. The message is then set and the
     * dialog shown.
     */
    protected void showProgressDialog() {
        if (!isFinishing() || progressDialog == null) {
            progressDialog = new ProgressDialog(this, R.style.dialog);
        }
        progressDialog.setMessage(getString(R.string.LoadContent));
        progressDialog.show();
    }

    /**
     * Calling this when no dialog is open does nothing.
     */
    protected void closeProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * 实现Runnable接口
     * 
     */
    class BaseTask implements Runnable {
        private Context context;
        private Request request;
        private Handler handler;

        public BaseTask(Context context, Request request, Handler handler) {
            this.context = context;
            this.request = request;
            this.handler = handler;
        }

        /**
         * With network access it sends what 1 carrying the HttpUtil.post result, which may be
         * null; without network it sends what 2 with no object.
         */
        public void run() {
            Message message = new Message();

            if (HttpUtil.hasNetwork(this.context)) {

                message.what = 1;
                message.obj = HttpUtil.post(request);
            } else {
                message.what = 2;
                message.obj = null;
            }
            handler.sendMessage(message);
        }

    }

    /**
     * 自定义的接口
     * 
     */
    public static interface DataCallback<T> {
        /**
         * 
         * @param data
         *            返回的数据
         * @param refreshUI
         *            是否刷新UI
         */
        void processData(T data, boolean refreshUI);
    }

    /**
     * 处理handler
     * 
     * 
     */
    class BaseHandler extends Handler {
        private Context context;
        private DataCallback callBack;
        private Request request;

        public BaseHandler(Context context, DataCallback callBack, Request request) {
            this.context = context;
            this.callBack = callBack;
            this.request = request;
        }

        /**
         * Always closes the progress dialog first, then shows an error dialog or calls the
         * callback.
         */
        @Override
        public void handleMessage(Message msg) {
            closeProgressDialog();
            // 请求后台失败，一般是:服务器内部错误或请求的参数错误
            if (msg.what == 1) {
                // A null result with what 1 means the request reached the server but yielded no
                // data, so the fetch-failure dialog is shown and the callback is not called.
                if (msg.obj == null) {
                    CommonUtil.showInfoDialog(context, getString(R.string.get_data_from_fail),
                            R.string.comm_dialog_title, R.string.comm_dialog_positive, null);
                } else {
                    // refreshUI is always true on this path.
                    callBack.processData(msg.obj, true);
                }
            } else if (msg.what == 2) {
                CommonUtil.showInfoDialog(context, getString(R.string.net_error), R.string.comm_dialog_title,
                        R.string.comm_dialog_positive, null);
            } else {
                CommonUtil.showInfoDialog(context, getString(R.string.get_data_from_fail), R.string.comm_dialog_title,
                        R.string.comm_dialog_positive, null);
            }
        }
    }

}
