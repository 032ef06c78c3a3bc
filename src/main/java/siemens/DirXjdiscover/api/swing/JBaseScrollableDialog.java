package siemens.DirXjdiscover.api.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import siemens.DirXjdiscover.api.JavaHelp;
import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.settings.Settings;
import siemens.DirXjdiscover.api.settings.SettingsManager;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.util.actions.SystemAction;

/**
 * Base class for dialogs in DirXjDiscover whose content is scrollable.
 */
public class JBaseScrollableDialog extends JDialog {

    /** Dialog was disposed without pressing a button. */
    public static final int RET_DISPOSED = -1;

    /** Cancel button was pressed. */
    public static final int RET_CANCEL = 0;

    /** OK button was pressed. */
    public static final int RET_OK = 1;

    /** Insets of default component. */
    public static final Insets DEFAULT_INSETS = new Insets(3, 3, 3, 3);

    /** Insets of default radio component. */
    public static final Insets DEFAULT_RADIO_INSETS = new Insets(0, 3, 0, 3);

    /** Key to save size in settings. */
    private static final String SIZE_SETTINGS_KEY = "Size";
    /** Key to save bounds in settings. */
    private static final String BOUNDS_SETTINGS_KEY = "Bounds";

    /** Base panel of the dialog. */
    protected JBasePanel mainPanel;
    
    /** Scroll pane holding the base panel. */
    protected JScrollPane scrollPanel;

    /** Content panel which resides in base panel's center. */
    protected JPanel contentPanel;

    /** Button panel placed in the dialog's bottom. */
    protected JButtonPanel buttonPanel;

    /** Default button. */
    protected JxButton okButton;

    /** Cancel button. */
    protected JxButton cancelButton;

    /** Close button; not added to the button panel by default. */
    protected JxButton closeButton;

    /** Help button. Visible only when help context has been set explicitly. */
    protected JxButton helpButton;

    /** Help context for this dialog. */
    private transient HelpCtx helpCtx;

    /** Value describing how the dialog was closed */
    private int returnStatus = RET_DISPOSED;

    /** Action that clicks the OK button. */
    private SystemAction clickOKAction;

    /** Our own OK action listener. */
    private transient ActionListener okListener;

    /** Our own cancel action listener. */
    private transient ActionListener cancelListener;
    
    /** Minimum width of the dialog's preferred size. */
    private int minimumWidth;

    /** Minimum height of the dialog's preferred size. */
    private int minimumHeight;

    /** Prefix string of keys to save last position/size settings. */
    private String settingsKeyPrefix;

    /** Tells if true size persistence is on or off. */
    private boolean sizePersistence;

    /** Tells if true bounds persistence is on or off. */
    private boolean boundsPersistence;

    /** Indicates whether the size or bounds has been restored in
        restoreBounds(). */
    private boolean sizeOrBoundsRestored;

    // CONSTRUCTORS

    /** Constructs a non-modal dialog with no title and
        a <code>null</code> owner. */
    public JBaseScrollableDialog() {
        super();
    }

    /** Constructs a non-modal dialog with no title. */
    public JBaseScrollableDialog(Frame owner) {
        super(owner);
    }

    /** Constructs a dialog with no title. */
    public JBaseScrollableDialog(Frame owner, boolean modal) {
        super(owner, modal);
    }

    /** Constructs a non-modal dialog with no title. */
    public JBaseScrollableDialog(Dialog owner) {
        super(owner);
    }

    /** Constructs a dialog with no title. */
    public JBaseScrollableDialog(Dialog owner, boolean modal) {
        super(owner, modal);
    }

    /** Constructs a dialog with no title. */
    public JBaseScrollableDialog(Window owner, boolean modal) {
        super(owner, modal ? DEFAULT_MODALITY_TYPE : ModalityType.MODELESS);
    }

    /** Constructs a dialog with no title and a window owner for given component. */
    public JBaseScrollableDialog(Component owner, boolean modal) {
        super(ownerWindowForComponent(owner),
                modal ? DEFAULT_MODALITY_TYPE : ModalityType.MODELESS);
    }

    /** Get owner of given component. */
    public static Window ownerWindowForComponent(Component owner) {
        if (owner == null) {
            owner = TopManager.getDialogOwner();
        } else {
            if (!(owner instanceof Window)) {
                owner = SwingUtilities.windowForComponent(owner);
            }
        }

        return (Window) owner;
    }

