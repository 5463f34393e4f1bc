/*
 * Bundles a page item, its ImageView and filter value with the owning activity for the filter and
 * history tasks.
 */
package us.melsavel.draw;

import android.widget.ImageView;

import us.melsavel.ItemType;

/**
 * ページとフィルターと編集対象の画像ビュー
 */
public final class PageTarget {
    public ItemType page;
    public ImageView view;
    public String filter;
    final DrawPageActivity activity;

    public PageTarget(DrawPageActivity activity) {
        this.activity = activity;
    }
}
