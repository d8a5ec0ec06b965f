package jp.obnotia.vamp.core.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * VASTのオフセット("HH:MM:SS(.mmm)"、"25%")と文字列の判定を行うクラスです。
 */
public final class OffsetParser {
    private static final Pattern TIME = Pattern.compile("^(\\d+):([0-5]?\\d):([0-5]?\\d)(?:\\.(\\d{1,3}))?$");
    private static final Pattern PERCENTAGE = Pattern.compile("^\\d+(\\.\\d+)?%$");

    private OffsetParser() {
    }

    public static boolean isEmpty(String value) {
        return value == null || value.trim().length() == 0;
    }

    public static boolean isTimeFormat(String value) {
        return value != null && TIME.matcher(value.trim()).matches();
    }

    public static boolean isPercentage(String value) {
        return value != null && PERCENTAGE.matcher(value.trim()).matches();
    }

    /**
     * "HH:MM:SS(.mmm)" をミリ秒に変換します。
     */
    public static int parseTime(String value) {
        Matcher matcher = TIME.matcher(value.trim());
        if (!matcher.matches()) {
            throw new IllegalArgumentException("not a time: " + value);
        }
        int millis = 0;
        if (matcher.group(4) != null) {
            String fraction = (matcher.group(4) + "00").substring(0, 3);
            millis = Integer.parseInt(fraction);
        }
        return ((Integer.parseInt(matcher.group(1)) * 60 + Integer.parseInt(matcher.group(2))) * 60
                + Integer.parseInt(matcher.group(3))) * 1000 + millis;
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("url", text));
        }
    }
}
