package siemens.DirXjdiscover.api.swing;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.ResourceBundle;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import siemens.DirXjdiscover.api.util.BundleUtil;

/**
 * The <code>JItemSelector</code> is an item selection component. It is mainly a wrapper for two
 * <code>DefaultListModel</code> objects displayed side by side in two <code>JxList</code> controls, the available items
 * on the left and the selected items on the right, with buttons in between to move items from one list to the other.
 * The items can be displayed via the <code>ListCellRenderer</code> implementation defined by using the
 * <code>setListCellRenderer()</code> method. Sorting by a <code>DisplayNameComparator</code> implementation is possible
 * by passing it to the constructor. If the <code>userOrderingMode</code> is enabled the selected items list is not
 * sorted and keeps the order in which the items were added.
 */
public class JItemSelector
        extends JComponent {


    private final JxLabel availableItemsListLabel;
    private final JScrollPane availableItemsListScrollPane;
    private final JxList availableItemsList;
    private final JPanel buttonPanel;
    private final JxButton selectedItemsAddButton;
    private final JxButton selectedItemsAddAllButton;
    private final JxButton selectedItemsDelButton;
    private final JxButton selectedItemsDelAllButton;
    private final JxLabel selectedItemsListLabel;
    private final JScrollPane selectedItemsListScrollPane;
    private final JxList selectedItemsList;
    private final JPanel orderingButtonPanel;
    private final JBeanButton upButton;
    private final JBeanButton downButton;

    private final transient DisplayNameComparator displayNameComparator;
    /**
     * Read only when a selected items model is created, so a change affects only models built
     * afterwards.
     */
    boolean userOrderingMode;

    private DefaultListModel availableItemsListModel;
    private DefaultListModel selectedItemsListModel;
    /**
     * Kept so setSelectedItems can rebuild the available list from the full set of items.
     */
    private transient Object[] availableItems;                  // copy of the array passed to setAvailableItems()


    /**
     * The Default Constructor creates the components without a <code>DisplayNameComparator</code>.
     */
    public JItemSelector() {
        this(null);
    }

    /**
     * The Constructor with passed <code>Comparator</code> performs the sorting of the available and selected items.
     *
     * @param displayNameComparator A <code>DisplayNameComparator</code> implementation to sort the available and
     *                              selected item lists. If a value of <code>null</code> is passed the list models are
     *                              created without a comparator.
     */
    public JItemSelector(DisplayNameComparator displayNameComparator) {
        this(displayNameComparator, false);
    }

    /**
     * The Constructor with passed Comparator performs the sorting of the available and selected items.
     *
     * @param displayNameComparator A <code>DisplayNameComparator</code> implementation to sort the available and
     *                              selected item lists. If a value of <code>null</code> is passed the list models are
     *                              created without a comparator.
     * @param userOrderingMode      If enabled the selected items are not sorted and keep the order in which they were
     *                              added; the sorting is then only performed on the available items.
     */
    public JItemSelector(DisplayNameComparator displayNameComparator, boolean userOrderingMode) {
        this.displayNameComparator = displayNameComparator;
        this.userOrderingMode = userOrderingMode;

        availableItemsListLabel = new JxLabel();
        availableItemsList = new JxList();
        availableItemsListScrollPane = new JScrollPane(availableItemsList);
        buttonPanel = new JPanel();
        selectedItemsAddButton = new JxButton();
        selectedItemsAddAllButton = new JxButton();
        selectedItemsDelButton = new JxButton();
        selectedItemsDelAllButton = new JxButton();
        selectedItemsListLabel = new JxLabel();
        selectedItemsList = new JxList();
        selectedItemsListScrollPane = new JScrollPane(selectedItemsList);
        orderingButtonPanel = new JPanel();
        upButton = new JBeanButton();
        downButton = new JBeanButton();

        // All components must already exist here, because initUIComponents wires them to each
        // other through listeners.
        initUIComponents();
        updateUIComponents();
    }


    /**
     * Returns the stored clone itself, not a further copy.
     */
    public Object[] getAvailableItems() {
        return availableItems;
    }

    /**
     * The array is cloned, so later changes to the caller's array do not reach the component. The
     * selected list is left as it is. A null array leaves an empty available list and makes
     * getAvailableItems return null.
     */
    public void setAvailableItems(Object[] items) {
        DefaultListModel newAvailableItemListModel;

        if (null != items) {
            availableItems = items.clone();
            newAvailableItemListModel = createAvailableItemsListModel(availableItems);
        } else {
            availableItems = null;
            newAvailableItemListModel = new SortedListModel();
        }
        availableItemsListModel = newAvailableItemListModel;
        availableItemsList.setModel(availableItemsListModel);
        invalidate();
    }

    /**
     * Returns null rather than an empty array when nothing is selected. The items come in display
     * order, which in user ordering mode is the order set by the user.
     */
    public Object[] getSelectedItems() {
        int selItemCount = selectedItemsListModel.getSize();
        Object[] selItems = null;

        if (selItemCount > 0) {
            selItems = new Object[selItemCount];
            for (int i = 0; i < selItemCount; i++) {
                selItems[i] = selectedItemsListModel.getElementAt(i);
            }
        }
        return selItems;
    }

    /**
     * The available list is rebuilt from the full array stored by setAvailableItems, so any
     * earlier moves are discarded. Each passed item is then taken out of it. An item that is not
     * among the available items is still added to the selected list, because removeElement then
     * changes nothing. If no available items are set, the available list ends up empty.
     */
    public void setSelectedItems(Object[] items) {
        DefaultListModel newSelItemsListModel = createNewSelectedItemsListModel();
        DefaultListModel newAvailableItemsListModel = createAvailableItemsListModel(availableItems);

        // Move every passed item from the newly created available items list model to the new selected items list
        // model. Nothing has to be moved for a null items list.
        if (null != items) {
            for (Object item : items) {
                // Remove one element of the items list from the new available items list model and add it to the new
                // selected items list model
                newAvailableItemsListModel.removeElement(item);
                newSelItemsListModel.addElement(item);
            }
        }
        // Change the list model for the available items list and the selected items list
        availableItemsListModel = newAvailableItemsListModel;
        availableItemsList.setModel(availableItemsListModel);
        selectedItemsListModel = newSelItemsListModel;
        selectedItemsList.setModel(selectedItemsListModel);

        invalidate();
    }

    public String getAvailableItemsLabel() {
        return availableItemsListLabel.getTextWithMnemonic();
    }

    public void setAvailableItemsLabel(String text) {
        availableItemsListLabel.setTextWithMnemonic(text);
    }

    public String getSelectedItemsLabel() {
        return selectedItemsListLabel.getTextWithMnemonic();
    }

    public void setSelectedItemsLabel(String text) {
        selectedItemsListLabel.setTextWithMnemonic(text);
    }

    public boolean isShowAddAllButton() {
        return selectedItemsAddAllButton.isVisible();
    }

    public void setShowAddAllButton(boolean visible) {
        selectedItemsAddAllButton.setVisible(visible);
    }

    public boolean isShowRemoveAllButton() {
        return selectedItemsDelAllButton.isVisible();
    }

    public void setShowRemoveAllButton(boolean visible) {
        selectedItemsDelAllButton.setVisible(visible);
    }

    public int getVisibleRowCount() {
        return availableItemsList.getVisibleRowCount();
    }

    /**
     * Both lists get the same row count, so getVisibleRowCount reads it from the available list
     * alone.
     */
    public void setVisibleRowCount(int visibleRowCount) {
        availableItemsList.setVisibleRowCount(visibleRowCount);
        selectedItemsList.setVisibleRowCount(visibleRowCount);
    }

    public ListCellRenderer getListCellRenderer() {
        return availableItemsList.getCellRenderer();
    }

    /**
     * One renderer instance is shared by both lists, and the getter reads it back from the
     * available list.
     */
    public void setListCellRenderer(ListCellRenderer listCellRenderer) {
        availableItemsList.setCellRenderer(listCellRenderer);
        selectedItemsList.setCellRenderer(listCellRenderer);
    }

    /**
     * The ordering panel's own visibility is not changed here; only the up and down buttons inside
     * it are hidden.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // Hide the available items list and all buttons when disabled; the selected items list stays visible and is
        // only disabled.
        availableItemsListScrollPane.setVisible(enabled);
        availableItemsListLabel.setVisible(enabled);
        availableItemsList.setVisible(enabled);
        selectedItemsAddButton.setVisible(enabled);
        selectedItemsAddAllButton.setVisible(enabled);
        selectedItemsDelButton.setVisible(enabled);
        selectedItemsDelAllButton.setVisible(enabled);
        selectedItemsList.setEnabled(enabled);
        upButton.setVisible(enabled);
        downButton.setVisible(enabled);
    }

    //
    // UI definitions
    //
    private void initUIComponents() {
        GridBagConstraints gridBagConstraints;

        setLayout(new GridBagLayout());

        final ResourceBundle bundle = BundleUtil.getBundle(JItemSelector.class);

        // Define JxList instances as reciprocal list boxes
        availableItemsList.setOppositeList1(selectedItemsList);
        selectedItemsList.setOppositeList1(availableItemsList);

        // Add the available items label
        availableItemsListLabel.setTextWithMnemonic(bundle.getString("JItemSelector.availableItemsListLabel.text"));
        // setLabelFor lets the label's mnemonic move the focus to the list.
        availableItemsListLabel.setLabelFor(availableItemsList);
        add(availableItemsListLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                                            GridBagConstraints.NONE, new Insets(0, 0, 6, 0), 0, 0));

        // Add a listener that enables the add button while available items are selected
        availableItemsList.addListSelectionListener(e -> {
            // -1 means nothing is selected in the available list.
            if (-1 != availableItemsList.getSelectedIndex()) {
                selectedItemsList.clearSelection();
                selectedItemsAddButton.setEnabled(true);
                selectedItemsDelButton.setEnabled(false);
            } else {
                selectedItemsAddButton.setEnabled(false);
            }
        });

        // Only a left-button double click moves the clicked selection, tested on release.
        availableItemsList.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                if ((SwingUtilities.isLeftMouseButton(e) == true)
                    && (e.getClickCount() == 2)
                   ) {
                    addSelectionFromAllAttrListToSelAttrList();
                }
            }
        });

        // Add the available items scroll pane
        gridBagConstraints = new GridBagConstraints(
                0, 1, 1, 1, 0.5, 0.5, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0);
        // Column layout: 0 available list, 1 add/remove buttons, 2 selected list, 3 up/down
        // buttons. Both lists have weight 0.5, so they share extra width and height equally.
        add(availableItemsListScrollPane, gridBagConstraints);

        // Create the add and remove button panel for the entries of the selected entries list and add this panel
        // between the two lists
        buttonPanel.setLayout(new GridBagLayout());

        selectedItemsAddButton.setTextWithMnemonic(bundle.getString("JItemSelector.selectedItemsAddButton.text"));
        // Starts disabled until the selection listener sees an item selected in the available
        // list.
        selectedItemsAddButton.setEnabled(false);
        selectedItemsAddButton.addActionListener(e -> {
            addSelectionFromAllAttrListToSelAttrList();
        });
        buttonPanel.add(selectedItemsAddButton, new GridBagConstraints(
                0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(
                0, 6, 6, 6), 0, 0));

        selectedItemsAddAllButton.setTextWithMnemonic(bundle.getString("JItemSelector.selectedItemsAddAllButton.text"));
        selectedItemsAddAllButton.addActionListener(e -> {
            addAllFromAllAttrListToSelAttrList();
        });
        buttonPanel.add(selectedItemsAddAllButton, new GridBagConstraints(
                0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(
                0, 6, 6, 6), 0, 0));

        selectedItemsDelButton.setTextWithMnemonic(bundle.getString("JItemSelector.selectedItemsDelButton.text"));
        selectedItemsDelButton.setEnabled(false);
        selectedItemsDelButton.addActionListener(e -> {
            addSelectionFromSelAttrListToAllAttrList();
        });
        buttonPanel.add(selectedItemsDelButton,
                        new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                               new Insets(0, 6, 6, 6), 0, 0)
        );

        selectedItemsDelAllButton.setTextWithMnemonic(bundle.getString("JItemSelector.selectedItemsDelAllButton.text"));
        selectedItemsDelAllButton.addActionListener(e -> {
            addAllFromSelAttrListToAllAttrList();
        });
        buttonPanel.add(selectedItemsDelAllButton,
                        new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                               new Insets(0, 6, 0, 6), 0, 0)
        );

        add(buttonPanel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.5
                , GridBagConstraints.SOUTH, GridBagConstraints.VERTICAL, new Insets(
                        0, 0, 0, 0), 0, 0));

        // Add the selected items label
        selectedItemsListLabel.setTextWithMnemonic(bundle.getString("JItemSelector.availableItemsListLabel.selectedItemsListLabel.text"));
        selectedItemsListLabel.setLabelFor(selectedItemsList);
        add(selectedItemsListLabel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                                           GridBagConstraints.NONE, new Insets(0, 0, 6, 0), 0, 0));

        // Establish as default empty sorted list model
        selectedItemsListModel = new SortedListModel();
        selectedItemsList.setModel(selectedItemsListModel);

        // Add a listener that enables the remove and up/down buttons according to the selected items
        selectedItemsList.addListSelectionListener(e -> {
                int[] selection = selectedItemsList.getSelectedIndices();

                if (null != selection && selection.length > 0) {
                    // Each list clears the other list's selection, so at most one list holds a
                    // selection at a time. As a result the add and remove buttons are never
                    // enabled together.
                    availableItemsList.clearSelection();
                    selectedItemsAddButton.setEnabled(false);
                    selectedItemsDelButton.setEnabled(true);
                    upButton.setEnabled(false);
                    downButton.setEnabled(false);

                    // Up pressing possibility
                    if (selection[0] != 0) {
                        upButton.setEnabled(true);
                    }
                    // Down pressing possibility
                    if (selection[selection.length - 1] != selectedItemsListModel.getSize() - 1) {
                        downButton.setEnabled(true);
                    }
                } else {
                    upButton.setEnabled(false);
                    downButton.setEnabled(false);
                    selectedItemsDelButton.setEnabled(false);
                }
            }
        );

        selectedItemsList.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                if ((SwingUtilities.isLeftMouseButton(e) == true)
                    && (e.getClickCount() == 2)
                   ) {
                    addSelectionFromSelAttrListToAllAttrList();
                }
            }
        });

        // Add the selected items scroll pane
        gridBagConstraints = new GridBagConstraints(
                2, 1, 1, 1, 0.5, 0.5, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0);
        add(selectedItemsListScrollPane, gridBagConstraints);

        // Create the up/down panel for the entries of the selected entries list and add it right of the selected list
        orderingButtonPanel.setLayout(new GridBagLayout());
        orderingButtonPanel.setVisible(false);

        upButton.setIcon(IconCache.getIcon("siemens/DirXjdiscover/api/resources/beans/moveup.gif"));
        upButton.setToolTipText(bundle.getString("JItemSelector.upButton.toolTipText"));
        upButton.setEnabled(false);
        // getSelectedIndices returns ascending indices, and each item is moved one place up in
        // that order, so the selected items keep their relative order. Example: A B C D with C and
        // D selected (2, 3) becomes A C B D, then A C D B, with the selection at 1, 2. Index 0
        // must not be selected, because that item would be inserted at -1; the selection listener
        // only enables this button when the first selected index is not 0.
        upButton.addActionListener(e -> {
                int[] itemIndices = selectedItemsList.getSelectedIndices();

                // Collects the new indices of the moved entries to restore the selection afterwards
                int[] selectionIndices = new int[itemIndices.length];

                // Decrement index of each selected element but keep the order of the selected elements
                for (int i = 0; i < itemIndices.length; i++) {
                    Object item = selectedItemsListModel.getElementAt(itemIndices[i]);
                    selectedItemsListModel.removeElement(item);
                    selectedItemsListModel.add(itemIndices[i] - 1, item);
                    selectionIndices[i] = itemIndices[i] - 1;
                }

                // Set the selection of the moved entries again and make the first selected entry visible
                selectedItemsList.setSelectedIndices(selectionIndices);
                // The selection is never empty here because the button is only enabled with a
                // non-empty selection, so index 0 of the array exists.
                selectedItemsList.ensureIndexIsVisible(selectionIndices[0]);
            }
        );
        orderingButtonPanel
                .add(upButton, new GridBagConstraints(
                        0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(
                        0, 0, 6, 0), 0, 0));

        downButton.setIcon(IconCache.getIcon("siemens/DirXjdiscover/api/resources/beans/movedown.gif"));
        downButton.setToolTipText(bundle.getString("JItemSelector.downButton.toolTipText"));
        downButton.setEnabled(false);
        // Removing every selected item before reinserting any keeps the remaining indices valid.
        // The removal runs from the highest index down, so each removal only shifts entries that
        // were already taken out. The reinsertion runs upwards at the old index plus one. Example:
        // A B C D with B and C selected (indices 1, 2) gives A D after removal, then A D B, then A
        // D B C, with the selection moved to 2, 3.
        downButton.addActionListener(e -> {
                int[] itemIndices = selectedItemsList.getSelectedIndices();

                // Collects the new indices of the moved entries to restore the selection afterwards
                int[] selectionIndices = new int[itemIndices.length];

                Object[] selectedObjects = new Object[itemIndices.length];

                // Unlike the upButton listener all selected objects are removed first (in reverse order) and then
                // reinserted, so an additional objects array is needed.
                int i;

                // Remove the selected elements and compute their incremented indices
                for (i = itemIndices.length - 1; i >= 0; i--) {
                    selectedObjects[i] = selectedItemsListModel.getElementAt(itemIndices[i]);
                    selectedItemsListModel.removeElement(selectedObjects[i]);
                    selectionIndices[i] = itemIndices[i] + 1;
                }

                // Reinsert the just selected and deleted objects in the same order as before
                for (i = 0; i < selectedObjects.length; i++) {
                    selectedItemsListModel.add(itemIndices[i] + 1, selectedObjects[i]);
                }

                // Set the selection of the moved entries again and make the first selected entry visible
                selectedItemsList.setSelectedIndices(selectionIndices);
                // The selection is never empty here because the button is only enabled with a
                // non-empty selection, so index 0 of the array exists.
                selectedItemsList.ensureIndexIsVisible(selectionIndices[0]);
            }
        );
        orderingButtonPanel
                .add(downButton, new GridBagConstraints(
                        0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(
                        0, 0, 0, 0), 0, 0));

        add(orderingButtonPanel,
            new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(
                    0, 6, 0, 0), 0, 0));

    }

    // Set the sort mode dependent on the "userOrderingMode" of the selected items object
    private void updateUIComponents() {
        // Create an empty selected items list model based on the current ordering set
        DefaultListModel newListModel = createNewSelectedItemsListModel();

        // Copy the selected items from the current selected items model to the new created empty selected items model.
        ListModel listModel = selectedItemsList.getModel();
        for (int i = 0; i < listModel.getSize(); i++) {
            newListModel.addElement(listModel.getElementAt(i));
        }
        // Save the new selected items model into the component
        selectedItemsListModel = newListModel;
        selectedItemsList.setModel(newListModel);

        // Finally show or hide the order buttons on the selected items list dependent on the user ordering mode
        orderingButtonPanel.setVisible(userOrderingMode);
    }

    private void addAllFromAllAttrListToSelAttrList() {
        // No available model exists until setAvailableItems or a move has created one, so there is
        // nothing to add.
        if (null == availableItemsListModel) {
            return;
        }

        DefaultListModel newSelectedItemsListModel = createNewSelectedItemsListModel();

        // The old selected items are copied first, so in user ordering mode they keep their
        // positions ahead of the newly added items.
        copyListModelContent(selectedItemsListModel, newSelectedItemsListModel);
        copyListModelContent(availableItemsListModel, newSelectedItemsListModel);
        // Set the newly created list containing the old selected items and the old available items as selected items
        // list. In the user ordering mode the order of the old selected items is kept, otherwise the new model sorts
        // them.
        selectedItemsListModel = newSelectedItemsListModel;
        selectedItemsList.setModel(selectedItemsListModel);

        // Clear all elements from the available items model
        availableItemsListModel.clear();
        // Update the add all and remove all buttons
        selectedItemsAddAllButton.setEnabled(false);
        selectedItemsDelAllButton.setEnabled(true);
    }            // void addAllFromAllAttrListToSelAttrList()

    private void addAllFromSelAttrListToAllAttrList() {
        // A fresh model is built instead of adding to the old one. The union of both lists then
        // goes through the available list's sorting.
        DefaultListModel newAvailableItemsListModel = createAvailableItemsListModel();

        copyListModelContent(selectedItemsListModel, newAvailableItemsListModel);
        if (null != availableItemsListModel) {
            copyListModelContent(availableItemsListModel, newAvailableItemsListModel);
        }
        availableItemsListModel = newAvailableItemsListModel;
        availableItemsList.setModel(availableItemsListModel);

        // Clear all elements from the selected items model
        selectedItemsListModel.clear();
        // Update the add all and remove all buttons
        selectedItemsAddAllButton.setEnabled(true);
        selectedItemsDelAllButton.setEnabled(false);
    }            // void addAllFromSelAttrListToAllAttrList()

    /**
     * Fresh models are built for both lists and swapped in with setModel rather than changing the
     * current models in place. In user ordering mode the moved items are appended in the order
     * getSelectedValuesList returns them.
     */
    private void addSelectionFromAllAttrListToSelAttrList() {
        // Create new models for both lists; depending on the "userOrderingMode" the selected items model is either
        // sorted or keeps the order in which the items are added.
        DefaultListModel newSelItemsListModel = createNewSelectedItemsListModel();
        DefaultListModel newAvailableItemsListModel = createAvailableItemsListModel();

        // The available model is still null before setAvailableItems has been called.
        if (null != availableItemsListModel) {
            copyListModelContent(availableItemsListModel, newAvailableItemsListModel);
        }
        copyListModelContent(selectedItemsListModel, newSelItemsListModel);
        // Move the selected available items to the new selected items model
        for (Object selectedValue : availableItemsList.getSelectedValuesList()) {
            newAvailableItemsListModel.removeElement(selectedValue);
            newSelItemsListModel.addElement(selectedValue);
        }

        // Set the new models for the available items list and the selected items list
        availableItemsListModel = newAvailableItemsListModel;
        availableItemsList.setModel(availableItemsListModel);
        selectedItemsListModel = newSelItemsListModel;
        selectedItemsList.setModel(selectedItemsListModel);

        // Update the remove all button
        selectedItemsDelAllButton.setEnabled(true);
    }            // void addSelectionFromAllAttrListToSelAttrList()

    private void addSelectionFromSelAttrListToAllAttrList() {
        // Create new models for both lists; depending on the "userOrderingMode" the selected items model is either
        // sorted or keeps the current order.
        DefaultListModel newSelectedItemsListModel = createNewSelectedItemsListModel();
        DefaultListModel newAvailableItemsListModel = createAvailableItemsListModel();

        // The available model is still null before setAvailableItems has been called.
        if (null != availableItemsListModel) {
            copyListModelContent(availableItemsListModel, newAvailableItemsListModel);
        }
        copyListModelContent(selectedItemsListModel, newSelectedItemsListModel);
        // Move the selected items back to the new available items model
        for (Object selectedValue : selectedItemsList.getSelectedValuesList()) {
            newSelectedItemsListModel.removeElement(selectedValue);
            newAvailableItemsListModel.addElement(selectedValue);
        }

        // Set the new models for the available items list and the selected items list
        availableItemsListModel = newAvailableItemsListModel;
        availableItemsList.setModel(availableItemsListModel);
        selectedItemsListModel = newSelectedItemsListModel;
        selectedItemsList.setModel(selectedItemsListModel);

        // Update the add all button
        selectedItemsAddAllButton.setEnabled(true);
    }            // void addSelectionFromSelAttrListToAllAttrList()

    // ---------------------------------------------------
    // Help methods for code factorization and centrality
    // ---------------------------------------------------
    private DefaultListModel createNewSelectedItemsListModel() {
        if (userOrderingMode) {
            return new DefaultListModel<>();
        } else if (null != displayNameComparator) {
            return new SortedListModel(displayNameComparator);
        } else {
            return new SortedListModel();
        }
    }

    private DefaultListModel createAvailableItemsListModel() {
        return createAvailableItemsListModel(null);
    }

    /**
     * The available list is always a SortedListModel, even in user ordering mode; only the
     * selected list can keep user order.
     */
    private DefaultListModel createAvailableItemsListModel(Object[] availableItems) {
        if (null != displayNameComparator) {
            if (null == availableItems) {
                return new SortedListModel(displayNameComparator);
            }
            return new SortedListModel(availableItems, displayNameComparator);
        } else {
            if (null == availableItems) {
                return new SortedListModel();
            }
            return new SortedListModel(availableItems);
        }
    }            // DefaultListModel createAvailableItemsListModel()

    /**
     * The raw DefaultListModel types make addElement an unchecked call. Items are appended in the
     * source's order, and a sorting target model decides their final positions itself.
     */
    @SuppressWarnings("unchecked")
    private void copyListModelContent(DefaultListModel from, DefaultListModel to) {
        Enumeration enumeration = from.elements();
        while (enumeration.hasMoreElements()) {
            to.addElement(enumeration.nextElement());
        }
    }            // void copyListModelContent()

}
