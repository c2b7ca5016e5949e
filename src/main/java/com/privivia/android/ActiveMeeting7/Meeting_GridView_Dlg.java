/*
 * A dialog that lists the meeting's participants through a UserListAdapter over the shared
 * mUserList, shows how many are online, and offers invite, cancel and a room-mode toggle. The
 * constructor loads the layout, then init finds and wires the views, then updateUserList fills the
 * list; that order matters because updateUserList uses views that init assigns. Mode state lives
 * in static flags shared with the hosting activity (bAdminMode, bSpeakFreeMode, bIsAdmin,
 * m_roomtype, m_firstIsAdmin). The toggle flips the flags, reports them natively, then runs
 * CloseAdminMode or OpenbAdminMode. SetAdminMode and SetCastUserVideo decide whether a video
 * request for a user becomes a cast toggle or a plain local open/close.
 */
package com.privivia.android.ActiveMeeting7;

import static com.privivia.android.ActiveMeeting7.ActiveMeeting7Activity.mUserList;
import static com.privivia.android.ActiveMeeting7.ActiveMeeting7Activity.m_ActiveMeeting7Activity;
import static com.privivia.android.ActiveMeeting7.ActiveMeeting7Activity.m_firstIsAdmin;
import static com.privivia.android.ActiveMeeting7.ActiveMeeting7Activity.m_roomtype;
import static com.privivia.android.ActiveMeeting7.UserStatus.ST_HAVE_CAMERA;
import static com.privivia.android.ActiveMeeting7.UserStatus.ST_VIDEOCAST;
import static com.privivia.android.ActiveMeeting7.UserStatus.TUT_ADMIN_MODE;
import static com.privivia.android.ActiveMeeting7.UserStatus.TUT_SPEAKFREE_MODE;
import static com.privivia.android.ActiveMeeting7.UserStatus.bAdminMode;
import static com.privivia.android.ActiveMeeting7.UserStatus.bIsAdmin;
import static com.privivia.android.ActiveMeeting7.UserStatus.bSpeakFreeMode;
import static com.privivia.android.ActiveMeeting7.UserStatus.mMyUserID;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privivia.android.ActiveMeeting7.UserList.UserInfo;
import com.privivia.android.domain.ConfigEntity;
import com.privivia.android.domain.ConfigService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Meeting_GridView_Dlg extends Dialog implements View.OnClickListener
{
	private String[] texts = null;
	private int[] images = null;

	Button m_but_join_cancel = null;
    Button m_online_please_id= null;
    Button btn_room_mode_master = null;
	ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
	ListView m_meeting_gridView;
	TextView mCountOnline;
	/**
	 * Static, so one progress dialog is shared by every instance; it is built on
	 * m_ActiveMeeting7Activity, not on this dialog's context.
	 */
	private static ProgressDialog progressDialog = null;

	private RelativeLayout meeting_gridDlg_rlayout;
	private LinearLayout mode_master_layout;
	private LinearLayout online_please_layout;

	/**
	 * Built lazily by initDialogVideoSelect the first time SetAdminMode sees a user with more than
	 * two captures, then reused for later users with a new adapter each time.
	 */
	private Dialog mDlgVideoSelect = null;
	private LinearLayout layVideoSelect = null;
	private ListView mListVideoSelect = null;
	private TextView tv_room_mode_master;

	ActiveMeeting7Activity m_context;
	private ConfigEntity configEntity;
	private int pxY;

    public Meeting_GridView_Dlg(Context context, int theme)
    {
        super(context, theme);
        // The cast means this dialog can only be created from an ActiveMeeting7Activity; any other
        // Context throws ClassCastException here.
        m_context = (ActiveMeeting7Activity) context;
        setContentView(R.layout.slide_meeting_dlg_user_list);
        init();
        updateUserList();
    }

	public int getPxY() {
		return pxY;
	}

    Button m_addusermsm = null;
    Button m_adduserphone = null;


    /**
     * Creates the capture-picker popup once: a panel-themed dialog holding the inflated list,
     * which closes when touched outside.
     */
    private void initDialogVideoSelect()
	{
		mDlgVideoSelect = new Dialog(m_context, android.R.style.Theme_Panel);
		layVideoSelect = (LinearLayout) m_context.inflater.inflate(R.layout.list_video_select, null);
		mListVideoSelect = (ListView) layVideoSelect.findViewById(R.id.listview_videoselect);

		mDlgVideoSelect.setCanceledOnTouchOutside(true);
		mDlgVideoSelect.setContentView(layVideoSelect);
	}
    
    /**
     * Sets the mode label and button image, then refreshes the list and the online count. In room
     * type 0 the label follows bAdminMode; in other room types it follows bSpeakFreeMode with the
     * opposite sense, so speak-free on shows the same "start master" label as admin mode off.
     */
    public void updateUserList() {
	   if(m_roomtype==0)
       {
           if(bAdminMode)
           {
               tv_room_mode_master.setText(m_context.getString(R.string.stop_room_mode_free));
               btn_room_mode_master.setBackgroundResource(R.drawable.click_but_room_mode_master_no);
           }
           else
           {
               tv_room_mode_master.setText(m_context.getString(R.string.start_room_mode_master));
               btn_room_mode_master.setBackgroundResource(R.drawable.click_but_room_mode_master);
           }
       }
       else
       {
           if(bSpeakFreeMode)
           {
               tv_room_mode_master.setText(m_context.getString(R.string.start_room_mode_master));
               btn_room_mode_master.setBackgroundResource(R.drawable.click_but_room_mode_master);
           }
           else
           {
               tv_room_mode_master.setText(m_context.getString(R.string.stop_room_mode_free));
               btn_room_mode_master.setBackgroundResource(R.drawable.click_but_room_mode_master_no);
           }
       }

		// The adapter is created only on the first call; later calls keep it, notify it of changed
		// data, and scroll back to the position the adapter reports as current.
		if (m_meeting_gridView.getAdapter() == null) {
			UserListAdapter adapter = new UserListAdapter(m_context, mUserList, this);
			m_meeting_gridView.setAdapter(adapter);
		} else {
			((UserListAdapter) m_meeting_gridView.getAdapter()).notifyDataSetChanged();
			m_meeting_gridView.setSelection(((UserListAdapter) m_meeting_gridView.getAdapter()).getCurrentPosition());
		}
		m_meeting_gridView.setItemsCanFocus(true);
        String strOnline=m_context.getString(R.string.count_online);
		// The count_online resource is used as a format pattern that receives the adapter's item
		// count, and the result is parsed as HTML so the resource may carry markup.
		Spanned textspan = Html.fromHtml(String.format(strOnline, ((UserListAdapter) m_meeting_gridView.getAdapter()).getCount()));
		mCountOnline.setText(textspan);
	}
	
	/**
	 * Chooses the video target by capture count. With more than two captures, the user picks from
	 * a popup. With exactly two, capture 1 is used. With fewer, channel 0 is used. Each target is
	 * first offered to SetCastUserVideo, and only when that returns false is nativeOpenCloseVideo
	 * called.
	 */
	public void SetAdminMode(final UserInfo user) {
		
        if (user.getCapCount() > 2) {
        	if (mDlgVideoSelect == null) {
        		initDialogVideoSelect();
        	}
        	
        	VideoShowInfoAdapter adapter = new VideoShowInfoAdapter(m_context, user.getCapArray());
            mListVideoSelect.setAdapter(adapter);
            
            mListVideoSelect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {				
					
					// Row 0 acts as "all": with four captures it processes captures 1, 2 and 3.
					// Any other row processes only that capture, so row 2 handles capture 2.
					if(0==position)
					{
					    for(int i=1;i<user.getCapCount();i++)
		                {
					        boolean isTrue = SetCastUserVideo(user,user.userID,user.getCapArray().get(i).getChannel(), true);
		                    if(!isTrue)
		                    {
		                        m_context.nativeOpenCloseVideo(user.userID,user.getCapArray().get(i).getChannel());
		                    }
		                }
					}
					else
					{
					    boolean isTrue = SetCastUserVideo(user, user.userID,user.getCapArray().get(position).getChannel(), true);
					    // When the request was handled as a cast, the popup is closed and the
					    // method returns early, so the local open/close below is skipped.
					    if(isTrue)
					    {
					        mDlgVideoSelect.dismiss();
					        return;
					    }
						int channel = user.getCapArray().get(position).getChannel(); //for camera video
						m_context.nativeOpenCloseVideo(user.userID, channel);
						Log.i("meetinggridview", "user.userID="+user.userID+"   cannel="+channel);
					}					
					
					mDlgVideoSelect.dismiss();					
				}
			});
            mDlgVideoSelect.show();
        }
        else if (user.getCapCount() == 2)
        {
            int channel = user.getCapArray().get(1).getChannel();
            Log.i("meetinggridview", "user.userID="+user.userID+"   cannel="+channel);
            boolean isTrue = SetCastUserVideo(user, user.userID,channel, true);
            if(!isTrue)
            {
                m_context.nativeOpenCloseVideo(user.userID,channel);
            }            
        }
        else
        {
            // With isMoreInfo false, SetCastUserVideo decides from the user's ST_VIDEOCAST status
            // bit instead of the per-capture showing state.
            boolean isTrue = SetCastUserVideo(user, user.userID,0, false);
            if(!isTrue)
            {
                m_context.nativeOpenCloseVideo(user.userID,0);
            }          
        }        
    }    
	
	/**
	 * Returns true only when admin mode is on and this user is admin; in that case it toggles
	 * casting and callers skip nativeOpenCloseVideo. Video and voice are always switched together,
	 * on or off.
	 */
	public boolean SetCastUserVideo(UserInfo user,int userID,int userchannel,boolean isMoreInfo)
	 {
	       boolean ret = false;
	       if(bAdminMode && bIsAdmin)
	       {
	           ret  = true;
	           if(isMoreInfo)
	           {
	               // Looks through every capture whose channel matches. The showing state is read
	               // from user.uos.arrVidCap at the same index, so that list must have at least as
	               // many entries as getCapArray and stay in the same order. A capture that is
	               // showing is cast off; one that is not is cast on.
	               for(int i=0;i<user.getCapArray().size();i++)
	               {
	                   if(user.getCapArray().get(i).getChannel()==userchannel)
	                   {
	                       if(!user.uos.arrVidCap.get(i).isShowing())
	                       {
	                           m_context.nativeCastUserVideo(userID,userchannel, true);
	                           m_context.nativeCastUserVoice(userID, true); 
	                       }
	                       else
	                       {
	                           m_context.nativeCastUserVideo(userID,userchannel, false);
	                           m_context.nativeCastUserVoice(userID, false);
	                       }
	                   }
	               }                
	           }
	           else
	           {
	               // A set ST_VIDEOCAST bit means the user is already being cast, so the call
	               // stops it; a clear bit starts it.
	               if((user.status&ST_VIDEOCAST)!=0)
	                {
	                    m_context.nativeCastUserVideo(userID,userchannel, false);
	                    m_context.nativeCastUserVoice(userID, false);
	                }
	                else
	                {
	                    m_context.nativeCastUserVideo(userID,userchannel, true);
	                    m_context.nativeCastUserVoice(userID, true); 
	                }
	           }               
	       }
	        return ret;
	 }
	

	public void SetFocusableBtn()
	{
		 
	}

	/**
	 * Looks up every view and registers this dialog as their click listener, then sets which
	 * controls are visible by role.
	 */
	public void init() {

		configEntity = ConfigService.LoadConfig(m_context);

        m_meeting_gridView = (ListView) findViewById(R.id.listview_meetingid);
		mCountOnline = (TextView) findViewById(R.id.tvCount);
        m_addusermsm = (Button) findViewById(R.id.adduser);
        m_adduserphone = (Button) findViewById(R.id.adduserphone);

        meeting_gridDlg_rlayout = (RelativeLayout) findViewById(R.id.meeting_gridDlg_rlayout);
		m_but_join_cancel = (Button) findViewById(R.id.but_meet_cancel);
		btn_room_mode_master = (Button) findViewById(R.id.btn_room_mode_master);
		m_online_please_id = (Button) findViewById(R.id.online_please_id);
		tv_room_mode_master = (TextView) findViewById(R.id.tv_room_mode_master);
		mode_master_layout = (LinearLayout) findViewById(R.id.mode_master_layout);
		online_please_layout = (LinearLayout) findViewById(R.id.online_please_layout);

        m_but_join_cancel.setOnClickListener(this);
        m_addusermsm.setOnClickListener(this);
        m_adduserphone.setOnClickListener(this);
		m_online_please_id.setOnClickListener(this);
        btn_room_mode_master.setOnClickListener(this);
		
		// Non-admins lose both the mode toggle and the invite layout. Admins get the same label
		// logic that updateUserList applies.
		if(!bIsAdmin)// Regular users
        {
			mode_master_layout.setVisibility(View.GONE);
			online_please_layout.setVisibility(View.GONE);
        }
        else
        {
			Log.i("info","roomtype=="+m_roomtype);
			Log.i("info","roommode=="+bAdminMode+"---"+bSpeakFreeMode);
            if(m_roomtype==0)
            {
                if(bAdminMode)
                {
					tv_room_mode_master.setText(m_context.getString(R.string.stop_room_mode_free));
					btn_room_mode_master.setBackgroundResource(R.drawable.click_but_room_mode_master_no);
                }
                else
                {
					tv_room_mode_master.setText(m_context.getString(R.string.start_room_mode_master));
					btn_room_mode_master.setBackgroundResource(R.drawable.click_but_room_mode_master);
                }
            }
            else
            {
                if(bSpeakFreeMode)
                {
					tv_room_mode_master.setText(m_context.getString(R.string.start_room_mode_master));
					btn_room_mode_master.setBackgroundResource(R.drawable.click_but_room_mode_master);
					Log.i("info", "a;lskdjg"+tv_room_mode_master.getText().toString());

                }
                else
                {
					tv_room_mode_master.setText(m_context.getString(R.string.stop_room_mode_free));
					btn_room_mode_master.setBackgroundResource(R.drawable.click_but_room_mode_master_no);
					Log.i("info", "aaaaaaaa"
					);
                }
            }
        }
		// The phone-invite button is hidden in every case, whatever the role.
		m_adduserphone.setVisibility(View.GONE);
	}


	@Override
	public void onClick(View v)
	{
		switch (v.getId())
        {
            // Admins and assistants may toggle. The two mode flags are always set to opposite
            // values, and both states are sent through nativeChangeClassStatus before the close or
            // open routine runs with isBtnClick true.
            case R.id.btn_room_mode_master:
            	if(bIsAdmin || mUserList.isASSISTANT())
                {
                        
                                if(bAdminMode)
                                {
                                    bAdminMode = false;
                                    bSpeakFreeMode = true;
                                    m_context.nativeChangeClassStatus(TUT_ADMIN_MODE, false);
                                    m_context.nativeChangeClassStatus(TUT_SPEAKFREE_MODE, true);
                                    CloseAdminMode(true);
                                }
                                else
                                {
                                    bAdminMode = true;
                                    bSpeakFreeMode =  false;           
                                    m_context.nativeChangeClassStatus(TUT_ADMIN_MODE, true);
                                    m_context.nativeChangeClassStatus(TUT_SPEAKFREE_MODE, false);
                                    OpenbAdminMode(true);
                                }
                            
                        
                            // m_firstIsAdmin is only set here, when entering admin mode; leaving
                            // admin mode does not clear it in this method.
                            if(bAdminMode)
                            {
                                m_firstIsAdmin = true;
                            }
                                
                        m_context.Setm_AdminMode_BtnShow(true);
                    }
                break;
            case R.id.online_please_id:
                // The dialog is dismissed before the return menu is restored with argument 0 and
                // the invite screen opens. The cancel path passes 1 instead.
                this.dismiss();
                m_context.showReturnMenuBtn1(true,0);
                m_context.goInviteActivityInputActivity();
                break;
			case R.id.adduserphone:
				m_context.goCallPhoneActivity();
				break;
			case R.id.adduser:
                this.dismiss();
                m_context.goInviteActivityInputActivity();
                break;
            case R.id.but_meet_cancel:
                m_context.showReturnMenuBtn1(true,1);
                this.dismiss();
            break;
			

		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back restores the return menu the same way the cancel button does, then passes the event
		// to super so the default Dialog back handling still runs.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			
			m_context.showReturnMenuBtn1(true,1);
			
		}
		if (keyCode==KeyEvent.KEYCODE_DPAD_UP) {
			// DPAD_UP moves focus into the list when nothing has focus, or when focus is on none
			// of the cancel, invite and mode buttons, and only if the list has child views.
			if(getCurrentFocus()==null||m_but_join_cancel.getId()!=getCurrentFocus().getId()&&m_online_please_id.getId()!=getCurrentFocus().getId()&&btn_room_mode_master.getId()!=getCurrentFocus().getId())
			{
				if(m_meeting_gridView.getChildCount()>0)
				{
					m_meeting_gridView.setItemsCanFocus(true);
					m_meeting_gridView.setFocusable(true);
					m_meeting_gridView.setFocusableInTouchMode(true);
					m_meeting_gridView.requestFocus();
				}
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * Closes any open progress dialog first, so each call normally shows a newly created one. The
	 * old instance is reused only if dismissing it threw.
	 */
	public static void showProgressDialog() {
		closeProgressDialog();

		if (progressDialog == null) {
			progressDialog = new ProgressDialog(m_ActiveMeeting7Activity, R.style.dialog);

		}
		
		progressDialog.setMessage("正在拨号，请稍后");
		progressDialog.show();
	}

	public static void closeProgressDialog() {

		// Any exception from dismiss is swallowed. In that case the reference is not cleared and
		// showProgressDialog reuses it.
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {

		}
	}
	
	/**
	 * The native cast-off calls run only for a button click in room type 0 by an admin or
	 * assistant. The list, surface index, video layout and button refresh run in every case.
	 */
	public void CloseAdminMode(boolean isBtnClick)
    {
        Log.d("ActiveMeeting7","DisableAdminMode");            
        if(m_roomtype==0&&(bIsAdmin||mUserList.isASSISTANT())&&isBtnClick)
        {
            m_context.nativeCastUserVideo(0,0, false);
            m_context.nativeCastUserVoice(0, false);
        }
        updateUserList();
        m_context.SetSurfaceIndex();
        m_context.SetVideoShow();
        m_context.Setm_AdminMode_BtnShow(isBtnClick);
        
      }
      /**
       * For each other user with the camera bit, while admin mode is on, calls
       * nativeOpenCloseVideo on the channels that are showing. Users with more than two captures
       * use their showing captures from index 1, or from index 2 when type is 1. Other users use
       * channel 0 only when showing and type is not 1.
       */
      public void OpenbAdminMode(boolean isclick)
      {
           Log.d("ActiveMeeting7","EnableAdminMode");
           List<UserInfo> ul = mUserList.getUserList();          
           if(ul!=null){
               for (UserInfo user: ul) { 
                   // show video form all users
                   if(user.userID!=mMyUserID&&bAdminMode&&(user.status&ST_HAVE_CAMERA)!=0)
                   {
                       int channel = 0; //for camera video
                       if (user.getCapCount() > 2) 
                       {
                           if(user.type!=1)
                           {
                               for(int i=1;i<user.getCapArray().size();i++)
                               {
                                   if(user.getCapArray().get(i).isShowing())
                                   {
                                       channel = user.getCapArray().get(i).getChannel();
                                       m_context.nativeOpenCloseVideo(user.userID, channel);
                                   }
                               }                            
                           }
                           else
                           {
                              // For a type-1 user with four captures showing at indexes 1 and 3,
                              // only channel 3 is opened, because the loop starts at 2.
                              for(int i=2;i<user.getCapArray().size();i++)
                               {
                                  if(user.getCapArray().get(i).isShowing())
                                   {
                                       channel = user.getCapArray().get(i).getChannel();
                                       m_context.nativeOpenCloseVideo(user.userID, channel);
                                   } 
                               }       
                           }
                           // Skips the channel-0 check below for users already handled through
                           // their capture list.
                           continue;
                       }
                       else if (user.isShowing&&user.type!=1)
                       {
                           m_context.nativeOpenCloseVideo(user.userID, channel);
                       }
                  }                
             }    
             // The voice cast-off, the button update and the list refresh all sit inside the null
             // check, so none of them runs when getUserList returns null.
             if((bIsAdmin||mUserList.isASSISTANT())&&isclick)
             {
                 m_context.nativeCastUserVoice(0, false);
             }
             
             m_context.Setm_AdminMode_BtnShow(isclick);
             updateUserList(); 
           }
          
      }

}
