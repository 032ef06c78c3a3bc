package siemens.DirXjdiscover.api.nodes.customizer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import siemens.DirXjdiscover.api.JavaHelp;
import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.nodes.CancelException;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.ResetFailedException;
import siemens.DirXjdiscover.api.nodes.SaveFailedException;
import siemens.DirXjdiscover.api.swing.JBasePanel;
import siemens.DirXjdiscover.api.swing.JButtonPanel;
import siemens.DirXjdiscover.api.swing.JxButton;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.HelpCtx;

/**
 * Modal dialog for customizing nodes.
 */
public class NodeCustomizerDialog extends JDialog {

  /** Return status value for closing customizer without saving changes. */
  public static final int         RET_CANCEL       = 0;
  /** Return status value for closing customizer after saving changes. */
  public static final int         RET_OK           = 1;

  /** Help context for customizer. */
  private final HelpCtx           dialogHelpCtx    = new HelpCtx(NodeCustomizerDialog.class);
  /** A panel which implements customizing. */
  private NodeCustomizerPanel     customizerPanel;

  /** "Save", "Cancel", "Edit", "Close", "Help" */
  private JButtonPanel            buttonArea;
  private JButton                 okButton;
  private JButton                 cancelButton;
  private JxButton                editButton;
  private JButton                 closeButton;
  private JxButton                helpButton;

  /** Keeping value of return status code. It is set when the dialog is closed. */
  private int                     returnStatus     = RET_CANCEL;

  /**
   * Create new dialog.
   * 
   * @param parent
   *          a dialog parent
   */
  public NodeCustomizerDialog(Dialog parent) {
    super(parent);
    createDialog();
  }

  /**
   * Create new dialog.
   * 
   * @param parent
   *          a frame parent
   */
  public NodeCustomizerDialog(Frame parent) {
    super(parent);
    createDialog();
  }

  /**
   * Create a new editor dialog.
   * 
   * @param parent a parent component (may be <code>null</code>)
   * @return a new editor dialog
   */
  public static NodeCustomizerDialog newDialog(final Component parent) {
    // A non-window component is replaced by its enclosing window. With a null parent, this falls
    // through to an ownerless dialog built with a null Frame.
    Component w = parent;
    if (w != null && !(w instanceof Window)) {
      w = SwingUtilities.windowForComponent(w);
    }
    return (w instanceof Dialog)
      ? new NodeCustomizerDialog((Dialog) w)
      : new NodeCustomizerDialog((Frame) w);
  }

