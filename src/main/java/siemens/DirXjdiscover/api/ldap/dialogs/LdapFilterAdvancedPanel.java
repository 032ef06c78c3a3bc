/*
 * Edits an LDAP filter as a tree of nested Swing panels inside a scroll pane, with column headings
 * and undo/redo buttons above them. setLdapFilter clones the filter, wraps a non-list root in a
 * one-element And and normalizes it with prepareInternalFilter so that no list mixes sub-lists and
 * items; lists of lists are shown by ListGroupPanel with ListGroupLine rows, lists of items by
 * ItemGroupPanel with ItemGroupLine rows. The line objects keep references into that live tree and
 * change it in place through changeFilterAt and changeFilterList when a combo, field or popup
 * action is used. Edits end in fireLdapFilterChange, which stores the internal tree in the undo
 * buffer and fires PROP_LDAP_FILTER with the filter reshaped by prepareExternalFilter. layout()
 * lines up the item-group columns across nesting levels and then moves the headings above the
 * first item row.
 */
package siemens.DirXjdiscover.api.ldap.dialogs;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;

import siemens.DirXjdiscover.api.ldap.beans.JLdapFilterAttribute;
import siemens.DirXjdiscover.api.ldap.beans.JLdapFilterType;
import siemens.DirXjdiscover.api.ldap.beans.JLdapFilterValue;
import siemens.DirXjdiscover.api.ldap.filter.LdapFilter;
import siemens.DirXjdiscover.api.ldap.filter.LdapFilterAttribute;
import siemens.DirXjdiscover.api.ldap.filter.LdapFilterType;
import siemens.DirXjdiscover.api.swing.ActionToolBar;
import siemens.DirXjdiscover.api.swing.ErrorHandlerPanel;
import siemens.DirXjdiscover.api.swing.IconCache;
import siemens.DirXjdiscover.api.swing.JMessageBox;
import siemens.DirXjdiscover.api.swing.JxComboBox;
import siemens.DirXjdiscover.api.swing.PopupUtilities;
import siemens.DirXjdiscover.api.swing.SwingUtil;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.actions.ActionGroup;
import siemens.DirXjdiscover.api.util.actions.SystemAction;

/**
 * A panel that allows to specify LDAP filters.
 * <p>
 * A filter item <code>(attr operator value)</code> causes the display of a simple row in
 * an item group. The filter item consists of 3 parts:
 * <ol>
 *   <li> attribute: the attribute's name</li>
 *   <li> operator: the comparator (operator) between the attribute and value</li>
 *   <li> value: the value to search for</li>
 * </ol>
 * A nested filter expression <code>(logOp (filterexpr <sub>1</sub>) ... (filterexpr<sub>n</sub>))</code> where logOp is the logical
 * operator '<code>&amp;</code>' or '<code>|</code>', causes the display of a group for the outer expression.
 * The expressions <sub>1</sub> ... expr<sub>n</sub> are then displayed as lines of the group.
 * <p>
 * <b>Property Change Events</b>
 * <p>
 * Objects of this class posts the following events:
 * <ul>
 *   <li>{@link #PROP_LDAP_FILTER ldapFilter}:  fired if the filter was changed</li>
 * </ul>
 */
public class LdapFilterAdvancedPanel extends JScrollPane
{
    /**
     * Property fired by fireLdapFilterChange after setLdapFilter and after each edit made through
     * the panel; the new value is the result of getLdapFilter, so it may be null for an empty
     * filter.
     */
    public static final String PROP_LDAP_FILTER = "ldapFilter";

    //
    // fields
    //

    private static final String DEFAULT_SETTINGS_NAME = "LdapFilterAdvancedPanel";

    /**
     * Supplies the operator texts, the heading labels and the action texts used below.
     */
    private static final ResourceBundle BUNDLE = BundleUtil.getBundle(LdapFilterAdvancedPanel.class);

    /**
     * Shown on the first line of a group, which has no logical operator in front of it; choosing
     * it means "not negated".
     */
    private static final String NOOP = "";
    /**
     * The operator strings are compared by identity (==) in isAnd, isOr, isNot and changeListType,
     * so the combo models must hold these exact instances and not equal copies.
     */
    private static final String AND = BUNDLE.getString("LdapFilterAdvancedPanel.andText");
    private static final String OR = BUNDLE.getString("LdapFilterAdvancedPanel.orText");
    private static final String NOT = BUNDLE.getString("LdapFilterAdvancedPanel.notText");
    /**
     * Choices for the first line of a group: plain or negated.
     */
    private static final String[] NOOP_NOT = new String[] {NOOP, NOT};
    private static final String AND_NOT = BUNDLE.getString("LdapFilterAdvancedPanel.andNotText");
    private static final String OR_NOT = BUNDLE.getString("LdapFilterAdvancedPanel.orNotText");
    /**
     * Choices for every later line; picking an AND or OR variant switches the list type of the
     * whole group, and the NOT variants negate only this line.
     */
    private static final String[] AND_OR_NOT = new String[] {AND, OR, AND_NOT, OR_NOT};

    //
    // Swing stuff
    //

    private final ErrorHandlerPanel view;
    /**
     * Holds the undo and redo buttons at the right end of the heading row.
     */
    private final ActionToolBar toolBar = new ActionToolBar();

    //
    // undo/redo
    //

    private final ArrayList<LdapFilter.Filter> undoRedoBuffer = new ArrayList<LdapFilter.Filter>();
    /**
     * Created during field initialization, before undoRedoPosition gets its initializer; its
     * enabled state is corrected later by updateUndoRedoActions.
     */
    private final UndoAction undoAction = new UndoAction();
    private final RedoAction redoAction = new RedoAction();

    //
    // column heading stuff
    //

    private final JPanel labelPanel = new JPanel(new FormLayout("pref, pref, pref, pref:grow, pref", "bottom:pref"));
    /**
     * Sits in column 1 of the heading row; updateLabelLocations sets its preferred width to the x
     * position of the attribute column, pushing the headings right.
     */
    private final Component labelPanelFiller = Box.createGlue();
    private final JLabel attrLabel = new JLabel(BUNDLE.getString("LdapFilterAdvancedPanel.attribute"));
    private final JLabel typeLabel = new JLabel(BUNDLE.getString("LdapFilterAdvancedPanel.type"));
    private final JLabel valueLabel = new JLabel(BUNDLE.getString("LdapFilterAdvancedPanel.value"));

    //
    // filter UI fields
    //

    private LdapFilterAttribute[] filterAttributes;

    /**
     * After internalSetLdapFilter exactly one of these two root panels is non-null: the list panel
     * when the root list holds sub-lists, the item panel when it holds items.
     */
    private ListGroupPanel rootListPanel;
    private ItemGroupPanel rootItemPanel;

    /**
     * Index in undoRedoBuffer of the revision currently shown; -1 while the buffer is empty, 0 for
     * the state set by setLdapFilter.
     */
    private int undoRedoPosition = -1;

    /**
     * Pending event-queue task that merges all undo entries added during one event cycle into a
     * single step; null when none is queued.
     */
    private Runnable undoCleaner;

    //
    // Constructors
    //


    /**
     * Constructor.
     */
    public LdapFilterAdvancedPanel() {
        // The view rows are: headings in row 1, a 3-pixel gap in row 2 and the root filter panel
        // in row 3.
        setBorder(null);
        view = new ErrorHandlerPanel(
                new FormLayout("fill:default:grow", "pref, 3, pref"));
        setViewportView(view);
        typeLabel.setIcon(IconCache.getIcon("/siemens/DirXjdiscover/api/resources/icons/information.gif"));
        // The heading tooltip explains that 'greater than' and 'less than' are stored as negated
        // 'less or equal' and 'greater or equal' items, which ItemGroupLine.setFilter maps back
        // for display.
        typeLabel.setToolTipText("<html>Operator 'is greater than' is implicitly converted to 'not (less than or equal to)'.<br>"
                + "Operator 'is less than' is implicitly converted to 'not (greater than or equal to)'.<br>"
                + "It is because LDAP standard does not support 'greater than' and 'less than' operations.</html>");
        toolBar.setBorder(null);
        toolBar.add(undoAction.getToolbarPresenter());
        toolBar.add(redoAction.getToolbarPresenter());

        // Heading row columns: filler, attribute, operator, value (growing) and the toolbar.
        CellConstraints cc = new CellConstraints();
        labelPanel.add(labelPanelFiller, cc.xy(1, 1));
        labelPanel.add(attrLabel, cc.xy(2, 1));
        labelPanel.add(typeLabel, cc.xy(3, 1));
        labelPanel.add(valueLabel, cc.xy(4, 1));
        labelPanel.add(toolBar, cc.xy(5, 1));
        view.add(labelPanel,
                 cc.xy(1, 1));


        // Starts with one blank item; internalSetLdapFilter wraps it in a one-element And, and
        // setLdapFilter seeds the undo buffer with this state at position 0.
        setLdapFilter(createItem());
    }

    //
    // own methods
    //

