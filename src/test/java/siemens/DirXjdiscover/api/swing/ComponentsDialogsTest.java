/*
 * Exercises the dialog infrastructure: the TaskRunner progress dialog, ErrorManager's hold on OK,
 * wizard stepping, JMessageBox answers, the calendar popup and the CancelableThread cancel box. A
 * dialog that blocks while shown is opened with invokeLater, so the test thread stays free. The
 * test thread waits for the window, presses buttons on the event dispatch thread and then polls
 * with waitFor until the window closes. Values a dialog returns are stored in an AtomicReference
 * on the event dispatch thread and read by the polling test thread.
 */
package siemens.DirXjdiscover.api.swing;

import static org.junit.jupiter.api.Assertions.*;
import static siemens.DirXjdiscover.core.TestProgram.*;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import java.awt.Window;
import java.awt.event.WindowEvent;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import siemens.DirXjdiscover.api.ldap.LdapTestSupport;
import siemens.DirXjdiscover.api.util.CancelableThread;
import siemens.DirXjdiscover.api.util.TaskRunner;

/** Dialog infrastructure. */
class ComponentsDialogsTest
{
	/** A long task shows the progress dialog; its cancel button interrupts the task and closes it. */
	@Test
	void progressDialogCancelsTask() throws Exception
	{
		JFrame frame = start();
		CountDownLatch interrupted = new CountDownLatch(1);
		// The starting value is not null, so the null expected later can only come from
		// executeLogException having returned.
		AtomicReference<Object> result = new AtomicReference<>("not returned");
		TaskRunner runner = new TaskRunner(frame, "Components", () -> {
			try
			{
				// A sixty-second sleep is long enough that, within the test, only the cancel
				// button's interrupt ends the task.
				Thread.sleep(60000);
				return "finished";
			}
			catch (InterruptedException e)
			{
				interrupted.countDown();
				// The interrupt is rethrown so the task ends with an exception and no value; the
				// test then expects executeLogException to have returned null.
				throw e;
			}
		});
		// The call runs later on the event dispatch thread, so this thread can go on to find the
		// progress dialog and cancel it while the call waits.
		SwingUtilities.invokeLater(() -> result.set(runner.executeLogException()));
		JProgressDialog dlg = waitForWindow(JProgressDialog.class, d -> true);
		onEdt(() -> {
			assertTrue(dlg.isCancelable());
			dlg.cancelButton.doClick();
		});
		// Both conditions are polled together: the dialog must be gone and the result must have
		// been replaced by null.
		waitFor("the progress dialog closed", () -> !dlg.isShowing() && result.get() == null);
		assertEquals(0, interrupted.getCount());
		assertTrue(runner.isInterrupted());
	}

