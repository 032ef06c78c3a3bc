/*
 * Runs a wizard whose steps are named cards in a CardLayout, with Back, Next, Finish and Cancel
 * buttons. Subclasses register steps with addStep and removeStep; navigation goes through
 * showStep, where postStep may veto leaving the current step and preStep runs on the step just
 * shown. Each step's error events refresh the buttons. initDialog must run before any step method,
 * since it creates the step list and buttons.
 */
package siemens.DirXjdiscover.api.swing;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JPanel;

import siemens.DirXjdiscover.api.util.BundleUtil;

/**
 * Convenience class for building wizard dialogs.
 */
public class JWizardBaseDialog extends JBaseDialog {

	/**
	 * name is both card key and lookup key; panel is the card shown, c the caller's component
	 * passed to the hooks.
	 */
	private static class Step {
		public String name;
		public ErrorHandlerPanel panel;
		public Component c;

		public Step(String name, ErrorHandlerPanel panel, Component c) {
			this.name = name;
			this.panel = panel;
			this.c = c;
		}
	}

	private JPanel wizardPanel;
	protected JxButton backButton, nextButton;

	private String title;
	private String titleFormat;
	private ArrayList<Step> steps;
	private int currentStepIndex;
	private PropertyChangeListener errorListener;

	public JWizardBaseDialog() {
		super();
	}

	/**
	 * 
	 * @param owner
	 */
	public JWizardBaseDialog(Frame owner) {
		super(owner);
	}

	/**
	 * 
	 * @param owner
	 * @param modal
	 */
	public JWizardBaseDialog(Frame owner, boolean modal) {
		super(owner, modal);
	}

	/**
	 * 
	 * @param owner
	 */
	public JWizardBaseDialog(Dialog owner) {
		super(owner);
	}

	/**
	 * 
	 * @param owner
	 * @param modal
	 */
	public JWizardBaseDialog(Dialog owner, boolean modal) {
		super(owner, modal);
	}

	public String getWizardTitle() {
		return title;
	}

	/**
	 * 
	 * @param title
	 */
	public void setWizardTitle(String title) {
		this.title = title;
		updateTitle();
	}

	@Override
	protected void initDialog() {
		super.initDialog();

		wizardPanel = contentPanel;
		wizardPanel.setLayout(new CardLayout());
		contentPanel = null;
		// Clearing the base buttons lets OK (relabelled Finish) and Cancel be re-added after Back
		// and Next.
		buttonPanel.removeAll();

		ResourceBundle bundle = BundleUtil.getBundle(JBaseDialog.class);
		titleFormat = bundle.getString("JWizardBaseDialog.title");

		backButton = new JxButton();
		backButton.setTextWithMnemonic(bundle.getString("JWizardBaseDialog.backButton.text"));
		backButton.addActionListener(e -> back());
		buttonPanel.add(backButton);

		nextButton = new JxButton();
		nextButton.setTextWithMnemonic(bundle.getString("JWizardBaseDialog.nextButton.text"));
		nextButton.addActionListener(e -> next());
		buttonPanel.add(nextButton, "noPadding");

		okButton.setTextWithMnemonic(bundle
				.getString("JWizardBaseDialog.finishButton.text"));
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);

		// Shared by every step panel; only error changes matter, and they recheck whether Next may
		// be enabled.
		errorListener = e -> {
			if ("error".equals(e.getPropertyName())) {
				updateButtons();
			}
		};