    /**
     * Initialize the member variables of this dialog.
     * Override this method in subclasses.
     */
    protected void initVariables() {
    }

    /**
     * Initialize GUI components of this dialog.
     * Override this method in subclasses.
     */
    protected void initComponents() {
    }

    /**
     * JDialog's constructors call this method, so it runs before any field initializer of this
     * class or a subclass. A field with an explicit initializer is assigned again after this
     * returns, overwriting what initVariables() or initComponents() set.
     */
    protected void dialogInit() {
        initVariables();
        super.dialogInit();
        // Settings keys use the simple class name plus a dot, e.g. "a.b.MyDialog" gives
        // "MyDialog.", so the saved size key is "MyDialog.Size". A name without a package is kept
        // whole.
        settingsKeyPrefix = getClass().getName();
        int index = settingsKeyPrefix.lastIndexOf('.');
        if (index > 0) {
            settingsKeyPrefix = settingsKeyPrefix.substring(index + 1);
        }
        settingsKeyPrefix = settingsKeyPrefix + ".";
        // Builds mainPanel and the buttons; the error manager, default button and help setup below
        // need them.
        initDialog();

        ErrorManager errorManager = mainPanel.getErrorManager();
        errorManager.registerComponentForDisabling(okButton);
        getRootPane().setDefaultButton(okButton);
        ((JComponent) getContentPane()).registerKeyboardAction(e -> {
            if (canCancel()) {
                cancelButtonActionPerformed(e);
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false),
                JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        if (TopManager.isTopManagerAvailable()) {
            JavaHelp javaHelp = TopManager.getDefault().getJavaHelp();
            // Help stays at NO_HELP_AVAILABLE until setHelpCtx() gives a real context.
            javaHelp.enableHelpKey(getRootPane(), HelpCtx.NO_HELP_AVAILABLE);
            javaHelp.enableHelpOnButton(helpButton, HelpCtx.NO_HELP_AVAILABLE);
        }

        // Runs after the panels, buttons and settings prefix exist, so subclasses can fill
        // contentPanel and turn on size or bounds persistence here.
        initComponents();

        if (getOwner() instanceof Frame frame) {
            if (frame.getIconImage() == null && TopManager.isTopManagerAvailable()) {
                TopManager.getDefault().setIconImages(frame);
            }
        }

        // A size or bounds restored during initComponents() wins; pack() and centring would
        // discard it.
        if (!sizeOrBoundsRestored) {
            pack();
            setLocationRelativeTo(getOwner());
        }
    }

    /**
     * Moves the dialog by (10, 20) when centring leaves it at the same location as the component,
     * so it does not cover it exactly.
     */
    public void setLocationRelativeTo(Component c) {
        super.setLocationRelativeTo(c);
        if (c != null) {
            // Shift the dialog so that it does not lie exactly on top of the component.
            Point pt = getLocation();
            if (pt.equals(c.getLocation())) {
                pt.translate(10, 20);
                setLocation(pt);
            }
        }
    }

    /** Initializes the Dialog. */
    void initDialog() {
        // Locate needed resources.
        ResourceBundle bundle = BundleUtil.getBundle(JBaseScrollableDialog.class);

        getContentPane().setLayout(new BorderLayout());
        // Closing from the title bar goes through closeDialog() and only closes when cancelling is
        // allowed.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
                JBaseScrollableDialog.this.focusDefaultComponent();
            }

            public void windowClosing(WindowEvent e) {
                JBaseScrollableDialog.this.closeDialog(e);
            }

            public void windowClosed(WindowEvent e) {
                // doClose() disposes the dialog, which fires windowClosed, so the size or bounds
                // are saved on every close by a button.
                JBaseScrollableDialog.this.saveState();
            }
        });

        // --- Main panel ---
        // base panel with error manager
        mainPanel = new JBasePanel();
        mainPanel.setLayout(new BorderLayout());

        // set content border
        mainPanel.setBorder(new CompoundBorder(new EmptyBorder(new Insets(12, 12, 12, 12)),
                UIManager.getBorder("BasePanel.contentBorder")));

