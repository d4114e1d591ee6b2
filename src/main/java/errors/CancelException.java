package errors;

/**
 * The user closed a dialog without choosing.
 */
public class CancelException extends RuntimeException {
    public CancelException() {
        super("Cancelled");
    }
}
