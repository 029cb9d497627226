/*
 * An activity that lists audio files from external-storage MediaStore in two levels. In bucket
 * mode (iCurrentBucket equals BUCKET_NONE) each row is a bucket. Tapping a row's text opens that
 * bucket, whose rows are its files, toggled through their check boxes. BucketManager owns all
 * selection state, which ImageAdapter, ViewHolder and ThumbGestureListener read and flip by row
 * position. Switching buckets or pressing back clears every selection. The select button joins the
 * selected URIs, each followed by "|", and returns them as the "paths" extra with RESULT_OK.
 */
package com.midadex.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.midadex.R;

import java.util.ArrayList;
import java.util.HashMap;

public class LJCustomAudio extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        super.setContentView(R.layout.audio);

        Resources res = getResources();

        bmpVideo = ((BitmapDrawable)res.getDrawable(R.drawable.gallery_video_thumb)).getBitmap();
        bmpNoThumbnail = ((BitmapDrawable)res.getDrawable(R.drawable.gallery_no_thumbnail)).getBitmap();

        // Set before the adapter is attached, because getCount reads the mode.
        iCurrentBucket = BUCKET_NONE;
        // The constructor runs the MediaStore query synchronously, inside onCreate.
        bucketManager = new BucketManager();

        ListView listView = findViewById(R.id.galleryImageGrid);
        imageAdapter = new ImageAdapter();
        listView.setAdapter(imageAdapter);

        Button selectButton = findViewById(R.id.gallerySelectBtn);
        selectButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String paths = bucketManager.getSelectedUriList();

                // Each selected URI adds its text plus "|", so any selection is at least two
                // characters long; a shorter string means nothing is selected.
                if (paths.length() < 2) {
                    Toast.makeText(getApplicationContext(), R.string.L_LJCUSTOMGALLERYWarning, Toast.LENGTH_SHORT).show();
                } else {
                    // return the paths back to the caller
                    Intent intent = new Intent();
                    // The value ends with a trailing separator, for example "uriA|uriB|".
                    intent.putExtra("paths", paths);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
	}

	static private final int BUCKET_NONE = -1;
	private int iCurrentBucket;
	private BucketManager bucketManager;
	private ImageAdapter imageAdapter;
	private Bitmap bmpVideo, bmpNoThumbnail;

	public boolean isBucketMode() { return iCurrentBucket == BUCKET_NONE; }
	public int getCurrentBucket() {
		return iCurrentBucket;
	}
	public void setCurrentBucket(int _iBucket) {
		iCurrentBucket = _iBucket;
	}

	@Override
	public void onBackPressed() {
		// Clearing comes first, so both leaving a bucket and leaving the activity discard
		// selections.
		resetData();

		if (isBucketMode())
			super.onBackPressed();
		else {
			setCurrentBucket(BUCKET_NONE);
			resetData();

			// redraw the list
			imageAdapter.notifyDataSetChanged();
		}
	}
	
	public void resetData() {
		bucketManager.unselectAll();
	}
	
	/**
	 * A bucket's own bSelected means the whole bucket is selected, on top of any per-file flags.
	 */
	private abstract class MediaBucket {
		public String name;
		public boolean bSelected;
		public ArrayList<MediaFile> files;

		public abstract String getTitle();
		public abstract String getItemTitle(int iItem);
		
		public void addItem(MediaFile item) {
			files.add(item);
		}

		public int getCount() {
			return files.size();
		}
		
		public MediaFile getItem(int i) {
			return files.get(i);
		}

		/**
		 * For a bucket with bSelected true and three files, none individually ticked, this still
		 * yields all three URIs, each followed by "|".
		 */
		public String getSelectedUriList() {
			String ret = "";
			for (int i = 0; i < files.size(); i++) {
				if (bSelected || files.get(i).bSelected) {
					// bSelected is provided in case they toggled the bucket selection
					// but didn't specify individual media files, then the whole bucket
					// is selected.
					ret += files.get(i).uri.toString();
					ret += "|";
				}
			}
			return ret;
		}

		/**
		 * Linear scan that returns the first file with a matching id, or null if none matches.
		 */
		public MediaFile findById(int id) {
			for (int i = 0; i < files.size(); i++) {
				if (files.get(i).id == id)
					return files.get(i);
			}
			return null;
		}
	}
	
	private class MediaStoreAudio extends MediaBucket {
		private String bucketId;
		
		public MediaStoreAudio(String bucketId, String name) {
			this.bucketId = bucketId;
			this.name = name;
			files = new ArrayList<MediaFile>();
		}

		@Override
		public String getTitle() {
			return name;
		}
		
		/**
		 * Returning null makes ViewHolder.Set hide the text of every file row.
		 */
		@Override
		public String getItemTitle(int iItem) {
			return null;
		}
	}
	
	private class MediaFile {
		public int id;
		public Uri uri;
		public String path;
		public boolean bSelected;
		
		public MediaFile(int _id, Uri _uri, String _path) {
			bSelected = false;
			uri = _uri;
			path = _path;
			id = _id;
		}
	}

	private class BucketManager {
		private ArrayList<MediaBucket> buckets;
		
		public BucketManager() {
			buckets = new ArrayList<MediaBucket>();
			loadMediaStoreAudio();
        }
		
		/**
		 * managedQuery ties the cursor to the activity lifecycle. The rows come sorted by _ID and
		 * are grouped into buckets keyed on the _ID string.
		 */
		private void loadMediaStoreAudio() {
			HashMap<String, MediaStoreAudio> map = new HashMap<String, MediaStoreAudio>();
			MediaStoreAudio audioBucket;

			// query from external storage
            String[] proj = { MediaStore.Audio.Media.DATA, MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DISPLAY_NAME };
            Cursor cursor = managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, null, null, MediaStore.Audio.Media._ID);
            int len = cursor.getCount();

            int idColumn = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
            int displayNameColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
            int dataColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
            // Reads exactly getCount rows, starting from the first one.
            cursor.moveToFirst();
            for (int i = 0; i < len; i++) { 
            	// The grouping key is the row's own _ID, so rows with distinct IDs each get their
            	// own bucket, titled with that row's display name.
            	String bucketId = cursor.getString(idColumn);
            	if (map.containsKey(bucketId))
            		audioBucket = map.get(bucketId);
            	else {
            		audioBucket = new MediaStoreAudio(bucketId, cursor.getString(displayNameColumn));
            		map.put(bucketId, audioBucket);
            	}

            	int id = cursor.getInt(idColumn);
                // The file URI is the collection URI plus the numeric id; for example, id 42 gives
                // EXTERNAL_CONTENT_URI with "/42" appended.
                Uri audioUri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Integer.toString(id));
                audioBucket.addItem(new MediaFile(id, audioUri, cursor.getString(dataColumn)));
            	
            	cursor.moveToNext();
            }

            // Transfer buckets to the generic list.
            for (MediaStoreAudio bucket : map.values())
            	buckets.add(bucket);
		}
		
		public int getBucketCount() { return buckets.size(); }
		public MediaBucket getBucket(int iBucket) { return buckets.get(iBucket); }

		public String getSelectedUriList() {
			String ret = "";
			for (int i = 0; i < buckets.size(); i++)
				ret += buckets.get(i).getSelectedUriList();
			return ret;
		}

		/**
		 * Clears both the bucket-level flags and every per-file flag.
		 */
		public void unselectAll() {
			for (int i = 0; i < buckets.size(); i++) {
				buckets.get(i).bSelected = false;
				int len = buckets.get(i).files.size();
				for (int j = 0; j < len; j++)
					buckets.get(i).files.get(j).bSelected = false;
			}
		}
		/**
		 * Flips the bucket's flag and returns the new state. There is no range check, so a bad
		 * index throws from ArrayList.get.
		 */
		public boolean toggleSelection(int iBucket) {
			boolean bSelected = !buckets.get(iBucket).bSelected;
			buckets.get(iBucket).bSelected = bSelected;
			return bSelected;
		}
		/**
		 * An item index past the end leaves everything unchanged and reports false.
		 */
		public boolean toggleSelection(int iBucket, int iItem) {
			boolean bSelected;
			if (iItem < buckets.get(iBucket).files.size()) {
				bSelected = !buckets.get(iBucket).files.get(iItem).bSelected;
				buckets.get(iBucket).files.get(iItem).bSelected = bSelected;
			} else
				bSelected = false;
			return bSelected;
		}
		public boolean isSelected(int iBucket) {
			return buckets.get(iBucket).bSelected;
		}
		public boolean isSelected(int iBucket, int iItem) {
			if (iItem >= buckets.get(iBucket).files.size())
				return false;
			return buckets.get(iBucket).files.get(iItem).bSelected;
		}
		public String getBucketTitle(int iBucket) { return buckets.get(iBucket).getTitle(); }
		public String getItemTitle(int iBucket, int iItem) { return buckets.get(iBucket).getItemTitle(iItem); }
		public int getBucketSize(int iBucket) { return buckets.get(iBucket).getCount(); }
		
		public String getBucketName(int iBucket) { return buckets.get(iBucket).name; }
		public Uri getUri(int iBucket, int iItem) {
			if (iItem < buckets.get(iBucket).files.size())
				return buckets.get(iBucket).files.get(iItem).uri;
			else
				return null;
		}
		public String getPath(int iBucket, int iItem) {
			if (iItem < buckets.get(iBucket).files.size())
				return buckets.get(iBucket).files.get(iItem).path;
			else
				return null;
		}

	}

	/**
	 * The row count and row meaning depend on the mode. getItem and getItemId both return the
	 * position itself.
	 */
	private class ImageAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ThumbGestureListener gestureListener;

		public ImageAdapter() {
			super();
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			gestureListener = new ThumbGestureListener();
		}

		@Override
		public int getCount() {
			if (isBucketMode())
				return bucketManager.getBucketCount();
			else
				return bucketManager.getBucketSize(getCurrentBucket());
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated once and its holder kept in the view tag; recycled rows reuse that
			// holder.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.audio_item, null);
				holder = new ViewHolder(convertView, gestureListener);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			// Set returns false after a fresh bind, and only then is the check box refreshed from
			// BucketManager. A holder that already shows this bucket and position keeps its check
			// box as it is.
			if (!holder.Set(getCurrentBucket(), position))
				// the set method had more work to do so we can assume it was
				// a recycled call (which just need to set the check box state...)
				holder.setSetCheckStatus();

			return convertView;
		}
	}

	private class ViewHolder {
		/**
		 * The starting values BUCKET_NONE, -1 and false guarantee that the first Set call always
		 * binds.
		 */
		public int iBucket = BUCKET_NONE;
		public int iItem = -1;
		public boolean bSet = false;
		public ThumbGestureListener gestureListener;
		public CheckBox check;
		public TextView textView;
		

		public ViewHolder(View convertView, ThumbGestureListener _gestureListener) {
			check = convertView.findViewById(R.id.galleryItemCheckBox);
			textView = convertView.findViewById(R.id.galleryItemTextView);

			gestureListener = _gestureListener;
			textView.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					return gestureListener.onTouch(v, event);
				}
			});
		}

		/**
		 * For example, a holder showing (-1, 3) and asked for (-1, 3) returns true. Asked for (2,
		 * 3), it rebinds and returns false.
		 */
		public boolean Set(int _iBucket, int _iItem) {
			// first check to see if this item has been set already
			if (iBucket == _iBucket && iItem == _iItem && bSet)
				return true;

			bSet = true;
			iBucket = _iBucket;
			iItem = _iItem;

			// update check box state and item ID's
			check.setId(iItem);
			textView.setId(iItem);
			
			// update view
			if (isBucketMode()) {
				textView.setVisibility(View.VISIBLE);
				textView.setText(bucketManager.getBucketTitle(iItem));
			} else {
				String title = bucketManager.getItemTitle(iBucket, iItem);
				if (title != null) {
					textView.setVisibility(View.VISIBLE);
					textView.setText(title);
				} else
					textView.setVisibility(View.INVISIBLE);
			}
			
			// set click listeners
			check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ViewHolder holder = (ViewHolder) ((View)v.getParent()).getTag();
					holder.toggleSelection();
				}
			});

			return false;
		}

		/**
		 * In bucket mode the row index is the bucket index, so the whole bucket is toggled;
		 * otherwise a single file is toggled. The check box then mirrors the returned state.
		 */
		public void toggleSelection() {
			boolean bSelected;
			if (isBucketMode())
				bSelected = bucketManager.toggleSelection(iItem);
			else
				bSelected = bucketManager.toggleSelection(iBucket, iItem);
			check.setChecked(bSelected);
		}

		public void setSetCheckStatus() {
			boolean bSelected;
			if (isBucketMode())
				bSelected = bucketManager.isSelected(iItem);
			else
				bSelected = bucketManager.isSelected(iBucket, iItem);
			check.setChecked(bSelected);
		}
	}

	/**
	 * One instance is shared by every row. activeItem records the last touched row so the detector
	 * callbacks know which row a tap hit, and it is cleared after each handled tap.
	 */
	private class ThumbGestureListener extends GestureDetector.SimpleOnGestureListener {
		private GestureDetector gestureDetector;
		private ViewHolder activeItem;

		public ThumbGestureListener() {
			gestureDetector = new GestureDetector(getApplicationContext(), this);
			gestureDetector.setOnDoubleTapListener(this);
		}

		@Override
		public boolean onDown(MotionEvent ev) {
			// we return true here so that singleTapConfirmed can be called (see GestureDetector doc's for details)
			return true;
		}

		public boolean onTouch(View v, MotionEvent event) {
			// Relies on the text view being a direct child of the row root that carries the holder
			// tag.
			activeItem = (ViewHolder) ((View)v.getParent()).getTag();
			return gestureDetector.onTouchEvent(event);
		}

		@Override
		public boolean onDoubleTap(MotionEvent ev) {
			if (activeItem == null)
				return true;
			// A double tap opens a bucket just as a single tap does; inside a bucket, a double tap
			// neither toggles nor changes anything.
			if (isBucketMode()) {
				// Selections are cleared before entering, so a bucket ticked at the top level and
				// then opened loses that tick.
				resetData();
				setCurrentBucket(activeItem.iItem);
				
				// refresh list
				imageAdapter.notifyDataSetChanged();
			}
			activeItem = null;
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent ev) {
			if (activeItem == null)
				return true;
			if (isBucketMode()) {
				resetData();
				setCurrentBucket(activeItem.iItem);
				
				// refresh list
				imageAdapter.notifyDataSetChanged();
			} else {
				// Inside a bucket, a confirmed single tap toggles that file's selection.
				activeItem.toggleSelection();
			}
			activeItem = null;
			return true;
		}
	}
}
