package com.google.android.play.core.tasks;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play Core's Task (not served by any registry): holds the one outcome of a call and
 * hands it to the listeners added before or after it arrives.
 */
public class Task<T>
{
	private final List<OnSuccessListener<? super T>> lstSuccessListeners = new ArrayList<>();
	private final List<OnFailureListener> lstFailureListeners = new ArrayList<>();
	private boolean bComplete = false;
	private T result;
	private Exception exception;

	public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener)
	{
		lstSuccessListeners.add(listener);
		// Runs at once if complete; the real Task posts to the main thread.
		report();
		return this;
	}

	public Task<T> addOnFailureListener(OnFailureListener listener)
	{
		lstFailureListeners.add(listener);
		report();
		return this;
	}

	/**
	 * Called by the stand-in that made the task: a null exception means success.
	 */
	public void complete(T _result, Exception _exception)
	{
		result = _result;
		exception = _exception;
		bComplete = true;
		report();
	}

	private void report()
	{
		if (!bComplete)
			return;

		if (exception == null)
		{
			for (OnSuccessListener<? super T> listener : lstSuccessListeners)
				listener.onSuccess(result);
		}
		else
		{
			for (OnFailureListener listener : lstFailureListeners)
				listener.onFailure(exception);
		}
		lstSuccessListeners.clear();
		lstFailureListeners.clear();
	}
}
