/*
 * A LinearLayout that is bound to an ArrayAdapter and follows its data changes through a
 * LinearListDataObserver built with this view, holding click handlers, a sparse map of checked
 * positions and a position field alongside.
 */
package us.melsavel;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

public class LinearListView extends LinearLayout {
    ArrayAdapter adapter;
    ItemClickHandler itemClickListener;
    ItemLongClickHandler itemLongClickListener;

    private LinearListDataObserver dataSetObserver = new LinearListDataObserver(this,this);

    SparseBooleanArray checkedPositions = new SparseBooleanArray();

    int position = 0;

	public LinearListView(Context context) {
		super(context);
	}

	public LinearListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final Adapter getAdapter() {
		return this.adapter;
	}

	/**
	 * Unregisters the observer from any earlier adapter so only the new one drives it, then calls
	 * onChanged at once so the view matches the new data; the adapter must be non-null.
	 */
	public final void setAdapter(ArrayAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataSetObserver);
		}
		this.adapter = adapter;
		this.adapter.registerDataSetObserver(dataSetObserver);

		dataSetObserver.onChanged();
	}
}
