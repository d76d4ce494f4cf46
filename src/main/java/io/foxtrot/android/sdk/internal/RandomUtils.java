/*
 * Keeps one shared SecureRandom for the process. nextInt can return any int value, negative
 * numbers included.
 */
package io.foxtrot.android.sdk.internal;

import java.security.SecureRandom;
import java.util.Random;

public final class RandomUtils {
    public static final Random random = new SecureRandom();

    public static int nextInt() {
        return random.nextInt();
    }
}
