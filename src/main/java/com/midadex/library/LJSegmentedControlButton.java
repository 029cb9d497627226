/*
 * Draws a radio button as one segment of a segmented control, painting everything itself in
 * onDraw. When a bitmap exists for the current checked state it is drawn centred on its own;
 * otherwise the segment is filled with the state's colour, labelled with centred text and outlined
 * in black. Setting a fill colour also picks white or black text from that colour's perceived
 * brightness.
 */
package com.midadex.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * For our segmented control
 */

public class LJSegmentedControlButton extends RadioButton {
    private static final float TEXT_SIZE = 18.0f;  // dips
    /**
     * Both bitmaps are optional; a checked button with no selected bitmap falls back to colour
     * drawing even if image is set.
     */
    private Bitmap image, imageSelected;
    private boolean bHideBottom=false;
    private int iButtonColor=0xff777777;
    private int iTextColor=Color.WHITE;
    private int iButtonColorSelected=0xffeeeeee;
    private int iTextColorSelected=Color.BLACK;
    /**
     * Horizontal centre of the text, kept in step with the width by onSizeChanged.
     */
    private float mX;
    private boolean bVertical=false;

    public LJSegmentedControlButton(Context context) {
        super(context);
    }

    public LJSegmentedControlButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LJSegmentedControlButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setVertical(boolean _bVertical)
    {
        bVertical=_bVertical;
    }

    public void setImage(int iResource)
    {
        BitmapFactory.Options options=new BitmapFactory.Options();

        image = BitmapFactory.decodeResource(getResources(),iResource,options);
    }

    public void setImageSelected(int iResource)
    {
        BitmapFactory.Options options=new BitmapFactory.Options();

        imageSelected = BitmapFactory.decodeResource(getResources(),iResource,options);
    }

    public void setColor(int iColor) {
        System.out.println(System.currentTimeMillis() + " [" + Thread.currentThread().getName() + "] ** LJSegmentedControlButton.setColor(). setting color to " + iColor);
        iButtonColor = iColor;
        // Example: the default grey 0xff777777 has every channel at 119, giving brightness 119, so
        // the text is white; 0xffeeeeee gives 238 and black text.
        if (testBrightness(iColor) < 130) {
            iTextColor = Color.WHITE;
        } else {
            iTextColor = Color.BLACK;
        }
    }

    public void setColorSelected(int iColor) {
        System.out.println(System.currentTimeMillis() + " [" + Thread.currentThread().getName() + "] ** LJSegmentedControlButton.setColorSelected(). setting color to " + iColor);
        iButtonColorSelected = iColor;
        if (testBrightness(iColor) < 130) {
            iTextColorSelected = Color.WHITE;
        } else {
            iTextColorSelected = Color.BLACK;
        }
    }

    private double testBrightness(int iColor) {
        int r,g,b;

        r = Color.red(iColor);
        g = Color.green(iColor);
        b = Color.blue(iColor);
        // The weights sum to 1, so the result runs from 0 for black to 255 for white, and alpha is
        // ignored; pure red gives sqrt(0.241 × 255 × 255), about 125, just under the 130 cut-off.
        return Math.sqrt(.241 * r * r + .691 * g * g + .068 * b * b);
    }

    public void setHideBottomBorder(boolean bHide)
    {
        bHideBottom=bHide;
    }

    @Override
    public void onDraw(Canvas canvas) {
        Bitmap bitmap;
        Paint textPaint = new Paint();
        Paint rectPaint = new Paint();

        bitmap=image;
        if (isChecked())
        {
            bitmap=imageSelected;
        }

        if (bitmap==null)
        {
            // No bitmap -- draw a color
            if (isChecked())
            {
                // A two-stop gradient of one colour is a solid fill; its bounds start one pixel in
                // from the left and stop two short of the right, inside the border lines drawn
                // later.
                GradientDrawable gd=
                        new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                                             new int [] {iButtonColorSelected,iButtonColorSelected});
                if (bHideBottom)
                {
                    // We know this is the "checked" button, so we want to paint
                    // down to the bottom of the enclosing PanelView so the bottom border
                    // doesn't get rasterized to the same color as the background
                    gd.setBounds(1,0,getWidth()-2,getHeight()+1);
                }
                else
                {
                    gd.setBounds(1,0,getWidth()-2,getHeight());
                }
                gd.draw(canvas);
                textPaint.setColor(iTextColorSelected);
            }
            else
            {
                GradientDrawable gd=
                        new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                                             new int [] {iButtonColor,iButtonColor});
                if (bHideBottom)
                {
                    gd.setBounds(1,0,getWidth()-2,getHeight()+1);
                }
                else
                {
                    gd.setBounds(1,0,getWidth()-2,getHeight());
                }
                gd.draw(canvas);
                textPaint.setColor(iTextColor);
            }

            final String buttonText = getText().toString();

            // Prepare the text painter.
            //
            textPaint.setAntiAlias(true);
            // getTextSize is already in pixels, so no dip conversion is applied here.
            textPaint.setTextSize(getTextSize());
            // CENTER alignment makes mX the middle of the text. For the baseline, ascent is
            // negative: height 40, ascent -14 and descent 4 give (40 - (-10)) / 2 = 25, so the
            // glyphs span 11 to 29 around the middle, 20.
            textPaint.setTextAlign(Paint.Align.CENTER);

            // Vertically center the text.
            //
            final float mY = (getHeight() - (textPaint.ascent() + textPaint.descent())) / 2.0f;

            if (bVertical)
            {
                canvas.save();
                // Rotates 90 degrees about the view centre so the centred text reads top to
                // bottom; restore undoes this before the border is drawn.
                canvas.rotate(90.0f,getWidth()/2,getHeight()/2);
            }

            canvas.drawText(buttonText, mX, mY, textPaint);

            if (bVertical)
            {
                canvas.restore();
            }

            // Draw the borders
            rectPaint.setColor(Color.BLACK);
            rectPaint.setStyle(Paint.Style.STROKE);
            Rect border=new Rect(0,0,getWidth()-1,getHeight());

            if (bHideBottom)
			{
                if (isChecked())
                {
                     // Only the checked segment's outline is pushed one pixel further down, so its
                     // bottom edge lies below the view and the segment opens into the panel
                     // beneath.
                     border=new Rect(0,0,getWidth()-1,getHeight()+1);
                }
			}

            canvas.drawRect(border,rectPaint);
        }
        else {
            // The division is done on ints before the float store: width 101 and bitmap width 40
            // give a left of 30.
            float fLeft = (getWidth() - bitmap.getWidth()) / 2;
            float fTop = (getHeight() - bitmap.getHeight()) / 2;

            // Paint the image
            canvas.drawBitmap(bitmap,(int) fLeft,(int) fTop,textPaint);
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
    {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        // Set the X-coordinate of the text to be drawn in the center.
        //
        mX = width * 0.5f;
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Redraws so onDraw picks the fill, text colour or bitmap of the new state.
        invalidate();
    }
}
