/*
 * Static helpers that return absolute paths: the device's external storage root and this app's
 * internal cache, external cache, external files and internal files directories.
 */
package com.belrovio.utils;

import android.content.Context;
import android.os.Environment;

/**
 * 存储路径工具
 */
public class FilePathUtils {
	/**
	 * 返回外部存储的根路径
	 */
	public static String getExternalStorageDirectoryPath(){
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 *    不需要权限,不能被其他应用主动访问,适合存放图片,缓存、临时文件;数据库文件；运行过程中的crash文件;
	 */
	public static String getCacheDirPath(Context context){
		return context.getCacheDir().getAbsolutePath();
	}
	public static String getExternalCacheDirPath(Context context){
		// Context.getExternalCacheDir returns null when shared storage is not available, and
		// getExternalFilesDir behaves the same way, so these calls then throw
		// NullPointerException.
		return context.getExternalCacheDir().getAbsolutePath();
	}
	/**
	 * 返回应用外部存储中指定类型的文件目录
	 * @param type  例如 Environment.DIRECTORY_DOWNLOADS
	 */
	public static  String getExternalFilesDirPath(Context context,String type){
		return context.getExternalFilesDir(type).getAbsolutePath();
	}


	/**
	* 返回应用内部存储的文件目录
	*/
	public static String getFilesDirPath(Context context) {
		return context.getFilesDir().getAbsolutePath();
	}
}
