/*
 * Modal dialog for editing one LDAP search filter, either in a structured editor with a preview
 * (advanced tab) or as raw text with syntax checking (LDAP tab), with an optional search-base
 * field above the tabs. Switching tabs copies the filter across: into the advanced tab only when
 * the text is empty or error-free, and into the text tab only when the structured editor is shown
 * and has undoable edits. Each tab's error manager forwards to the dialog only while that tab is
 * selected. A shared error-count listener disables the other tabs while the current tab is
 * non-empty and has errors. getLdapValue reads from the selected tab, and the delete button blanks
 * the filter and closes the dialog.
 */
package siemens.DirXjdiscover.api.ldap.dialogs;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import siemens.DirXjdiscover.api.beans.JnbTextArea;
import siemens.DirXjdiscover.api.ldap.LdapServerSupport;
import siemens.DirXjdiscover.api.ldap.beans.JLdapFilterBaseDN;
import siemens.DirXjdiscover.api.ldap.beans.JLdapFilterPreview;
import siemens.DirXjdiscover.api.ldap.filter.LdapFilter;
import siemens.DirXjdiscover.api.ldap.filter.LdapFilterAttribute;
import siemens.DirXjdiscover.api.ldap.filter.LdapFilterObjectClass;
import siemens.DirXjdiscover.api.swing.JBasePanel;
import siemens.DirXjdiscover.api.swing.JTabbedBaseDialog;
import siemens.DirXjdiscover.api.swing.JxButton;
import siemens.DirXjdiscover.api.swing.JxLabel;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.HelpCtx;

public class LdapFilterAdvancedDialog extends JTabbedBaseDialog {
	public LdapFilterAdvancedDialog(Frame owner) {
		super(owner, true);
	}

	public LdapFilterAdvancedDialog(Dialog owner) {
		super(owner, true);
	}

	/**
	 * A component that is not itself a window is resolved to its enclosing window. A Dialog owner
	 * gets a dialog-owned instance, and any other value goes to the Frame constructor.
	 */
	public static LdapFilterAdvancedDialog newDialog(Component owner) {
		if (null != owner && !(owner instanceof Window))
			owner = SwingUtilities.windowForComponent(owner);
		if (owner instanceof Dialog) {
			return new LdapFilterAdvancedDialog((Dialog) owner);
		} else {
			return new LdapFilterAdvancedDialog((Frame) owner);
		}
	}

	/**
	 * The structured value is used only when the advanced editor has undoable edits. Otherwise the
	 * text tab's value is returned, e.g. an untouched advanced tab yields the string that
	 * setLdapValue put into the text tab, even one the structured parser rejected.
	 */
	public String getLdapValue() {
		Component selectedTab = tabbedPane.getSelectedComponent();
		if ((selectedTab == advancedTab && advancedTab.canUndo())) {
			return advancedTab.getLdapValue();
		} else if (selectedTab == ldapTab || selectedTab == advancedTab) {
			return ldapTab.getLdapValue();
		} else {
			return null;
		}
	}

	/**
	 * Both tabs receive the value so either one can be read back; a value the advanced parser
	 * rejects swaps its editor for the error label.
	 */
	public void setLdapValue(String ldapValue) {
		advancedTab.setLdapValue(ldapValue);
		ldapTab.setLdapValue(ldapValue);
	}

	/**
	 * Feeds the error listener; a missing selected tab counts as empty.
	 */
	private boolean isEmpty() {
		Component selectedTab = tabbedPane.getSelectedComponent();
		if (selectedTab == advancedTab) {
			return advancedTab.isEmpty();
		} else if (selectedTab == ldapTab) {
			return ldapTab.isEmpty();
		} else {
			return true;
		}
	}

	public LdapFilterAttribute[] getFilterAttributeses() {
		return advancedTab.advancedField.getFilterAttributeses();
	}

	public void setFilterAttributeses(LdapFilterAttribute[] filterAttributes) {
		advancedTab.advancedField.setFilterAttributeses(filterAttributes);
	}

	public String getAttributeLabel() {
		return advancedTab.advancedField.getAttributeLabel();
	}

