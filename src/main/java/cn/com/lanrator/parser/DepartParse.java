/*
 * Turns a JSON reply listing departments and users into one flat list of OrgContact entries. It
 * returns null when the input is null or the return code is not 200. Departments come first, then
 * users, and each entry is tagged by type and stamped with this parser's level.
 */
package cn.com.lanrator.parser;

import cn.com.lanrator.vo.OrgContact;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DepartParse extends BaseParser<List<OrgContact>> {


    /**
     * Copied unchanged into every entry that parseJSON builds; it stays 0 when the no-argument
     * constructor is used.
     */
    public  int level;

    public DepartParse(){
        super();
    }
    @Override
    public List<OrgContact> parseJSON(String jsonStr)  throws JSONException {

        List<OrgContact>  list = new ArrayList<OrgContact>();
        if (jsonStr != null){
            JSONObject departObj = new JSONObject(jsonStr);
            // getInt throws JSONException if "return" is absent or not numeric, so such a reply
            // fails instead of yielding null.
            int returnCode = departObj.getInt("return");
            if (returnCode == 200){
                // optJSONArray gives null for an absent key, so either array may be missing; a 200
                // reply with neither yields an empty list.
                JSONArray orgDeptJson = departObj.optJSONArray("deptInfoList");
                JSONArray orgUserJson = departObj.optJSONArray("deptUserList");
                if (orgDeptJson != null){
                    for (int i=0; i<orgDeptJson.length(); i++){
                        JSONObject orgObj = orgDeptJson.getJSONObject(i);
                        OrgContact orgDept = new OrgContact();
                        // Each department field uses a throwing getter, so one incomplete entry
                        // aborts the whole parse.
                        orgDept.id = orgObj.getInt("id");
                        orgDept.grade = orgObj.getInt("grade");
                        orgDept.pid = orgObj.getInt("pid");
                        orgDept.orgId = orgObj.getInt("orgId");
                        orgDept.name = orgObj.getString("name");
                        orgDept.level = level;
                        // 0 marks a department entry
                        orgDept.type = 0;
                        list.add(orgDept);

                    }
                }
                if (orgUserJson != null){
                    for (int j=0; j<orgUserJson.length(); j++){
                        OrgContact orgUser = new OrgContact();
                        JSONObject orgUserObj = orgUserJson.getJSONObject(j);
                        orgUser.id = orgUserObj.getInt("id");
                        orgUser.nickname = orgUserObj.getString("nickname");
                        orgUser.username = orgUserObj.getString("username");
                        orgUser.truename = orgUserObj.getString("truename");
                        orgUser.mail = orgUserObj.getString("mail");
                        orgUser.mphone = orgUserObj.getString("mphone");
                        orgUser.orgId = orgUserObj.getInt("orgId");
                        orgUser.deptId = orgUserObj.getInt("deptId");
                        orgUser.level = level;
                        // 1 marks a user entry
                        orgUser.type = 1;
                        list.add(orgUser);
                    }
                }
                return list;

            }
        }
        return null;
    }

    public DepartParse(int level){
        super();
        this.level = level;
    }
}
