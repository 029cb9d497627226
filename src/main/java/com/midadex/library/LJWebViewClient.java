/*
 * Forwards WebView events to native code: URL loading decisions, finished pages, download starts
 * and file-chooser requests. Static helpers change password saving and clear cookies and stored
 * credentials. The page-finished and download callbacks share the pWindow field, so whichever of
 * setOnPageFinished or setBase64DownloadListener ran last sets the handle that both report.
 */
package com.midadex.library;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewDatabase;

class LJWebViewClient extends WebViewClient
{
	private long pWindow;
	
	/**
	 * The native side decides for every URL; returning true stops the WebView from loading it
	 * itself.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String szUrl)
	{
		return nativeShouldOverrideUrlLoading(szUrl);
	}
	
	@Override
	public void onPageFinished(WebView view, String szUrl)
	{
		super.onPageFinished(view, szUrl);
		nativeOnPageFinished(pWindow);
	}
	
	public LJWebViewClient()
	{
	}
	
	public void setOnPageFinished(long _pWindow)
	{
		pWindow = _pWindow;
	}
	
	public void setBase64DownloadListener(WebView webView, long _pWindow)
	{
		pWindow = _pWindow;
		
		if(webView != null) 
		{ 
			webView.setDownloadListener(new DownloadListener() 
			{
			   @Override
			   public void onDownloadStart(String szUrl, String szUserAgent, String szContentDisposition, String szMimeType, long lContentLength) 
			   {
			     // pWindow is read when the download starts, not when the listener was installed.
			     nativeOnDownloadStart(pWindow, szUrl);
			   }
			}); 
		}
	}
	
	public void setUploadFileChooser(WebView webView) {
	    if (webView == null) {
	        Log.e("NCH", "WebView is null.");
	        return;
	    }

	    // Replaces any WebChromeClient already set on this WebView.
	    webView.setWebChromeClient(new WebChromeClient() {
	        @Override
	        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,            WebChromeClient.FileChooserParams fileChooserParams) 
	        {
	            // The native chooser runs while this callback runs, and its result is delivered as
	            // a one-element array, or as null when no file was chosen. Returning true tells the
	            // WebView that the callback will be answered.
	            Uri selectedFile = nativeOpenFileChooser();
	            filePathCallback.onReceiveValue(selectedFile == null? null : new Uri[]{selectedFile});
	            return true;
	        }
	    });
	}
	
	static void SetSavePassword(WebView webView, boolean bSavePassword)
	{
		if(webView != null)
		{
			webView.getSettings().setSavePassword(bSavePassword);
		}
	}
	
	static void RemoveAllCookie()
	{
		// CookieManager is a singleton, so this clears cookies for every WebView in the process.
		android.webkit.CookieManager.getInstance().removeAllCookie();
	}
	
	static void ClearPasswords(Context ctx)
	{
		if(ctx != null)
		{
			WebViewDatabase database = WebViewDatabase.getInstance(ctx);

			// HTTP authentication credentials and saved form passwords are stored apart, so both
			// are cleared.
			database.clearHttpAuthUsernamePassword();

			database.clearUsernamePassword();
		}
	}
	
	public native boolean nativeShouldOverrideUrlLoading(String szUrl);
	public native void nativeOnPageFinished(long pWindow);
	public native void nativeOnDownloadStart(long pWindow, String szUrl);
	public native Uri nativeOpenFileChooser();
}
