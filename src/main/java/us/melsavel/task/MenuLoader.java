/*
 * Rebuilds DrawPageActivity.menuData, the static MenuReader shared with the drawing screen, on a
 * loader thread. A full rebuild from asset files happens when the stored default_menu version is
 * older than the app version code, or when the database has no menu rows for the locale. That
 * rebuild copies every DecoMenuFile asset into internal storage, parses the menu, and replaces the
 * default menu rows in HistoryDatabase. The new version is saved only when every copy succeeded.
 * Otherwise menus and categories come from the database, and sozai items also come from the
 * database unless it has none. The loader always returns null; callers read the static menuData.
 */
package us.melsavel.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import us.melsavel.DecoHelper;
import us.melsavel.DecoMenu;
import us.melsavel.DecoMenuFile;
import us.melsavel.MenuReader;
import us.melsavel.R;
import us.melsavel.draw.DrawPageActivity;
import us.melsavel.draw.HistoryDatabase;

public final class MenuLoader extends AsyncTaskLoader 
{
	private Context context;
	private String fallbackPath;

	public MenuLoader(Context context, String fallbackPath)
	{
		super(context);
		this.context = context;
		this.fallbackPath = fallbackPath;
	}

	private String loadMenus()
	{
		boolean occurredError = false;
		final SharedPreferences settings = context.getSharedPreferences(
				"setting", 0);
		// Defaults to 0 when the preference is missing, so a first run counts as older than any
		// positive version code.
		final int menuVersion = settings.getInt("default_menu", 0);
		final int appVersion = DecoHelper.getVersionCode(context);
		HistoryDatabase db = HistoryDatabase.getInstance(context
				.getApplicationContext());

		// menuData is static and shared, so the previous reader is released before it is replaced.
		if (DrawPageActivity.menuData != null)
			DrawPageActivity.menuData.release();

		// The context must be a FragmentActivity, because it is cast here and in the database
		// calls below.
		DrawPageActivity.menuData = new MenuReader((FragmentActivity) context,
				appVersion);
		// The locale string is upper-cased, so a resource value "ja" becomes "JA" for the database
		// and menu lookups.
		final String locale = context.getString(R.string.locale).toUpperCase();
		List<DecoMenu> decoMenuItems = db.selectDecoMenu(locale,
				(FragmentActivity) context);
		boolean updateVersion = menuVersion < appVersion;

		if (updateVersion || decoMenuItems == null || decoMenuItems.isEmpty()) {
			for (final DecoMenuFile e : DecoMenuFile.values()) {
				try {
					final String name = e.fileName;
					StringBuilder sb = new StringBuilder();
					sb.append(context.getFilesDir().getPath()).append("/")
							.append(name);
					Log.d("DecoMenuActivity", "make file:" + sb.toString());
					// delete before save
					File f = new File(sb.toString());
					// The existing copy is deleted first, so each update writes a fresh file from
					// the asset.
					if (f.exists())
						f.delete();

					InputStream is = context.getResources().getAssets()
							.open(name);
					FileOutputStream os = context.openFileOutput(name,
							Context.MODE_PRIVATE);
					// Copies in 1024-byte chunks until read returns -1 at the end of the asset.
					byte[] buffer = new byte[1024];
					int size = 0;
					for (;;) {
						size = is.read(buffer);
						if (-1 == size) {
							break;
						}
						os.write(buffer, 0, size);
					}
					os.flush();
					os.close();
					is.close();
				} catch (final IOException ex) {
					// A failure on one file is only recorded; the loop continues with the
					// remaining files.
					occurredError = true;
					Log.d("DecoMenuActivity", ex.getMessage());
				}
			}

			HashMap<String, String> currentMenuPath = DrawPageActivity.menuData.readMenu(
					locale, fallbackPath);

			// When parsing with fallbackPath returns null, the menu is read again from the EN file
			// copied above.
			if (currentMenuPath == null) {
				StringBuilder currentMenuPathBuilder = new StringBuilder();
				currentMenuPathBuilder.append(
						context.getFilesDir().getPath()).append("/").append(
						DecoMenuFile.EN.fileName);

				DrawPageActivity.menuData.readMenu(locale, currentMenuPathBuilder.toString());
			}

			// Default menu rows are deleted before the freshly parsed menus and categories are
			// inserted, so they are replaced rather than appended.
			db.deleteDefaultDecoMenu();
			db.insertDecoMenu(locale, DrawPageActivity.menuData.getMenus());
			db.insertDecoMenu(locale, DrawPageActivity.menuData.categories);

			// add sozai load!!
			if (!updateVersion) {
				DrawPageActivity.menuData.sozaiItems = db
						.selectDecoSozai();
				if (DrawPageActivity.menuData.sozaiItems == null
						|| DrawPageActivity.menuData.sozaiItems.isEmpty()) {
					loadSozai(locale, db);
				}

			} else {
				loadSozai(locale, db);
			}
			// The version is saved only after every copy succeeded, so a failed copy makes the
			// next load do the full rebuild again.
			if (!occurredError) {
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("default_menu", appVersion);
				editor.commit();
			}
		} else {
			long end, start;
			start = System.currentTimeMillis();

			// initial read menu
			DrawPageActivity.menuData.addMenus(decoMenuItems);

			// read category
			decoMenuItems = db.selectDecoCategory(locale,
					(FragmentActivity) context);
			// A new MenuReader may start without a categories list, so one is created before the
			// rows are appended.
			if (DrawPageActivity.menuData.categories == null)
				DrawPageActivity.menuData.categories = new ArrayList<DecoMenu>();
			DrawPageActivity.menuData.categories.addAll(decoMenuItems);
			end = System.currentTimeMillis();

			Log.d("LoadMenu", "read menu by db:" + (end - start));

			// add sozai load!!
			start = System.currentTimeMillis();
			DrawPageActivity.menuData.sozaiItems = db
					.selectDecoSozai();
			if (DrawPageActivity.menuData.sozaiItems == null
					|| DrawPageActivity.menuData.sozaiItems.isEmpty()) {
				loadSozai(locale, db);
			}
			end = System.currentTimeMillis();
			Log.d("LoadMenu", "read sozai by db:" + (end - start));
		}
		return null;
	}

	/**
	 * Parses the SOZAI file from internal storage and replaces the default sozai rows with the
	 * result. That file exists only if an earlier full rebuild copied it.
	 */
	private void loadSozai(String locale, HistoryDatabase db) {
		StringBuilder sozaiPath = new StringBuilder();
		sozaiPath.append(context.getFilesDir().getPath()).append("/")
				.append(DecoMenuFile.SOZAI.fileName);

		DrawPageActivity.menuData.readMenu(locale, sozaiPath.toString());
		db.deleteDefaultDecoSozai();
		db.insertDecoSozai(DrawPageActivity.menuData.sozaiItems);
	}

	@Override 
	public final Object loadInBackground()
	{
		// loadMenus always returns null; its real output is the static DrawPageActivity.menuData.
		return loadMenus();
	}
	    
	@Override 
	protected final void onStartLoading() 
	{
        forceLoad();
	}
}
