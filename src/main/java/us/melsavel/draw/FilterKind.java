/*
 * Lists the filter choices, each with the lowercase label that matches a string FilterTask tests
 * for.
 */
package us.melsavel.draw;

/**
 * フィルタの種類
 */
enum FilterKind {
    NOTHING ("nothing"), // なし
    SEPIA ("sepia"),// セピアっぽくします
    POSTER ("poster"),
    GRAYUP ("grayup"),// グレイにします
    CONTRAST ("contrast"),
    GAMMA ("gamma");

    public String label;
    
    FilterKind(String name) {
        this.label = name;
    }
}
