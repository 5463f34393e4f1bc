package us.melsavel.draw;

/**
 * 線分の種類。
 */
enum SegmentType {
    /** 直線。 */
    STRAIGHT,
    /** 半直線。 */
    HALF,
    /** 線分。 */
    SEGMENT
}
