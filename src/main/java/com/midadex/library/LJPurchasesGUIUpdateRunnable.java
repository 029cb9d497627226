/*
 * Runnable whose run only calls native nativePurchasesGUIUpdate, so that call can be posted.
 */
package com.midadex.library;

public class LJPurchasesGUIUpdateRunnable implements Runnable
{
  public native void nativePurchasesGUIUpdate();
  public LJPurchasesGUIUpdateRunnable()
  {
  }

  public void run()
  {
    nativePurchasesGUIUpdate();
  }
}
