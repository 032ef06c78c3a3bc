package siemens.DirXjdiscover.api.swing.codeEditor;

public interface CodeResolver {
    boolean initialize(Object o); // initialize anything you need

    String resolve(String s); // resolve a procedure name

    /**
     * Shares Object.finalize's signature, so the garbage collector may also call it.
     */
    void finalize(); // clear up anything that must be finalized
}
