// Stand-in for the host platform's API (kd.bos.*), which can't be had here: a logger.
package kd.bos.logging;

public interface Log {

    void info(String message);

    void error(String message, Throwable error);
}
