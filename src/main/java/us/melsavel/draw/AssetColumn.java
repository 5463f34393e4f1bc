/*
 * Maps each asset table column to its stored column name, which callers read through columnName.
 */
package us.melsavel.draw;

/**
 * Assetテーブルのカラム列挙体
 *
 */
public enum AssetColumn {
    ID("_id"),
    PACKAGE_ID("package_id"),
    KEY("key"),
    MENU_KEY("menu_key"),
    CATEGORY_KEY("category_key"),
    VERSION_CODE("version_code"),
    THUMBNAIL("thumbnail"),
    PATH("path"),
    PATH_2("path_2"),
    PATH_3("path_3"),
    ASSETS_THUMBNAIL("assets_thumbnail"),
    ASSETS_PATH("assets_path"),
    ASSETS_PATH_2("assets_path_2"),
    ASSETS_PATH_3("assets_path_3");

    /**
     * Exact column identifier for the constant, e.g. VERSION_CODE gives "version_code".
     */
    public String columnName;

    private AssetColumn(String columnName) {
        this.columnName = columnName;
    }
}
