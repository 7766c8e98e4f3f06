// Stand-in for the host platform's API (kd.bos.*), which can't be had here.
package kd.bos.dataentity.utils;

public class StringUtils {

    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }
}
