/*
 * Keeps a generic in-memory list for list-view adapters and a layout inflater built from the given
 * context; subclasses supply getView and read rows from dataList by position.
 */
package com.telvelin.ceversionf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAdapter2<E> extends BaseAdapter {
    protected ArrayList<E> dataList = new ArrayList<E>();
    protected LayoutInflater inflater;

    public BaseAdapter2(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Neither overload refreshes the view, so callers must call notifyDataSetChanged; with
     * removeOld true the list is replaced, e.g. adding c to [a, b] leaves [c].
     */
    public void addDataToAdapter(E item, boolean removeOld) {
        if (removeOld) {
            dataList.clear();
        }
        dataList.add(item);
    }

    public void addDataToAdapter(List<E> newAddedVector, boolean removeOld) {
        if (removeOld) {
            dataList.clear();
        }
        dataList.addAll(newAddedVector);
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public E getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
