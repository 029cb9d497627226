/*
 * Lets the user browse the media store's images and videos in a grid grouped by bucket, pick
 * single items or whole buckets, and hand their URIs back joined by "|" in the "paths" extra.
 * onResume and onActivityResult call Activate, which opens the image and video cursors, builds the
 * sorted bucket list, sizes the selection and thumbnail arrays and starts the loader thread;
 * onPause calls Deactivate, which stops that thread and closes the cursors. The adapter's getView
 * asks ThumbnailQueue for each cell: cached bitmaps are shown at once, misses are queued for a
 * background thread that walks the cursors under the activity's lock, stores the result and
 * refreshes the grid on the UI thread. An empty currentBucketID means bucket mode, where grid
 * positions index buckets; otherwise positions count the open bucket's images first, then its
 * videos.
 */
package com.midadex.library;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.midadex.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;

public final class LJCustomGallery extends Activity
{
	/**
	 * Bit flags for the content type extra, combined with | and tested with &, so
	 * TYPE_IMAGE_AND_VIDEO is 3 and matches both tests.
	 */
	private static final int TYPE_IMAGE = 1;
	private static final int TYPE_VIDEO = 1 << 1;
	private static final int TYPE_IMAGE_AND_VIDEO = TYPE_IMAGE | TYPE_VIDEO;
	private static final int TYPE_DEFAULT = TYPE_IMAGE_AND_VIDEO;

	/**
	 * Replaced in onCreate by the intent extra; it decides which cursors Activate opens and which
	 * file names a bucket lists.
	 */
	private int iContentType = TYPE_IMAGE | TYPE_VIDEO;

	/**
	 * Bumped by each Activate, so the first activation makes it 0; a ViewHolder keeps the value it
	 * last showed a cached thumbnail for, and a mismatch tells requestThumbnail the cell is
	 * showing an older data set.
	 */
	private int iDataSetId = DATA_SET_ID_INVALID;
	private static final int DATA_SET_ID_INVALID = -1;
	/**
	 * True only between Activate and Deactivate; getCount reports 0 while false because Deactivate
	 * sets buckets to null.
	 */
	private boolean bActive = false;
	private boolean bMediaScannerRunning = false;
	/**
	 * The three counts sum to the size of bSelected and the thumbnail cache, and serve as the
	 * upper bound for any position; they cover all buckets, not just the open one.
	 */
	private int nCountImages;
	private int nCountVideos;
	private int nCountUserVideo;
	/**
	 * Empty string means bucket mode; otherwise it holds the ID of the bucket whose items fill the
	 * grid.
	 */
	private String currentBucketID;
	/**
	 * Both cursors stay open while active and are walked from the UI thread and the loader thread,
	 * so each walk runs under the activity's lock and first rewinds the cursor.
	 */
	private Cursor cursorImages;
	private Cursor cursorVideo;
	private FileBucket[] buckets;
	private ThumbnailQueue thumbnailQueue;
	/**
	 * Indexed by grid position: bucket indices in bucket mode, item positions inside a bucket;
	 * resetData clears it on every switch, because the meaning of an index changes.
	 */
	private boolean[] bSelected;
	private ArrayList<String> currentBucketFilenames;
	private int currentBucketPosition;
	private ImageAdapter imageAdapter;
	private static Bitmap bmpVideo;
	/**
	 * Absolute paths of entries in the public Movies directory that the media store does not list;
	 * they form a bucket of their own.
	 */
	private ArrayList<String> userVideo;

	private final static String bucketIDUserVideo = "NCHGalleryUserVideo";

	/**
	 * One per bucket ID; iFilesNum counts its matching image rows, video rows, or user video
	 * files, and is at least 1 for every bucket built.
	 */
	private static class FileBucket
	{
		int iFilesNum;
		String id;
		String name;
	}

	/**
	 * Producer and consumer of thumbnails: the UI thread pushes requests onto the head of
	 * thumbnailsToLoad and the loader pops from the head, so the most recently requested cell
	 * loads first. Results go into thumbnails, indexed by position, and at most
	 * MAX_THUMBNAILS_IN_MEMORY stay cached.
	 */
	private class ThumbnailQueue
	{
		/**
		 * The array slot is chosen by position only, so data records which position and bucket the
		 * bitmap belongs to and a cache hit can be checked against the request.
		 */
		private class ThumbnailData
		{
			public Bitmap bitmap;
			public ThumbnailToLoad data;
			public boolean bVideo;
			public boolean bNoPreviewImage;
			public String fileName;

			public ThumbnailData(Bitmap bmp, ThumbnailToLoad td, boolean video, String filename)
			{
				bitmap = bmp;
				data = td;
				bVideo = video;
				fileName = filename;
			}
		}

		/**
		 * Key of a request; an empty bucketID marks a bucket tile whose index is a bucket index.
		 */
		private class ThumbnailToLoad
		{
			public ThumbnailToLoad(int _index, String _bucketID)
			{
				index = _index;
				bucketID = _bucketID;
			}

			/**
			 * Both index and bucket ID must match, so a cached position 3 of one bucket does not
			 * count as position 3 of another.
			 */
			public boolean isEqual(ThumbnailToLoad td)
			{
				if (index != td.index)
					return false;

				if (td.bucketID.compareTo(bucketID) != 0)
					return false;

				return true;
			}

