/*
 * Generic list adapter base that keeps rows in dataList and an inflater built from the
 * constructor's context, leaving row rendering to subclasses. Both add methods can clear the list
 * before appending, and neither calls notifyDataSetChanged, so callers must do that.
 */
package com.telvelin.cecommon.adapter;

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

    public void addDataToAdapter(E element, boolean clearPre) {
        if (clearPre)
            dataList.clear();

        dataList.add(element);
    }

    public void addDataToAdapter(List<E> elements, boolean clearPre) {
        if (clearPre)
            dataList.clear();

        dataList.addAll(elements);
    }

// base adapter

    @Override
    public int getCount() {
        // dataList is set at declaration, so the null check only matters if a subclass assigns
        // null.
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
