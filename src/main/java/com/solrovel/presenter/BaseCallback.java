package com.solrovel.presenter;

/**
 * All Callback must implement this interface.
 */
public interface BaseCallback<T> {
    /**
     * Called once per result; the value type is fixed by each implementation.
     */
    void execute(T msg);
}
