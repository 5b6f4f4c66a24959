/*
 * Adapter over a fixed list that reuses or inflates one row layout and hands each view and item to
 * initView in subclasses.
 */
package net.rentatec.common.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.Arrays;
import java.util.List;

public abstract class StaticAdapter<T> extends BaseAdapter {
    protected Activity mActivity;
    /**
     * Items shown in order; the adapter keeps the caller's list rather than copying it.
     */
    protected List<T> mItems;
    private int mResId;

    public StaticAdapter(Activity activity, int resId, List<T> objects) {
        mActivity = activity;
        mResId = resId;
        mItems = objects;
    }

    public StaticAdapter(Activity activity, int resId, T[] objects) {
        // Arrays.asList wraps the array without copying; a null array is passed on as a null list.
        this(activity, resId, objects == null ? null : Arrays.asList(objects));
    }

    protected View createView(View view, ViewGroup parent) {
        View ret;

        // Reuses a recycled row when given one, inflating the layout only when none is supplied.
        if (view == null)
            ret = mActivity.getLayoutInflater().inflate(mResId, parent, false);
        else
            ret = view;

        return ret;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports -1, so ids cannot distinguish items.
        return -1;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        T item = mItems.get(position);
        View ret = createView(view, parent);
        // Called for reused views too, so initView must set every field it uses.
        initView(ret, item);
        return ret;
    }

    protected abstract void initView(View view, T item);
}
