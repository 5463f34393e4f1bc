/*
 * Stores a drawing session's history of ActionInfo steps and a per-locale catalog of decoration
 * menus and assets in one SQLite file, history.db. History rows go in through insertHistory and
 * come back through buildHistorySelect plus readEntry, which rebuilds each ActionInfo from fixed
 * column positions. Readers address history by zero-based position in id order (getEntry,
 * findPreviousEntry), while writers trim it by id (deleteHistoryFrom, clearHistory). The catalog
 * is written in batches inside transactions by insertDecoMenu and insertDecoSozai, and read back
 * as string maps. All methods share the one helper instance and its database field, which every
 * call refreshes before use.
 */
package us.melsavel.draw;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import us.melsavel.ActionInfo;
import us.melsavel.ActionType;
import us.melsavel.DecoHelper;
import us.melsavel.DecoMenu;
import us.melsavel.ItemType;

/**
 * Owns three tables: history_table holds ActionInfo history in insertion (id) order, while
 * deco_menu_table and deco_sozai_table hold menu and asset rows.
 */
public final class HistoryDatabase extends SQLiteOpenHelper {

	/**
	 * One helper for the process; the first caller's context is the one kept, and later calls get
	 * the same object whatever context they pass.
	 */
	private static HistoryDatabase instance = null;
	private Context context;
	/**
	 * Reassigned at the start of every public method from getWritableDatabase or
	 * getReadableDatabase, so no method relies on an earlier call having opened it.
	 */
	private SQLiteDatabase database;

	private HistoryDatabase(Context context) {
		// Schema version 2; an existing file at a lower version is passed through onUpgrade with
		// its old number.
		super(context, "history.db", null, 2);
		this.context = context;
	}

	/**
	 * Returns the existing helper when there is one, so the mContext argument only matters on the
	 * first call.
	 */
	public static HistoryDatabase getInstance(Context mContext) {
		if (instance == null) {
			instance = new HistoryDatabase(mContext);
		}
		return instance;
	}

	/**
	 * The column order here is the position order of the 18 placeholders in insertDecoMenu, so
	 * adding or moving a column means changing both.
	 */
	private static String buildDecoMenuTableSql() {
		StringBuilder builder = new StringBuilder();
		builder.append("create table ");
		builder.append("deco_menu_table");
		builder.append(" (");
		builder.append(MenuColumn.ID.columnName).append(" integer primary key autoincrement,");
		builder.append(MenuColumn.PACKAGE_ID.columnName).append(" text,");
		builder.append(MenuColumn.KEY.columnName).append(" text not null,");
		builder.append(MenuColumn.MENU_KEY.columnName).append(" text,");
		builder.append(MenuColumn.VERSION_CODE.columnName).append(" integer default 1,");
		builder.append(MenuColumn.ICON_ASSETS_PATH.columnName).append(" text,");
		builder.append(MenuColumn.PRESSED_ICON_ASSETS_PATH.columnName).append(" text,");
		builder.append(MenuColumn.ICON_PATH.columnName).append(" text,");
		builder.append(MenuColumn.PRESSED_ICON_PATH.columnName).append(" text,");
		builder.append(MenuColumn.TITLE.columnName).append(" varchar(20),");
		builder.append(MenuColumn.TITLE_COLOR.columnName).append(" text,");
		builder.append(MenuColumn.PRESSED_TITLE_COLOR.columnName).append(" text,");
		builder.append(MenuColumn.DIR_PATH.columnName).append(" text,");
		builder.append(MenuColumn.BACKGROUND_ICON.columnName).append(" text,");
		builder.append(MenuColumn.PRESSED_BACKGROUND_ICON.columnName).append(" text,");
		builder.append(MenuColumn.COLUMN.columnName).append(" integer,");
		builder.append(MenuColumn.HEIGHT_COEFFICIENT.columnName).append(" real,");
		builder.append(MenuColumn.LOCALE.columnName).append(" varchar(10)");
		builder.append(");");
		return builder.toString();
	}

