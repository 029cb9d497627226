/*
 * Reads the EXIF orientation tag of an image file and redraws a bitmap so it shows upright,
 * GetOrientation giving the value that ApplyOrientation expects. Whenever ApplyOrientation returns
 * a new bitmap it recycles the one passed in, so callers must use only the returned bitmap.
 */
package com.midadex.library;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.IOException;

//===================================================================================
final class LJBitmapOrientationHelper
//===================================================================================
{
	//---------------------------------------------------
	//	get the orientation of the picture
	//---------------------------------------------------
	static int GetOrientation(String filePath)
	{
		ExifInterface ei;
		int orientation;
		try
		{
			ei = new ExifInterface(filePath);
			// A file without the tag gives ORIENTATION_UNDEFINED, the same as a read failure, and
			// ApplyOrientation leaves such a bitmap unchanged.
			orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
		}
		catch (IOException e)
		{
			Log.d("NCH", "LJBitmapOrientationHelper.GetOrientation IOException occurred:", e);
			return ExifInterface.ORIENTATION_UNDEFINED;
		}
		return orientation;
	}

	//---------------------------------------------------
	//	rotate the pic according to exif orientation
	//---------------------------------------------------
	static Bitmap ApplyOrientation(Bitmap bitmap, int iOrientation) 
	{
		Matrix transform = new Matrix();
		switch (iOrientation) 
		{
		case ExifInterface.ORIENTATION_NORMAL:
			//top left		no operation
			return bitmap;
		case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
			//top right
			transform.setScale(-1, 1);
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			//bottom right
			transform.setRotate(180);
			break;
		case ExifInterface.ORIENTATION_FLIP_VERTICAL:
			//bottom left
			transform.setRotate(180);
			// The mirror is post-concatenated, so it is applied after the rotation; swapping the
			// order gives a different image for the rotated cases.
			transform.postScale(-1, 1);
			break;
		case ExifInterface.ORIENTATION_TRANSPOSE:
			//left top
			transform.setRotate(90);
			transform.postScale(-1, 1);
			break;
		case ExifInterface.ORIENTATION_ROTATE_90:
			//right top
			transform.setRotate(90);
			break;
		case ExifInterface.ORIENTATION_TRANSVERSE:
			//	right bottom
			transform.setRotate(-90);
			transform.postScale(-1, 1);
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			//left bottom
			transform.setRotate(-90);
			break;	
		// Undefined or unknown values return the input untouched and not recycled.
		default:
			return bitmap;
		}

		try
		{
			// The last argument enables filtering so the redrawn pixels are smoothed.
			Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), transform, true);
			// Recycled only after the copy exists; on OutOfMemoryError the input survives and null
			// is returned.
			bitmap.recycle();
			return rotatedBitmap;
		}
		catch (OutOfMemoryError oome)
		{
			Log.e("NCH", "LJBitmapOrientationHelper.ApplyOrientation OutOfMemoryError occurred:", oome);
			return null;
		}		
	}

	//---------------------------------------------------
	//	private to disallow instances of this class
	//---------------------------------------------------
	private LJBitmapOrientationHelper() {}	
}
