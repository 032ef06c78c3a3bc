package siemens.DirXjdiscover.api.nodes;

/**
 * An exception thrown when listener votes for veto.
 *
 */
public class VetoException extends Exception {
}
