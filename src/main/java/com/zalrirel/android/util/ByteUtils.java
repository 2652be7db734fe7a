/*
 * Groups static helpers: toasts built from a resource id or a string, a dp-to-pixel conversion,
 * and byte work for the device protocol. The protocol helpers cover unsigned reads, joining and
 * splitting 16-bit values, an all-zero test and hex text. The private constructor keeps it from
 * being instantiated.
 */
package com.zalrirel.android.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.widget.Toast;

import java.util.Arrays;

/**
 * Byte helpers for the device protocol, and the app's toast helpers.
 */
public final class ByteUtils {

    private ByteUtils() {
    }

    public static void showToast(Context context, int resId) {
        // The resource overloads resolve the string through the context and, like the string
        // overload, default to Toast.LENGTH_SHORT.
        showToast(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, int resId, int duration) {
        showToast(context, context.getString(resId), duration);
    }

    public static void showToast(Context context, String text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    public static int dpToPx(float dp) {
        // Uses the system display metrics, not a Context's, and rounds to the nearest pixel.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                Resources.getSystem().getDisplayMetrics()));
    }

    /**
     * Masking drops sign extension: byte 0xFF gives 255, not -1.
     */
    public static int toUnsigned(byte b) {
        return b & 0xFF;
    }

    /**
     * Combines a high and a low byte.
     */
    public static short toShort(byte high, byte low) {
        // Both bytes are masked so a negative low byte cannot fill the high bits; high 0x80 and
        // low 0x01 give 0x8001, which as a short is -32767.
        return (short) (((high & 0xFF) << 8) | (low & 0xFF));
    }

    public static int bytesToInt(byte high, byte low) {
        // Same join without the short cast, so high 0x80 and low 0x01 give 32769.
        return ((high & 0xFF) << 8) | (low & 0xFF);
    }

    public static byte lowByte(short value) {
        return (byte) value;
    }

    public static byte highByte(short value) {
        // Shifts before the cast, so 0x1234 gives 0x12, and lowByte gives 0x34.
        return (byte) (value >> 8);
    }

    public static boolean bytesEqual(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    /**
     * True for null, empty, or all bytes zero.
     */
    public static boolean isEmpty(byte[] data) {
        // A null array skips the loop and an empty one runs it zero times, so both return true.
        if (data != null) {
            for (byte b : data) {
                if (b != 0) {
                    return false;
                }
            }
        }
        return true;
    }

    public static String toHexString(byte[] data) {
        if (data == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            // %02X pads to two uppercase digits, so {0x0A, 0xFF} gives "0AFF".
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
