// Stand-in for the UMS (Razor) analytics SDK: nothing is sent anywhere; events are kept in memory.
package com.wbtech.ums;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class UmsAgent {
	/** Events in the order they came, as "eventId" or "eventId json". */
	public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	public static void setBaseURL(String url) {
	}

	public static void postClientData(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context, String pageName) {
	}

	public static void onEvent(Context context, String eventId) {
		events.add(eventId);
	}

	public static void onEvent(Context context, String eventId, JSONObject data) {
		events.add(eventId + " " + data);
	}
}
