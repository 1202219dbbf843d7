// Stand-in for the minified name of ZXing's com.google.zxing.common.BitMatrix (a final class, so
// it is wrapped): d and e are its width and height, b(x, y) hands on to get(x, y).
package m5;

import com.google.zxing.common.BitMatrix;

public final class b_2 {
    public final BitMatrix matrix;
    public final int d;
    public final int e;

    public b_2(BitMatrix matrix) {
        this.matrix = matrix;
        this.d = matrix.getWidth();
        this.e = matrix.getHeight();
    }

    public final boolean b(int x, int y) {
        return this.matrix.get(x, y);
    }
}
