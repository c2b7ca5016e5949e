/*
 * A base for screens that talk to the web API. onCreate fixes the order of the four setup hooks.
 * getDataFromServer and getDataFromServer1 queue a BaseTask on the shared thread pool, which
 * checks the network, posts the request and sends the outcome to a BaseHandler. Each BaseHandler
 * is created in the calling thread and bound to its Looper, so the callback runs there, which is
 * the UI thread when these are called from a screen.
 */
package com.privivia.android.ActiveMeeting7;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.ExitApplication;
import cn.com.lanrator.utils.HttpUtil;
import cn.com.lanrator.utils.ThreadPoolManager;
import cn.com.lanrator.vo.Request;

/**
 * 界面的基类：onCreate依次调用loadViewLayout、findViewById、processLogic、setListener；
 * 后台请求接口，结果在界面线程回调
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

	protected Context context;
	private ThreadPoolManager threadPoolManager;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the hooks run, so subclasses can already use context inside them.
		context = this;
		threadPoolManager = ThreadPoolManager.getInstance();
		loadViewLayout();
		findViewById();
		processLogic();
		setListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 邀请提示框显示在最前面的界面上
		MainActivity.m_STATICACTIVITY = this;
	}

	@Override
	protected void onDestroy() {
		// If the activity was never added to ExitApplication, the remove simply finds nothing.
		ExitApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	protected abstract void loadViewLayout();

	protected abstract void findViewById();

	protected abstract void processLogic();

	protected abstract void setListener();

	/**
	 * 从服务器获取数据，显示进度框，失败时提示
	 * 
	 * @param request
	 *            请求信息
	 * @param callBack
	 *            数据回调
	 */
	protected <T> void getDataFromServer(Request request, DataCallback<T> callBack) {
		// The dialog is shown before the task is queued. Only BaseHandler with showDialog true
		// closes it again.
		showProgressDialog();
		threadPoolManager.addTask(new BaseTask(this, request, new BaseHandler(this, callBack, true)));
	}

	/**
	 * 后台轮询用：不显示进度框和提示，失败时回调null
	 */
	protected <T> void getDataFromServer1(Request request, DataCallback<T> callBack) {
		threadPoolManager.addTask(new BaseTask(this, request, new BaseHandler(this, callBack, false)));
	}

	protected void showProgressDialog() {
		// An open dialog is reused. closeProgressDialog nulls it, so the next call builds a new
		// one.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this, R.style.dialog);
		}
		progressDialog.setMessage(getString(R.string.LoadContent));
		progressDialog.show();
	}

	protected void closeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * 实现Runnable接口
	 */
	class BaseTask implements Runnable {
		private Context context;
		private Request request;
		private Handler handler;

		public BaseTask(Context context, Request request, Handler handler) {
			this.context = context;
			this.request = request;
			this.handler = handler;
		}

		public void run() {
			// what 1 means the request was attempted, and obj is null on any failure. what 2 means
			// there was no network and obj stays null.
			Message message = new Message();
			if (HttpUtil.hasNetwork(context)) {
				message.what = 1;
				message.obj = HttpUtil.post(request);
			} else {
				message.what = 2;
			}
			handler.sendMessage(message);
		}
	}

	/**
	 * 自定义的接口
	 */
	public static interface DataCallback<T> {
		/**
		 * @param data
		 *            返回的数据
		 * @param refreshUI
		 *            是否刷新UI
		 */
		void processData(T data, boolean refreshUI);
	}

	/**
	 * 处理handler
	 */
	class BaseHandler extends Handler {
		private Context context;
		private DataCallback callBack;
		private boolean showDialog;

		public BaseHandler(Context context, DataCallback callBack, boolean showDialog) {
			this.context = context;
			this.callBack = callBack;
			this.showDialog = showDialog;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Background mode passes obj straight through, so the callback receives null on
			// failure or when offline, and no message is shown.
			if (!showDialog) {
				callBack.processData(msg.obj, true);
				return;
			}
			closeProgressDialog();
			// 请求后台失败，一般是:服务器内部错误或请求的参数错误
			if (msg.what == 1 && msg.obj != null) {
				callBack.processData(msg.obj, true);
			} else {
				CommonUtil.showInfoDialog(context, getString(msg.what == 2 ? R.string.net_error
						: R.string.get_data_from_fail), R.string.comm_dialog_title, R.string.comm_dialog_positive, null);
			}
		}
	}
}