	/**
	 * The column order here fixes the 14 positional placeholders in insertDecoSozai; the two must
	 * change together.
	 */
	private static String buildDecoSozaiTableSql() {
		StringBuilder builder = new StringBuilder();
		builder.append("create table ");
		builder.append("deco_sozai_table");
		builder.append(" (");
		builder.append(AssetColumn.ID.columnName).append(" integer primary key autoincrement,");
		builder.append(AssetColumn.PACKAGE_ID.columnName).append(" text,");
		builder.append(AssetColumn.KEY.columnName).append(" text not null,");
		builder.append(AssetColumn.MENU_KEY.columnName).append(" text,");
		builder.append(AssetColumn.CATEGORY_KEY.columnName).append(" text,");
		builder.append(AssetColumn.VERSION_CODE.columnName).append(" integer default 1,");
		builder.append(AssetColumn.ASSETS_THUMBNAIL.columnName).append(" text,");
		builder.append(AssetColumn.ASSETS_PATH.columnName).append(" text,");
		builder.append(AssetColumn.ASSETS_PATH_2.columnName).append(" text,");
		builder.append(AssetColumn.ASSETS_PATH_3.columnName).append(" text,");
		builder.append(AssetColumn.THUMBNAIL.columnName).append(" text,");
		builder.append(AssetColumn.PATH.columnName).append(" text,");
		builder.append(AssetColumn.PATH_2.columnName).append(" text,");
		builder.append(AssetColumn.PATH_3.columnName).append(" text");
		builder.append(");");
		return builder.toString();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The history columns are declared in the order insertHistory binds them (positions 1 to
		// 8) and readEntry reads them (indexes 0 to 7).
		StringBuilder builder = new StringBuilder();
		builder.append("create table ");
		builder.append("history_table");
		builder.append(" (");
		builder.append(SozaiColumn.ID.columnName).append(" integer primary key autoincrement,");
		builder.append(SozaiColumn.SOZAI_NAME.columnName).append(" text not null,");
		builder.append(SozaiColumn.IMAGEVIEW_ID.columnName).append(" integer,");
		builder.append(SozaiColumn.PATH.columnName).append(" text,");
		builder.append(SozaiColumn.ACTION_NAME.columnName).append(" text not null,");
		builder.append(SozaiColumn.ORDER.columnName).append(" integer,");
		builder.append(SozaiColumn.INFO_1.columnName).append(" blob,");
		builder.append(SozaiColumn.INFO_2.columnName).append(" blob");
		builder.append(");");
		db.execSQL(builder.toString());
		// A fresh install creates all three tables at once, so onUpgrade is never needed for it.
		db.execSQL(buildDecoMenuTableSql());
		db.execSQL(buildDecoSozaiTableSql());
		Log.d("DrawPageManager", "DB生成完了");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A version 1 file only had history_table; the two catalog tables are added and existing
		// history is kept. Any other old version falls through with no change.
		if (oldVersion == 1) {
			db.execSQL(buildDecoMenuTableSql());
			db.execSQL(buildDecoSozaiTableSql());
		}
	}

	/**
	 * selectで取得するcolumnの一覧
	 */
	private static StringBuilder buildHistorySelect() {
		// Returned unfinished so callers can append where and order clauses; the selected columns
		// must stay in this order because readEntry reads them by index.
		StringBuilder builder = new StringBuilder();
		builder.append("select ");
		builder.append(SozaiColumn.ID.columnName).append(",");
		builder.append(SozaiColumn.SOZAI_NAME.columnName).append(",");
		builder.append(SozaiColumn.IMAGEVIEW_ID.columnName).append(",");
		builder.append(SozaiColumn.PATH.columnName).append(",");
		builder.append(SozaiColumn.ACTION_NAME.columnName).append(",");
		builder.append(SozaiColumn.ORDER.columnName).append(",");
		builder.append(SozaiColumn.INFO_1.columnName).append(",");
		builder.append(SozaiColumn.INFO_2.columnName);
		builder.append(" from ");
		builder.append("history_table");
		return builder;
	}

	/**
	 * Returns the new row id, or -1 when item is null. An IOException from serializing tag or
	 * payload propagates before executeInsert, so nothing is written.
	 */
	public long insertHistory(ActionInfo item) throws IOException {
		Log.d("DrawPageManager", "add start");
		if (item == null) {
			return -1;
		}
		database = getWritableDatabase();
		// Binding starts at position 2 and the id stays unbound, so it is null and SQLite assigns
		// the autoincrement id. Positions follow the column order in onCreate, not the field
		// names: position becomes IMAGEVIEW_ID, path becomes PATH, status becomes ORDER, tag
		// becomes INFO_1, payload becomes INFO_2.
		SQLiteStatement statement = database.compileStatement("insert into "
				+ "history_table values (?,?,?,?,?,?,?,?);");
		if (item.type == null) {
			// ACTION and SOZAI_NAME are not null columns, so a missing enum is written as the text
			// NONE instead.
			statement.bindString(2, "NONE");
		} else {
			statement.bindString(2, item.type.toString());
		}
		statement.bindLong(3, item.position);
		// An empty path is stored as null, so it reads back as null rather than "".
		if (TextUtils.isEmpty(item.path)) {
			statement.bindNull(4);
		} else {
			statement.bindString(4, item.path);
		}
		if (item.action == null) {
			statement.bindString(5, "NONE");
		} else {
			statement.bindString(5, item.action.toString());
		}
		statement.bindLong(6, item.status);
		// Only a non-null tag is serialized; a SQL NULL here makes readEntry skip the tag and
		// leave it null.
		if (item.tag != null) {
			byte[] serializeData = DecoHelper.serialize(item.tag);
			statement.bindBlob(7, serializeData);
		} else {
			statement.bindNull(7);
		}
		if (item.payload != null) {
			byte[] serializeData = DecoHelper.serialize(item.payload);
			statement.bindBlob(8, serializeData);
		} else {
			statement.bindNull(8);
		}
		// executeInsert returns -1 when the insert fails, which the caller receives unchanged.
		long id = statement.executeInsert();
		Log.d("DrawPageManager", "add end _id:" + id);
		return id;
	}

	/**
	 * Returns every history row as an ActionInfo; an empty table gives an empty list.
	 */
	public List<ActionInfo> getAllEntries() {
		Log.d("DrawPageManager", "getAll start");
		List<ActionInfo> list = new ArrayList<ActionInfo>();
		database = getReadableDatabase();
		StringBuilder builder = buildHistorySelect();
		// Ordering by id gives insertion order, so index 2 of this list is the same row
		// getEntry(2) returns.
		builder.append(" order by ").append(SozaiColumn.ID.columnName).append(";");
		Cursor cursor = database.rawQuery(builder.toString(), null);
		if (cursor != null) {
			int cnt = cursor.getCount();
			if (cnt != 0) {
				while (cursor.moveToNext()) {
					list.add(readEntry(cursor));
				}
			}
			cursor.close();
		}
		Log.d("DrawPageManager", "getAll end");
		return list;
	}

	/**
	 * 編集可能なメニューアイテムを取得する
	 */
	public List<DecoMenu> selectDecoMenu(String locale, FragmentActivity context) {
		Log.d("DrawPageManager", "selectDecoMenu(String locale,FragmentActivity activity) start");
		// The result follows id order, so menus come back in the order insertDecoMenu wrote them.
		List<DecoMenu> list = new ArrayList<DecoMenu>();
		database = getReadableDatabase();
		StringBuilder builder = new StringBuilder();
		builder.append("select ");
		// The select list is built from MenuColumn.values(), so every enum constant is fetched and
		// later read back by name.
		for (int i = 0; i < MenuColumn.values().length; i++) {
			builder.append(MenuColumn.values()[i].columnName);
			if (i < MenuColumn.values().length - 1) {
				builder.append(",");
			}
		}
		builder.append(" from ");
		builder.append("deco_menu_table");
		builder.append(" where ");
		builder.append(MenuColumn.LOCALE.columnName).append("=?");
		builder.append(" and ");
		// Rows with no MENU_KEY are the top-level menus; selectDecoCategory reads the
		// complementary rows with the same locale filter.
		builder.append(MenuColumn.MENU_KEY.columnName).append(" is null");
		builder.append(" order by ").append(MenuColumn.ID.columnName).append(";");
		// String.valueOf turns a null locale into the text "null", which then only matches rows
		// stored with that exact text.
		Cursor cursor = database.rawQuery(builder.toString(), new String[] { String.valueOf(locale) });
		if (cursor != null) {
			int cnt = cursor.getCount();
			if (cnt != 0) {
				while (cursor.moveToNext()) {
					HashMap<String, String> hash = new HashMap<String, String>(cursor.getColumnCount());
					for (MenuColumn column : MenuColumn.values()) {
						// getString gives numeric columns in text form (a version_code of 1
						// becomes "1"), and a SQL NULL becomes a null map value.
						hash.put(column.columnName, cursor.getString(cursor.getColumnIndex(column.columnName)));
					}
					list.add(new DecoMenu(context, hash));
				}
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * callPosition is a zero-based position in id order, not an id: with rows whose ids are 4, 7
	 * and 9, getEntry(1) returns id 7.
	 */
	public ActionInfo getEntry(int callPosition) {
		Log.d("DrawPageManager", "get start actionCount:" + callPosition);
		ActionInfo item = null;
		database = getReadableDatabase();
		StringBuilder builder = buildHistorySelect();
		builder.append(" order by ");
		builder.append(SozaiColumn.ID.columnName);
		builder.append(" asc limit 1");
		// Zero or a negative position adds no offset and returns the first row; a position past
		// the end leaves the cursor empty and returns null.
		if (callPosition > 0) {
			builder.append(" offset ");
			builder.append(callPosition);
		}
		builder.append(";");
		Cursor cursor = database.rawQuery(builder.toString(), null);
		if (cursor != null) {
			int cnt = cursor.getCount();
			if (cnt != 0) {
				if (cursor.moveToFirst()) {
					item = readEntry(cursor);
				}
			}
			cursor.close();
		}
		Log.d("DrawPageManager", "get end");
		return item;
	}

	/**
	 * 指定された番目より前の、同じImageViewのActionInfoを取得する
	 */
	public ActionInfo findPreviousEntry(int callPosition, int targetImageViewId, String actionType, boolean enableSozai) {
		// Looks up the target by position, then searches strictly older rows of the same image
		// view, first for the same action name and, when enableSozai is false, for any of five
		// layout actions, finally falling back to the target itself.
		Log.d("DrawPageManager", "get start actionCount:" + callPosition);
		ActionInfo item = null;
		// The target's id becomes the upper bound below; when the position has no row, the method
		// returns null without querying further.
		ActionInfo targetInfo = getEntry(callPosition);
		if (targetInfo != null) {
			database = getReadableDatabase();
			StringBuilder builder = buildHistorySelect();
			builder.append(" where ");
			// Strict less-than excludes the target row, so only rows inserted before it can match;
			// the two ints are concatenated into the SQL rather than bound.
			builder.append(SozaiColumn.ID.columnName).append("<").append(targetInfo.id);
			builder.append(" and ");
			builder.append(SozaiColumn.ACTION_NAME.columnName).append("=?");
			builder.append(" and ");
			builder.append(SozaiColumn.IMAGEVIEW_ID.columnName).append("=").append(targetImageViewId);
			builder.append(" order by ");
			builder.append(SozaiColumn.ID.columnName);
			builder.append(" desc limit 1");
			builder.append(";");
			// desc limit 1 picks the newest qualifying row; a null actionType is bound as the text
			// "null" and matches nothing written by insertHistory.
			Cursor cursor = database.rawQuery(builder.toString(), new String[] { String.valueOf(actionType) });
			if (cursor != null) {
				int cnt = cursor.getCount();
				if (cnt != 0) {
					if (cursor.moveToFirst()) {
						item = readEntry(cursor);
					}
				}
				cursor.close();
			}
			// With enableSozai true, no fallback runs and a failed first search returns null.
			if (item == null && !enableSozai) {
				// Otherwise the latest earlier entry of the view that recorded its matrix and slot;
				// a filter, trim or order change carries neither.
				builder = buildHistorySelect();
				builder.append(" where ");
				builder.append(SozaiColumn.ID.columnName).append("<").append(targetInfo.id);
				builder.append(" and ");
				builder.append(SozaiColumn.IMAGEVIEW_ID.columnName).append("=").append(targetImageViewId);
				builder.append(" and ");
				builder.append(SozaiColumn.ACTION_NAME.columnName).append(" in (?,?,?,?,?)");
				builder.append(" order by ");
				builder.append(SozaiColumn.ID.columnName);
				builder.append(" desc limit 1");
				builder.append(";");
				// Five placeholders, bound in the same order as the in list, each to an ActionType
				// name as insertHistory stored it.
				cursor = database.rawQuery(builder.toString(), new String[] { ActionType.ADD_PHOTO.toString(),
						ActionType.TOUCH.toString(), ActionType.PEN.toString(), ActionType.TEXT.toString(),
						ActionType.DECO_DELETE.toString() });
				if (cursor != null) {
					if (cursor.getCount() != 0) {
						if (cursor.moveToFirst()) {
							item = readEntry(cursor);
						}
					}
					cursor.close();
				}
				// When neither search finds a row, the target row itself is returned, so this
				// branch never yields null.
				if (item == null) {
					item = targetInfo;
				}
			}
			Log.d("DrawPageManager", "get end");
		}
		return item;
	}

	/**
	 * Counts history rows; returns 0 for an empty table or when the cursor is null.
	 */
	public int countHistory() {
		Log.d("DrawPageManager", "count start");
		int result = 0;
		database = getReadableDatabase();
		StringBuilder builder = new StringBuilder();
		builder.append("select ");
		// count of the primary key equals the row count, since an autoincrement id is never null.
		builder.append("count(").append(SozaiColumn.ID.columnName).append(")");
		builder.append(" from ");
		builder.append("history_table");
		builder.append(";");
		Cursor cursor = database.rawQuery(builder.toString(), null);
		if (cursor != null) {
			int cnt = cursor.getCount();
			if (cnt != 0) {
				if (cursor.moveToNext()) {
					result = cursor.getInt(0);
				}
			}
			cursor.close();
		}
		Log.d("DrawPageManager", "getAll end");
		return result;
	}

	/**
	 * Moves every history row of one image view to another id: with cutCount 3 and overlayCount 5,
	 * all rows stored with 3 now read 5, mixed with any rows that already had 5.
	 */
	public void updateImageViewId(int cutCount, int overlayCount) {
		database = getWritableDatabase();
		StringBuilder builder = new StringBuilder();
		builder.append("update ");
		builder.append("history_table");
		builder.append(" set ");
		builder.append(SozaiColumn.IMAGEVIEW_ID.columnName).append("=").append(overlayCount);
		builder.append(" where ");
		builder.append(SozaiColumn.IMAGEVIEW_ID.columnName).append("=").append(cutCount);
		builder.append(";");
		database.compileStatement(builder.toString()).executeInsert();
	}

	/**
	 * Removes the row with this id and every later one: deleteHistoryFrom(7) leaves ids 1 to 6 and
	 * drops 7, 8 and on.
	 */
	public void deleteHistoryFrom(long id) {
		database = getWritableDatabase();
		StringBuilder builder = new StringBuilder();
		builder.append("delete from ");
		builder.append("history_table");
		builder.append(" where ");
		builder.append(SozaiColumn.ID.columnName).append(">=").append(id);
		builder.append(";");
		database.compileStatement(builder.toString()).executeInsert();
	}

	/**
	 * Writes all menus under one locale in a single transaction; any exception before
	 * setTransactionSuccessful rolls back the whole list.
	 */
	public void insertDecoMenu(String locale, List<DecoMenu> menu) {
		Log.d("DrawPageManager", "insertDecoMenu(String locale, List<us.melsavel.DecoMenu> menu) start");
		database = getWritableDatabase();
		try {
			database.beginTransaction();
			// One compiled statement is reused for every item; each position is rebound per item,
			// so a value never leaks from the previous row.
			SQLiteStatement statement = database.compileStatement("insert into deco_menu_table values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);");
			for (DecoMenu item : menu) {
				if (item.attributes.containsKey(MenuColumn.PACKAGE_ID.columnName)) {
					statement.bindString(2, item.attributes.get(MenuColumn.PACKAGE_ID.columnName));
				} else {
					statement.bindNull(2);
				}
				// KEY is bound without a check; Android's bindString rejects a null value with
				// IllegalArgumentException, which aborts and rolls back the batch.
				statement.bindString(3, item.attributes.get(MenuColumn.KEY.columnName));
				if (item.attributes.containsKey(MenuColumn.MENU_KEY.columnName)) {
					statement.bindString(4, item.attributes.get(MenuColumn.MENU_KEY.columnName));
				} else {
					statement.bindNull(4);
				}
				if (item.attributes.containsKey(MenuColumn.VERSION_CODE.columnName)) {
					// VERSION_CODE must parse as a long or NumberFormatException rolls back the
					// batch; when absent, 1 is bound, the same as the column default.
					statement.bindLong(5, Long.valueOf(item.attributes.get(MenuColumn.VERSION_CODE.columnName)));
				} else {
					statement.bindLong(5, 1);
				}
				if (item.attributes.containsKey(MenuColumn.ICON_ASSETS_PATH.columnName)) {
					statement.bindString(6, item.attributes.get(MenuColumn.ICON_ASSETS_PATH.columnName));
				} else {
					statement.bindNull(6);
				}
				if (item.attributes.containsKey(MenuColumn.PRESSED_ICON_ASSETS_PATH.columnName)) {
					statement.bindString(7, item.attributes.get(MenuColumn.PRESSED_ICON_ASSETS_PATH.columnName));
				} else {
					statement.bindNull(7);
				}
				if (item.attributes.containsKey(MenuColumn.ICON_PATH.columnName)) {
					statement.bindString(8, item.attributes.get(MenuColumn.ICON_PATH.columnName));
				} else {
					statement.bindNull(8);
				}
				if (item.attributes.containsKey(MenuColumn.PRESSED_ICON_PATH.columnName)) {
					statement.bindString(9, item.attributes.get(MenuColumn.PRESSED_ICON_PATH.columnName));
				} else {
					statement.bindNull(9);
				}
				if (item.attributes.containsKey(MenuColumn.TITLE.columnName)) {
					statement.bindString(10, item.attributes.get(MenuColumn.TITLE.columnName));
				} else {
					statement.bindNull(10);
				}
				if (item.attributes.containsKey(MenuColumn.TITLE_COLOR.columnName)) {
					statement.bindString(11, item.attributes.get(MenuColumn.TITLE_COLOR.columnName));
				} else {
					statement.bindNull(11);
				}
				if (item.attributes.containsKey(MenuColumn.PRESSED_TITLE_COLOR.columnName)) {
					statement.bindString(12, item.attributes.get(MenuColumn.PRESSED_TITLE_COLOR.columnName));
				} else {
					statement.bindNull(12);
				}
				if (item.attributes.containsKey(MenuColumn.DIR_PATH.columnName)) {
					statement.bindString(13, item.attributes.get(MenuColumn.DIR_PATH.columnName));
				} else {
					statement.bindNull(13);
				}
				if (item.attributes.containsKey(MenuColumn.BACKGROUND_ICON.columnName)) {
					statement.bindString(14, item.attributes.get(MenuColumn.BACKGROUND_ICON.columnName));
				} else {
					statement.bindNull(14);
				}
				if (item.attributes.containsKey(MenuColumn.PRESSED_BACKGROUND_ICON.columnName)) {
					statement.bindString(15, item.attributes.get(MenuColumn.PRESSED_BACKGROUND_ICON.columnName));
				} else {
					statement.bindNull(15);
				}
				if (item.attributes.containsKey(MenuColumn.COLUMN.columnName)) {
					// COLUMN and HEIGHT_COEFFICIENT are parsed from text, so "3" binds as 3 and
					// "1.5" as 1.5, and unparsable text rolls back the batch.
					statement.bindLong(16, Long.valueOf(item.attributes.get(MenuColumn.COLUMN.columnName)));
				} else {
					statement.bindNull(16);
				}
				if (item.attributes.containsKey(MenuColumn.HEIGHT_COEFFICIENT.columnName)) {
					statement.bindDouble(17, Double.valueOf(item.attributes.get(MenuColumn.HEIGHT_COEFFICIENT.columnName)));
				} else {
					statement.bindNull(17);
				}
				// Every row carries the locale that selectDecoMenu and selectDecoCategory filter
				// on.
				statement.bindString(18, locale);
				// A -1 id is turned into an exception so the loop stops and
				// setTransactionSuccessful is never reached.
				long id = statement.executeInsert();
				if (id == -1) {
					throw new IOException();
				}
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e("DrawPageManager", e.getMessage());
			e.printStackTrace();
		} finally {
			// endTransaction commits only when setTransactionSuccessful ran; after an exception
			// everything inserted in this call is discarded.
			database.endTransaction();
		}
	}

	/**
	 * 素材をメニューキーごとに登録する
	 */
	public void insertDecoSozai(HashMap<String, List<HashMap<String, String>>> sozaiMap) {
		Log.d("DrawPageManager", "insertDecoSozai(HashMap<String, List<HashMap<String, String>>> sozaimap) start");
		// Writes every asset row in one transaction, with the same all-or-nothing rollback as
		// insertDecoMenu.
		database = getWritableDatabase();
		try {
			database.beginTransaction();
			SQLiteStatement statement = database.compileStatement("insert into deco_sozai_table values (?,?,?,?,?,?,?,?,?,?,?,?,?,?);");
			// The map key only drives iteration; the MENU_KEY stored for each row comes from that
			// row's own map.
			for (String menuKey : sozaiMap.keySet()) {
				for (HashMap<String, String> hash : sozaiMap.get(menuKey)) {
					// Unlike insertDecoMenu, empty strings are stored as null here. The category
					// grouping on read and the "is null" delete both depend on that.
					if (hash.containsKey(AssetColumn.PACKAGE_ID.columnName) && !TextUtils.isEmpty(hash.get(AssetColumn.PACKAGE_ID.columnName))) {
						statement.bindString(2, hash.get(AssetColumn.PACKAGE_ID.columnName));
					} else {
						statement.bindNull(2);
					}
					// KEY is bound without a check, so a missing key makes bindString throw and
					// the batch roll back.
					statement.bindString(3, hash.get(AssetColumn.KEY.columnName));
					if (hash.containsKey(AssetColumn.MENU_KEY.columnName) && !TextUtils.isEmpty(hash.get(AssetColumn.MENU_KEY.columnName))) {
						statement.bindString(4, hash.get(AssetColumn.MENU_KEY.columnName));
					} else {
						statement.bindNull(4);
					}
					if (hash.containsKey(AssetColumn.CATEGORY_KEY.columnName) && !TextUtils.isEmpty(hash.get(AssetColumn.CATEGORY_KEY.columnName))) {
						statement.bindString(5, hash.get(AssetColumn.CATEGORY_KEY.columnName));
					} else {
						statement.bindNull(5);
					}
					// VERSION_CODE has no empty check, so an empty string fails Long.valueOf and
					// rolls back the batch; an absent key binds 1.
					if (hash.containsKey(AssetColumn.VERSION_CODE.columnName)) {
						statement.bindLong(6, Long.valueOf(hash.get(AssetColumn.VERSION_CODE.columnName)));
					} else {
						statement.bindLong(6, 1);
					}
					if (hash.containsKey(AssetColumn.ASSETS_THUMBNAIL.columnName) && !TextUtils.isEmpty(hash.get(AssetColumn.ASSETS_THUMBNAIL.columnName))) {
						statement.bindString(7, hash.get(AssetColumn.ASSETS_THUMBNAIL.columnName));
					} else {
						statement.bindNull(7);
					}
					if (hash.containsKey(AssetColumn.ASSETS_PATH.columnName) && !TextUtils.isEmpty(hash.get(AssetColumn.ASSETS_PATH.columnName))) {
						statement.bindString(8, hash.get(AssetColumn.ASSETS_PATH.columnName));
					} else {
						statement.bindNull(8);
					}
					if (hash.containsKey(AssetColumn.ASSETS_PATH_2.columnName) && !TextUtils.isEmpty(hash.get(AssetColumn.ASSETS_PATH_2.columnName))) {
						statement.bindString(9, hash.get(AssetColumn.ASSETS_PATH_2.columnName));
					} else {
						statement.bindNull(9);
					}
					if (hash.containsKey(AssetColumn.ASSETS_PATH_3.columnName) && !TextUtils.isEmpty(hash.get(AssetColumn.ASSETS_PATH_3.columnName))) {
						statement.bindString(10, hash.get(AssetColumn.ASSETS_PATH_3.columnName));
					} else {
						statement.bindNull(10);
					}
					if (hash.containsKey(AssetColumn.THUMBNAIL.columnName) && !TextUtils.isEmpty(hash.get(AssetColumn.THUMBNAIL.columnName))) {
						statement.bindString(11, hash.get(AssetColumn.THUMBNAIL.columnName));
					} else {
						statement.bindNull(11);
					}
					if (hash.containsKey(AssetColumn.PATH.columnName) && !TextUtils.isEmpty(hash.get(AssetColumn.PATH.columnName))) {
						statement.bindString(12, hash.get(AssetColumn.PATH.columnName));
					} else {
						statement.bindNull(12);
					}
					if (hash.containsKey(AssetColumn.PATH_2.columnName) && !TextUtils.isEmpty(hash.get(AssetColumn.PATH_2.columnName))) {
						statement.bindString(13, hash.get(AssetColumn.PATH_2.columnName));
					} else {
						statement.bindNull(13);
					}
					if (hash.containsKey(AssetColumn.PATH_3.columnName) && !TextUtils.isEmpty(hash.get(AssetColumn.PATH_3.columnName))) {
						statement.bindString(14, hash.get(AssetColumn.PATH_3.columnName));
					} else {
						statement.bindNull(14);
					}
					// A failed insert becomes an IOException so the transaction is left unmarked
					// and rolled back.
					if (statement.executeInsert() == -1) {
						throw new IOException();
					}
				}
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e("DrawPageManager", e.getMessage());
			e.printStackTrace();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * 編集可能なカテゴリーを取得する
	 */
	public List<DecoMenu> selectDecoCategory(String locale, FragmentActivity context) {
		// Same query and mapping as selectDecoMenu, but keeps only rows that have a MENU_KEY,
		// again in id order.
		Log.d("DrawPageManager", "selectDecoCategory(String locale,FragmentActivity activity) start");
		List<DecoMenu> list = new ArrayList<DecoMenu>();
		database = getReadableDatabase();
		StringBuilder builder = new StringBuilder();
		builder.append("select ");
		for (int i = 0; i < MenuColumn.values().length; i++) {
			builder.append(MenuColumn.values()[i].columnName);
			if (i < MenuColumn.values().length - 1) {
				builder.append(",");
			}
		}
		builder.append(" from ");
		builder.append("deco_menu_table");
		builder.append(" where ");
		builder.append(MenuColumn.LOCALE.columnName).append("=?");
		builder.append(" and ");
		// The complement of selectDecoMenu's filter, so for one locale each menu row appears in
		// exactly one of the two lists.
		builder.append(MenuColumn.MENU_KEY.columnName).append(" is not null");
		builder.append(" order by ").append(MenuColumn.ID.columnName).append(";");
		Cursor cursor = database.rawQuery(builder.toString(), new String[] { String.valueOf(locale) });
		if (cursor != null) {
			int cnt = cursor.getCount();
			if (cnt != 0) {
				while (cursor.moveToNext()) {
					HashMap<String, String> hash = new HashMap<String, String>(cursor.getColumnCount());
					for (MenuColumn column : MenuColumn.values()) {
						hash.put(column.columnName, cursor.getString(cursor.getColumnIndex(column.columnName)));
					}
					list.add(new DecoMenu(context, hash));
				}
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * 素材をメニューキー(とカテゴリーキー)ごとにまとめて取得する
	 */
	public HashMap<String, List<HashMap<String, String>>> selectDecoSozai() {
		// Reads every asset row and groups them into lists keyed by menu key, or by menu key and
		// category key.
		Log.d("DrawPageManager", "selectDecoSozai(FragmentActivity activity) start");
		database = getReadableDatabase();
		StringBuilder builder = new StringBuilder();
		builder.append("select ");
		for (int i = 0; i < AssetColumn.values().length; i++) {
			builder.append(AssetColumn.values()[i].columnName);
			if (i < AssetColumn.values().length - 1) {
				builder.append(",");
			}
		}
		builder.append(" from ");
		builder.append("deco_sozai_table");
		// No locale or package filter applies here; every stored asset is returned.
		builder.append(" order by ").append(AssetColumn.ID.columnName).append(";");
		Cursor cursor = database.rawQuery(builder.toString(), null);
		HashMap<String, List<HashMap<String, String>>> hashmap = new HashMap<String, List<HashMap<String, String>>>();
		if (cursor != null) {
			int cnt = cursor.getCount();
			if (cnt != 0) {
				while (cursor.moveToNext()) {
					HashMap<String, String> hash = new HashMap<String, String>(cursor.getColumnCount());
					for (AssetColumn column : AssetColumn.values()) {
						hash.put(column.columnName, cursor.getString(cursor.getColumnIndex(column.columnName)));
					}
					StringBuilder key = new StringBuilder();
					// A row with MENU_KEY "stamp" and CATEGORY_KEY "heart" is grouped under
					// "stamp,heart", and one with no category under "stamp". A null MENU_KEY is
					// appended as the text "null".
					if (!TextUtils.isEmpty(hash.get(AssetColumn.CATEGORY_KEY.columnName))) {
						key.append(hash.get(AssetColumn.MENU_KEY.columnName));
						key.append(",");
						key.append(hash.get(AssetColumn.CATEGORY_KEY.columnName));
					} else {
						key.append(hash.get(AssetColumn.MENU_KEY.columnName));
					}
					List<HashMap<String, String>> list = null;
					// Lists are created on first sight of a key and filled in id order, so each
					// group keeps insertion order.
					if (hashmap.containsKey(key.toString())) {
						list = hashmap.get(key.toString());
					} else {
						list = new ArrayList<HashMap<String, String>>();
						hashmap.put(key.toString(), list);
					}
					list.add(hash);
				}
			}
			cursor.close();
		}
		return hashmap;
	}

	/**
	 * us.decoalbum由来のDecoMenuを削除する
	 */
	public void deleteDefaultDecoMenu() {
		// Deletes the menu rows whose PACKAGE_ID is SQL NULL, which insertDecoMenu writes only
		// when the attribute key is absent; an empty string is stored as is and survives.
		Log.d("DrawPageManager", "deleteDefaultDecoMenu() start");
		database = getWritableDatabase();
		StringBuilder builder = new StringBuilder();
		builder.append("delete from ");
		builder.append("deco_menu_table");
		builder.append(" where ");
		builder.append(MenuColumn.PACKAGE_ID.columnName).append(" is null");
		builder.append(";");
		database.compileStatement(builder.toString()).executeInsert();
	}

	/**
	 * us.decoalbum由来のDecoSozaiを削除する
	 */
	public void deleteDefaultDecoSozai() {
		Log.d("DrawPageManager", "deleteDefaultDecoSozai() start");
		database = getWritableDatabase();
		StringBuilder builder = new StringBuilder();
		builder.append("delete from ");
		builder.append("deco_sozai_table");
		builder.append(" where ");
		// The column name comes from MenuColumn, not AssetColumn, so this matches asset rows only
		// while both enums name the package column the same.
		builder.append(MenuColumn.PACKAGE_ID.columnName).append(" is null");
		builder.append(";");
		database.compileStatement(builder.toString()).executeInsert();
	}

	/**
	 * Empties history_table; with AUTOINCREMENT SQLite does not reuse old ids, so new rows keep
	 * counting up while positions restart at 0.
	 */
	public void clearHistory() {
		database = getWritableDatabase();
		StringBuilder builder = new StringBuilder();
		builder.append("delete from ");
		builder.append("history_table");
		builder.append(";");
		database.compileStatement(builder.toString()).executeInsert();
	}

	/**
	 * Rebuilds one ActionInfo from the current cursor row, using the column indexes fixed by
	 * buildHistorySelect.
	 */
	private static ActionInfo readEntry(Cursor cursor) {
		ActionInfo item = new ActionInfo();
		item.id = cursor.getLong(0);
		String buf = cursor.getString(1);
		if (!TextUtils.isEmpty(buf)) {
			// The stored name is compared with each constant's toString; text that matches none,
			// such as NONE when no constant has that name, leaves the field null.
			for (ItemType type : ItemType.values()) {
				if (type.toString().equals(buf)) {
					item.type = type;
					break;
				}
			}
		}
		item.position = cursor.getInt(2);
		item.path = cursor.getString(3);
		buf = cursor.getString(4);
		if (!TextUtils.isEmpty(buf)) {
			for (ActionType type : ActionType.values()) {
				if (type.toString().equals(buf)) {
					item.action = type;
					break;
				}
			}
		}
		item.status = cursor.getInt(5);
		// tag
		try {
			// Any exception while decoding leaves the tag as it stands and the row is still
			// returned.
			byte[] tagBytes = cursor.getBlob(6);
			if (tagBytes != null) {
				// For a trimming step the tag bytes are decoded as an image; BitmapFactory returns
				// null rather than throwing when the bytes are not one.
				if (item.action == ActionType.TRIMMING) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					item.tag = BitmapFactory.decodeByteArray(tagBytes, 0, tagBytes.length, options);
				} else {
					Object tag = DecoHelper.deserialize(tagBytes);
					if (tag != null && tag instanceof Matrix) {
						// Whichever branch runs, a deserialized SerializableMatrix is replaced by
						// a Matrix built from its getValues().
						SerializableMatrix sm = (SerializableMatrix) tag;
						Matrix matrix = new Matrix();
						matrix.setValues(sm.getValues());
						tag = matrix;
					}
					item.tag = tag;
					if (item.tag instanceof SerializableMatrix) {
						SerializableMatrix sm = (SerializableMatrix) item.tag;
						Matrix matrix = new Matrix();
						matrix.setValues(sm.getValues());
						item.tag = matrix;
					}
				}
			}
		} catch (Exception e) {
		}
		// payload
		try {
			// A decode failure here only loses the payload; id, action and the other fields are
			// already set.
			byte[] payloadBytes = cursor.getBlob(7);
			if (payloadBytes != null) {
				// For these three actions the payload bytes are decoded as an image; any other
				// action gets the deserialized object.
				if (item.action == ActionType.ADD_KOROKORO || item.action == ActionType.PEN || item.action == ActionType.TEXT) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					item.payload = BitmapFactory.decodeByteArray(payloadBytes, 0, payloadBytes.length, options);
				} else {
					item.payload = DecoHelper.deserialize(payloadBytes);
				}
			}
		} catch (Exception e) {
		}
		return item;
	}
}
