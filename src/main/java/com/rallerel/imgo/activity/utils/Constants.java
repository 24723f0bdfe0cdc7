/*
 * Keeps process-wide SDK settings as static members: the version string, a signing key, the
 * SharedPreferences file name, codes that select the HTTP method, error codes, and the two
 * orientation names. Several of these are public and not final, so any code can reassign them at
 * runtime. appId and appKey start empty and hold whatever value some caller assigns later. Reads
 * see whatever was written last, with no synchronization.
 */
package com.rallerel.imgo.activity.utils;

public class Constants {
	
	/** sdk版本 */
	public static String sdkVersion = "1.6.4";
	
	/** sign key */
	public static final String SIGNKEY = "MIIChTCCAe4CCQCu4R8FT/ZexDANBgkqhkiG9w0BAQUYCEOLdtDDXVzVY3ZEJfTKL24aODTPOpPXHFsJG7p9btHqoZWtK10fSLkgWRGNBEHCJbInouIHFH0LC8QWUzBCaNQrZV93raMANC5MJ2UIYxROlNOuXM64oqQFPIgHR9NEPzWNcKPrNNEdLVECNrQWrkyQQIkDFoTlu0swSWE1RNphLaOwXsShW32qTD1KXYWxEUCqYjAiSvSqHSzCBIQmWARlViSdXaTmNJoqfXKePhTFNaVCTJMZFuHKHTVxGzGDONAALxvfpA1nnoC8XiLjfXVARFyWJ4IHEzHPC4VsWQDMIdBMYOwOZ3x3wbValFAeKTHDGbJIMLxQT7i6qzGotPXnFCSLWyWPCYHHR2rpyWQjJHZEGFpWFNn5IVPNHOESr9o9OcKkKGO6BFSNDNF9SuCvqECMrsSOHhgetqlD1s8YXCLPQLGNlXJdtByVrHKOx7+EZwRQzunli6Rr1XUcY7FMbmW8zySO/HVnRtXlCl2dEF+y2KXfUMBP1kjyuK/S/PVrpeenGXkhPND2TSIV+rdVR1EDRDYJoiX+5zOiB6g3QzFOwNFXGbzsSIf5tiH5+eQ3Mv6RsHefg+mq4qyz37Y2NspMIe03l2yg0bhyM29AOaWQWPYSLstuvtyN8o6BURACYPEHrXPksrNkVaDqvKd5zwkGIqlnsuMQ8sa5bOMQWppw4xgYtvYZt1XkWJPWDzrRrKeSxToO6NvmDL12sGPPtYbtMzcOVMxJ062v3l5huKFiLs9uI6IGTghOCCIZH/fVqvLaYvwaSy4LKiIygsRjURqv4r2o0cZmRkY2htnY1OlVB/4cao==";

	/** SharedPreferences key */
	public static final String SETTING_PREFERENCE_NAME = "rallerel_sdk";
	
	/** 网络访问 方法 */
	public static int POST = 0, GET = 1;
	
	/** SDK Exception ErrCode */
	public static int INIT_FAILED = -100;
	/**
	 * Error codes count down from -100: init failure is -100, login failure -101 and bind failure
	 * -102.
	 */
	public static int LOGIN_FAILED = -101;
	public static int BIND_FAILED = -102;

	/**
	 * Orientation is passed around as one of these two strings rather than as an enum or int.
	 */
	public static String VERTICAL = "vertical";// 竖屏
	public static String HORIZONTAL = "horizontal";// 横屏
	
	public static String appId = "";
	public static String appKey = "";
}
