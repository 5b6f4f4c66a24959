package net.rentatec.common.ui;

import android.app.Activity;

import java.util.List;

/**
 * Adapter whose rows come from load(). They are loaded on first use rather than in the
 * constructor, so a subclass's own fields are set before load() runs.
 */
public abstract class DynamicAdapter<T> extends StaticAdapter<T> {
    public DynamicAdapter(Activity activity, int resId) {
        super(activity, resId, (List<T>)null);
    }

    @Override
    public int getCount() {
        // A list asks for the count before any row, so the rows are loaded here.
        return getItems().size();
    }

    protected List<T> getItems() {
        if (mItems == null)
            mItems = load();

        return mItems;
    }

    protected abstract List<T> load();
}
