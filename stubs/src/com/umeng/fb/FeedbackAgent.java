// Stand-in for the Umeng feedback SDK: there is no feedback service; opening it is only counted.
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {
	/** How often the feedback screen was asked for. */
	public static int started;

	public FeedbackAgent(Context context) {
	}

	public void startFeedbackActivity() {
		started++;
	}
}
