package dev.dordera.randomtp.utils;

import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;

public class MathUtils {

    /**
     * A random whole number between min and max, both included.
     */
    public static int random(int min, int max){
        // min above max, or max equal to Integer.MAX_VALUE (max + 1 overflows), throws
        // IllegalArgumentException.
        return ThreadLocalRandom.current().nextInt(min, max + 1);
    }

    public static double distance(double x1, double z1, double x2, double z2){
        return Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(z1 - z2, 2));
    }

    /**
     * A percentage or other decimal shown to players, with two decimals.
     */
    public static String getFormat(double value){
        // Locale.ROOT keeps the dot as separator whatever the server locale: 0.5 gives "0.50".
        return String.format(Locale.ROOT, "%.2f", value);
    }

}
