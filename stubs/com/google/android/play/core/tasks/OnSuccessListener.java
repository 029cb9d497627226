package com.google.android.play.core.tasks;

/**
 * Stand-in for Play Core's success listener of a Task (not served by any registry).
 */
public interface OnSuccessListener<T>
{
	void onSuccess(T result);
}