        // Content panel
        contentPanel = new JPanel();
        contentPanel.setLayout(new GridBagLayout());
        contentPanel.setBorder(new EmptyBorder(new Insets(9, 9, 9, 9)));
        mainPanel.add(contentPanel, BorderLayout.CENTER);

        // Button panel.
        buttonPanel = new JButtonPanel();

        // OK Button
        okButton = new JxButton();
        okButton.setText(bundle.getString("okButton.text"));
        okButton.addActionListener(createOKButtonActionListener());

        buttonPanel.add(okButton);

        // Cancel Button
        cancelButton = new JxButton();
        cancelButton.setText(bundle.getString("cancelButton.text"));
        cancelButton.addActionListener(this::cancelButtonActionPerformed);

        buttonPanel.add(cancelButton);

        closeButton = new JxButton();
        closeButton.setText(bundle.getString("closeButton.text"));
        closeButton.addActionListener(this::cancelButtonActionPerformed);

        // Help Button
        helpButton = new JxButton();
        helpButton.setTextWithMnemonic(bundle.getString("helpButton.text"));

        // Only the main panel scrolls; the button panel sits outside the scroll pane so the
        // buttons stay in view.
        scrollPanel = new JScrollPane(mainPanel);
        scrollPanel.setBorder(new CompoundBorder(new EmptyBorder(new Insets(9, 9, 9, 9)),
                UIManager.getBorder("BasePanel.contentBorder")));
        getContentPane().add(scrollPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

    }

    /**
     * The OK button's listener comes from here, not a direct method reference as for cancel.
     */
    ActionListener createOKButtonActionListener() {
        return this::okButtonActionPerformed;
    }

    /** Override to restore state of dialog before showing. */
    public void show() {
        // Subclass settings are restored each time show() runs, before the dialog becomes visible.
        restoreState(getSettings());
        super.show();
    }

    /**
     * The close button is never added to the panel, yet its own visible and enabled flags still
     * count here.
     */
    private boolean canCancel() {
        return (cancelButton.isVisible() && cancelButton.isEnabled()) ||
                (closeButton.isVisible() && closeButton.isEnabled());
    }

    /**
     * Called when the dialog has been opened. Does nothing by default;
     * override this method to set the initial focus.
     */
    protected void focusDefaultComponent() {
    }

    /** Getter function for content panel. */
    public JPanel getContentPanel() {
        return contentPanel;
    }

    /** Return preferred size, enlarged to the minimum width and height. */
    public Dimension getPreferredSize() {
        // The result is copied before being enlarged so the Dimension from super is not changed.
        // With the default minimums of 0 it is returned as is. Example: preferred 300x200 with
        // minimum width 400 gives 400x200.
        Dimension size = super.getPreferredSize();
        if (size.width < minimumWidth || size.height < minimumHeight) {
            size = new Dimension(size);
            if (size.width < minimumWidth) {
                size.width = minimumWidth;
            }
            if (size.height < minimumHeight) {
                size.height = minimumHeight;
            }
        }
        return size;
    }

    /** Getter function for minimum width. */
    public int getMinimumWidth() {
        return minimumWidth;
    }

    /** Setter function for minimum width. */
    public void setMinimumWidth(int minimumWidth) {
        this.minimumWidth = minimumWidth;
    }

    /** Getter function for minimum height. */
    public int getMinimumHeight() {
        return minimumHeight;
    }

    /** Setter function for minimum height. */
    public void setMinimumHeight(int minimumHeight) {
        this.minimumHeight = minimumHeight;
    }

    /** Getter function for help context of this dialog. */
    public HelpCtx getHelpCtx() {
        return helpCtx;
    }

    /** Setter function for help context of this dialog. */
    public void setHelpCtx(HelpCtx helpCtx) {
        // A null context removes the help button from the panel; a non-null one adds it back at
        // the end, once only, because of the parent check.
        this.helpCtx = helpCtx;
        // Set visibility of help button.
        if (helpCtx != null) {
            // Restore help button if previously removed.
            if (helpButton.getParent() == null) {
                buttonPanel.add(helpButton);
            }
        } else {
            // Remove help button if no help defined to allow better layout.
            buttonPanel.remove(helpButton);
        }
        JavaHelp.setHelpID(getRootPane(), helpCtx);
        JavaHelp.setHelpID(helpButton, helpCtx);
    }

