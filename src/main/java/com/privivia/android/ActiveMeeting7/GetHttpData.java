/*
 * Makes plain HTTP calls with the Apache HttpClient and builds parameter strings from
 * ';'-separated input. GetHttpDataInfo and PostHttpDataInfo each create a new DefaultHttpClient
 * per call. Each returns the body with carriage returns removed on status 200, an empty string on
 * any other status, or the exception message on failure. SetUrl and SetSign both split their input
 * with getNode. SetUrl builds a '?a&b' query, and SetSign joins configured credentials around the
 * later nodes. Of the public fields, only m_strUrl is read here, as the POST target.
 */
package com.privivia.android.ActiveMeeting7;

import com.privivia.android.domain.ConfigEntity;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GetHttpData {
	 public String m_strUrl = "";
	 public String m_strIPhone = "";
	 public String m_strEmail = "";
	 public String m_strPassWord = "";
	 public String m_timestamp = "";
	 public String m_strSign_Method = "json";
	 public String m_sign = "";
	
	// GET获取数据
	public String GetHttpDataInfo(String urlString)
	{
		String strResult="";
		try
		{  
			// "?bookname=" is appended with no value, so urlString should not already carry a
			// query string.
			String strUrl=urlString+"?bookname=";
			HttpGet httpGet=new HttpGet(strUrl);
			HttpClient httpClient=new DefaultHttpClient();
			HttpResponse httpResponse=httpClient.execute(httpGet);
			if(httpResponse.getStatusLine().getStatusCode()==200)
			{
				// Only a 200 status replaces the empty result; other statuses return "".
				strResult=EntityUtils.toString(httpResponse.getEntity()).replaceAll("\r","");	
			}
		}
		catch(Exception e)
		{
			// An exception returns its message, which may be null, in place of a body.
			strResult=e.getMessage();
		}
		return strResult;
	}
	
    // POST 方式传送数据到服务器
	public String PostHttpDataInfo()
	{
		String tvQueryResult="";
		try
		{
			HttpPost httpPost = new HttpPost(m_strUrl);
			//NameValuePair列表作为请求参数
	        List <NameValuePair> params = new  ArrayList <NameValuePair>();
	        // The body is the single form pair bookname=gagaga, URL-encoded as UTF-8. m_strUrl
	        // must be set before this call.
	        params.add(new BasicNameValuePair("bookname", "gagaga"));
	        
	        //编码转换，并把向服务器传送的数据设置到Http POST请求中
	        httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpClient httpClient=new DefaultHttpClient();
            //发送一个POST请求并得到服务器的返回值
            HttpResponse httpResponse = httpClient.execute(httpPost);
			
			// HTTP请求返回值没问题、 利用HTTP POST从服务器端所返回的结果
			if(httpResponse.getStatusLine().getStatusCode()==200)
			{
				tvQueryResult=EntityUtils.toString(httpResponse.getEntity()).replaceAll("\r","");
			}
		}
		catch(Exception e)
		{
			tvQueryResult=e.getMessage();
		}   
		return tvQueryResult;
	}
	
	// 解析JSON数据
	public void SetJsonData(byte[] msg)
	{
		// Decodes the bytes as UTF-8 and reads fixed keys without storing them. Any parse error,
		// missing key or wrong type ends the method silently.
		try
		{
	       String _jsonTxt = new String(msg,"UTF-8");
	       JSONTokener jsonParser = new JSONTokener(_jsonTxt);
	       JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
	       jsonObject.getString("name");
	       jsonObject.getInt("age");
	       jsonObject.getBoolean("male");
	       JSONObject addressJSON = jsonObject.getJSONObject("address");
	       addressJSON.getString("street");
	       addressJSON.getString("city");
	       addressJSON.getString("country");
		}
		catch(Exception e){}
	}
	
	// MD5 Encrypt
	private String getMD5Str(String str) {  
		 // A NoSuchAlgorithmException ends the process with System.exit(-1). Each digest byte
		 // becomes two lowercase hex digits, with "0" prepended when toHexString gives one digit
		 // (0x0a becomes "0a"). The hex string is then cut and uppercased.
		 MessageDigest messageDigest = null;  

		 try {  
			 messageDigest = MessageDigest.getInstance("");  
			 messageDigest.reset();  
			 messageDigest.update(str.getBytes("UTF-8"));  
		     } 
		 catch (NoSuchAlgorithmException e) { 
		 	System.out.println("NoSuchAlgorithmException caught!");  
			System.exit(-1); 
			} 
		 catch (UnsupportedEncodingException e) {  
			 e.printStackTrace();  
			} 

		 byte[] byteArray = messageDigest.digest();  

		 StringBuffer md5StrBuff = new StringBuffer();  

		 for (int i = 0; i < byteArray.length; i++) { 
			 if (Integer.toHexString(0xFF & byteArray[i]).length() == 1){
			    	md5StrBuff.append("0").append (Integer.toHexString(0xFF & byteArray[i]));
			       }
			    	else{
			    		md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
			    	}  
		   } 

		 // Keeps characters 8 to 23, so a 16-byte digest (32 hex characters) yields 16 characters.
		 return md5StrBuff.substring(8,24).toString().toUpperCase();
		}
	
	/**
	 * Formats the current time with the pattern below; if constructing or formatting throws, it
	 * returns "".
	 */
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
	
	// Configured password, then every node after the first with '=' removed, then the configured user name
	public String SetSign(String urlString)
	{
		// For example, "a=1;b=2;c=3" gives the password, then "b2c3", then the user name. If
		// urlString is null, getNode returns null and the loop's exception is ignored, leaving
		// only password plus user name.
		String strUrl="";
        strUrl += ConfigEntity.m_configPassWord;
		try
		{
			String strgetNode[]= getNode(urlString,";");
			for (int i=1;i < strgetNode.length; i++)
			{
				strUrl += strgetNode[i].replace("=",""); 
			}
		}
		catch(Exception e){}
		return (strUrl+ConfigEntity.m_configUserName);
	}
	
	// parm1=pa&parm2=pa2
	public String SetUrl(String urlString)
	{
		// For example, "a=1;b=2" gives "?a=1&b=2". An empty input gives an empty array and returns
		// "", and so does null, through the ignored exception.
		String strUrl="";
		try
		{
		   String strgetNode[]= getNode(urlString,";");
		   if (strgetNode.length > 0)
		     strUrl = "?"+strgetNode[0];
		   for (int i=1;i < strgetNode.length; i++)
		   {
		      strUrl +="&"+strgetNode[i];
		   }
		   return strUrl;
		}
		catch(Exception e){}
		return strUrl;
	}

	/**
	 * Splits str at each occurrence of splid and returns the pieces, or null for null input.
	 * "a;;b" gives ["a", "", "b"], and a trailing separator adds no empty piece. Because the loop
	 * tests > 0, a separator at index 0 stops splitting, so ";a;b" comes back whole as one
	 * element.
	 */
	public static String[] getNode(String str, String splid)
	{
		if(str != null){
			Vector<String> v = new Vector<String>();
			int begin = 0;
			int end;
			while(str.indexOf(splid,begin)>0){ // 如果没有找到字符串则返回-1，否则返回索引位置。
				end = str.indexOf(splid,begin);
				v.addElement(str.substring(begin,end));
				begin = end+1;
			}
			// Adds the text after the last separator, if there is any.
			if(begin<str.length()){
				v.addElement(str.substring(begin));
			}
			String[] result = new String[v.size()];
			for(int i=0;i<v.size();i++)
				result[i] = v.elementAt(i);
			return result;
		}
		else
			return null;
     }
	
}
