/*
 * Neither shadow overrides a method, so every TabHost and TabSpec call reaches the framework code.
 */
package com.solrovel;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Replaces Robolectric's ShadowTabHost (which keeps tabs in a list of its own) so TabHost's real code runs, as FragmentTabHost needs. */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/**
	 * Same for TabSpec, whose real methods the real TabHost calls when tabs are added.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
