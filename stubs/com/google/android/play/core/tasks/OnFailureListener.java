package com.google.android.play.core.tasks;

/**
 * Stand-in for Play Core's failure listener of a Task (not served by any registry).
 */
public interface OnFailureListener
{
	void onFailure(Exception exception);
}
