// Stand-in for the host platform's API (kd.bos.*), which can't be had here: a business error.
package kd.bos.exception;

public class KDBizException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public KDBizException(String message) {
        super(message);
    }
}