	public void setAttributeLabel(String text) {
		advancedTab.advancedField.setAttributeLabel(text);
	}

	public String getOperatorLabel() {
		return advancedTab.advancedField.getOperatorLabel();
	}

	public void setOperatorLabel(String text) {
		advancedTab.advancedField.setOperatorLabel(text);
	}

	public String getValueLabel() {
		return advancedTab.advancedField.getValueLabel();
	}

	public void setValueLabel(String text) {
		advancedTab.advancedField.setValueLabel(text);
	}

	public boolean isMandatory() {
		return mandatory;
	}

	/**
	 * A mandatory filter disables delete, because deleting always leaves the value null.
	 */
	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
		ldapTab.textField.setMandatory(mandatory);
		deleteButton.setEnabled(!mandatory);
	}

	public boolean isShowSearchBase() {
		return baseDNPanel.isVisible();
	}

	public void setShowSearchBase(boolean showSearchBase) {
		baseDNPanel.setVisible(showSearchBase);
	}

	public String getSearchBase() {
		return baseDN.getBaseDN();
	}

	public void setSearchBase(String searchBase) {
		baseDN.setBaseDN(searchBase);
	}

	public LdapServerSupport getLdapServerSupport() {
		return ldapServerSupport;
	}

	/**
	 * Filter attributes are taken from the server support only if none are set yet: the attributes
	 * of the object class named "*" are used. If no class matches, null is set again; if
	 * attributes exist already, only the base-DN server is updated.
	 */
	public void setLdapServerSupport(LdapServerSupport ldapServerSupport) {
		this.ldapServerSupport = ldapServerSupport;

		if (null != ldapServerSupport) {
			this.baseDN.setLdapFilterServer(ldapServerSupport.getFilterServer());
		}

		LdapFilterAttribute[] filterAttrs = getFilterAttributeses();
		if (null != filterAttrs || ldapServerSupport == null) {
			return;
		}

		LdapFilterObjectClass[] filterOCs = ldapServerSupport
				.getFilterObjectClasses();
		if (null != filterOCs) {
			for (LdapFilterObjectClass filterOC : filterOCs) {
				if (filterOC.getName().equals("*")) {
					filterAttrs = filterOC.getFilterAttributes();
					break;
				}
			}
		}
		setFilterAttributeses(filterAttrs);
	}

	@Override
	public HelpCtx getHelpCtx() {
		return new HelpCtx(LdapFilterAdvancedDialog.class);
	}

	// ------------------------------------------------------------------------

	private class AdvancedTab extends TabPanel implements PropertyChangeListener {

		/**
		 * Rows: the editor grows, then a 9-pixel gap, the preview label, a 6-pixel gap and the
		 * preview; the error label is added only after a parse fails.
		 */
		AdvancedTab() {
			super();
			setBorder(new EmptyBorder(12, 12, 12, 12));
			setLayout(new FormLayout("fill:default:grow",
					"fill:default:grow, 9, pref, 6, pref"));

			// init
			previewLabel.setText(bundle
					.getString("LdapFilterAdvancedDialog.preview"));
			errorLabel.setText(bundle
					.getString("LdapFilterAdvancedDialog.syntaxError"));

			add(advancedField, cc.xy(1, 1));
			add(previewLabel, cc.xy(1, 3));
			add(previewField, cc.xy(1, 5));
			// Keeps the preview in step with every filter change made in the editor.
			advancedField.addPropertyChangeListener("ldapFilter", this);
		}

		public String getLdapValue() {
			LdapFilter.Filter filter = advancedField.getLdapFilter();
			return (filter != null) ? filter.toString() : null;
		}

		public void setLdapValue(String ldapValue) {
			try {
				// A parse failure throws IllegalArgumentException. On success, a null parent shows
				// that an earlier failure had replaced the editor with the error label, so the
				// editor is put back.
				advancedField.setLdapFilter(LdapFilter.getFilter(ldapValue));
				if (advancedField.getParent() == null) {
					remove(errorLabel);
					add(advancedField, cc.xy(1, 1));
				}
			} catch (IllegalArgumentException ex) {
				remove(advancedField);
				// The error label is pinned to the top of the growing row instead of stretching.
				add(errorLabel, cc.xy(1, 1, CellConstraints.DEFAULT,
						CellConstraints.TOP));
			}
		}

		public boolean isEmpty() {
			return advancedField.isEmpty();
		}

		// PropertyChangeListener
		@Override
		public void propertyChange(PropertyChangeEvent e) {
			previewField.setLdapFilter((LdapFilter.Filter) e.getNewValue());
		}

		public boolean canUndo() {
			return advancedField.canUndo();
		}

		private final LdapFilterAdvancedPanel advancedField = new LdapFilterAdvancedPanel();
		private final JLabel previewLabel = new JLabel();
		private final JLdapFilterPreview previewField = new JLdapFilterPreview();
		private final JLabel errorLabel = new JLabel();
		private final CellConstraints cc = new CellConstraints();
	}

	// ------------------------------------------------------------------------

	private class LdapTab extends TabPanel {
		/**
		 * Key under which the text area records and clears its syntax error.
		 */
		private static final int SYNTAX_ERROR = 0;

		LdapTab() {
			super();
			setBorder(new EmptyBorder(12, 12, 12, 12));
			setLayout(new FormLayout("fill:default:grow",
					"pref, 6, fill:default:grow, 9, pref, 6, pref"));

			// init
			textLabel.setText(bundle
					.getString("LdapFilterAdvancedDialog.ldapLabel"));

			previewLabel.setText(bundle
					.getString("LdapFilterAdvancedDialog.preview"));

			textField = new JnbTextArea() {
				@Override
				protected void textChanged() {
					// Re-parses on every edit, and empty text is never an error. The preview still
					// receives the raw text when it is invalid.
					boolean err = false;
					String ldapValue = LdapTab.this.getLdapValue();
					if (ldapValue != null) {
						try {
							LdapFilter.getFilter(ldapValue);
						} catch (IllegalArgumentException ex) {
							err = true;
						}
					}
					LdapTab.this.textField.setError(SYNTAX_ERROR, err);
					LdapTab.this.previewField.setLdapValue(ldapValue);
				}
			};
			textField.setErrorDescription(SYNTAX_ERROR,
					"Syntax error in LDAP search filter");
			textField.setLineWrap(true);
			textField.setWrapStyleWord(true);

			JScrollPane scrollPane = new JScrollPane(textField);

			CellConstraints cc = new CellConstraints();
			add(textLabel, cc.xy(1, 1));
			add(scrollPane, cc.xy(1, 3));
			add(previewLabel, cc.xy(1, 5));
			add(previewField, cc.xy(1, 7));
		}

		public String getLdapValue() {
			// Surrounding whitespace is trimmed and blank text becomes null, e.g. " (cn=a) " gives
			// "(cn=a)" and "   " gives null.
			String value = textField.getText().trim();
			return (value.length() > 0) ? value : null;
		}

		public void setLdapValue(String ldapValue) {
			textField.setText(ldapValue);
		}

		public boolean isEmpty() {
			return getLdapValue() == null;
		}

		private final JLabel textLabel = new JLabel();
		private final JnbTextArea textField;

		private final JLabel previewLabel = new JLabel();
		private final JLdapFilterPreview previewField = new JLdapFilterPreview();
	}

	// ------------------------------------------------------------------------

	@Override
	protected void initComponents() {
		// The bundle must be loaded before the tabs are built, because their constructors read it.
		super.initComponents();

		// init
		bundle = BundleUtil.getBundle(LdapFilterAdvancedDialog.class);

		// dialog (this)
		setTitle(bundle.getString("LdapFilterAdvancedDialog.title"));

		// baseDNPanel
		baseDNPanel = new JBasePanel();
		// Hidden until setShowSearchBase(true) is called.
		baseDNPanel.setVisible(false);
		baseDNPanel.setLayout(new BorderLayout());
		baseDNPanel.setBorder(new EmptyBorder(12, 6, 12, 12));

		baseDN = new JLdapFilterBaseDN();
		baseDNPanel.add(baseDN, BorderLayout.CENTER);

		baseDNLabel = new JxLabel();
		baseDNLabel.setBorder(new EmptyBorder(0, 0, 0, 6));
		baseDNLabel.setTextWithMnemonic(bundle
				.getString("LdapFilterAdvancedDialog.baseDNLabel.text"));
		baseDNLabel.setLabelFor(baseDN);
		baseDNPanel.add(baseDNLabel, BorderLayout.WEST);

		mainPanel.add(baseDNPanel, BorderLayout.NORTH);

		// tabbedPane
		advancedTab = new AdvancedTab();
		tabbedPane.addTab(
				bundle.getString("LdapFilterAdvancedDialog.advancedTab"),
				advancedTab);

		ldapTab = new LdapTab();
		// The advanced tab is added first and so starts selected; the text tab therefore starts
		// with forwarding off.
		ldapTab.getErrorManager().setForwardErrorsToParent(false);
		tabbedPane.addTab(bundle.getString("LdapFilterAdvancedDialog.ldapTab"),
				ldapTab);

		tabbedPane.addChangeListener(e -> {
                    Component selectedTab = tabbedPane.getSelectedComponent();
                    if (selectedTab == advancedTab) {
                        String ldapValue = ldapTab.getLdapValue();
                        // Entering the advanced tab: text is copied over only if it is empty or
                        // has no errors, so invalid text never overwrites the structured filter.
                        if (ldapValue == null
                            || !ldapTab.getErrorManager().hasErrors()) {
                            advancedTab.setLdapValue(ldapValue);
                        }
                        advancedTab.getErrorManager().setForwardErrorsToParent(true);
                        ldapTab.getErrorManager().setForwardErrorsToParent(false);
                    } else if (selectedTab == ldapTab) {
                        // Entering the text tab: the structured value overwrites the text only if
                        // the editor is shown and was edited, so text it could not parse survives
                        // a round trip unchanged.
                        if (null != advancedTab.advancedField.getParent()
                            && advancedTab.canUndo()) {
                            ldapTab.setLdapValue(advancedTab.getLdapValue());
                        }
                        advancedTab.getErrorManager().setForwardErrorsToParent(false);
                        ldapTab.getErrorManager().setForwardErrorsToParent(true);							
                    }
		});
		PropertyChangeListener errorListener = e -> {
                    if (e.getPropertyName().equals("errorCount")) {
                        int errorCount = ((Integer) e.getNewValue()).intValue();
                        // Other tabs are enabled when there are no errors or the current tab is
                        // empty, e.g. one syntax error in non-empty text disables them and
                        // clearing the text re-enables them. The selected tab itself is never
                        // disabled.
                        boolean enabled = (errorCount == 0 || isEmpty());
                        int selectedTab = tabbedPane.getSelectedIndex();
                        for (int i = 0; i < tabbedPane.getTabCount(); i++) {
                            if (i != selectedTab) {
                                tabbedPane.setEnabledAt(i, enabled);
                            }
                        }
                    }
		};
		advancedTab.getErrorManager().addPropertyChangeListener(errorListener);
		ldapTab.getErrorManager().addPropertyChangeListener(errorListener);

		// deleteButton
		deleteButton = new JxButton();
		deleteButton.setTextWithMnemonic(bundle
				.getString("LdapFilterAdvancedDialog.deleteButton.text"));
		// The text tab is selected first so that getLdapValue, read after closing, takes the
		// blanked text: an empty text trims to "", which it returns as null.
		deleteButton.addActionListener(e -> {
                    tabbedPane.setSelectedComponent(ldapTab);
                    setLdapValue(null);
                    doClose(1);
                });
		buttonPanel.add(deleteButton);

		setMinimumWidth(700);
		setMinimumHeight(400);
		setSizePersistence(true);

		setHelpCtx(getHelpCtx());
	}

	private AdvancedTab advancedTab;
	private LdapTab ldapTab;
	private JxButton deleteButton;

	private transient ResourceBundle bundle;
	private boolean mandatory;

	private JPanel baseDNPanel;
	private JxLabel baseDNLabel;
	private JLdapFilterBaseDN baseDN;

	private transient LdapServerSupport ldapServerSupport;
}
