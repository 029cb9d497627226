/*
 * Runs a nested Looper.loop on the current thread, with an idle handler set up from the given id,
 * until an LJModalLoopInterruptException ends it.
 */
package com.midadex.library;

import android.os.Looper;

class LJLoopRunUntilStop
{
	private LConditionIdleHandler			idleHandler = new LConditionIdleHandler();
	
	public void StartRun(long Id)
	{
		idleHandler.SetCheckId(Id);
		Looper.myQueue().addIdleHandler(idleHandler);
		try
		{
			// Blocks here handling messages; only the interrupt exception exits quietly, and
			// finally removes the idle handler in every case.
			Looper.loop();
		}
		catch(LJModalLoopInterruptException e)
		{
			// Fall out of the loop
		}
		finally
		{
			Looper.myQueue().removeIdleHandler(idleHandler);
		}
	}
	
};