		steps = new ArrayList<>();
		currentStepIndex = 0;
		update();
	}

	@Override
	ActionListener createOKButtonActionListener() {
		// Finish first asks postStep about the current step and keeps the dialog open if it
		// returns false; at least one step must exist, since the list is read directly.
		return e -> {
			Step step = getStep(currentStepIndex);
			if (!postStep(currentStepIndex, step.c)) {
				return;
			}

			okButtonActionPerformed(e);
		};
	}

	/**
	 * A step with an existing name is replaced and the new one goes to the end: steps a, b, c plus
	 * b again give a, c, b. preStep runs only for the first step, which becomes the visible card
	 * at once.
	 */
	protected void addStep(String name, Component stepComponent) {
		// should be move this method out of the edt?

		for (int i = 0; i < steps.size(); i++) {
			Step s = steps.get(i);
			if (name.equals(s.name)) {
				steps.remove(i);
				wizardPanel.remove(s.panel);
				break;
			}
		}

		ErrorHandlerPanel stepPanel = new ErrorHandlerPanel(new BorderLayout());
		stepPanel.add(stepComponent, BorderLayout.CENTER);
		stepPanel.getErrorManager().addPropertyChangeListener(errorListener);

		steps.add(new Step(name, stepPanel, stepComponent));
		wizardPanel.add(stepPanel, name);

		update();

		if (steps.size() == 1) {
			preStep(0, stepComponent);
		}
	}

	protected void removeStep(String name) {
		// should be move this method out of the edt?
		for (int i = 0; i < steps.size(); i++) {
			Step s = steps.get(i);
			if (name.equals(s.name)) {
				steps.remove(i);
				wizardPanel.remove(s.panel);
				// With a, b, c at index 2, removing a gives index 1, still on c; removing c gives
				// index 1, showing b.
				if (i < currentStepIndex || (currentStepIndex >= steps.size() && currentStepIndex > 0)) {
					currentStepIndex--;
				}
				if (!steps.isEmpty()) {
					((CardLayout) wizardPanel.getLayout()).show(wizardPanel, getStep(currentStepIndex).name);
				}
				break;
			}
		}

		update();
	}

	protected int getStepCount() {
		return steps.size();
	}

	protected int getCurrentStepIndex() {
		return currentStepIndex;
	}

	protected int getStepIndex(String name) {
		for (int i = 0; i < steps.size(); i++) {
			Step s = steps.get(i);
			if (name.equals(s.name)) {
				return i;
			}
		}

		return -1;
	}

	protected void showStep(String name) {
		int stepIndex = getStepIndex(name);
		if (stepIndex >= 0) {
			showStep(stepIndex);
		}
	}

	protected void showStep(int stepIndex) {
		Step currentStep = getStep(currentStepIndex);
		// postStep runs before the empty and same-index checks, so asking for the current step
		// still consults it.
		if (!postStep(currentStepIndex, currentStep.c)) {
			return;
		}

		if (steps.isEmpty() || stepIndex == currentStepIndex) {
			return;
		}

		Step step = getStep(stepIndex);

		((CardLayout) wizardPanel.getLayout()).show(wizardPanel, step.name);
		currentStepIndex = stepIndex;
		update();

		Component c = DialogUtilities.getFirstFocusable(step.panel);
		if (c != null) {
			c.requestFocus();
		}

		preStep(stepIndex, step.c);
	}

	protected void preStep(int stepIndex, Component stepComponent) {
	}

	protected boolean postStep(int stepIndex, Component stepComponent) {
		return true;
	}

	private void update() {
		updateTitle();
		updateButtons();
	}

	private void updateTitle() {
		EventQueue.invokeLater(() -> {
			// Values are read when the lambda runs, not when scheduled; the index is passed
			// 1-based, so step 0 of 3 gives 1 and 3.
			String t = MessageFormat.format(titleFormat, title, Integer.valueOf(currentStepIndex + 1), Integer.valueOf(steps
					.size()));
			setTitle(t);
		});
	}

	private void updateButtons() {
		// With three steps, index 0 enables only Next and index 2 only Back; errors on the current
		// step disable Next but leave Back and Finish as they are.
		boolean backEnabled = currentStepIndex > 0;
		boolean nextEnabled = currentStepIndex < steps.size() - 1;

		if (steps.size() > 0) {
			// check for current validation errors
			if (getStep(currentStepIndex).panel.getErrorManager().hasErrors()) {
				nextEnabled = false;
			}
		}

		backButton.setEnabled(backEnabled);
		nextButton.setEnabled(nextEnabled);
	}

	private Step getStep(int index) {
		return steps.get(index);
	}

	protected void back() {
		if (currentStepIndex == 0) {
			return;
		}
		showStep(currentStepIndex - 1);
	}

	protected void next() {
		if (currentStepIndex == steps.size() - 1) {
			return;
		}
		showStep(currentStepIndex + 1);
	}

}
