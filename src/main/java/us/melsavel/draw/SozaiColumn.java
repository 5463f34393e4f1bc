/*
 * Maps each sozai table column to its stored name; ORDER is stored as "_order".
 */
package us.melsavel.draw;

public enum SozaiColumn {
    ID("_id"),
    SOZAI_NAME("sozai_name"),
    IMAGEVIEW_ID("imageview_id"),
    PATH("path"),
    ACTION_NAME("action_name"),
    ORDER("_order"),
    INFO_1("info_1"),
    INFO_2("info_2");

    public String columnName;

    private SozaiColumn(String columnName) {
        this.columnName = columnName;
    }
}