			public int index;
			public String bucketID;
		}

		private class ThumbnailLoader extends Thread
		{
			/**
			 * Runs on the loader thread under the activity's lock. Only rows whose bucket matches
			 * are counted, images first, then videos: for a bucket with 2 images and 3 videos,
			 * nItem covers 0 and 1 in the image walk, then 2 and 3 in the video walk, so position
			 * 3 is the second video. Returns null when no row is found, including the user video
			 * bucket, which has no rows.
			 */
			private ThumbnailData getThumbnail(ThumbnailToLoad td)
			{
				// We decide what type of thumbnail should be loaded (image or
				// video) by position index only
				int iPosition = td.index;
				String bucketID = td.bucketID;

				// Check if we are loading thumbnails for buckets view
				if (bucketID.isEmpty())
				{
					// In that case we have to get bucket ID and use position 0
					// to take a first image from the bucket (if bucket is empty
					// - no thumbnail will be loaded)
					iPosition = 0;
					// A bucket tile shows the bucket's first item, found by switching to that
					// bucket's ID and position 0.
					bucketID = buckets[td.index].id;
				}

				// Return right away if invalid position is passed
				if (iPosition < 0)
					return null;

				// Position must lie within the total item count
				if (iPosition < nCountImages + nCountVideos + nCountUserVideo)
				{
					int nItem = 0;

					// First - try to take image at given position
					if (cursorImages != null)
					{
						// Other callers move this cursor too (under the same lock on the
						// activity), so the walk always starts from before the first row rather
						// than from wherever the last caller left it.
						cursorImages.moveToPosition(-1);
						int idColIndex = cursorImages.getColumnIndex(MediaStore.Images.Media._ID);
						int bucketColIndex = cursorImages.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);

						while (cursorImages.moveToNext())
						{
							if (cursorImages.getString(bucketColIndex).compareTo(bucketID) != 0)
								continue;

							if (nItem == iPosition)
							{
								// Load the thumbnail and apply the file's
								// orientation to it
								int id = cursorImages.getInt(idColIndex);
								Uri uri = getFileUri(cursorImages, MediaStore.Images.Media.DATA);
								String filePath = uri.getPath();
								int orientation = LJBitmapOrientationHelper.GetOrientation(filePath);

								Bitmap bmp = MediaStore.Images.Thumbnails.getThumbnail(getApplicationContext().getContentResolver(), id, MediaStore.Images.Thumbnails.MINI_KIND, null);
								bmp = LJBitmapOrientationHelper.ApplyOrientation(bmp, orientation);

								return new ThumbnailData(bmp, td, false, getFileName(cursorImages, MediaStore.Images.Media.DATA));
							}

							nItem++;
						}
					}

					// Second - try to take video at given position
					if (cursorVideo != null)
					{
						cursorVideo.moveToPosition(-1);
						int idColIndex = cursorVideo.getColumnIndex(MediaStore.Video.Media._ID);
						int bucketColIndex = cursorVideo.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);

						while (cursorVideo.moveToNext())
						{
							if (cursorVideo.getString(bucketColIndex).compareTo(bucketID) != 0)
								continue;

							if (nItem == iPosition)
							{
								int id = cursorVideo.getInt(idColIndex);

								String fileName = getFileName(cursorVideo, MediaStore.Video.Media.DATA);

								Bitmap bmp = MediaStore.Video.Thumbnails.getThumbnail(getApplicationContext().getContentResolver(), id, MediaStore.Video.Thumbnails.MINI_KIND, null);

								return new ThumbnailData(bmp, td, true, fileName);
							}

							nItem++;
						}
					}
				}
				return null;
			}

