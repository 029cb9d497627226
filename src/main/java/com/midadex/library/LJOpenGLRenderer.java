/*
 * Bridges GLSurfaceView renderer callbacks, which run on the render thread, to native code,
 * passing the control value set by SetControlID. isReady turns true once surface creation has been
 * passed on.
 */
package com.midadex.library;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class LJOpenGLRenderer implements GLSurfaceView.Renderer {

    private long lSurfaceControl = 0;

    /**
     * volatile because it is written on the render thread and may be read from other threads.
     */
    private volatile boolean bReady = false;

    public void SetControlID(long lControl) { lSurfaceControl = lControl; }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        nativeOnSurfaceCreated(lSurfaceControl);

        bReady = true;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        nativeOnSurfaceChanged(lSurfaceControl, width, height);
    }

    public void onDrawFrame(GL10 gl) {
        // Frames are skipped until a control value is set; create and change calls pass it on even
        // when it is 0.
        if (lSurfaceControl != 0) nativeOnDraw(lSurfaceControl);
    }

    public boolean isReady() { return bReady; }

    public native void nativeOnSurfaceCreated(long lSurfaceControl);
    public native void nativeOnSurfaceChanged(long lSurfaceControl, int width, int height);
    public native void nativeOnDraw(long lSurfaceControl);
}
