/*
 * Decides the app's language, installs the matching on-demand Play module while showing a progress
 * dialog, then loads that language's native library and hands off to LJNativeActivity. onCreate
 * reads an optional dark-theme flag from this activity's metadata and the saved language code,
 * falling back to the device locale. It passes a supported code, or English, to
 * ProcessModuleInstallation. That method applies the locale, sets success, failure and
 * state-update listeners on the installer, then starts the install. An INSTALLED update leads to
 * StartMainActivity; a failure offers one retry or switches to English.
 */
package com.midadex.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.WindowManager;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.google.android.play.core.splitinstall.SplitInstallException;
import com.google.android.play.core.splitinstall.SplitInstallHelper;
import com.google.android.play.core.splitinstall.SplitInstallSessionState;
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener;
import com.google.android.play.core.splitinstall.model.SplitInstallErrorCode;
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.midadex.R;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class LJSplashScreenLanguageSelection extends Activity
{
    /**
     * App code of the English build, used wherever a code is unsupported or an install or library
     * load fails; it also forms the "native-activity-en" library name.
     */
    private static final String EN_BUILD = "en";

    /**
     * Created in onCreate; its listeners are set again on each ProcessModuleInstallation call and
     * unregistered in onDestroy.
     */
    private LJDynamicModuleInstaller moduleInstaller;
    /**
     * Session id handed to the installer's success listener; the state listener ignores updates
     * whose session id differs from it.
     */
    int iSessionId = 0;
    /**
     * Passed to both progress dialogs; the activity's languagePickerDarkTheme metadata entry can
     * override it.
     */
    boolean bDarkTheme = true;
    /**
     * Set once the user picks Retry; after that a further failure skips the prompt and counts down
     * to the English build.
     */
    boolean bRetry=false;
    /**
     * Reset when a countdown starts, so each one fills the bar from 0.
     */
    int iProgressBarStatus = 0;
    /**
     * The running English fallback countdown, cancelled when the activity is destroyed.
     */
    private CountDownTimer fallbackTimer;
    /**
     * Code of the module last reported INSTALLED; StartMainActivity treats a different requested
     * code as a failed load.
     */
    private String szLanguageCodeInstalled = EN_BUILD;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                         WindowManager.LayoutParams.FLAG_FULLSCREEN);

        moduleInstaller = new LJDynamicModuleInstaller(this);

        android.util.Log.d("NCH", "LJSplashScreenLanguageSelection Checking dark theme.");
        try
        {
            PackageManager manager = getPackageManager();
            // Reads this activity's own manifest metadata; if the component can't be found, the
            // exception is swallowed and the default theme stays.
            ActivityInfo info = manager.getActivityInfo(this.getComponentName(), PackageManager.GET_META_DATA);
            Bundle aBundle = info.metaData;
            if (aBundle != null) {
                android.util.Log.d("NCH", "LJSplashScreenLanguageSelection Getting dark theme flag.");
                // A metadata bundle without this entry keeps the dark theme default.
                bDarkTheme = aBundle.getBoolean("languagePickerDarkTheme", bDarkTheme);
            }
        } catch (PackageManager.NameNotFoundException ignored){}

        final String code = GetLanguageCode();
        String szLanguageCode = EN_BUILD;
        // An empty stored value means no code was saved yet, so the device locale decides the
        // language.
        if(code.equals(""))
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                // From Android N the configuration holds a locale list, and its first entry is
                // used.
                szLanguageCode = this.getResources().getConfiguration().getLocales().get(0).getLanguage();
            }
            else
            {
                szLanguageCode = this.getResources().getConfiguration().locale.getLanguage();
            }
            // Device codes are mapped to the app's own codes used in module and library names,
            // e.g. "ja" becomes "jp" and "zh" becomes "cn"; ProcessModuleInstallation maps them
            // back for the Locale.
            if (szLanguageCode.equals("ja"))
            {
                szLanguageCode = "jp";
            }
            else if (szLanguageCode.equals("zh"))
            {
                szLanguageCode = "cn";
            }
            android.util.Log.d("NCH", "LJSplashScreenLanguageSelection::onCreate Language Code auto-detected: " + szLanguageCode);
        }
        else
        {
            szLanguageCode = GetLanguageCode();
            android.util.Log.d("NCH", "LJSplashScreenLanguageSelection::onCreate Language code retrieved in cache: " + szLanguageCode);
        }

        List<String> lstSupportedLanguageCodes = Arrays.asList(getResources().getStringArray(R.array.arrLanguageCodes));
        // A code absent from the arrLanguageCodes resource array falls back to English, so only
        // listed codes reach the installer.
        if(lstSupportedLanguageCodes.contains(szLanguageCode))
        {
            ProcessModuleInstallation(szLanguageCode);
        }
        else
        {
            ProcessModuleInstallation(EN_BUILD);
        }
    }

    /**
     * Takes an app language code ("jp", "cn" and so on) and keeps it unchanged for the module
     * name, library name and saved preference; only the Locale gets the ISO code. The retry,
     * English-choice and countdown paths all call it again, so each call builds new dialogs and
     * listeners before starting a new install.
     */
    private void ProcessModuleInstallation(final String szUnmodifiedLanguageCode)
    {
        // Apply the locale to the current resources right away

        String szLanguageCode = szUnmodifiedLanguageCode;

        // Reverse of the mapping in onCreate: "jp" becomes "ja" and "cn" becomes "zh" so Locale
        // receives ISO language codes.
        if (szLanguageCode.equals("jp"))
        {
            szLanguageCode = "ja";
        }
        else if (szLanguageCode.equals("cn"))
        {
            szLanguageCode = "zh";
        }

        // Both the default Locale and this activity's resource configuration are changed before
        // the dialogs are built, so their texts already use the chosen language.
        Locale locale = new Locale(szLanguageCode);
        Locale.setDefault(locale);
        Configuration configuration = getResources().getConfiguration();

        // Configuration.setLocale exists from API 17; older versions assign the public locale
        // field instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            configuration.setLocale(locale);
        }
        else
        {
            configuration.locale = locale;
        }

        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());

        // Shown at once; the state listener moves its bar and dismisses it on INSTALLED, and the
        // failure listener dismisses it on error.
        final LJSplashScreenProgressDialog progressDialog = new LJSplashScreenProgressDialog(this, bDarkTheme);

        progressDialog.show();

        // Shown only on the countdown path; its owner activity is set so the countdown can check
        // that the activity still exists before dismissing it.
        final LJFailInstallProgressDialog progressDialogFailInstall = new LJFailInstallProgressDialog(this, bDarkTheme);
        progressDialogFailInstall.setOwnerActivity(this);

        moduleInstaller.setOnSuccessListener
                (
                        new OnSuccessListener<Integer>()
                        {
                            @Override
                            public void onSuccess(Integer iCurSessionId)
                            {
                                android.util.Log.d("NCH", "LJSplashScreenLanguageSelection::ProcessModuleInstallation::onSuccess Installer initialization succeeded.");
                                // Kept so onStateUpdate can match updates to this session.
                                iSessionId = iCurSessionId;
                            }
                        }
                );

        moduleInstaller.setOnFailureListener(new OnFailureListener()
        {
            @Override
            public void onFailure(Exception exception)
            {
                android.util.Log.d("NCH", "LJSplashScreenLanguageSelection::ProcessModuleInstallation::onFailure Exception: " + exception.getMessage());

                // The dialog is dismissed only while its owner activity exists, is not destroyed
                // and the dialog is showing.
                Activity ownerActivity = progressDialog.getOwnerActivity();

                if (
                        ownerActivity != null &&
                                !ownerActivity.isDestroyed() &&
                                progressDialog != null &&
                                progressDialog.isShowing()
                )
                {
                    progressDialog.setProgress(0);
                    progressDialog.dismiss();
                }
                String szErrorMessage = getResources().getString(R.string.L_SPLASHSCREEN_InstallationFailed);

                // Only SplitInstallException carries an error code; storage and network codes get
                // their own messages, and any other exception keeps the generic one.
                if (exception instanceof SplitInstallException)
                {
                    int iErrorCode = ((SplitInstallException)exception).getErrorCode();

                    switch (iErrorCode)
                    {
                        case SplitInstallErrorCode.INSUFFICIENT_STORAGE:
                            szErrorMessage = getResources().getString(R.string.L_SPLASHSCREEN_InstallationFailedInsufficientStorage);
                            break;
                        case SplitInstallErrorCode.NETWORK_ERROR:
                            szErrorMessage = getResources().getString(R.string.L_SPLASHSCREEN_InstallationFailedInternetConnection);
                            break;
                        default:
                            // Just use default error message
                            break;
                    }
                }

                // Asked user if they wish to retry or to just use the English version instead
                if (!bRetry && ownerActivity != null && !ownerActivity.isFinishing())
                {
                    // The dialog is built on the activity, whose window token it needs to show.
                    AlertDialog.Builder builder = new AlertDialog.Builder(ownerActivity);
                    builder.setTitle(R.string.L_SPLASHSCREEN_InstallationFailedAlertTitle);
                    builder.setMessage(szErrorMessage);
                    // Retry sets bRetry and reruns the install with the same app code, so a second
                    // failure goes straight to the English countdown.
                    builder.setNeutralButton(R.string.L_SIPTEST_Retry,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int iWhich)
                        {
                            android.util.Log.d("NCH", "Clicked Retry");
                            bRetry = true;
                            ProcessModuleInstallation(szUnmodifiedLanguageCode);
                        }
                    });

                    // Restarts the whole install with the English module instead of the failed
                    // language.
                    builder.setPositiveButton(R.string.L_SPLASHSCREEN_UseEnglishVer,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int iWhich)
                        {
                            ProcessModuleInstallation(EN_BUILD);
                        }
                    });

                    AlertDialog alert = builder.create();

                    // Not cancelable, so the flow waits until one of the two buttons is pressed.
                    alert.setCancelable(false);
                    alert.show();
                }
                // Already retried. Just use English version.
                else
                {
                    // Reached after a retry was used or when the activity is finishing: shows the
                    // fallback dialog, counts down, then installs English.
                    progressDialogFailInstall.show();
                    iProgressBarStatus = 0;

                    // Runs 3000 ms with 1000 ms ticks; each tick adds a third, so one tick shows
                    // 1*100/3 = 33 and two show 66 by integer division, while onFinish sets 100
                    // however many ticks ran.
                    fallbackTimer = new CountDownTimer(3000, 1000)
                    {
                        @Override
                        public void onTick(long millisUntilFinished)
                        {
                            iProgressBarStatus++;
                            progressDialogFailInstall.setProgress(iProgressBarStatus*100/3);
                        }

                        @Override
                        public void onFinish()
                        {
                            iProgressBarStatus++;
                            Activity ownerActivity = progressDialogFailInstall.getOwnerActivity();

                            // Same guard as for the install dialog; English is installed whether
                            // or not the dialog could be dismissed.
                            if (
                                    ownerActivity != null &&
                                    !ownerActivity.isDestroyed() &&
                                    progressDialogFailInstall != null &&
                                    progressDialogFailInstall.isShowing()
                            )
                            {
                                progressDialogFailInstall.setProgress(100);
                                progressDialogFailInstall.dismiss();
                            }
                            // bRetry stays true, so if the English install fails too, this
                            // countdown path is taken again.
                            ProcessModuleInstallation(EN_BUILD);
                        }
                    }.start();
                }
            }
        });

        moduleInstaller.setOnStateUpdateListener(
                new SplitInstallStateUpdatedListener()
                {
                    @Override
                    public void onStateUpdate(final SplitInstallSessionState state)
                    {
                        // Failed and canceled sessions are reported through the failure listener
                        if (state.status() == SplitInstallSessionStatus.FAILED ||
                                state.status() == SplitInstallSessionStatus.CANCELED)
                        {
                            return;
                        }
                        // Updates from any other session than the one stored by onSuccess are
                        // dropped.
                        if (state.sessionId() != iSessionId)
                        {
                            return;
                        }

                        switch (state.status())
                        {
                            case SplitInstallSessionStatus.DOWNLOADING:
                            {
                                // Guards the division below: a zero total leaves the bar at 0.
                                if ((int) state.totalBytesToDownload() == 0) {
                                    progressDialog.setProgress(0);
                                }
                                else
                                {
                                    // Downloading fills only the first half of the bar, e.g. 3 MB
                                    // of 6 MB gives 50 * 3 / 6 = 25.
                                    final long curProgress = 50 * state.bytesDownloaded() / state.totalBytesToDownload();
                                    progressDialog.setProgress((int)curProgress);
                                    android.util.Log.d("NCH", "LJSplashScreenLanguageSelection::ProcessModuleInstallation::onStateUpdate Downloading Module: " + curProgress + "%");
                                }
                                break;
                            }
                            case SplitInstallSessionStatus.DOWNLOADED:
                            {
                                // A finished download shows 50; INSTALLING then moves the bar to
                                // 75 and INSTALLED to 100.
                                progressDialog.setProgress(50);

                                android.util.Log.d("NCH", "LJSplashScreenLanguageSelection::ProcessModuleInstallation::onStateUpdate app_" + szUnmodifiedLanguageCode + " module was downloaded.");
                                break;
                            }
                            case SplitInstallSessionStatus.INSTALLING:
                            {
                                progressDialog.setProgress(75);

                                android.util.Log.d("NCH", "LJSplashScreenLanguageSelection::ProcessModuleInstallation::onStateUpdate app_" + szUnmodifiedLanguageCode + " module was installing.");
                                break;
                            }
                            case SplitInstallSessionStatus.INSTALLED:
                            {
                                progressDialog.setProgress(100);

                                if (progressDialog != null && progressDialog.isShowing())
                                {
                                    progressDialog.dismiss();
                                }

                                // Recorded before StartMainActivity, which compares it with the
                                // code it is given.
                                szLanguageCodeInstalled = szUnmodifiedLanguageCode;

                                android.util.Log.d("NCH", "LJSplashScreenLanguageSelection::ProcessModuleInstallation::onStateUpdate app_" + szUnmodifiedLanguageCode + " module was installed.");

                                Set<String> installedLanguageModules = moduleInstaller.getInstalledModules();

                                if (installedLanguageModules.size() > 0)
                                {
                                    String szModuleList = "Installed Modules: " + Arrays.deepToString(installedLanguageModules.toArray());
                                    android.util.Log.d("NCH", "LJSplashScreenLanguageSelection::ProcessModuleInstallation::onStateUpdate " + szModuleList);
                                }

                                // The module must appear as "app_" plus the app code, e.g.
                                // "app_jp"; if it is missing the activity stays on the splash
                                // screen and nothing is started.
                                if (!installedLanguageModules.contains("app_" + szUnmodifiedLanguageCode))
                                {
                                    android.util.Log.d("NCH", "LJSplashScreenLanguageSelection::ProcessModuleInstallation::onStateUpdate app_" + szUnmodifiedLanguageCode + " wasn't installed unable to proceed." );
                                    return;
                                }

                                // Passes the app code, not the ISO one, so the saved preference
                                // and library name use it.
                                StartMainActivity(szUnmodifiedLanguageCode);
                                break;
                            }
                            default:
                            {
                                break;
                            }

                        }
                    }
                }
        );

        // Called after all three listeners are set, so they are in place when the installer
        // reports back.
        moduleInstaller.startModuleInstallationProcess(szUnmodifiedLanguageCode);
    }

    /**
     * Looks for a line ending in "<name>.so" in /proc/<pid>/maps, i.e. a library mapped into this
     * process. Returns false if the file can't be opened or read.
     */
    private boolean isLibraryInstalled(String szLibraryName)
    {
        boolean bRet = false;

        try
        {
            final String kProcFilePath = "/proc/";// Location to Process Information folder
            final String kMapFileName = "maps";// Location of the maps file inside a process information folder
            int pid = android.os.Process.myPid();
            BufferedReader reader = new BufferedReader(new FileReader(kProcFilePath + pid + "/" + kMapFileName));// Creates Buffered Reader to the maps file.

            String line = reader.readLine();
            while(line != null)
            {
                // Each maps line ends with the mapped file's path, so "native-activity-en" matches
                // a path ending in "libnative-activity-en.so".
                if(line.endsWith(szLibraryName + ".so"))//Checks if the line in buffer ends with the name of the library
                {
                    bRet = true;
                    break;
                }
                line = reader.readLine();
            }
            reader.close();
        }
        catch(FileNotFoundException e)
        {
            android.util.Log.d("NCH", "LJSplashScreenLanguageSelection::isLibraryInstalled Map file not found.");
        }
        catch (IOException e)
        {
            android.util.Log.d("NCH", "LJSplashScreenLanguageSelection::isLibraryInstalled Can't read the map file.");
        }
        return bRet;
    }

    /**
     * Implemented in native code; it resolves only once a library providing it is loaded, so
     * StartMainActivity calls it as a load test and catches UnsatisfiedLinkError.
     */
    public native void nativeOnTestLibraryLoaded();

    /**
     * Saves the code and loads its native library, then counts the load as failed on a link error,
     * a failed nativeOnTestLibraryLoaded call, a code differing from szLanguageCodeInstalled, or
     * the library missing from the process maps. On failure it loads the English library and saves
     * English. It then launches LJNativeActivity and finishes this activity.
     */
    private void StartMainActivity(String szLanguageCode)
    {
        SaveLanguageCode(szLanguageCode);

        Context context = getApplicationContext();
        try
        {
            // If a package context can't be created, the application context is used instead.
            context = context.createPackageContext(context.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            android.util.Log.d("NCH", "Cannot create new context. Error: " + e.getMessage());
        }

        boolean bLibLoadedWrong = false;
        try
        {
            android.util.Log.d("NCH", "LJSplashScreenLanguageSelection::StartMainActivity Loading native-activity-" + szLanguageCode + ".so library.");
            // SplitInstallHelper.loadLibrary loads a native library delivered by an installed
            // split, e.g. "native-activity-jp".
            SplitInstallHelper.loadLibrary(context, "native-activity-" + szLanguageCode);
        }
        catch (UnsatisfiedLinkError e)
        {
            bLibLoadedWrong = true;
            android.util.Log.d("NCH", "LJSplashScreenLanguageSelection::StartMainActivity Can't load the library properly. Error: " + e.getMessage());
        }

        try
        {
            nativeOnTestLibraryLoaded();
        }
        catch (UnsatisfiedLinkError e)
        {
            bLibLoadedWrong = true;
            android.util.Log.d("NCH", "LJSplashScreenLanguageSelection::StartMainActivity Call to nativeOnTestLibraryLoaded failed. Library wasn't loaded properly.");
        }

        if (szLanguageCodeInstalled.compareTo(szLanguageCode) != 0)
        {
            android.util.Log.d("NCH", "LJSplashScreenLanguageSelection::StartMainActivity Installed language code doesn't match the current language code. " +
                    "Installed language code: " + szLanguageCodeInstalled + " Current language code: " + szLanguageCode);
            bLibLoadedWrong = true;
        }

        // Any failed check loads the English library and overwrites the saved code, so the next
        // launch also starts with English.
        if (bLibLoadedWrong || !isLibraryInstalled("native-activity-" + szLanguageCode))
        {
            SplitInstallHelper.loadLibrary(context, "native-activity-" + EN_BUILD);
            SaveLanguageCode(EN_BUILD);
        }

        // Copies this activity's launch intent with its extras and retargets it; clear-top with
        // single-top reuses an LJNativeActivity already in the task.
        Intent intent = new Intent(this.getIntent());
        intent.setClass(context, LJNativeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);
        finish();
    }

    private void SaveLanguageCode(String szLanguageCode)
    {
        SharedPreferences settings = getSharedPreferences("LanguageSettings", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("LanguageCode", szLanguageCode);
        // commit writes synchronously, so the code is stored before the native activity starts.
        editor.commit();
    }

    private String GetLanguageCode()
    {
        SharedPreferences settings = getSharedPreferences("LanguageSettings", MODE_PRIVATE);
        // Returns an empty string when no code has been saved, which onCreate treats as no stored
        // choice.
        return settings.getString("LanguageCode", "");
    }

    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        // SplitCompat.install gives this activity access to code and resources from on-demand
        // modules installed while the app runs.
        SplitCompat.install(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The installer listener is unregistered so it no longer reports to this activity after it
        // is gone.
        moduleInstaller.unregisterListener();
        // The English fallback would otherwise show its dialogs on the destroyed activity.
        if (fallbackTimer != null)
            fallbackTimer.cancel();
    }
}
