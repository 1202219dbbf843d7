// Stand-in for the minified name of ZXing's com.google.zxing.WriterException, the exception a
// barcode writer throws. WriterException is final, so this carries it as its cause; QrEncoder
// hands it on.
package i5;

import com.google.zxing.WriterException;

public final class q_2 extends Exception {
    public q_2(WriterException cause) {
        super(cause);
    }
}
