package io.vov.vitamio;

import android.app.Activity;

/**
 * Stand-in for the Vitamio library check: the stand-in player uses Android's own, which is
 * always present.
 */
public class LibsChecker {
	public static boolean checkVitamioLibs(Activity activity) {
		return true;
	}
}
