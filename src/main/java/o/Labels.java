package o;

/**
 * Joins a label and its suffix.
 */
public final class Labels {
    private Labels() {
    }

    public static String append(String label, String suffix) {
        return label + suffix;
    }
}
