/*
 * Wraps one lazily created partial wake lock, which keeps the CPU running while the screen may
 * turn off.
 */
package com.midadex.library;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;

class LJWakeLock
{
	private PowerManager.WakeLock wakeLock;

	void Acquire(Activity act)
	{
		if (wakeLock == null) {
			PowerManager pm = (PowerManager)act.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"");
		}
		
		wakeLock.acquire();
	}

	void Release()
	{
		if ( wakeLock != null ) {
			wakeLock.release();

			// The lock is reference counted by default, so it stays held until every Acquire has a
			// matching Release.
			if ( wakeLock.isHeld() == false )
				wakeLock = null;
		}
	}
	
	void Destroy()
	{ 
		if ( wakeLock != null ) {
			if ( wakeLock.isHeld() ) {
				//If the wake lock is held lets reset it and then free it
				wakeLock.setReferenceCounted(false);
				wakeLock.release();
			}
			wakeLock = null;
		}
	}
}
