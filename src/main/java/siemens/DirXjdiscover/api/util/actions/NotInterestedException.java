package siemens.DirXjdiscover.api.util.actions;

/**
 * An exception thrown by hooks.
 *
 */
public class NotInterestedException extends Exception {    
}
