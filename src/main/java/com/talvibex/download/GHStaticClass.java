package com.talvibex.download;

import android.os.Environment;

/**
 * 下载相关的静态配置
 */
public class GHStaticClass {

	// 安装包目录名
	public static final String DWONLOAD_DIR = "TalviBex";
	// 安装包路径
	public static final String APKPATH = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/"
			+ DWONLOAD_DIR + "/";

}
