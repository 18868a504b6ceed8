/*
 * Reports heap and system memory figures. The native heap sizes come straight from
 * android.os.Debug. The system figures share one cached ActivityManager and one MemoryInfo, which
 * refreshMemoryInfo fills in place before each read.
 */
package jp.co.a.a.a.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

public class MemoryUtil {

	private static ActivityManager activityManager = null;
	private static ActivityManager.MemoryInfo memoryInfo = null;
		
	/*
	 * [getNativeHeapFreeSize 説明]
	 * nativeヒープの空きサイズ
	 */
	public static long getNativeHeapFreeSize() {
		return Debug.getNativeHeapFreeSize();
	}

	/*
	 * [getAvailMem 説明]
	 * システムの利用可能メモリ(ActivityManager.MemoryInfo.availMem)
	 */
	public static long getAvailMem(Context context) {
		refreshMemoryInfo(context);
		return memoryInfo.availMem;
	}

	/*
	 * [getNativeHeapAllocatedSize 説明]
	 * nativeヒープのメモリ割り当て済みサイズ
	 */
	public static long getNativeHeapAllocatedSize() {
		return Debug.getNativeHeapAllocatedSize();
	}
	
	/*
	 * [isLowMemory 説明]
	 * システムが低メモリ状態かどうか
	 */
	public static boolean isLowMemory(Context context) {
		refreshMemoryInfo(context);
		return memoryInfo.lowMemory;
	}

	
	/*
	 * [getNativeHeapSize 説明]
	 * nativeヒープの全サイズ
	 */
	public static long getNativeHeapSize() {
		return Debug.getNativeHeapSize();
	}
	
	/*
	 * [getThreshold 説明]
	 * OSが低メモリ状態を開始する閾値(ByteMem)
	 */
	public static long getThreshold(Context context) {
		refreshMemoryInfo(context);
		return memoryInfo.threshold;
	}

	
	/**
	 * Creates the manager and the MemoryInfo lazily on first use and reuses both afterwards. Each
	 * getter therefore reads a snapshot that the next call overwrites.
	 */
	private static void refreshMemoryInfo(Context context) {
		if( activityManager == null ) {
			// Only the first caller's context is used for the service lookup; contexts passed in
			// later calls are ignored here.
			activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);					
		}
		if( memoryInfo == null ) {
			memoryInfo = new ActivityManager.MemoryInfo();			
		}
		// update memory info
		activityManager.getMemoryInfo(memoryInfo);		
	}

}
