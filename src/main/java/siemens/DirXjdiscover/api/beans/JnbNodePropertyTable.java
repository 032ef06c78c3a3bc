/*
 * Combines a toolbar of buttons with a NodePropertyTableView that lists and edits the properties
 * of one node, and hands node, settings and enabled state on to that view. The constructor first
 * builds the components and then wires them, because the wiring reads the view's actions and the
 * button fields. The new-value, delete-value and new-property buttons use actions owned by the
 * view. The two toggle buttons use inner actions that push their selection into the view's
 * hide-read-only and hide-empty filters. After each node or enabled change, the new-property
 * button is shown or hidden and the toggle states are resynced from the view.
 */
package siemens.DirXjdiscover.api.beans;

import java.awt.Component;
import java.awt.event.ActionEvent;

import siemens.DirXjdiscover.api.cookies.NewPropertyDescriptorCookie;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.NodeBoundBean;
import siemens.DirXjdiscover.api.nodes.views.NodePropertyTableView;
import siemens.DirXjdiscover.api.settings.Settings;
import siemens.DirXjdiscover.api.swing.JBeanButton;
import siemens.DirXjdiscover.api.swing.JButtonContainer;
import siemens.DirXjdiscover.api.swing.JToggleBeanButton;
import siemens.DirXjdiscover.api.util.actions.SystemAction;
import siemens.DirXjdiscover.api.util.cookies.Cookie;

/**
 * Panel containing a NodePropertyTable.
 */

