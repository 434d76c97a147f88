/*
 * Helpers for external storage. They check that storage is mounted, build the download folder path
 * under it, take the last path segment of a URL as a file name, and create a file if it is absent.
 */
package com.cyvarix.utils;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class FileUtil {
	
	/** 
	 * 判断SD卡是否存在
	 * @return 如果SD卡存在，返回true，否则，返回false
	 */
	public static boolean SDExists(){
		return Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}
	/**
	 * 截取url中'/'后的内容，返回截取后的名称
	 * @param url
	 * @return
	 */
	public static String saveImageName(String url){
		String imageName = "";
		
		// An empty or null url gives an empty name. A url with no slash yields the whole string,
		// because lastIndexOf returns -1 and substring then starts at 0.
		if(!"".equals(url) && url !=null){
			int lastNum = url.lastIndexOf("/");
			imageName = url.substring(lastNum + 1, url.length());
		}
		return imageName;
		
	}
	
	/**
	 * 获取SD卡下指定文件夹的绝对路径
	 * @return
	 */
	public static String getExternalStoragePath() {
		return Environment.getExternalStorageDirectory().getPath()
				+ Constant.TMP_FILE_DIR;
	}
	
	/**
	 * 创建文件
	 * @param file
	 * @return
	 */
	public static boolean createImageFile(File file){
		
		if(!file.exists()){
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}
}
