package com.midadex.library;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

/**
 * Builds share and view intents for local files, using FileProvider URIs when the target SDK is 24
 * or higher.
 */
class LJIntent
{
    public static Intent IntentGet(Activity activity, String sActionType)
    {
    	// Create intent with the action type
    	Intent intent = new Intent(sActionType);
    	
    	//Url lookup
    	if (activity.getApplicationContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.N) {
    		// android >= 24 uses FileProvider urls, so grant uri permissions
    		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	}
    	
    	// Return the intent
    	return intent;
    }
    
    public static Uri UriFromContentPath(Activity activity, String sContentPath)
    {
    	// Build includes info about a file used for content sharing
    	File file = new File(sContentPath);
    	
    	if (activity.getApplicationContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.N) {
        	// android >= 24 use FileProvider to get url
        	String sPackageName = activity.getApplicationContext().getPackageName();
  	      	// The authority must match a provider declared as the package name plus
  	      	// ".fileprovider", or getUriForFile throws, and the caller then returns false.
  	      	return FileProvider.getUriForFile(activity.getApplicationContext(), sPackageName + ".fileprovider",file);
    	} 
    	else
        {
    		return Uri.fromFile(file);
        }
    }
    
    
    public static boolean ContentShare(Activity activity, 
    		String szPackageName, 
    		int iRequestCode, 
    		String szCaption,
    		String szContentPath, 
    		String szContentType)
    {
    	Log.d("NCH","LJIntent::ContentShare path: '"+szContentPath+"' type: '"+szContentType+"'");
    	try {
	        Intent intent = IntentGet(activity, Intent.ACTION_SEND);
	        intent.setType(szContentType);
	
	        Uri uri = UriFromContentPath(activity,szContentPath);
	        if (uri==null)
	        {
	            Log.i("NCH","LJIntent::ContentShare uri is null");
	            return false;
	        }
	        intent.putExtra(Intent.EXTRA_STREAM, uri);
	        // Errors opening the chooser or building the URI are logged, and the method returns
	        // false instead of throwing.
	        activity.startActivityForResult(Intent.createChooser(intent, szCaption), iRequestCode);
    	} catch(Exception e) {
    	    Log.i("NCH","LJIntent::ContentShare",e);
    		return false;
    	}
        return true;
    }
    
    public static boolean ContentShare(Activity activity, 
    		String szPackageName, 
    		int iRequestCode, 
    		String szCaption,
    		String[] aszContentPaths, 
    		String szContentType,
    		String[] aszEmails,
    		String szSubject,
    		String szBody)
    {
    	Log.d("NCH","type: '"+szContentType+"'");

    	// If the content about to be shared is of type message/rfc822
    	// then the email fields are added to the intent as well
    	try
    	{
	        Intent intent = IntentGet(activity, Intent.ACTION_SEND_MULTIPLE);
	        intent.setType(szContentType);
	        
	        // Email fields are added only for this exact type string; any other type shares only
	        // the files.
	        if (szContentType.equals("message/rfc822"))
	        {
	        	intent.putExtra(Intent.EXTRA_EMAIL, aszEmails);
	        	intent.putExtra(Intent.EXTRA_SUBJECT, szSubject);
	        	intent.putExtra(Intent.EXTRA_TEXT, szBody);
	        }
	
	        // Create the list of URIs that represent the files to be shared
	        ArrayList<Uri> uris = new ArrayList<Uri>();
	        // A null path array throws inside the try block, so the method returns false.
	        for (String szContentPath : aszContentPaths) {
	            uris.add(UriFromContentPath(activity,szContentPath));
	        }
	        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
	
	        activity.startActivityForResult(Intent.createChooser(intent, szCaption), iRequestCode);
    	} catch(Exception e) {
    	    Log.i("NCH","LJIntent::ContentShare",e);
    		return false;
    	}
    	
    	return true;
    }

    public static boolean ShareContentViaEmail(Activity activity,
                                     String szPackageName,
                                     int iRequestCode,
                                     String szCaption,
                                     String[] szContentPaths,
                                     String szContentType,
                                     String[] szEmails,
                                     String szSubject,
                                     String szBody)
    {
        try
        {
        	// Create a selector intent that looks for the mailto scheme
        	Intent selectorIntent = new Intent(Intent.ACTION_SENDTO);
        	// The selector restricts the chooser to apps that handle mailto while the main intent
        	// still carries the attachments.
        	selectorIntent.setData(Uri.parse("mailto:"));
        	
            // Use the multiple content scheme to build email
            Intent mainIntent = IntentGet(activity, Intent.ACTION_SEND_MULTIPLE);

        	// Add extra parts to the intent (pick up the content to email)
        	mainIntent.putExtra(Intent.EXTRA_EMAIL, szEmails);
        	mainIntent.putExtra(Intent.EXTRA_SUBJECT, szSubject);
        	mainIntent.putExtra(Intent.EXTRA_TEXT, szBody);
        	
        	// Use the mailto selector intent to guarantee only email apps show up
        	mainIntent.setSelector(selectorIntent);

            // Create the list of URIs that represent the files to be shared
            ArrayList<Uri> uris = new ArrayList<Uri>();
            for (String szContentPath : szContentPaths) {
                uris.add(UriFromContentPath(activity,szContentPath));
            }
            mainIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

            // Start the work of emailing the content
            activity.startActivityForResult(Intent.createChooser(mainIntent, szCaption), iRequestCode);
            return true;
        }
        catch (Exception pError)
        {
    	    Log.i("NCH","LJIntent::ShareContentViaEmail",pError);
            return false;
        }
    }

    /**
     * Any exception, including a missing viewer app, makes this return false; nothing is logged.
     */
    public static boolean ViewContent(final Activity activity,
    		final String sFilePath,
    		final String sMimeType,
    		final int iRequestCode)
    {
		boolean isSuccess = true;
		
		try {
			// Share content by launching an intent with the appropriate type of data
	        Intent intent = IntentGet(activity, Intent.ACTION_VIEW);
	        
	        // Build the path to the file
	        intent.setDataAndType(UriFromContentPath(activity,sFilePath), sMimeType);
	        
	        // Initiate activity
	        activity.startActivityForResult(intent, iRequestCode);
		} catch (Exception pException) {
			isSuccess = false;
		}
	    
	    // Return either true or false
	    return isSuccess;
	}

}
