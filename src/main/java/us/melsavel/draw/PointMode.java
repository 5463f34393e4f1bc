package us.melsavel.draw;

/**
 * 拡大縮小または移動の状態。
 */
enum PointMode {
    /** なにもしてない。 */
    NONE,
    /** 移動してる。 */
    ONE_POINT,
    /** 拡大縮小してる。 */
    TWO_POINT
}
