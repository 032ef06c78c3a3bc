/*
 * Runs a Task on a worker thread while the caller waits, showing a progress dialog only if the
 * work outlasts a popup delay. execute starts WorkerThread and joins it for up to m_popupDelay ms,
 * then builds and shows the dialog. Finally it rethrows the task's exception or returns its
 * result. Settings and errors set before the dialog exists are kept in fields and copied into it
 * by createProgressDialog; after that the setters forward to the dialog. The worker posts
 * finished() to the Swing thread to close the dialog or switch it to its error state.
 */
package siemens.DirXjdiscover.api.util;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.swing.JProgressDialog;

public class TaskRunner {
	private final Task m_task;
	private JProgressDialog m_dlg;
	private Component m_owner;
	private String m_title;
	private String m_progressText;
	private String m_cancelText;
	private String m_finishedText;
	private WorkerThread m_workerThread;
	/**
	 * Set when the task is cancelled through interrupt() or when the caller's wait is interrupted
	 * while the dialog is up.
	 */
	private boolean m_interrupted = false;
	/**
	 * Whether interrupt() also interrupts the worker thread or only flags the runner as cancelled.
	 */
	private boolean m_doInterrupt = true;
	private long m_popupDelay = 500;
	private boolean m_indeterminate = true;
	/**
	 * When true, execute joins the worker after the dialog closes. When false, cancelling closes
	 * the dialog and execute returns without waiting.
	 */
	private boolean m_waitUntilInteruptedTaskFinished = true;
	private int m_progressMin = 0;
	private int m_progressMax = 20;
	private int m_progressValue = 0;
	private boolean m_progressBarVisible = true;
	private boolean m_cancelable = true;
	private String m_cancelButtonText;
	/**
	 * Errors reported before a dialog exists; null means none, and the list is moved into the
	 * dialog when it is created.
	 */
	private ArrayList m_errors;
	
	public TaskRunner(Component owner, String title) { this(owner, title, null); }
	public TaskRunner(String title) { this(null, title, null); }
	public TaskRunner(Component owner, String title, Task task) {
		m_owner = owner;
		m_title = title;
		m_task = task;
		
		ResourceBundle bundle = BundleUtil.getBundle(TaskRunner.class);
		m_progressText = bundle.getString("TaskRunner.progressText"); //NOI18N
		m_cancelText = bundle.getString("TaskRunner.cancelText"); //NOI18N
		m_finishedText = bundle.getString("TaskRunner.finishedText"); //NOI18N
	}
	
	
	
	/**
	 * Constructor for TaskRunner.
	 */
	public TaskRunner(String title, Task task) { this(null, title, task); }
	/**
	 * The worker thread calls this, so a subclass built without a Task can override it to supply
	 * the work; with neither, the result is null.
	 */
	public Object run() throws Exception {
		if (m_task != null) {
			return m_task.run();
		}
		return null;
	}
	
	public Object execute() throws Exception {
		// Without a TopManager no dialog is shown and the work runs synchronously in the caller's
		// thread.
		if (!TopManager.isTopManagerAvailable()) {
			return run();
		}
		
		m_workerThread = new WorkerThread(m_title);
		m_workerThread.start();
		boolean callerInterrupted = false;
		
		if (m_popupDelay > 0) {
			try {
				// Gives the task up to m_popupDelay ms to finish before any dialog appears; a
				// delay of 0 skips this wait.
				m_workerThread.join(m_popupDelay);
			}catch(InterruptedException ex) {
				// restored once the dialogs have closed, as a modal dialog would return at once
				callerInterrupted = true;
			}
		}
		boolean bDialogShown = false;
		
		// show progress dialog
		if (m_workerThread.isAlive()) {
			createProgressDialog();
			// Re-checks m_done after creating the dialog. If the worker finished before m_dlg was
			// set, it posted no finished() call, so a shown dialog would have nothing to close it.
			if (m_workerThread.isAlive() && !m_workerThread.m_done) {
				try {
					bDialogShown = true;
					// Being modal, the dialog returns from show() only after finished(),
					// interrupt() or the cancel button disposes it.
					m_dlg.show();
					setProgressDialog(null);
					
					if (m_waitUntilInteruptedTaskFinished) {
						// Reached after a cancel as well; it waits for the worker to end so the
						// result and exception read below are final.
						m_workerThread.join();
					}
				}catch(InterruptedException ex) {
					m_interrupted = true;
				}
			} else if (m_dlg != null && !m_dlg.hasErrors()) {
				disposeProgressDialog();
			}
		}

		// Shows collected errors when no dialog was shown yet, either because errors sat in
		// m_errors or because a dialog was kept for its errors. It opens in its finished state, so
		// its button only closes it.
		if ((m_errors != null || m_dlg != null) && !bDialogShown) {
			createProgressDialog();
			finishedWithErrors();
			m_dlg.show();
			setProgressDialog(null);
		}
		if (callerInterrupted) {
			Thread.currentThread().interrupt();
		}
		
		Exception ex = m_workerThread.getException();
		// An InterruptedException from a cancelled task is not rethrown; the caller then gets
		// null, since m_result is never assigned when run throws.
		if (ex != null && !(ex instanceof InterruptedException)) {
			throw ex;
		}
		Object result = m_workerThread.getResult();
		
		// Cleared so a later interrupt() call does nothing.
		m_workerThread = null;
		
		return result;
	}
	
