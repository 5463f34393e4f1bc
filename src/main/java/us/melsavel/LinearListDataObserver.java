/*
 * Rebuilds a LinearListView's children from its adapter whenever the data set changes. Existing
 * children are passed back to the adapter in order as convertView. Extra positions get newly
 * appended views with click and long click listeners, and leftover children are removed from the
 * end. When choiceList.position is nonzero, each Checkable view takes its checked state from
 * choiceList.checkedPositions.
 */
package us.melsavel;

import android.database.DataSetObserver;
import android.view.View;
import android.widget.Checkable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class LinearListDataObserver extends DataSetObserver {
    final LinearListView choiceList;
    LinearListView listView;

    public LinearListDataObserver(LinearListView choiceList,
            LinearListView listView) {
        this.choiceList = choiceList;
        this.listView = listView;
    }

    @Override
    public final void onChanged() {
        final int childCount = listView.getChildCount();

        // The children are captured before any view is added, so only views that already existed
        // are offered for reuse.
        List<View> childList = new ArrayList<View>(childCount);
        for (int i = 0; i < childCount; i++)
        {
            childList.add(listView.getChildAt(i));
        }
        Iterator<View> itor = childList.iterator();

        // Example: with 5 children and 3 items, the first three are reused and two are removed.
        // With 2 children and 4 items, two are reused and two new views are added.
        int count = listView.adapter.getCount();
        for (int position = 0; position < count; position++) {
            View convertView = null;
            if (itor.hasNext()) {
                convertView = itor.next();
            }

            View view = listView.adapter.getView(position, convertView,
                    listView);

            if (convertView == null) // 新規の場合はchildへ追加
            {
                listView.addView(view);

                // A final copy of the loop index, so the anonymous listeners capture this row's
                // position.
                final int pos = position;
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public final void onClick(View v) {
                        if (choiceList.itemClickListener != null) {
                            ItemClickHandler handler = listView.itemClickListener;
                            int clickedPosition = pos;
                            v.getId();
                        }
                    }
                });

                view.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public final boolean onLongClick(View v) {
                        if (choiceList.itemLongClickListener != null) {
                            ItemLongClickHandler handler = listView.itemLongClickListener;
                            int clickedPosition = pos;
                            v.getId();
                        }

                        // Returning false leaves the long press unconsumed, so the view's normal
                        // click can still follow.
                        return false;
                    }
                });

            }

            // 選択処理があるかの分岐
            if (choiceList.position != 0) {
                // Only Checkable views receive the state, which is read from the entry stored for
                // this item position.
                if (view instanceof Checkable) {
                    ((Checkable) view)
                            .setChecked(choiceList.checkedPositions
                                    .get(position));
                }
            }
        }

        // Children beyond the adapter's count are left over from a larger data set and are removed
        // from index count onward.
        if (childCount > count) {
            int removeCount = childCount - count;
            listView.removeViews(count, removeCount);
        }
    }

    /**
     * Invalidation changes nothing; the children stay as they are.
     */
    @Override
    public final void onInvalidated() {
    }
}
