/*
 * downloadApk queues an APK download with the system DownloadManager into a folder under the
 * external storage root, and saves the download id and the local file path in private
 * SharedPreferences. onReceive reads the download id from an incoming broadcast and, when it
 * matches the saved id and a path is stored, hands that path to SimpleFileProvider.installApk.
 * Each new download overwrites both saved values, so only the most recent one can trigger an
 * install.
 */
package com.belrovio.utils;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * App更新广播类
 */
public class UpdateAppReceiver extends BroadcastReceiver {

	private static final String SP_NAME_DOWNLOAD = "downloadcomplete";
	private static final String KEY_REFERNECE = "refernece";
	private static final String KEY_DLPATH = "dlpath";
	
	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		// The defaults differ, -1 here and 0 for the stored id, so an intent without the extra
		// never matches when no download was saved.
		long myDwonloadID=intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID,
				-1);
		SharedPreferences spre=context.getSharedPreferences(SP_NAME_DOWNLOAD, Context.MODE_PRIVATE);
		long refernece=spre.getLong(KEY_REFERNECE, 0);
		if(refernece==myDwonloadID){
			String fpath=spre.getString(KEY_DLPATH, null);
			if(fpath!=null){
				SimpleFileProvider.installApk(context,fpath);
			}
		}
	}
	/**
	 * 无版本控制
	 */
	public static void downloadApk(Context mContext, String url, String name){//下載地址，APP名字
		DownloadManager dManager=(DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
		Uri uri=Uri.parse(url);
		Request request=new Request(uri);
		String dlPath="commondl";
		File dir=new File(Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+dlPath);
		if(!dir.exists()){
			dir.mkdirs();
		}
		// This path equals the one setDestinationInExternalPublicDir builds from the storage root,
		// dlPath and name, which is why it is stored for the install step; an old file with that
		// name is removed first.
		File f=new File(dir,name+".apk");
		if(f.exists()){
			//先删除再下载
			f.delete();
		}
		request.setDestinationInExternalPublicDir(dlPath, name+".apk");       

		request.setDescription(name+"下载");
		request.setNotificationVisibility(Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setMimeType("application/vnd.android.package-archive");  
		// 设置为可被媒体扫描器找到  
		request.allowScanningByMediaScanner();
		request.setVisibleInDownloadsUi(true);
		long refernece=dManager.enqueue(request);
		SharedPreferences sPreferences=mContext.getSharedPreferences(SP_NAME_DOWNLOAD, Context.MODE_PRIVATE);
		// The id and the path are written in two separate commits into the same preferences file
		// that onReceive reads.
		sPreferences.edit().putLong(KEY_REFERNECE, refernece).commit();
		sPreferences.edit().putString(KEY_DLPATH, f.getAbsolutePath()).commit();
	}

}
