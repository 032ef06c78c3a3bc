package siemens.DirXjdiscover.api.nodes;

/**
 * Exception thrown when reset of a node failed for some reason.
 *
 */
public class ResetFailedException extends Exception {

    /**
     * Construct new exception with specified message.
     * @param msg message describing an occurred problem
     */
    public ResetFailedException(String msg) {
        super(msg);
    }


    /**
     * Construct new exception using given I/O or any other exception.
     * @param e Exception describing an occurred problem
     */
    public ResetFailedException(Exception e) {
        // Falls back to toString when there is no localized message, so the message is never null.
        // The cause itself is not kept.
        this(e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString());
    }

}
