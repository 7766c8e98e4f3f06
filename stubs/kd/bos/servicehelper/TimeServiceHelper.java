// Stand-in for the host platform's API (kd.bos.*), which can't be had here: the server's time.
package kd.bos.servicehelper;

import java.util.Date;

public class TimeServiceHelper {

    public static Date now() {
        return new Date();
    }
}
