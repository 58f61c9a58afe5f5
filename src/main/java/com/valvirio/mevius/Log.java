/*
 * Replaces android.util.Log within this package: every level takes the usual arguments and returns
 * 0, so InAppBilling's logging produces no output.
 */
package com.valvirio.mevius;

// Log系のメソッドは無効化します
public final class Log {
	static public int d(String tag, String msg) {
		return 0;
	}
	static public int e(String tag, String msg) {
		return 0;
	}	
	static public int e(String tag, String msg, Throwable e) {
		return 0;
	}
	static public int i(String tag, String msg) {
		return 0;
	}	
	static public int v(String tag, String msg) {
		return 0;
	}	
	static public int w(String tag, String msg) {
		return 0;
	}
}
