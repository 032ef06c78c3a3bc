package siemens.DirXjdiscover.api.util.datatransfer;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.FlavorListener;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.lang.reflect.Field;

import javax.swing.event.EventListenerList;

/**Utility clipboard that allows clipboard listeners to
 * listen to changes in the form of <code>ClipboardEvent</code>s.
 *<p>
 * All clipboard operations are delegated to the clipboard returned from 
 * <code>Toolkit.getDefaultToolkit().getSystemClipboard()</code>.
 */
public class ExClipboard extends Clipboard {
    
    /** The shared instance. */
    private static ExClipboard defaultClipboard;
    
    
    /** System's clipboard.
     */
    private Clipboard systemClipboard;

    /** List of listeners */
    private EventListenerList listenerList;
    
    /** Get the clipboard.
     * @return The shared clipboard.
     */
    public static ExClipboard getDefault() {
        // Created lazily on the first call.
        if (defaultClipboard == null) {
            defaultClipboard = new ExClipboard();
        }
        return defaultClipboard;
    }
    
	/**
	 * Creates a new instance.
	 */
	private ExClipboard() {
        // The name passed here is not used, because getName returns the system clipboard's name.
        super("dummy");
        systemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        listenerList = new EventListenerList();
        
        // register AWTEventListener for catching events from OS
        Toolkit.getDefaultToolkit().addAWTEventListener(
        new AWTEventListener() {
            public void eventDispatched(AWTEvent evt) {
                // A null opposite window means activation did not come from another window of this
                // application. The system clipboard may then have been changed elsewhere.
                if (evt instanceof WindowEvent 
                  && evt.getID() == WindowEvent.WINDOW_ACTIVATED
                  && ((WindowEvent)evt).getOppositeWindow() == null) {
                    try {
                        // use reflection here to check the current system clipboard owner;
                        // if it is not a local owner (ClipboardOwnerDelegate),
                        // fire clipboardChanged on OS window activation
                        Field ownerField = Clipboard.class.getDeclaredField("owner");
                        ownerField.setAccessible(true);
                        Object systemOwner = ownerField.get(systemClipboard);
                        // When one of our delegates still owns the system clipboard, its contents
                        // were set through setContents, which already fired an event.
                        if (!(systemOwner instanceof ExClipboard.ClipboardOwnerDelegate)) {
                            fireClipboardChanged();
                        }
                    } catch (Exception ex) {
                        // ignore - the field may not be accessible
                    }
                }
            }
        },
        AWTEvent.WINDOW_EVENT_MASK);
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>This method returns the name
	 * of the system clipboard.
	 */
	public String getName() {
		return systemClipboard.getName();
	}
    
    
    /**
     * {@inheritDoc}
     *
     * <p>The given clipboard owner is wrapped to deliver
     * <code>clipboardChanged</code> event when the ownership is lost.
     */
    public synchronized void setContents(Transferable contents, ClipboardOwner owner) {
        ClipboardOwner newOwner = null;
        if (this.owner instanceof ClipboardOwnerDelegate) {
            ClipboardOwnerDelegate ownerDelegate = (ClipboardOwnerDelegate)this.owner;
            if (ownerDelegate.owner == owner) {
                // reuse the delegate if possible
                newOwner = ownerDelegate;
            }
        }
        if (newOwner == null) {
            newOwner = new ClipboardOwnerDelegate(owner);
        }
        // This keeps Clipboard's protected owner field pointing at the delegate, so the next call
        // can check whether it can reuse it.
        this.owner = newOwner;
        systemClipboard.setContents(contents, newOwner);
        // Listeners are notified synchronously, on the caller's thread, while this clipboard's
        // lock is held.
        fireClipboardChanged();
    }
    
    
    /**
     * {@inheritDoc}
     *
     * <p>This implementation doesn't allow <code>IllegalStateException</code>.
     */
    public synchronized Transferable getContents(Object requestor) {
        try {
            // ignore the requestor and pass null to the system clipboard
            return systemClipboard.getContents(null);
        } catch (IllegalStateException ex) {
            // IllegalStateException means the system clipboard is currently unavailable. Callers
            // must accept null.
            return null;
        }
    }

    /**
     * {@inheritDoc}
     *
     * <p>This implementation doesn't allow <code>IllegalStateException</code>.
     */
    public DataFlavor[] getAvailableDataFlavors() {
        try {
            return systemClipboard.getAvailableDataFlavors();
        } catch (IllegalStateException ex) {
            // Returns an empty array rather than throwing when the clipboard is unavailable.
            return new DataFlavor[0];
        }
    }

    /**
     * {@inheritDoc}
     *
     * <p>This implementation doesn't allow <code>IllegalStateException</code>.
     */
    public boolean isDataFlavorAvailable(DataFlavor flavor) {
        try {
            return systemClipboard.isDataFlavorAvailable(flavor);
        } catch (IllegalStateException ex) {
            return false;
        }
    }

    
    /**
     * {@inheritDoc}
     *
     * <p>This implementation doesn't allow <code>IllegalStateException</code>.
     */
    public Object getData(DataFlavor flavor)
    throws UnsupportedFlavorException, IOException {
        try {
            return systemClipboard.getData(flavor);
        } catch (IllegalStateException ex) {
            // Returns null when the clipboard is unavailable, so callers must treat null like
            // missing data.
            return null;
        }
    }
    
    /** {@inheritDoc}
     */
    public synchronized void addFlavorListener(FlavorListener flavorListener) {
        systemClipboard.addFlavorListener(flavorListener);
    }
    
    /** {@inheritDoc}
     */
    public synchronized void removeFlavorListener(FlavorListener flavorListener) {
        systemClipboard.removeFlavorListener(flavorListener);
    }
    
    /** {@inheritDoc}
     */
    public synchronized FlavorListener[] getFlavorListeners() {
        return systemClipboard.getFlavorListeners();
    }
    
    /**
     * Adds a clipboard listener.
     * @param l The listener to add.
     */
    public void addClipboardListener(ClipboardListener l) {
        listenerList.add(ClipboardListener.class, l);
    }
    
	/**
	 * Removes a clipboard listener.
	 * @param l The listener to remove
	 */
	public void removeClipboardListener(ClipboardListener l) {
        listenerList.remove(ClipboardListener.class, l);
	}

	/** Notify all listeners that the contents have changed.
	 */
	private void fireClipboardChanged() {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        
        // The event is built only if at least one clipboard listener exists, and that one instance
        // is shared by all listeners.
        java.util.EventObject e = null;
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length-2; i>=0; i-=2) {
            if( listeners[i]==ClipboardListener.class ) {
                if (e == null) {
                    e = new ClipboardEvent(this);
                }
                ((ClipboardListener)listeners[i+1]).clipboardChanged((ClipboardEvent)e);
            }
        }
	}

    
    
    // =================================================================
    //                             Inner classes
    // =================================================================

    
    
    /** Clipboard owner delegate that notifies the wrapped owner
    * and fires a clipboard change when the ownership is lost.
    */
    private class ClipboardOwnerDelegate implements ClipboardOwner {
    
        /** The owner to notify. */
        ClipboardOwner owner;
    
        /** Creates a new delegate.
        */
        ClipboardOwnerDelegate(ClipboardOwner owner) {
            this.owner = owner;
        }

        /**
        * @param clipboard The clipboard.
        */
        public void lostOwnership(Clipboard clipboard, Transferable contents) {
            if (owner != null) {
                owner.lostOwnership(clipboard, contents);
                // notify the wrapped owner only once
                owner = null;
            }
            // Deferred to the event dispatch thread, so listeners do not run inside the system's
            // ownership callback.
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    fireClipboardChanged();
                }
            });
        }
    }
}
