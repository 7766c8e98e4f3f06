// Stand-in for the host platform's API (kd.bos.*), which can't be had here: texts, formatted with their args.
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String key, String project, Object... args) {
        return args.length == 0 ? text : String.format(text, args);
    }
}
