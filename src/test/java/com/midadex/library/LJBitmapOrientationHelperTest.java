/*
 * Checks that LJBitmapOrientationHelper reads a JPEG's EXIF orientation and turns the decoded
 * bitmap to match. picture() writes a 40x20 image that is red only in its upper left quarter, then
 * sets the orientation tag. corners() decodes the file, applies the orientation and samples the
 * four corners. Each of the eight orientations therefore yields its own pair of size and red
 * corner.
 */
package com.midadex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LJBitmapOrientationHelperTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A 40x20 JPEG picture, blue with the upper left quarter red, with the EXIF orientation given. */
	String picture(int iOrientation) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.BLUE);
		// Clipping limits the next fill to the 20x10 upper left quarter.
		canvas.clipRect(0, 0, 20, 10);
		canvas.drawColor(Color.RED);
		File file = folder.newFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		// The tag is written into the saved file afterwards, because Bitmap.compress writes no
		// orientation of its own.
		ExifInterface exif = new ExifInterface(file.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(iOrientation));
		exif.saveAttributes();
		return file.getPath();
	}

	/** The picture read and turned as its EXIF orientation says; "r" or "b" for each of the four corners. */
	static String corners(String szPath) throws Exception {
		Bitmap bitmap;
		try (FileInputStream in = new FileInputStream(szPath)) {
			bitmap = LJBitmapOrientationHelper.ApplyOrientation(BitmapFactory.decodeStream(in), LJBitmapOrientationHelper.GetOrientation(szPath));
		}
		// Each sample sits 2 pixels inside the edges: x or y of 2, or the size minus 3. The order
		// is upper left, upper right, lower left, lower right.
		int w = bitmap.getWidth() - 3, h = bitmap.getHeight() - 3;
		StringBuilder sb = new StringBuilder(bitmap.getWidth() + "x" + bitmap.getHeight() + " ");
		// JPEG is lossy, so a corner counts as red when its red channel is above 128, rather than
		// by exact colour.
		for (int[] at : new int[][] {{2, 2}, {w, 2}, {2, h}, {w, h}}) sb.append(Color.red(bitmap.getPixel(at[0], at[1])) > 128 ? "r" : "b");
		return sb.toString();
	}

	@Test
	public void pictureIsTurnedAsItsExifSays() throws Exception {
		String szPath = picture(ExifInterface.ORIENTATION_ROTATE_90);
		// GetOrientation returns the tag's integer value as written by picture().
		assertEquals(ExifInterface.ORIENTATION_ROTATE_90, LJBitmapOrientationHelper.GetOrientation(szPath));
		// Turned clockwise: the red corner goes to the upper right
		assertEquals("20x40 brbb", corners(szPath));
	}

	@Test
	public void flipsTurnsAndUnreadableFiles() throws Exception {
		assertEquals("40x20 rbbb", corners(picture(ExifInterface.ORIENTATION_NORMAL)));
		// A horizontal flip mirrors left and right, which moves red to the upper right while the
		// size stays 40x20.
		assertEquals("40x20 brbb", corners(picture(ExifInterface.ORIENTATION_FLIP_HORIZONTAL)));
		assertEquals("40x20 bbbr", corners(picture(ExifInterface.ORIENTATION_ROTATE_180)));
		assertEquals("40x20 bbrb", corners(picture(ExifInterface.ORIENTATION_FLIP_VERTICAL)));
		// Transpose swaps x and y, so the size becomes 20x40 and the upper left corner, lying on
		// the axis, stays red. Transverse mirrors across the other diagonal and sends red to the
		// lower right.
		assertEquals("20x40 rbbb", corners(picture(ExifInterface.ORIENTATION_TRANSPOSE)));
		assertEquals("20x40 bbbr", corners(picture(ExifInterface.ORIENTATION_TRANSVERSE)));
		assertEquals("20x40 bbrb", corners(picture(ExifInterface.ORIENTATION_ROTATE_270)));
		// A file that cannot be read has no orientation, and the bitmap is left as it is
		assertEquals(ExifInterface.ORIENTATION_UNDEFINED, LJBitmapOrientationHelper.GetOrientation(folder.getRoot() + "/none.jpg"));
		Bitmap bitmap = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
		// With an undefined orientation the same bitmap object comes back, not a copy.
		assertSame(bitmap, LJBitmapOrientationHelper.ApplyOrientation(bitmap, ExifInterface.ORIENTATION_UNDEFINED));
	}
}
