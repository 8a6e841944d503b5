/*
 * A contract for a layout that is told how far it is pulled and which state it is in, and that
 * reports its content size.
 */
package com.solrovel.controls;

public interface ILoadingLayout {

	public enum State {
		NONE, RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, @Deprecated
		LOADING, NO_MORE_DATA
	}

	public void onPull(float scale);
	 
	public void setState(State state);

	public State getState();

	int getContentSize();

}
