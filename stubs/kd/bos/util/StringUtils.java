// Stand-in for the host platform's API (kd.bos.*), which can't be had here.
package kd.bos.util;

public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
