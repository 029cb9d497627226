/*
 * Holds a window number and, when run, passes it to a native routine from the class's loaded
 * library.
 */
package com.midadex.library;

public class LJCallLayoutControlsRunnable implements Runnable {
    private int iWindow;
    public LJCallLayoutControlsRunnable(int _iWindow)
    {
        iWindow = _iWindow;
    }

    public void run(){
        HdlCallLayoutControls(iWindow);
    }

    public native void HdlCallLayoutControls(int iWindow);


    static {
        // Runs once when the class loads, before any native call.
        System.loadLibrary("native-activity");
    }

}
