package com.google.android.play.core.splitinstall;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for Play Core's install request (not served by any registry): the modules to install.
 * Languages are accepted but not kept, since the stand-in delivers no language resources.
 */
public class SplitInstallRequest
{
	final List<String> lstModules = new ArrayList<>();

	public static Builder newBuilder()
	{
		return new Builder();
	}

	public static class Builder
	{
		private final SplitInstallRequest request = new SplitInstallRequest();

		public Builder addModule(String szModuleName)
		{
			request.lstModules.add(szModuleName);
			return this;
		}

		public Builder addLanguage(Locale locale)
		{
			return this;
		}

		public SplitInstallRequest build()
		{
			return request;
		}
	}
}
