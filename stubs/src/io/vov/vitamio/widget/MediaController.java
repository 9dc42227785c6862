// Stand-in for the Vitamio player: the platform media controller.
package io.vov.vitamio.widget;

import android.content.Context;

public class MediaController extends android.widget.MediaController {
	public MediaController(Context context) {
		super(context);
	}

	/** The platform controller already seeks while the bar is dragged. */
	public void setInstantSeeking(boolean instant) {
	}

	/** The platform controller shows no title. */
	public void setFileName(String name) {
	}
}
