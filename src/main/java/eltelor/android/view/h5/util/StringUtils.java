package eltelor.android.view.h5.util;

import android.net.Uri;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public class StringUtils {

    /**
     * Matches exactly eleven digits, the first of which is 1; isPhoneNumber trims the input before
     * matching.
     */
    private static final Pattern PHONE_PATTERN = Pattern.compile("^1\\d{10}$");
    /**
     * Matches a literal backslash, then 'u', then four hex digits, and captures the hex digits as
     * group 1.
     */
    private static final Pattern UNICODE_PATTERN = Pattern.compile("\\\\u([0-9a-fA-F]{4})");

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    public static boolean isNonEmpty(CharSequence str) {
        return isNotEmpty(str);
    }

    public static boolean isBlank(CharSequence str) {
        // trim() removes every character up to and including space, so a string holding only
        // whitespace counts as blank.
        return isEmpty(str) || str.toString().trim().length() == 0;
    }

    public static boolean isNotBlank(CharSequence str) {
        return !isBlank(str);
    }

    public static boolean hasText(CharSequence str) {
        return !isBlank(str);
    }

    public static boolean isEqual(String a, String b) {
        // Two nulls compare equal; a null and a non-null never do.
        return a == null ? b == null : a.equals(b);
    }

    public static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }

    public static boolean isPhoneNumber(String phone) {
        return phone != null && PHONE_PATTERN.matcher(phone.trim()).matches();
    }

    public static boolean isMobileNumber(String phone) {
        return isPhoneNumber(phone);
    }

    /**
     * 是否是带协议头的地址，如 http://、https://、lechebang://
     */
    public static boolean isValidUrl(String url) {
        if (isBlank(url)) {
            return false;
        }
        // Uri.parse does no validation, so the check rests on both parts being non-empty: "abc"
        // has no scheme and fails, while "mailto:x" passes because any scheme is accepted.
        Uri uri = Uri.parse(url.trim());
        return !isEmpty(uri.getScheme()) && !isEmpty(uri.getSchemeSpecificPart());
    }

    public static boolean isValidUri(String url) {
        return isValidUrl(url);
    }

    /**
     * URL 解码（UTF-8），解码失败时返回原串
     */
    public static String decode(String str) {
        if (isEmpty(str)) {
            // Null and empty input both return "", never null.
            return nullToEmpty(str);
        }
        try {
            // URLDecoder also turns '+' into a space; malformed escapes such as a lone '%' throw,
            // and the catch returns the input unchanged.
            return URLDecoder.decode(str, "UTF-8");
        } catch (Exception e) {
            return str;
        }
    }

    public static String formatValue(String str) {
        return decode(str);
    }

    /**
     * 把 \\uXXXX 形式的字符转成文字并去掉首尾空白
     */
    public static String toDisplayText(String str) {
        if (isEmpty(str)) {
            return nullToEmpty(str);
        }
        Matcher matcher = UNICODE_PATTERN.matcher(str);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            char c = (char) Integer.parseInt(matcher.group(1), 16);
            // quoteReplacement stops a decoded '$' or '\' from being read as a group reference by
            // appendReplacement.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf(c)));
        }
        matcher.appendTail(sb);
        // Trimming runs after decoding, so an escaped space at either end is removed as well.
        return sb.toString().trim();
    }

    public static String toJson(Object obj) {
        // Null gives "", and if fastjson throws, the object's toString() is used instead.
        if (obj == null) {
            return "";
        }
        try {
            return JSON.toJSONString(obj);
        } catch (Exception e) {
            return String.valueOf(obj);
        }
    }

    public static String toText(Object obj) {
        return toJson(obj);
    }

    public static String objectToString(Object obj) {
        return toJson(obj);
    }

    /**
     * Null, blank, non-numeric and out-of-int-range input all return 0, so a result of 0 cannot
     * tell a failure from a real zero.
     */
    public static int toInt(String str) {
        try {
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static double toDouble(String str) {
        try {
            return Double.parseDouble(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static String formatDate(long time) {
        // Formats in the device's default time zone; a new formatter is built on every call.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
    }

    public static String formatTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }

    /**
     * 评分保留一位小数
     */
    public static String formatScore(String score) {
        if (isBlank(score)) {
            return "0.0";
        }
        try {
            // Locale.US keeps '.' as the decimal separator whatever the device locale; "4.66"
            // becomes "4.7", and text that fails to parse is returned as given.
            return String.format(Locale.US, "%.1f", Double.parseDouble(score.trim()));
        } catch (Exception e) {
            return score;
        }
    }

    /**
     * 分转元，去掉末尾的0
     */
    public static String formatPrice(int cents) {
        // A scale of 2 divides by 100: 1990 becomes 19.90 and then "19.9"; 2000 strips to 2E+1,
        // which toPlainString prints as "20".
        return BigDecimal.valueOf(cents, 2).stripTrailingZeros().toPlainString();
    }

    /**
     * 以“万”为单位，保留两位小数
     */
    public static String formatCount(int count) {
        // Divides by 10000, rounding half up to two places: 12345 becomes 1.2345 and then "1.23";
        // 15000 becomes 1.50 and then "1.5".
        return BigDecimal.valueOf(count).divide(BigDecimal.valueOf(10000), 2, BigDecimal.ROUND_HALF_UP)
                .stripTrailingZeros().toPlainString();
    }
}
