package siemens.DirXjdiscover.api.util;

import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import siemens.DirXjdiscover.api.swing.JMessageBox;

/**
 * A thread that can be canceled when the run did not finished in a
 * timeout period. This thread will show a dialog during the run that
 * allows the user to cancel the current operation.
 *
 */
public class CancelableThread extends Thread {

    /**
     * Milliseconds start() waits for the target before showing the cancel dialog. A run that ends
     * sooner shows no dialog at all.
     */
    private long delay = 500;
    /**
     * The cancelable target of this thread
     */
    private Cancelable target;
    
    /**
     * The parent component for the cancel dialog
     */
    private Component parentComponent;
    
    /**
     * The title of the cancel dialog
     */
    private String title;
        
    /**
     * The message of the cancel dialog
     */
    private Object message;
    
    /**
     * The cancel dialog (only available when showed)
     */
    private JDialog cancelDialog;
        
    /**
     * The result
     */
    private Object result;
    
    /**
     * Flag to determine whether the thread was canceled or not
     */
    private boolean canceled = false;
    
    /**
     * Set by run() once it has checked for the cancel dialog (synchronized on this object)
     */
    private boolean finished = false;
    
    /**
     * Creates a new instance of CancelableThread
     */
    public CancelableThread(Cancelable target, 
                                    Component parentComponent,
                                    String title, Object message) {
        this.target = target;
        this.parentComponent = parentComponent;
        this.title = title;
        this.message = message;
    }
    
    /**
    * Sets the delay of the show
    */
    public void setDelay(long millis) {
        delay = millis;
    }
    
    // Overwritten methods ---------------------------------------------------
        
    /**
     * Overwritten to wait for the defined delay if the thread did not 
     * finished after this delay, the cancel dialog must be shown.
     */
    public void start() {
        // Blocks the calling thread, first for up to the delay and then for as long as the dialog
        // stays open.
        super.start();
        try {
            join(delay);
        } catch (InterruptedException ex) {
            // ignore
        }
        if (isAlive()) {
            // option type 10, message type -1
            JMessageBox.MessageDialog cancelDialog =
                JMessageBox.createOptionDialog(
                    parentComponent, message, title, 10,
                    -1);
            // The dialog is published before the second check. Either run() sees it and
            // disposes it, or run() has already passed its check and the dialog is never shown.
            setCancelDialog(cancelDialog);
            if (!isFinished()) {
                // thread did not finish in the meantime
                cancelDialog.show();
                setCancelDialog(null);
                // A status of 0 is treated as cancel. Any other status leaves the thread running
                // and canceled false.
                int returnStatus = cancelDialog.getReturnStatus();
                if (returnStatus == 0) {
                    // press cancel <- set canceled
                    if (target instanceof Cancelable2) {
                        ((Cancelable2)target).cancel();
                    } else {
                        // Targets without their own cancel() are only interrupted, and they stop
                        // only if they react to the interrupt.
                        interrupt();
                    }
                    canceled = true;
                }
            }
        }

    }
    
    /**
     * Synchronized access to the cancel dialog
     */
    private synchronized void setCancelDialog(JDialog cancelDialog) {
        this.cancelDialog = cancelDialog;
    }
    
    /**
     * Synchronized access to the finished flag
     */
    private synchronized boolean isFinished() {
        return finished;
    }
        
    /**
     * Returns if the thread is canceled or not, this method must called
     * after the thread terminated (synchronized on this object).
     */
    public boolean isCanceled() {
        // Not synchronized, so read it only after the thread has ended.
        return canceled;
    }
    
    /**
     * Returns the result, this method must called
     * after the thread terminated (synchronized on this object).
     */
    public Object getResult() {
        return result;
    }
    
    // Threaded methods ------------------------------------------------------
 
    /**
     * Executes the run method of the target and stores the result.
     */
    public void run() {
        try {
            result = target.run();
        } finally {
        synchronized (this) {
            finished = true;
            if (cancelDialog != null) {
                // The dialog is disposed on the event dispatch thread. It is checked again there
                // because start() may have cleared it once the user closed it.
                SwingUtilities.invokeLater(new Runnable()  {
                    public void run() {
                        if (cancelDialog != null) {
                            cancelDialog.dispose();
                            setCancelDialog(null);
                        }
                    }
                });
            } 
        }
        }
    }
    
    // Inner classes ---------------------------------------------------------
    
    /**
     * Defines the interface of the target
     */
    public interface Cancelable {

        Object run();
        
    } // end of Cancelable
 
    /**
     * To support canceling.
     */
    public interface Cancelable2 extends Cancelable {

        void cancel();
    
   } // end of Cancelable2 
    
} // end of CancelableThread