    /** Get success status of dialog after hide(). */
    public int getReturnStatus() {
        return returnStatus;
    }

    /**
     * Returns an action that clicks the OK button.
     */
    public SystemAction getClickOKAction() {
        // Created lazily and then reused, so every caller gets the same action. It calls
        // doClick(), so it goes through the OK button's listeners, including okListener.
        if (clickOKAction == null) {
            clickOKAction = new SystemAction() {
                public void actionPerformed(ActionEvent e) {
                    JBaseScrollableDialog.this.okButton.doClick();
                }
            };
        }
        return clickOKAction;
    }

    /**
     * Gets ActionListener to be fired when the default button is pressed.
     * @return ActionLister for OK button (can be null)
     */
    public ActionListener getOKActionListener() {
        return okListener;
    }

    /**
     * Sets ActionListener to be fired when the default button is pressed.
     * @param listener listener for OK button (can be null)
     */
    public void setOKActionListener(ActionListener listener) {
        okListener = listener;
    }

    /**
     * Gets ActionListener to be fired when the cancel button is pressed.
     * @return ActionLister for cancel button (can be null)
     */
    public ActionListener getCancelActionListener() {
        return cancelListener;
    }

    /**
     * Sets ActionListener to be fired when the cancel button is pressed.
     * @param listener listener for cancel button (can be null)
     */
    public void setCancelActionListener(ActionListener listener) {
        cancelListener = listener;
    }

    /** Listener for OK button. */
    protected void okButtonActionPerformed(ActionEvent evt) {
        // Send the ActionEvent to Listener if it is specified, otherwise perform default
        // behaviour (close dialog with return value RET_OK).
        if (okListener != null) {
            // A set listener replaces the default: the dialog stays open and the return status is
            // unchanged until the listener calls doClose().
            okListener.actionPerformed(new ActionEvent(okButton, ActionEvent.ACTION_FIRST,
                    okButton.getActionCommand()));
        } else {
            doClose(RET_OK);
        }
    }

    /** Listener for cancel button. */
    protected void cancelButtonActionPerformed(ActionEvent evt) {
        // Send the ActionEvent to Listener if it is specified, otherwise perform
        // default behaviour (close dialog with return value RET_CANCEL).
        if (cancelListener != null) {
            // The event's source is always the cancel button, even when the close button, Escape
            // or the window close box started it.
            cancelListener.actionPerformed(new ActionEvent(cancelButton,
                    ActionEvent.ACTION_FIRST, cancelButton.getActionCommand()));
        } else {
            doClose(RET_CANCEL);
        }
    }

    /** Listener for closing window. */
    protected void closeDialog(WindowEvent evt) {
        if (canCancel()) {
            cancelButtonActionPerformed(new ActionEvent(cancelButton,
                    ActionEvent.ACTION_FIRST, cancelButton.getActionCommand()));
        }
    }

    /** Close the dialog with given return status. */
    public void doClose(int returnStatus) {
        // The status is set before hiding, so code resuming after a modal setVisible(true) reads
        // the right value. dispose() triggers saveState().
        this.returnStatus = returnStatus;
        setVisible(false);
        dispose();
    }

    /** Getter function for size persistence. */
    public boolean getSizePersistence() {
        return sizePersistence;
    }

    /**
     * Set size persistence. Restores the saved size if size persistence is
     * turned on. Size persistence wins over bounds persistence.
     */
    public void setSizePersistence(boolean sizePersistence) {
        this.sizePersistence = sizePersistence;
        // The restore happens at once, so the settings key prefix must be final before this call.
        // Turning persistence off does not undo a restored size.
        if (sizePersistence) {
            restoreBounds();
        }
    }

    /** Getter function for bounds persistence. */
    public boolean getBoundsPersistence() {
        return boundsPersistence;
    }

    /**
     * Set bounds persistence. Restores bounds if bounds persistence is turned on.
     * Size persistence wins over bounds persistence.
     */
    public void setBoundsPersistence(boolean boundsPersistence) {
        this.boundsPersistence = boundsPersistence;
        if (boundsPersistence) {
            restoreBounds();
        }
    }

