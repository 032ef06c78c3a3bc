package siemens.DirXjdiscover.api.nodes;

/**
 * Exception thrown when a node cannot be destroyed.
 *
 */

public class DestroyFailedException extends Exception {

    /**
     * Construct a new DestroyFailedException
     * with the specified detail message.
     * @param localizedMessage The message.
     */
    public DestroyFailedException (String localizedMessage) {
        super (localizedMessage);
    }

    /**
     * Construct a new DestroyFailedException
     * with a message of the previous Exception
     * @param ex The previous exception
     */
    public DestroyFailedException (Exception ex) {
        // The message is never null: it falls back to toString(), which gives the class name when
        // there is no message.
        this(ex.getLocalizedMessage() != null ? ex.getLocalizedMessage() : ex.toString());
    }
}