public class JnbNodePropertyTable extends JButtonContainer implements NodeBoundBean,
   DisableWhenNotEditing
{
   private NodePropertyTableView nodePropertyTableView;
   private JBeanButton newValueButton;
   private JBeanButton deleteValueButton;
   private JBeanButton newPropertyButton;
   private JToggleBeanButton editablePropsOnlyButton;
   private JToggleBeanButton notEmptyPropsOnlyButton;
   private Component newPropSeparator;
   private ShowEditablePropsOnlyAction showEditablePropsOnlyAction;
   private ShowNotEmptyPropsOnlyAction showNotEmptyPropsOnlyAction;
   /**
    * Only reported through getDisableWhenNotEditing; defaults to true.
    */
   private boolean disableWhenNotEditing = true;

  /**
   * Constructs a JnbNodePropertyTable.
   */
   public JnbNodePropertyTable()
   {
      createUIComponents();
      init();
   }

   public void disableForNotEditing(boolean disable)
   {
      // Goes through setEnabled, so the view's read-only filter and the toggle buttons follow
      // along.
      setEnabled(!disable);
   }

   public boolean getDisableWhenNotEditing()
   {
      return disableWhenNotEditing;
   }

   public Node getNode()
   {
      return nodePropertyTableView.getNode();
   }

   /**
    * Specifies whether the Jx bean should be disabled when not in node editing mode.
    */
   public void setDisableWhenNotEditing(boolean disableWhenNotEditing)
   {
      this.disableWhenNotEditing = disableWhenNotEditing;
   }

   public boolean isEnabled()
   {
      // The enabled state lives in the view rather than in this container, which is why setEnabled
      // reads the old value from here before changing it.
      return nodePropertyTableView.isEnabled();
   }

   /**
    * Sets the node of the Jx bean.
    * 
    * <p>This Jx bean shows and alters the properties of the node.
    */
   public void setNode(Node node)
   {
      nodePropertyTableView.setNode(node);
      // Refreshes the new-property button's visibility, which depends on whether the new node
      // offers a NewPropertyDescriptorCookie.
      updateActionsAndUI();
   }

   public void setEnabled (boolean enabled)
   {
      // Taken before the view changes so that the property change event carries the real old
      // value.
      boolean oldEnabled = isEnabled();

      // Editing mode (enabled) hides read-only properties and disabled mode shows them all; e.g.
      // setEnabled(false) sets hideReadOnly to false, and updateActionsAndUI then clears the
      // editable-only toggle to match.
      nodePropertyTableView.setHideReadOnly(enabled);
      nodePropertyTableView.setEnabled(enabled);

      updateActionsAndUI();
      // Fired on this container even though the state lives in the view, so listeners registered
      // on the bean see the change.
      firePropertyChange("enabled", oldEnabled, enabled);
   }

   public Settings getSettings()
   {
      return nodePropertyTableView.getSettings();
   }

   /**
    * Returns the name of the property located by this Jx bean.
    *
    */
   public String getNodePropertyName()
   {
      // Always null; the table works on the node as a whole, and setNodePropertyName ignores its
      // argument.
      return null;
   }

   public void setSettings(Settings settings)
   {
      nodePropertyTableView.setSettings(settings);
   }

   public String getSettingsKeyPrefix()
   {
      return nodePropertyTableView.getSettingsKeyPrefix();
   }

   public void setNodePropertyName(String nodePropertyName)
   {
      // not supported
   }
   
   public void setSettingsKeyPrefix(String settingsKeyPrefix)
   {
      nodePropertyTableView.setSettingsKeyPrefix(settingsKeyPrefix);
   }
   
 //___________________________________________________________Private

   private void createUIComponents() {
      newValueButton = new JBeanButton();
      deleteValueButton = new JBeanButton();
      newPropertyButton = new JBeanButton();
      editablePropsOnlyButton = new JToggleBeanButton();
      notEmptyPropsOnlyButton = new JToggleBeanButton();

      // Button order is new value, delete value, separator, new property, separator, then the two
      // filter toggles; the first separator is kept in a field so it can be hidden together with
      // the new-property button.
      setButtonAutoOrientation(true);
      addButton(newValueButton);
      addButton(deleteValueButton);
      newPropSeparator = addSeparator();
      addButton(newPropertyButton);
      addSeparator();
      addButton(editablePropsOnlyButton);
      addButton(notEmptyPropsOnlyButton);
      
      // Created here because init reads its actions and filter flags right after this method
      // returns.
      nodePropertyTableView = new NodePropertyTableView();
      add(nodePropertyTableView);
   }

   
   private void init() {
      newValueButton.setAction(nodePropertyTableView.getNewValueAction());
      deleteValueButton.setAction(nodePropertyTableView.getDeleteValueAction());

      // Must run before the toggle buttons get their actions, since those actions are the objects
      // it creates.
      initActions();
      
      newPropertyButton.setAction(nodePropertyTableView.getNewPropertyAction());

      // Selection is copied from the view's flags so the toggles start out matching the current
      // filters.
      editablePropsOnlyButton.setSelected(nodePropertyTableView.getHideReadOnly());
      editablePropsOnlyButton.setAction(showEditablePropsOnlyAction);
      notEmptyPropsOnlyButton.setSelected(nodePropertyTableView.getHideEmpty());
      notEmptyPropsOnlyButton.setAction(showNotEmptyPropsOnlyAction);      
   }

   private void initActions() {
      // The null check makes repeated calls create the toggle actions only once.
      if (showEditablePropsOnlyAction == null) {
         showEditablePropsOnlyAction = new ShowEditablePropsOnlyAction();
         showNotEmptyPropsOnlyAction = new ShowNotEmptyPropsOnlyAction();
         // First call that does any work in updateActionsAndUI; with no node set yet, it hides the
         // new-property button and its separator.
         updateActionsAndUI();
      }
   }
   
   private void updateActionsAndUI() {
      // Does nothing until initActions has created the toggle actions.
      if (null != showEditablePropsOnlyAction) {
         Cookie cookie = null;
         Node node = nodePropertyTableView.getNode();
         if ( node != null ) {
            // A node without a NewPropertyDescriptorCookie, or no node at all, leaves the cookie
            // null and hides the new-property controls.
            cookie = node.getCookie(NewPropertyDescriptorCookie.class);
         }
         if ( null != cookie ) {
            newPropSeparator.setVisible(true);
            newPropertyButton.setVisible(true);
         }
         else {
            newPropSeparator.setVisible(false);
            newPropertyButton.setVisible(false);
         }

         // Resyncs the toggles with the view, because setEnabled changes hideReadOnly without
         // going through the toggle button.
         editablePropsOnlyButton.setSelected(nodePropertyTableView.getHideReadOnly());
         notEmptyPropsOnlyButton.setSelected(nodePropertyTableView.getHideEmpty());
      }
   }
   
 //___________________________________________________________Private
   
   private class ShowEditablePropsOnlyAction extends SystemAction {
      public ShowEditablePropsOnlyAction() {
         initFromBundle("JnbNodePropertyTable.editablePropsOnly");
      }
      
      /**
       * Invoked when an action occurs.
       */
      public void actionPerformed(ActionEvent e) {
         // Passes the toggle's selection at click time to the view, so the filter follows the
         // button state.
         nodePropertyTableView.setHideReadOnly(editablePropsOnlyButton.isSelected());
      }
      
   }

   private class ShowNotEmptyPropsOnlyAction extends SystemAction {
      public ShowNotEmptyPropsOnlyAction() {
         initFromBundle("JnbNodePropertyTable.notEmptyPropsOnly");
      }
      
      /**
       * Invoked when an action occurs.
       */
      public void actionPerformed(ActionEvent e) {
         // Same pattern as the editable-only action, for the view's hide-empty filter.
         nodePropertyTableView.setHideEmpty(notEmptyPropsOnlyButton.isSelected());
      }
      
   }
}
