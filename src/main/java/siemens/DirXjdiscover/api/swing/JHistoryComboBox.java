package siemens.DirXjdiscover.api.swing;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.forms.layout.Sizes;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.ComboBoxEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.MutableComboBoxModel;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import siemens.DirXjdiscover.api.settings.Settings;
import siemens.DirXjdiscover.api.settings.SettingsManager;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.ErrorLogger;

import solutions.dirx.common.ui.color.DefaultColor;

/**
 * A JHistoryComboBox is a JComboBox that keeps a history of the added items.
 * 
 * History items can be listed and deleted by opening the list and
 * selecting the bottom-most item, which opens a dialog to clear the history.
 * 
 * By setting settingsName and settingsKey the history will be saved to the
 * users settings and read from there again.
 */
public class JHistoryComboBox extends JxComboBox {
  /**
   * default maximum history size is {@value}
   */
  public static final int DEFAULT_MAXIMUM_HISTORY_SIZE = 10;

  /**
   * The renderer and configureEditor compare against this exact instance by reference, not by
   * equals.
   */
  private static String CLEAR_ITEM =
      BundleUtil.getString(JHistoryComboBox.class, "JHistoryComboBox.clearHistory");

  /**
   * Initialize the combo box (set maximumRows to 12 and add a custom
   * listCell-Renderer).
   */
  public JHistoryComboBox() {
    super();
    this.setEnableMinimumWidth(true);
    this.setMaximumRowCount(12);
    this.setRenderer(new DefaultListCellRenderer() {
      private Border origBorder;

      @Override
      public Component getListCellRendererComponent(JList list, Object value, int index,
          boolean isSelected, boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected,
            cellHasFocus);
        // The first border is kept so that later calls wrap this one and the compound border never
        // nests.
        if (origBorder == null) {
          origBorder = getBorder();
        }
        // An index of -1 is the combo's own display cell. The separator line is drawn only for the
        // clear entry inside the open list.
        Border border =
            value == CLEAR_ITEM && index >= 0 ? new CompoundBorder(new MatteBorder(1,
                0, 0, 0, DefaultColor.GRAY), origBorder) : origBorder;
        if (border != getBorder()) {
          setBorder(border);
        }
        return this;
      }
    });
    this.addPopupMenuListener(new PopupMenuListener() {
      public void popupMenuCanceled(PopupMenuEvent e) {}

      public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        // The clear entry lives only while the list is open, so it never stays in the model or in
        // the saved history.
        removeItem(CLEAR_ITEM);
      }

      public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        // It is removed first so that reopening does not add it twice. It is added only when there
        // is some history to clear.
        removeItem(CLEAR_ITEM);
        if (getItemCount() > 0) {
          addItem(CLEAR_ITEM);
        }
      }
    });
  }

  @Override
  public void configureEditor(ComboBoxEditor anEditor, Object anItem) {
    // Choosing the clear entry reaches this method. The dialog is opened later instead, and the
    // entry never appears in the editor.
    if (anItem == CLEAR_ITEM) {
      // open the clear dialog on the event queue instead of showing the item
      // in the editor
      EventQueue.invokeLater(new Runnable() {
        public void run() {
          Window owner = JBaseDialog.ownerWindowForComponent(JHistoryComboBox.this);
          ClearHistoryDialog dlg;
          // The dialog constructor to use depends on whether the owner window is a Dialog or a
          // Frame.
          if (owner instanceof Dialog) {
            dlg = new ClearHistoryDialog((Dialog) owner);
          } else {
            dlg = new ClearHistoryDialog((Frame) owner);
          }
          dlg.show();
        }
      });
    } else {
      super.configureEditor(anEditor, anItem);
    }
  }

  private class ClearHistoryDialog extends JBaseDialog implements
      ListSelectionListener {
    private boolean selectionEmpty = true;
    private JCheckList itemsList;

    private ClearHistoryDialog(Frame owner) {
      super(owner);
    }

    private ClearHistoryDialog(Dialog owner) {
      super(owner);
    }

    @Override
    protected void dialogInit() {
      super.dialogInit();
      // itemsList is assigned in initComponents, which must have run by now, or this line throws a
      // NullPointerException.
      itemsList.addListCheckSelectionListener(this);
      // nothing is checked yet, so the dialog starts with an error
      ErrorManager.findErrorManager(itemsList).addError();
      int itemCount = JHistoryComboBox.this.getItemCount();
      DefaultListModel model = new DefaultListModel();
      for (int i = 0; i < itemCount; i++) {
        model.addElement(JHistoryComboBox.this.getItemAt(i));
      }
      itemsList.setModel(model);
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
      // The error count changes only when the checks go from none to some or back, so addError and
      // removeError stay balanced. One error is registered while nothing is checked.
      if (itemsList.getCheckSelectionModel().isSelectionEmpty() == this.selectionEmpty) {
        return;
      }
      this.selectionEmpty = !this.selectionEmpty;
      ErrorManager errorManager = ErrorManager.findErrorManager(itemsList);
      if (this.selectionEmpty) {
        errorManager.addError();
      } else {
        errorManager.removeError();
      }
    }

    @Override
    protected void okButtonActionPerformed(ActionEvent e) {
      Object[] selectedValues = itemsList.getCheckSelectedValues();
      for (int i = 0; i < selectedValues.length; i++) {
        JHistoryComboBox.this.removeItem(selectedValues[i]);
      }
      // Saving right away keeps the stored history the same as the shortened list.
      JHistoryComboBox.this.writeSettings();
      super.okButtonActionPerformed(e);
    }

    @Override
    protected void initComponents() {
      ResourceBundle bundle =
          java.util.ResourceBundle.getBundle("siemens.DirXjdiscover.api.swing.Bundle");
      JxLabel itemsLabel = new JxLabel();
      JScrollPane itemsScrollPane = new JScrollPane();
      itemsList = new JCheckList();
      CellConstraints cc = new CellConstraints();

      setModal(true);
      setTitle(bundle.getString("JHistoryComboBox.clearHistoryDialog.title"));
      Container contentPanel = getContentPanel();
      // One column at least 200dlu wide; the label row, a gap, then a list row that fills the rest
      // of the height.
      contentPanel.setLayout(new FormLayout(
          ColumnSpec.decodeSpecs("max(default;200dlu):grow"),
          new RowSpec[] {
              FormFactory.DEFAULT_ROWSPEC, FormFactory.LINE_GAP_ROWSPEC,
              new RowSpec(RowSpec.FILL, Sizes.DEFAULT, 1)
          }));

      itemsLabel.setLabelFor(itemsList);
      itemsLabel.setTextWithMnemonic(bundle.getString("JHistoryComboBox.itemsLabel.textWithMnemonic"));
      contentPanel.add(itemsLabel, cc.xy(1, 1));
      itemsList.setVisibleRowCount(12);
      itemsScrollPane.setViewportView(itemsList);
      contentPanel.add(itemsScrollPane, cc.xy(1, 3));
      pack();
      setLocationRelativeTo(getOwner());
    }
  }

  private int maximumHistorySize = 10;

  /**
   * Sets the maximum count of entries in the combo box. Default is 10.
   */
  public void setMaximumHistorySize(int maximumHistorySize) {
    this.maximumHistorySize = maximumHistorySize;
  }

  /**
   * Gets the maximum history size.
   * 
   * @see #setMaximumHistorySize(int)
   */
  public int getMaximumHistorySize() {
    return this.maximumHistorySize;
  }

  private String settingsName;

  /**
   * Sets the settings name for persistency of the history. It is the profile
   * name within the users' settings. If both the settings name and the settings
   * key are set, then writing a setting succeeds. By default, it is
   * <code>null</code> and no settings are written.
   *
   * @see #setSettingsKey(String)
   */
  public void setSettingsName(String settingsName) {
    this.settingsName = settingsName;
    // readSettings clears all items before it checks name and key. Setting only one of the two
    // leaves the box empty, and setting both reads the settings twice.
    readSettings();
  }

  /**
   * Gets the settings name for persistency of the history.
   * 
   * @see #setSettingsName(String)
   */
  public String getSettingsName() {
    return this.settingsName;
  }

  private String settingsKey;

  /**
   * Gets the settings key of the settings that defines the persistance.
   * 
   * @see #setSettingsKey(String)
   */
  public String getSettingsKey() {
    return this.settingsKey;
  }

  /**
   * Sets the settings key for persistency of the history. It must be the
   * unique identifier for a list of the history. By default, it is
   * <code>null</code> and no settings are written.
   * 
   * @see #setSettingsName(String)
   */
  public void setSettingsKey(String settingsKey) {
    this.settingsKey = settingsKey;
    readSettings();
  }

  private boolean isInAddHistory = false;

  /**
   * Adds the passed String to the history and selects it.
   * 
   * @param value
   *          the passed String
   */
  public void addToHistory(String value) {
    addToHistory(value, true);
  }

  /**
   * Adds the passed String to the history. If maximumHistorySize is exceeded,
   * the oldest entries are dropped.
   *
   * @param value
   *          the passed String
   * @param setSelection
   *          not evaluated, the new value is always selected
   */
  public void addToHistory(String value, boolean setSelection) {
    if (value == null || value.trim().length() == 0) {
      return;
    }
    // Setting the model and the selection below fires events that can call back into this method;
    // the flag makes such nested calls return at once.
    if (this.isInAddHistory) {
      return;
    }

    this.isInAddHistory = true;

    // The value is stored trimmed; a value of blanks was already rejected by the empty check.
    String selectedValue = value.trim();
    if (this.getModel() instanceof MutableComboBoxModel) {
      try {
        // add the new element at the beginning
        MutableComboBoxModel newModel =
            (MutableComboBoxModel) this.getModel().getClass().newInstance();
        newModel.addElement(selectedValue);

        // The new value sits at index 0 and at most maximumHistorySize - 1 old entries follow. The
        // bound counts scanned items, not copied ones: with a size of 10 and a duplicate among the
        // first 9, only 8 old items are kept, giving 9 entries in all.
        for (int i = 0; i < this.getItemCount()
            && i < this.maximumHistorySize - 1; i++) {
          // process current elements, but remove duplicates
          if (!this.getItemAt(i).equals(selectedValue)) {
            newModel.addElement(this.getItemAt(i));
          }
        }

        this.setModel(newModel);
      } catch (InstantiationException ex1) {
        ErrorLogger.error("Could not create new ComboBoxModel", ex1);
        this.isInAddHistory = false;
        return;
      } catch (IllegalAccessException ex2) {
        ErrorLogger.error("Could not create new ComboBoxModel", ex2);
        this.isInAddHistory = false;
        return;
      }
    }
    // trigger selection handlers
    this.setSelectedItem(selectedValue);
    this.writeSettings();

    this.isInAddHistory = false;
  }

  /**
   * Removes the passed String from the history.
   * 
   * @param value
   *          the passed String
   */
  public void removeFromHistory(String value) {
    this.removeItem(value);
    this.writeSettings();
  }

  private void writeSettings() {
    if (this.settingsName != null && this.settingsKey != null) {
      Settings settings = SettingsManager.getUserSettings(this.settingsName, true);
      if (settings == null) {
        return;
      }
      String[] items = new String[this.getItemCount()];
      for (int i = 0; i < items.length; i++) {
        // Every item must be a String, or this cast throws.
        items[i] = (String) this.getItemAt(i);
      }
      settings.setStringArray(this.settingsKey, items);
      settings.flush();
    }
  }

  private void readSettings() {
    // save current selection
    Object oldSelectedItem = getSelectedItem();
    // clear selection and combo items
    this.setSelectedItem(null);
    this.removeAllItems();
    if (this.settingsName != null && this.settingsKey != null) {
      Settings settings = SettingsManager.getUserSettings(this.settingsName, true);
      if (settings == null) {
        // The items are already cleared, so the box stays empty when no settings are available.
        return;
      }
      String[] history = settings.getStringArray(this.settingsKey);
      if (history != null) {
        Object newSelectedItem = null;
        for (int i = 0; i < history.length; i++) {
          this.addItem(history[i]);
          // The old selection comes back only if the stored history still holds an equal entry.
          // Otherwise the first entry is selected.
          if (oldSelectedItem != null && oldSelectedItem.equals(history[i])) {
            newSelectedItem = history[i];
          }
        }
        // restore selection
        if (newSelectedItem != null) {
          setSelectedItem(newSelectedItem);
        } else {
          setSelectedIndex(0);
        }
      }
    }
  }

}
