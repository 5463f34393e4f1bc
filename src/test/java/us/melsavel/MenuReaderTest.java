/*
 * Tests how MenuReader reads menu XML written into the activity's files directory, and how
 * DecoMenu builds a view. With app version 1, the menu keeps only the item whose version_code is
 * present and not above 1, and the category key joins menu_key and key with a comma. Sozai items
 * are grouped under the same joined keys, and an info version above the app version makes readMenu
 * return null. Each test builds its own Robolectric FragmentActivity, writes the XML with file()
 * and then calls readMenu with that path.
 */
package us.melsavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;

import us.melsavel.draw.HistoryDatabase;

public class MenuReaderTest extends Host {

	/**
	 * Wraps body in an XML declaration and a root element, writes it to a file of that name
	 * (replacing any earlier file), and returns the path that readMenu takes.
	 */
	private static String file(FragmentActivity activity, String name, String body) throws Exception {
		File file = new File(activity.getFilesDir(), name);
		FileWriter out = new FileWriter(file);
		out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root>\n" + body + "</root>\n");
		out.close();
		return file.getPath();
	}

	/**
	 * The line breaks it adds give the item several child nodes, so readMenu treats it as an item
	 * and not as a leaf.
	 */
	private static String item(String leaves) {
		return "    <item>\n" + leaves + "    </item>\n";
	}

	@Test
	public void keepsItemsByParentAndVersionAndGroupsMaterials() throws Exception {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// App version 1: the item "newer" (version 2) and the item with no version_code are both
		// left out of getMenus.
		MenuReader reader = new MenuReader(activity, 1);
		String menu = file(activity, "menu.txt", "<info>\n<version_code>1</version_code>\n</info>\n<menu>\n"
				+ item("<key>a</key>\n<version_code>1</version_code>\n")
				+ item("<key>newer</key>\n<version_code>2</version_code>\n")
				+ item("<key>unversioned</key>\n<title>x</title>\n")
				+ "</menu>\n<category>\n" + item("<key>c</key>\n<menu_key>a</menu_key>\n<version_code>1</version_code>\n")
				+ "</category>\n<other>\n" + item("<key>o</key>\n<version_code>1</version_code>\n") + "</other>\n");

		// readMenu returns the fields of the info block, here its version_code.
		assertEquals("1", reader.readMenu("EN", menu).get("version_code"));
		assertEquals(1, reader.getMenus().size());
		assertEquals("a", reader.getMenus().get(0).getKey());
		assertEquals(1, reader.categories.size());
		// The category's key is its menu_key "a" and its own key "c", joined by a comma.
		assertEquals("a,c", reader.categories.get(0).getKey());

		// s1 has only a menu_key, so it groups under "a"; s2 also has category_key c, so it groups
		// under "a,c", the same key as the category above.
		String sozai = file(activity, DecoMenuFile.SOZAI.fileName, "<info>\n<version_code>1</version_code>\n</info>\n<sozai>\n"
				+ item("<key>s1</key>\n<menu_key>a</menu_key>\n<version_code>1</version_code>\n")
				+ item("<key>s2</key>\n<menu_key>a</menu_key>\n<category_key>c</category_key>\n<version_code>1</version_code>\n")
				// written on one line, an item has one child node and is read as a leaf
				+ "<item><key>s3</key></item>\n" + "</sozai>\n");
		reader.readMenu("EN", sozai);
		// Two groups only: the one-line item s3 adds none.
		assertEquals(2, reader.sozaiItems.size());
		assertEquals("s1", reader.sozaiItems.get("a").get(0).get("key"));
		assertEquals("s2", reader.sozaiItems.get("a,c").get(0).get("key"));
	}

	@Test
	public void rejectsAFileNewerThanTheApp() throws Exception {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		String menu = file(activity, "menu.txt", "<info>\n<version_code>2</version_code>\n</info>\n<menu>\n"
				+ item("<key>a</key>\n<version_code>1</version_code>\n") + "</menu>\n");

		// The info block says version 2 and the app is version 1, so the whole file is refused.
		assertNull(new MenuReader(activity, 1).readMenu("EN", menu));
	}

	@Test
	public void aNewerAppReadsTheFileInPlaceOfTheStoredMenus() throws Exception {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		String menu = file(activity, "menu.txt", "<info>\n<version_code>1</version_code>\n</info>\n<menu>\n"
				+ item("<key>a</key>\n<version_code>1</version_code>\n") + "</menu>\n<category>\n"
				+ item("<key>c</key>\n<menu_key>a</menu_key>\n<version_code>1</version_code>\n") + "</category>\n");
		MenuReader first = new MenuReader(activity, 1);
		first.readMenu("EN", menu);
		HistoryDatabase db = HistoryDatabase.getInstance(activity.getApplicationContext());
		// The first reader's menus and categories are stored for language EN before a newer reader
		// opens the same file.
		db.insertDecoMenu("EN", first.getMenus());
		db.insertDecoMenu("EN", first.categories);

		// A reader for app version 2 reads the file again. The counts of one show that the stored
		// rows are not added on top of the file's items.
		MenuReader updated = new MenuReader(activity, 2);
		updated.readMenu("EN", menu);
		assertEquals(1, updated.getMenus().size());
		assertEquals(1, updated.categories.size());
	}

	@Test
	public void anItemShowsItsTitleOnItsBackground() throws Exception {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		HashMap<String, String> attributes = new HashMap<String, String>();
		attributes.put("key", "k");
		attributes.put("title", "Hearts");
		attributes.put("background_icon", "cat_heart.png");

		// The attributes give only key, title and background_icon, and the view is built at 60 by
		// 60.
		RelativeLayout view = new DecoMenu(activity, attributes).createView(60, 60);
		TextView title = (TextView) view.findViewById(R.id.title);
		assertEquals(View.VISIBLE, title.getVisibility());
		assertEquals("Hearts", title.getText().toString());
		// The background comes from background_icon, and the title shows in R.id.title.
		assertNotNull(view.getBackground());
	}
}
