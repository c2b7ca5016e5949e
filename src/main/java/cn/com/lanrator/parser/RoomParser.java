/*
 * Returns the rooms listed in a response. For return code 200, the "roomInfo" value is taken as a
 * string and passed to fastjson, which binds each element to a Room; null input or any other code
 * gives null.
 */
package cn.com.lanrator.parser;

import cn.com.lanrator.vo.Room;

import com.alibaba.fastjson.JSON;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomParser extends BaseParser<List<Room>> {
    @Override
    public List<Room> parseJSON(String jsonStr) throws JSONException {
        if (jsonStr != null) {
            JSONObject jo = new JSONObject(jsonStr);
            int code = jo.getInt("return");
            if (code == 200) {
                String roomInfo = jo.getString("roomInfo");
                List<Room> userRoomList = JSON.parseArray(roomInfo, Room.class);
                return userRoomList;
            }
        }
        return null;
    }

}
