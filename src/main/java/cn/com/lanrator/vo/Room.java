/*
 * A meeting room record that can ride in an Intent through Parcelable. writeToParcel and the
 * private Parcel constructor must handle the fields in the same order and with the same types,
 * because the parcel carries no field names.
 */
package cn.com.lanrator.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 会议室：服务器roomInfo中的一项，可在Intent中传递
 */
public class Room implements Parcelable {
	public int roomId;
	public String roomName;
	public String roomPass;
	public String roomSubject; // 会议主题
	public String startTime; // yyyy-MM-dd HH:mm
	public String endTime;
	public int userRole;
	public int courseId; // 预约会议id
	public int isPermRoom; // 0：匿名加入
	public int isPermanent; // 1：永久会议

	public Room() {
	}

	/**
	 * Reads back in exactly the writeToParcel order: an int, five strings, then four ints.
	 */
	private Room(Parcel in) {
		roomId = in.readInt();
		roomName = in.readString();
		roomPass = in.readString();
		roomSubject = in.readString();
		startTime = in.readString();
		endTime = in.readString();
		userRole = in.readInt();
		courseId = in.readInt();
		isPermRoom = in.readInt();
		isPermanent = in.readInt();
	}

	@Override
	public int describeContents() {
		// None of the fields is a file descriptor, so no special contents are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(roomId);
		dest.writeString(roomName);
		dest.writeString(roomPass);
		dest.writeString(roomSubject);
		dest.writeString(startTime);
		dest.writeString(endTime);
		dest.writeInt(userRole);
		dest.writeInt(courseId);
		dest.writeInt(isPermRoom);
		dest.writeInt(isPermanent);
	}

	/**
	 * Android finds this field by the name CREATOR when it rebuilds rooms from a parcel.
	 */
	public static final Parcelable.Creator<Room> CREATOR = new Parcelable.Creator<Room>() {
		public Room createFromParcel(Parcel in) {
			return new Room(in);
		}

		public Room[] newArray(int size) {
			return new Room[size];
		}
	};
}
