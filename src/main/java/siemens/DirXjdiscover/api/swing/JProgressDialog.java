/*
 * Shows a status line, a progress bar, an error list that appears on first use, and two
 * caller-filled panels for a long-running operation. Calls to setText and setProgress from the
 * event thread update the components at once. From other threads they store pending values under
 * the dialog's monitor and start a Swing timer, which copies those values onto the components
 * every 100 ms on the event thread. The Cancel button either forwards to an installed listener, or
 * sets the canceled flag and then closes or turns into a Close button. The timer is stopped when
 * the dialog leaves the screen and restarted when it returns.
 */
package siemens.DirXjdiscover.api.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.Timer;
import javax.swing.UIManager;

import siemens.DirXjdiscover.api.util.BundleUtil;

import solutions.dirx.common.ui.themes.Theme;

/**
 * {@code JProgressDialog} can be used to display the status of a long running operation.
 * During the operation, the user can cancel it by using the optional cancel button
 * (use {@link #setCancelable(boolean)} to enable/disable) "Cancel" button.
 */
public class JProgressDialog extends JBaseDialog {

    private final JLabel textLabel = new JLabel(" ");
    private final JxProgressBar progressBar = new JxProgressBar();
    private final JLabel errorsLabel = new JLabel();
    private final JScrollPane errorsScrollPane = new JScrollPane();
    private final JTextArea errorsTextArea = new JTextArea(5, 10);
    private final JPanel contentPane = new JPanel();
    private final JPanel bottomContentPane = new JPanel();
    /**
     * Volatile because the event thread sets it in the cancel handler while a worker thread
     * typically polls isCanceled().
     */
    private volatile boolean isCanceled = false;
    /**
     * When false, a cancel click without a listener only marks the dialog canceled and relabels
     * the button, and a second click closes it.
     */
    private boolean closeOnCancel = true;
    private boolean isFinished = false;
    private String cancelButtonText;
    private String closeButtonText;

    /**
     * Milliseconds between timer flushes of pending values to the components.
     */
    private static final int UPDATE_INTERVAL = 100;
    private Timer timer;
    /**
     * Pending text from a non-event thread, guarded by the dialog's monitor; null means nothing is
     * pending.
     */
    private String newTextValue = null;
    /**
     * Pending progress from a non-event thread; -1 marks nothing pending, and since the timer and
     * getProgress test for >= 0, any negative value stored here is treated as nothing pending.
     */
    private int newProgressValue = -1;
    private boolean scrollErrorsToBottom = false;


    public JProgressDialog(Frame owner, String title, boolean modal) {
        super(owner, modal);
        initDialog(title);
    }

    public JProgressDialog(Dialog owner, String title, boolean modal) {
        super(owner, modal);
        initDialog(title);
    }

    /**
     * Picks the constructor by the owner window's type; any owner that is not a Dialog is cast to
     * Frame.
     */
    public static JProgressDialog newDialog(Component owner, String title, boolean modal) {
        owner = ownerWindowForComponent(owner);
        if (owner instanceof Dialog) {
            return new JProgressDialog((Dialog) owner, title, modal);
        } else {
            return new JProgressDialog((Frame) owner, title, modal);
        }
    }

    /**
     * The layout must be built before pack so the size fits the components, and centering comes
     * after pack so it uses the final size.
     */
    private void initDialog(String title) {
        setTitle(title);
        setMinimumWidth(400);
        init();
        pack();
        setLocationRelativeTo(getOwner());
    }

