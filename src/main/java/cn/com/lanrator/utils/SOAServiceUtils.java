/*
 * Runs a request synchronously on the calling thread and reports the outcome through the callback.
 * No network yields status 0 with "net_error", a null result from HttpUtil.post yields 500, and
 * anything else is passed on as 200.
 */
package cn.com.lanrator.utils;

import cn.com.lanrator.vo.Request;

/**
 * 同步访问接口，在后台线程(AsyncTask)中调用
 */
public class SOAServiceUtils {

	public static interface DataCallback<T> {
		/**
		 * @param data
		 *            返回的数据，失败为null
		 * @param status
		 *            200为成功
		 * @param message
		 *            失败的说明
		 */
		void processData(T data, int status, String message);
	}

	@SuppressWarnings("unchecked")
	public <T> void getDataFromServer(Request request, DataCallback<T> callBack) {
		if (!HttpUtil.hasNetwork(request.context)) {
			callBack.processData(null, 0, "net_error");
			return;
		}
		Object obj = HttpUtil.post(request);
		if (obj == null) {
			callBack.processData(null, 500, "get_data_from_fail");
		} else {
			// The cast is unchecked, so a mismatch between T and what the parser produced only
			// surfaces where the caller uses the data.
			callBack.processData((T) obj, 200, null);
		}
	}
}