    /** Restore size and bounds from settings. */
    private void restoreBounds() {
        // True size persistence wins over bounds persistence.
        if (sizePersistence) {
            // A stored size is centred on the owner again; a stored rectangle below brings back
            // the position as well. When nothing is stored, the dialog is packed as usual.
            Dimension size = getSettings().getDimension(
                    getSettingsKeyPrefix() + SIZE_SETTINGS_KEY);
            if (size != null) {
                setSize(size);
                setLocationRelativeTo(getOwner());
                sizeOrBoundsRestored = true;
            }
        } else if (boundsPersistence) {
            Rectangle bounds = getSettings().getRectangle(
                    getSettingsKeyPrefix() + BOUNDS_SETTINGS_KEY);
            if (bounds != null) {
                setBounds(bounds);
                sizeOrBoundsRestored = true;
            }
        }
    }

    /**
     * Check if the size or bounds has been restored when size or bounds
     * persistence was turned on.
     */
    protected boolean getSizeOrBoundsRestored() {
        return sizeOrBoundsRestored;
    }

    /**
     * Return settings table to save size and bounds persistence and other
     * user settings.
     * @return settings table
     */
    public Settings getSettings() {
        return SettingsManager.getUserGeneralSettings();
    }

    /**
     * Getter function to get prefix string of keys used to save and restore
     * dialog settings.
     * @return prefix
     */
    public String getSettingsKeyPrefix() {
        return settingsKeyPrefix;
    }

    /**
     * Setter function to set prefix string of keys used to save and restore
     * dialog settings.
     * @param settingsKeyPrefix prefix
     */
    public void setSettingsKeyPrefix(String settingsKeyPrefix) {
        this.settingsKeyPrefix = settingsKeyPrefix;
    }

    /** Method to override to restore settings. */
    protected void restoreState(Settings settings) {
    }

    /** Method to override to save status when the window is closed. */
    protected void saveState(Settings settings) {
    }

    /** Save state, bounds, position, ... when the window is closed. */
    private void saveState() {
        // Remember where we are with this dialog.
        Settings settings = getSettings();
        // Only one of size or bounds is stored, and size persistence takes precedence. The
        // subclass hook runs before the flush, so its values are written too.
        if (getSizePersistence()) {
            settings.setDimension(settingsKeyPrefix + SIZE_SETTINGS_KEY, getSize());
        } else if (getBoundsPersistence()) {
            settings.setRectangle(settingsKeyPrefix + BOUNDS_SETTINGS_KEY, getBounds());
        }
        saveState(settings);
        settings.flush();
    }

    // HELPER METHODS

    /** Constraint for label */
    public static GridBagConstraints newLabelConstraints(int gridx, int gridy) {
        return newLabelConstraints(gridx, gridy, 1, 1);
    }

    /** Constraint for label */
    public static GridBagConstraints newLabelConstraints(int gridx, int gridy,
                                                         int gridwidth, int gridheight) {
        // Label: no extra width, no fill, anchored to the left.
        return new GridBagConstraints(gridx, gridy, gridwidth, gridheight, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                DEFAULT_INSETS, 0, 0);
    }

    /** Constraint for text field, numeric field, ... */
    public static GridBagConstraints newFieldConstraints(int gridx, int gridy) {
        return newFieldConstraints(gridx, gridy, 1, 1);
    }

    /** Constraint for text field, numeric field, ... */
    public static GridBagConstraints newFieldConstraints(int gridx, int gridy,
                                                         int gridwidth, int gridheight) {
        // Field: takes extra horizontal space and fills its cell across.
        return new GridBagConstraints(gridx, gridy, gridwidth, gridheight, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, DEFAULT_INSETS,
                0, 0);
    }

    /** Constraint for radio button */
    public static GridBagConstraints newRadioConstraints(int gridx, int gridy,
                                                         boolean lastColumn) {
        return newRadioConstraints(gridx, gridy, 1, 1, lastColumn);
    }

    /** Constraint for radio button */
    public static GridBagConstraints newRadioConstraints(int gridx, int gridy,
                                                         int gridwidth, int gridheight,
                                                         boolean lastColumn) {
        // Only the radio in the last column takes the spare width, which keeps the earlier radios
        // packed to the left.
        return new GridBagConstraints(gridx, gridy, gridwidth, gridheight,
                lastColumn ? 1.0 : 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, DEFAULT_RADIO_INSETS, 0, 0);
    }

}
