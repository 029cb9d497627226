package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdRequest (not served by any registry): the stand-in ad ignores
 * what is asked for, so keywords are not kept.
 */
public class AdRequest
{
	public static class Builder
	{
		public Builder addKeyword(String szKeyword)
		{
			return this;
		}

		public AdRequest build()
		{
			return new AdRequest();
		}
	}
}