    /**
     * Prepares the given filter for internal use. The given filter is modified in place.
     */
    private static void prepareInternalFilter(LdapFilter.Filter filter) {
        // A Not has no list of its own, so its child is normalized in its place.
        if (filter instanceof LdapFilter.Not) {
            LdapFilter.Not not = (LdapFilter.Not) filter;
            prepareInternalFilter(not.getFilter());
        } else if (filter instanceof LdapFilter.FilterList) {
            LdapFilter.FilterList filterList = (LdapFilter.FilterList) filter;
            boolean hasLists = false;
            boolean hasItems = false;
            int size = filterList.size();
            for (int i = 0; i < size; i++) {
                LdapFilter.Filter f = filterList.get(i);
                if (f instanceof LdapFilter.Not) {
                    LdapFilter.Not not = (LdapFilter.Not) f;
                    // isNot flips for each extra Not removed, so a chain collapses to one Not or
                    // none. Example: Not1(Not2(Not3(x))) runs the loop twice and ends as Not1(x),
                    // still negated; Not1(Not2(x)) runs once, isNot becomes false and the entry is
                    // replaced by x.
                    boolean isNot = true; // odd? not : equals
                    while (not.getFilter() instanceof LdapFilter.Not) {
                        LdapFilter.Not newNot = (LdapFilter.Not) not.getFilter();
                        not.setFilter(newNot.getFilter());
                        isNot = !isNot;
                    }
                    if (!isNot) {
                        f = not.getFilter();
                        filterList.set(i, f);
                    }
                }
                // Children are normalized after the Not chain is collapsed, so nested lists under
                // a remaining Not are reached as well.
                prepareInternalFilter(f);
                // Looks through a single Not so that a negated list counts as a list and a negated
                // item as an item.
                LdapFilter.Filter resolved = f;
                if (resolved instanceof LdapFilter.Not) {
                    LdapFilter.Not not = (LdapFilter.Not) resolved;
                    resolved = not.getFilter();
                }
                if (resolved instanceof LdapFilter.FilterList) {
                    hasLists = true;
                } else if (resolved instanceof LdapFilter.Item) {
                    hasItems = true;
                }
            }
            // The list panels cannot show lists and items side by side, so in a mixed list each
            // item or negated item is wrapped in its own one-element And. Example: And(a, Or(b,
            // c)) becomes And(And(a), Or(b, c)).
            if (hasLists && hasItems) {
                for (int i = 0; i < size; i++) {
                    LdapFilter.Filter f = filterList.get(i);
                    if (f instanceof LdapFilter.Item
                            || f instanceof LdapFilter.Not && ((LdapFilter.Not) f).getFilter() instanceof LdapFilter.Item) {
                        filterList.set(i, new LdapFilter.And(new LdapFilter.Filter[] { f }));
                    }
                }
            }
        }
    }

    /**
     * Prepares the given filter for external use. The given filter may be modified.
     *
     * @param filter the filter to prepare
     * @return the prepared filter
     */
    private static LdapFilter.Filter prepareExternalFilter(LdapFilter.Filter filter) {
        // One-element lists, such as those added by prepareInternalFilter or by the root wrapping,
        // are replaced by their only child, so And(a) comes back as a.
        if (filter instanceof LdapFilter.FilterList) {
            LdapFilter.FilterList filterList = (LdapFilter.FilterList) filter;
            int size = filterList.size();
            if (size == 1) {
                return prepareExternalFilter(filterList.get(0));
            }
            // Longer lists keep their shape; only children that were reshaped are written back
            // into the list.
            for (int i = 0; i < size; i++) {
                LdapFilter.Filter f = filterList.get(i);
                LdapFilter.Filter converted = prepareExternalFilter(f);
                if (converted != f) {
                    filterList.set(i, converted);
                }
            }
        } else if (filter instanceof LdapFilter.Not) {
            // The child is reshaped first, then a chain of Nots is collapsed as in
            // prepareInternalFilter; an even number of Nots returns the bare child instead of the
            // Not.
            LdapFilter.Not not = (LdapFilter.Not) filter;
            LdapFilter.Filter converted = prepareExternalFilter(not.getFilter());
            if (converted != not) {
                not.setFilter(converted);
            }
            boolean isNot = true; // odd? not : equals
            while (not.getFilter() instanceof LdapFilter.Not) {
                LdapFilter.Not childNot = (LdapFilter.Not) not.getFilter();
                not.setFilter(childNot.getFilter());
                isNot = !isNot;
            }
            if (!isNot)
                return not.getFilter();
        } else if (filter instanceof LdapFilter.Item) {
            LdapFilter.Item item = (LdapFilter.Item) filter;
            // Fields left blank in the editor are stored as null; here they become empty strings,
            // and a value is only filled in for types other than PRESENT.
            if (item.getAttr() == null) {
                item.setAttr("");
            }
            if (item.getType() != LdapFilter.PRESENT && item.getValue() == null)
            {
                item.setValue("");
            }
        }
        return filter;
    }

