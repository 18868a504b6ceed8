/*
 * Copies an asset file's bytes into a caller-supplied array, logging and swallowing any exception
 * so callers never see an error.
 */
package jp.co.a.a.a.util;

import android.content.res.AssetManager;

import java.io.InputStream;

import jp.co.a.a.a.debug.DebugLog;

public class AssetReader {

	public static void readAsset( AssetManager assets, byte[] data, String path ) {
		InputStream is = null;
		try {			
			is = assets.open(path);
			is.read(data);
			is.close();
		} catch( Exception e ) {
			DebugLog.logLevel("readAssetsByteArray() : Exception1", 4);
			DebugLog.logLevel(e.toString(), 4);
			// is stays null when open itself fails, so there is nothing to close then.
			if (is != null) {
				try {
					is.close();
				} catch (Exception e2) {
					DebugLog.logLevel("readAssetsByteArray() : Exception2", 4);
					DebugLog.logLevel(e2.toString(), 4);
				}
			}
		}		
	}
}
