/*
 * Constructing this sends one registration request in the background and shows a toast for the
 * status code in the reply. The constructor casts its Context to ActiveMeeting7Activity and starts
 * NetworkTestTask. doInBackground builds a parameter map whose sign is getMD5Str over configured
 * credentials and a GetCurTime timestamp, then posts it with HttpUtilsJDK.performPostRequest.
 * onPostExecute passes the reply to SetJsonData, which reads the "return" integer and shows a
 * toast only for the listed codes.
 */
package com.privivia.android.ActiveMeeting7;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.privivia.android.domain.ConfigEntity;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

public class GetHttpDataCls {
	/**
	 * Holds the constructor's argument cast to ActiveMeeting7Activity and serves as the toast
	 * context in SetJsonData.
	 */
	ActiveMeeting7Activity m_context;
	
	public GetHttpDataCls(Context context)
	{
		
		m_context = (ActiveMeeting7Activity)context;
		// Each new instance starts another task; AsyncTask.execute must be called from the main
		// thread.
		new NetworkTestTask().execute();
	}
	
	// MD5 Encrypt
	private String getMD5Str(String str) 
	{  
	    // Uses the same hex encoding as getMD5Str in GetHttpData, but substring(0) keeps the whole
	    // string, so a 16-byte digest gives 32 uppercase characters.
	    MessageDigest messageDigest = null;  

	    try
	    {  
		    messageDigest = MessageDigest.getInstance("");  
		    messageDigest.reset();  
		    messageDigest.update(str.getBytes("UTF-8"));  
	    } 
	    catch (NoSuchAlgorithmException e) 
	    { 
		    System.out.println("NoSuchAlgorithmException caught!");  
		    System.exit(-1); 
	    } 
	    catch (UnsupportedEncodingException e) 
		{  
		 e.printStackTrace();  
		} 

	    byte[] byteArray = messageDigest.digest();  
         StringBuffer md5StrBuff = new StringBuffer();  

         for (int i = 0; i < byteArray.length; i++) 
         { 
         	if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
	        {
	        	md5StrBuff.append("0").append (Integer.toHexString(0xFF & byteArray[i]));
	       }
	    else 
	    {
	    	md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
	    }  
	}

	 return md5StrBuff.substring(0).toString().toUpperCase();
	}
	
	public String     GetCurTime() 
	{
	    String date= "";
	    SimpleDateFormat sDateFormat;
	    try
	          {
	    	  sDateFormat = new SimpleDateFormat("");
	    	  date = sDateFormat.format(new Date()); 
	    }
	    catch(Exception e){}
	    
	    return date;
	}
	
	// 解析JSON数据
         public void SetJsonData(String _jsonTxt)
         {
	    try
	    {
	    	JSONTokener jsonParser = new JSONTokener(_jsonTxt);
	    	JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
	    	// If "return" is missing or not numeric, getInt throws and the exception is swallowed,
	    	// so no toast appears. Codes not listed also show nothing.
	    	int ret = jsonObject.getInt("return");
	    	switch (ret)
	    	{
	    	   case 200:
	    		   Toast.makeText(m_context, "", Toast.LENGTH_SHORT).show();
		    	break;			    
	           case 400:
	        	   Toast.makeText(m_context, "", Toast.LENGTH_SHORT).show();
		        break;
	           case 401:
	        	   Toast.makeText(m_context, "", Toast.LENGTH_SHORT).show();
		        break;
	           case 402:
	        	   Toast.makeText(m_context, "", Toast.LENGTH_SHORT).show();
		        break;
	           case 403:
	        	   Toast.makeText(m_context, "", Toast.LENGTH_SHORT).show();
		        break;
	           case 404:
	        	   Toast.makeText(m_context, "", Toast.LENGTH_SHORT).show();
		        break;
	           case 500:
	        	   Toast.makeText(m_context, "", Toast.LENGTH_SHORT).show();
		        break;
	           case 501:
	        	   Toast.makeText(m_context, "", Toast.LENGTH_SHORT).show();
		        break; 	       	       
	           case 505:
	        	   Toast.makeText(m_context, "", Toast.LENGTH_SHORT).show();
		        break; 	    	   
	    	}
	    }	           
	    catch(Exception e){}	
         }

	private class NetworkTestTask extends AsyncTask<View, Void, String> 
	{
			@Override
	        protected String doInBackground(View... params) {

				//注册个人用户
				Map<String, String> params1 = new HashMap<String, String>();
				// One call supplies the timestamp for both the signed text and the timestamp
				// parameter, so the two always match.
				String strtime = GetCurTime();
			    // The signed text is the user password twice, then the literal "timestamp", then
			    // the time, then the user name.
			    String str = ConfigEntity.USERPASSWORD+""+ConfigEntity.USERPASSWORD+"timestamp"+strtime+ConfigEntity.USERNAME;
				String strsign = getMD5Str(str);
			    params1.put("sign",strsign);
			    params1.put("timestamp",strtime);
			    params1.put("format","json");
			    params1.put("mphone","");
			    params1.put("password",ConfigEntity.USERPASSWORD);
			    params1.put("method","imm.user.register");
			    params1.put("app_key","app_key");
			    //添加参会人
				Map<String, String> params2 = new HashMap<String, String>();
				params2.put("sign","");
				params2.put("roomId","");   
			    params2.put("userId","json");
			    params2.put("courseId","");
			    params2.put("timestamp","");
			    params2.put("format","json");
			    params2.put("app_key","json");
			    params2.put("attendees","");
			    
			    params2.put("type","");
			    params2.put("method","imm.room.invite");
				
			    return HttpUtilsJDK.performPostRequest("", params1);
	        }

	        @Override
	        protected void onPostExecute(String result) {
	        	
	        	// Runs on the main thread, where toasts may be shown; a null or non-object reply
	        	// only hits SetJsonData's catch.
	        	SetJsonData(result);
	        }
	    }
}
