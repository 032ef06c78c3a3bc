package siemens.DirXjdiscover.api.swing;

import java.awt.Component;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.JTabbedPane;

/**
 * A specialized JTabbedPane that marks tabs containing errors with an error icon.
 */
public class JErrorTabbedPane extends JTabbedPane {

	/**
	 * Error listener for adding and removing.
	 */
	private ErrorListener errorListener;

	/**
	 * Icon that is displayed whenever there are errors present in a tab.
	 */
	private Icon errorIcon;

	/**
	 * Creates an empty TabbedPane with a default tab placement of SwingConstants.TOP.
	 */
	public JErrorTabbedPane() {
		super();
		init();
	}

	/**
	 * Creates an empty TabbedPane with the specified tab placement of either: SwingConstants.TOP, SwingConstants.BOTTOM, SwingConstants.LEFT, or
	 * SwingConstants.RIGHT.
	 *
	 * @param tabPlacement
	 *                the placement for the tabs relative to the content
	 */
	public JErrorTabbedPane(int tabPlacement) {
		super(tabPlacement);
		init();
	}

	/**
	 * Common initialization.
	 */
	private void init() {
		// Each ErrorHandler tab gets the shared error listener when added and loses it when
		// removed.
		addContainerListener(new ContainerListener() {
			public void componentAdded(ContainerEvent e) {
				/*
				 * Get the subcomponent that has been added.
				 */
				Component comp = e.getChild();

				/*
				 * If this is an ErrorHandler component, register the ErrorListener.
				 */
				if (comp instanceof ErrorHandler) {
					((ErrorHandler) comp).getErrorManager().addPropertyChangeListener(getErrorListener());
				}
			}

			public void componentRemoved(ContainerEvent e) {
				/*
				 * Get the subcomponent that has been removed.
				 */
				Component comp = e.getChild();

				/*
				 * If this is an ErrorHandler component, unregister the ErrorListener.
				 */
				if (comp instanceof ErrorHandler) {
					((ErrorHandler) comp).getErrorManager().removePropertyChangeListener(getErrorListener());
				}
			}
		});
	}

	/**
	 * Returns the ErrorListener object.
	 *
	 * @return the ErrorListener object
	 */
	private ErrorListener getErrorListener() {
		// Created once so the same instance that was added is later removed; removing a different
		// instance would leave the old one registered.
		if (errorListener == null) {
			errorListener = new ErrorListener();
		}
		return errorListener;
	}

	/**
	 * Returns the Icon for tab errors.
	 *
	 * @return the error icon
	 */
	private Icon getErrorIcon() {
		if (errorIcon == null) {
			// Cached so the identity checks in getRealIconAt match the marker that setIconAt
			// installs.
			errorIcon = IconCache.getIcon("siemens/DirXjdiscover/api/resources/icons/taberror.gif");
		}
		return errorIcon;
	}

	/**
	 * Returns the tab icon without the error marker.
	 *
	 * @param index
	 *                the index of the icon whose icon is to be returned
	 * @return the icon at <code>index</code> without the error icon
	 */
	public Icon getRealIconAt(int index) {
		Icon icon = super.getIconAt(index);
		// The bare error icon means the tab has no icon of its own.
		if (icon == getErrorIcon()) {
			return null;
		}
		if ((icon instanceof CompoundIcon) && (((CompoundIcon) icon).getLeftIcon() == getErrorIcon())) {
			return ((CompoundIcon) icon).getRightIcon();
		}
		return icon;
	}

	/**
	 * Superclass override.
	 */
	public void setIconAt(int index, Icon icon) {
		Component comp = getComponentAt(index);
		// The marker is applied only while the handler has errors and forwards them to its parent;
		// otherwise the icon is set unchanged.
		if ((comp instanceof ErrorHandler) && ((ErrorHandler) comp).getErrorManager().hasErrors()
				&& ((ErrorHandler) comp).getErrorManager().getForwardErrorsToParent()) {
			/*
			 * Mark this icon with error symbol.
			 */
			if (icon != null) {
				icon = new CompoundIcon(getErrorIcon(), icon, 3);
			} else {
				icon = getErrorIcon();
			}
		}
		super.setIconAt(index, icon);
	}

	/**
	 * The ErrorListener class listens for error property changes and updates the tab icon.
	 */
	private class ErrorListener implements PropertyChangeListener {

		/**
		 * Listener for changing properties.
		 *
		 * @param e
		 *                the event
		 */
		public void propertyChange(PropertyChangeEvent e) {
			// Only these two properties change whether a marker is shown.
			if ("error".equals(e.getPropertyName()) || "forwardErrorsToParent".equals(e.getPropertyName())) {
				/*
				 * Get the error manager and its component.
				 */
				ErrorManager errorManager = (ErrorManager) e.getSource();
				Component c = errorManager.getComponent();
				/*
				 * Get the tab which contains the component.
				 */
				int tabIndex = indexOfComponent(c);
				// Components that are not a tab of this pane give -1 and are ignored.
				if (tabIndex >= 0) {
					// The unmarked icon is reapplied through setIconAt, which adds or drops the
					// marker, so markers never stack.
					setIconAt(tabIndex, getRealIconAt(tabIndex));
				}
			}
		}
	}
}

// EOF
