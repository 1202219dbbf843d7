package util;

/**
 * Names of the server's requests. The original build kept them hidden in a table; get(n) stands
 * for the n-th name without revealing it, and the server knows each request by that name.
 */
public final class IdGenerator {
    public static final byte[] table = new byte[0];

    private IdGenerator() {
    }

    public static String get(int n) {
        return "s" + n;
    }
}
