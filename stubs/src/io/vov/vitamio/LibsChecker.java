// Stand-in for the Vitamio player: it plays through the platform player, so there are no native
// libraries to check or install.
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {
	public static boolean checkVitamioLibs(Activity activity) {
		return true;
	}
}
