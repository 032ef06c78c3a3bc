/*
 * Supplies empty LdapListener handlers for subclasses to override, plus helpers that move a
 * handler call onto the AWT event dispatch thread. Each helper checks the current thread. Off the
 * dispatch thread, it runs the matching handler there through EventQueue.invokeAndWait, blocks
 * until the handler finishes, and returns true. On the dispatch thread, it runs nothing and
 * returns false, so the caller handles the event itself. A static gc helper throttles explicit
 * garbage collection with one timestamp shared by all instances.
 */
package siemens.DirXjdiscover.api.ldap.event;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;

import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.util.ErrorLogger;

/**
 * Adapter class for events from LDAP server, doesn't do anything with events.
 *
 * @see LdapListener
 * @see LdapEventQueue
 */
public class LdapAdapter implements LdapListener {
    /**
     * Five minutes in milliseconds: 5 * 60 * 1000 = 300000.
     */
    private static final long GC_INTERVAL = 5 * 60 * 1000;

    /**
     * Starts at zero, so the first gc() call collects.
     */
    private static long lastGCMillis = 0;

    /** Called after an entry was added to the LDAP Server. */
    public void ldapAdd(LdapAddEvent e) {}

    public void ldapModify(LdapModifyEvent e) {}

    public void ldapDelete(LdapDeleteEvent e) {}

    public void ldapRename(LdapRenameEvent e) {}

    /** Invokes ldapAdd() and returns true if current thread is not event queue thread. */
    protected boolean ldapAddRedirectToDispatchThread(final LdapAddEvent e) {
        // On the dispatch thread nothing runs here and false tells the caller to proceed. An
        // override can start with if (ldapAddRedirectToDispatchThread(e)) return; and it is then
        // re-entered on the dispatch thread.
        if (!EventQueue.isDispatchThread()) {
            try {
                EventQueue.invokeAndWait(new Runnable() {
                    public void run() {
                        // Dynamic dispatch reaches the subclass override, which calls this helper
                        // again, now gets false, and does its work.
                        ldapAdd(e);
                    }
                });
            }
            catch (Exception ex) {
                // Covers InterruptedException and InvocationTargetException, the latter wrapping
                // whatever the handler threw; the handler may have run partly or not at all.
                ErrorLogger.exception("Redirect to event queue thread failed.", ex);
                // Reports to the TopManager only when one is available.
                if (TopManager.isTopManagerAvailable())
                {
                    TopManager.getDefault().notifyException(ex);
                }
            }
            // True is returned even after a failure, so the caller still skips its own handling.
            return true;
        }
        return false;
    }

    /** Invokes ldapModify() and returns true, if current thread is not event queue thread. */
    protected boolean ldapModifyRedirectToDispatchThread(final LdapModifyEvent e) {
        // Same pattern as the add helper, for modify events.
        if (!EventQueue.isDispatchThread()) {
            try {
                EventQueue.invokeAndWait(new Runnable() {
                    public void run() {
                        ldapModify(e);
                    }
                });
            }
            catch (Exception ex) {
                ErrorLogger.exception("Redirect to event queue thread failed.", ex);
                if (TopManager.isTopManagerAvailable())
                {
                    TopManager.getDefault().notifyException(ex);
                }
            }
            return true;
        }
        return false;
    }

    /** Invokes ldapDelete() and returns true if current thread is not event queue thread. */
    protected boolean ldapDeleteRedirectToDispatchThread(final LdapDeleteEvent e) {
        // Same pattern, for delete events.
        if (!EventQueue.isDispatchThread()) {
            try {
                EventQueue.invokeAndWait(new Runnable() {
                    public void run() {
                        ldapDelete(e);
                    }
                });
            }
            catch (Exception ex) {
                ErrorLogger.exception("Redirect to event queue thread failed.", ex);

                if (TopManager.isTopManagerAvailable())
                {
                    TopManager.getDefault().notifyException(ex);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Invokes ldapRename() and returns true, if current thread is not event queue thread.
     */
    protected boolean ldapRenameRedirectToDispatchThread(final LdapRenameEvent e) {
        // Same pattern, for rename events, with extra logging of the exception the handler itself
        // threw.
        if (!EventQueue.isDispatchThread()) {
            try {
                EventQueue.invokeAndWait(new Runnable() {
                    public void run() {
                        ldapRename(e);
                    }
                });
            }
            catch (Exception ex) {
                ErrorLogger.exception("Redirect to event queue thread failed.", ex);

                if (TopManager.isTopManagerAvailable())
                {
                    TopManager.getDefault().notifyException(ex);
                }
                if (ex instanceof InvocationTargetException) {
                    // getTargetException unwraps the exception raised inside ldapRename, which the
                    // first log entry shows only as the wrapper.
                    ErrorLogger.exception("Redirect to event queue thread failed. 222222", ((InvocationTargetException)ex).getTargetException());
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Calls System.gc at most once per GC_INTERVAL; calls in between return without effect.
     */
    protected static void gc() {
        long currentMillis = System.currentTimeMillis();
        // Example: after a collection at 1000000 ms, a call at 1200000 ms does nothing because it
        // is not above 1300000; a call at 1300001 ms collects.
        if (currentMillis > lastGCMillis + GC_INTERVAL) {
            lastGCMillis = currentMillis;
            System.gc();
        }
    }

}
