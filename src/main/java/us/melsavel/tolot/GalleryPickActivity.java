/*
 * Lists the image paths that the MediaStore query returns, newest first, in a grid whose adapter
 * keeps the ticked state. A tap toggles the position both in the adapter and in the static
 * TolotActivity._selectedIds, which is shared outside this screen. The done button reads only the
 * adapter's selection to build the result, then finishes.
 */
package us.melsavel.tolot;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import us.melsavel.R;

/**
 * The "luminous.ACTION_MULTIPLE_PICK" picker: the device's images (MediaStore) in a grid, ticked
 * by a tap; the done button returns the ticked files' paths as String[] "all_path".
 */
public class GalleryPickActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private GalleryGridAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectgallery_tablet);

		ArrayList<PhotoItem> items = new ArrayList<PhotoItem>();
		// Only the DATA column is projected, so column 0 is the file path. A null cursor skips the
		// loop and leaves the grid empty.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		while (cursor != null && cursor.moveToNext()) {
			PhotoItem item = new PhotoItem();
			item.path = cursor.getString(0);
			items.add(item);
		}
		if (cursor != null) {
			cursor.close();
		}
		adapter = new GalleryGridAdapter(this, ImageLoader.getInstance(), getResources().getDisplayMetrics().widthPixels);
		adapter.setItems(items);

		GridView grid = (GridView) findViewById(R.id.bitmapgrid);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
		// The no-photos message is visible only when the query gave no paths.
		findViewById(R.id.photo_not_exists_message).setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
		findViewById(R.id.button_end_select).setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		adapter.toggleSelection(position);
		// remove returns false when the position was absent, so a second tap on a cell removes
		// what the first tap added.
		if (!TolotActivity._selectedIds.remove(position)) {
			TolotActivity._selectedIds.add(position);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		ArrayList<String> paths = new ArrayList<String>();
		for (PhotoItem item : adapter.getSelectedItems()) {
			paths.add(item.path);
		}
		// Paths follow the order of getSelectedItems. With nothing ticked, the array is empty and
		// RESULT_OK is still sent.
		setResult(RESULT_OK, new Intent().putExtra("all_path", paths.toArray(new String[paths.size()])));
		finish();
	}
}
