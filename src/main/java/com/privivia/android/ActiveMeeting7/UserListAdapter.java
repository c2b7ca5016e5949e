/*
 * Binds the meeting's participant list to list rows and turns taps on each row's audio, video and
 * speaker icons into native meeting calls on the activity. getView picks icons from each
 * UserInfo's status bit flags, the global UserStatus mode flags and the activity's room type. It
 * also stamps every icon with its row position and a role tag, which the shared click and focus
 * listeners read back. Clicks go to setAudio, setSpeaker or SetAdminMode, which check the local
 * user's role and mode first and report through setTipText. The focus listener saves which user
 * and icon had focus, and the next notifyDataSetChanged restores it inside getView.
 */
package com.privivia.android.ActiveMeeting7;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privivia.android.ActiveMeeting7.UserList.UserInfo;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class UserListAdapter extends BaseAdapter {
	private static final String TAG = "userlistAdapter";
	private ActiveMeeting7Activity mContext;
	public UserList userList;
	/**
	 * Pending tip-clearing timer. setTipText replaces it on each call, and timerHandler sets it
	 * back to null once the tip is cleared.
	 */
	Timer timer = null;
	private   boolean itemHasFocus = false;
	/**
	 * Set by notifyDataSetChanged and cleared by getView once it has restored focus on the row of
	 * uid. While it is true, the focus listener does not overwrite uid or focusTag.
	 */
	private   boolean focusNotify =false;
	/**
	 * User id whose row last took focus, written by the focus listener and by setUid and read by
	 * getView and getCurrentPosition.
	 */
	private int uid=0;
	/**
	 * Role tag of the icon to refocus. It starts empty, so no icon matches until the focus
	 * listener sets it.
	 */
	private String focusTag ="";
	/**
	 * Cached result of getCurrentPosition. It keeps its previous value, initially 0, when no user
	 * matches uid.
	 */
	private int currentPosition=0;
	private TextView tip_message_text;
	private Meeting_GridView_Dlg meeting_GridView_Dlg;
	LayoutInflater mLayoutInflater ;
	public UserListAdapter(Context c,UserList userList,Meeting_GridView_Dlg meeting_GridView_Dlg)	
	{	
		this.meeting_GridView_Dlg = meeting_GridView_Dlg;
		// Looked up once in the dialog. Every setTipText and the timer handler write to this view,
		// so the dialog layout must contain tip_message_text.
		tip_message_text = (TextView) meeting_GridView_Dlg.findViewById(R.id.tip_message_text);
		// The Context must be an ActiveMeeting7Activity, or this cast throws ClassCastException;
		// all native calls and resources below go through it.
		mContext = (ActiveMeeting7Activity) c;
		this.userList =userList;	
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	public int getCount() {
		// Counts every list entry, including APAD users whose rows getView hides, so hidden rows
		// still take a position.
		return userList.mUserList.size();
	}

	public Object getItem(int position) {
		return userList.mUserList.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever entries are added or removed.
		return position;
	}

	/**
	 * Role tags stored under TAG_Status on each icon. The listeners compare against these
	 * constants to know which icon fired.
	 */
	private static final String TAG_DESK = "tag_desk";
	private static final String TAG_HANDUP = "tag_hand";
	private static final String TAG_AUDIO = "tag_sound";
	private static final String TAG_VIDEO = "tag_video";
	private static final String TAG_SPEAKER = "tag_speaker";
	/**
	 * Repaints every icon from the user's status bits on each bind, because a recycled row still
	 * carries the previous user's drawables.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// Allocated on every call but replaced by the cached holder when the row is recycled.
		UserHolder userHolder = new UserHolder();
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.list_user_item, null);
			userHolder.imgeIcon = (ImageView) convertView.findViewById(R.id.userIcon);
			userHolder.tvName = (TextView) convertView.findViewById(R.id.userName);
			userHolder.imgeDesk = (ImageView) convertView.findViewById(R.id.imageDesk);
			userHolder.imgeHand = (ImageView) convertView.findViewById(R.id.imageHand);
			userHolder.imgeAudio = (ImageView) convertView.findViewById(R.id.imageAudio);
			userHolder.imgeVideo = (ImageView) convertView.findViewById(R.id.imageVideo);
			userHolder.imageSpeaker = (ImageView) convertView.findViewById(R.id.imageSpeaker);
			userHolder.user_icon_menu_layout = (LinearLayout) convertView.findViewById(R.id.user_icon_menu_layout);
			// Role tags are set only at inflation, since an icon's role never changes. The
			// position tags below are reset on every bind.
			userHolder.imgeDesk.setTag(R.string.TAG_Status, TAG_DESK);
			userHolder.imgeHand.setTag(R.string.TAG_Status, TAG_HANDUP);
			userHolder.imgeAudio.setTag(R.string.TAG_Status, TAG_AUDIO);
			userHolder.imgeVideo.setTag(R.string.TAG_Status, TAG_VIDEO);
			userHolder.imageSpeaker.setTag(R.string.TAG_Status, TAG_SPEAKER);
			
			convertView.setTag(userHolder);
		} else {
			userHolder = (UserHolder) convertView.getTag();
		}
		
		// Room type 1 hides the video icon. The click listener also refuses video taps in that
		// room type.
		if(ActiveMeeting7Activity.m_roomtype == 1)
			userHolder.imgeVideo.setVisibility(View.GONE);
		
		UserList.UserInfo user;
		try {
			// A position past the end returns the row unchanged. If get throws, null is returned
			// to the list.
			if(position > (getCount()-1))
				return convertView;
			user = userList.mUserList.get(position); 
		} catch (Exception e) {			
			convertView = null;
			e.printStackTrace();
			return convertView;			
		}
		
		// The local user's name is red and everyone else uses the text_info colour.
		if(user.userID == UserStatus.mMyUserID)	userHolder.tvName.setTextColor(Color.RED);
		else									
			userHolder.tvName.setTextColor(mContext.getResources().getColor(R.color.text_info));
		
		// Positions are stored as decimal strings; both listeners parse them back with
		// Integer.valueOf.
		userHolder.imgeDesk.setTag(R.string.TAG_Position, position + "");
		userHolder.imgeHand.setTag(R.string.TAG_Position, position + "");
		userHolder.imgeAudio.setTag(R.string.TAG_Position, position + "");
		userHolder.imgeVideo.setTag(R.string.TAG_Position, position + "");
		userHolder.imageSpeaker.setTag(R.string.TAG_Position, position + "");
		
		// APHONE and APAD share the apad drawable, and unknown types fall back to the student
		// icon.
		switch (user.type) {
		case UserList.USER_TYPE_TEACHER:
			userHolder.imgeIcon.setBackgroundResource(R.drawable.user_type_teacher);
			break;
		case UserList.USER_TYPE_ASSISTANT:
			userHolder.imgeIcon.setBackgroundResource(R.drawable.user_type_assistant);
			break;
		case UserList.USER_TYPE_STUDENT:
			userHolder.imgeIcon.setBackgroundResource(R.drawable.user_type_student);
			break;
		case UserList.USER_TYPE_IPAD:
			userHolder.imgeIcon.setBackgroundResource(R.drawable.user_type_ipad);
			break;
		case UserList.USER_TYPE_IPHONE:
			userHolder.imgeIcon.setBackgroundResource(R.drawable.user_type_iphone);
			break;
		case UserList.USER_TYPE_APHONE:
			userHolder.imgeIcon.setBackgroundResource(R.drawable.user_type_apad);
			break;
		case UserList.USER_TYPE_APAD:
			userHolder.imgeIcon.setBackgroundResource(R.drawable.user_type_apad);
			break;
		case UserList.USER_TYPE_WPAD:
			userHolder.imgeIcon.setBackgroundResource(R.drawable.user_type_wpad);
			break;
		case UserList.USER_TYPE_WPHONE:
			userHolder.imgeIcon.setBackgroundResource(R.drawable.user_type_wphone);
			break;
		case UserList.USER_TYPE_CALLPHONE:
			userHolder.imgeIcon.setBackgroundResource(R.drawable.user_type_callphone);
			break;
		default:
			userHolder.imgeIcon.setBackgroundResource(R.drawable.user_type_student);
			break;
		}
		
		// The audio icon shows open or closed from ST_VOICECAST, then ST_HANDUP overrides it. So a
		// voice-casting user with a raised hand shows the hand icon.
		userHolder.tvName.setText(user.nickName);
		
		// audio
		if ((user.status & UserStatus.ST_VOICECAST) == UserStatus.ST_VOICECAST) {
			userHolder.imgeAudio.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.btn_click_audio_open));
		} else {
			userHolder.imgeAudio.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.btn_click_audio_close));
		}
		// hand
		if ((user.status & UserStatus.ST_HANDUP) == UserStatus.ST_HANDUP) {
			userHolder.imgeAudio.setImageResource(R.drawable.btn_click_audio_handup);
		}

		// speaker
		userHolder.imageSpeaker.setImageResource(R.drawable.btn_click_speaker_close);
		// The speaker icon starts closed. A teacher or assistant speaker shows the set icon only
		// when ST_ASSIS_RUN_COURSE is also set, while any other speaker always shows it.
		if ((user.status & UserStatus.ST_SPEAKER) == UserStatus.ST_SPEAKER) {
			if (user.type == UserList.USER_TYPE_ASSISTANT || user.type == UserList.USER_TYPE_TEACHER) {
				if ((user.status & UserStatus.ST_ASSIS_RUN_COURSE) == UserStatus.ST_ASSIS_RUN_COURSE) {
					userHolder.imageSpeaker.setImageResource(R.drawable.btn_click_speaker_set);
				}
			} else {
				userHolder.imageSpeaker.setImageResource(R.drawable.btn_click_speaker_set);    
			}
		}

		// The user owning the channel, per GetChannelUserID, gets the dshare icon over whatever
		// was set above. Otherwise a speaker who is not a teacher or assistant also gets the
		// speaker user icon.
		if (user.userID == mContext.GetChannelUserID()) {
			userHolder.imageSpeaker.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.btn_click_speaker_dshare));
		}

		else if ((user.status & UserStatus.ST_SPEAKER) == UserStatus.ST_SPEAKER ) 
		{
			if(user.type != UserList.USER_TYPE_TEACHER  && user.type != UserList.USER_TYPE_ASSISTANT)
			{
				userHolder.imgeIcon.setBackgroundResource(R.drawable.user_type_speaker	);
				userHolder.imageSpeaker.setImageDrawable(mContext.getResources().getDrawable(R.drawable.btn_click_speaker_set));
			}
		}

		// video
		
		if (UserStatus.bAdminMode) {
			// In admin mode, the admin sees video open whenever ST_VIDEOCAST is set, and other
			// viewers see it open only if the user isShowing.
			if ((user.status & UserStatus.ST_VIDEOCAST) == UserStatus.ST_VIDEOCAST) {
				if (UserStatus.bIsAdmin) {
					userHolder.imgeVideo.setImageDrawable(mContext.getResources().getDrawable(
							R.drawable.btn_click_video_open));
				} else {
					if (user.isShowing)
						userHolder.imgeVideo.setImageDrawable(mContext.getResources().getDrawable(
								R.drawable.btn_click_video_open));
					else
						userHolder.imgeVideo.setImageDrawable(mContext.getResources().getDrawable(
								R.drawable.btn_click_video_close));
				}
			} else {
				userHolder.imgeVideo.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.btn_click_video_close));
			}

			// Capture index 0 is skipped; any later capture that isShowing forces the open icon.
			// Exceptions here are only logged, so the row still renders.
			try {
				if (user.getCapArray() != null && user.getCapArray().size() > 1)
					for (int i = 1; i < user.getCapArray().size(); i++) {
						if (user.getCapArray().get(i).isShowing()) {
							userHolder.imgeVideo.setImageDrawable(mContext.getResources().getDrawable(
									R.drawable.btn_click_video_open));
							break;
						}
					}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Outside admin mode the icon is set only for users with ST_HAVE_CAMERA; without that
			// bit this block does not touch it.
			if ((user.status & UserStatus.ST_HAVE_CAMERA) == UserStatus.ST_HAVE_CAMERA) {
				if (user.isShowing) {
					userHolder.imgeVideo.setImageDrawable(mContext.getResources().getDrawable(
							R.drawable.btn_click_video_open));
				} else {
					userHolder.imgeVideo.setImageDrawable(mContext.getResources().getDrawable(
							R.drawable.btn_click_video_close));
				}
			}
		}

		// For the local user, m_ShowMyVideoCloseBtn decides the video icon, overriding every rule
		// above.
		if (user.userID == UserStatus.mMyUserID) {
			if(ActiveMeeting7Activity.m_ShowMyVideoCloseBtn)
				userHolder.imgeVideo.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.btn_click_video_open));
			else
				userHolder.imgeVideo.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.btn_click_video_close));
		}
		
		//for imgeVideo focus
		userHolder.imgeVideo.setOnFocusChangeListener(focus_listener);
		// One listener instance is shared by all rows; it finds the row and role through the tags
		// set above.
		userHolder.imageSpeaker.setOnFocusChangeListener(focus_listener);
		userHolder.imgeAudio.setOnFocusChangeListener(focus_listener);
		//for imgestate click
		userHolder.imageSpeaker.setOnClickListener(listener);
		userHolder.imgeAudio.setOnClickListener(listener);
		userHolder.imgeVideo.setOnClickListener(listener);
		
		// for focus
		if(focusNotify && user.userID==uid)
		{
			// Only the icon matching focusTag is focused, and requestFocusFromTouch lets it take
			// focus in touch mode too.
			if(focusTag.equals(TAG_AUDIO)) {
				userHolder.imgeAudio.requestFocus();
				userHolder.imgeAudio.requestFocusFromTouch();
			}
			
			if(focusTag.equals(TAG_VIDEO)) {
				userHolder.imgeVideo.requestFocus();
				userHolder.imgeVideo.requestFocusFromTouch();
			}
				
			if(focusTag.equals(TAG_SPEAKER)) {
				userHolder.imageSpeaker.requestFocus();	
				userHolder.imageSpeaker.requestFocusFromTouch();
			}
			
			// Cleared only after the row of uid is bound, so later rows in the same refresh keep
			// their focus. If that row never binds, the flag stays set.
			focusNotify=false;
			
		}
		
		 // APAD rows are hidden but still counted by getCount and still hold a position.
		 if (user.type == UserList.USER_TYPE_APAD) { 
		        convertView.setVisibility(View.GONE); 
		    } else {
		        convertView.setVisibility(View.VISIBLE);
		    }

		return convertView;
	}

	/**
	 * Cached child views kept as the row's tag, so recycled rows skip findViewById.
	 */
	public static final class UserHolder {
		ImageView imgeIcon;
		TextView tvName;
		ImageView imgeDesk, imgeHand, imgeAudio, imgeVideo, imageSpeaker;
		LinearLayout user_icon_menu_layout;
	}

	/**
	 * Scans at most the first five users for the first one with ST_SPEAKER. It stops that user's
	 * voice, and video channel 0 when m_roomtype is 0. With ignore_admin false, teacher and
	 * assistant speakers are skipped. Example: for [teacher (speaker), student (speaker)], false
	 * revokes the student and true revokes the teacher.
	 */
	public void recycleSpeakerVideoAudio(boolean ignore_admin) {
		int size = 5;
		if (userList.mUserList.size() <= 5)
			size = userList.mUserList.size();

		for (int i = 0; i < size; i++) {
			UserList.UserInfo user_find = userList.mUserList.get(i);
			if ((user_find.status & UserStatus.ST_SPEAKER) != 0) {
				if(!ignore_admin)	
				{
					if (user_find.type == UserList.USER_TYPE_TEACHER || user_find.type == UserList.USER_TYPE_ASSISTANT)
						continue;
				}
				mContext.nativeCastUserVoice(user_find.userID, false);
				if (ActiveMeeting7Activity.m_roomtype == 0)
					mContext.nativeCastUserVideo(user_find.userID ,0, false);
				break;
			} 
		}
	}
	
	//For listen click 
	public  void setSpeaker(UserInfo user1,int position){	
		// Uses the same five-entry cap as recycleSpeakerVideoAudio, so assistants beyond the fifth
		// entry are not searched.
		int size = 5;
		if (userList.mUserList.size() <= 5)
			size = userList.mUserList.size();
		int i;
		
		// Only the local teacher may act here. If not yet speaker, it revokes another speaker and
		// recalls speaker and run-course power. If already speaker without run-course, it stops
		// the assistant holding run-course and recalls that power.
		if (user1.type == UserList.USER_TYPE_TEACHER) {
			if (user1.userID == UserStatus.mMyUserID) {
				if ((user1.status & UserStatus.ST_SPEAKER) == 0) {
					recycleSpeakerVideoAudio(false);
					ActiveMeeting7Activity.nativeSetCGlobal_RecallSpeaker(0);
					ActiveMeeting7Activity.nativeSetCGlobal_RecallPower(UserStatus.ST_ASSIS_RUN_COURSE);
				} else {
					
				   if((user1.status & UserStatus.ST_ASSIS_RUN_COURSE) != 0)	return;
							

					for (i = 0; i < size; i++) {
						UserInfo user_find = userList.mUserList.get(i);
						if (user_find.type == UserList.USER_TYPE_ASSISTANT) {
							if ((user_find.status & UserStatus.ST_ASSIS_RUN_COURSE) != 0) {
								mContext.nativeCastUserVoice(user_find.userID, false);
								if (ActiveMeeting7Activity.m_roomtype == 0)
									mContext.nativeCastUserVideo(user_find.userID ,0, false);
								break;
							}
						}
					}
					ActiveMeeting7Activity.nativeSetCGlobal_RecallPower(UserStatus.ST_ASSIS_RUN_COURSE);
				}
			}
			else
			{
				// Tapping a different teacher only shows a tip.
				setTipText(mContext.getString(R.string.imm_noset_speaker_teacher3));					
				return;
			}
		}

		else if (user1.type == UserList.USER_TYPE_ASSISTANT) {
			// For the local assistant, the tap acts only when course running is on
			// (UserStatus.bRun_course) and the assistant is not already speaker.
			if (user1.userID == UserStatus.mMyUserID ) {
				if (UserStatus.bRun_course &&  ((user1.status & UserStatus.ST_SPEAKER) == 0)) {
					recycleSpeakerVideoAudio(false);
					ActiveMeeting7Activity.nativeSetCGlobal_RecallSpeaker(0);
				}
			}
			else
			{
				// For another assistant: if not speaker, it revokes the current speaker, grants
				// run-course and casts voice. If speaker without run-course, it grants it and
				// casts voice. If speaker with run-course, it stops voice and recalls run-course.
				if ((user1.status & UserStatus.ST_SPEAKER) == 0 ) {
					recycleSpeakerVideoAudio(false);
					ActiveMeeting7Activity.nativeSetCGlobal_RecallSpeaker(0);
					ActiveMeeting7Activity.nativeSetCGlobal_SetAssPower(user1.userID, UserStatus.ST_ASSIS_RUN_COURSE, true);
					mContext.nativeCastUserVoice(user1.userID, true);

				}
				else {
					if ((user1.status & UserStatus.ST_ASSIS_RUN_COURSE) == 0) {
						ActiveMeeting7Activity.nativeSetCGlobal_SetAssPower(user1.userID,UserStatus.ST_ASSIS_RUN_COURSE, true);
						mContext.nativeCastUserVoice(user1.userID, true);
						
					} else {
						mContext.nativeCastUserVoice(user1.userID, false);
						ActiveMeeting7Activity.nativeSetCGlobal_RecallPower(UserStatus.ST_ASSIS_RUN_COURSE);
					}
				}
			}				
		} 
		else {
			if (UserStatus.isAdminControl()) {
				if (user1 == null)
					return;
				// Revokes the current speaker, including a teacher or assistant since ignore_admin
				// is true. Then it marks ST_SPEAKER and casts voice, plus video channel 0 in room
				// type 0 under admin mode.
				if ((user1.status & UserStatus.ST_SPEAKER) == 0) {
					recycleSpeakerVideoAudio(true);
					ActiveMeeting7Activity.nativeUserStatus(user1.userID, UserStatus.ST_SPEAKER, true);
					mContext.nativeCastUserVoice(user1.userID, true);                                                                 
					int nChannel=0;
					if (ActiveMeeting7Activity.m_roomtype == 0 && UserStatus.bAdminMode)
						mContext.nativeCastUserVideo(user1.userID,nChannel, true);

					setTipText(mContext.getString(R.string.set_speaker_success1) + " "+user1.nickName+" "+ mContext.getString(R.string.set_speaker_success2));	
				} else {
					// Removing a speaker stops video channel 0 in room type 0 whether or not admin
					// mode is on.
					ActiveMeeting7Activity.nativeSetCGlobal_RecallSpeaker(0);
					mContext.nativeCastUserVoice(user1.userID, false);
					if (ActiveMeeting7Activity.m_roomtype == 0){
						int nChannel=0;
						mContext.nativeCastUserVideo(user1.userID,nChannel, false);
					}
					setTipText(mContext.getString(R.string.off_set_speaker_success1) + user1.nickName+ mContext.getString(R.string.off_set_speaker_success2));	
				}
			} else {
				setTipText(mContext.getString(R.string.only_compere_set_speaker));
				return;
			}
		}
	}
	
	/**
	 * For the local user, every path shows a tip and calls SetVoiceSpeak, except a raised hand in
	 * controlled mode, which only gets a wait tip. For any other user, only the admin can toggle
	 * the cast.
	 */
	public  void setAudio(UserInfo user1,int position){
		if (user1.userID == UserStatus.mMyUserID
				&& (user1.status & UserStatus.ST_VOICECAST) != 0) {
			setTipText(user1.nickName
					+ mContext.getString(R.string.voice_close));
			mContext.SetVoiceSpeak();
			return;
		} 
		else if (user1.userID == UserStatus.mMyUserID && 
				(user1.status & UserStatus.ST_VOICECAST) == 0 && UserStatus.bIsAdmin) 
		{
			setTipText(user1.nickName
						+ mContext.getString(R.string.voice_open));																									
			mContext.SetVoiceSpeak();
			return;
		}
		else if (user1.userID == UserStatus.mMyUserID
				&& (user1.status & UserStatus.ST_VOICECAST) == 0 && !UserStatus.bIsAdmin && UserStatus.bAdminMode && !UserStatus.bSpeakFreeMode) {
			// In controlled, non-free mode, a non-speaker without a raised hand gets a hint tip
			// and SetVoiceSpeak still runs. A raised hand only waits, and a speaker opens voice.
			if ((user1.status & UserStatus.ST_SPEAKER) == 0
					&& (user1.status & UserStatus.ST_HANDUP) == 0) {
				setTipText(user1.nickName
						+ mContext.getString(R.string.please_at_main_checked_btn_speaker));
				mContext.SetVoiceSpeak();
				return;
			} 
			else if((user1.status & UserStatus.ST_HANDUP) != 0)
			{
				setTipText(mContext.getString(R.string.tv_wait_admin_agreewith_speak));
				return;
			}
			else {
				setTipText(user1.nickName
						+ mContext.getString(R.string.voice_open));
				mContext.SetVoiceSpeak();
				return;
			}																																	
		} 
		else if (user1.userID == UserStatus.mMyUserID
				&& (user1.status & UserStatus.ST_VOICECAST) == 0 && !UserStatus.bIsAdmin && UserStatus.bAdminMode && UserStatus.bSpeakFreeMode) {
			if ((user1.status & UserStatus.ST_VOICECAST) == 0) {
				setTipText(user1.nickName
						+ mContext.getString(R.string.voice_open));
				mContext.SetVoiceSpeak();
				return;
			} else {
				setTipText(user1.nickName
						+ mContext.getString(R.string.voice_close));
				mContext.SetVoiceSpeak();
				return;
			}																																							
		}

		else if ((user1.userID == UserStatus.mMyUserID)	&& (!UserStatus.bIsAdmin) && (!UserStatus.bAdminMode)) {
			if ((user1.status & UserStatus.ST_VOICECAST) == 0) {
				setTipText(user1.nickName
						+ mContext.getString(R.string.voice_open));
				mContext.SetVoiceSpeak();
				return;
			} else {
				setTipText(user1.nickName
						+ mContext.getString(R.string.voice_close));
				mContext.SetVoiceSpeak();
				return;
			}
		}
		else {
			// The admin toggles the other user's voice cast from the ST_VOICECAST bit.
			if (UserStatus.bIsAdmin) {
				if ((user1.status & UserStatus.ST_VOICECAST) != 0) {
					setTipText(user1.nickName
							+ mContext.getString(R.string.voice_close));
					mContext.nativeCastUserVoice(user1.userID, false);
					return;
				} else {
					// A raised hand is lowered before voice is opened, so the user does not show
					// both states.
					if ((user1.status & UserStatus.ST_HANDUP) != 0)
						ActiveMeeting7Activity.nativeUserStatus(user1.userID,
								UserStatus.ST_HANDUP, false);
					setTipText(user1.nickName
							+ mContext.getString(R.string.voice_open));

					mContext.nativeCastUserVoice(user1.userID, true);
				}
			} else {
				setTipText(mContext.getString(R.string.only_compere_open_or_close_voice));
			}
		}
	}
	
	/**
	 * Chooses channels by capture count: more than two captures at row 0 toggles each capture from
	 * index 1, while more than two or exactly two elsewhere toggles mainVidCap. Fewer than two
	 * toggles channel 0 by ST_VIDEOCAST. When SetCastUserVideo returns false, nativeOpenCloseVideo
	 * runs and the tip says stop if isShowing, start otherwise.
	 */
	public void SetAdminMode(UserInfo user1,int position) {
		UserInfo user;
		boolean isTrue ;
		user = user1;
		if (user.getCapCount() > 2) {
			if (position == 0) {
				for (int i = 1; i < user.getCapCount(); i++) {
					isTrue = SetCastUserVideo(user, user.userID, user.getCapArray().get(i).getChannel(), true);
					if(!isTrue)
					{
						mContext.nativeOpenCloseVideo(user.userID,user.getCapArray().get(i).getChannel());
						if(user.isShowing)
						{
							setTipText(user.nickName+ mContext.getString(R.string.video_stop));
						}
						else
						{
							setTipText(user.nickName+ mContext.getString(R.string.video_start));
						}
					}
						
				}
				return;
			}
			isTrue = SetCastUserVideo(user, user.userID,
					user.getUos().mainVidCap, true);
			if(!isTrue)
			{
				int channel = user.getUos().mainVidCap;
				mContext.nativeOpenCloseVideo(user.userID,channel);
				if(user.isShowing)
				{
					setTipText(user.nickName+ mContext.getString(R.string.video_stop));
				}
				else
				{
					setTipText(user.nickName+ mContext.getString(R.string.video_start));
				}
				Log.i("meetinggridview", "user.userID="+user.userID+"   cannel="+channel);
			} 
		} else if (user.getCapCount() == 2) {
			int channel;
			channel = user.getUos().mainVidCap;
			Log.i("meetinggridview", "user.userID="+user.userID+"   cannel="+channel);
			isTrue = SetCastUserVideo(user, user.userID, channel, true);
			if(!isTrue)
			{
				mContext.nativeOpenCloseVideo(user.userID,channel);
				if(user.isShowing)
				{
					setTipText(user.nickName+ mContext.getString(R.string.video_stop));
				}
				else
				{
					setTipText(user.nickName+ mContext.getString(R.string.video_start));
				}
			}
		} else {
			isTrue = SetCastUserVideo(user, user.userID, 0, false);
			if(!isTrue)
			{
				mContext.nativeOpenCloseVideo(user.userID,0);
				if(user.isShowing)
				{
					setTipText(user.nickName+ mContext.getString(R.string.video_stop));
				}
				else
				{
					setTipText(user.nickName+ mContext.getString(R.string.video_start));
				}
			}
				
		}			
	}
	
	/**
	 * Acts only for the admin in admin mode and returns false otherwise. It toggles each capture
	 * whose channel equals userchannel by that capture's isShowing, reading uos.arrVidCap at the
	 * same index. Without more info it toggles by ST_VIDEOCAST. Returns true even when no channel
	 * matched.
	 */
	public boolean SetCastUserVideo(UserInfo user, int userID,int userchannel,
			boolean isMoreInfo) {
		if (UserStatus.bAdminMode && UserStatus.bIsAdmin) {
			if (isMoreInfo) {
				for (int i = 0; i < user.getCapArray().size(); i++) {
					if (user.getCapArray().get(i).getChannel() == userchannel) {
						if (user.uos.arrVidCap.get(i).isShowing())
							mContext.nativeCastUserVideo(userID,userchannel, false);
						else
							mContext.nativeCastUserVideo(userID,userchannel, true);
					}
				}
			} else {
				if ((user.status & UserStatus.ST_VIDEOCAST) != 0) {
					mContext.nativeCastUserVideo(userID, userchannel, false);
				} else {
					mContext.nativeCastUserVideo(userID,userchannel, true);
				}
			}
			return true;
		} else
			return false;

	}
	
	/**
	 * Cancels any pending clear before scheduling a new one, so the latest tip always stays for a
	 * full 3000 ms. The TimerTask runs off the UI thread, so the clear is posted to timerHandler.
	 */
	public void  setTipText(String text){
		tip_message_text.setText(text);
		if(timer!=null){
			timer.cancel();
		}
		timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				Message message=new Message();
				message.what = 1;
				timerHandler.sendMessage(message);
			}
		};
		timer.schedule(task, 3000);
	}
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reads the position and role written by getView and looks the user up in the current
			// list, so the list must not have shrunk since the bind.
			int position = Integer.valueOf((String)(v.getTag(R.string.TAG_Position)));
			
			String who  = (String) v.getTag(R.string.TAG_Status);
			
			UserInfo user;
			user = userList.mUserList.get(position);
			
			if(who.equals(TAG_VIDEO)){
				if(ActiveMeeting7Activity.m_roomtype == 1)
				{					
					setTipText("合屏模式下不能设置视频");
					return;
				}
				// CALLPHONE users are ignored for video, audio and speaker taps alike.
				if(user.type == UserList.USER_TYPE_CALLPHONE)		return;
				if(user.userID!=UserStatus.mMyUserID){
					// No camera and no cast gives a tip. Admin in admin mode always toggles, no
					// admin mode needs ST_HAVE_CAMERA, and a non-admin in admin mode needs
					// ST_VIDEOCAST.
					if((user.status & UserStatus.ST_HAVE_CAMERA) == 0 && (user.status & UserStatus.ST_VIDEOCAST) == 0)
					{
						setTipText(user.nickName+mContext.getString(R.string.video_isnull));
					}
					else if (UserStatus.bIsAdmin && UserStatus.bAdminMode) {
						SetAdminMode(user,position);
					} 
					else if (!UserStatus.bAdminMode) {
						if ((user.status & UserStatus.ST_HAVE_CAMERA) != 0)
							SetAdminMode(user,position);
					} 
					else
					{
						if ((user.status & UserStatus.ST_VIDEOCAST) != 0){
							SetAdminMode(user,position);
						}
					}
				}
				else{
					// For the local user, the tip follows the bottom checkbox, the checkbox is
					// flipped, and an OPEN_CLOSE_VIDEO command bundle is posted to the activity's
					// handler.
					if(mContext.check_video_bottom.isChecked())
					{
						setTipText(user.nickName+ mContext.getString(R.string.video_stop));
					}
					else
					{
						setTipText(user.nickName+mContext.getString(R.string.video_start));
					}
					mContext.check_video_bottom.setChecked(!mContext.check_video_bottom.isChecked());
					Bundle bundle = new Bundle();
					Message msg = new Message();
					bundle.putString("CMD", "OPEN_CLOSE_VIDEO");
					msg.setData(bundle);
					ActiveMeeting7Activity.mHandler.sendMessage(msg);
				}
			}
			else if (who.equals(TAG_AUDIO) ) {
				
				if(user.type == UserList.USER_TYPE_CALLPHONE)		return ;
				setAudio(user,position);
			}
			//speaker
			else if(who.equals(TAG_SPEAKER))
			{										
				if(user.type == UserList.USER_TYPE_CALLPHONE)		return;
				// Also requires admin control here, in addition to the checks inside setSpeaker.
				if(UserStatus.isAdminControl())				setSpeaker(user,position);
			}	
		}
	};
	View.OnFocusChangeListener focus_listener = new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			int  position = Integer.valueOf((String)(v.getTag(R.string.TAG_Position)));
			String who =  ((String) v.getTag(R.string.TAG_Status));
			Log.i("TAG_Status", who+"---"+position);
			// Assumes the icon sits two levels below the row's LinearLayout; changing that nesting
			// breaks this cast.
			LinearLayout bg= (LinearLayout) v.getParent().getParent();
			if (hasFocus) 
			{																														
				// Row 0 never records focus and keeps the normal background.
				if(position == 0)
				{
					itemHasFocus = false;
					bg.setBackgroundResource(R.drawable.user_list_item_bg);
					return;
				}
				// Skipped while a restore is pending, so focus events fired by getView's own
				// requestFocus calls do not replace the saved uid and tag.
				if(!focusNotify)
				{
					uid = userList. mUserList.get(position).userID;
					// Passes the adapter's own list back, so only uid actually changes here.
					setUid(uid, userList.mUserList);	
					itemHasFocus = true;
					if(who.equals(TAG_AUDIO))		{
						focusTag = TAG_AUDIO;
						
					} 
					else if (who.equals(TAG_VIDEO)) {
						focusTag=TAG_VIDEO;
						
					} else if (who.equals(TAG_SPEAKER)) {
						focusTag = TAG_SPEAKER;
					}
				}
				bg.setBackgroundResource(R.drawable.user_list_item_bg_checked);	
			}
		
			else
			{
				itemHasFocus = false;
				bg.setBackgroundResource(R.drawable.user_list_item_bg);	
			}
				
		}
	};
	
	/**
	 * Bound to the looper of the thread that builds the adapter. On what 1 it clears the tip and
	 * drops the timer.
	 */
	Handler timerHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what) 
			{
			case 1:
				{
					tip_message_text.setText("");	
					if(timer!=null){
						timer.cancel();
						timer = null;
					}
					break;
				}
			}
			super.handleMessage(msg);
		};																																							
	};																																				
	
	/**
	 * Replaces the backing list as well as uid, so the next getView reads the new list.
	 */
	public void setUid(int uid,List<UserInfo> mUserList) {
		this.uid = uid;
		userList.mUserList = mUserList;
	}
	
	/**
	 * Returns the last index whose userID equals uid. For example, with uid 7 and ids [3, 7, 9] it
	 * returns 1; if 7 is absent, it returns the previous result.
	 */
	public int getCurrentPosition() {

		for(int i = 0 ;i < userList.mUserList.size();i++) {
			if(this.uid == userList.mUserList.get(i).userID) {
				currentPosition = i;
			}
		}
		return currentPosition;
	}
	
	/**
	 * Arms the one-shot focus restore before the refresh that triggers getView. Exceptions from
	 * the base notify are only logged.
	 */
	public void notifyDataSetChanged() {
		focusNotify = true;
		try {
			super.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
