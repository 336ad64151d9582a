/**
 * 简单的矩形类
 */

class Rect {

    /* 左上右下坐标(左上->右下) */
    int left, top, right, bottom;

    /**
     * 构造方法
     * @param left   左边
     * @param top    上边
     * @param right  右边
     * @param bottom 下边
     */
    Rect(int left, int top, int right, int bottom) {
        // Edges are stored as given, with no check that left is at most right.
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
