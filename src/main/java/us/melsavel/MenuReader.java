/*
 * Loads one menu's items and categories, or the sozai items, preferring HistoryDatabase and
 * falling back to parsing the XML file at the given path. The fallback runs when the version
 * stored in shared preferences is older than currentVersion, when a debugger is attached, or when
 * the database returned nothing. parseNodes walks the DOM recursively, collecting leaf element
 * text into one map per item or info element. It files item maps by parent element name, filtered
 * by isCompatible. currentVersion is static, so the version given to the latest constructor
 * governs every instance.
 */
package us.melsavel;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Debug;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import us.melsavel.draw.HistoryDatabase;

public final class MenuReader {
    /**
     * Parsed menu entries, filled by readMenu or addMenus and read through getMenus.
     */
    private List<DecoMenu> menus = null;
    public List<DecoMenu> categories = null;
    /**
     * Sozai item maps grouped under "menu_key" or "menu_key,category_key", each list in document
     * order.
     */
    public HashMap<String, List<HashMap<String, String>>> sozaiItems = null;
    /**
     * Overwritten by each constructor; both isCompatible and the info check compare against it.
     */
    private static int currentVersion;
    private String menuPath;
    private String menuKey;
    private Context context;

    /**
     * A child element with exactly one child node is a leaf, and its text goes into the current
     * map; an empty element has no children and stores nothing. item and info elements open a new
     * LinkedHashMap, which keeps field order, while other containers pass the current map down.
     * Leaves seen while the map is null, as at the top level, are dropped.
     */
    @SuppressWarnings("unchecked")
    private HashMap<String, String> parseNodes(HashMap<String, String> dest_map,
                                               NodeList child_nodes)
    {
        HashMap<String, String> info = null;
        HashMap<String, String> map = dest_map;
        for (int i = 0; i < child_nodes.getLength(); i++) {
            final Node node = child_nodes.item(i);
            if ((node instanceof Element)) {
                Element elem = (Element)node;
                if (elem.getChildNodes().getLength() == 1) {
                    if (map != null) {
                        map.put(elem.getNodeName(), elem.getTextContent());
                    }
                } else {
                    if ((elem.getNodeName().equals("item"))
                        || (elem.getNodeName().equals("info")))
                    {
                        map = new LinkedHashMap<String, String>(
                                                                elem.getChildNodes()
                                                                .getLength());
                    }
                    // The recursive call's return value is discarded, so only an info element in
                    // this call's own node list becomes its result.
                    parseNodes(map,
                                     elem.getChildNodes());
                    if (elem.getNodeName().equals("item")) {
                        // An item's parent element decides where it is filed. Items under any
                        // parent other than menu, category or sozai are parsed but kept nowhere.
                        if (elem.getParentNode().getNodeName()
                            .equals("menu")) {
                            if (isCompatible(map)) {
                                DecoMenu item
                                = new DecoMenu(
                                            this.context,
                                            map);
                                this.menus.add(item);
                            }
                        }
                        else if (elem.getParentNode().getNodeName()
                                 .equals("category")) {
                            if (isCompatible(map)) {
                                DecoMenu item
                                = new DecoMenu(
                                            this.context,
                                            map);
                                this.categories.add(item);
                            }
                        }
                        else if (elem.getParentNode()
                                 .getNodeName().equals("sozai") && 
                                 isCompatible(map)) {
                            // Example: menu_key m with category_key c files the map under "m,c",
                            // and an empty category_key files it under "m". A missing menu_key
                            // appends the text "null".
                            String menuName = map.get("menu_key");
                            String categoryName = map.get("category_key");
    
                            StringBuilder keyBuilder
                            = new StringBuilder();
                            if (!TextUtils.isEmpty(categoryName)) {
                                keyBuilder.append(menuName);
                                keyBuilder.append(",");
                                keyBuilder.append(categoryName);
                            } else {
                                keyBuilder.append(menuName);
                            }
    
                            // Items with the same key accumulate in one list, which the first of
                            // them creates.
                            List<HashMap<String, String>> items = null;
                            if (this.sozaiItems
                                    .containsKey(keyBuilder.toString())) {
                                items
                                = this.sozaiItems
                                  .get(keyBuilder.toString());
                            } else {
                                items
                                = new ArrayList<HashMap<String, String>>();
                                this.sozaiItems
                                .put(keyBuilder.toString(), items);
                            }
                            items.add(map);
                        }
                    }
                    else if (elem.getNodeName().equals("info")) {
                        // A menu file newer than this app is rejected as a whole
                        if ((map.containsKey("version_code"))
                                && (Integer.valueOf(map
                                                    .get("version_code"))
                                    .intValue() > currentVersion))
                        {
                            return null;
                        }
                        info = map;
                    }
                }
            }
        }
        return info;
    }

    /**
     * Items without version_code are excluded. A non-numeric version_code throws
     * NumberFormatException, which readMenu does not catch.
     */
    private static boolean isCompatible(HashMap<String, String> map)
    {
        // Example with currentVersion 3: a version_code of 3 passes and 4 is skipped.
        return (map.containsKey("version_code")) && 
               (Integer.valueOf(map.get("version_code")).intValue() <= currentVersion);
    }

