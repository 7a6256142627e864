package com.autonavi.xmgd.utility;

import android.os.Build;
import android.util.Log;

/**
 * 工具类：日志开关与系统版本判断
 */
public final class Tool {

	/** 日志开关 */
	public static boolean LOG = true;

	/** 打印 info 级别日志 */
	public static void LOG_I(String tag, String msg) {
		Log.i(tag, msg);
	}

	/** 运行的系统 SDK 版本是否不低于 level */
	public static boolean isSDKAbove(int level) {
		return Build.VERSION.SDK_INT >= level;
	}
}
