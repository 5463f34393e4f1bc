/*
 * Maps each menu table column, covering icon paths, title colours, background icons, layout
 * column, height coefficient and locale, to its stored column name.
 */
package us.melsavel.draw;

/**
 * Menuテーブルのカラム列挙体
 *
 */
public enum MenuColumn {
    ID("_id"),
    PACKAGE_ID("package_id"),
    KEY("key"),
    MENU_KEY("menu_key"),
    VERSION_CODE("version_code"),
    ICON_ASSETS_PATH("icon_assets_path"),
    PRESSED_ICON_ASSETS_PATH("pressed_icon_assets_path"),
    ICON_PATH("icon_path"),
    PRESSED_ICON_PATH("pressed_icon_path"),
    TITLE("title"),
    TITLE_COLOR("title_color"),
    PRESSED_TITLE_COLOR("pressed_title_color"),
    DIR_PATH("dir_path"),
    BACKGROUND_ICON("background_icon"),
    PRESSED_BACKGROUND_ICON("pressed_background_icon"),
    COLUMN("column"),
    HEIGHT_COEFFICIENT("height_coefficient"),
    LOCALE("locale");

    /**
     * Column identifier for the constant, e.g. COLUMN gives "column".
     */
    public String columnName;

    private MenuColumn(String columnName) {
        this.columnName = columnName;
    }
}