    /**
     * Returns the file's top-level info map only when the XML fallback parses. It returns null
     * when the database result is used, when the file does not exist, or when parsing fails. For
     * menu reads the context must be a FragmentActivity, and release must not have run.
     */
    @SuppressWarnings("unchecked")
    public final HashMap<String, String> readMenu(String menuKey,
                                             String menuPath)
    {
        Log.d("DecoMenuReader", "readMenu()");
        boolean isSozai = false;

        HistoryDatabase historyDatabase = HistoryDatabase.getInstance(
                                                                     this.context
                                                                     .getApplicationContext());
        // The sozai file is recognised by its name suffix. A sozai read leaves menuPath and
        // menuKey untouched, so getMenus cannot repeat it.
        if (menuPath.endsWith(DecoMenuFile.SOZAI.fileName)) {
            isSozai = true;
            long start = System.currentTimeMillis();
            this.sozaiItems
            = historyDatabase.selectDecoSozai();

            long transTime = System.currentTimeMillis() - start;
            Log.d("DecoMenuReader",
                    "read sozai by db:" + transTime);
        } else {
            // Stored so that getMenus can repeat this read later.
            this.menuPath = menuPath;
            this.menuKey = menuKey;

            long start = System.currentTimeMillis();
            this.menus
            = historyDatabase.selectDecoMenu(menuKey,
                                                (FragmentActivity)this.context);
            this.categories
            = historyDatabase.selectDecoCategory(menuKey,
                                                (FragmentActivity)this.context);
            long transTime = System.currentTimeMillis() - start;
            Log.d("DecoMenuReader", "read menu by db:" + transTime);
        }
    
        SharedPreferences prefs = this.context.getSharedPreferences("setting", Context.MODE_PRIVATE);

        // The stored default_menu version, which is 0 when never saved. Example: currentVersion 3
        // with a stored 2 forces the file read even though the database returned data. Nothing in
        // readMenu updates this value.
        int dbVersion = prefs.getInt("default_menu", 0);

        // Fall back to the XML file when the database is outdated or empty
        if ((currentVersion > dbVersion) || Debug.isDebuggerConnected() || 
            ((!isSozai) && ((this.menus == null) || (this.menus.isEmpty()) || 
                            (this.categories == null) || (this.categories.isEmpty()))) || (
                                                                                           (isSozai) && ((this.sozaiItems == null) || (this.sozaiItems.isEmpty()))))
        {
            // The lists that this read fills start empty, so the file's items replace what the
            // database returned instead of being appended to it.
            long start = System.currentTimeMillis();
            if (this.menus == null || !isSozai) {
                this.menus = new ArrayList<DecoMenu>();
            }
            if (this.categories == null || !isSozai) {
                this.categories = new ArrayList<DecoMenu>();
            }
            // Worked case: a sozai read resets only sozaiItems and keeps non-null menus and
            // categories. A menu read resets menus and categories and keeps an existing
            // sozaiItems.
            if (this.sozaiItems == null || isSozai) {
                this.sozaiItems = new HashMap<String, List<HashMap<String, String>>>();
            }

            try
            {
                DocumentBuilderFactory builderFactory = DocumentBuilderFactory
                                                        .newInstance();
                DocumentBuilder builder = builderFactory.newDocumentBuilder();
                File xmlFile = new File(menuPath);
                // A missing file returns null after the lists have already been reset, which
                // leaves them empty.
                if (!xmlFile.exists())
                    return null;
                // Starting with a null map means text leaves directly under the root are ignored.
                HashMap<String, String> info = parseNodes(null,
                                  builder.parse(xmlFile).getDocumentElement()
                                  .getChildNodes());
                long transTime = System.currentTimeMillis() - start;

                if (isSozai)
                    Log.d("DecoMenuReader",
                            "read sozai by file:" + transTime);
                else
                    Log.d("DecoMenuReader",
                            "read menu by file:" + transTime);
                return info;
            }
            catch (ParserConfigurationException e)
            {
                Log.d("DecoMenuReader",
                        e.getMessage());
            }
            catch (SAXException e) {
                Log.d("DecoMenuReader",
                        e.getMessage());
            }
            catch (IOException e) {
                Log.d("DecoMenuReader",
                        e.getMessage());
            }
        }
        return null;
    }

    /**
     * Reads nothing; readMenu must be called to fill the lists.
     */
    public MenuReader(Context context, int version)
    {
        this.context = context;
        currentVersion = version;
    }

    /**
     * Clears the context once. readMenu and getMenus dereference the context, so they must not run
     * afterwards. System.gc only requests a collection.
     */
    public final void release()
    {
        if (this.context != null) {
            this.context = null;
            System.gc();
        }
    }

    /**
     * Appends rather than replaces; a null argument throws from addAll.
     */
    public final void addMenus(List<DecoMenu> menus)
    {
        if (this.menus == null) {
            this.menus = new ArrayList<DecoMenu>();
        }
        this.menus.addAll(menus);
    }

    /**
     * Rereads only after a non-sozai readMenu has stored menuKey and while menus is still null.
     * Otherwise it returns the current list, which may be null.
     */
    public final List<DecoMenu> getMenus() {
        if ((!TextUtils.isEmpty(this.menuKey)) &&
            (this.menus == null)) {
            readMenu(this.menuKey, this.menuPath);
        }
        return this.menus;
    }
}
