// Stand-in for the app's backend, which cannot be had: the stream it hands out is a short WAV of
// silence (PCM 16-bit mono 8 kHz) made here in code, so the player really loads and plays it.
package server;

public final class SilenceWav {
    public static final int SAMPLE_RATE = 8000;

    private SilenceWav() {
    }

    public static byte[] make(int seconds) {
        int dataSize = SAMPLE_RATE * 2 * seconds;
        byte[] wav = new byte[44 + dataSize];
        ascii(wav, 0, "RIFF");
        int32(wav, 4, 36 + dataSize);
        ascii(wav, 8, "WAVE");
        ascii(wav, 12, "fmt ");
        int32(wav, 16, 16);
        int16(wav, 20, 1);
        int16(wav, 22, 1);
        int32(wav, 24, SAMPLE_RATE);
        int32(wav, 28, SAMPLE_RATE * 2);
        int16(wav, 32, 2);
        int16(wav, 34, 16);
        ascii(wav, 36, "data");
        int32(wav, 40, dataSize);
        return wav;
    }

    private static void ascii(byte[] out, int at, String text) {
        for (int i = 0; i < text.length(); i++) {
            out[at + i] = (byte) text.charAt(i);
        }
    }

    private static void int16(byte[] out, int at, int value) {
        out[at] = (byte) value;
        out[at + 1] = (byte) (value >> 8);
    }

    private static void int32(byte[] out, int at, int value) {
        int16(out, at, value);
        int16(out, at + 2, value >> 16);
    }
}
