package siemens.DirXjdiscover.api;

/**
 * Hook for some changes while of application exit
 */
public interface ExitHook {

    /**
     * Called before executing system exit. Method may prohibit exit by
     * returning <code>false</code>.
     * @see TopManager#addExitHook
     */
    public boolean canExit();
    
    /**
     * Called while executing system exit.
     * @see TopManager#addExitHook
     */
    public void exitNotify();
    
}
