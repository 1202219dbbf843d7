package app.qr;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.QRCodeWriter;

import i5.q_2;
import m5.b_2;

/**
 * Turns a text into a 200 x 200 QR code, one matrix cell for each pixel of the image drawn from
 * it.
 */
public final class QrEncoder {
    private QrEncoder() {
    }

    public static b_2 encode(String text) throws q_2 {
        try {
            return new b_2(new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200));
        } catch (WriterException e) {
            throw new q_2(e);
        }
    }
}
