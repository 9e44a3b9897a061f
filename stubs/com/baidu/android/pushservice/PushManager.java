// Stand-in for the push service (not served here): keeps the key and tags it is given.
package com.baidu.android.pushservice;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PushManager {
	private static String apiKey;
	private static List<String> tags = new ArrayList<String>();

	public static void startWork(Context context, int loginType, String apiKey) {
		PushManager.apiKey = apiKey;
	}

	public static void setTags(Context context, List<String> tags) {
		PushManager.tags = new ArrayList<String>(tags);
	}

	public static List<String> getTags() {
		return tags;
	}
}
