/*
 * Node carrying five settings: componentClass, listento (a string array), recordInHistory,
 * layoutConstraints and titleVisible. Plain getters and setters hold the values, and
 * initStaticPropertyDescriptors registers the matching PROP_ names after the superclass's own.
 * Each PROP_ string equals the property part of one accessor pair here, for example
 * recordInHistory with getRecordInHistory.
 */
package siemens.DirXjdiscover.api.windows.nodes;

import java.beans.IntrospectionException;

import siemens.DirXjdiscover.api.nodes.AbstractNode;

public class TopComponentNode extends AbstractNode {
	public static final String				PROP_COMPONENT_CLASS			
											= "componentClass";

	public static final String				PROP_LISTENTO			
											= "listento";
	
	public static final String				PROP_RECORDINHISTORY			
											= "recordInHistory";

	public static final String				PROP_LAYOUT_CONSTRAINTS			
											= "layoutConstraints";

	public static final String				PROP_TITLE_VISIBLE			
											= "titleVisible";
	
	private String componentClass;
	private String listento[];
	private boolean recordInHistory;
	private String layoutConstraints;
	private boolean titleVisible;
	
	/**
	 * Both flags start false, while the String fields and listento stay null until set.
	 */
	public TopComponentNode() {
		super();
		
		recordInHistory 
			= false;
		titleVisible
			= false;
	}
	
	/**
	 * Runs the no-argument constructor first so the flag defaults apply, then stores the class
	 * name.
	 */
	public TopComponentNode(String componentClass) {
		this();
		
		setComponentClass(componentClass);
	}

	public String getComponentClass() {
		return componentClass;
	}

	public void setComponentClass(String componentClass) {
		this.componentClass = componentClass;
	}
	
	public String[] getListento() {
		return listento;
	}
	
	/**
	 * Keeps the caller's array itself, not a copy, so later edits to that array show through
	 * getListento.
	 */
	public void setListento(String[] listento) {
		this.listento = listento;
	}
	
	public boolean getRecordInHistory() {
		return recordInHistory;
	}
	
	public void setRecordInHistory(boolean recordInHistory) {
		this.recordInHistory = recordInHistory;
	}
	
	public String getLayoutConstraints() {
		return layoutConstraints;
	}
	
	public void setLayoutConstraints(String layoutConstraints) {
		this.layoutConstraints = layoutConstraints;
	}
	
	public boolean isTitleVisible() {
		return titleVisible;
	}
	
	public void setTitleVisible(boolean titleVisible) {
		this.titleVisible = titleVisible;
	}
	
	/**
	 * Calls super first so the inherited descriptors are registered before these five.
	 */
	protected void initStaticPropertyDescriptors()
		throws IntrospectionException {
		super.initStaticPropertyDescriptors();
		
		addNewStaticPropertyDescriptor(PROP_COMPONENT_CLASS);
		addNewStaticPropertyDescriptor(PROP_LISTENTO);
		addNewStaticPropertyDescriptor(PROP_RECORDINHISTORY);
		addNewStaticPropertyDescriptor(PROP_LAYOUT_CONSTRAINTS);
		addNewStaticPropertyDescriptor(PROP_TITLE_VISIBLE);
	}
}
