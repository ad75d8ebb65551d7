/*
 * Level-gated wrapper over android.util.Log that prefixes each message with its kind. A message
 * prints when the current level is at or above its method's threshold: errors from ERRORS_ONLY,
 * warnings from ERRORS_AND_WARNINGS, debug from DEBUG and info only at INFO, so INFO prints
 * everything. The default prints errors only. Format variants check the level before calling
 * String.format, so suppressed messages cost no formatting.
 */
package org.galvivo.foundation;

import androidx.annotation.NonNull;

import java.util.Locale;

@SuppressWarnings("unused")
public final class Log {

    public static final int LEVEL_DISABLED = 0;
    public static final int LEVEL_ERRORS_ONLY = LEVEL_DISABLED + 1;
    public static final int LEVEL_ERRORS_AND_WARNINGS = LEVEL_ERRORS_ONLY + 1;
    public static final int LEVEL_DEBUG = LEVEL_ERRORS_AND_WARNINGS + 1;
    public static final int LEVEL_INFO = LEVEL_DEBUG + 1;

    /**
     * Not validated: a value at or below LEVEL_DISABLED silences every method, and anything above
     * LEVEL_INFO acts like INFO.
     */
    private static int level = LEVEL_ERRORS_ONLY;

    public static void d(@NonNull String tag, @NonNull String text) {
        if (level >= LEVEL_DEBUG) {
            android.util.Log.d(tag, "[Debug] " + text);
        }
    }

    public static void d(@NonNull String tag, @NonNull String format, Object... args) {
        if (level >= LEVEL_DEBUG) {
            // Formatting uses the device's default locale, so numbers in messages may show local
            // digits or separators.
            d(tag, String.format(Locale.getDefault(), format, args));
        }
    }

    public static void e(@NonNull String tag, @NonNull String text) {
        if (level >= LEVEL_ERRORS_ONLY) {
            android.util.Log.e(tag, "[Error] " + text);
        }
    }

    public static void e(@NonNull String tag, @NonNull String format, Object... args) {
        if (level >= LEVEL_ERRORS_ONLY) {
            e(tag, String.format(Locale.getDefault(), format, args));
        }
    }

    public static int getLevel() {
        return level;
    }

    public static void i(@NonNull String tag, @NonNull String text) {
        if (level >= LEVEL_INFO) {
            android.util.Log.i(tag, "[Info] " + text);
        }
    }

    public static void i(@NonNull String tag, @NonNull String format, Object... args) {
        if (level >= LEVEL_INFO) {
            i(tag, String.format(Locale.getDefault(), format, args));
        }
    }

    public static void setLevel(int value) {
        level = value;
    }

    public static void w(@NonNull String tag, @NonNull String text) {
        if (level >= LEVEL_ERRORS_AND_WARNINGS) {
            android.util.Log.w(tag, "[Warning] " + text);
        }
    }

    public static void w(@NonNull String tag, @NonNull String format, Object... args) {
        if (level >= LEVEL_ERRORS_AND_WARNINGS) {
            w(tag, String.format(Locale.getDefault(), format, args));
        }
    }
}