    private void init() {
        ResourceBundle bundle = BundleUtil.getBundle(JProgressDialog.class);
        Container c = contentPanel;

        progressBar.setMinimum(0);

        errorsLabel.setText(bundle.getString("JProgressDialog.errorsLabel.text"));
        errorsScrollPane.setViewportView(errorsTextArea);
        errorsTextArea.setEditable(false);
        errorsTextArea.setFont(UIManager.getDefaults().getFont("TextField.font"));

        // Rows run 0 to 5: top panel, status text, progress bar, error label, error list, bottom
        // panel; the last add uses line without incrementing.
        int line = 0;
        c.add(contentPane, new GridBagConstraints(0, line++, 1, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        c.add(textLabel, new GridBagConstraints(0, line++, 1, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        c.add(progressBar, new GridBagConstraints(0, line++, 1, 1, 1.0, 0.0,
                GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        c.add(errorsLabel, new GridBagConstraints(0, line++, 1, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 2, 5), 0, 0));

        c.add(errorsScrollPane, new GridBagConstraints(0, line++, 1, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(2, 5, 5, 5), 0, 0));

        c.add(bottomContentPane, new GridBagConstraints(0, line, 1, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        // The extra panels and the error area start hidden; addError reveals the error area on the
        // first error.
        contentPane.setVisible(false);
        bottomContentPane.setVisible(false);
        errorsLabel.setVisible(false);
        errorsScrollPane.setVisible(false);

        buttonPanel.remove(okButton); // use only cancel (close) button
        // Both labels are kept so that setFinished can switch the cancel button between Cancel and
        // Close text.
        cancelButtonText = cancelButton.getText();
        closeButtonText = closeButton.getText();
    }


    // --- Properties ----------------------------------------------------------

    /**
     * @return true if cancel button is visible
     */
    public boolean isCancelable() {
        return cancelButton.isVisible();
    }

    /**
     * Set true to enable cancel button, or false to hide cancel button.
     */
    public void setCancelable(boolean cancelable) {
        cancelButton.setVisible(cancelable);
    }

    /**
     * Callers get the top custom panel, not the base dialog's content panel that holds the whole
     * layout.
     */
    @Override
    public JPanel getContentPanel() {
        return contentPane;
    }

    @Override
    protected void cancelButtonActionPerformed(ActionEvent e) {
        // redirect action event to custom listener (if is installed)
        ActionListener cancelListener = getCancelActionListener();
        if (cancelListener != null) {
            cancelListener.actionPerformed(new ActionEvent(cancelButton, ActionEvent.ACTION_PERFORMED, cancelButton.getActionCommand()));
        } else {
            isCanceled = true;
            // With closeOnCancel false and the operation running, the first click sets isCanceled
            // and shows the Close text; the second click closes because isFinished is now true.
            if (closeOnCancel || isFinished) {
                doClose(0);
            } else { // turn cancel into close button
                setFinished(true);
            }
        }
    }

    public JPanel getBottomContentPanel() {
        return bottomContentPane;
    }

    /**
     * The pending value comes first, so a worker sees its own latest text before the timer has
     * applied it.
     */
    public synchronized String getText() {
        return newTextValue != null ? newTextValue : textLabel.getText();
    }

    /**
     * Off the event thread the text is only queued; the label changes at the next timer tick, at
     * most about 100 ms later.
     */
    public synchronized void setText(String text) {
        if (EventQueue.isDispatchThread()) {
            textLabel.setText(text);
            newTextValue = null;
        } else {
            newTextValue = text;
            initTimer();
        }
    }

    public boolean isCircular() {
        return Theme.isFlat() ? progressBar.isIndeterminate() : progressBar.isCircular();
    }

    public void setCircular(boolean circular) {
        if (Theme.isFlat()) {
            progressBar.setIndeterminate(circular);
        } else {
            progressBar.setCircular(circular);
        }
    }

    public boolean isAutoProgress() {
        return progressBar.isAutoProgress();
    }

    public void setAutoProgress(boolean autoProgress) {
        progressBar.setAutoProgress(autoProgress);
    }

    /**
     * Runs on the event thread, immediately if already there, otherwise later; the value is reset
     * to 0 between setting the minimum and the maximum.
     */
    public void setProgressRange(int min, int max) {
        Runnable r = () -> {
            progressBar.setMinimum(min);
            progressBar.setValue(0);
            progressBar.setMaximum(max);
        };
        invoke(r);
    }

    /**
     * Same pending-first rule as getText: after setProgress(40) from a worker, this returns 40
     * even though the bar may still show an older value.
     */
    public synchronized int getProgress() {
        return newProgressValue >= 0 ? newProgressValue : progressBar.getValue();
    }

    /**
     * Applying the value on the event thread also clears any older pending value, so a later timer
     * tick cannot overwrite it.
     */
    public synchronized void setProgress(int value) {
        if (EventQueue.isDispatchThread()) {
            progressBar.setValue(value);
            newProgressValue = -1;
        } else {
            newProgressValue = value;
            initTimer();
        }
    }

    public boolean isProgressBarVisible() {
        return progressBar.isVisible();
    }

    public void setProgressBarVisible(boolean visible) {
        progressBar.setVisible(visible);
    }

    private void invoke(final Runnable r) {
        if (EventQueue.isDispatchThread()) {
            r.run();
        } else {
            EventQueue.invokeLater(r);
        }
    }


    // --- Other methods --------------------------------------------------------

    public synchronized void addError(String errorDescription) {
        // The first error shows the label and the list and repacks, so the dialog grows to make
        // room for them.
        if (!errorsScrollPane.isVisible()) {
            errorsLabel.setVisible(true);
            errorsScrollPane.setVisible(true);
            pack();
        }
        errorsTextArea.append(errorDescription);
        errorsTextArea.append("\n");
        // The timer moves the caret to the end of the document, which scrolls the list to the
        // newest error.
        scrollErrorsToBottom = true;
        initTimer();
    }

    /**
     * True once any error text has been appended, because each error adds at least a newline.
     */
    public boolean hasErrors() {
        return errorsTextArea.getDocument().getLength() > 0;
    }

    public String getCancelButtonText() {
        return cancelButton.getText();
    }

    public void setCancelButtonText(String text) {
        cancelButton.setText(text);
    }

    public boolean isCloseOnCancel() {
        return closeOnCancel;
    }

    public void setCloseOnCancel(boolean close) {
        closeOnCancel = close;
    }

    public boolean isCanceled() {
        return isCanceled;
    }

    public boolean isFinished() {
        return isFinished;
    }

    /**
     * Only the button label and the flag change here; closing happens on the next cancel click.
     */
    public void setFinished(boolean finished) {
        isFinished = finished;
        cancelButton.setText(finished ? closeButtonText : cancelButtonText);
    }

    /**
     * The timer is created once and repeats until removeNotify stops it; later calls return at
     * once because the running timer already picks up new pending values.
     */
    private void initTimer() {
        if (timer != null) {
            return;
        }
        timer = new Timer(UPDATE_INTERVAL, e -> {
            // This uses the same monitor as the synchronized setters, so reading a pending value
            // and resetting it to null or -1 cannot interleave with a new set.
            synchronized (JProgressDialog.this) {
                if (newTextValue != null) {
                    textLabel.setText(newTextValue);
                    newTextValue = null;
                }
                if (newProgressValue >= 0) {
                    progressBar.setValue(newProgressValue);
                    newProgressValue = -1;
                }
                if (scrollErrorsToBottom) {
                    scrollErrorsToBottom = false;
                    errorsTextArea.setCaretPosition(errorsTextArea.getDocument().getLength());
                }
            }
        });
        timer.start();
    }

    /**
     * A timer created earlier is restarted when the dialog becomes displayable again.
     */
    @Override
    public void addNotify() {
        super.addNotify();
        if (timer != null) {
            timer.start();
        }
    }

    /**
     * The timer is stopped once the dialog is no longer displayable, so no further updates reach a
     * disposed window.
     */
    @Override
    public void removeNotify() {
        super.removeNotify();
        if (timer != null) {
            timer.stop();
        }
    }

}