			@Override
			public void run()
			{
				// Interrupting the thread ends the loop, either through the
				// loop condition or through the exception thrown by wait()
				try
				{
					while (!Thread.interrupted())
					{
						// Get entry from the head
						ThumbnailToLoad td;
						synchronized (thumbnailsToLoad)
						{
							// Waits until addToQueue notifies; interrupt() makes wait() throw,
							// which ends run through the outer catch.
							if (thumbnailsToLoad.isEmpty())
							{
								thumbnailsToLoad.wait();
							}

							// The queue can be empty after waking, e.g. after clearData or a
							// spurious wakeup; continue rechecks the interrupt flag and waits
							// again.
							if (thumbnailsToLoad.isEmpty())
								continue;
							// The head holds the newest request, because addToQueue inserts there.
							td = thumbnailsToLoad.removeFirst();
						}
						// Load bitmap data. The activity's lock keeps getUri and getBucketUriList
						// off the cursors while this walks them.
						ThumbnailData outData = null;
						synchronized (LJCustomGallery.this)
						{
							try
							{
								outData = getThumbnail(td);
							}
							catch (RuntimeException e)
							{
								// A bad row or a failed thumbnail call leaves outData null
							}
						}
						// A missing or bad row or a failed decode still fills the slot with the "no
						// thumbnail" bitmap. The cache then holds an entry for that position and
						// requestThumbnail does not queue it again.
						if (outData == null || outData.bitmap == null)
						{
							// Put default thumbnail in that case
							Bitmap bmpNoThumbnail = ((BitmapDrawable) getResources().getDrawable(R.drawable.gallery_no_thumbnail)).getBitmap();
							// A row that was found but gave no bitmap keeps its video flag and
							// file name.
							if (outData != null)
								outData = new ThumbnailData(bmpNoThumbnail, td, outData.bVideo, outData.fileName);
							else
								outData = new ThumbnailData(bmpNoThumbnail, td, false, null);
							outData.bNoPreviewImage = true;
						}

						// Put loaded data in the cache and remove some stale
						// cached entries in FIFO manner to avoid uncontrolled
						// consumption
						// of device's RAM
						int iRemovedEntry = -1;
						// thumbnailsLoaded is used only on this thread and lists cached positions
						// oldest first; a position already listed is not added again and so does
						// not trigger an eviction.
						if (thumbnailsLoaded.isEmpty() || !thumbnailsLoaded.contains(td.index))
							thumbnailsLoaded.add(td.index);

						// With 30 positions cached, caching a new 31st removes the oldest
						// position, whose slot is cleared below.
						if (thumbnailsLoaded.size() > MAX_THUMBNAILS_IN_MEMORY)
							iRemovedEntry = thumbnailsLoaded.removeFirst();

						// The UI thread reads this array in requestThumbnail, so writes take the
						// same lock.
						synchronized (thumbnails)
						{
							thumbnails[td.index] = outData;

							if (iRemovedEntry >= 0)
								thumbnails[iRemovedEntry] = null;
						}

						// Notify that all data should be reloaded
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								imageAdapter.notifyDataSetChanged();
							}
						});
					}
				}
				catch (Exception e)
				{
					// Ignore
				}
			}
		}

		/**
		 * Caps both the number of cached thumbnails and the length of the pending queue.
		 */
		private final int MAX_THUMBNAILS_IN_MEMORY = 30;

		private LinkedList<ThumbnailToLoad> thumbnailsToLoad;
		private LinkedList<Integer> thumbnailsLoaded;
		private ThumbnailLoader thumbnailLoaderThread;
		private ThumbnailData[] thumbnails;

		public ThumbnailQueue()
		{
			thumbnailsToLoad = new LinkedList<ThumbnailToLoad>();
			thumbnailsLoaded = new LinkedList<Integer>();
			// Sized to the total item count, which covers any item position and any bucket index,
			// since every bucket holds at least one item.
			thumbnails = new ThumbnailData[nCountImages + nCountVideos + nCountUserVideo];
		}

		/**
		 * Called from getView on the UI thread. The user video bucket gets the "no thumbnail"
		 * image and file name at once; a cache entry with a matching key is shown with the video
		 * overlay and the selection tint; otherwise the placeholder is shown and a load is queued,
		 * unless the cell already shows this position, data set and bucket.
		 */
		public void requestThumbnail(ViewHolder viewHolder, int iPosition, String currentBucketID)
		{
			if (currentBucketID.compareTo(bucketIDUserVideo) == 0)
			{
				// User videos get no thumbnail; show the "no thumbnail" image
				// and the file name
				int iDrawableResId = R.drawable.gallery_no_thumbnail;
				viewHolder.viewImage.setImageResource(iDrawableResId);
				// getUri takes the activity's lock, so this can wait while the loader walks the
				// cursors.
				viewHolder.textView.setText(getUri(iPosition, currentBucketID).getLastPathSegment());
				viewHolder.bmpThumbnail = ((BitmapDrawable) LJCustomGallery.this.getResources().getDrawable(iDrawableResId)).getBitmap();
				viewHolder.bVideo = true;
				return;
			}
			ThumbnailData entry;
			synchronized (thumbnails)
			{
				entry = thumbnails[iPosition];
			}
			ThumbnailToLoad td = new ThumbnailToLoad(iPosition, currentBucketID);
			if (entry != null && entry.data.isEqual(td))
			{
				// Set thumbnail from cache
				viewHolder.bmpThumbnail = entry.bVideo ? createVideoThumbnail(entry.bitmap) : entry.bitmap;
				viewHolder.bVideo = entry.bVideo;
				// Recorded so a later miss for this same cell keeps its current image rather than
				// resetting to the placeholder.
				viewHolder.iDataSetId = iDataSetId;
				int id = viewHolder.viewImage.getId();
				if (bSelected[id])
				{
					viewHolder.viewImage.setImageBitmap(createSelectedThumbnail(viewHolder.bmpThumbnail));
				}
				else
				{
					viewHolder.viewImage.setImageBitmap(viewHolder.bmpThumbnail);
				}
			}
			else
			{
				// Check if we currently loading thumbnail for the caller
				// Adjust image displaying code to avoid flicker
				if (viewHolder.viewImage.getDrawable() == null ||
					viewHolder.id != iPosition ||
					viewHolder.iDataSetId != iDataSetId ||
					viewHolder.bucketID == null ||
					viewHolder.bucketID.compareTo(currentBucketID) != 0)
				{
					// Show the placeholder and queue the thumbnail for loading
					viewHolder.viewImage.setImageResource(R.drawable.gallery_placeholder);
					viewHolder.bmpThumbnail = null;
					addToQueue(iPosition, currentBucketID);
				}
			}
		}

		/**
		 * Drops only pending requests; cached bitmaps stay, which is why cache entries carry their
		 * bucket ID.
		 */
		public void clearData()
		{
			synchronized (thumbnailsToLoad)
			{
				thumbnailsToLoad.clear();
			}
		}

		/**
		 * Starts a loader only when none exists or the last one has ended, so repeated calls keep
		 * a single thread.
		 */
		public void startThread()
		{
			if (thumbnailLoaderThread == null || thumbnailLoaderThread.getState() == Thread.State.TERMINATED)
			{
				thumbnailLoaderThread = new ThumbnailLoader();
				thumbnailLoaderThread.setPriority(Thread.NORM_PRIORITY - 1);
				thumbnailLoaderThread.start();
			}
		}

		/**
		 * Expects startThread to have run. join waits for the loader to leave its cursor walk, so
		 * Deactivate can close the cursors after this returns.
		 */
		public void stopThread()
		{
			thumbnailLoaderThread.interrupt();
			try
			{
				thumbnailLoaderThread.join();
			}
			catch (InterruptedException ie)
			{
				// Allow thread to exit naturally
			}
			thumbnailLoaderThread = null;
		}

		/**
		 * The caller holds the queue's lock. The match is on index only and stops at the first
		 * hit, which is enough because addToQueue keeps at most one request per index.
		 */
		private void removeFromQueue(ThumbnailToLoad td)
		{
			for (int i = 0; i < thumbnailsToLoad.size(); i++)
			{
				if (thumbnailsToLoad.get(i).index == td.index)
				{
					thumbnailsToLoad.remove(i);
					break;
				}
			}
		}

		/**
		 * Moves the request to the head so the newest visible cell loads first; past 30 pending,
		 * the oldest request at the tail is dropped, so scrolling past 40 cells leaves only the
		 * last 30 requested. notifyAll wakes the loader.
		 */
		private void addToQueue(int iPosition, String bucketID)
		{
			ThumbnailToLoad td = new ThumbnailToLoad(iPosition, bucketID);
			synchronized (thumbnailsToLoad)
			{
				removeFromQueue(td);
				thumbnailsToLoad.addFirst(td);
				if (thumbnailsToLoad.size() > MAX_THUMBNAILS_IN_MEMORY)
					thumbnailsToLoad.removeLast();
				thumbnailsToLoad.notifyAll();
			}
		}
	}

	/**
	 * Sorted by _ID; position walks and the bucket file name list use the same order, so labels
	 * line up with thumbnails.
	 */
	private static Cursor QueryCursorImage(ContentResolver cr)
	{
		// Query cursor for all images on the storage
		String[] columns = new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID };
		return cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, MediaStore.Images.ImageColumns._ID);
	}

	private static Cursor QueryCursorVideo(ContentResolver cr)
	{
		String[] columns = new String[] { MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.BUCKET_ID };
		return cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, null, null, MediaStore.Video.VideoColumns._ID);
	}

	/**
	 * Same matching walk as getThumbnail, images before videos, but returns a content URI built
	 * from the row's _ID; the user video bucket returns a file URI by list index. Synchronized
	 * because the loader shares the cursors.
	 */
	private synchronized Uri getUri(int iPosition, String bucketID)
	{
		// Bucket mode has no single item, so it yields null.
		if (bucketID.isEmpty())
			return null;

		// Return right away if invalid position is passed
		if (iPosition < 0)
			return null;

		// Position must lie within the total item count
		if (iPosition < nCountImages + nCountVideos + nCountUserVideo)
		{
			int nItem = 0;

			if (userVideo != null && bucketID.compareTo(bucketIDUserVideo) == 0)
			{
				for (String userVideoItem : userVideo)
				{
					if (nItem == iPosition)
						return Uri.fromFile(new File(userVideoItem));
					nItem++;
				}
				return null;
			}

			if (cursorImages != null)
			{
				cursorImages.moveToPosition(-1);
				int idColIndex = cursorImages.getColumnIndex(MediaStore.Images.Media._ID);
				int bucketColIndex = cursorImages.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);

				while (cursorImages.moveToNext())
				{
					if (cursorImages.getString(bucketColIndex).compareTo(bucketID) != 0)
						continue;

					if (nItem == iPosition)
					{
						int id = cursorImages.getInt(idColIndex);
						return Uri.withAppendedPath(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Integer.toString(id)
								);
					}

					nItem++;
				}
			}

			// Second - try to take video at given position
			if (cursorVideo != null)
			{
				cursorVideo.moveToPosition(-1);
				int idColIndex = cursorVideo.getColumnIndex(MediaStore.Video.Media._ID);
				int bucketColIndex = cursorVideo.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);

				while (cursorVideo.moveToNext())
				{
					if (cursorVideo.getString(bucketColIndex).compareTo(bucketID) != 0)
						continue;

					if (nItem == iPosition)
					{
						int id = cursorVideo.getInt(idColIndex);
						return Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Integer.toString(id)
								);
					}

					nItem++;
				}
			}
		}
		return null;
	}

	/**
	 * Stored as the tag of each inflated cell; GridView recycles cells, so getView resets id and
	 * bucketID at every bind.
	 */
	private class ViewHolder
	{
		CheckBox check;
		ImageView viewImage;
		TextView textView;
		int id;
		int iDataSetId = DATA_SET_ID_INVALID;
		Bitmap bmpThumbnail;
		ThumbGestureListener gestureListener;
		boolean bVideo;
		String bucketID;

		/**
		 * Flips the selection for this cell's position and updates the checkbox; while only the
		 * placeholder shows, bmpThumbnail is null and the tint is applied later by
		 * requestThumbnail.
		 */
		public void toggleSelection()
		{
			boolean bSelect = !bSelected[id];
			bSelected[id] = bSelect;
			check.setChecked(bSelect);
			if (bmpThumbnail != null)
			{
				if (bSelect)
				{
					viewImage.setImageBitmap(createSelectedThumbnail(bmpThumbnail));
				}
				else
				{
					viewImage.setImageBitmap(bmpThumbnail);
				}
			}
		}

		/**
		 * Opens the item in another app via ACTION_VIEW; the MIME type depends on bVideo, which is
		 * true for user videos too.
		 */
		public void openPreview()
		{
			Intent preview = new Intent();
			preview.setAction(Intent.ACTION_VIEW);
			preview.setDataAndType(getUri(id, bucketID), bVideo ? "video/*" : "image/*");
			startActivity(preview);
		}
	}

	/**
	 * A single instance serves every cell: onTouch records the cell the touch came from through
	 * the parent's tag, the detector then calls the tap callbacks, and each callback clears
	 * activeItem.
	 */
	private class ThumbGestureListener extends GestureDetector.SimpleOnGestureListener
	{
		private GestureDetector gestureDetector;
		private ViewHolder activeItem;

		public boolean onTouch(View v, MotionEvent event)
		{
			activeItem = ((ViewHolder) ((View) v.getParent()).getTag());
			return gestureDetector.onTouchEvent(event);
		}

		/**
		 * Returning true from the down event lets the detector go on to report single and double
		 * taps.
		 */
		public boolean onDown(MotionEvent ev)
		{
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent ev)
		{
			if (activeItem == null)
				return true;
			// double tap opens the pictures and videos in Preview only in
			// pictures view
			if (!isBucketMode())
			{
				activeItem.openPreview();
			}
			activeItem = null;
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent ev)
		{
			if (activeItem == null)
				return true;

			// resetData runs before the switch because bSelected indices mean buckets before it
			// and items after it; the file names fill the cell labels.
			if (isBucketMode())
			{
				// single tap opens the thumbnail view
				resetData();
				currentBucketPosition = activeItem.id;
				currentBucketID = buckets[currentBucketPosition].id;
				currentBucketFilenames = LoadBucketFilenames(getContentResolver(), currentBucketID, iContentType);
				imageAdapter.notifyDataSetChanged();
			}
			else
			{
				// single tap toggles the selection if thumbnails are viewed
				activeItem.toggleSelection();
			}
			activeItem = null;
			return true;
		}

		public ThumbGestureListener()
		{
			gestureDetector = new GestureDetector(getApplicationContext(), this);
			gestureDetector.setOnDoubleTapListener(this);
		}
	}

	private class ImageAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;

		private ThumbGestureListener gestureListener;

		public ImageAdapter()
		{
			mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			gestureListener = new ThumbGestureListener();
		}

		@Override
		public int getCount()
		{
			// Bucket mode shows one cell per bucket; inside a bucket, the bucket's item count.
			return !bActive ? 0 : isBucketMode() ? buckets.length : buckets[currentBucketPosition].iFilesNum;
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// At first we create view holder if it was not created before
			ViewHolder holder;
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.gallery_item, null);
				holder.viewImage = convertView.findViewById(R.id.galleryThumbImage);
				holder.check = convertView.findViewById(R.id.galleryItemCheckBox);
				holder.textView = convertView.findViewById(R.id.galleryItemTextView);
				holder.gestureListener = gestureListener;
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			// Views take the position as their ID; requestThumbnail reads the image's ID to look
			// up the selection.
			holder.check.setId(position);
			holder.viewImage.setId(position);
			holder.textView.setId(position);

			// Listeners find the holder through the parent's tag, so a recycled cell acts on its
			// current position.
			holder.check.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					((ViewHolder) ((View) v.getParent()).getTag()).toggleSelection();
				}
			});

			holder.viewImage.setOnTouchListener(new View.OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
				{
					return ((ViewHolder) ((View) v.getParent()).getTag()).gestureListener.onTouch(v, event);
				}
			});

			// Clear text view and attach new text to replace it (if
			// necessary)
			holder.textView.setText(null);
			// For the user video bucket this sets the file name; the media store query for that
			// bucket returns no names, so the label below does not replace it.
			thumbnailQueue.requestThumbnail(holder, position, currentBucketID);
			if (isBucketMode())
			{
				holder.textView.setText(buckets[position].name + " (" + buckets[position].iFilesNum + ")");
			}
			else if (currentBucketFilenames != null)
			{
				if (position < currentBucketFilenames.size())
					holder.textView.setText(currentBucketFilenames.get(position));
			}
			adjustTextViewVisibility(holder.textView);

			holder.check.setChecked(bSelected[position]);
			// Set after requestThumbnail so it can compare the values from the cell's previous
			// bind.
			holder.id = position;
			holder.bucketID = currentBucketID;
			return convertView;
		}

		private void adjustTextViewVisibility(TextView textView)
		{
			if (textView.getText() == null || textView.getText().length() <= 0)
				textView.setVisibility(View.INVISIBLE);
			else
				textView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Images then videos, the same order as the position walks, so name n labels the item at
	 * position n.
	 */
	private static ArrayList<String> LoadBucketFilenames(ContentResolver cr, String currentBucketID, int iContentType)
	{
		ArrayList<String> filenames = new ArrayList<String>(0);
		if ((iContentType & TYPE_IMAGE) != 0)
		{
			filenames.addAll(QueryBucketFilenamesImage(cr, currentBucketID));
		}

		if ((iContentType & TYPE_VIDEO) != 0)
		{
			filenames.addAll(QueryBucketFilenamesVideo(cr, currentBucketID));
		}
		return filenames;
	}

	private static ArrayList<String> QueryBucketFilenamesImage(ContentResolver cr, String currentBucketID)
	{
		String[] columns = new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID };
		return QueryBucketFilenames(cr, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, MediaStore.Images.Media.BUCKET_ID + " = ?", new String[] { currentBucketID }, MediaStore.Images.ImageColumns._ID, MediaStore.Images.Media.DATA);
	}

	private static ArrayList<String> QueryBucketFilenamesVideo(ContentResolver cr, String currentBucketID)
	{
		String[] columns = new String[] { MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.BUCKET_ID };
		return QueryBucketFilenames(cr, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, MediaStore.Video.Media.BUCKET_ID + " = ?", new String[] { currentBucketID }, MediaStore.Video.VideoColumns._ID, MediaStore.Video.Media.DATA);
	}

	/**
	 * A null cursor or zero rows gives an empty list; the cursor is closed before returning.
	 */
	private static ArrayList<String> QueryBucketFilenames(ContentResolver cr, Uri uri, String[] columns, String selection, String[] selectionArgs, String sortOrder, String filenameColumn)
	{
		ArrayList<String> filenames = new ArrayList<String>(0);
		Cursor cursor = cr.query(uri, columns, selection, selectionArgs, sortOrder);
		if (cursor != null)
		{
			if (cursor.getCount() > 0)
			{
				filenames.ensureCapacity(cursor.getCount());
				int colIndex = cursor.getColumnIndex(filenameColumn);
				while (cursor.moveToNext())
				{
					filenames.add(getFileName(cursor, colIndex));
				}
			}
			cursor.close();
		}
		return filenames;
	}

	/**
	 * Counts rows per bucket ID and records every file path in path2state, whose keys let
	 * initUserVideo skip files the media store already lists.
	 */
	private static void initBucketsMap(HashMap<String, FileBucket> id2bucket, Cursor cursor, String bucketIdColumn, String bucketNameColumn, HashMap<String, Boolean> path2state, String filenameColumn)
	{
		if (cursor == null)
			return;

		int bucketIdColIndex = cursor.getColumnIndex(bucketIdColumn);
		int bucketNameColIndex = cursor.getColumnIndex(bucketNameColumn);
		int filenameIndex = cursor.getColumnIndex(filenameColumn);
		while (cursor.moveToNext())
		{
			path2state.put(cursor.getString(filenameIndex), new Boolean(true));
			String bucketID = cursor.getString(bucketIdColIndex);
			if (id2bucket.containsKey(bucketID))
			{
				id2bucket.get(bucketID).iFilesNum++;
			}
			else
			{
				FileBucket bucket = new FileBucket();
				bucket.id = bucketID;
				bucket.name = cursor.getString(bucketNameColIndex);
				bucket.iFilesNum = 1;
				id2bucket.put(bucketID, bucket);
			}
		}
	}

	/**
	 * Every entry listFiles returns, directories included, that the media store does not list goes
	 * into userVideo; the bucket is added only when there is at least one.
	 */
	private void initUserVideo(HashMap<String, FileBucket> id2bucket, HashMap<String, Boolean> path2state)
	{
		// Reset on each call, so a missing directory leaves an empty list rather than an earlier
		// one.
		userVideo = new ArrayList<String>();
		File userVideoDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
		if (userVideoDirectory == null)
			return;

		File[] userVideoFiles = userVideoDirectory.listFiles();
		if (userVideoFiles == null)
			return;

		for (int i = 0; i < userVideoFiles.length; i++)
		{
			String fileName = userVideoFiles[i].getAbsolutePath();
			if (!path2state.containsKey(fileName))
				userVideo.add(fileName);
		}

		if (userVideo.size() > 0)
		{
			FileBucket bucket = new FileBucket();
			bucket.id = bucketIDUserVideo;
			bucket.name = getResources().getString(R.string.L_LJCUSTOMGALLERYOtherVideos);
			bucket.iFilesNum = userVideo.size();
			id2bucket.put(bucket.id, bucket);
		}
	}

	/**
	 * Needs open cursors and must run before the counts in Activate, because it fills userVideo.
	 * It moves the cursors to their end; later walks rewind them first.
	 */
	private void initBuckets()
	{
		HashMap<String, Boolean> path2state = new HashMap<String, Boolean>();
		HashMap<String, FileBucket> id2bucket = new HashMap<String, FileBucket>();
		if ((iContentType & TYPE_IMAGE) != 0)
		{
			initBucketsMap(id2bucket, cursorImages, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, path2state, MediaStore.Images.Media.DATA);
		}
		if ((iContentType & TYPE_VIDEO) != 0)
		{
			initBucketsMap(id2bucket, cursorVideo, MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, path2state, MediaStore.Video.Media.DATA);
			initUserVideo(id2bucket, path2state);
		}

		// Construct final buckets array
		buckets = new FileBucket[id2bucket.size()];
		int i = 0;
		for (FileBucket bucket : id2bucket.values())
		{
			buckets[i++] = bucket;
		}

		// Sort all entries by name, unnamed buckets last
		Arrays.sort(buckets, new Comparator<FileBucket>()
		{
			@Override
			public int compare(FileBucket bucket1, FileBucket bucket2)
			{
				if (bucket1.name == null)
				{
					if (bucket2.name == null)
						return 0;
					else
						return 1;
				}
				else
				{
					if (bucket2.name == null)
						return -1;
					else
						return bucket1.name.compareToIgnoreCase(bucket2.name);
				}
			}
		});
	}

	private void resetData()
	{
		thumbnailQueue.clearData();

		for (int i = 0; i < bSelected.length; i++)
			bSelected[i] = false;
	}

	/**
	 * Bucket mode joins every URI of each selected bucket; inside a bucket each selected item's
	 * URI is added with a "|", so two items give "uri1|uri2|" and no selection gives "".
	 */
	private String getSelectedUriList(String currentBucketID)
	{
		String uris = "";
		for (int i = 0; i < bSelected.length; i++)
		{
			if (bSelected[i])
			{
				String selectedUri;
				if (currentBucketID.isEmpty())
				{
					selectedUri = getBucketUriList(buckets[i].id);
				}
				else
				{
					selectedUri = getUri(i, currentBucketID).toString();
				}
				uris += currentBucketID.isEmpty() ? selectedUri : selectedUri + "|"; // a bucket's list already ends in "|"
			}
		}
		return uris;
	}

	/**
	 * Each URI is followed by "|". The user video bucket returns early; other buckets list images
	 * then videos.
	 */
	private synchronized String getBucketUriList(String bucketID)
	{
		if (bucketID.isEmpty())
			return null;

		String uris = "";
		if (userVideo != null && bucketID.compareTo(bucketIDUserVideo) == 0)
		{
			for (String userVideoItem : userVideo)
			{
				uris += Uri.fromFile(new File(userVideoItem)).toString() + "|";
			}
			return uris;
		}
		else if (cursorImages != null)
		{
			cursorImages.moveToPosition(-1);
			int idColIndex = cursorImages.getColumnIndex(MediaStore.Images.Media._ID);
			int bucketColIndex = cursorImages.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);

			while (cursorImages.moveToNext())
			{
				if (cursorImages.getString(bucketColIndex).compareTo(bucketID) != 0)
					continue;

				int id = cursorImages.getInt(idColIndex);
				uris += Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Integer.toString(id)).toString() + "|";
			}
		}

		// Then add all videos of the bucket
		if (cursorVideo != null)
		{
			cursorVideo.moveToPosition(-1);
			int idColIndex = cursorVideo.getColumnIndex(MediaStore.Video.Media._ID);
			int bucketColIndex = cursorVideo.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);

			while (cursorVideo.moveToNext())
			{
				if (cursorVideo.getString(bucketColIndex).compareTo(bucketID) != 0)
					continue;

				int id = cursorVideo.getInt(idColIndex);
				uris += Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Integer.toString(id)).toString() + "|";
			}
		}
		return uris;
	}

	/**
	 * Order matters: cursors before buckets, buckets before counts (they fill userVideo), counts
	 * before the arrays and ThumbnailQueue, which sizes its cache from them. Repeated calls only
	 * refresh the adapter, and activation always returns to bucket mode.
	 */
	private void Activate()
	{
		if (!bActive)
		{
			if ((iContentType & TYPE_IMAGE) != 0)
			{
				cursorImages = QueryCursorImage(getContentResolver());
			}

			if ((iContentType & TYPE_VIDEO) != 0)
			{
				cursorVideo = QueryCursorVideo(getContentResolver());
			}

			initBuckets();
			nCountImages = cursorImages != null ? cursorImages.getCount() : 0;
			nCountVideos = cursorVideo != null ? cursorVideo.getCount() : 0;
			nCountUserVideo = userVideo != null ? userVideo.size() : 0;
			bSelected = new boolean[nCountImages + nCountVideos + nCountUserVideo];
			currentBucketID = "";
			thumbnailQueue = new ThumbnailQueue();
			iDataSetId++;
			thumbnailQueue.startThread();
			bActive = true;
		}
		imageAdapter.notifyDataSetChanged();
	}

	/**
	 * The loader is stopped and joined before the cursors are closed so it is not walking them
	 * when they close; repeated calls do nothing.
	 */
	private void Deactivate()
	{
		if (bActive)
		{
			// Cleanup image loading stuff
			thumbnailQueue.stopThread();
			thumbnailQueue.clearData();
			buckets = null;

			// Free cursor
			if (cursorImages != null)
			{
				cursorImages.close();
				cursorImages = null;
			}
			if (cursorVideo != null)
			{
				cursorVideo.close();
				cursorVideo = null;
			}
			bActive = false;
		}
	}

	/**
	 * Releases the cursors while the scanner runs; onActivityResult activates again whatever the
	 * result.
	 */
	private void StartMediaScannerActivity()
	{
		if (!bMediaScannerRunning)
		{
			Intent intent = new Intent(this, LJMediaScannerActivity.class);
			startActivityForResult(intent, 0);
			bMediaScannerRunning = true;
			Deactivate();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Activate();
		bMediaScannerRunning = false;
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Without the extra, both images and videos are shown.
		iContentType = intent.getIntExtra("com.midadex.library.LJCustomGallery.Type", TYPE_DEFAULT);
		setContentView(R.layout.gallery);

		// Static, so it is loaded once and shared by later instances.
		if (bmpVideo == null)
		{
			bmpVideo = ((BitmapDrawable) getResources().getDrawable(R.drawable.gallery_video_thumb)).getBitmap();
		}

		imageAdapter = new ImageAdapter();
		GridView grid = findViewById(R.id.galleryImageGrid);
		grid.setAdapter(imageAdapter);
		Button button = findViewById(R.id.galleryRescanBtn);
		button.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				StartMediaScannerActivity();
			}
		});

		button = findViewById(R.id.gallerySelectBtn);
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String uris = getSelectedUriList(currentBucketID);
				// Any selection adds at least one URI plus "|", so a length under 2 means nothing
				// is selected.
				if (uris.length() < 2)
				{
					Toast.makeText(getApplicationContext(), R.string.L_LJCUSTOMGALLERYWarning, Toast.LENGTH_SHORT).show();
					return;
				}

				Intent result = new Intent();
				result.putExtra("paths", uris);
				setResult(Activity.RESULT_OK, result);
				finish();
			}
		});

		button = findViewById(R.id.galleryCancelBtn);
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Calls the base method directly, so Cancel closes the activity even inside a
				// bucket rather than going back to the bucket list.
				LJCustomGallery.super.onBackPressed();
			}
		});
	}

	protected void onResume()
	{
		super.onResume();
		Activate();
	}

	protected void onPause()
	{
		Deactivate();
		super.onPause();
	}

	private boolean isBucketMode()
	{
		return currentBucketID.isEmpty();
	}

	/**
	 * Inside a bucket, back returns to the bucket list and clears selections and pending loads; in
	 * bucket mode it closes the activity.
	 */
	public void onBackPressed()
	{
		if (isBucketMode())
		{
			super.onBackPressed();
		}
		else
		{
			currentBucketID = new String();
			currentBucketFilenames = null;
			resetData();
			imageAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Works on a mutable copy, so the cached bitmap stays clean; alpha 125 of 255 covers it with
	 * roughly half-opaque white.
	 */
	public static Bitmap createSelectedThumbnail(Bitmap srcThumbnail)
	{
		Bitmap transparentBitmap = srcThumbnail.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(transparentBitmap);

		// Cover the whole bitmap with a semi-transparent white layer
		canvas.drawARGB(125, 255, 255, 255);
		return transparentBitmap;
	}

	/**
	 * Centres the video badge on a copy: a 96 by 96 thumbnail with a 32 by 32 badge gives offsets
	 * of 32; a badge larger than the thumbnail gets negative offsets and is clipped.
	 */
	public static Bitmap createVideoThumbnail(Bitmap srcThumbnail)
	{
		Bitmap mutableBitmap = srcThumbnail.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(mutableBitmap);
		int xOffset = (canvas.getWidth() - bmpVideo.getWidth()) / 2;
		int yOffset = (canvas.getHeight() - bmpVideo.getHeight()) / 2;
		canvas.drawBitmap(bmpVideo, null, new Rect(xOffset, yOffset, xOffset + bmpVideo.getWidth(), yOffset + bmpVideo.getHeight()),
				null);
		return mutableBitmap;
	}

	private static String getFileName(Cursor cursor, String column)
	{
		int colIndex = cursor.getColumnIndex(column);
		return getFileName(cursor, colIndex);
	}

	/**
	 * The DATA column holds a file path, so the last path segment is the file name, e.g.
	 * "/dir/a.jpg" gives "a.jpg".
	 */
	private static String getFileName(Cursor cursor, int column)
	{
		Uri fileUri = getFileUri(cursor, column);
		return fileUri.getLastPathSegment();
	}

	private static Uri getFileUri(Cursor cursor, String column)
	{
		int colIndex = cursor.getColumnIndex(column);
		return getFileUri(cursor, colIndex);
	}

	private static Uri getFileUri(Cursor cursor, int column)
	{
		return Uri.parse(cursor.getString(column));
	}

	private void setActionBar(int title)
	{
	}
}
