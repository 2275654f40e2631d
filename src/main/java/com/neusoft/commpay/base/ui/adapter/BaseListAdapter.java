/*
 * Base list adapter that keeps the context, the backing list and an inflater made from that
 * context; subclasses supply getView and read these through the getters.
 */
package com.neusoft.commpay.base.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表Adapter基类: one row per list element; subclasses write getView.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    private Context context;
    private List<T> list;
    private LayoutInflater mInflater;

    public BaseListAdapter(Context context) {
        this(context, new ArrayList<T>());
    }

    public BaseListAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list, which the two-argument constructor accepts, counts as empty, though getItem
        // would still fail on it.
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids shift when the list changes.
        return position;
    }

    public Context getContext() {
        return context;
    }

    public List<T> getList() {
        return list;
    }

    public LayoutInflater getmInflater() {
        return mInflater;
    }
}
