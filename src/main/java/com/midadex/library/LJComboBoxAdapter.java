/*
 * A BaseAdapter over a list of items that draws each one as a TextView inflated from a given
 * layout, showing CharSequence items as they are and others through toString. Each mutator changes
 * the list while holding mLock and then calls notifyDataSetChanged so attached views refresh; the
 * read methods take no lock.
 */
package com.midadex.library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LJComboBoxAdapter<T> extends BaseAdapter {

    private Context ctx;
    private LayoutInflater inflater;
    private List<T> lObjects;
    private final Object mLock = new Object();
    private int iDropDownItemStyle;

    public LJComboBoxAdapter(Context context, int iLayoutId, T[] objects) {
        // Arrays.asList gives a fixed-size list backed by the array, so with this constructor add,
        // insert, remove and clear throw UnsupportedOperationException, while sort still works.
        init(context, iLayoutId, Arrays.asList(objects));
    }

    /**
     * The list is stored as given, so changes made to it elsewhere show up without a
     * notifyDataSetChanged call.
     */
    public LJComboBoxAdapter(Context context, int iLayoutId, List<T> objects) {
        init(context, iLayoutId, objects);
    }

    private void init(Context context, int iLayoutId, List<T> objects) {
        ctx = context;
        lObjects = objects;
        iDropDownItemStyle = iLayoutId;
    }

    public void add(T _object) {
        synchronized (mLock) {
            lObjects.add(_object);
        }
        // Notification happens outside the lock so observers never run while it is held.
        notifyDataSetChanged();
    }

    public void addAll(Collection<? extends T> source) {
        synchronized (mLock) {
            lObjects.addAll(source);
        }
        notifyDataSetChanged();
    }

    public void addAll(T ... items) {
        synchronized (mLock) {
            Collections.addAll(lObjects, items);
        }
        notifyDataSetChanged();
    }

    public boolean contains(T object) {
        return lObjects.contains(object);
    }

    public void insert(T _object, int index) {
        synchronized (mLock) {
            lObjects.add(index, _object);
        }
        notifyDataSetChanged();
    }

    public void remove(T _object) {
        synchronized (mLock) {
            lObjects.remove(_object);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        synchronized (mLock) {
            lObjects.clear();
        }
        notifyDataSetChanged();
    }

    public void sort(Comparator<? super T> comparator) {
        synchronized (mLock) {
            Collections.sort(lObjects, comparator);
        }
        notifyDataSetChanged();
    }

    public int getCount() {
        return lObjects.size();
    }

    public T getItem(int position) {
        return lObjects.get(position);
    }

    public long getItemId(int position) {
        // Ids equal positions, so an item's id shifts when items before it are inserted or
        // removed.
        return position;
    }

    public int getPosition(T item) {
        return lObjects.indexOf(item);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TextView eText;
        if (convertView == null) {
            // The layout's root view must be a TextView, as the inflated view is cast to one.
            eText = (TextView) inflater.inflate(iDropDownItemStyle, parent, false);
        }
        else {
            // A recycled view is reused and only its text replaced.
            eText = (TextView)convertView;
        }
        T oItem = getItem(position);
        if (oItem instanceof CharSequence) {
            eText.setText((CharSequence)oItem);
        }
        else {
            eText.setText(oItem.toString());
        }
        return eText;
    }

    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return null;
    }
}
