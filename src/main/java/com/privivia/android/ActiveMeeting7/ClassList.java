/*
 * Turns the server's binary room-list payload into ClassInfo records, replacing the previous list.
 * The payload starts with a 4-byte room count. Each record holds four ints, a name with its
 * length, a password with its length, and two more ints. Integers are decoded with
 * UDPServer.toIntegerLE. Parsing stops at the first record that does not fit in the payload, and
 * earlier records are kept.
 */
package com.privivia.android.ActiveMeeting7;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ClassList {

	public List<ClassInfo> roomList = null;
	private ActiveMeeting7Activity mContext;

	public ClassList(Context context) {
		mContext = (ActiveMeeting7Activity) context;
		roomList = new ArrayList<ClassInfo>();
	}

	public void OnGetRoomListData(byte[] byData, int nLen)
	{
		// A null or empty payload returns before the clear, so the old list stays; a payload
		// shorter than 4 bytes clears it and adds nothing.
		if (nLen <= 0 || byData == null)
			return;
		if( roomList.size() > 0)
			roomList.clear();
		int nLimit = Math.min(nLen, byData.length);
		if (nLimit < 4)
			return;
		int nRoomCount;
		int nOff = 0;
		// Scratch buffer for each field. Its size is nLen, and any name or password that passes
		// the bounds check fits, since that check caps it at nLimit - nOff.
		byte [] c = new byte[nLen];
		
		System.arraycopy(byData, nOff, c, 0, 4);
		nRoomCount = UDPServer.toIntegerLE(c);
		nOff+=4;
		
		// The count is not checked against the payload size. A negative count runs no iterations,
		// and a large one stops at the first bounds failure.
		for (int i = 0; i < nRoomCount; i++)
		{
			// Covers the four leading ints and the name length. A record with a 5-byte name and no
			// password takes 20 + 5 + 4 + 8 = 37 bytes.
			if (!hasBytes(nOff, 20, nLimit))
				break;
			ClassInfo sroom = new ClassInfo();
			System.arraycopy(byData, nOff, c, 0, 4);
			sroom.roomid = UDPServer.toIntegerLE(c);
			nOff+=4;
			System.arraycopy(byData, nOff, c, 0, 4);
			sroom.nOnlineUser = UDPServer.toIntegerLE(c);
			nOff += 4;
			System.arraycopy(byData, nOff, c, 0, 4);
			sroom.nTotalUser = UDPServer.toIntegerLE(c);
			nOff += 4;
			System.arraycopy(byData, nOff, c, 0, 4);
			sroom.nTOnline = UDPServer.toIntegerLE(c);
			nOff += 4;
			
			System.arraycopy(byData, nOff, c, 0, 4);
			int nNameLen = UDPServer.toIntegerLE(c);
			nOff += 4;
			if (!hasBytes(nOff, nNameLen, nLimit))
				break;
			if (nNameLen > 0)
			{
				System.arraycopy(byData, nOff, c, 0, nNameLen);
				// If decoding the name throws, roomName stays null and parsing goes on with the
				// rest of the record.
				try {

					sroom.roomName = ActiveMeeting7Activity.localHelper.getStringFromeServerString(c, 0, nNameLen);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			nOff += nNameLen;
			
			if (!hasBytes(nOff, 4, nLimit))
				break;
			System.arraycopy(byData, nOff, c, 0, 4);
			int nPassLen = UDPServer.toIntegerLE(c);
			nOff+=4;
			if (nPassLen > 0)
			{
				if (!hasBytes(nOff, nPassLen, nLimit))
					break;
				System.arraycopy(byData, nOff, c, 0, nPassLen);
				// Decoded with the platform default charset, unlike the name.
				sroom.roomPass = new String(c,0,nPassLen);
				nOff+=nPassLen;
			}else
			{
				sroom.roomPass = null;
			}
			if (!hasBytes(nOff, 8, nLimit))
				break;
			System.arraycopy(byData, nOff, c, 0, 4);
			sroom.roomtype = UDPServer.toIntegerLE(c);
			nOff+=4;
			System.arraycopy(byData, nOff, c, 0, 4);
			sroom.utp = UDPServer.toIntegerLE(c);
			nOff+=4;
			if(roomList !=null)
			roomList.add(sroom);
		}
	}

	/**
	 * Rejects negative counts and offsets. Comparing against nLimit - nOff avoids an overflowing
	 * nOff + nCount; for example, nOff 30, nCount 10 and nLimit 36 gives 10 <= 6, which is false.
	 */
	private static boolean hasBytes(int nOff, int nCount, int nLimit) {
		return nCount >= 0 && nOff >= 0 && nCount <= nLimit - nOff;
	}

	public void LoginRoom(int roomID) {

	}

	public class ClassInfo {

		int roomid;
		int nOnlineUser;
		int nTotalUser;
		int nTOnline;
		String roomName;
		/**
		 * Null when the record's password length is 0 or negative.
		 */
		String roomPass;
		int roomtype;
        int utp;
	}
}
