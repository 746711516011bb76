package com.zalraRel.mtplugin;

import android.app.Application;
import android.view.WindowManager;

import com.zalraRel.XXPB.XXPBBase;
import com.zalraRel.utility.MTPControllerClient;

import java.util.ArrayList;

public class MTApplication extends Application{
	public static MTApplication me = null;
	private WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
	public static ArrayList<String> mPackageString = null;
	public static ArrayList<String> mChannelString = null;
	public static String mTipsText = null ;
			
	public static String mDefTipsText = "各位叉烧，\n" +
										"\t\t希望叉烧们持续关注叉叉，建议、bug随时反馈，叉叉的成长需要各位叉烧的帮助，做最好的游戏插件。" +
										"\n\t\t新浪微博：@示例账号\n" +
										"\t\t官方Q群：10000001\n" +
										"\t\tBUG反馈QQ：10000002\n" +
										"\t\t使用插件一定要授予叉叉root权限，第一次“开始游戏”前，请确保授予叉叉助手显示悬浮窗口，方便辅助功能的用户控制：" +
										"\n\t\t【手机设置】->【应用】->【叉叉MT助手】->【显示悬浮窗】\n" +
										"\t\t第一次使用前，建议重启手机（与机型有关）";
	
	public static String mCheckUpdateURL	= "http://update-server.example/android/version.php";
	public static String mTipsURL			= "http://update-server.example/android/tips.php";
	public static String mPackageURL		= "http://update-server.example/android/MTPluginActivity.apk";
	
	/**
	 * volatile covers only this array reference; element writes get no visibility guarantee. Each
	 * row starts as {index, 0} for indexes 0 to 4.
	 */
	public static  volatile int	mFuBCount[][] = new int[][]{
	 		 {0,0},
	 		 {1,0},
	 		 {2,0},
	 		 {3,0},
	 		 {4,0}
	 		};
	
	public static String mAbout = null;
	private String mtPackageName_chs = "com.locojoy.qihoo360.immt_a_chs";
	
	public MTPControllerClient controllerClient = null;
	
	public static boolean mIsRoot = false;
	public static boolean mIsInstallerOk = false;
	
	public static Process process = null;
	public static XXPBBase.ResponseUpdate ru = null;
	
	/**
	 * Publishes this instance for unique() and clears any stored process on each construction.
	 */
	public MTApplication() {
		me = this;
		process = null;
		controllerClient = new MTPControllerClient();
		
	}
	
	/**
	 * Always returns the same LayoutParams object, so changes made by one caller are seen by all.
	 */
	public WindowManager.LayoutParams getWMParams() {
		return wmParams;
	}
	
	public static final String PREFS_NAME = "JYPleaseFile";
	
	public void setMTPackageName(String MTPackageName) {
		mtPackageName_chs = MTPackageName;
	}
	
	public String getMTPackageName() {
		return mtPackageName_chs;
	}
	
	/**
	 * Returns the last instance constructed, or null before the framework creates the application.
	 */
	public static MTApplication unique() {
		return me;
	}
}
