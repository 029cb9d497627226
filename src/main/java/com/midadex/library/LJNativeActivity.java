/*
 * Hosts a native (JNI) application inside an Android activity, forwarding lifecycle callbacks, key
 * events, new intents, permission results, menu selections and dialog clicks to native methods.
 * onCreate installs an LJAbsoluteLayout as the content view plus an off-screen hidden edit field
 * for soft-keyboard input, then calls nativeOnCreate, loading a language-specific native library
 * through the split-install helper if that first call cannot link. Keyboard show and hide requests
 * share one polling runnable that re-lays out the native view once the keyboard state flips;
 * mKeyboardLayoutCheckStartTime acts as its lock. Menu items live in a Vector and are shown as a
 * popup or an options menu, with selections sent back together with mMenuHandler. Dialog clicks
 * find their native dialog value by walking up the view tree for a tagged Long.
 */
package com.midadex.library;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.google.android.play.core.splitinstall.SplitInstallHelper;
import com.midadex.R;

import java.util.Enumeration;
import java.util.Vector;


/**
 * Activity whose UI, input and lifecycle decisions are made by native code; it also acts as the
 * click listener that routes control clicks to the owning native dialog.
 */
public class LJNativeActivity  extends LJActivityNonRestorable
								implements View.OnClickListener {

	// The following need to be public static so that it can be accessed from the keyboard event handler
	public static View mDefaultView;
	/**
	 * Assigned in onCreate from getAssets(), so it is null until an activity has been created and
	 * afterwards holds the asset manager of the most recently created instance.
	 */
	public static AssetManager mAssetMgr;
	/**
	 * Ordered menu model filled by addMenu(int, String) and emptied by clearMenu; the popup, the
	 * options menu and the enable lookups all read it, and entries with id <= 0 are stored but
	 * never shown.
	 */
	private Vector<LJMenuItem> mMainMenu;

	private String currentUser;

	private Handler handler;

	/**
	 * Static, so the ad object outlives a single activity instance; created lazily by
	 * initInterstitial.
	 */
	public static InterstitialAd mInterstitialAd;	
	/**
	 * Set by initInterstitial and reset in onConfigurationChanged, which makes the next
	 * requestNewInterstitial build a fresh InterstitialAd.
	 */
	public static boolean 		 mInterstitialAdInitialized;

	/**
	 * Native value passed back unchanged with every menu selection; reset to 0 in onCreate and
	 * replaced through setMenuHandler.
	 */
	private long mMenuHandler;

	/**
	 * Popup from the most recent showMenu call; each item's click listener dismisses it before
	 * notifying native code.
	 */
	private PopupWindow popup;

    /**
     * Off-screen edit field that receives focus and IME input when showKeyboard() is called
     * without a target view.
     */
    private LJHiddenTextEdit mHiddenTextEdit = null;

    ScrollView mDebugScrollView = null;
    TextView mDebugTextEdit = null;
    Button mDebugCloseBttn = null;

    boolean mHasDebugControlBeenOpened = false;
    private int iDebugLineCount = 0;
    private StringBuffer sDebugBufferedText;

	/**
	 * Acquired and released through SetSuspendStandByDeny/Allow and destroyed in onDestroy.
	 */
	private LJWakeLock wakeLock = new LJWakeLock();

	/**
	 * Request code sent with every permission request; onRequestPermissionsResult forwards results
	 * without checking it.
	 */
	final int MY_PERMISSIONS_REQUEST_CODE = 1;
	/**
	 * Wraps the single permission in a one-element array, as ActivityCompat.requestPermissions
	 * takes an array.
	 */
	public void requestPermission(String szPermission) {

		String[] permission = new String[1];
		permission[0] = szPermission;
		ActivityCompat.requestPermissions(this, permission, MY_PERMISSIONS_REQUEST_CODE);
	}

	/**
	 * When the system says a rationale should be shown, a cancelable dialog explains it and only
	 * its positive button issues the request, so cancelling asks for nothing; otherwise the
	 * request is made straight away.
	 */
	public void checkShowPermissionRationale(final String szPermission, String szTitle, String szMessage) {

		if (ActivityCompat.shouldShowRequestPermissionRationale(this, szPermission)) {

			AlertDialog.Builder builder;

			builder = new AlertDialog.Builder(this);

			builder.setCancelable(true);
			builder.setTitle(szTitle);
			builder.setMessage(szMessage);
			builder.setPositiveButton(android.R.string.yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							requestPermission(szPermission);
						}
					});

			builder.create().show();

		} else {

			requestPermission(szPermission);
		}

	}

	/**
	 * Runs before the activity's resources exist, which is why the font-scale override can still
	 * be applied here.
	 */
	@Override
	protected void attachBaseContext(Context base) {

		// Resolve a text scaling bug.
		DisplayMetrics metrics = base.getResources().getDisplayMetrics();

		// Guard against a zero or missing dpi before dividing by it
		if (metrics.xdpi < 1.0f) {
			metrics.xdpi = 1.0f;
		}
		if (metrics.ydpi < 1.0f) {
			metrics.ydpi = 1.0f;
		}

		// Diagonal in inches from pixels over dpi: 1080 x 1920 px at 420 dpi gives 2.571 and 4.571
		// in, squares 6.61 + 20.90, root about 5.25, so it counts as a phone; 1080 x 2400 at 400
		// dpi gives about 6.58 and keeps the user's font scale.
		double x = Math.pow(metrics.widthPixels /metrics.xdpi, 2);
		double y = Math.pow(metrics.heightPixels /metrics.ydpi, 2);
		double screenInches = Math.sqrt(x + y); // Screen size
		Configuration override =  base.getResources().getConfiguration();
		if (screenInches <= 6 ) { // If on a phone
			if (override.fontScale > 1) { // If font scale is bigger than 1 - then set it to 1 and remove scaledDensity to avoid the font from revolting.
				override.fontScale = 1;
				((WindowManager)base.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
				// With scaledDensity equal to density, sp units convert exactly like dp, so the
				// system font size no longer enlarges text.
				metrics.scaledDensity = metrics.density;
				// Called before super.attachBaseContext below, since the override configuration
				// must be set before the activity's resources are created.
				applyOverrideConfiguration(override);
				metrics.setTo(metrics);
				base.getResources().updateConfiguration(override, metrics); //workaround
			}
		}

		// do original
		super.attachBaseContext(base);
		// Runs after the base context is attached so the activity can reach code and resources
		// from dynamically installed split modules.
		SplitCompat.installActivity(this);
	}

	/**
	 * Android delivers empty result arrays when the permission interaction is interrupted, which
	 * the length check below discards.
	 */
	@Override	
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		
		Log.e("NCH", "onRequestPermissionsResult");

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Make sure grantResults is not empty
		if (grantResults.length == 0)
			return;

		// Only the first permission's result reaches native code, together with how many
		// permissions the request named.
		nativeOnRequestPermissionsResult(grantResults[0], permissions.length);
	}
	
	/**
	 * Tapping the notification reopens this activity; CLEAR_TOP with SINGLE_TOP brings an existing
	 * instance forward and hands it the intent through onNewIntent instead of stacking a new one.
	 */
	public void showNotification(String channelID, String channelName, String notificationTitle, String notificationContent, int appIcon) {
		
	    Intent notificationIntent = new Intent(this, LJNativeActivity.class);
	    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

	    PendingIntent pIntent;
        // Android 12 (S) and later require every PendingIntent to state its mutability, so
        // FLAG_IMMUTABLE is given there and no flags earlier.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        }
        else {
            pIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        }


        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	    Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	    
	    Notification notification;
	    
	    // From Android O, importance, vibration and lights come from the channel, so they are set
	    // on the channel instead of on the builder as in the older branch.
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
	    	String NOTIFICATION_CHANNEL_ID = channelID;
	    	
	    	// The channel is created only when its id is missing; a later call with the same id
	    	// but a different name keeps the existing channel's settings.
	    	if(notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null) {
	    		NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
	    		
	    		notificationChannel.enableVibration(true);
	    		notificationChannel.setVibrationPattern(new long[] { 100, 200, 300, 400, 500, 400, 300, 200, 400 });
	    		notificationChannel.enableLights(true);
	    		
	    		// Configure the notification channel.              
	    		notificationManager.createNotificationChannel(notificationChannel);
	    	}
	    		    	
	        notification = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID)
	        		.setContentTitle(notificationTitle)
	                .setContentText(notificationContent)
	                .setSmallIcon(appIcon)
	                .setSound(defaultSoundUri)
	                .setContentIntent(pIntent)	                
	                .setAutoCancel(true).build();
	        
	    }
	    else {
	    	notification = new Notification.Builder(this)
	    		.setContentTitle(notificationTitle)
	            .setContentText(notificationContent)
	            .setSmallIcon(appIcon)
	            .setPriority(Notification.PRIORITY_HIGH)
	            .setSound(defaultSoundUri)
	            .setContentIntent(pIntent)
	            .setAutoCancel(true)
	            .setVibrate(new long[] { 100, 200, 300, 400, 500, 400, 300, 200, 400})
	            .build();
	    }
	    
	    // NOTIFY_ID is fixed at 0, so each new notification replaces the one already posted.
	    notificationManager.notify(NOTIFY_ID, notification);	    
	}

	/**
	 * Height of the window area not covered by system bars or the soft keyboard, so it shrinks
	 * while the keyboard is open.
	 */
	public int getWindowVisibleHeight() {
	    Rect r = new Rect();
	    getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
	    return r.height();
	}
	
	/**
	 * Worked example with a 2000 px root view: r.bottom 1900 leaves 100 px, under the 300 px
	 * threshold, so 0 is returned; r.bottom 1200 leaves 800 px, which is returned as the keyboard
	 * height.
	 */
	public int getKeyboardHeight() {
	    Rect r = new Rect();
	    getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
	    int screenHeight = getWindow().getDecorView().getRootView().getHeight();

	    // r.bottom is the position above soft keypad or device button.
	    // if keypad is shown, the r.bottom is smaller than that before.
	    int keypadHeight = screenHeight - r.bottom;    
	    
	    // Assuming that if the height is less than 15% of the screen area then it's not the keyboard
	    if (keypadHeight < screenHeight * 0.15) {
	        // 0 means keypad closed    
	    	return 0;
	    }
	    // keyboard height otherwise
	    return keypadHeight;
	}

	public boolean isKeyboardShowing() {
		return getKeyboardHeight() > 0;
	}
	
	/**
	 * Nonzero while a keyboard poll is pending; every show and hide method returns early while it
	 * is set, so only one poll runs at a time.
	 */
	long mKeyboardLayoutCheckStartTime = 0;
	
	// Layout into two chunks. One when the keyboard is starting to move.
	// And one when the it's finished.
	private void layoutWhenKeyboardIsDoneMoving() {
				
		if (mKeyboardLayoutCheckStartTime != 0)
			return;
		
		mKeyboardCurrentlyOut = isKeyboardShowing();
		mKeyboardLayoutCheckStartTime = SystemClock.uptimeMillis();
		keyboardLayoutHandler.postDelayed(keyboardLayoutRunnable, 300);
	}

	/**
	 * Keyboard state captured when polling starts; the runnable waits for isKeyboardShowing() to
	 * differ from it.
	 */
	boolean mKeyboardCurrentlyOut = false;
	
	/**
	 * Bound to the main looper, so the polling runnable measures views and calls nativeOnLayout on
	 * the UI thread.
	 */
	Handler keyboardLayoutHandler = new Handler(Looper.getMainLooper());
	Runnable keyboardLayoutRunnable = new Runnable() {
		
		@Override
		public void run() {
			// Once the state flips, native layout runs with true and the stored keyboard proxy,
			// and clearing the start time releases the lock for the next show or hide.
			if (mKeyboardCurrentlyOut != isKeyboardShowing()) {
				((LJAbsoluteLayout) mDefaultView).nativeOnLayout(true, pKeyboardProxy);
				mKeyboardLayoutCheckStartTime = 0;
				return;
			}
			// With checks about every 300 ms, the run near 5100 ms gives up and clears the lock
			// without a keyboard layout call.
			if (SystemClock.uptimeMillis() - mKeyboardLayoutCheckStartTime > 5000) {
				mKeyboardLayoutCheckStartTime = 0;
				return;
			}
			keyboardLayoutHandler.postDelayed(keyboardLayoutRunnable, 300);
		}
	};
    	
    final int NOTIFY_ID = 0;
		
	/**
	 * Places the debug scroll view at x = 0 and a quarter of the display height, with the close
	 * button right-aligned at the same y; on a 1080 x 2400 display both sit at y = 600.
	 */
	final void layoutDebugControl(boolean bShow) {
		
		if (mDebugTextEdit == null)
			return;
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		int displayWidth = metrics.widthPixels;
		int displayHeight = metrics.heightPixels;
        
		if (bShow) {			
			
                 mDebugScrollView.setVisibility(View.VISIBLE);
                 mDebugScrollView.setX(0);
                 mDebugScrollView.setY(displayHeight/4);
                  
                 mDebugCloseBttn.setVisibility(View.VISIBLE);
                 // measure(0, 0) passes UNSPECIFIED specs, so the button reports its natural width
                 // before layout and can be aligned to the right edge.
                 mDebugCloseBttn.measure(0, 0);
                 mDebugCloseBttn.setY(displayHeight/4);
                 mDebugCloseBttn.setX(displayWidth - mDebugCloseBttn.getMeasuredWidth());
		}
		else {
			
            mDebugScrollView.setVisibility(View.INVISIBLE);
            mDebugCloseBttn.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Treats a text view with nonzero height as open and repeats that visibility.
	 */
	private void layoutDebugControl() {
		
		if (mDebugTextEdit == null)
			return;
		
		boolean bShow = mDebugTextEdit.getHeight() > 0;				
		layoutDebugControl( bShow );
	}
	
	/**
	 * Returns 0 when no debug text view exists, which isDebugControlOpen reads as closed.
	 */
	public int getDebugControlHeight() {
 		
		if (mDebugTextEdit == null)
			return 0;
	
		return mDebugTextEdit.getHeight();
	}

	public boolean isDebugControlOpen() {
		
		return getDebugControlHeight() > 0;
	}
	
	public boolean hasDebugControlBeenOpened() {
		
		return mHasDebugControlBeenOpened;
	}

	/**
	 * Native value saved by showKeyboard(View, long) and passed to nativeOnLayout when the
	 * keyboard finishes moving; the global layout listener passes 0 instead.
	 */
	private long pKeyboardProxy = 0;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// We need asset manager static so that be can use the same method in LJAsset
		mAssetMgr = getAssets();

		// Create our main view.
		mDefaultView = new LJAbsoluteLayout(this);			
		mMainMenu = new Vector<LJMenuItem>();		
		mMenuHandler = 0;

		setContentView(mDefaultView);
		// Keeps the root layout from taking input focus itself.
		mDefaultView.setFocusable(false);
		
		// Must on in main user interface to the view and
		// start the ui message pump.
		handler = new Handler();
		
		// Add the hidden (keyboard) edit view
		mHiddenTextEdit = new LJHiddenTextEdit(this);
		// Given a real size so it can hold focus and receive IME input, while y = -10000 lays it
		// out outside the visible area.
		mHiddenTextEdit.setWidth(100);
		mHiddenTextEdit.setHeight(100);
		mHiddenTextEdit.setX(0);
		// Hopefully above the fold
		mHiddenTextEdit.setY(-10000);

		// Added as a second content view alongside the root layout rather than inside it.
		addContentView(mHiddenTextEdit, 
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 
						ViewGroup.LayoutParams.WRAP_CONTENT));
		
		// Add the layout listener		
		mDefaultView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		    // Fires on every layout pass, including keyboard-driven resizes, and passes false with
		    // no keyboard proxy, unlike the keyboard poll.
		    @Override
		    public void onGlobalLayout() {		        
		    	((LJAbsoluteLayout) mDefaultView).nativeOnLayout(false, 0L);
		    }
		});

		// The keyboard starts hidden and appears only through the showKeyboard methods.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					
		boolean bNativeLibraryOnCreateGracefulError = false;
		
		try
		{
			// Throws UnsatisfiedLinkError when no loaded native library provides this method yet.
			this.nativeOnCreate();			
		}
		catch(UnsatisfiedLinkError e)
		{
			Log.d("NCH", "LJNativeActivity::onCreate nativeOnCreate() function causes UnsatisfiedLinkError error.");
			bNativeLibraryOnCreateGracefulError = true;
		}
		
		// Error recovery when the native library is not loaded yet: load the language library
		if (bNativeLibraryOnCreateGracefulError) {
			try {
				// The stored language code selects the library; "fr" would load
				// "native-activity-fr", and a missing preference falls back to "en".
				SharedPreferences prefs = getSharedPreferences("LanguageSettings", MODE_PRIVATE);
				String languageCode = prefs.getString("LanguageCode", "en");
				SplitInstallHelper.loadLibrary(getBaseContext(), "native-activity-" + languageCode);
			} 
			catch(UnsatisfiedLinkError e) {
				Log.d("NCH", "LJNativeActivity::onCreate Can't load language library. Loading default language library instead.");
				// If the language library fails to link, the English one is loaded; nativeOnCreate
				// is then retried, and a failure at that point is not caught.
				SplitInstallHelper.loadLibrary(getBaseContext(), "native-activity-en");
			}
			// Try again to initialize
			nativeOnCreate();
		}
	}
	
	/**
	 * Native code sees each key down and up first; an unconsumed Menu key release raises the
	 * native menu event, and anything else goes to default dispatch, which can reach
	 * onKeyDown/onKeyUp and offer the same key to native code again.
	 */
	@Override	
	public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
       
        if (action == KeyEvent.ACTION_DOWN) {
        	if (nativeOnKeyDown(keyCode, event)) {
        		return true;
        	}
        } else if (action == KeyEvent.ACTION_UP) {
        	if (nativeOnKeyUp(keyCode, event)) {
        		return true;
        	}
        }
        if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_UP) {
			nativeOnMenuEvent();
			return true;
		}
        
        return super.dispatchKeyEvent(event);
	}

	/**
	 * Scales by densityDpi over the 160 dpi baseline: 15 dp at 420 dpi becomes 15 * 2.625 = 39.375
	 * px.
	 */
	public static float convertDpToPixel(float dp, Context context){
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float px = dp * (metrics.densityDpi/160f);
		return px;
	}
	
	/**
	 * Does nothing while a keyboard poll is running or the keyboard is already up; otherwise saves
	 * the native proxy, focuses the view and starts the poll.
	 */
	public void showKeyboard(View v, long pKeyboardProxySrc) {
				
		if (mKeyboardLayoutCheckStartTime != 0)
			return;
				
		if (isKeyboardShowing())
			return;
		
		pKeyboardProxy = pKeyboardProxySrc;
		
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);		
		// Saved so the original focusable flag can be restored afterwards;
		// setFocusableInTouchMode(true) also makes the view focusable.
		boolean bIsEnabled = v.isFocusable();
		v.setFocusableInTouchMode(true);

		// The keyboard is asked for only when focus succeeds, but polling starts either way and
		// times out after five seconds if nothing changes.
		if (v.requestFocus()) {
			imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
		}

		layoutWhenKeyboardIsDoneMoving();

		v.setFocusable(bIsEnabled);
	}
	
	/**
	 * Used by the touch handler to close the keyboard for an ordinary EditText that lost focus.
	 */
	private void hideKeyboard(View v) {

		if (mKeyboardLayoutCheckStartTime != 0)
			return;

		if (!isKeyboardShowing())
			return;		

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		layoutWhenKeyboardIsDoneMoving();
	}

	
	/**
	 * Clears the hidden field so each keyboard session starts with empty text, then focuses it as
	 * the input target.
	 */
	public void showKeyboard() {
		
		if (mKeyboardLayoutCheckStartTime != 0)
			return;
		
		if (isKeyboardShowing())
			return;
										
		mHiddenTextEdit.setText("");
		mHiddenTextEdit.requestFocus();


		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// Up to Android R, toggleSoftInput forces the keyboard open; later versions call
		// showSoftInput on the current focus, which the hidden field has just requested.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {

			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

		} else {

			imm.showSoftInput(getWindow().getCurrentFocus(), InputMethodManager.SHOW_FORCED);
		}

		layoutWhenKeyboardIsDoneMoving();
	}
	
	public void hideKeyboard() {

		if (mKeyboardLayoutCheckStartTime != 0)
			return;

		if (!isKeyboardShowing())
			return;		

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// Uses the decor view's window token, so the keyboard closes whichever view holds focus.
		imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);
		layoutWhenKeyboardIsDoneMoving();
	}
	
	// Added for hiding the keyboard after 
	// editing a text field
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// On finger lift, a touch outside the focused EditText's bounds grown by 15 dp per side
		// clears focus and hides the keyboard; compound assignment truncates the float, so a left
		// edge of 100 at 420 dpi becomes 100 - 39.375 = 60.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			
			View currentFocus = getCurrentFocus();
			// The hidden edit field is skipped because it sits off-screen, so every touch would
			// land outside it and close a keyboard opened by showKeyboard().
			if (currentFocus instanceof EditText && !(currentFocus instanceof LJHiddenTextEdit))
			{
				Rect outRect = new Rect();
				currentFocus.getGlobalVisibleRect(outRect);

				outRect.left -= convertDpToPixel(15,this);
				outRect.top -= convertDpToPixel(15,this);
				outRect.right += convertDpToPixel(15,this);
				outRect.bottom += convertDpToPixel(15,this);

				if (!outRect.contains((int)ev.getRawX(), (int) ev.getRawY())) {
					currentFocus.clearFocus();
					hideKeyboard(currentFocus);
				}
            }
		}
	
		// The event is always passed on, so closing the keyboard never swallows the tap.
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Creates the shared ad object with a listener and marks it initialized so later requests
	 * reuse it.
	 */
	private void initInterstitial(String adUnitID) {
		
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(adUnitID);
		mInterstitialAd.setAdListener(new LJNativeInterstitialAdListener());
		mInterstitialAdInitialized = true;
	}
	
	
	/**
	 * adUnitID is used only when the ad is first created; later calls reuse the existing unit even
	 * if a different id is passed. The whole keywords string is added as one keyword.
	 */
	public void requestNewInterstitial(String adUnitID, String keywords)
	{
		if(mInterstitialAdInitialized == false)
			initInterstitial(adUnitID);


		AdRequest.Builder builder = new AdRequest.Builder();

		builder = builder.addKeyword(keywords);

		AdRequest adRequest = builder.build();
		mInterstitialAd.loadAd(adRequest);
	}

	/**
	 * Requires an earlier requestNewInterstitial, since mInterstitialAd is created only there.
	 */
	public void showInterstitialAd() {
        mInterstitialAd.show();
	}
	
 	@Override
	public Intent getIntent() {	   	
 		
 		Intent intent = super.getIntent();
 		
		// Chrome OS has a custom action and our C++ code
		// isn't expecting a custom action specified
	   	if (intent.getAction() != null && 
				intent.getAction().equals("org.chromium.arc.intent.action.VIEW")) {
			// Returns a modified copy, leaving the stored intent untouched; other intents are
			// returned as they are.
			Intent newIntent = new Intent(intent).setAction(Intent.ACTION_VIEW);
			
			return newIntent;
	    } 
	   	else {
	   		
	   		return intent;
	   	}  
	}
	
 	@Override
    protected void onNewIntent(Intent intent) {
 		
 		// Stays null unless the intent carries the custom view action or ACTION_VIEW, in which
 		// case native code receives the data string.
 		String szDataString = null;
 		
 		if (intent.getAction() != null && 
 				intent.getAction().equals("org.chromium.arc.intent.action.VIEW")) {
 			
 			super.onNewIntent(new Intent(intent).setAction(Intent.ACTION_VIEW));
 			
 	 		szDataString = intent.getDataString();
 		}
 		else {
 			super.onNewIntent(intent);
 			
 		}
 		// Stores the unmodified intent; getIntent() rewrites the custom action on every read.
 		setIntent(intent);
 		
 		String szAction = szDataString;
 	    if (intent.getAction() != null && 
 	    		intent.getAction().equals(Intent.ACTION_VIEW)) {
 	    	
 	    	szAction =  intent.getDataString();
 	    }
    	
    	nativeOnNewIntent(szAction);
    }
	
	@Override
	public void onUserLeaveHint() {
	    super.onUserLeaveHint();
	    // Each lifecycle override below calls super first and then the matching native method.
	    nativeOnUserLeaveHint();
	}

	@Override
	public void onStart(){
		super.onStart();
		nativeOnStart();
	}

	@Override	
    protected void onStop() {
	    super.onStop();   
	    nativeOnStop();
	}

	@Override	
	protected void onPause() {
		super.onPause();
		
		nativeOnPause();
	}

	@Override	
	protected void onResume() {
		super.onResume();
		nativeOnResume();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	    nativeOnRestart();
	}
	
	@Override
    protected void onDestroy() {
		super.onDestroy();

		// Native teardown runs before the wake lock is destroyed.
		nativeOnDestroy();
		wakeLock.Destroy();
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// Forces a new InterstitialAd on the next request after the configuration change.
		mInterstitialAdInitialized = false;

		// Add the layout listener
		ViewTreeObserver vto = mDefaultView.getViewTreeObserver();
		// Native code is told of the change on the next layout pass, once views have their new
		// sizes; the listener removes itself so it fires once per change.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {

				nativeOnConfigurationChanged(newConfig);

				// Remove it
				ViewTreeObserver obs = mDefaultView.getViewTreeObserver();

				obs.removeGlobalOnLayoutListener(this);
			}

		});
	}
	
	@Override
	public void onBackPressed() {
		
		// An open keyboard absorbs the first back press.
		if (isKeyboardShowing()) {
			hideKeyboard();
			return;
		}

		// Posted to run after the current event finishes; the activity finishes only when native
		// code returns true.
		new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (nativeOnBackPressed())
                    finish();
            }
        });
	}
	
	/**
	 * Updates the first item with a matching id; an unknown id changes nothing. The popup reads
	 * the flag each time it is built.
	 */
	public void enableMenuItem(int id, boolean enabled)	{
		
		Enumeration<LJMenuItem> enumMenuItems = mMainMenu.elements();		
		
		while (enumMenuItems.hasMoreElements()) {
			
			LJMenuItem currentItem = enumMenuItems.nextElement();
			
			if (currentItem.id == id) {
				
				currentItem.enabled = enabled;
				break;
			}	
		}
	}
	
	/**
	 * Returns false for an id that is not in the menu.
	 */
	public boolean isMenuItemEnabled(int id) {
		
		Enumeration<LJMenuItem> enumMenuItems = mMainMenu.elements();
		
		while (enumMenuItems.hasMoreElements()) {
			LJMenuItem currentItem = enumMenuItems.nextElement();
			
			if (currentItem.id == id) {
				return currentItem.enabled;
			}	
		}

		return false;
	}

	/**
	 * Builds a new popup on every call; focusable plus outside-touchable with a non-null
	 * background lets a tap outside dismiss it.
	 */
	public void showMenu(Context context, View toolbar) {
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(LAYOUT_INFLATER_SERVICE);

		View popupView = inflater.inflate(R.layout.popup_menu, null);
		ScrollView popupMainView = popupView.findViewById(R.id.popup_layout);
		
		LinearLayout popupLayout = popupView.findViewById(R.id.popup_content);

		popup = new PopupWindow(
				    popupMainView, 
				    ViewGroup.LayoutParams.WRAP_CONTENT, 
				    ViewGroup.LayoutParams.WRAP_CONTENT
			);
		
		addMenu(context, popupLayout);

		popup.setTouchable(true);
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);

		// Removes default background.
		popup.setBackgroundDrawable(new BitmapDrawable());

		// Bring up at the anchor, view
		popup.showAsDropDown(toolbar);
	}
	
	/**
	 * One TextView per item with a positive id; the view id is set to the item id so the click
	 * listener can send v.getId() to native code.
	 */
	private void addMenu(Context context, LinearLayout popupLayout) {
		
		Enumeration<LJMenuItem> enumMenuItems = mMainMenu.elements();

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		layoutParams.setMargins(5,10,5,10);

		while (enumMenuItems.hasMoreElements()) {
			
			LJMenuItem currentItem = enumMenuItems.nextElement();

			if (currentItem.id > 0) {

				TextView textView = new TextView(context);
				textView.setLayoutParams(layoutParams);

				textView.setId(currentItem.id);
				textView.setText(currentItem.text);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
				textView.setEnabled(currentItem.enabled);

				textView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The popup is dismissed before native code receives mMenuHandler and the
						// selected id.
						popup.dismiss();
						nativeOnOptionsItemSelected(mMenuHandler, v.getId());
					}

				});

				popupLayout.addView(textView);
			}
		}
	}

	 /**
	  * Mirrors the menu model into the system options menu, skipping ids <= 0 and copying each
	  * enabled flag.
	  */
	 @Override
     public boolean onCreateOptionsMenu(Menu menu) {		 		
		 
		 Enumeration<LJMenuItem> enumMenuItems = mMainMenu.elements();
		 
		 while (enumMenuItems.hasMoreElements())
		 {	 
			 LJMenuItem currentItem = enumMenuItems.nextElement();
			 
			 if (currentItem.id > 0)
				menu.add(0, currentItem.id, 0, currentItem.text).setEnabled(currentItem.enabled);
		 }
		 				
		 return true;
	}
	 
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
				
		final int itemId = item.getItemId();
		
		Runnable selectRunnable = new Runnable() {
			
			@Override
			public void run() {
				nativeOnOptionsItemSelected(mMenuHandler, itemId);
			}
		};
		
		// Native handling is deferred to the handler, and selection is always reported as handled
		// whatever native code returns.
		handler.post(selectRunnable);
		
		return true;
	}
	
	 @Override
     public void onActivityResult(final int requestCode, final int resultCode,	final Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		nativeOnActivityResult(requestCode, resultCode, data);
	 }
	 
	 /**
	  * Appends without checking for duplicates; id lookups elsewhere stop at the first match.
	  */
	 public void addMenu(int id, String text) {
		 		
		 LJMenuItem menuItem = new LJMenuItem(id, text);
		 
		 mMainMenu.add(menuItem);
	 }
	 
	 public void clearMenu() {
		 		
		 mMainMenu.clear();
	 }
	 
	 /**
	  * The int overload widens to the same long field.
	  */
	 public void setMenuHandler(int pMenuHandler) {

	 	mMenuHandler = pMenuHandler;
	 }
	 
	 public void setMenuHandler(long pMenuHandler) {

	     mMenuHandler = pMenuHandler;
	 }
	 
	 /**
	  * Walks up from v's parent; at each RelativeLayout it checks the first child's LDIALOG_PTR
	  * tag, then the ancestor's own tag, returning the first Long found or 0 when the walk reaches
	  * the root.
	  */
	 public long getActiveWindow(View v) {
		 		 
		 View currentParent = (View) v.getParent();
		 long ldialog;
		 int iTagID = R.id.LDIALOG_PTR;
		 
		 while (currentParent != null) {
			 
			 if (currentParent instanceof RelativeLayout) {				 

				 RelativeLayout currentRelativeLayout = (RelativeLayout)currentParent;

				 if (currentRelativeLayout.getChildCount() > 0) {
					 
					 View currentView = currentRelativeLayout.getChildAt(0);

					 Object tag = currentView.getTag(iTagID);
				 
					 if (tag != null) {
					
						 ldialog = (Long)currentView.getTag(iTagID);

						 return ldialog;
					 }
				 }
			 }
			 
			 Object tag = currentParent.getTag(iTagID);

			 if (tag != null) {
						
				ldialog = (Long)currentParent.getTag(iTagID);
				return ldialog;
			 }
			 
			 // The window's root has a ViewRootImpl, not a View, as its parent; the walk ends there.
			 currentParent = currentParent.getParent() instanceof View ? (View) currentParent.getParent() : null;
		 }
		 
		 ldialog = 0;
		 
		 return ldialog;
	 }
	 
	 /**
	  * Sends the view id as is, ignoring any tag, and does nothing when no owning dialog is found.
	  */
	 public void onClickStandardButton(View v) {
		 
		// this = ldialog
		 long ldialog = getActiveWindow(v);
		 
		 if (ldialog != 0)
		 	nativeOnClick(v, ldialog, v.getId());
	 }
	 
	 /**
	  * A tag must be a decimal string such as "42", which becomes control 42; untagged views use
	  * their id, and the result goes to nativeOnClickControl.
	  */
	 public void onClickControl(View v) {
		 
		// this = ldialog
		 long ldialog = getActiveWindow(v);

		 if (ldialog != 0) {
			
			 int controlID;
			 Object tag = v.getTag();
			 int id = v.getId();
			 
			 // Use tag as controlID if it exists
			 // Otherwise use the id
			 if (tag != null)
				 controlID = Integer.parseInt((String) v.getTag());
			 else
				 controlID = id;
			 
			 nativeOnClickControl(v, ldialog, controlID);
		 } 
	 }
	 
	 /**
	  * Resolves the control id the same way as onClickControl but reports through nativeOnClick.
	  */
	 @Override
     public void onClick(View v) {
		
		 // this = ldialog
		 long ldialog = getActiveWindow(v);

		 if (ldialog != 0) {
			
			 int controlID;
			 Object tag = v.getTag();
			 int id = v.getId();
			 
			 // Use tag as controlID if it exists
			 // Otherwise use the id
			 if (tag != null)
				 controlID = Integer.parseInt((String) v.getTag());
			 else
				 controlID = id;
			 
			 nativeOnClick(v, ldialog, controlID);
		 }
	 }

	 /**
	  * Held only in memory for the lifetime of this instance.
	  */
	 String getCurrentUser() {
		 		
		 return currentUser;
	 }
	 
	 void setCurrentUser(final String szUsername) {
		 
		currentUser = szUsername;
	 }
	 
	 /**
	  * Native methods below are bound when the native library loads; calling one earlier throws
	  * UnsatisfiedLinkError, which onCreate relies on to detect that case.
	  */
	 public native void nativeOnCreate();	
	 public native boolean nativeOnBackPressed();
	 public native void nativeOnNewIntent(String szDataString);
	 public native void nativeOnUserLeaveHint();
	 public native void nativeOnStart();
	 public native void nativeOnStop();
	 public native void nativeOnPause();
	 public native void nativeOnResume();
	 public native void nativeOnRestart();
	 public native boolean nativeOnOptionsItemSelected(long menuHandler, int id);

	 public native void nativeOnMenuEvent();
	 public native void nativeOnDestroy();
	 public native void nativeOnClick(View v, long ldialog, int itemId);
	 public native void nativeOnClickControl(View v, long ldialog, int itemId);
	 public native void nativeOnActivityResult(int requestCode, int resultCode, Intent data);
	 public native void nativeOnConfigurationChanged(Configuration newConfig);
	 public native void nativeOnRequestPermissionsResult(int grantResult, int permissionLength);

	public void SetDisplaySleepAllow() {

		// Window flags apply only while this window is visible, unlike the wake lock below.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	public void SetDisplaySleepDeny() {

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	public void SetSuspendStandByDeny() {

    	// Delegates to LJWakeLock, which keeps the device awake beyond the window's own screen-on
    	// flag until released.
    	wakeLock.Acquire(this);
	}

	public void SetSuspendStandByAllow() {

		wakeLock.Release();
	}
	 
	 @Override
     public boolean onKeyDown(int keyCode, KeyEvent event) {
		 
	     // Native code gets first refusal; unconsumed keys fall back to default handling.
	     if (nativeOnKeyDown(keyCode, event))
	    	 return true;
	     else
	    	 return super.onKeyDown(keyCode, event);
	     
	 }
	 
	 @Override
     public boolean onKeyUp(int keyCode, KeyEvent event) {
		 
	     // Same fallback as onKeyDown for key releases.
	     if (nativeOnKeyUp(keyCode, event))
	    	 return true;
	     else
	    	 return super.onKeyUp(keyCode, event);   
	 }
	 public native boolean nativeOnKeyDown(int keyCode, KeyEvent event);
	 public native boolean nativeOnKeyUp(int keyCode, KeyEvent event);

	     public void showDebugText(final String str) {}
	
}
