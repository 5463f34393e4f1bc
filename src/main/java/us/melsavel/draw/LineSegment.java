/*
 * Holds a line from start to end with a SegmentType, and measures the signed angle between two of
 * them. angleTo turns each segment into its direction vector and feeds their cross and dot
 * products to atan2; toString marks the open ends with arrows.
 */
package us.melsavel.draw;

import android.graphics.PointF;

/**
 * 線分のクラス。
 */
final class LineSegment {
    /** 開始地点。 */
    public PointF start;
    /** 終了地点。 */
    public PointF end;
    /** 種類。 */
    public SegmentType type;

    /**
     * @param point0
     *            開始地点。
     * @param point1
     *            終了地点。
     */
    public LineSegment(final PointF point0, final PointF point1) {
        // Segments built from outside this class are always STRAIGHT, because the typed
        // constructor is private.
        this(point0, point1, SegmentType.STRAIGHT);
    }

    /**
     * @param point0
     *            開始地点。
     * @param point1
     *            終了地点。
     * @param lineType
     *            種類。
     */
    private LineSegment(final PointF point0, final PointF point1, final SegmentType lineType) {
        // The PointF objects are stored by reference, so changing them later moves the segment.
        this.start = point0;
        this.end = point1;
        this.type = lineType;
    }

    /**
     * ベクトルの計算です。
     */
    private PointF toVector() {
        return new PointF(end.x - start.x, end.y - start.y);
    }

    /**
     * 両ベクトルの角度を計算します。
     * 
     * @param target
     *            比較対象の線分です。
     * @return 二つのベクトルの角度です。
     */
    public final float angleTo(final LineSegment target) {
        PointF vector0 = this.toVector();
        PointF vector1 = target.toVector();
        // Example: this (0,0)-(1,0) and target (0,0)-(0,1) give cross 1 and dot 0, so pi/2;
        // swapping them gives -pi/2. Results lie between -pi and pi.
        return (float) Math.atan2(
                (vector0.x * vector1.y) - (vector0.y * vector1.x),
                (vector0.x * vector1.x) + (vector0.y * vector1.y));
    }

    @Override
    public final String toString() {
        String result = "";
        if (SegmentType.STRAIGHT.equals(type)) {
            result += "---> ";
        }

        result += "(" + start.x + ", " + start.y + ")" + " ---> " + "(" + end.x + ", " + end.y + ")";

        if (SegmentType.STRAIGHT.equals(type) || SegmentType.HALF.equals(type)) {
            result += " --->";
        }
        return result;
    }
}
