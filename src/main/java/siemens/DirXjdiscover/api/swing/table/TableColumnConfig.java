/*
 * Holds the column setup for a configurable table: available identifiers with optional parallel
 * display names, primary and mandatory identifier lists, a settings context, a default column
 * model and a table-wide sortable flag. Identifiers are found by linear search, and the match is
 * used to create TableColumnEx columns labeled with their display name. Per-column sortability,
 * comparators and header actions return fixed defaults here (every column sortable, null
 * comparator, no actions), which subclasses can override.
 */
package siemens.DirXjdiscover.api.swing.table;

import java.util.Comparator;

import siemens.DirXjdiscover.api.util.actions.ActionGroup;

public class TableColumnConfig {
	private String[] availableIdentifiers;
	private String[] availableDisplayNames;
	private String[] primaryIdentifiers;
	private String[] mandatoryIdentifiers;
	private String settingsContext;
	private TableColumnModelEx defaultColumnModel;
	private boolean sortable = true;
	
	public String[] getAvailableIdentifiers() {
		return availableIdentifiers;
	}
	public void setAvailableIdentifiers(String[] availableIdentifiers) {
		// Lengths are checked only when both arrays are set, so either array may be set first, and
		// the later one is checked against it.
		if (availableIdentifiers != null && availableDisplayNames != null && availableIdentifiers.length != availableDisplayNames.length)
			throw new IllegalArgumentException("availableIdentifiers and availableDisplayNames arrays must be of the same size");
		this.availableIdentifiers = availableIdentifiers;
	}
	public String[] getAvailableDisplayNames() {
		// Without display names, the identifiers serve as their own display names.
		return availableDisplayNames != null ? availableDisplayNames : availableIdentifiers; 
	}
	public void setAvailableDisplayNames(String[] availableDisplayNames) {
		if (availableIdentifiers != null && availableDisplayNames != null && availableIdentifiers.length != availableDisplayNames.length)
			throw new IllegalArgumentException("availableIdentifiers and availableDisplayNames arrays must be of the same size");
		this.availableDisplayNames = availableDisplayNames;
	}	
	public String[] getPrimaryIdentifiers() {
		return primaryIdentifiers;
	}
	public void setPrimaryIdentifiers(String[] primaryIdentifiers) {
		this.primaryIdentifiers = primaryIdentifiers;
	}
	public String[] getMandatoryIdentifiers() {
		return mandatoryIdentifiers;
	}
	public void setMandatoryIdentifiers(String[] mandatoryIdentifiers) {
		this.mandatoryIdentifiers = mandatoryIdentifiers;
	}
	public String getSettingsContext() {
		return settingsContext;
	}
	public void setSettingsContext(String settingsContext) {
		this.settingsContext = settingsContext;
	}
	public TableColumnModelEx getDefaultColumnModel() {
		return defaultColumnModel;
	}
	public void setDefaultColumnModel(TableColumnModelEx defaultColumnModel) {
		this.defaultColumnModel = defaultColumnModel;
	}
	public ActionGroup getHeaderActions() {
		return null;
	}
	public TableColumnEx createColumn(String identifier) {
		// The column always gets model index 0, and an unknown identifier becomes its own header
		// text.
		return new TableColumnEx(0, identifier, getDisplayNameForIdentifier(identifier));
	}
	public boolean isIdentifierAvailable(String identifier) {
		return getIdentifierIndex(identifier) >= 0;  
	}
	public String getDisplayNameForIdentifier(String identifier) {
		int index = getIdentifierIndex(identifier);
		return index >= 0 ? getAvailableDisplayNames()[index] : identifier;
	}
	private int getIdentifierIndex(String identifier) {
		if (availableIdentifiers != null)
			for (int i = 0; i < availableIdentifiers.length; i++)
				if (availableIdentifiers[i].equals(identifier))
					return i;
		return -1;
	}
	public boolean isSortable() {
		return sortable;
	}
	public void setSortable(boolean sortable) {
		this.sortable = sortable;
	}
	// determine if column is sortable
	public boolean isColumnSortable(String identifier) {
		return true;
	}
	// get Comparator for a specific identifier (null for default)
	public Comparator getColumnComparator(String identifier) {
		return null; 
	}
}
