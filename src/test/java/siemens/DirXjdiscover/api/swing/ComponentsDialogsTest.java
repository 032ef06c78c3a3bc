package siemens.DirXjdiscover.api.swing;

import static org.junit.jupiter.api.Assertions.*;
import static siemens.DirXjdiscover.core.TestProgram.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import siemens.DirXjdiscover.api.util.TaskRunner;

/** J50: dialog infrastructure. */
class ComponentsDialogsTest
{
	/** J50: a long task shows the progress dialog; its cancel button interrupts the task and closes it. */
	@Test
	void progressDialogCancelsTask() throws Exception
	{
		JFrame frame = start();
		CountDownLatch interrupted = new CountDownLatch(1);
		AtomicReference<Object> result = new AtomicReference<>("not returned");
		TaskRunner runner = new TaskRunner(frame, "Components", () -> {
			try
			{
				Thread.sleep(60000);
				return "finished";
			}
			catch (InterruptedException e)
			{
				interrupted.countDown();
				throw e;
			}
		});
		SwingUtilities.invokeLater(() -> result.set(runner.executeLogException()));
		JProgressDialog dlg = waitForWindow(JProgressDialog.class, d -> true);
		onEdt(() -> {
			assertTrue(dlg.isCancelable());
			dlg.cancelButton.doClick();
		});
		waitFor("the progress dialog closed", () -> !dlg.isShowing() && result.get() == null);
		assertEquals(0, interrupted.getCount());
		assertTrue(runner.isInterrupted());
	}

	/** J50 rule: errors of fields disable OK until the last one is removed; the result reaches the caller. */
	@Test
	void errorsDisableOk() throws Exception
	{
		JFrame frame = start();
		SwingUtilities.invokeLater(() -> new JBaseDialog(frame, true).show());
		JBaseDialog dlg = waitForWindow(JBaseDialog.class, d -> d.getClass() == JBaseDialog.class);
		onEdt(() -> {
			ErrorManager errors = ErrorManager.findErrorManager(dlg.contentPanel);
			errors.addError();
			errors.addError();
			assertFalse(dlg.okButton.isEnabled());
			errors.removeError();
			assertFalse(dlg.okButton.isEnabled());
			errors.removeError();
			assertTrue(dlg.okButton.isEnabled());
			dlg.okButton.doClick();
		});
		waitFor("the dialog closed", () -> !dlg.isShowing());
		assertEquals(JBaseDialog.RET_OK, dlg.getReturnStatus());
	}
}
