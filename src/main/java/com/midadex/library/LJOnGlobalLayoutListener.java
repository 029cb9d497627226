/*
 * Forwards each global layout pass of a view tree to native code, handing over the observed view,
 * a native callback value, two int user values and this listener itself, all fixed at
 * construction. It fires on every layout pass while registered, so native code receives repeated
 * calls.
 */
package com.midadex.library;

import android.view.View;
import android.view.ViewTreeObserver;

public class LJOnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private long pWindow;      // control's parent window
    private View viewHhnd;             // observed view
    private long pCallBackFunc;             // native callback
    private int ipUserData1;             // callback user data
    private int ipUserData2;             // callback user data

    public LJOnGlobalLayoutListener(long pWindow,View viewHhnd,long pCallBackFunc,int ipUserData1,int ipUserData2) {
        this.pWindow=pWindow;
        this.viewHhnd=viewHhnd;
        this.pCallBackFunc=pCallBackFunc;
        this.ipUserData1=ipUserData1;
        this.ipUserData2=ipUserData2;
    }

    // ViewTreeObserver.OnGlobalLayoutListener implementation
    public native void nativeOnGlobalLayout(long pWindow,View viewHhnd,long pCallBackFunc,int ipUserData1,int ipUserData2,LJOnGlobalLayoutListener listenerobj);
    /**
     * Nothing is filtered here; each pass is passed through.
     */
    public void onGlobalLayout() {
        nativeOnGlobalLayout(pWindow,viewHhnd,pCallBackFunc,ipUserData1,ipUserData2,this);
    }

}
