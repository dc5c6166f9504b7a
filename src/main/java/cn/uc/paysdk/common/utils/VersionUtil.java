/*
 * Compares dot-separated version strings number by number.
 */
package cn.uc.paysdk.common.utils;

/**
 * 版本号比较
 */
public class VersionUtil {

    /**
     * 逐段比较点分版本号, 缺少的段按0计, 如"6.0.5"小于"6.0.5.1"
     * 
     * @return 大于0:v1较新, 0:相同, 小于0:v2较新
     */
    public static int versionCompare(String v1, String v2) {
        String[] a = v1.split("\\.");
        String[] b = v2.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // For "6.0.10" against "6.0.9" the third parts give 10 against 9, so v1 is newer,
            // unlike plain string order.
            int diff = Integer.compare(part(a, i), part(b, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        // An empty part counts as 0, and a non-numeric part throws NumberFormatException.
        return i < parts.length && parts[i].length() > 0 ? Integer
                .parseInt(parts[i].trim()) : 0;
    }
}
