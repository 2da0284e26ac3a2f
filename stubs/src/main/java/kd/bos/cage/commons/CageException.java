package kd.bos.cage.commons;

/**
 * Stand-in for the platform's cage (application isolation) exception.
 */
public class CageException extends RuntimeException {

    public CageException(String message) {
        super(message);
    }

    public CageException(String message, Throwable cause) {
        super(message, cause);
    }
}