	/**
	 * Same as execute, but any exception is logged and null is returned instead.
	 */
	public Object executeLogException() {
		try {
			return execute();
		}catch(Exception ex) {
			ErrorLogger.exception("TaskRunner.execute()", ex); //NOI18N
			return null;
		}
	}
	
	/**
	 * Runs on the Swing thread once the worker is done: it closes the dialog, or keeps it open in
	 * its finished state when errors were reported.
	 */
	private void finished() {
		if (m_dlg == null) {
			return;
		}

		if (m_dlg.hasErrors()) {
			finishedWithErrors();
		} else {
			disposeProgressDialog();
		}
	}

	/**
	 * Puts the dialog into its final state with the finished text and no auto progress, so the
	 * user can read the errors before closing it.
	 */
	private void finishedWithErrors() {
		m_dlg.setText(m_finishedText);
		m_dlg.setCircular(false);
		m_dlg.setAutoProgress(false);
		m_dlg.setProgress(Integer.MAX_VALUE);
		m_dlg.setFinished(true);
	}

	/**
	 * Called from the dialog's cancel button and does nothing when no worker is running. With
	 * m_doInterrupt false, the worker thread is not interrupted and only isInterrupted reports the
	 * cancel.
	 */
	public void interrupt() {
		if (m_workerThread == null) {
			return;
		}
		m_interrupted = true;
		if (m_dlg != null) {
			m_dlg.setText(m_cancelText);
		}
		if (m_doInterrupt && m_workerThread != null) {
			m_workerThread.interrupt();
		}
		// Without waiting, the dialog closes now and execute returns while the worker may still
		// run.
		if (!m_waitUntilInteruptedTaskFinished) {
			disposeProgressDialog();
		}
	}
	
	public boolean isInterrupted() {
		return m_interrupted;
	}
	
	public void setInterruptPolicy(boolean doInterrupt) {
		m_doInterrupt = doInterrupt;
	}
	public boolean getInterruptPolicy() {
		return m_doInterrupt;
	}
	
	
	public void setWaitUntilInteruptedTaskFinished(boolean waitUntilInteruptedTaskFinished) {
		m_waitUntilInteruptedTaskFinished = waitUntilInteruptedTaskFinished;
	}
	
	public boolean getWaitUntilInteruptedTaskFinished() {
		return m_waitUntilInteruptedTaskFinished;
	}
	
	/**
	 * Before the dialog exists, the value is stored for createProgressDialog. Afterwards the
	 * dialog is changed and re-packed only if the value differs.
	 */
	public void setCancelable(boolean isCancelable) {
		if (m_dlg != null) {
			if (m_dlg.isCancelable() != isCancelable) {
				m_dlg.setCancelable(isCancelable);
				m_dlg.pack();
			}
		}else {
			m_cancelable = isCancelable;
		}
	}
	public boolean isCancelable() {
		return m_dlg == null ? m_cancelable : m_dlg.isCancelable();
	}
	
	public void setTitle(String title) {
		if (m_dlg != null) {
			m_dlg.setTitle(title);
		}else {
			m_title = title;
		}
	}
	
	public String getTitle() {
		return m_dlg == null ? m_title : m_dlg.getTitle();
	}
	
	public void setProgressText(String text) {
		if (m_dlg != null) {
			m_dlg.setText(text);
		}else {
			m_progressText = text;
		}
	}
	public String getProgressText(String text) {
		return m_dlg != null ? m_dlg.getText() : m_progressText;
	}
	
	/**
	 * The cancel text is shown only by interrupt(), so a change takes effect at the next cancel.
	 */
	public void setCancelText(String text) { m_cancelText = text; }
	public String getCancelText(String text) { return m_cancelText; }

	public void setCancelButtonText(String text) {
		if (m_dlg != null) {
			m_dlg.setCancelButtonText(text);
		} else {
			m_cancelButtonText = text;
		}
	}

	public String getCancelButtonText() {
		return m_dlg != null ? m_dlg.getCancelButtonText() : m_cancelButtonText;
	}

	public void setProgressRange(int min, int max) {
		if (m_dlg != null) {
			m_dlg.setProgressRange(min,max);
		}else {
			m_progressMin = min;
			m_progressMax = max;
		}
	}

	public void setProgress(int value) {
		if (m_dlg != null) {
			m_dlg.setProgress(value);
		}else {
			m_progressValue = value;
		}
	}
	
	public int getProgress() {
		return m_dlg != null ? m_dlg.getProgress() : m_progressValue;
	}
	
	public void setProgressBarVisible(boolean visible) {
		if (m_dlg != null) {
			m_dlg.setProgressBarVisible(visible);
		}else {
			m_progressBarVisible = visible;
		}
	}
	
