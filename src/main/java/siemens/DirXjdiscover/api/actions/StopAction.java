package siemens.DirXjdiscover.api.actions;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import siemens.DirXjdiscover.api.util.ErrorLogger;
import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.util.actions.SystemAction;

/** Implements the "stop" action.
 * 
 * Threads have to register themselves via addThread/removeThread to allow
 * users to send an interrupt to them
 *
 */
public class StopAction extends SystemAction {
	/**
	 * Guarded by this object's monitor; stays null until the first addThread call.
	 */
	private ArrayList<Thread>	threads;

	/**
	 * Initializes the action from the bundle entries for "Stop";
	 * the action is initially disabled.
	 */
	public StopAction() {
		initFromBundle("Stop");
		// Stays disabled until a thread is registered.
		setEnabled(false);
	}
	
	/** stop/interrupt any registered running threads */
	public void actionPerformed(ActionEvent e) {
		// copy the list so interrupting happens outside the lock
		Thread[]	arr;
		synchronized (this) {
			// This snapshot keeps concurrent add and remove calls from affecting the iteration,
			// and interrupt() runs without holding the monitor.
			arr = threads.toArray(new Thread[threads.size()]);
		}
		for (int i = 0; i < arr.length; i++) {
			try {
				// Threads that have already ended are skipped. A failure on one thread is logged
				// and the remaining threads are still interrupted.
				if (arr[i].isAlive())
					arr[i].interrupt();
			}
			catch (Exception ex) {
				ErrorLogger.warning("Interrupting thread \"" + arr[i].getName() + "\" failed.", ex);
			}
		}
	}
	
	/**
	 * Registers a thread for stop.
	 * All registered threads will be interrupted when the action
	 * is performed.
	 * Be sure to unregister the thread once it is no more active (e.g. after
	 * normal termination) or in error situations.
	 * @param thread the thread to be registered for stop
	 */
	public void addThread(Thread thread) {
		synchronized (this) {
			if (this.threads == null)
				this.threads = new ArrayList<Thread>();
			this.threads.add(thread);
		}
		updateEnabled();
	}
	
	/**
	 * Revert one addThread() call. Be sure to remove all registered threads.
	 * @param thread the thread to be unregistered from stop
	 */
	public void removeThread(Thread thread) {
		synchronized (this) {
			if (this.threads == null)
				return;
			// remove drops a single occurrence, so a thread added twice needs two removeThread
			// calls.
			this.threads.remove(thread);
		}
		updateEnabled();
	}
	
	private void updateEnabled() {
		// The enabled state is recomputed from the list when the EDT runs this, not when it is
		// queued. It therefore reflects the latest add or remove.
		EventQueue.invokeLater(new Runnable() {			// set enabled in EDT
			public void run() {
				synchronized (StopAction.this) {
					StopAction.this.setEnabled(StopAction.this.threads != null && StopAction.this.threads.isEmpty() == false);
				}
			}});
	}

	@Override
	public HelpCtx getHelpCtx()
	{
		return new HelpCtx(StopAction.class); 
	}

}
