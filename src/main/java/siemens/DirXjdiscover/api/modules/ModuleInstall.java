package siemens.DirXjdiscover.api.modules;

/** Support for installing or uninstalling a module.
 * Modules may optionally define a "main" class which is called when they first appear
 * (install), when they disappear (uninstall), and when they close (close).
 */
public class ModuleInstall {

    /** Called immediately upon initial installation of the associated module.
     * The default implementation simply delegates to <code>restored</code>.
     * <p>This method should usually perform nontrivial actions (unpacking config files, importing
     * settings, etc.) only on the first call, and then set some dirty bit so that in the future,
     * on calls to this method or to <code>restored</code>, it can decide whether they are necessary.
     *
     */
    public void installed () {
        // A subclass that overrides only restored() also runs that code on first installation.
        restored ();
    }
    
    /** Called when the module data needs to be updated from an older version.
    * The default implementation simply delegates to <code>restored</code>.
    * @param release version of the data in bean descriptor module, -1 if not available
    * @param specVersion version of the specification of that module
    */
    public void updated (int release, String specVersion) {
        // By default release and specVersion are ignored, and an update behaves like a restore.
        restored ();
    }
    /** Called when the associated module is restored.
    * Typically it will unpack settings and other initial data that is necessary for this module
    * to be run.  But beware this method may be called more than once (if the user turns the module on and off repeatedly).
     * The default implementation does nothing.
    */
    public void restored () {
    }
    
    /** Called when the module has been uninstalled.
     * The default implementation does nothing.
     */
    public void uninstalled () {
    }
    
    /** Called when the system is about to close.
    * If this method returns true, further closing of the system
    * will continue. If it returns false, all will be cancelled up
    * to a new close call.
    *
    * @return true if the system can be closed
    */
    public boolean closing () {
        // The default never vetoes shutdown; close() follows only if every closing() call returns
        // true.
        return true;
    }
    
    /** Called after all the above closing calls
    * accepted the closure.
    * The default implementation does nothing.
    */
    public void close () {
    }
}
