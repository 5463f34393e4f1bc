/*
 * Holds one album row's layout, name and check icon views for reuse.
 */
package us.melsavel;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class AlbumItemHolder {
    LinearLayout itemLayout;
    TextView nameView;
    ImageView checkView;
}