	public boolean isProgressBarVisible() {
		return m_dlg  != null ? m_dlg .isProgressBarVisible() : m_progressBarVisible;
	}
	
	/**
	 * Synchronized with createProgressDialog, so an error added by the worker during dialog
	 * creation lands either in the buffer before it is copied or in the new dialog.
	 */
	public synchronized void addError(String errorDescription) {
		if (m_dlg != null) {
			m_dlg.addError(errorDescription);
		} else {
			if (m_errors == null) {
				m_errors = new ArrayList();
			}
			m_errors.add(errorDescription);
		}
	}
		
	public boolean hasErrors() {
		if (m_dlg != null) {
			return m_dlg.hasErrors();
		} else {
			// A non-null buffer always holds at least one error, since it is created only when one
			// is added.
			return m_errors != null;
		}
	}
	
	public void setIndeterminate(boolean indeterminate) {
		m_indeterminate = indeterminate;
		if (m_dlg != null) {
			m_dlg.setCircular(m_indeterminate);
			m_dlg.setAutoProgress(m_indeterminate);
		}
	}
	
	public boolean isIndeterminate() {
		return m_indeterminate;
	}
	
	
	/**
	 * Sets the delay time to display the progress dialog in milliseconds.<br>
	 * 0 means always displaying the progress dialog, <br>
	 * <code>Integer.MAX_VALUE</code> means never.
	 */	
	public void setDialogPopupDelay(long millis) {
		if (millis < 0) {
			throw new IllegalArgumentException("dialog popup delay must be >= 0"); //NOI18N
		}
		m_popupDelay = millis;
	}

	/**
	 * Returns the delay time to display the progress dialog in milliseconds.<br>
	 * 0 means always displaying the progress dialog, <br>
	 * <code>Integer.MAX_VALUE</code> means never.
	 */	
	public long getDialogPopupDelay() {
		return m_popupDelay;
	}
	
	/**
	 * Builds the dialog once and applies every setting and buffered error stored while no dialog
	 * existed. It publishes the dialog in m_dlg last, so other threads see it fully set up.
	 */
	private synchronized void createProgressDialog() {
		if (m_dlg != null) {
			return;
		}
		
		JProgressDialog dlg = createProgressDialog(m_owner, m_title);
		dlg.setText(m_progressText);
		dlg.setCancelable(m_cancelable);
		// Cancel does not close the dialog by itself; the listener below either closes a finished
		// dialog or interrupts the task.
		dlg.setCloseOnCancel(false);
		dlg.setProgressRange(m_progressMin, m_progressMax);
		dlg.setProgress(m_progressValue);
		dlg.setProgressBarVisible(m_progressBarVisible);
		dlg.setCircular(m_indeterminate);
		dlg.setAutoProgress(m_indeterminate);
		if (m_cancelButtonText != null) {
			dlg.setCancelButtonText(m_cancelButtonText);
		}

		if (m_errors != null) {
			for (int i=0; i<m_errors.size(); i++) {
				dlg.addError((String)m_errors.get(i));
			}
			m_errors = null;
		}

		dlg.pack();
		dlg.setLocationRelativeTo(dlg.getOwner());
		dlg.setCancelActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (m_dlg == null) {
					return;
				}
				if (m_dlg.isFinished()) {
					disposeProgressDialog();
				}else {
					interrupt();
				}
			}
		});
		setProgressDialog(dlg);
	}

	/**
	 * Factory hook: a subclass can return its own JProgressDialog, which createProgressDialog()
	 * then configures.
	 */
	protected JProgressDialog createProgressDialog(Component owner, String title) {
		return JProgressDialog.newDialog(owner, title, true);
	}
	
	private void disposeProgressDialog() {
		if (m_dlg == null) {
			return;
		}
		m_dlg.dispose();
		setProgressDialog(null);
	}
	
	private synchronized void setProgressDialog(JProgressDialog dlg) {
		m_dlg = dlg;
	}
	
	public JProgressDialog getProgressDialog() {
		// The dialog is a Swing component, so access is limited to the event dispatch thread.
		if (!EventQueue.isDispatchThread()) {
			throw new IllegalStateException("Not invoked in AWT-EventDispatch thread."); //NOI18N
		}
		return m_dlg;
	}
	
	private class WorkerThread extends Thread {
		private Object m_result;
		private Exception m_e;
		private volatile boolean m_done;
		
		public WorkerThread(String title) {
			setName(title + ".worker"); //NOI18N
		}
		public void run() {
			try {
				m_result = TaskRunner.this.run();
			}catch(Exception e) {
				m_e = e;
			}finally {
				// Holding the runner's lock keeps m_done and the m_dlg check in step with
				// createProgressDialog. Either the dialog already exists and gets a finished()
				// call, or execute sees m_done once the dialog is built.
				synchronized(TaskRunner.this) {
					m_done = true;
					if (m_dlg != null) {
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								finished();
							}
						});
					}
				}
			}
		}

		public Object getResult() { return m_result; }
		public Exception getException() { return m_e; }
	}
}
