/*
 * Shows a transient bar at the bottom centre of the screen by adding an inflated layout directly
 * to the window manager, with up to two action buttons and a close button. make builds an
 * instance, filling in or hiding the message and each button. show attaches the layout and may
 * schedule a dismiss; each action button reports its command to native code and then dismisses.
 * One static lock, shared by every instance, serialises show and dismiss, and bIsDisplayed tracks
 * whether the layout is currently attached.
 */
package com.midadex.library;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midadex.R;

public final class LJSnackbar extends View {

    /**
     * Duration codes for show; any positive value is a time in milliseconds.
     */
    public static final int LENGTH_LONG = 0;
    public static final int LENGTH_SHORT = -1;
    public static final int LENGTH_INDEFINITE = -2;

    private Context context = null;

    private WindowManager.LayoutParams wmParams = null;
    private boolean bIsDisplayed = false; // has the snackbar been displayed
    private int idBtn1Cmd = 0;
    private int idBtn2Cmd = 0;

    public long parentWindow;
    /**
     * The view actually placed in the window; the LJSnackbar object itself is never attached.
     */
    public LinearLayout relativeLayout = null;
    public TextView textViewMessage = null;
    public Button btn1 = null;
    public Button btn2 = null;
    public ImageButton btnClose = null;

    private static final Object LOCK = new Object();

    private LJSnackbar(Context _context) {
        super(_context);

        this.context = _context;

        relativeLayout = (LinearLayout) LinearLayout.inflate(_context, R.layout.snackbar, null);

        wmParams = new WindowManager.LayoutParams();
        wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        wmParams.format = PixelFormat.RGBA_8888;
        wmParams.windowAnimations = android.R.style.Animation_Toast;
        // Not focusable, so key input stays with the window below, and touches outside the bar
        // pass through to it.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        wmParams.x = 0;
        // 40 dp converted to pixels with rounding: at density 2.75 this gives 110.5, truncated to
        // 110.
        wmParams.y = (int) (40 * context.getResources().getDisplayMetrics().density + 0.5f);
        wmParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        wmParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        textViewMessage = relativeLayout.findViewById(R.id.snackbar_text);
        btn1 = relativeLayout.findViewById(R.id.snackbar_action);
        btn1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // this will notify snackbar was dismissed after user click a button
                nativeOnButtonClicked(idBtn1Cmd);

                dismiss();
            }
        });
        btn1.setVisibility(View.GONE);

        btn2 = relativeLayout.findViewById(R.id.snackbar_action2);
        btn2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // this will notify snackbar was dismissed after user click a button
                nativeOnButtonClicked(idBtn2Cmd);

                dismiss();
            }
        });
        btn2.setVisibility(View.GONE);

        btnClose = relativeLayout.findViewById(R.id.snackbar_close);
        btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    public static synchronized LJSnackbar make(Context context, String szMessage, String szBtn1Text, int idBtn1Cmd, String szBtn2Text, int idBtn2Cmd) {

        LJSnackbar snackbar = new LJSnackbar(context);

        // A null or empty string hides that element; a hidden button keeps command id 0.
        if (szMessage != null && !szMessage.isEmpty()) {
            snackbar.textViewMessage.setVisibility(View.VISIBLE);
            snackbar.textViewMessage.setText(szMessage);
        }
        else {
            snackbar.textViewMessage.setVisibility(View.GONE);
        }

        if (szBtn1Text != null && !szBtn1Text.isEmpty()) {
            snackbar.btn1.setVisibility(View.VISIBLE);
            snackbar.btn1.setText(szBtn1Text);

            snackbar.idBtn1Cmd = idBtn1Cmd;
        }
        else {
            snackbar.btn1.setVisibility(View.GONE);
        }

        if (szBtn2Text != null && !szBtn2Text.isEmpty()) {
            snackbar.btn2.setVisibility(View.VISIBLE);
            snackbar.btn2.setText(szBtn2Text);

            snackbar.idBtn2Cmd = idBtn2Cmd;
        }
        else {
            snackbar.btn2.setVisibility(View.GONE);
        }

        return snackbar;
    }

    public void show(int _iDurationMs) {
        synchronized (LOCK) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

            // Showing again while already displayed removes the layout before re-adding it, so one
            // instance never occupies two windows.
            if (bIsDisplayed) {
                wm.removeViewImmediate(relativeLayout);
            }

            wm.addView(relativeLayout, wmParams);
            bIsDisplayed = true;

            // LENGTH_SHORT (-1) becomes 10 s and LENGTH_LONG (0) becomes 20 s. Both are checked
            // before the catch-all, so 0 does not fall into it. Other values at or below zero,
            // such as -5, become 10 s. LENGTH_INDEFINITE (-2) sets no timer, so the bar stays
            // until dismiss is called.
            if (_iDurationMs != LENGTH_INDEFINITE) {
                if (_iDurationMs == LENGTH_SHORT) {
                    _iDurationMs = 10000;
                }
                else if (_iDurationMs == LENGTH_LONG) {
                    _iDurationMs = 20000;
                }
                else if (_iDurationMs <= 0) {
                    _iDurationMs = 10000; // the default display interval is 10 seconds
                }

                // A Handler built with no arguments binds to the calling thread's Looper, so show
                // must run on a Looper thread, normally the UI thread.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, _iDurationMs);
            }
        }
    }

    public void dismiss() {
        synchronized (LOCK) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

            // Only an attached layout is removed. An IllegalArgumentException from removal, raised
            // for a view the window manager no longer holds, is logged, and the flag is still
            // cleared, so dismiss can be called any number of times.
            if (bIsDisplayed) {
                try {
                    wm.removeViewImmediate(relativeLayout);
                }
                catch (IllegalArgumentException e) {
                    Log.d("NCH", "dismiss, " + e.toString());
                }
            }

            bIsDisplayed = false;
        }
    }

    public native void nativeOnButtonClicked(int iCommand);
}
