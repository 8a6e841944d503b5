/*
 * A callback that receives the index of the view that has become current.
 */
package com.solrovel.controls;

public interface OnViewChangeListener {

	public void OnViewChange(int ViewIndex);
}
