/*
 * A SurfaceView that creates its own EGL display, window surface and OpenGL ES 2 context when the
 * surface is created and destroys them when it goes away. Native code paints between startPaint
 * and endPaint. Surface callbacks record the size and state flags and notify native code through a
 * paint control pointer stored as a view tag, which is read only while pWindow is non-zero.
 * Touches go first to an optional gesture detector, then to native code: moves synchronously,
 * downs and ups as copies posted to the view's queue. InitPaintControl must run first, because a
 * zero pWindow makes onTouchEvent return false.
 */
package com.midadex.library;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.midadex.R;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public class LJOpenGLControl extends SurfaceView implements SurfaceHolder.Callback {

    private static final int EGL_OPENGL_ES2_BIT = 4;
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    /**
     * Set by surfaceChanged and consumed by the next startPaint to apply the new viewport.
     */
    private boolean bIsSurfaceChanged;
    /**
     * Stays false until the first surfaceChanged or startPaint after creation; surfaceDestroyed
     * resets it.
     */
    private boolean bIsSurfaceInitialized;
    private EGLDisplay mEglDisplay;
    private EGLSurface mEglSurface;
    private EGLContext mEglContext;
    private long pWindow;

    private GestureDetector gestureDetector;
    private LJNativeOnGestureListener gestureListener;      // our gesture listener

    private int iViewWidth;
    private int iViewHeight;

    private boolean bReady = false;

    public LJOpenGLControl(Context context) {
        super(context);
        getHolder().addCallback(this);
    }
    public void InitPaintControl(long _pWindow) {
        pWindow = _pWindow;
    }

    /**
     * Zeroing pWindow stops touches, queued touch runnables and getControlPointer from reaching
     * native code.
     */
    private void DestroyPaintControl() {
        pWindow = 0;

        if (gestureListener!=null) {
            gestureListener.Destroy();
            gestureListener=null;
        }
    }

    /**
     * Check if surface is created
     */
    public boolean isSurfaceValid() {
        // Null before surfaceCreated, after surfaceDestroyed, and when no ES 2 config was found.
        return mEglSurface != null;
    }

    public void startPaint() {
        // Without a display (no surface yet, or the ES 2 config failed) painting is skipped.
        if (mEglDisplay == null) {
            return;
        }
        EGL10 egl = (EGL10) EGLContext.getEGL();
        // Binds the context to the surface on the calling thread, so GL calls that follow on this
        // thread target it.
        egl.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext);

        GL10 gl = (GL10) mEglContext.getGL();

        // The first paint after a resize sets the viewport to the stored size, for example
        // 0,0,1080,1920, and swaps once. Before any resize, a 0x0 viewport is set and swapped
        // once.
        if(bIsSurfaceChanged) {
            bIsSurfaceChanged = false;
            gl.glViewport(0, 0, iViewWidth, iViewHeight);
            egl.eglSwapBuffers(mEglDisplay, mEglSurface);
        } else if(!bIsSurfaceInitialized) {
            bIsSurfaceInitialized = true;
            gl.glViewport(0, 0, 0, 0);
            egl.eglSwapBuffers(mEglDisplay,  mEglSurface);
        }
    }

    public void endPaint() {
        if (mEglDisplay == null) {
            return;
        }
        EGL10 egl = (EGL10) EGLContext.getEGL();
        // Presents whatever was drawn since startPaint.
        egl.eglSwapBuffers(mEglDisplay,  mEglSurface);
    }

    // get a pointer int to the current paint control
    private long getControlPointer() {
        // Returns 0 when the window is unset, even if a tag exists, so surface and draw
        // notifications then receive 0.
        if (pWindow != 0) {
            Object oPtr = getTag(R.id.PAINT_CONTROL_PTR_KEY);
            return (oPtr != null) ? (long)oPtr : 0;
        } else {
            return 0;
        }
    }

    public void setGestureListener(GestureDetector.OnGestureListener _gestureListener) {
        gestureDetector = new GestureDetector(_gestureListener);
        // The listener must also be an LJNativeOnGestureListener, or this cast throws; it is kept
        // for its touch-lock flag and Destroy.
        gestureListener = (LJNativeOnGestureListener)_gestureListener;
    }

    public void setScaleGestureListener(ScaleGestureDetector.OnScaleGestureListener _gestureListener) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        iViewWidth = width;
        iViewHeight = height;
        bIsSurfaceChanged = true;
        // Setting both flags means the 0x0 branch in startPaint is skipped from here until
        // surfaceDestroyed.
        bIsSurfaceInitialized = true;

        nativeOnSurfaceChanged(getControlPointer());
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        mEglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        int[] version = new int[2];
        egl.eglInitialize(mEglDisplay, version);

        EGLConfig[] configs = new EGLConfig[1];
        int[] num_config = new int[1];
        int[] configSpec = {
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                EGL10.EGL_NONE
        };

        egl.eglChooseConfig(mEglDisplay, configSpec, configs, 1, num_config);
        // With no matching config the display is terminated and left null, so startPaint and
        // endPaint do nothing and bReady stays false.
        if(num_config[0] <= 0) {
            Log.e("NCH", "LJOpenGLControl.surfaceCreated OpenGL ES 2.0 is not supported");
            egl.eglTerminate(mEglDisplay);
            mEglDisplay = null;
            return;
        }

        int[] value = new int[1];
        egl.eglGetConfigAttrib(mEglDisplay, configs[0], EGL10.EGL_BUFFER_SIZE, value);

        EGLConfig config =  configs[0];
        mEglSurface = egl.eglCreateWindowSurface(mEglDisplay, config, surfaceHolder, null);
        // The context asks for client version 2 to match the ES 2 renderable bit required in
        // configSpec.
        mEglContext = egl.eglCreateContext(mEglDisplay, config, EGL10.EGL_NO_CONTEXT,
                new int[] {
                        EGL_CONTEXT_CLIENT_VERSION, 2,
                        EGL10.EGL_NONE
                });

        // Set only once the display, surface and context all exist.
        bReady = true;
    }

    public boolean isReady() { return bReady; }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        bIsSurfaceInitialized = false;
        bReady = false;
        EGL10 egl = (EGL10) EGLContext.getEGL();

        // Unbinding first means the context and surface are released only after nothing is
        // current; the display is terminated last.
        egl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl.eglDestroyContext(mEglDisplay, mEglContext);
        egl.eglDestroySurface(mEglDisplay, mEglSurface);
        egl.eglTerminate(mEglDisplay);
        mEglDisplay = null;
        mEglSurface = null;
        mEglContext = null;
        // Native code is notified after the EGL fields are null, so startPaint and endPaint called
        // from it return early.
        nativeOnSurfaceDestroyed(getControlPointer());
    }

    public native void nativeOnDraw(long pWindow, Canvas canvas);

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Native drawing receives 0 as the pointer while the window is unset.
        nativeOnDraw(getControlPointer(), canvas);
    }

    public native void nativeOnTouch(long pControl, MotionEvent event);

    public native void nativeUpdatePointerCount(long pControl, int iPointerCount);

    public native void nativeOnSurfaceChanged(long pWindow);

    public native void nativeOnSurfaceDestroyed(long pWindow);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An unset window or a disabled view returns false, leaving the event to default handling.
        if (pWindow == 0) {
            return false;
        }

        if (!isEnabled())
        {
            return false;
        }

        // first do gestures
        if (gestureDetector != null) {
            // An event consumed by the gesture detector never reaches native touch handling.
            if(gestureDetector.onTouchEvent(event)) {
                return true;
            }
        }

        if (pWindow == 0) {
            return false;
        }

        // then native gestures
        // get the pointer connected to this control - then use
        // native interface to get the object itself and ask it to handle the touch event.
        Object oPtr = getTag(R.id.PAINT_CONTROL_PTR_KEY);
        if (oPtr == null) {
            return false;
        }
        // The pointer count is sent for every event before the action filter. For example, a
        // second finger's ACTION_POINTER_DOWN updates the count to 2, then falls through to return
        // false, because getAction keeps the pointer index bits.
        long pControl = (long)oPtr;

        // Set the number of pointers present
        nativeUpdatePointerCount(pControl, event.getPointerCount());

        // move events are handled immediately
        if(event.getAction() == MotionEvent.ACTION_MOVE)
        {
            // Moves are handled immediately on this thread and bypass the touch lock.
            nativeOnTouch(pControl, event);
            return true;
        }

        // touch down and up are posted to the UI thread
        if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP)
        {
            // The framework may recycle the incoming event after this method returns, so a copy
            // without history is posted instead.
            final MotionEvent newEvent = MotionEvent.obtainNoHistory(event);

            post(new Runnable()
            {
                @Override
                public void run()
                {
                    // The window may have been cleared between posting and running.
                    if (pWindow == 0) {
                        return;
                    }

                    // lock out other touch events while this one is being handled
                    if (gestureListener != null) {
                        // While another posted touch is being handled, this down or up is dropped.
                        if (gestureListener.isTouchHandlerActive) {
                            return;
                        }
                        gestureListener.isTouchHandlerActive = true;
                    }
                    // The tag is read again because it may have changed since the event was
                    // posted.
                    Object oPtr = getTag(R.id.PAINT_CONTROL_PTR_KEY);
                    if (oPtr != null) {
                        nativeOnTouch((long)oPtr, newEvent);
                    }
                    if (gestureListener != null) {
                        gestureListener.isTouchHandlerActive = false;
                    }

                }
            });

            return true;
        }

        // Other actions, such as cancel or pointer down and up, are not handled here.
        return false;
    }

}
