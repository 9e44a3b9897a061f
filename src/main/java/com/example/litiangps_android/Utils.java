/*
 * Holds the message handed from MsgList to MsgText and reads values that the manifest declares as
 * application meta-data.
 */
package com.example.litiangps_android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Utils {
	/** MsgList交给MsgText的消息，JSON数组[{"title","msg"}] */
	public static String logStringCache = "";

	/** 清单中application的meta-data值 */
	public static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			// Null comes back when the application has no meta-data, the key is absent or the
			// package can't be found, so callers must check for it.
			return metaData == null ? null : metaData.getString(metaKey);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
}
