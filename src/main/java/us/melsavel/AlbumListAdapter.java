/*
 * Turns a list of share targets into album rows, each showing the item's text and a checked or
 * unchecked icon taken from its checked flag. A row is inflated once, its child views are stored
 * in an AlbumItemHolder set as the row's tag, and a recycled row is refilled through that tag.
 */
package us.melsavel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public final class AlbumListAdapter extends ArrayAdapter<ShareTargetItem> {
    private int itemLayout;
    private LayoutInflater inflater;

    public AlbumListAdapter(Context context, List<ShareTargetItem> data) {
        super(context, 0, data);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        itemLayout = R.layout.select_album_item;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        AlbumItemHolder holder;

        // A null convertView means there is no row to recycle. The row is inflated against parent
        // to get layout params but not attached, since the list adds the row itself.
        if (convertView == null) {
            convertView = inflater.inflate(itemLayout, parent, false);
            holder = new AlbumItemHolder();
            holder.itemLayout = (LinearLayout) convertView
                    .findViewById(R.id.list_item);
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.album_name);
            holder.checkView = (ImageView) convertView.findViewById(R.id.check);

            convertView.setTag(holder);
        } else {
            holder = (AlbumItemHolder) convertView.getTag();
        }

        ShareTargetItem data = getItem(position);

        // The background, text and icon are set on every call because a recycled row still shows
        // whatever item it last held.
        holder.itemLayout.setBackgroundResource(R.drawable.pref_list_bg);
        holder.nameView.setText(data.getText());
        if (data.checked) {
            holder.checkView.setImageResource(R.drawable.check);
        } else {
            holder.checkView.setImageResource(R.drawable.check_off);
        }
        return convertView;
    }
}
