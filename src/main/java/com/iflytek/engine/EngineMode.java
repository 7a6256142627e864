/*
 * True only when engine_type is exactly "local"; a missing key gives false.
 */
package com.iflytek.engine;

import android.os.Bundle;

public class EngineMode {
	/** 参数 engine_type=local 选择设备上的引擎。 */
	public static boolean isLocal(Bundle params) {
		return "local".equals(params.getString("engine_type"));
	}
}
