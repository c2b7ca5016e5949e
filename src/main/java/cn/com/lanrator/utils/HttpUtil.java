/*
 * Sends gateway calls as form-encoded POSTs. Each call carries the method name, the format, the
 * app key and a timestamp, followed by the caller's own fields. A 200 reply body is handed to the
 * request's parser. The network check lets callers tell "offline" apart from "request failed".
 */
package cn.com.lanrator.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.com.lanrator.vo.Request;

import com.privivia.android.ActiveMeeting7.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 接口网关的访问：一次请求是方法名加参数，返回json
 */
public class HttpUtil {

	/**
	 * Returns false when there is no active network (getActiveNetworkInfo gives null) or when that
	 * network is not connected.
	 */
	public static boolean hasNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	// POST 方式请求接口，返回解析后的对象，失败返回null
	public static Object post(Request request) {
		HttpClient httpClient = new DefaultHttpClient();
		try {
			Context context = request.context;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// requestUrl is a string resource id, not a URL: its text becomes the "method" field.
			// The real endpoint is the app_host resource.
			params.add(new BasicNameValuePair("method", context.getString(request.requestUrl)));
			params.add(new BasicNameValuePair("format", "json"));
			params.add(new BasicNameValuePair("app_key", context.getString(R.string.api_request_uid)));
			// Local time on the device, 19 characters, with a 24-hour clock.
			params.add(new BasicNameValuePair("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
			// Caller fields are appended after the four fixed ones. A null map sends only the
			// fixed fields.
			if (request.requestDataMap != null) {
				for (Map.Entry<String, String> entry : request.requestDataMap.entrySet()) {
					params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
				}
			}
			HttpPost httpPost = new HttpPost(context.getString(R.string.app_host));
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = httpClient.execute(httpPost);
			// Any status other than 200, and any exception while sending or parsing, falls through
			// to return null. Callers cannot tell these cases apart.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String json = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				return request.jsonParser.parseJSON(json);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, so each call opens and closes its own client and no connection
			// is reused between calls.
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}
}
