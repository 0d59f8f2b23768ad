package cn.uc.paysdk.framework.common.util;

/**
 * Compares dotted version strings ("5.1.41" against "5.1.0") part by part.
 */
public class VersionComparator {

    /**
     * @return a positive number when v1 is newer, 0 when equal, a negative number when older.
     */
    public static int compare(String v1, String v2) {
        String[] a = v1 == null ? new String[0] : v1.trim().split("\\.");
        String[] b = v2 == null ? new String[0] : v2.trim().split("\\.");
        int n = Math.max(a.length, b.length);
        for (int i = 0; i < n; i++) {
            String pa = i < a.length ? a[i] : "0";
            String pb = i < b.length ? b[i] : "0";
            int r;
            try {
                r = Long.compare(Long.parseLong(pa.isEmpty() ? "0" : pa), Long.parseLong(pb.isEmpty() ? "0" : pb));
            } catch (NumberFormatException e) {
                r = pa.compareTo(pb);
            }
            if (r != 0) {
                return r;
            }
        }
        return 0;
    }
}
