package app.qr;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Turns a text into a 200 x 200 QR code, one matrix cell for each pixel of the image drawn from
 * it.
 */
public final class QrEncoder {
    private QrEncoder() {
    }

    public static BitMatrix encode(String text) throws WriterException {
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
    }
}
