package io.rollout.utils;

/**
 * Base64 decoding for the embedded configuration; the flags are android.util.Base64's.
 */
public final class Base64 {
    private Base64() {
    }

    public static byte[] decode(String text, int flags) {
        return android.util.Base64.decode(text, flags);
    }
}