	/** Rule: errors of fields disable OK until the last one is removed; the result reaches the caller. */
	@Test
	void errorsDisableOk() throws Exception
	{
		JFrame frame = start();
		SwingUtilities.invokeLater(() -> new JBaseDialog(frame, true).show());
		// The exact-class filter keeps subclasses such as a wizard from matching.
		JBaseDialog dlg = waitForWindow(JBaseDialog.class, d -> d.getClass() == JBaseDialog.class);
		onEdt(() -> {
			ErrorManager errors = ErrorManager.findErrorManager(dlg.contentPanel);
			// Errors are counted: after two additions, the first removal still leaves OK disabled,
			// and only the second removal enables it again.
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

	/**
	 * A three-step wizard whose steps are plain text fields, enough to reach the first and last
	 * steps.
	 */
	private static class Wizard extends JWizardBaseDialog
	{
		Wizard(JFrame owner)
		{
			super(owner, true);
			setWizardTitle("Wizard");
			addStep("one", new JTextField());
			addStep("two", new JTextField());
			addStep("three", new JTextField());
		}
	}

	/** The wizard steps with Next and Back, numbers its title, and Finish closes it with OK. */
	@Test
	void wizardStepsAndFinishes() throws Exception
	{
		JFrame frame = start();
		SwingUtilities.invokeLater(() -> new Wizard(frame).show());
		Wizard w = waitForWindow(Wizard.class, d -> true);
		// The title is polled because it may be set only after the dialog has been shown.
		waitFor("the first step's title", () -> "Wizard - Step 1 of 3".equals(w.getTitle()));
		onEdt(() -> {
			assertFalse(w.backButton.isEnabled());
			w.nextButton.doClick();
			w.nextButton.doClick();
			// Two Next clicks from step 0 reach index 2, the last of three steps, so Next turns
			// off there.
			assertEquals(2, w.getCurrentStepIndex());
			assertFalse(w.nextButton.isEnabled());
			w.backButton.doClick();
			assertTrue(w.nextButton.isEnabled());
		});
		// After one Back the index is 1, which the title shows as "Step 2 of 3".
		waitFor("the second step's title", () -> "Wizard - Step 2 of 3".equals(w.getTitle()));
		// The OK button serves as Finish and closes the wizard with RET_OK.
		onEdt(() -> w.okButton.doClick());
		waitFor("the wizard closed", () -> !w.isShowing());
		assertEquals(JBaseDialog.RET_OK, w.getReturnStatus());
	}

	/** Rules: the input box needs a text; confirm answers No, its default button option, closing counts as Cancel. */
	@Test
	void messageBoxAnswers() throws Exception
	{
		JFrame frame = start();
		// The starting value "none" differs from every answer the dialogs can return, so each
		// waitFor can only succeed on a real answer.
		AtomicReference<Object> answer = new AtomicReference<>("none");
		SwingUtilities.invokeLater(() -> answer.set(JMessageBox.showInputDialog(frame, "Name:", "Input", JMessageBox.PLAIN_MESSAGE)));
		JDialog input = LdapTestSupport.dialog("Input");
		onEdt(() -> {
			JButton ok = find(input, JButton.class, b -> "OK".equals(b.getText()));
			// OK stays disabled while the input field is empty and is enabled once it holds text.
			assertFalse(ok.isEnabled());
			find(input, JTextField.class, t -> true).setText("x");
			assertTrue(ok.isEnabled());
			ok.doClick();
		});
		waitFor("the input", () -> "x".equals(answer.get()));

		SwingUtilities.invokeLater(() -> answer.set(JMessageBox.showConfirmDialog(frame, "Sure?", "Confirm No",
			JMessageBox.YES_NO_CANCEL_OPTION)));
		LdapTestSupport.press(LdapTestSupport.dialog("Confirm No"), "No");
		waitFor("No", () -> Integer.valueOf(JMessageBox.NO_OPTION).equals(answer.get()));

		SwingUtilities.invokeLater(() -> answer.set(JMessageBox.showConfirmDialog(frame, "Sure?", "Confirm close",
			JMessageBox.YES_NO_OPTION | JMessageBox.DEFAULT_OPTION_2)));
		JDialog confirm = LdapTestSupport.dialog("Confirm close");
		waitFor("No as default button", () -> confirm.getRootPane().getDefaultButton() != null
			&& "No".equals(confirm.getRootPane().getDefaultButton().getText()));
		// The dialog is closed through the window instead of a button; even with only Yes and No
		// offered, the answer is CANCEL_OPTION.
		onEdt(() -> confirm.dispatchEvent(new WindowEvent(confirm, WindowEvent.WINDOW_CLOSING)));
		waitFor("Cancel", () -> Integer.valueOf(JMessageBox.CANCEL_OPTION).equals(answer.get()));
	}

	/** The calendar's button opens the date popup on its date; the next month's arrow and a day pick the new date and close it. */
	@Test
	void calendarPopupPicksDate() throws Exception
	{
		JFrame frame = start();
		JDialog window = onEdt(() -> {
			JDialog w = new JDialog(frame, false);
			JCalendar calendar = new JCalendar();
			// The calendar starts on 15 March 2024, so the popup must show day 15 as selected.
			calendar.setZuluDateTime("20240315120000Z");
			w.add(calendar);
			w.pack();
			w.setVisible(true);
			return w;
		});
		try
		{
			JCalendar calendar = onEdt(() -> find(window, JCalendar.class, c -> true));
			JButton open = onEdt(() -> find(calendar, JButton.class, b -> true));
			// the popup hides when its owner window moves, which a window just shown may still
			// report; the popup is opened again then
			DatePopup[] popup = new DatePopup[1];
			// Each poll looks for a showing DatePopup, clicks the open button if there is none,
			// and returns false until the popup is open with its buttons laid out. The first
			// showing button that is not at the left edge is taken as the next-month arrow.
			waitFor("the date picked in the popup", () -> {
				popup[0] = null;
				for (Window w : Window.getWindows())
					if (w instanceof DatePopup && w.isShowing())
						popup[0] = (DatePopup) w;
				if (popup[0] == null)
					open.doClick();
				JButton next = popup[0] == null ? null : find(popup[0], JButton.class, b -> b.isShowing() && b.getX() > 0);
				if (next == null)
					return false;
				assertEquals("15", find(popup[0], JToggleButton.class, b -> b.isSelected()).getText());
				next.doClick();
				// After moving from March to April, clicking day 20 picks 20 April 2024 and closes
				// the popup.
				find(popup[0], JToggleButton.class, b -> "20".equals(b.getText())).doClick();
				return true;
			});
			waitFor("the popup closed", () -> !popup[0].isShowing());
			onEdt(() -> {
				// The date is split into fields in the default time zone, and the popup's own date
				// must equal it.
				Calendar picked = Calendar.getInstance();
				picked.setTime((Date) calendar.getDateObject());
				assertEquals(2024, picked.get(Calendar.YEAR));
				assertEquals(Calendar.APRIL, picked.get(Calendar.MONTH));
				assertEquals(20, picked.get(Calendar.DAY_OF_MONTH));
				assertEquals(picked.getTime(), popup[0].getDate());
			});
		}
		finally
		{
			// The window is disposed in finally, so a failed assertion does not leave it open for
			// later tests.
			onEdt(window::dispose);
		}
	}

	/** A CancelableThread shows its cancel box only while it runs; Cancel interrupts it, a finished run closes the box. */
	@Test
	void cancelableThreadCancelsOrFinishes() throws Exception
	{
		JFrame frame = start();
		// The shared latch makes thread 0 wait until it is interrupted, while thread 1 returns
		// "done" once the latch is released.
		CountDownLatch release = new CountDownLatch(1);
		CancelableThread[] threads = new CancelableThread[2];
		for (int i = 0; i < 2; i++)
		{
			threads[i] = new CancelableThread(() -> {
				try
				{
					// await returns true when the latch is released within 30 seconds, and
					// "timeout" is returned otherwise.
					return release.await(30, java.util.concurrent.TimeUnit.SECONDS) ? "done" : "timeout";
				}
				catch (InterruptedException e)
				{
					return "interrupted";
				}
			}, frame, "Working " + i, "Please wait");
			threads[i].setDelay(50);
			SwingUtilities.invokeLater(threads[i]::start);
			JDialog box = LdapTestSupport.dialog("Working " + i);
			// The first run is ended with Cancel and the second by releasing the latch; in both
			// cases the box must close.
			if (i == 0)
				LdapTestSupport.press(box, "Cancel");
			else
				release.countDown();
			LdapTestSupport.waitClosed(box);
			// The join is capped at five seconds so a thread that does not end cannot hang the
			// test.
			threads[i].join(5000);
		}
		// isCanceled is polled because cancellation is recorded on another thread.
		waitFor("start() returned", () -> threads[0].isCanceled());
		assertEquals("interrupted", threads[0].getResult());
		assertFalse(threads[1].isCanceled());
		assertEquals("done", threads[1].getResult());
	}
}
