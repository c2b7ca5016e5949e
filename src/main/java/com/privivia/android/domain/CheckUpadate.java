/*
 * Checks a server for a newer build of this app, asks the user whether to upgrade, downloads the
 * package, and launches the system installer only when its signatures match the installed app.
 * check() posts message 1 to updateHandler, which starts CheckRunnable on a worker thread; that
 * thread calls isNeedUpdate with getVersionCode(), storing the server reply in the shared info
 * field and posting 3 or 4 itself, or returning true so the runnable posts 2. Message 2 shows the
 * dialog, which can read info because 2 is only posted after info was set. Its confirm button runs
 * DownLoadFileThreadTask, which shares the pd progress dialog and ends in hasSameSignatures and
 * install.
 */
package com.privivia.android.domain;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Toast;

import cn.com.lanrator.view.CustomStyleDialog;

import com.privivia.android.ActiveMeeting7.R;
import com.privivia.android.engine.DownLoadFileTask;
import com.privivia.android.engine.UpdataInfoService;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class CheckUpadate {
	
	Context mContext;
	private ProgressDialog pd;
	private static final  String TAG = "CheckUpdate";
	/**
	 * Written by the worker thread in isNeedUpdate and read later by showUpdataDialog and its
	 * button listener.
	 */
	UpdataInfo info = null;
	String versionname = null;
	long lastInstallTime = 0;
	public  CheckUpadate(Context c) {
		mContext = c;
		pd = new ProgressDialog(mContext);
		pd.setCanceledOnTouchOutside(false);// 设置点击外部不能取消进度条
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载,请稍等...");
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object, so
	 * toasts and the dialog run there; construct it on the UI thread.
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1) {
				new Thread(new CheckRunnable()).start();
			} else if (msg.what == 2) {
				Log.i(TAG,"弹出来升级对话框");
				showUpdataDialog();
			} else if (msg.what == 3) {
				Toast.makeText(mContext.getApplicationContext(), "当前为最新版本", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 4) {
				Toast.makeText(mContext.getApplicationContext(), "获取更新信息异常", Toast.LENGTH_SHORT).show();
			}
		}

		
	};
	
	
	/** 对外调用检查更新方法 */
	public void check() {
		// Posting rather than starting the thread directly lets check() return at once; the
		// network work happens in CheckRunnable.
		updateHandler.sendEmptyMessage(1);
	}
	
	public String getVersionName() {
		PackageManager packageManager = mContext.getPackageManager();
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(
					mContext.getPackageName(), 0);
			return packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(TAG,"获取版本异常");
		}
		return null;
	}
	/**
	 * 获取版本号
	 * 
	 * @return 当前应用的版本号
	 */
	public int getVersionCode() {
		PackageManager packageManager = mContext.getPackageManager();
		try {

			PackageInfo packInfo = packageManager.getPackageInfo(
					mContext.getPackageName(), 0);
			return packInfo.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(TAG,"获取版本异常");
		}
		// On failure the largest int is returned, so in isNeedUpdate versioncode >= version holds
		// for any server version and the user sees the "latest version" toast instead of an
		// upgrade prompt.
		return Integer.MAX_VALUE;
	}

	/**
	 * 获取包的最后修改时间
	 * 
	 * @return yyyy.MM.dd
	 */
	public String getLastUpdateTime() {
		PackageManager packageManager = mContext.getPackageManager();
		try {

			PackageInfo packInfo = packageManager.getPackageInfo(
					mContext.getPackageName(), 0);

			// lastUpdateTime exists only from GINGERBREAD on; older systems fall back to a fixed
			// resource string, and any exception yields null.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				return DateFormat.format("yyyy.MM.dd", packInfo.lastUpdateTime)
						.toString();
				
			} else {
				return mContext.getResources().getString(R.string.about_version_generatedtime);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 获取包的首次安装时间
	 * 
	 * @return yyyy.MM.dd
	 */
	public String getFirstInstallTime() {
		PackageManager packageManager = mContext.getPackageManager();
		try {

			PackageInfo packInfo = packageManager.getPackageInfo(
					mContext.getPackageName(), 0);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				return DateFormat.format("yyyy.MM.dd", packInfo.firstInstallTime)
						.toString();
				
			} else {
				return mContext.getResources().getString(R.string.about_version_generatedtime);
			}
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 
	 * 弹出对话框通知用户更新程序
	 */
	private void showUpdataDialog() {
		CustomStyleDialog.Builder buider = new CustomStyleDialog.Builder(mContext);
		String des = info.getDescription();
		// A description of 31 or more characters switches to the large dialog layout; 30 or fewer
		// keeps the normal size.
		if(des.length()>30){
			buider.setLargeDialog(true);
		}
		buider.setTitle("升级提醒");
		buider.setMessage(des);
		// Not cancelable, so the dialog closes only through one of the two buttons.
		buider.setCancelable(false);
		
		buider.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.i(TAG,"下载apk文件"+info.getApkUrl());
				if(Environment.getExternalStorageState()
						.equals(Environment.MEDIA_MOUNTED)){
					// The package is saved as iactive.apk in the app's private files directory; pd
					// is shown before the thread starts so the download can update it.
					DownLoadFileThreadTask task = new DownLoadFileThreadTask(info.getApkUrl(), mContext.getFilesDir() + "/iactive.apk");
					pd.show();
					new Thread(task).start();
				}else{
					Toast.makeText(mContext.getApplicationContext(), 
							"sd卡不可用", Toast.LENGTH_LONG).show();
				}
			}
		});

		buider.setNegativeButton( "取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.i(TAG,"用户取消进入程序主界面");
				dialog.dismiss();
			}
		});
		buider.create().show();
		
	}

	/**
	 * 从服务器获取最新版本信息并与当前版本号比较
	 * 
	 * @return 是否需要升级
	 */
	private boolean isNeedUpdate(int versioncode) {

		boolean isNeed = false;
		// 从服务器获取最新版本信息
		UpdataInfoService service = new UpdataInfoService(mContext);
		try {
			String path = new String();
			
			// The update address comes from a string resource; any failure, including a null
			// reply, lands in the catch, posts 4 and returns false.
			path = mContext.getResources().getString(R.string.server_update);
			info = service.getUpdataInfo(path);
			int version = info.getVersionCode();
			// Example: installed code 5, server code 7 gives 5 >= 7 false, so an update is needed;
			// equal codes count as up to date.
			if (versioncode >= version) {
				updateHandler.sendEmptyMessage(3);
				Log.i(TAG,"版本相同,无需升级");
			} else {
				Log.i(TAG,"版本不同,需要升级");
				isNeed = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
			updateHandler.sendEmptyMessage(4);
			Log.i(TAG,"获取更新信息异常, 进入主界面");
		}
		return isNeed ;
	}

	/**
	 * 安装软件
	 * @param file
	 */
	private void install(File file) {
		// Passing false for ownerOnly makes the file world-readable so the separate installer
		// process can open it from the private directory.
		file.setReadable(true, false);// 安装程序要能读到应用目录里的包
		Intent intent = new Intent();// 开启Activity 查看安装信息
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		// 关闭当前Activity
		((Activity) mContext).finish();
		mContext.startActivity(intent);
	}

	/**
	 * 校验下载的安装包与当前应用使用相同的签名
	 * @param file
	 */
	private boolean hasSameSignatures(File file) {
		PackageManager packageManager = mContext.getPackageManager();
		try {
			PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(
					file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archiveInfo == null || archiveInfo.signatures == null
					|| archiveInfo.signatures.length == 0) {
				return false;
			}
			PackageInfo packInfo = packageManager.getPackageInfo(
					mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			if (packInfo.signatures == null) {
				return false;
			}
			// Comparing sets makes the check independent of signature order and ignores
			// duplicates; the package passes only when both sets are exactly equal.
			Set<Signature> archiveSigs = new HashSet<Signature>(Arrays.asList(archiveInfo.signatures));
			Set<Signature> installedSigs = new HashSet<Signature>(Arrays.asList(packInfo.signatures));
			return archiveSigs.equals(installedSigs);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}
	

	/** 检查更新线程 */
	private class CheckRunnable implements Runnable {

		@Override
		public void run() {
			if(isNeedUpdate(getVersionCode())){
				updateHandler.sendEmptyMessage(2);
			}
		}

	}

	/**
	 * 文件下载线程类
	 */
	private class DownLoadFileThreadTask implements Runnable {

		private String remotePath;

		private String localFilePath;

		public DownLoadFileThreadTask(final String remotPath, final String localFilePath) {
			remotePath = remotPath;
			this.localFilePath = localFilePath;
		}

		@Override
		public void run() {
			try {
				File file = DownLoadFileTask.getFile(remotePath, localFilePath, pd);
				Log.i(TAG,"下载成功");
				// The progress dialog is dismissed on both the success and exception paths so it
				// never stays on screen after the worker ends.
				pd.dismiss(); // 结束掉进度条对话框
				// A null file or a signature mismatch skips installation, and any downloaded file
				// is deleted so it is not kept.
				if (file != null && hasSameSignatures(file)) {
					install(file);
				} else {
					Log.i(TAG,"安装包签名不一致");
					if (file != null) {
						file.delete();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				pd.dismiss();
			}
		}
	}


}
