/*
 * Keeps the meeting's participant list in display order and decodes the binary packets that
 * create, update and remove participants. The parser methods read fields from byte arrays with
 * UDPServer.toIntegerLE and return UserInfo or UserOtherStatus objects; callers then pass them to
 * addUser, setUserOtherStatus, onSetStatus or removeUserById. addUser is the single insertion
 * point and places each user by role, then by the current sort type. Role changes and status flags
 * are reported to the UI by posting Messages with a "CMD" string to
 * ActiveMeeting7Activity.mHandler. The own user is identified throughout by comparing against
 * UserStatus.mMyUserID.
 */
package com.privivia.android.ActiveMeeting7;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UserList {
	
	private static final String TAG="UserList";
	/**
	 * Role codes compared against UserInfo.type, which comes straight from the packet's type
	 * field.
	 */
	public static final int USER_TYPE_TEACHER		= 0x00000001;
	public static final int USER_TYPE_STUDENT		= 0x00000002;
	public static final int USER_TYPE_ASSISTANT		= 0x00000003;
	public static final int USER_TYPE_CALLPHONE		= 0x00000009;
	public static final int USER_TYPE_IPHONE		= 0x0000000B;
	public static final int USER_TYPE_IPAD			= 0x0000000C;
	public static final int USER_TYPE_APAD			= 0x0000000F; 
	public static final int USER_TYPE_WPAD			= 0x00000010;
	
	public static final int USERLIST_SORT_TYPE_NONE = 0;
	public static final int USERLIST_SORT_TYPE_ID = 1;
	public static final int USERLIST_SORT_TYPE_NICKNAME = 2;
	
	public static final int USER_TYPE_APHONE 		= 13;
	public static final int USER_TYPE_WPHONE 		= 14;

	/**
	 * Read by addUser on every insertion, so it must be updated before entries are re-added during
	 * a re-sort.
	 */
	private int mSortType = USERLIST_SORT_TYPE_NICKNAME;
	/**
	 * Public and handed out by getUserList, so outside code shares the same ordered list that
	 * addUser maintains.
	 */
	public List<UserInfo> mUserList = null ;
	public ActiveMeeting7Activity mContext;

	public UserList(Context context){
		mContext = (ActiveMeeting7Activity)context;
		mUserList = new ArrayList<UserInfo>();
	}
	
	/**
	 * Copies each UserInfo with the copy constructor and re-inserts it through addUser, so the new
	 * list is ordered by this object's default nickname sort, not by the source's sort type, and
	 * teacher or assistant entries post their handler messages again.
	 */
	public UserList(Context context ,UserList ulist){
		mContext = (ActiveMeeting7Activity)context;
		mUserList = new ArrayList<UserInfo>();
		int size = ulist.mUserList.size();
		for(int i = 0; i < size; i++){
			UserInfo user = new UserInfo(ulist.mUserList.get(i));
			addUser(user);
		}
	}
	
	
	/**
	 * Looks up the own entry by UserStatus.mMyUserID; returns false when the own user is not in
	 * the list yet.
	 */
	public boolean isUSER_TYPE_TEACHER() {
		if (mUserList != null && mUserList.size() > 0) {
			int len = mUserList.size();
			for (int i = 0; i < len; i++) {
				if (mUserList.get(i).userID == UserStatus.mMyUserID) {
					return mUserList.get(i).type == USER_TYPE_TEACHER;
				}
			}		
		}
		return false;
	}
	
	public boolean isASSISTANT() {
		if (mUserList != null && mUserList.size() > 0) {
			int len = mUserList.size();
			for (int i = 0; i < len; i++) {
				if (mUserList.get(i).userID == UserStatus.mMyUserID) {
					return mUserList.get(i).type == USER_TYPE_ASSISTANT;
				}
			}		
		}
		return false;
	}
	
	/**
	 * Tests the ST_SPEAKER bit of the own entry's status, not its role type.
	 */
	public boolean isSpeaker() {
		if (mUserList != null && mUserList.size() > 0) {
			int len = mUserList.size();
			for (int i = 0; i < len; i++) {
				if (mUserList.get(i).userID == UserStatus.mMyUserID) {
					return (mUserList.get(i).status & UserStatus.ST_SPEAKER)
							== UserStatus.ST_SPEAKER;
				}
			}		
		}
		return false;
	}
	
	public List<UserInfo> getUserList(){
		return mUserList;
	}
	
	/**
	 * Replaces the reference without reordering, so the given list must already be in the order
	 * addUser expects.
	 */
	public void setUserList(List<UserInfo> userList){
		this.mUserList = userList;
	}
	
	public void setUserOtherStatus(UserOtherStatus uos){
		UserInfo user = getUserById(uos.userID);
		if(user != null){
			user.setUos(uos);
		}
	}

	/**
	 * Skips ids that are already present; addUser only rejects duplicates itself in some branches,
	 * so this check is what prevents double entries here.
	 */
	public void addUserList(List<UserInfo> userList){
		for(UserInfo user : userList){
			if(getUserById(user.userID) == null){
				addUser(user);
			}
		}
	}
	
	public int getSortType(){
		return mSortType;
	}
	
	/**
	 * Only a change of type triggers sort; sort repeats the same equality check.
	 */
	public void setSortType(int type){
		if(mSortType!=type){
			sort(type);	
		}
	}

	public UserInfo getUserById(int id) {
		UserInfo user = null;
		for (Iterator<UserInfo> iterator = mUserList.iterator(); iterator.hasNext();) {
			user = iterator.next();
			if (user.userID==id) {
				return user;
			}
		}
		return null;
		
	}

	/**
	 * Insertion position is chosen by the first matching rule: teachers go to index 0, assistants
	 * after teachers and before the first student-like entry, speakers before the first student,
	 * the own user after the leading teachers, assistants and speakers, and everyone else after
	 * those groups in mSortType order. Teacher and assistant insertions also post a "bIsAdmin"
	 * command to the activity handler.
	 */
	public void addUser(UserInfo user){
		if(user == null){
			return;
		}
		int location=0;
		int size = mUserList.size();
		UserInfo temp;
		
		Collator collator = Collator.getInstance();
		// Location stays 0 in this branch, so a teacher is always inserted at the head; bIsAdmin
		// is set from whether this teacher is the own user.
		if (user.type == UserList.USER_TYPE_TEACHER) {//主讲
			if (user.userID == UserStatus.mMyUserID) {
				UserStatus.bIsAdmin = true;
			} else {
				UserStatus.bIsAdmin = false;
			}
			Message tMsg = new Message();
			Bundle tBundle = new Bundle();
			tBundle.putString("CMD","bIsAdmin");
			tMsg.setData(tBundle);
			ActiveMeeting7Activity.mHandler.sendMessage(tMsg);
			
		} else if (user.type == UserList.USER_TYPE_ASSISTANT) {//助教
			if (user.userID == UserStatus.mMyUserID) {
				Message tMsg = new Message();
				Bundle tBundle = new Bundle();
				tBundle.putString("CMD", "bIsAdmin");
				tMsg.setData(tBundle);
				ActiveMeeting7Activity.mHandler.sendMessage(tMsg);
			}
			// If no student, APHONE, IPAD or IPHONE entry is found, location keeps the value left
			// by the last teacher match, or 0.
			for (int i = 0; i < size; i++) {
				temp = mUserList.get(i);
				if (temp.type == UserList.USER_TYPE_TEACHER) {//主讲
					location = i + 1;
					continue;
				} else if (temp.type == UserList.USER_TYPE_STUDENT
						|| temp.type == UserList.USER_TYPE_APHONE
						|| temp.type == UserList.USER_TYPE_IPAD
						|| temp.type == UserList.USER_TYPE_IPHONE) {//学生
					location = i;
					break;
				} else {
					// Other entry types are ordered among themselves; with sort type NONE they are
					// passed over without moving location.
					if (mSortType == USERLIST_SORT_TYPE_NONE) {
						continue;
					} else if (mSortType == USERLIST_SORT_TYPE_ID) {
						if (temp.userID == user.userID) {
							// An entry with the same id is replaced in place instead of being
							// added twice.
							mUserList.set(i, user);
							return;
						} else if (temp.userID > user.userID) {
							location = i;
							break;
						}
					} else if (mSortType == USERLIST_SORT_TYPE_NICKNAME) {
						if (collator.compare(temp.nickName, user.nickName) == 0) {
							if (temp.userID == user.userID) {
								mUserList.set(i, user);
								return;
							} else if (temp.userID > user.userID) {
								location = i;
								break;
							}
						} else if (collator.compare(temp.nickName, user.nickName) > 0) {
							location = i;
							break;
						}					
					}
				}
			}
			
		} else if (user.status!=0 && (user.status & UserStatus.ST_SPEAKER) != 0) {//放到主持人队列首位
			// Location becomes the index of the first student entry, or size when there is none,
			// so the speaker ends up at the end of the non-student group; on an empty list it is
			// 0.
			for (int i = 0; i < size; i++) {
				if(mUserList.get(i).type == UserList.USER_TYPE_STUDENT){
					location = i;
					break;
				}
				location = i + 1;
			}
			
		}else if (user.userID == UserStatus.mMyUserID) {//当前登录者放在主讲、助教和主持人之后
			// Stops at the first entry that is not a teacher, assistant or speaker; for example
			// with [teacher, speaker, student] location ends at 2.
			for (int i = 0; i < size; i++) {
				temp = mUserList.get(i);
				if (temp.type == UserList.USER_TYPE_TEACHER) {
					location = i + 1;
					continue;
				}
				if (temp.type == UserList.USER_TYPE_ASSISTANT) {
					location = i + 1;
					continue;
				}
				if(temp.status!=0 && (temp.status & UserStatus.ST_SPEAKER) != 0){
					location = i + 1;
					continue;
				}
				
				location = i;

				break;
			}
			
		} else {
			
			// Skips over the leading teacher, assistant, speaker and own entries, then applies the
			// sort order to the rest. Example with nickname sort and [teacher, Alice, Carol],
			// adding Bob: the teacher gives location 1, Alice sorts before Bob and gives 2, Carol
			// sorts after Bob and breaks with location 2.
			for (int i = 0; i < size; i++) {
				temp = mUserList.get(i);
				if (temp.type == UserList.USER_TYPE_TEACHER) {
					location = i + 1;
					continue;
				}
				if (temp.type == UserList.USER_TYPE_ASSISTANT) {
					location = i + 1;
					continue;
				}
				if(temp.status!=0 && (temp.status & UserStatus.ST_SPEAKER) != 0){
					location = i + 1;
					continue;
				}
				if(temp.userID == UserStatus.mMyUserID){
					location = i + 1;
					continue;
				}
				
				if(mSortType == USERLIST_SORT_TYPE_NONE){
					location = i;
					break;
				}else if(mSortType == USERLIST_SORT_TYPE_ID){
					// A matching id returns without inserting, so re-adding an existing user in
					// this branch is a no-op.
					if(temp.userID == user.userID){//重复不添加
						return;
					} else if ( temp.userID > user.userID ) {
						location = i;
						break;
					} else {
						location = i + 1;
					}
				}else if(mSortType == USERLIST_SORT_TYPE_NICKNAME){
					// Equal nicknames with different ids are inserted before the existing entry;
					// the same nickname and id is treated as a duplicate.
					if(collator.compare(temp.nickName, user.nickName) == 0){
						if(temp.userID == user.userID){//重复不添加
							return;
						} else {
							location = i;
							break;
						}
					}else if(collator.compare(temp.nickName, user.nickName) > 0){
						location = i;
						break;
					} else {
						location = i + 1;
					}					
				} else {
					location = i + 1;
				}
			}
		}

		// List.add shifts later entries right; location is always between 0 and size because it is
		// only ever set to i or i + 1.
		mUserList.add(location, user);
		Log.d(TAG,"addUser location:"+location + user.nickName);
	}
	
	public UserInfo removeUserById(int id) {
		UserInfo user = getUserById(id);
		if (user != null) {
			mUserList.remove(user);
		}
		
		return user;
	}

	/**
	 * Sets mSortType before moving anything so addUser re-inserts by the new order. Makes one
	 * forward pass: each entry that compares lower than its predecessor is removed and re-added
	 * through addUser, which keeps the size unchanged. Type NONE only records the type and leaves
	 * the order as is.
	 */
	public void sort(int type){
		if(type==mSortType)
			return;
		mSortType = type;

		if(mSortType == USERLIST_SORT_TYPE_NONE){
			return;
		}
		int size = mUserList.size();
		UserInfo userCur;
		UserInfo userPrev;
		Collator collator = Collator.getInstance();
		for(int i = 1; i < size; i++){
			userCur = mUserList.get(i);
			userPrev = mUserList.get(i-1);
			if(type == USERLIST_SORT_TYPE_ID){
				if(userCur.userID < userPrev.userID){
					mUserList.remove(i);
					addUser(userCur);
				}
			}
			else if(type == USERLIST_SORT_TYPE_NICKNAME){
				if(collator.compare(userCur.nickName, userPrev.nickName)<0){

					mUserList.remove(i);
					addUser(userCur);
				}
			}

		}
		
	}
	
	/**
	 * Packet layout is a user count, then per user seven 4-byte fields (userID, status,
	 * vidCapStatus, nCapCount, type, utpEx, name length) followed by the name bytes. A user with a
	 * 5-byte name therefore takes 28 + 5 = 33 bytes. Returns null when nLen is 0.
	 */
	public List<UserInfo>  onGetUserListData(byte[] lpData , int nLen)
	{
		int nOff = 0;
		byte[] c = new byte[4];
		List<UserInfo> userList = null;
		if (nLen == 0)
			return null;
		if (userList == null){
			userList = new ArrayList<UserInfo>();
		}
		
		System.arraycopy(lpData, nOff, c, 0, 4);nOff+=4;
		int nCount = UDPServer.toIntegerLE(c);
		for(int i = 0; i < nCount ; i ++)
		{
			UserInfo user = new UserInfo();
			System.arraycopy(lpData, nOff, c, 0, 4);nOff+=4;
			user.userID = UDPServer.toIntegerLE(c);
			
			System.arraycopy(lpData, nOff, c, 0, 4);nOff+=4;
			user.status = UDPServer.toIntegerLE(c);
			
			System.arraycopy(lpData, nOff, c, 0, 4);nOff+=4;
			user.vidCapStatus = UDPServer.toIntegerLE(c);
					
			System.arraycopy(lpData, nOff, c, 0, 4);nOff+=4;
			user.nCapCount = UDPServer.toIntegerLE(c);
			
			System.arraycopy(lpData, nOff, c, 0, 4);nOff+=4;
			user.type = UDPServer.toIntegerLE(c);
			
			System.arraycopy(lpData, nOff, c, 0, 4);nOff+=4;
			user.utpEx = UDPServer.toIntegerLE(c);
			Log.i(TAG, "user.utpEx="+user.utpEx+" nCount:"+nCount);
			
			System.arraycopy(lpData, nOff, c, 0, 4);nOff+=4;
			int nNameLen = UDPServer.toIntegerLE(c);
			// A negative length or one longer than the remaining bytes stops parsing; users
			// decoded before it are still returned.
			if (nNameLen < 0 || nNameLen > nLen - nOff)
				break;
			byte[] cName = new byte[nNameLen];
			System.arraycopy(lpData,nOff,cName,0,nNameLen);nOff+=nNameLen;
			if(nNameLen>0){
				try {
					user.nickName = ActiveMeeting7Activity.localHelper.getStringFromeServerString(cName,0,nNameLen);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Keeps the activity's own display name in step with the name the server reports.
				if(user.userID == UserStatus.mMyUserID){
					mContext.mUserName = user.nickName;
				}
			}

			if (userList!=null){
				// Entries with status 0 are decoded but left out of the returned list.
				if(user.status != 0){
					userList.add(user);
				}
			}
		}
		
		return userList;
	}
	
	/**
	 * Reads the same six 4-byte fields as one user-list record; the name length and name are read
	 * only when bytes remain after those 24, otherwise nickName stays empty.
	 */
	public UserInfo onUserLogin(byte[] lpData , int nLen) {
		int nOff = 0;
		byte[] c = new byte[4];
		UserInfo user = null;
		if (nLen == 0)
			return null;
		user = new UserInfo();
		System.arraycopy(lpData, nOff, c, 0, 4);nOff+=4;
		user.userID = UDPServer.toIntegerLE(c);
		
		System.arraycopy(lpData, nOff, c, 0, 4);nOff+=4;
		user.status = UDPServer.toIntegerLE(c);
		
		System.arraycopy(lpData, nOff, c, 0, 4);nOff+=4;
		user.vidCapStatus = UDPServer.toIntegerLE(c);
				
		System.arraycopy(lpData, nOff, c, 0, 4);nOff+=4;
		user.nCapCount = UDPServer.toIntegerLE(c);

		System.arraycopy(lpData, nOff, c, 0, 4);nOff+=4;
		user.type = UDPServer.toIntegerLE(c);
		
		System.arraycopy(lpData, nOff, c, 0, 4);nOff+=4;
		user.utpEx = UDPServer.toIntegerLE(c);

		if ( nOff < nLen ) {
			System.arraycopy(lpData, nOff, c, 0, 4);
			nOff+=4;
			int nNameLen;
			nNameLen = UDPServer.toIntegerLE(c);
			
			byte[] cName = new byte[nNameLen];
			System.arraycopy(lpData,nOff,cName,0,nNameLen);nOff+=nNameLen;
			if(nNameLen>0){
				try {
					user.nickName = ActiveMeeting7Activity.localHelper.getStringFromeServerString(cName,0,nNameLen);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(user.userID == UserStatus.mMyUserID){
				mContext.mUserName = user.nickName;
			}
		}
		
		return user;
	}
	
	/**
	 * The first 4-byte field is the user id; returns -1 when nLen is zero or negative.
	 */
	public int onUserLogout(byte[] lpData , int nLen) {
		int nOff = 0;
		byte[] c = new byte[4];
		int userID = -1;
		if (nLen <= 0)
			return -1;
		
		System.arraycopy(lpData, nOff, c, 0, 4);nOff+=4;
		userID = UDPServer.toIntegerLE(c);
		return userID;
	}

	/**
	 * Finds the user by id and returns false when the list is empty or no id matches. Only the
	 * first flag present in nStatus is handled, checked in the order screencast, assistant
	 * run-course, hand-up, voicecast, videocast, camera, speaker; bSet 1 sets that bit and any
	 * other value clears it.
	 */
	public Boolean onSetStatus(int userID, int nStatus, int bSet) {
		UserInfo user = null;
		int nSize = mUserList.size();
		
		int i = 0;
		for(i=0;i<nSize;i++)
		{
			user = mUserList.get(i);
			if(user.userID == userID)
			{
				break;
			}
			else if(i == nSize - 1)
			{
				return false;
			}
		}
			
		if(user == null)
		    return false;
		
		boolean result = false;
		if((UserStatus.ST_SCREENCAST & nStatus)!=0) {//桌面演示 选中
			if(bSet == 1) {
				user.status |= UserStatus.ST_SCREENCAST;
			} else { 
				user.status &= ~UserStatus.ST_SCREENCAST;
			}
			result = true;
		} else if((UserStatus.ST_ASSIS_RUN_COURSE & nStatus)!=0) {
			if(bSet == 1) {
				user.status |= UserStatus.ST_ASSIS_RUN_COURSE;
			} else {
				user.status &= ~UserStatus.ST_ASSIS_RUN_COURSE;
				// Clearing run-course for the own user, when that user is an assistant or teacher,
				// posts "mHandlerST_ASSIS_RUN_COURSE" to the activity handler.
				if (user.userID == UserStatus.mMyUserID) {
					if (user.type == UserList.USER_TYPE_ASSISTANT
							|| user.type == UserList.USER_TYPE_TEACHER) {
						Message tMsg = new Message();
						Bundle tBundle = new Bundle();
						tBundle.putString("CMD","mHandlerST_ASSIS_RUN_COURSE");
						tMsg.setData(tBundle);
						ActiveMeeting7Activity.mHandler.sendMessage(tMsg);
					}
				}
			}
			result = true;
		} else if((UserStatus.ST_HANDUP & nStatus)!=0) {//举手
			if(bSet == 1) {
				user.status |= UserStatus.ST_HANDUP;
			} else { 
				user.status &= ~UserStatus.ST_HANDUP;
			}
			
			Message tMsg1 = new Message();
			Bundle tBundle1 = new Bundle();
			tBundle1.putString("CMD","ST_HANDUP_MSG");
			tBundle1.putString("usernamehandup", user.nickName);
			tMsg1.setData(tBundle1);
			ActiveMeeting7Activity.mHandler.sendMessage(tMsg1);
			
			// Marks the hand-up change for the activity in addition to posting the nickname in the
			// handler message.
			ActiveMeeting7Activity.m_ST_handup_change = true;
			result = true;
		} else if((UserStatus.ST_VOICECAST & nStatus)!=0) {
			if(bSet == 1) {
				user.status |=UserStatus.ST_VOICECAST;
			} else { 
				
				user.status &=~ UserStatus.ST_VOICECAST;
			}
			Message tMsg1 = new Message();
			Bundle tBundle1 = new Bundle();
			tBundle1.putString("CMD","PlayVolumeData");
			tBundle1.putInt("VOLUME", 0);
			tMsg1.setData(tBundle1);
			ActiveMeeting7Activity.mHandler.sendMessage(tMsg1);
			result = true;
		} else if((UserStatus.ST_VIDEOCAST & nStatus)!=0) {
			if(bSet == 1) {
				user.status |= UserStatus.ST_VIDEOCAST;
				// Turning videocast on also marks the user as showing; turning it off leaves
				// isShowing unchanged.
				user.setShowing(true);
			} else { 
				user.status &= ~UserStatus.ST_VIDEOCAST;
				
			}
			Message tMsg1 = new Message();
			Bundle tBundle1 = new Bundle();
			tBundle1.putString("CMD","NOTIFY_USER_LIST22");
			tMsg1.setData(tBundle1);
			ActiveMeeting7Activity.mHandler.sendMessage(tMsg1);
			result = true;
		} else if((UserStatus.ST_HAVE_CAMERA & nStatus)!=0) {
			if(bSet == 1) {
				user.status |= UserStatus.ST_HAVE_CAMERA;
			} else { 
				user.status &= ~UserStatus.ST_HAVE_CAMERA;
				
			}
			Message tMsg1 = new Message();
			Bundle tBundle1 = new Bundle();
			tBundle1.putString("CMD","NOTIFY_USER_LIST22");
			tMsg1.setData(tBundle1);
			ActiveMeeting7Activity.mHandler.sendMessage(tMsg1);
			result = true;
		}else if((UserStatus.ST_SPEAKER & nStatus)!=0){//主持人
			if(bSet == 1) {
				user.status |= UserStatus.ST_SPEAKER;
			} else { 
				user.status &= ~UserStatus.ST_SPEAKER;
				
			}
			
			// Removing and re-adding moves the user in or out of the speaker group, since addUser
			// places speakers by the ST_SPEAKER bit.
			mUserList.remove(user);
			addUser(user);
			Log.d(TAG, "speaker:" + user.nickName + ", bSet:"+bSet);
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Needs at least 16 bytes for userID, capture bitmask, main capture and capture count. Builds
	 * the channel list with a leading "all video" entry on channel -1, then one entry per set bit
	 * below the count. Example: nCapStatus 5 (binary 101) with count 3 gives channels -1, 0 and 2,
	 * named with suffixes 1 and 3.
	 */
	public UserOtherStatus onUserOtherStatus(byte[] lpData , int nLen)
	{
		int nOff = 0;
		byte[] c = new byte[4];
		
		if (nLen < 16)
			return null;
		
		
		System.arraycopy(lpData, nOff, c, 0, 4);nOff+=4;
		int userID = UDPServer.toIntegerLE(c);
		
		System.arraycopy(lpData, nOff, c, 0, 4);nOff+=4;
		int nCapStatus = UDPServer.toIntegerLE(c);
		
		System.arraycopy(lpData, nOff, c, 0, 4);nOff+=4;
		int nMainVidCap = UDPServer.toIntegerLE(c);
				
		System.arraycopy(lpData, nOff, c, 0, 4);nOff+=4;
		int nCapCount = UDPServer.toIntegerLE(c);
		
		List<VideoShowInfo> arrVidCap = new ArrayList<VideoShowInfo>();
		arrVidCap.add(new VideoShowInfo(-1,mContext.getString(R.string.all_video),false));
		for(int i = 0; i < nCapCount; i++)
		{
			if ( (( 1 << i) & nCapStatus) == (1 << i))
			{
				arrVidCap.add(new VideoShowInfo( i,mContext.getString(R.string.video)+(i+1),false));
			}
		}
		
		// With exactly five captures and bit 4 set, the last entry, which is then channel 4, is
		// renumbered to channel 100.
		if(nCapCount == 5 && ( (( 1 << nCapCount-1) & nCapStatus) == (1 << nCapCount-1))){
			arrVidCap.get(arrVidCap.size()-1).setChannel(100);
		}
		UserOtherStatus uos = new UserOtherStatus( userID,  nCapStatus,  nMainVidCap,  nCapCount, arrVidCap);
		return uos;
	}
	
	public class UserInfo
	{
		int userID;
		int status;
		int vidCapStatus;
		int nCapCount;
		int type;
		int utpEx = -1;
		String nickName = "";
		UserOtherStatus uos;
		boolean isShowing = false;
		boolean isShowing1 = false;
		int isSpeaking = 0;
		int m_user_cx=0;
		int m_user_cy=0;
		int m_user_cw=0;
		int m_user_ch=0;
		public boolean m_showSpeakImg=false;
		public ImageView m_imgSpeakIcon;
		
		public ImageView getM_imgSpeakIcon() {
			return m_imgSpeakIcon;
		}

		public void setM_imgSpeakIcon(ImageView m_imgSpeakIcon) {
			this.m_imgSpeakIcon = m_imgSpeakIcon;
		}

		public UserInfo(){

		}
		/**
		 * Copies only id, status, type, nickname and the uos reference; the uos object is shared
		 * with the source, and the other fields keep their defaults, such as utpEx -1.
		 */
		public UserInfo(UserInfo userInfo){
			this.userID = userInfo.userID;
			this.status = userInfo.status;
			this.type = userInfo.type;

			this.nickName = new String(userInfo.nickName==null?"":userInfo.nickName);
			this.uos = userInfo.uos;
		}
		
		public void setShowing(boolean isShowing) {
			this.isShowing = isShowing;
		}

		public UserOtherStatus getUos() {
			return uos;
		}

		/**
		 * When the old status shows any channel and the new one has a different number of entries,
		 * the new status is installed and each channel keeps its old showing flag. When it shows a
		 * channel and the counts match, the old object is kept and the new one is not stored.
		 */
		public void setUos(UserOtherStatus uos) {
			//更新新的状态
			if(this.uos != null && this.uos.isShowing()){
				if(this.uos.arrVidCap.size()!=uos.arrVidCap.size()){
					UserOtherStatus temp = this.uos;
					this.uos = uos;
					// 保留旧状态中同一通道的显示状态
					int size = this.uos.arrVidCap.size();	
					for(int i=0;i<size;i++){
						VideoShowInfo vsi = temp.findByChannel(this.uos.arrVidCap.get(i).getChannel());
						if(vsi!=null){
							this.uos.arrVidCap.get(i).setShowing(vsi.isShowing());
						}
					}
				}
			}else{
				this.uos = uos;
			}
		}		
		
		public VideoShowInfo findByChannel(int nChannel){
			return uos!=null?uos.findByChannel(nChannel):null;
		}
		
		/**
		 * Refreshes the cached isShowing field from uos whenever uos exists, so the cached value
		 * only stands alone while uos is null.
		 */
		public boolean isShowing() {
			if(uos!=null){
				isShowing = uos.isShowing();
			}
			return isShowing;
		}
		
		/**
		 * Counts the entries of uos.arrVidCap, which include the leading "all video" entry, rather
		 * than reading nCapCount.
		 */
		public int getCapCount() {
			return uos!=null?uos.arrVidCap.size():0;
		}
		
		public List<VideoShowInfo> getCapArray() {
			return uos!=null? uos.arrVidCap:null;
		}			
	}
	
	public class UserOtherStatus
	{		
		int userID;
		int vidCapStatus;
		int mainVidCap;
		int captureCount;
		
		public int getMainVidCap() {
			return mainVidCap;
		}

		public void setMainVidCap(int mainVidCap) {
			this.mainVidCap = mainVidCap;
		}

		List<VideoShowInfo> arrVidCap;
		
		public UserOtherStatus(int uid){
			this.userID = uid;
			this.arrVidCap = new ArrayList<VideoShowInfo>();
		}
		
		public UserOtherStatus(int uid, int vidCapStatus,int mainVidCap, int capCount, List<VideoShowInfo> arrVidCap){
			this.userID = uid;
			this.vidCapStatus = vidCapStatus;
			this.mainVidCap = mainVidCap;
			this.captureCount = capCount;
			this.arrVidCap = arrVidCap;
		}
		/**
		 * Returns the first entry on the channel, or null, so the renumbered channel 100 must be
		 * searched as 100 and not 4.
		 */
		public VideoShowInfo findByChannel(int nChannel){
			for(VideoShowInfo vsi : arrVidCap){
				if(vsi.getChannel() == nChannel)
					return vsi;
			}
			return null;
		}
		
		/**
		 * True when any entry, including the "all video" one, is marked as showing.
		 */
		public boolean isShowing() {
			for(VideoShowInfo vsi : arrVidCap){
				if(vsi.isShowing())
					return true;
			}
			return false;
		}

	}
	public class VideoShowInfo {
		private String videoName;
		
		private boolean isShowing;
		
		private int nChannel;
		
		int m_user_cx=0;
		int m_user_cy=0;
		int m_user_cw=0;
		int m_user_ch=0;
		
		public VideoShowInfo(int nChannel,String videoName,boolean isShowing){
			this.nChannel = nChannel;
			this.videoName = videoName;
			this.isShowing = isShowing;
		}
		
		public void setShowing(boolean isShowing) {
			this.isShowing = isShowing;
		}
		
		public boolean isShowing() {
			return isShowing;
		}
		
		public void setChannel(int nChannel) {
			this.nChannel = nChannel;
		}
		
		public int getChannel() {
			return nChannel;
		}
		
		public String getVideoName() {
			return videoName;
		}
	}
}
