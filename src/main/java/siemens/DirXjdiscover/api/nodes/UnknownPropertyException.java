package siemens.DirXjdiscover.api.nodes;

/**
 * An exception thrown when an unknown property occurs
 * during getProperty or setProperty method.
 *
 */
public class UnknownPropertyException extends Exception {
}
