/*
 * Builds gallery grid cells for a list of image ids. Each cell has a square thumbnail sized from a
 * third of the split size and a smaller check icon, which is visible only when the position is in
 * SelectGallery.selectedPositions. On every call the thumbnail is hidden and tagged with its
 * position, the id is stored on the check view, and a ThumbnailLoadTask is started to fetch the
 * image and show it later.
 */
package us.melsavel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

public final class GalleryGridAdapter extends ArrayAdapter<Integer> {
    ArrayList<Integer> ids;

    int columns = 1;
    private int size;
    private int itemLayout = R.layout.gallery_list_item_tablet;

    Context context;

    public GalleryGridAdapter(Context context,
            ArrayList<Integer> ids,
            int splitSize) {
        super(context, R.layout.gallery_list_item_tablet, ids);
        this.context = context;
        this.ids = ids;
        size = splitSize;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        GalleryItemHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(itemLayout, null);
            holder = new GalleryItemHolder();
            holder.thumbnailView =
                    (ImageView) convertView.findViewById(R.id.grid_item_image);

            // 3列分の幅からマージン6を引いたサイズに設定
            holder.thumbnailView.getLayoutParams().width = (size / 3) - 6;
            holder.thumbnailView.getLayoutParams().height = (size / 3) - 6;
            holder.thumbnailView.requestLayout();

            holder.checkView = (ImageView) convertView.findViewById(R.id.check1);

            // The check icon's side is a third of the thumbnail's: a splitSize of 720 gives a 234
            // pixel thumbnail and a 78 pixel check.
            holder.checkView.getLayoutParams().width = ((size / 3) - 6) / 3;
            holder.checkView.getLayoutParams().height = ((size / 3) - 6) / 3;

            holder.checkView.setVisibility(View.INVISIBLE);

            convertView.setTag(holder);
        } else {
            holder = (GalleryItemHolder) convertView.getTag();
        }

        // Position followed by "00" (position 5 gives "500") is the tag ThumbnailLoadTask searches
        // the grid for. A cell recycled to another position therefore no longer matches the
        // earlier position's task.
        holder.thumbnailView.setTag(new StringBuilder()
                .append(position)
                .append("00")
                .toString());
        // Stays hidden until the load task sets the bitmap, so a reused cell does not briefly show
        // its old picture.
        holder.thumbnailView.setVisibility(View.INVISIBLE);
        // The image id is carried on the check view's tag, and ThumbnailLoadTask reads it back to
        // query the database.
        holder.checkView.setTag(ids.get(position));

        if (SelectGallery.selectedPositions.contains(position)) {
            holder.checkView.setVisibility(View.VISIBLE);
        } else {
            holder.checkView.setVisibility(View.INVISIBLE);
        }

        // A new task starts on every call, including rebinds of recycled cells. Thumbnails already
        // loaded come from ThumbnailCache by position.
        ThumbnailLoadTask task = new ThumbnailLoadTask(
                context,
                holder,
                parent,
                position);
        task.execute(new String[0]);

        return convertView;
    }
}
