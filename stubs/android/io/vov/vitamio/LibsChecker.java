/*
 * Stand-in for the Vitamio library check: the stand-in player uses Android's own, which is
 * always present.
 */
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {
	public static boolean checkVitamioLibs(Activity activity) {
		return true;
	}
}
