/*
 * Digests the bytes with MessageDigest and appends two hex digits for each of the 16 digest bytes.
 */
package app.channel;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The MD5 digest of some bytes as 32 lower-case hex digits.
 */
public final class Md5 {
    private Md5() {
    }

    public static String hex(byte[] bytes) {
        try {
            StringBuilder builder = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                // The mask makes -1 print as ff.
                builder.append(String.format("%02x", b & 0xFF));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // null when MD5 is unavailable.
            return null;
        }
    }
}
