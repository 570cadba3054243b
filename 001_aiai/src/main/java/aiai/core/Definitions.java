/*
 * Shared constants and formatting helpers used across the program. OFF marks the absence of a cell
 * in the action classes, whose key-cell logic drops any position equal to it. The three
 * DecimalFormat instances are static and shared by every caller, and formatMs builds on twodp.
 */
package aiai.core;

import java.text.DecimalFormat;

public final class Definitions {
    public static final String PROGRAM_NAME = "Ai Ai";
    public static final String PROGRAM_VERSION = "3.1.0.0";

    public static final int OFF = -1;
    public static final int EMPTY = 0;

    public static final DecimalFormat twodp = new DecimalFormat("#0.00");
    public static final DecimalFormat nodp = new DecimalFormat("#0");
    public static final DecimalFormat twoDigits = new DecimalFormat("#00");

    public static final String HUMAN_DESCRIPTOR = "Human";
    public static final String FILE_EXTENSION_POSITION = "mgs";
    public static final String FILE_EXTENSION_IMAGE = "png";
    public static final String FILE_EXTENSION_GAME = "mgl";
    public static final String FILE_EXTENSION_CONFIG = "mgc";

    public static final int MC_DRAW = 0;
    public static final int MC_WIN = 1;
    public static final int MC_LOSS = -1;
    public static final int MC_UNKNOWN = -2;
    public static final int MC_FAULT = -3;

    public static final String ALPHA_BETA = "αβ";

    public static final double ROOT_2 = Math.sqrt(2d);

    public static final String PLUS_MINUS = "±";
    public static final String TICK = "\u2713";
    public static final String CROSS = "\u2717";

    public static double PHI = (1d + Math.sqrt(5d)) / 2d;

    /**
     * Picks the largest unit the duration reaches and prints the seconds below it with two
     * decimals. For example 125500 ms gives 2m5.50s and 3725000 ms gives 1h2m5.00s, while values
     * under one second stay whole milliseconds, so 999 gives 999ms.
     */
    public static final String formatMs(long ms) {
        if (ms < 1000)
            return ms + "ms";
        else if (ms < 60000)
            return twodp.format(ms / 1000d) + "s";
        else if (ms < 3600000)
            return +(ms / 60000) + "m" + twodp.format((ms % 60000) / 1000d) + "s";
        else
            return +(ms / 3600000) + "h" + (ms % 3600000) / 60000 + "m" + twodp.format((ms % 60000) / 1000d) + "s";
    }

}
