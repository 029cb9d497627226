package com.android.vending.billing;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Stand-in for the old Play billing service interface (not served by any registry): the app only
 * wraps the service's binder and hands it on, so it has no billing calls.
 */
public interface IInAppBillingService extends IInterface
{
	abstract class Stub
	{
		public static IInAppBillingService asInterface(final IBinder binder)
		{
			if (binder == null)
				return null;

			return new IInAppBillingService()
			{
				@Override
				public IBinder asBinder()
				{
					return binder;
				}
			};
		}
	}
}
