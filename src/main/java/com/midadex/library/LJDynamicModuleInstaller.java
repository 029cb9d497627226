/*
 * Requests a Play feature module named "app_" plus a language code, together with that language's
 * resources, through SplitInstallManager. The caller sets the update, success and failure
 * listeners first and then starts the install. The update listener reports session state for as
 * long as it stays registered. The success and failure listeners are attached only to the task
 * returned by startInstall.
 */
package com.midadex.library;

import android.content.Context;

import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.google.android.play.core.splitinstall.SplitInstallRequest;
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.OnSuccessListener;

import java.util.Locale;
import java.util.Set;

public class LJDynamicModuleInstaller {
    /**
     * Registered with the manager on each start; unregistered when it is replaced or when
     * unregisterListener is called.
     */
    SplitInstallStateUpdatedListener updateListener;
    OnSuccessListener onSuccessListener;
    OnFailureListener onFailureListener;

    SplitInstallManager splitInstallManager;

    public LJDynamicModuleInstaller(Context context) {
        splitInstallManager = SplitInstallManagerFactory.create(context);
    }

    public Set<String> getInstalledModules() {
        return splitInstallManager.getInstalledModules();
    }

    public void setOnStateUpdateListener(SplitInstallStateUpdatedListener _updateListener) {
        // The listener being replaced is let go, so that a retry's session is heard only once.
        if (updateListener != null) {
            splitInstallManager.unregisterListener(updateListener);
        }
        updateListener = _updateListener;
    }

    public void setOnSuccessListener(OnSuccessListener _onSuccessListener) {
        onSuccessListener = _onSuccessListener;
    }

    public void setOnFailureListener(OnFailureListener _onFailureListener) {
        onFailureListener = _onFailureListener;
    }

    /**
     * Example: "jp" requests module "app_jp" with locale "ja", and "cn" requests "app_cn" with
     * "zh"; any other code, such as "de", is used unchanged for both. A null code throws at
     * equals.
     */
    public void startModuleInstallationProcess(String szLanguageCode) {
        // the module keeps the app's code, the locale needs the ISO code
        String szLocaleCode = szLanguageCode;
        if (szLanguageCode.equals("jp")) {
            szLocaleCode = "ja";
        } else if (szLanguageCode.equals("cn")) {
            szLocaleCode = "zh";
        }
        SplitInstallRequest request = SplitInstallRequest
                .newBuilder()
                .addModule("app_" + szLanguageCode)
                .addLanguage(Locale.forLanguageTag(szLocaleCode))
                .build();

        // Listeners must be set before this call; the update listener stays registered until it is
        // replaced or unregisterListener is called.
        splitInstallManager.registerListener(updateListener);
        // Each call starts a separate install session, and the success or failure listener is the
        // one held at the time of the call.
        splitInstallManager
                .startInstall(request)
                .addOnSuccessListener(onSuccessListener)
                .addOnFailureListener(onFailureListener);
    }

    /**
     * The field keeps the listener, so a later start registers the same listener again.
     */
    public void unregisterListener() {
        splitInstallManager.unregisterListener(updateListener);
    }

}