    /**
     * Returns true as soon as one child is an item or a negated item; after prepareInternalFilter
     * no list mixes both kinds, so one such child decides. An empty list returns false and is
     * shown as a list group.
     */
    private static boolean isItemGroup(LdapFilter.FilterList filterList) {
        for (int i = 0; i < filterList.size(); i++) {
            LdapFilter.Filter f = filterList.get(i);
            if (f instanceof LdapFilter.Item
                    || f instanceof LdapFilter.Not && ((LdapFilter.Not) f).getFilter() instanceof LdapFilter.Item) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the LDAP filter expression represented by this filter view.
     *
     * @return the LDAP filter expression
     */
    public LdapFilter.Filter getLdapFilter() {
        // The tree is taken from the root panel through clone and then reshaped by
        // prepareExternalFilter; a single blank item yields null.
        LdapFilter.Filter filter = internalGetLdapFilter();
        filter = prepareExternalFilter(filter);
        return isEmpty(filter) ? null : filter;
    }

    /**
     * Sets the LDAP filter expression that should be displayed in this filter view.
     * Clears the undo/redo buffer.
     * <p>
     * If the given filter is <code>null</code>, an empty filter item is displayed.
     *
     * @param filter the LDAP filter
     */
    public void setLdapFilter(LdapFilter.Filter filter) {
        // Display first, then clear the undo buffer, then fire: the fire step calls addUndoable,
        // so the new filter becomes the only undo entry at position 0.
        internalSetLdapFilter(filter, true);
        resetUndo();
        fireLdapFilterChange();
    }

    /**
     * Internal version of {@link #getLdapFilter()}.<br>
     * <b>Note:</b> returns an unprepared copy of the root filter list.
     *
     * @return the LDAP filter expression
     */
    private LdapFilter.Filter internalGetLdapFilter() {
        // Reads the list from whichever root panel exists; for the root, changeListType replaces
        // this field, so this read sees And/Or switches at the top level.
        LdapFilter.FilterList rootFilterList = rootListPanel != null ? rootListPanel.filterList : rootItemPanel.filterList;
        return (LdapFilter.Filter) rootFilterList.clone();
    }

    /**
     * Internal version of {@link #setLdapFilter(LdapFilter.Filter)}.
     *
     * @param filter the LDAP filter
     * @param prepare whether the method should prepare the filter for internal use
     */
    private void internalSetLdapFilter(LdapFilter.Filter filter, boolean prepare) {
        // A null filter is shown as one blank item.
        if (filter == null) {
            filter = createItem();
        }
        // The caller's filter is cloned before it is normalized and bound to panels, because the
        // panels and prepareInternalFilter change their tree in place.
        LdapFilter.Filter copy = (LdapFilter.Filter) filter.clone();
        // The root panels need a FilterList, so a single item or Not is wrapped in a one-element
        // And.
        LdapFilter.FilterList rootFilterList = copy instanceof LdapFilter.FilterList ? (LdapFilter.FilterList) copy : new LdapFilter.And(new LdapFilter.Filter[] { copy });
        // Undo and redo pass false because their buffer entries were taken from the already
        // normalized internal tree.
        if (prepare)
        {
            prepareInternalFilter(rootFilterList);
        }
        // Both old root panels are removed from the view before the new one takes row 3, so the
        // two never overlap.
        if (rootItemPanel != null) {
            view.remove(rootItemPanel);
            rootItemPanel = null;
        }
        if (rootListPanel != null) {
            view.remove(rootListPanel);
             rootListPanel = null;
       }
        // The panel kind follows the list content: items give an item group, sub-lists or an empty
        // list give a list group.
        if (isItemGroup(rootFilterList)) {
            rootItemPanel = new ItemGroupPanel(null, rootFilterList);
            // A new root panel takes over the panel's enabled state, which propagates down to
            // every line.
            rootItemPanel.setEnabled(isEnabled());
            view.add(rootItemPanel,
                     new CellConstraints(1, 3));

        } else {
            rootListPanel = new ListGroupPanel(null, rootFilterList);
            rootListPanel.setEnabled(isEnabled());
            view.add(rootListPanel,
                     new CellConstraints(1, 3));
        }
        // Components were swapped, so the scroll pane is laid out and painted again.
        revalidate();
        repaint();
    }

    /**
     * Uses the same path as getLdapFilter: the internal tree is reshaped for external use before
     * the check.
     */
    public boolean isEmpty() {
        LdapFilter.Filter filter = internalGetLdapFilter();
        filter = prepareExternalFilter(filter);
        return isEmpty(filter);
    }

    /**
     * Only a lone item can be empty: it has no attribute, or it needs a value (type other than
     * PRESENT) and has none. Any list or Not counts as non-empty, even if it holds blank items.
     */
    private boolean isEmpty(LdapFilter.Filter filter) {
        if (filter instanceof LdapFilter.Item) {
            LdapFilter.Item item = (LdapFilter.Item) filter;
            return item.getAttr() == null || item.getAttr().isEmpty()
                    || item.getType() != LdapFilter.PRESENT && (item.getValue() == null || item.getValue().isEmpty());
        }
        return false;
    }

    /**
     * The undo entry is taken from the internal tree before the event is fired; listeners get the
     * externally reshaped filter.
     */
    private void fireLdapFilterChange() {
        addUndoable(internalGetLdapFilter());
        firePropertyChange(PROP_LDAP_FILTER, null, getLdapFilter());
    }

    //
    // getter / setter
    //

    public LdapFilterAttribute[] getFilterAttributeses() {
        // Returns the attribute choices last passed to setFilterAttributeses.
        return filterAttributes;
    }

    /**
     * Each ItemGroupLine copies this array into its attribute field when it is constructed, so the
     * new array only reaches lines created afterwards.
     */
    public void setFilterAttributeses(LdapFilterAttribute[] filterAttributes) {
        this.filterAttributes = filterAttributes;
    }

    //
    // overridden JComponent methods
    //

    @Override
    public void layout() {
        // The first pass lays out the groups unaligned; the insets of the
        // item groups are then adjusted so that their columns line up and
        // a second pass applies them. The column headings are positioned
        // afterwards.
        if (rootListPanel != null) {
            // Insets from the previous pass are cleared so the first layout pass measures each
            // item group at its natural position and width.
            resetGroupInsets(rootListPanel);
        }
        super.layout();
        if (rootListPanel != null) {
            Rectangle smallestGroupBounds = new Rectangle();
            // Collects, in view coordinates, the rightmost left edge and the smallest width over
            // all item groups.
            computeSmallestGroupBounds(rootListPanel, smallestGroupBounds);
            updateGroupInsets(rootListPanel, smallestGroupBounds);
            // Nested levels are painted with backgrounds that get brighter at each level, starting
            // one step brighter than the view.
            updateBackground(rootListPanel, view.getBackground());
            super.layout();
        }
        // Heading positions are read from the field locations after this layout has settled, so
        // the update is posted to the event queue instead of run here.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                if (rootListPanel != null) {
                    updateLabelLocations(computeLabelLocations(rootListPanel));
                }
                else if (rootItemPanel != null) {
                    updateLabelLocations(computeLabelLocations(rootItemPanel));
                }
            }
        });
    }

    /**
     * bounds starts as an empty rectangle: x keeps the largest left edge and width the smallest
     * width, with width 0 taken as "not set yet". Example: groups at x=20 width 300 and x=40 width
     * 260 give x=40, width 260.
     */
    private void computeSmallestGroupBounds(ListGroupPanel listPanel, Rectangle bounds) {
        for (int i = 0; i < listPanel.getLineCount(); i++) {
            ListGroupLine line = listPanel.getLine(i);
            if (line.listPanel != null) {
                computeSmallestGroupBounds(line.listPanel, bounds);
            } else if (line.itemPanel != null) {
                Rectangle groupBounds = line.itemPanel.getBounds();
                // Item group bounds are relative to their parent list panel, so they are converted
                // to view coordinates before comparing levels.
                Rectangle rect = SwingUtilities.convertRectangle(listPanel, groupBounds, view);
                if (rect.x > bounds.x) {
                    bounds.x = rect.x;
                }
                if (rect.width < bounds.width || bounds.width == 0) {
                    bounds.width = rect.width;
                }
            }
        }
    }

    private void resetGroupInsets(ListGroupPanel listPanel) {
        for (int i = 0; i < listPanel.getLineCount(); i++) {
            ListGroupLine line = listPanel.getLine(i);
            if (line.listPanel != null) {
                resetGroupInsets(line.listPanel);
            } else if (line.itemPanel != null) {
                line.itemPanel.setInsets(0, 0);
            }
        }
    }

    /**
     * Pads each item group so that its content starts at bounds.x and is bounds.width wide.
     * Example with bounds x=40 width 260: a group at x=20 width 300 gets left=20 and
     * right=300-20-260=20, so its content spans 40 to 300 like the others.
     */
    private void updateGroupInsets(ListGroupPanel listPanel, Rectangle bounds) {
        for (int i = 0; i < listPanel.getLineCount(); i++) {
            ListGroupLine line = listPanel.getLine(i);
            if (line.listPanel != null) {
                updateGroupInsets(line.listPanel, bounds);
            } else if (line.itemPanel != null) {
                Rectangle groupBounds = line.itemPanel.getBounds();
                Rectangle rect = SwingUtilities.convertRectangle(listPanel, groupBounds, view);
                int left = 0;
                int right = 0;
                if (rect.x < bounds.x) {
                    left = bounds.x - rect.x;
                }
                if (rect.width > bounds.width) {
                    right = rect.width - left - bounds.width;
                }
                line.itemPanel.setInsets(left, right);
            }
        }
    }

    /**
     * The colour passed in is brightened once per call, so each recursion level gets a lighter
     * background than its parent.
     */
    private void updateBackground(ListGroupPanel listPanel, Color color) {
        color = color.brighter();
        for (int i = 0; i < listPanel.getLineCount(); i++) {
            ListGroupLine line = listPanel.getLine(i);
            if (line.listPanel != null) {
                line.listPanel.setBackground(color);
                updateBackground(line.listPanel, color);
            } else if (line.itemPanel != null) {
                line.itemPanel.setBackground(color);
            }
        }
    }

    /**
     * Descends depth-first through the first line of each list group until it reaches an item
     * group; a list group with no lines returns an empty array.
     */
    private int[] computeLabelLocations(ListGroupPanel listPanel) {
        for (int i = 0; i < listPanel.getLineCount(); i++) {
            ListGroupLine line = listPanel.getLine(i);
            if (line.listPanel != null) {
                return computeLabelLocations(line.listPanel);
            } else if (line.itemPanel != null) {
                return computeLabelLocations(line.itemPanel);
            }
        }
        return new int[0];
    }

    /**
     * Uses the first line of the item group and returns, in view coordinates, the x positions of
     * its attribute, operator and value fields.
     */
    private int[] computeLabelLocations(ItemGroupPanel itemPanel) {
        ItemGroupLine itemLine = itemPanel.lines.get(0);
        int[] locations = new int[3];
        Point location = itemLine.attrField.getLocation();
        location = SwingUtilities.convertPoint(itemPanel, location, view);
        locations[0] = location.x;
        location = itemLine.typeField.getLocation();
        location = SwingUtilities.convertPoint(itemPanel, location, view);
        locations[1] = location.x;
        location = itemLine.valueField.getLocation();
        location = SwingUtilities.convertPoint(itemPanel, location, view);
        locations[2] = location.x;
        return locations;
    }

    /**
     * Example with locations 50, 200, 330: the filler gets width 50, the attribute heading 150 and
     * the operator heading 130; the value heading sits in the growing column and needs no width.
     */
    private void updateLabelLocations(int[] locations) {
        labelPanelFiller.setPreferredSize(new Dimension(locations[0], labelPanelFiller.getPreferredSize().height));
        attrLabel.setPreferredSize(new Dimension(locations[1] - locations[0], attrLabel.getPreferredSize().height));
        typeLabel.setPreferredSize(new Dimension(locations[2] - locations[1], typeLabel.getPreferredSize().height));
        // The new preferred sizes take effect only after the heading row is invalidated and laid
        // out again.
        labelPanel.invalidate();
        labelPanel.doLayout();
    }

    /**
     * A new item with no attribute, type or value set; isEmpty treats it as empty.
     */
    private LdapFilter.Item createItem() {
        return new LdapFilter.Item();
    }

    /**
     * Identity checks: the selected combo item must be one of the constant instances.
     */
    private boolean isAnd(Object obj) {
        return obj == AND || obj == AND_NOT;
    }

    private boolean isOr(Object obj) {
        return obj == OR || obj == OR_NOT;
    }

    /**
     * NOT (first line), AND_NOT and OR_NOT all mean that the line itself is negated.
     */
    private boolean isNot(Object obj) {
        return obj == NOT || obj == AND_NOT || obj == OR_NOT;
    }

    /**
     * Returns the label for attribute column heading.
     *
     * @return the label for attribute column heading
     */
    public String getAttributeLabel() {
        return attrLabel.getText();
    }

    /**
     * Sets the label for attribute column heading to a given value.
     *
     * @param text the label for attribute column heading
     */
    public void setAttributeLabel(String text) {
        attrLabel.setText(text);
    }

    /**
     * Returns the label for operator column heading.
     *
     * @return the label for operator column heading
     */
    public String getOperatorLabel() {
        return typeLabel.getText();
    }

    /**
     * Sets the label for operator column heading to a given value.
     *
     * @param text the label for operator column heading
     */
    public void setOperatorLabel(String text) {
        typeLabel.setText(text);
    }

    /**
     * Returns the label for value column heading.
     *
     * @return the label for value column heading
     */
    public String getValueLabel() {
        return valueLabel.getText();
    }

    /**
     * Sets the label for value column heading to a given value.
     *
     * @param text the label for value column heading
     */
    public void setValueLabel(String text) {
        valueLabel.setText(text);
    }

    /**
     * Returns, whether an undo action can be performed.
     *
     * @return true, if there are some previous filter revisions to be restored, false otherwise.
     */
    public boolean canUndo() {
        // Position 0 holds the state given to setLdapFilter, so undo needs a position above 0.
        return undoRedoPosition > 0;
    }

    /**
     * Returns, whether an redo action can be performed.
     *
     * @return true, if there are some later filter revisions to be restored, false otherwise.
     */
    public boolean canRedo() {
        // Entries behind the current position exist only after undo and are dropped by the next
        // addUndoable.
        return undoRedoPosition < undoRedoBuffer.size() - 1;
    }

    /**
     * Shows the previous entry without normalizing it again and without firing PROP_LDAP_FILTER;
     * the buffer itself stays unchanged.
     */
    public void undo() {
        if (!canUndo()) {
            return;
        }
        undoRedoPosition--;
        LdapFilter.Filter filter = undoRedoBuffer.get(undoRedoPosition);
        // internalSetLdapFilter clones the entry before binding panels to it, so later edits work
        // on that clone and not on the buffer entry.
        internalSetLdapFilter(filter, false);
        updateUndoRedoActions();
    }

    /**
     * Mirror of undo: moves one entry forward and shows it without firing an event.
     */
    public void redo() {
        if (!canRedo()) {
            return;
        }
        undoRedoPosition++;
        LdapFilter.Filter filter = undoRedoBuffer.get(undoRedoPosition);
        internalSetLdapFilter(filter, false);
        updateUndoRedoActions();
    }

    /**
     * Adds the given filter as undoable to the intern undo buffer.
     * All undoables that could be redone are discarded.
     *
     * @param filter the filter to add to the undo buffer
     */
    private void addUndoable(LdapFilter.Filter filter) {
        // remove all undoables that can be redone
        if (undoRedoPosition < undoRedoBuffer.size() - 1) {
            // Walks down from the last index so that removing an entry does not shift the ones
            // still to be removed.
            for (int i = undoRedoBuffer.size()-1; i > undoRedoPosition; i--) {
                undoRedoBuffer.remove(i);
            }
        }
        // add new undoable
        undoRedoBuffer.add(filter);
        undoRedoPosition++;
        // setup undoable cleaning
        if (undoCleaner == null) {
            // The first entry added in this event cycle is remembered; when the task runs, later
            // entries from the same cycle are folded into it. Example: base at 0, edits add
            // entries 1, 2 and 3 before the queue runs; the task copies entry 3 into 1, removes 3
            // and 2, and sets the position to 1, leaving one undo step.
            final int firstPosition = undoRedoPosition;
            undoCleaner = new Runnable() {
                public void run() {
                    // resetUndo clears undoCleaner, so a task queued before a reset finds itself
                    // stale and does nothing.
                    if (undoCleaner != this) {
                        return;
                    }
                    if (undoRedoPosition > firstPosition) {
                        // remove all undoables but the first and the last
                        undoRedoBuffer.set(firstPosition, undoRedoBuffer.get(undoRedoPosition));
                        for (int i = undoRedoBuffer.size()-1; i > firstPosition; i--) {
                            undoRedoBuffer.remove(i);
                        }
                        undoRedoPosition = firstPosition;
                        updateUndoRedoActions();
                    }
                    // Clearing the field lets the next edit in a later event cycle start a new
                    // batch.
                    undoCleaner = null;
                }
            };
            EventQueue.invokeLater(undoCleaner);
        }
        updateUndoRedoActions();
    }

    /**
     * Clears the undoable buffer. After this, the methods {@link #canUndo},
     * and {@link #canRedo} will only return <code>false</code>.
     */
    private void resetUndo() {
        // Leaves the position at -1 so that the next addUndoable stores its entry at index 0.
        undoRedoBuffer.clear();
        undoRedoPosition = -1;
        undoCleaner = null;
        updateUndoRedoActions();
    }

    /**
     * The buttons stay disabled while the panel is disabled, whatever the buffer holds.
     */
    private void updateUndoRedoActions() {
        boolean enabled = isEnabled();
        undoAction.setEnabled(enabled && canUndo());
        redoAction.setEnabled(enabled && canRedo());
    }

    /**
     * Propagates the state to the headings, the undo/redo actions and, through the root panel, to
     * every line.
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        attrLabel.setEnabled(enabled);
        typeLabel.setEnabled(enabled);
        valueLabel.setEnabled(enabled);
        updateUndoRedoActions();
        if (rootListPanel != null) {
            rootListPanel.setEnabled(enabled);
        } else {
            // When there is no root list panel the root item panel is the one set by
            // internalSetLdapFilter.
            rootItemPanel.setEnabled(enabled);
        }
    }

    /////////////////////////////////
    // ListGroupPanel
    /////////////////////////////////

    /**
     * A JPanel displaying a hierarchical component structure.
     */
    private class ListGroupPanel extends JPanel {

        /**
         * The line in the enclosing list group that shows this panel; null for the root panel.
         */
        private final ListGroupLine groupLineParent;
        private final FormLayout layout;
        private final CellConstraints cc = new CellConstraints();
        private final GroupBorder border = new GroupBorder();
        private final List<ListGroupLine> lines = new ArrayList<ListGroupLine>();
        /**
         * The live list in the filter tree; lines write into it by index, and changeListType
         * replaces it with a list of the other type.
         */
        private LdapFilter.FilterList filterList;

        ListGroupPanel(ListGroupLine groupLineParent, LdapFilter.FilterList filterList) {
            this.groupLineParent = groupLineParent;
            // Columns: operator combo, 6-pixel gap, growing nested panel, 1-pixel gap, popup
            // button.
            layout = new FormLayout(
                    "pref, 6, default:grow, 1, pref");
            setLayout(layout);
            setBorder(border);
            setFilterList(filterList);
        }

        /**
         * Children must be lists or Nots; ListGroupLine.setFilter then also requires a Not to hold
         * a list.
         */
        void setFilterList(LdapFilter.FilterList filterList) {
            this.filterList = filterList;
            removeAll();
            for (int i = 0; i < filterList.size(); i++) {
                LdapFilter.Filter f = filterList.get(i);
                if (!(f instanceof LdapFilter.FilterList) && !(f instanceof LdapFilter.Not)) {
                    throw new IllegalStateException("filterList[" + i + "] is not an 'FilterList' or a 'Not'");
                }
                addLine(i, f);
            }
        }

        /**
         * Content rows are odd (line i sits at row 2i+1) and 6-pixel gap rows sit between them. On
         * insert, the gap row and then the content row are inserted at the same row, so the
         * content ends above its gap. Example: inserting at index 1 of two lines uses row 3, and
         * the old second line moves down to row 5.
         */
        private ListGroupLine addLine(int index, LdapFilter.Filter filter) {
            ListGroupLine line = new ListGroupLine(this, index == 0, filter);
            int row;
            if (index >= 0 && index < lines.size()) {
                lines.add(index, line);
                row = getLineRow(index);
                layout.insertRow(row, RowSpec.decode("6"));
                layout.insertRow(row, RowSpec.decode("pref"));
            } else {
                lines.add(line);
                if (layout.getRowCount() > 0) {
                    layout.appendRow(RowSpec.decode("6"));
                }
                layout.appendRow(RowSpec.decode("pref"));
                row = layout.getRowCount();
            }
            add(line.operatorCombo, cc.xy(1, row));
            add(line.getPanel(), cc.xy(3, row));
            add(line.popupButton, cc.xy(5, row, CellConstraints.DEFAULT, CellConstraints.TOP));
            return line;
        }

        /**
         * Two cases: an index past the last line wraps the whole group together with a new group
         * holding one blank item, e.g. L becomes And(L, And(item)); otherwise the group is split
         * at the index into two lists of its own type, e.g. Or(a, b, c) split at 1 becomes
         * And(Or(a), Or(b, c)).
         */
        void newGroup(int index) {
            LdapFilter.FilterList newFilterList;
            if (index >= lines.size()) {
                newFilterList = new LdapFilter.And(new LdapFilter.Filter[] { filterList, new LdapFilter.And(new LdapFilter.Filter[] {createItem()}) });
            } else {
                LdapFilter.FilterList head = filterList instanceof LdapFilter.And ? new LdapFilter.And() : new LdapFilter.Or();
                LdapFilter.FilterList tail = filterList instanceof LdapFilter.And ? new LdapFilter.And() : new LdapFilter.Or();
                LdapFilter.Filter[] filters = filterList.getFilters();
                for (int i = 0; i < index; i++) {
                    head.add(filters[i]);
                }
                for (int i = index; i < filters.length; i++) {
                    tail.add(filters[i]);
                }
                newFilterList = new LdapFilter.And(new LdapFilter.Filter[] { head, tail });
            }
            // A nested group replaces itself in its parent line and rebuilds its panel; the root
            // has no parent line, so the whole view is rebuilt from the new list with
            // normalization.
            if (groupLineParent != null) {
                groupLineParent.changeFilterList(newFilterList, true);
                fireLdapFilterChange();
            } else {
                internalSetLdapFilter(newFilterList, true);
                fireLdapFilterChange();
            }
        }

        /**
         * The new line holds a one-element And with a blank item, so it is shown as an item group
         * and its attribute field gets the focus.
         */
        void newLine(int index) {
            LdapFilter.FilterList newFilterList = new LdapFilter.And(new LdapFilter.Filter[] { createItem() });
            filterList.add(index, newFilterList);
            ListGroupLine line = addLine(index, newFilterList);
            line.itemPanel.lines.get(0).attrField.requestFocus();
            // A line inserted at the top pushes the former first line down, which now needs the
            // AND/OR choices instead of the first-line ones.
            if (index == 0 && lines.size() > 1) {
                ListGroupLine secondLine = lines.get(1);
                secondLine.firstLine = false;
                secondLine.operatorCombo.setModel(new DefaultComboBoxModel<>(AND_OR_NOT));
                secondLine.updateOperatorCombo();
            }
            validate();
            fireLdapFilterChange();
        }

        void deleteLine(ListGroupLine line) {
            int index = lines.indexOf(line);
            if (index >= 0 && (index != 0 || lines.size() != 1)) {
                remove(line.operatorCombo);
                remove(line.getPanel());
                remove(line.popupButton);
                int row = getLineRow(index);
                layout.removeRow(row);
                layout.removeRow(row == 1 ? row : row - 1);
                filterList.remove(index);
                lines.remove(index);
                // The line that moves to the top loses its AND/OR choices and gets the first-line
                // ones.
                if (index == 0) {
                    ListGroupLine newFirstLine = lines.get(0);
                    newFirstLine.firstLine = true;
                    newFirstLine.operatorCombo.setModel(new DefaultComboBoxModel<>(NOOP_NOT));
                    newFirstLine.updateOperatorCombo();
                }
                fireLdapFilterChange();
            }
        }

        private int getLineCount() {
            return lines.size();
        }

        private ListGroupLine getLine(int index) {
            return lines.get(index);
        }

        /**
         * Maps a line index to its content row, skipping the gap rows: 0 to 1, 1 to 3, 2 to 5.
         */
        private int getLineRow(int index) {
            return index * 2 + 1;
        }

        /**
         * Builds a list of the requested type with the same children and links it into the parent
         * line without rebuilding panels; every line then refreshes its combo to show the new
         * operator.
         */
        void changeListType(Object type) {
            if (type == AND) {
                filterList = new LdapFilter.And(filterList.getFilters());
            } else {
                filterList = new LdapFilter.Or(filterList.getFilters());
            }
            if (groupLineParent != null) {
                groupLineParent.changeFilterList(filterList, false);
            }
            for (ListGroupLine line : lines) {
                line.updateOperatorCombo();
            }
        }

        /**
         * The line's position in lines matches its child index in filterList, which is how the
         * replacement finds its slot.
         */
        void changeFilterAt(ListGroupLine line, LdapFilter.Filter filter) {
            int index = lines.indexOf(line);
            if (index < 0) {
                throw new IllegalStateException("line index < 0");
            }
            filterList.set(index, filter);
        }

        // overridden JComponent methods

        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            g.setColor(UIManager.getColor("diagram.icon.completedColor"));
            int lineCount = lines.size();
            if (lineCount > 1) {
                ListGroupLine firstLine = getLine(0);
                ListGroupLine lastLine = getLine(lines.size() - 1);
                Rectangle firstBounds = firstLine.operatorCombo.getBounds();
                Rectangle lastBounds = lastLine.operatorCombo.getBounds();
                int x = firstBounds.x + firstBounds.width / 2;
                g.drawLine(x, firstBounds.y, x, lastBounds.y);
                g.drawLine(x + 1, firstBounds.y, x + 1, lastBounds.y);
            }
            for (int i = 0; i < lineCount; i++) {
                ListGroupLine line = getLine(i);
                Rectangle bounds = line.operatorCombo.getBounds();
                Rectangle panelBounds = line.getPanel().getBounds();
                int x1 = bounds.x + bounds.width;
                int y = bounds.y + bounds.height / 2;
                g.drawLine(x1, y, panelBounds.x, y);
                g.drawLine(x1, y + 1, panelBounds.x, y + 1);
            }
        }

        /**
         * Passes the state on to every line, which passes it further into the nested panels.
         */
        public void setEnabled(boolean enabled) {
            super.setEnabled(enabled);
            for (ListGroupLine line : lines) {
                line.setEnabled(enabled);
            }
        }
    }

    /**
     * One line of a ListGroupPanel: operator combo, nested group panel and popup button.
     */
    private class ListGroupLine implements ActionListener {

        /**
         * The group that holds this line; used to write changes into the parent list.
         */
        private final ListGroupPanel groupPanelParent;

        // filter model
        LdapFilter.Not not; // optional (!)

        /**
         * The list shown by this line's nested panel; when the line is negated it is the child of
         * not.
         */
        LdapFilter.FilterList filterList;

        // view fields
        JxComboBox operatorCombo;
        /**
         * Exactly one of listPanel and itemPanel is set by the constructor, depending on the
         * content of filterList.
         */
        ListGroupPanel listPanel;
        ItemGroupPanel itemPanel;
        JButton popupButton = new JButton();

        /**
         * Decides whether the combo offers the first-line choices or the AND/OR choices; the group
         * panel updates it when lines are inserted or deleted at the top.
         */
        private boolean firstLine;

        ListGroupLine(ListGroupPanel groupPanelParent, boolean firstLine, LdapFilter.Filter filter) {
            this.groupPanelParent = groupPanelParent;
            this.firstLine = firstLine;

            // create components
            setFilter(filter);
            // setFilter runs before the combo is built, so updateOperatorCombo can already see
            // whether the line is negated.
            operatorCombo = new JxComboBox(firstLine ? NOOP_NOT : AND_OR_NOT);
            updateOperatorCombo();
            operatorCombo.addActionListener(this);
            if (isItemGroup(filterList)) {
                itemPanel = new ItemGroupPanel(this, filterList);
            } else {
                listPanel = new ListGroupPanel(this, filterList);
            }
            if (SwingUtil.isForegroundLight(popupButton)) {
                popupButton.setIcon(IconCache.getIcon("siemens/DirXjdiscover/api/resources/icons/arroww.gif"));
            } else {
                popupButton.setIcon(IconCache.getIcon("siemens/DirXjdiscover/api/resources/icons/arrow.gif"));
            }
            // Fixed size for the small popup button beside a nested group.
            popupButton.setPreferredSize(new Dimension(16, 21));
            popupButton.setFocusable(false);
            popupButton.addActionListener(this);
        }

        /**
         * Accepts a list, or a Not whose child is a list; anything else is rejected because the
         * line shows a nested group panel.
         */
        private void setFilter(LdapFilter.Filter filter) {
            if (filter instanceof LdapFilter.FilterList) {
                this.not = null;
                this.filterList = (LdapFilter.FilterList) filter;
            } else if (filter instanceof LdapFilter.Not) {
                LdapFilter.Not notFilter = (LdapFilter.Not) filter;
                if (!(notFilter.getFilter() instanceof LdapFilter.FilterList)) {
                    throw new IllegalArgumentException("'Not' must only have a 'FilterList' as child.");
                }
                this.not = (LdapFilter.Not) filter;
                this.filterList = (LdapFilter.FilterList) not.getFilter();
            } else {
                throw new IllegalArgumentException("filter must be a 'FilterList' or a 'Not'.");
            }
        }

        /**
         * The new list is linked into the tree in the same place as the old one: into the parent
         * list, or under the line's Not. With recreate, the nested panel is rebuilt and put back
         * into the line's row of the parent layout.
         */
        void changeFilterList(LdapFilter.FilterList filterList, boolean recreate) {
            this.filterList = filterList;
            if (not == null) {
                groupPanelParent.changeFilterAt(this, filterList);
            } else {
                not.setFilter(filterList);
            }
            if (recreate) {
                groupPanelParent.remove(getPanel());
                if (isItemGroup(filterList)) {
                    itemPanel = new ItemGroupPanel(this, filterList);
                } else {
                    listPanel = new ListGroupPanel(this, filterList);
                }
                groupPanelParent.add(getPanel(), groupPanelParent.cc.xy(3, groupPanelParent.getLineRow(groupPanelParent.lines.indexOf(this))));
                groupPanelParent.validate();
            }
        }

        private JPanel getPanel() {
            return listPanel != null ? listPanel : itemPanel;
        }

        /**
         * The first line shows only the negation; later lines combine the parent list type with
         * the negation, e.g. a negated line in an Or group shows OR_NOT.
         */
        private String chooseSelectedItem() {
            if (firstLine) {
                return not == null ? "" : NOT;
            }
            if (groupPanelParent.filterList instanceof LdapFilter.And) {
                return not == null ? AND : AND_NOT;
            }
            return not == null ? OR : OR_NOT;
        }

        private void updateOperatorCombo() {
            operatorCombo.setSelectedItem(chooseSelectedItem());
        }

        // implement ActionListener

        public void actionPerformed(ActionEvent e) {
            // Selections set by updateOperatorCombo also arrive here, but then match the model and
            // change nothing.
            Object source = e.getSource();
            if (source == operatorCombo) {
                boolean changed = false;
                Object sel = operatorCombo.getSelectedItem();
                // True when the chosen negation differs from the line's current one; the line is
                // wrapped in, or unwrapped from, a Not in the parent list.
                if (isNot(sel) == (not == null)) {
                    // change Not
                    if (not == null) {
                        not = new LdapFilter.Not(filterList);
                        groupPanelParent.changeFilterAt(this, not);
                    } else {
                        not = null;
                        groupPanelParent.changeFilterAt(this, filterList);
                    }
                    changed = true;
                }
                // An AND or OR choice switches the type of the whole parent group, not just this
                // line.
                if (isAnd(sel) && !(groupPanelParent.filterList instanceof LdapFilter.And)) {
                    // change And/Or
                    groupPanelParent.changeListType(AND);
                    changed = true;
                } else if (isOr(sel) && !(groupPanelParent.filterList instanceof LdapFilter.Or)) {
                    // change And/Or
                    groupPanelParent.changeListType(OR);
                    changed = true;
                }
                if (changed) {
                    fireLdapFilterChange();
                }
            } else if (source == popupButton) {
                // The popup offers: new line, delete line, new group, and the help text for list
                // groups.
                ActionGroup popupActions = new ActionGroup();
                popupActions.addAction(new ActionGroup(new SystemAction[] {new NewListAction(this), new DeleteListAction(this)}));
                popupActions.addAction(new ActionGroup(new SystemAction[] {new NewListGroupAction(this)}));
                popupActions.addAction(new ActionGroup(new HelpAction(false)));
                JPopupMenu popup = SystemAction.createPopupMenu(popupActions);
                PopupUtilities.showPopupOnScreen(popup, popupButton, popupButton.getWidth(), 0);
            }
        }

        /**
         * Enables or disables the line's own controls and its nested panel.
         */
        void setEnabled(boolean enabled) {
            operatorCombo.setEnabled(enabled);
            if (listPanel != null) {
                listPanel.setEnabled(enabled);
            } else if (itemPanel != null) {
                itemPanel.setEnabled(enabled);
            }
            popupButton.setEnabled(enabled);
        }
    }

    /////////////////////////////////
    // ItemGroupPanel
    /////////////////////////////////

    private class ItemGroupPanel extends JPanel {
        /**
         * The list group line that shows this item group; null when the item group is the root
         * panel.
         */
        private final ListGroupLine groupLineParent;
        private final GroupBorder border = new GroupBorder();
        private final List<ItemGroupLine> lines = new ArrayList<ItemGroupLine>();
        private final CellConstraints cc = new CellConstraints();
        private final FormLayout layout;
        /**
         * The live list of items in the filter tree; lines write into it by index.
         */
        LdapFilter.FilterList filterList;

        ItemGroupPanel(ListGroupLine groupLineParent, LdapFilter.FilterList filterList) {
            this.groupLineParent = groupLineParent;
            // Columns: operator combo, attribute, operator type, growing value field and popup
            // button, with 6-pixel gaps; the minimum dlu widths keep the columns readable when
            // empty.
            layout = new FormLayout("max(39dlu;pref), 6, max(55dlu;pref), 6, max(55dlu;pref), 6, fill:max(55dlu;default):grow, 6, pref");
            setLayout(layout);
            setBorder(border);
            setFilterList(filterList);
        }

        /**
         * layout() calls this on each pass; revalidating only when an inset actually changes keeps
         * it from scheduling new layouts when nothing moved.
         */
        void setInsets(int left, int right) {
            if (border.left != left || border.right != right) {
                border.left = left;
                border.right = right;
                revalidate();
                repaint();
            }
        }

        /**
         * Children must be items or Nots; ItemGroupLine.setFilter then requires a Not to hold an
         * item.
         */
        void setFilterList(LdapFilter.FilterList filterList) {
            this.filterList = filterList;
            removeAll();
            for (int i = 0; i < filterList.size(); i++) {
                LdapFilter.Filter f = filterList.get(i);
                if (!(f instanceof LdapFilter.Item) && !(f instanceof LdapFilter.Not)) {
                    throw new IllegalStateException("filterList[" + i + "] is not an 'Item' or a 'Not'");
                }
                addLine(i, f);
            }
        }

        /**
         * Same row scheme as ListGroupPanel.addLine: line i at row 2i+1 with 6-pixel gap rows in
         * between.
         */
        private ItemGroupLine addLine(int index, LdapFilter.Filter filter) {
            ItemGroupLine line = new ItemGroupLine(this, index == 0, filter);
            int row;
            if (index >= 0 && index < lines.size()) {
                lines.add(index, line);
                row = index * 2 + 1;
                layout.insertRow(row, RowSpec.decode("6"));
                layout.insertRow(row, RowSpec.decode("pref"));
            } else {
                lines.add(line);
                if (layout.getRowCount() > 0) {
                    layout.appendRow(RowSpec.decode("6"));
                }
                layout.appendRow(RowSpec.decode("pref"));
                row = layout.getRowCount();
            }
            add(line.operatorCombo, cc.xy(1, row));
            add(line.attrField, cc.xy(3, row));
            add(line.typeField, cc.xy(5, row));
            add(line.valueField, cc.xy(7, row));
            add(line.popupButton, cc.xy(9, row, CellConstraints.DEFAULT, CellConstraints.FILL));
            return line;
        }

        /**
         * Same split as ListGroupPanel.newGroup: past the end the group is wrapped with a new
         * one-item group, otherwise it is split into head and tail lists of its type inside an
         * And.
         */
        void newGroup(int index) {
            LdapFilter.FilterList newFilterList;
            if (index >= lines.size()) {
                newFilterList = new LdapFilter.And(new LdapFilter.Filter[] { filterList, new LdapFilter.And(new LdapFilter.Filter[] {createItem()}) });
            } else {
                LdapFilter.FilterList head = filterList instanceof LdapFilter.And ? new LdapFilter.And() : new LdapFilter.Or();
                LdapFilter.FilterList tail = filterList instanceof LdapFilter.And ? new LdapFilter.And() : new LdapFilter.Or();
                LdapFilter.Filter[] filters = filterList.getFilters();
                for (int i = 0; i < index; i++) {
                    head.add(filters[i]);
                }
                for (int i = index; i < filters.length; i++) {
                    tail.add(filters[i]);
                }
                newFilterList = new LdapFilter.And(new LdapFilter.Filter[] { head, tail });
            }
            if (groupLineParent != null) {
                groupLineParent.changeFilterList(newFilterList, true);
                fireLdapFilterChange();
            } else {
                internalSetLdapFilter(newFilterList, true);
                fireLdapFilterChange();
            }
        }

        /**
         * Inserts a bare blank item, since an item group holds items directly; focus moves to its
         * attribute field.
         */
        void newLine(int index) {
            LdapFilter.Item item = createItem();
            filterList.add(index, item);
            ItemGroupLine line = addLine(index, item);
            line.attrField.requestFocus();
            // A line inserted at index 0 makes the old first line the second one, so its combo
            // gets the AND/OR choices.
            if (index == 0 && lines.size() > 1) {
                ItemGroupLine secondLine = lines.get(1);
                secondLine.firstLine = false;
                secondLine.operatorCombo.setModel(new DefaultComboBoxModel<>(AND_OR_NOT));
                secondLine.updateOperatorCombo();
            }
            fireLdapFilterChange();
        }

        /**
         * Same guard and row removal as ListGroupPanel.deleteLine; the sole line of a group stays.
         */
        void deleteLine(ItemGroupLine line) {
            int index = lines.indexOf(line);
            if (index >= 0 && (index != 0 || lines.size() != 1)) {
                remove(line.operatorCombo);
                remove(line.attrField);
                remove(line.typeField);
                remove(line.valueField);
                remove(line.popupButton);
                int row = index * 2 + 1;
                layout.removeRow(row);
                layout.removeRow(row == 1 ? row : row - 1);
                filterList.remove(index);
                lines.remove(index);
                if (index == 0) {
                    ItemGroupLine newFirstLine = lines.get(0);
                    newFirstLine.firstLine = true;
                    newFirstLine.operatorCombo.setModel(new DefaultComboBoxModel<>(NOOP_NOT));
                    newFirstLine.updateOperatorCombo();
                }
                fireLdapFilterChange();
            }
        }

        /**
         * Same as ListGroupPanel.changeListType; for the root item group the replaced field is
         * what internalGetLdapFilter reads.
         */
        void changeListType(Object type) {
            if (type == AND) {
                filterList = new LdapFilter.And(filterList.getFilters());
            } else {
                filterList = new LdapFilter.Or(filterList.getFilters());
            }
            if (groupLineParent != null) {
                groupLineParent.changeFilterList(filterList, false);
            }
            for (ItemGroupLine line : lines) {
                line.updateOperatorCombo();
            }
        }

        /**
         * The line's index in lines is its child index in filterList.
         */
        void changeFilterAt(ItemGroupLine line, LdapFilter.Filter filter) {
            int index = lines.indexOf(line);
            if (index < 0) {
                throw new IllegalStateException("line index < 0");
            }
            filterList.set(index, filter);
        }

        /**
         * Passes the state on to each item line.
         */
        public void setEnabled(boolean enabled) {
            super.setEnabled(enabled);
            for (ItemGroupLine line : lines) {
                line.setEnabled(enabled);
            }
        }
    }

    /////////////////////////////////
    // ItemGroupLine
    /////////////////////////////////

    private class ItemGroupLine implements ActionListener, PropertyChangeListener {

        /**
         * The item group holding this line; used to write changes into its list.
         */
        private final ItemGroupPanel groupPanelParent;

        // filter model
        LdapFilter.Not not; // optional (!)
        /**
         * The filter shown in the fields: normally an Item, but for a negated 'greater or equal'
         * or 'less or equal' setFilter stores the Not here and clears not.
         */
        LdapFilter.Filter item;

        // view fields
        JxComboBox operatorCombo;
        /**
         * The attribute, type and value fields listen to each other: attribute changes reach the
         * type and value fields, type changes reach the value field.
         */
        JLdapFilterAttribute attrField = new JLdapFilterAttribute();
        JLdapFilterType typeField = new JLdapFilterType();
        JLdapFilterValue valueField = new JLdapFilterValue();
        JButton popupButton = new JButton();

        private boolean firstLine;

        /**
         * Listener wiring and field setup come before setFilter, and this line's own listeners are
         * added only after it, so loading the filter into the fields does not run updateLine.
         */
        ItemGroupLine(ItemGroupPanel groupPanelParent, boolean firstLine, LdapFilter.Filter filter) {
            this.groupPanelParent = groupPanelParent;
            this.firstLine = firstLine;

            // create components
            operatorCombo = new JxComboBox(firstLine ? NOOP_NOT : AND_OR_NOT);
            operatorCombo.addActionListener(this);
            attrField.addPropertyChangeListener(typeField);
            attrField.setFilterAttributes(filterAttributes);
            attrField.addPropertyChangeListener(valueField);
            typeField.addPropertyChangeListener(valueField);
            typeField.setShowNegations(false);
            valueField.setMandatory(true);
            valueField.setSettingsName(DEFAULT_SETTINGS_NAME);
            if (SwingUtil.isForegroundLight(popupButton)) {
                popupButton.setIcon(IconCache.getIcon("siemens/DirXjdiscover/api/resources/icons/arroww.gif"));
            } else {
                popupButton.setIcon(IconCache.getIcon("siemens/DirXjdiscover/api/resources/icons/arrow.gif"));
            }
            popupButton.setPreferredSize(new Dimension(16, 16));
            popupButton.setFocusable(false);
            popupButton.addActionListener(this);

            setFilter(filter);

            // add listeners
            attrField.addPropertyChangeListener(this);
            typeField.addPropertyChangeListener(this);
            valueField.addPropertyChangeListener(this);
        }

        /**
         * Accepts an Item, or a Not whose child is an Item; anything else is rejected.
         */
        private void setFilter(LdapFilter.Filter filter) {
            if (filter instanceof LdapFilter.Item) {
                this.not = null;
                this.item = filter;
            } else if (filter instanceof LdapFilter.Not) {
                LdapFilter.Not notFilter = (LdapFilter.Not) filter;
                if (!(notFilter.getFilter() instanceof LdapFilter.Item)) {
                    throw new IllegalArgumentException("'Not' must only have a Item as child.");
                }
                this.not = notFilter;
                this.item = not.getFilter();
            } else {
                throw new IllegalArgumentException("filter must be a 'Item' or a 'Not'.");
            }
            LdapFilter.Item actualItem = (LdapFilter.Item)item;
            String value;
            // first try external filter attribute
            if (attrField.setSelectedFilterAttributeStrict(actualItem.getAttrToDisplay()))
            {
                value = actualItem.getValueToDisplay();
            }
            else
            {
                // now using real LDAP filter
                attrField.setSelectedFilterAttribute(actualItem.getAttr());
                value = actualItem.getValue();
            }
            String typeName;
            // Maps the item type to a type name of the type field; for some types the value is
            // adjusted or the negation moved into the type.
            switch (actualItem.getType()) {
            case LdapFilter.EQUAL:
                typeName = "equals";
                break;
            case LdapFilter.APPROX:
                typeName = "soundsLike";
                break;
            // A negated 'greater or equal' is shown as 'less' with no negation on the combo; the
            // Not itself becomes the line's item, so the model keeps its shape. Example: (!(x>=5))
            // is shown as x less 5.
            case LdapFilter.GREATER_OR_EQUAL:
                if (not == null) {
                    typeName = "greaterOrEqual";
                    break;
                }
                typeName = "less";
                item = not;
                not = null;
                break;
            // Same as above: a negated 'less or equal' is shown as 'greater'.
            case LdapFilter.LESS_OR_EQUAL:
                if (not == null) {
                    typeName = "lessOrEqual";
                    break;
                }
                typeName = "greater";
                item = not;
                not = null;
                break;
            case LdapFilter.PRESENT:
                typeName = "present";
                break;
            // Leading and trailing asterisks pick the type and are stripped: "*abc*" gives
            // contains "abc", "abc*" beginsWith "abc", "*abc" endsWith "abc"; a substring value
            // without edge asterisks is shown as equals with its raw value.
            case LdapFilter.SUBSTRING:
                typeName = "equals";
                if (value != null ) {
                    boolean firstAsterisk = value.startsWith("*");
                    boolean lastAsterisk = value.endsWith("*");
                    if (firstAsterisk && lastAsterisk) {
                        typeName = "contains";
                        value = value.substring(1, value.length()-1);
                        break;
                    }
                    if (lastAsterisk) {
                        typeName = "beginsWith";
                        value = value.substring(0, value.length()-1);
                        break;
                    }
                    if (firstAsterisk) {
                        typeName = "endsWith";
                        value = value.substring(1);
                    }
                }
                break;
            case LdapFilter.EXTENSIBLE:
                typeName = "extensible";
                break;
            default:
                // Any other item type cannot be shown by the type field.
                throw new IllegalStateException("unknown Item type");
            }
            // The type is set before the value so the value field reacts to the type first; the
            // combo is refreshed last since the negation may have been moved above.
            typeField.setSelectedFilterType(typeName);
            valueField.setFilterValue(value);
            updateOperatorCombo();
        }

        /**
         * Same choice as ListGroupLine.chooseSelectedItem, based on this line's negation and its
         * group's list type.
         */
        private String chooseSelectedItem() {
            if (firstLine) {
                return not == null ? "" : NOT;
            }
            if (groupPanelParent.filterList instanceof LdapFilter.And) {
                return not == null ? AND : AND_NOT;
            }
            return not == null ? OR : OR_NOT;
        }

        private void updateOperatorCombo() {
            operatorCombo.setSelectedItem(chooseSelectedItem());
        }

        // implement ActionListener

        public void actionPerformed(ActionEvent e) {
            // Same handling as ListGroupLine.actionPerformed, wrapping or unwrapping the item in a
            // Not and switching the group's list type.
            Object source = e.getSource();
            if (source == operatorCombo) {
                boolean changed = false;
                Object sel = operatorCombo.getSelectedItem();
                if (isNot(sel) == (not == null)) {
                    // change Not
                    if (not == null) {
                        not = new LdapFilter.Not(item);
                        groupPanelParent.changeFilterAt(this, not);
                    } else {
                        not = null;
                        groupPanelParent.changeFilterAt(this, item);
                    }
                    changed = true;
                }
                if (isAnd(sel) && !(groupPanelParent.filterList instanceof LdapFilter.And)) {
                    // change And/Or
                    groupPanelParent.changeListType(AND);
                    changed = true;
                } else if (isOr(sel) && !(groupPanelParent.filterList instanceof LdapFilter.Or)) {
                    // change And/Or
                    groupPanelParent.changeListType(OR);
                    changed = true;
                }
                if (changed) {
                    fireLdapFilterChange();
                }
            } else if (source == popupButton) {
                // The popup offers: new item, delete item, new group, and the help text for items.
                ActionGroup popupActions = new ActionGroup();
                popupActions.addAction(new ActionGroup(new SystemAction[] {new NewItemAction(this), new DeleteItemAction(this)}));
                popupActions.addAction(new ActionGroup(new SystemAction[] {new NewItemGroupAction(this)}));
                popupActions.addAction(new ActionGroup(new HelpAction(true)));
                JPopupMenu popup = SystemAction.createPopupMenu(popupActions);
                PopupUtilities.showPopupOnScreen(popup, popupButton, popupButton.getWidth(), 0);
            }
        }

        // implement PropertyChangeListener

        public void propertyChange(PropertyChangeEvent e) {
            String propName = e.getPropertyName();
            if ("selectedAttribute".equals(propName)
                    || "selectedFilterType".equals(propName)
                    || "filterValue".equals(propName)) {
                updateLine();
            }
        }

        /**
         * Builds a filter string from the three fields with selAttr.getLdapFilter, parses it with
         * LdapFilter.getFilter and puts the result into the tree. Nothing changes while the
         * attribute or type is missing, or when conversion throws or parsing returns null.
         */
        private void updateLine() {
            LdapFilterAttribute selAttr = attrField.getSelectedFilterAttribute();
            LdapFilterType selType = typeField.getSelectedFilterType();
            String selValue = valueField.getRawFilterValue();
            if (selAttr == null || selType == null) {
                return;
            }

            // value needed but empty -> use a dummy value to get a valid filter item
            String dummyValue = "20050101010101Z";
            boolean dummyValueUsed = false;
            if (selType.isValueNeeded() && (selValue == null || selValue.isEmpty()))
            {
                selValue = dummyValue;
                dummyValueUsed = true;
            }

            // extract new item from parsed LDAP filter expression
            String ldapFilter = null;
            try {
                ldapFilter = selAttr.getLdapFilter(selType, selValue);
            } catch (Exception ignore) {
                // no convertable LDAP filter
            }
            if (ldapFilter != null) {
                LdapFilter.Filter f = LdapFilter.getFilter(ldapFilter);
                if (f != null)
                {
                    // The placeholder is taken out again: the value of the parsed item, or of the
                    // item inside a parsed Not, is set to null, so isEmpty and
                    // prepareExternalFilter see a blank value.
                    if (dummyValueUsed)
                    {
                        if (f instanceof LdapFilter.Item)
                        {
                            LdapFilter.Item item = (LdapFilter.Item)f;
                            item.setValue(null);
                        }
                        else if (f instanceof LdapFilter.Not)
                        {
                            LdapFilter.Not n = (LdapFilter.Not)f;
                            if (n.getFilter() instanceof LdapFilter.Item)
                            {
                                LdapFilter.Item item = (LdapFilter.Item)n.getFilter();
                                item.setValue(null);
                            }
                        }
                    }
                    // The parsed result may itself be a Not; it replaces the line's item in the
                    // parent list, or becomes the child of the line's existing Not.
                    item = f;
                    if (not == null) {
                        groupPanelParent.changeFilterAt(this, item);
                    } else {
                        not.setFilter(item);
                    }
                    fireLdapFilterChange();
                }
            }
        }

        // other entries

        void setEnabled(boolean enabled) {
            // The value field is enabled only when the selected type needs a value; with no type
            // selected it counts as needing one.
            LdapFilterType selType = typeField.getSelectedFilterType();
            boolean valueNeeded = selType == null || selType.isValueNeeded();
            operatorCombo.setEnabled(enabled);
            attrField.setEnabled(enabled);
            typeField.setEnabled(enabled);
            valueField.setEnabled(enabled && valueNeeded);
            popupButton.setEnabled(enabled);
        }
    }

    /////////////////////////////////
    // GroupBorder
    /////////////////////////////////

    private static class GroupBorder implements Border {
        /**
         * Base inset on every side; left and right get the alignment padding from setInsets added
         * on top.
         */
        private static final int GAP = 6;

        /**
         * Extra left and right insets set by ItemGroupPanel.setInsets to line item groups up
         * across nesting levels.
         */
        private int left;
        private int right;

        // overridden Border methods

        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
            // Draws a one-pixel frame whose lines stop one pixel short of each end, leaving the
            // four corner pixels unpainted.
            int maxX = x + width - 1;
            int maxY = y + height - 1;
            Color oldColor = g.getColor();
            g.setColor(UIManager.getColor("diagram.icon.completedColor"));
            g.drawLine(x + 1, y, maxX - 1, y);
            g.drawLine(x + 1, maxY, maxX - 1, maxY);
            g.drawLine(x, y + 1, x, maxY - 1);
            g.drawLine(maxX, y + 1, maxX, maxY - 1);
            g.setColor(oldColor);
        }

        public Insets getBorderInsets(Component c) {
            // Example: with left=20 and right=0 the insets are top 6, left 26, bottom 6, right 6.
            return new Insets(GAP, GAP + left, GAP, GAP + right);
        }

        /**
         * The frame leaves the area inside it and its corner pixels unpainted, so the border is
         * not opaque.
         */
        public boolean isBorderOpaque() {
            return false;
        }
    }

    /////////////////////////////////
    // SystemActions
    /////////////////////////////////

    private class NewListGroupAction extends SystemAction {

        private final ListGroupLine listGroupLine;

        public NewListGroupAction(ListGroupLine listGroupLine) {
            initFromBundle("LdapFilterAdvancedPanel.NewListGroupAction");
            this.listGroupLine = listGroupLine;
        }

        public void actionPerformed(ActionEvent e) {
            // The index after the clicked line: the group is split below it, or wrapped with a new
            // group when it is the last line.
            int index = listGroupLine.groupPanelParent.lines.indexOf(listGroupLine) + 1;
            listGroupLine.groupPanelParent.newGroup(index);
            view.revalidate();
        }
    }

    private class NewItemGroupAction extends SystemAction {

        private final ItemGroupLine itemGroupLine;

        public NewItemGroupAction(ItemGroupLine itemGroupLine) {
            initFromBundle("LdapFilterAdvancedPanel.NewItemGroupAction");
            this.itemGroupLine = itemGroupLine;
        }

        public void actionPerformed(ActionEvent e) {
            // Same as NewListGroupAction, for a line in an item group.
            int index = itemGroupLine.groupPanelParent.lines.indexOf(itemGroupLine) + 1;
            itemGroupLine.groupPanelParent.newGroup(index);
            view.revalidate();
        }
    }

    private class NewListAction extends SystemAction {

        private final ListGroupLine listGroupLine;

        public NewListAction(ListGroupLine listGroupLine) {
            initFromBundle("LdapFilterAdvancedPanel.NewListAction");
            this.listGroupLine = listGroupLine;
        }

        public void actionPerformed(ActionEvent e) {
            // Inserts the new line directly below the clicked one.
            int index = listGroupLine.groupPanelParent.lines.indexOf(listGroupLine) + 1;
            listGroupLine.groupPanelParent.newLine(index);
            view.revalidate();
        }
    }

    private class DeleteListAction extends SystemAction {

        private final ListGroupLine listGroupLine;

        public DeleteListAction(ListGroupLine listGroupLine) {
            initFromBundle("LdapFilterAdvancedPanel.DeleteListAction");
            this.listGroupLine = listGroupLine;
            // Disabled when the group has only one line, matching the guard in deleteLine.
            super.setEnabled(listGroupLine.groupPanelParent.lines.size() > 1);
        }

        public void actionPerformed(ActionEvent e) {
            listGroupLine.groupPanelParent.deleteLine(listGroupLine);
            view.revalidate();
        }
    }

    private class NewItemAction extends SystemAction {

        private final ItemGroupLine itemGroupLine;

        public NewItemAction(ItemGroupLine itemGroupLine) {
            initFromBundle("LdapFilterAdvancedPanel.NewItemAction");
            this.itemGroupLine = itemGroupLine;
        }

        public void actionPerformed(ActionEvent e) {
            // Inserts the new item directly below the clicked one.
            int index = itemGroupLine.groupPanelParent.lines.indexOf(itemGroupLine) + 1;
            itemGroupLine.groupPanelParent.newLine(index);
            revalidate();
        }
    }

    private class DeleteItemAction extends SystemAction {

        private final ItemGroupLine itemGroupLine;

        public DeleteItemAction(ItemGroupLine itemGroupLine) {
            initFromBundle("LdapFilterAdvancedPanel.DeleteItemAction");
            this.itemGroupLine = itemGroupLine;
            // Disabled when the item group has only one line, matching the guard in deleteLine.
            super.setEnabled(itemGroupLine.groupPanelParent.lines.size() > 1);
        }

        public void actionPerformed(ActionEvent e) {
            itemGroupLine.groupPanelParent.deleteLine(itemGroupLine);
            revalidate();
        }
    }

    private class HelpAction extends SystemAction {

        private final boolean item;

        /**
         * true selects the help message for item lines, false the one for list group lines.
         */
        public HelpAction(boolean item) {
            initFromBundle("LdapFilterAdvancedPanel.HelpAction");
            this.item = item;
        }

        public void actionPerformed(ActionEvent e) {
            JMessageBox.showInformationDialog(LdapFilterAdvancedPanel.this,
                    new JLabel(BundleUtil.getString(LdapFilterAdvancedPanel.class,
                    item ? "LdapFilterAdvancedPanel.HelpAction.itemMessage" : "LdapFilterAdvancedPanel.HelpAction.listMessage")),
                    BundleUtil.getString(LdapFilterAdvancedPanel.class, "LdapFilterAdvancedPanel.HelpAction.title"));
        }
    }

    private class UndoAction extends SystemAction {
        public UndoAction() {
            initFromBundle("LdapFilterAdvancedPanel.UndoAction");
            // Both undo and redo checks yield false during construction; updateUndoRedoActions
            // sets the real state once the buffer is filled.
            super.setEnabled(canUndo());
        }

        public void actionPerformed(ActionEvent e) {
            undo();
        }
    }

    private class RedoAction extends SystemAction {
        public RedoAction() {
            initFromBundle("LdapFilterAdvancedPanel.RedoAction");
            // Like UndoAction, starts disabled and is updated by updateUndoRedoActions.
            super.setEnabled(canRedo());
        }

        public void actionPerformed(ActionEvent e) {
            redo();
        }
    }
}