  /**
   * Create the whole dialog - i.e. layout components,
   * prepare buttons and create listeners.
   * 
   */
  @SuppressWarnings("serial")
  private void createDialog() {
    Container content = getContentPane();

    /* set layout */
    content.setLayout(new BorderLayout());

    /* main content */
    customizerPanel = new NodeCustomizerPanel(false) {

      /* (non-Javadoc)
       * @see siemens.DirXjdiscover.api.nodes.customizer.NodeCustomizerPanel#setNodes(siemens.DirXjdiscover.api.nodes.Node[], boolean)
       */
      @Override
      public void setNodes(Node[] newNodes, boolean internal) {
        super.setNodes(newNodes, internal);
        /* The panel decides whether the Save / OK button is disabled
         * on errors, so register or unregister it accordingly.
         */
        if (doNotDisableSaveButton()) {
          // Re-evaluated on every node change, so errors can disable OK for one node set and not
          // for the next.
          getErrorManager().unregisterComponentForDisabling(okButton);
        } else {
          getErrorManager().registerComponentForDisabling(okButton);
        }
      }

      /* (non-Javadoc)
       * @see siemens.DirXjdiscover.api.nodes.customizer.NodeCustomizerPanel#updateHelp(siemens.DirXjdiscover.api.util.HelpCtx)
       */
      @Override
      protected void updateHelp(HelpCtx helpCtx) {
        NodeCustomizerDialog.this.setHelpCtx(helpCtx);
      }

      @Override
      protected void readOnlyChanged() {
        // A read-only change alters which buttons apply, so the whole button row is rebuilt.
        NodeCustomizerDialog.this.updateState();
      }

      /* (non-Javadoc)
       * @see siemens.DirXjdiscover.api.nodes.customizer.NodeCustomizerPanel#extraButtonAdded(java.awt.Component, java.lang.Object)
       */
      @Override
      protected void extraButtonAdded(Component button, Object constraints) {
        // Each row is a standard button followed by the slot names just before and after it. The
        // fields are read when this is called, and they are null until createDialog assigns them
        // further down.
        Object[][] addInfo = {
          {okButton, "beforeSaveOrOkButton", "afterSaveOrOkButton"},
          {cancelButton, "beforeResetOrCancelButton", "afterResetOrCancelButton"},
          {editButton, "beforeEditButton", "afterEditButton"},
          {closeButton, "beforeCloseButton", "afterCloseButton"},
          {helpButton, "beforeHelpButton", "afterHelpButton"}
        };
        customizerPanel.addExtraButton(buttonArea, addInfo, button, constraints);
      }

      /* (non-Javadoc)
       * @see siemens.DirXjdiscover.api.nodes.customizer.NodeCustomizerPanel#extraButtonRemoved(java.awt.Component)
       */
      @Override
      protected void extraButtonRemoved(Component button) {
        buttonArea.remove(button);
      }

      /* (non-Javadoc)
       * @see siemens.DirXjdiscover.api.nodes.customizer.NodeCustomizerPanel#clickSaveOrOK()
       */
      @Override
      public void clickSaveOrOK() {
        // Panel-initiated save and reset take the same focus and close path as the dialog's own
        // buttons.
        NodeCustomizerDialog.this.doSave();
      }

      /* (non-Javadoc)
       * @see siemens.DirXjdiscover.api.nodes.customizer.NodeCustomizerPanel#clickResetOrCancel()
       */
      @Override
      public void clickResetOrCancel() {
        NodeCustomizerDialog.this.doReset();
      }
    };

    JBasePanel main = new JBasePanel(new BorderLayout());
    main.setBorder(new EmptyBorder(12, 12, 12, 12));
    main.add(customizerPanel, BorderLayout.CENTER);
    content.add(main, BorderLayout.CENTER);

    /* button area */
    buttonArea = new JButtonPanel();

    /* prepare buttons, but do not insert into the area before (possible) set nodes */
    ResourceBundle bundle = BundleUtil.getBundle(NodeCustomizerDialog.class);
    okButton = new JButton(bundle.getString("CustomizerDialog.OK")); //$NON-NLS-1$
    cancelButton = new JButton(bundle.getString("CustomizerDialog.Cancel")); //$NON-NLS-1$
    editButton = new JxButton();
    editButton.setTextWithMnemonic(bundle.getString("CustomizerDialog.Edit")); //$NON-NLS-1$
    closeButton = new JButton(bundle.getString("CustomizerDialog.Close")); //$NON-NLS-1$
    helpButton = new JxButton();
    helpButton.setTextWithMnemonic(bundle.getString("CustomizerDialog.Help")); //$NON-NLS-1$

    // The area stays empty until updateState fills it, which first happens in setNodes.
    content.add(buttonArea, BorderLayout.SOUTH);

    /* properties */
    this.setModal(true);
    // This size holds only until setNodes calls pack.
    this.setSize(600, 500);

    /* listeners */
    this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    this.addWindowListener(new WindowAdapter() {

      /* (non-Javadoc)
       * @see java.awt.event.WindowAdapter#windowOpened(java.awt.event.WindowEvent)
       */
      @Override
      public void windowOpened(WindowEvent e) {
        // Initial focus goes to the panel rather than to the default button.
        customizerPanel.requestFocus();
      }

      /* (non-Javadoc)
       * @see java.awt.event.WindowAdapter#windowClosing(java.awt.event.WindowEvent)
       */
      @Override
      public void windowClosing(WindowEvent e) {
        doReset();
      }

      /* (non-Javadoc)
       * @see java.awt.event.WindowAdapter#windowClosed(java.awt.event.WindowEvent)
       */
      @Override
      public void windowClosed(WindowEvent e) {
        customizerPanel.dispose();
      }
    });

    ActionListener oac = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent ev) {
        doSave();
      }
    };
    okButton.addActionListener(oac);

    ActionListener cac = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent ev) {
        doReset();
      }
    };
    cancelButton.addActionListener(cac);
    // Cancel and Close share one listener, so both go through reset.
    closeButton.addActionListener(cac);

    editButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent ev) {
        edit();
      }
    });

    // By default, errors reported by the panel disable OK until the panel's setNodes decides
    // otherwise.
    customizerPanel.getErrorManager().registerComponentForDisabling(okButton);

    ((JComponent) content).registerKeyboardAction(cac, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

    // register help on the dialog
    JavaHelp javaHelp = TopManager.getDefault().getJavaHelp();
    javaHelp.enableHelpKey(getRootPane(), dialogHelpCtx);
    javaHelp.enableHelpOnButton(helpButton, dialogHelpCtx);
  }

  /**
   * Set nodes to customize, in edit mode.
   * 
   * @param nodes nodes the customizer shows
   */
  public void setNodes(Node[] nodes) {
    setNodes(nodes, true);
  }

  /**
   * Set nodes to customize.
   * 
   * @param nodes nodes the customizer shows
   * @param editAfter should be the panel in edit mode
   */
  public void setNodes(Node[] nodes, boolean editAfter) {
    // Order matters: the title is built from the panel's nodes after it has taken them, the
    // buttons are rebuilt before pack so the size includes them, and the dialog is placed after
    // pack so it is positioned using its final size.
    customizerPanel.setNodes(nodes, editAfter);
    setTitle(customizerPanel.getNodes());
    updateState();
    pack();
    setLocationRelativeTo(getOwner());
  }

  /**
   * Set panel title according to displayed nodes.
   * <p>
   * Based on shown nodes, the method creates dialog title.
   * For one node, there is string, for multiple nodes, there are 
   * comma separated titles of nodes.
   * 
   * @param nodes shown nodes in panel
   */
  private void setTitle(Node[] nodes) {
    StringBuffer nodeNames = new StringBuffer();
    for (int i=0; i<nodes.length; i++) {
      if (i > 0) {
        nodeNames.append(", "); //$NON-NLS-1$
      }
      // Nodes without a usable name get the untitled text. Names are joined with commas, e.g. "A,
      // B". An empty array yields an empty list inside the title.
      String title = nodes[i].getDisplayName();
      if (title == null || title.isEmpty()) {
        title = BundleUtil.getString(NodeCustomizerPanel.class, "NodeCustomizerPanel.untitled"); //$NON-NLS-1$
      }
      nodeNames.append(title);
    }
    setTitle(
      BundleUtil.getFormatedString(
        NodeCustomizerDialog.class,
        "CustomizerDialog.Title", //$NON-NLS-1$
        new Object[] { nodeNames.toString() }
      )
    );
  }

  /**
   * Show buttons according to state of editing nodes.
   * <p>
   * There may be the next 3 states:
   * <ul>
   *   <li>read-only - shows only Close button and Help button
   *   <li>editable - shows Save - OK, Cancel and Help button
   *   <li>not editable - shows Edit, Close and Help button
   * </ul> 
   */
  private void updateState() {
    // The row is rebuilt from scratch each time. Extra buttons go into named slots around the
    // standard buttons, and the default button (Enter) follows the mode: OK when editable, Edit
    // when editable on request, Close when read-only.
    JRootPane rp = getRootPane();

    // rebuild the button area
    buttonArea.removeAll();

    // before all buttons
    customizerPanel.addExtraButtons(buttonArea, "beforeAllButtons"); //$NON-NLS-1$

    if (customizerPanel.isEditable()) {
      /* if panel is modifiable- set OK and Cancel */
      customizerPanel.addExtraButtons(buttonArea, "beforeSaveOrOkButton"); //$NON-NLS-1$
      buttonArea.add(okButton);
      customizerPanel.addExtraButtons(buttonArea, "afterSaveOrOkButton"); //$NON-NLS-1$
      customizerPanel.addExtraButtons(buttonArea, "beforeResetOrCancelButton"); //$NON-NLS-1$
      buttonArea.add(cancelButton);
      customizerPanel.addExtraButtons(buttonArea, "afterResetOrCancelButton"); //$NON-NLS-1$

      rp.setDefaultButton(okButton);
    } else {
      /* if panel is non-modifiable - set Edit and Close */
      if (!customizerPanel.isReadOnly()) {
        customizerPanel.addExtraButtons(buttonArea, "beforeEditButton"); //$NON-NLS-1$
        buttonArea.add(editButton);
        customizerPanel.addExtraButtons(buttonArea, "afterEditButton"); //$NON-NLS-1$
        customizerPanel.addExtraButtons(buttonArea, "beforeCloseButton"); //$NON-NLS-1$
        buttonArea.add(closeButton);
        customizerPanel.addExtraButtons(buttonArea, "afterCloseButton"); //$NON-NLS-1$

        rp.setDefaultButton(editButton);
      } else {
        customizerPanel.addExtraButtons(buttonArea, "beforeCloseButton"); //$NON-NLS-1$
        buttonArea.add(closeButton);
        customizerPanel.addExtraButtons(buttonArea, "afterCloseButton"); //$NON-NLS-1$

        rp.setDefaultButton(closeButton);
      }
    }

    customizerPanel.addExtraButtons(buttonArea, "beforeHelpButton"); //$NON-NLS-1$
    buttonArea.add(helpButton);
    customizerPanel.addExtraButtons(buttonArea, "afterHelpButton"); //$NON-NLS-1$

    customizerPanel.addExtraButtons(buttonArea, "afterAllButtons"); //$NON-NLS-1$

    // Children of an already visible container changed, so layout and painting must be refreshed.
    buttonArea.revalidate();
    buttonArea.repaint();
  }

  /**
   * Dynamically set help in the dialog.
   * 
   * @param helpCtx the help context or <code>null</code> if no help
   *  is available.
   */
  protected void setHelpCtx(HelpCtx helpCtx) {
    // Both markers count as no specific help: the Help button is disabled, but help IDs still fall
    // back to the dialog's own context, so the help key keeps working.
    if ((helpCtx == HelpCtx.NO_HELP_AVAILABLE)
        || (helpCtx == HelpCtx.DEFAULT_HELP)) {
      helpCtx = null;
    }
    helpButton.setEnabled(helpCtx != null);

    if (helpCtx == null) {
      helpCtx = dialogHelpCtx;
    }

    JavaHelp.setHelpID(customizerPanel, helpCtx);
    JavaHelp.setHelpID(helpButton, helpCtx);
  }

  /**
   * Get return status code: RET_CANCEL (0, when dialog was cancelled) or
   * RET_OK (1, when dialog was confirmed). The state is stored after
   * the dialog was closed. If the dialog is not closed yet, returns RET_CANCEL.
   * 
   * @return return status code
   */
  public int getReturnStatus() {
    return returnStatus;
  }

  /**
   * Switch to edit mode.
   * 
   * @return <code>false</code> if preparing for editing was cancelled
   */
  private boolean edit() {
    // If preparation is cancelled, the panel stays non-editable and the buttons stay unchanged.
    try {
      customizerPanel.prepareForEditing();
    } catch (CancelException ce) {
      // cancelled, do nothing
      return false;
    }
    // Editability must be set before updateState, which reads it to choose the buttons.
    customizerPanel.setEditable(true);
    updateState();
    customizerPanel.requestFocus();
    return true;
  }

  /**
   * User pressed OK/Save button.
   * 
   * The button obtains focus in order to notify editor components, that they
   * have to accept their contents and return the focus.
   */
  private void doSave() {
    // Focus moves to OK first so that an editor holding uncommitted text commits it on focus loss.
    // The save is then queued with invokeLater so it runs after that focus change. If OK already
    // has focus, it saves at once. A failed or cancelled save leaves the dialog open.
    if (!okButton.hasFocus()) {
      // when save and changes in a text component, it will do delayed update
      // when it looses focus, so save must be pushed back to the event queue 
      okButton.requestFocus();
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          if (!save()) {
            return;
          }
          doClose(RET_OK);
        }
      });
    } else {
      if (!save()) {
        return;
      }
      doClose(RET_OK);
    }
  }

  /**
   * Save.
   * <p>
   * Potential errors are handled by the customizer.
   * 
   * @return <code>true</code> if saving was accepted, <code>false</code> if
   * was not accepted
   */
  private boolean save() {
    try {
      customizerPanel.save();
    } catch (SaveFailedException se) {
      return false;
    } catch (CancelException ce) {
      return false;
    }
    return true;
  }

  /**
   * User pressed Reset/Cancel button.
   * <p>
   * Reset or Cancel depends on the customizer panel state, and it is
   * resolved in <code>reset</code> method).
   * 
   * The button obtains focus in order to notify editor components, that they
   * have to accept their contents and return the focus.
   */
  private void doReset() {
    // Same focus-then-queue scheme as doSave, for pending edits before reset. The window close
    // box, Escape, Cancel and Close all end here, so a failed or cancelled reset keeps the dialog
    // open.
    if (!cancelButton.hasFocus()) {
      // when reset and changes in a text component, it will do delayed update
      // when it looses focus, so reset must be pushed back to the event queue 
      cancelButton.requestFocus();
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          if (!reset()) {
            return;
          }
          doClose(RET_CANCEL);
        }
      });
    } else {
      if (!reset()) {
        return;
      }
      doClose(RET_CANCEL);
    }
  }

  /**
   * Reset.
   * <p>
   * Potential errors are handled by the customizer.
   * 
   * @return <code>true</code> if resetting was accepted, <code>false</code> if
   * was not accepted
   */
  private boolean reset() {
    try {
      customizerPanel.reset();
    } catch (ResetFailedException re) {
      return false;
    } catch (CancelException ce) {
      return false;
    }
    return true;
  }

  /**
   * Dispose dialog.
   * 
   * @param retStatus set the return status of customizer dialog - RET_OK, RET_CANCEL
   */
  protected void doClose(int retStatus) {
    // The status is stored before hiding because hiding a modal dialog returns control to the
    // caller of setVisible(true), which then reads getReturnStatus.
    returnStatus = retStatus;
    this.setVisible(false);
    // Disposing fires windowClosed, which disposes the customizer panel.
    this.dispose();
  }

  /* (non-Javadoc)
   * @see java.awt.Window#setLocationRelativeTo(java.awt.Component)
   */
  @Override
  public void setLocationRelativeTo(Component c) {
    super.setLocationRelativeTo(c);

    /* if the dialog is placed at the same location as the
     * component, then go right and down for 10, 20
     */
    if (c != null) {
      Point pt = this.getLocation();
      // When centring leaves the dialog exactly at the component's location, it is shifted so both
      // remain distinguishable, e.g. (100,100) becomes (110,120).
      if (pt.equals(c.getLocation())) {
        pt.translate(10, 20);
        this.setLocation(pt);
      }
    }
  }
}
