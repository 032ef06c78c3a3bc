package siemens.DirXjdiscover.api.nodes;

/**
 * Exception thrown by asynchronous methods when they are cancelled.
 *
 */
public class CancelException extends Exception {}
