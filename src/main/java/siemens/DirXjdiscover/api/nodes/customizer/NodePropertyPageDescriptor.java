package siemens.DirXjdiscover.api.nodes.customizer;

import javax.swing.Icon;

import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.xml.XmlElement;

/**
 * Struct which describes a property page used in a customizer.
 *
 */
public class NodePropertyPageDescriptor
        implements Cloneable {
    /**
     * name, icon and toolTipText take no part in equals or hashCode.
     */
    private String name;

    private Class cls;

    private Object layout;

    private String title;

    private Icon icon;

    private String toolTipText;

    private HelpCtx helpCtx;

    /**
     * Creates a fully specified descriptor for a property page.
     *
     * @param cls        the class of the property page.
     *           For each property page this class should implement
     *           {@link siemens.DirXjdiscover.api.nodes.customizer.NodePropertyPage} and it must have a public
     *           constructor taking the descriptor or a constructor without
     *           arguments. It should be derived
     *           from {@link AdvancedNodePropertyPage}
     * @param layout     the layout passed to the constructor of
     *           the page class after creation. It depends on
     *           the class whether it should be the layout of the
     *           top component or a page resource of some kind
     * @param title      the title of the property page. If <code>null</code>
     *           the title is probably taken from the page's
     *           own settings. Since this value is not translated see
     *           the implementation of the corresponding property page.
     * @param icon       the icon to be displayed if the title of the property page
     *           is being displayed. If <code>null</code> the icon is taken from
     *           the page's own settings
     * @param toolTipText <code>String</code> that is displayed to the user as a tool tip of
     *           the property page. Similar to <code>title</code> normally this
     *           value is taken from the page itself
     * @param helpCtx     the help context to associate with the property
     *           page. If <code>null</code> it is taken from the page itself (see
     *           {@link NodePropertyPage#getHelpCtx()})
     */
    public NodePropertyPageDescriptor(Class cls, Object layout, String title, Icon icon, String toolTipText, HelpCtx helpCtx) {
        // No argument is checked; cls may be null until setPageClass or readObject sets it.
        this.cls = cls;
        this.layout = layout;
        this.title = title;
        this.icon = icon;
        this.toolTipText = toolTipText;
        this.helpCtx = helpCtx;
    }

    /**
     * Creates a descriptor for a property page. Equivalent to
     * <code>NodePropertyPageDescriptor (cls, layout, title, null, toolTipText, helpCtx)</code>;
     *
     * @param cls        the class of the page (see {@link #NodePropertyPageDescriptor(Class, Object, String, Icon, String, HelpCtx)}))
     * @param layout     the layout (see {@link #NodePropertyPageDescriptor(Class, Object, String, Icon, String, HelpCtx)}))
     * @param title      the title (see {@link #NodePropertyPageDescriptor(Class, Object, String, Icon, String, HelpCtx)}))
     * @param toolTipText the description of the title (see {@link #NodePropertyPageDescriptor(Class, Object, String, Icon, String, HelpCtx)}))
     * @param helpCtx     the help context (see {@link #NodePropertyPageDescriptor(Class, Object, String, Icon, String, HelpCtx)}))
     */
    public NodePropertyPageDescriptor(Class cls, Object layout, String title, String toolTipText, HelpCtx helpCtx) {
        this(cls, layout, title, null, toolTipText, helpCtx);
    }

    /**
     * Creates a descriptor for a property page. Equivalent to
     * <code>NodePropertyPageDescriptor (cls, layout, title, toolTipText, null)</code>
     * or <code>NodePropertyPageDescriptor (cls, layout, title, null, toolTipText, null)</code>
     *
     * @param cls        the class of the page (see {@link #NodePropertyPageDescriptor(Class, Object, String, Icon, String, HelpCtx)}))
     * @param layout     the layout (see {@link #NodePropertyPageDescriptor(Class, Object, String, Icon, String, HelpCtx)}))
     * @param title      the title (see {@link #NodePropertyPageDescriptor(Class, Object, String, Icon, String, HelpCtx)}))
     * @param toolTipText the description of the title (see {@link #NodePropertyPageDescriptor(Class, Object, String, Icon, String, HelpCtx)}))
     */
    public NodePropertyPageDescriptor(Class cls, Object layout, String title, String toolTipText) {
        this(cls, layout, title, null, toolTipText, null);
    }

    /**
     * Creates a descriptor for a property page. Equivalent to
     * <code>NodePropertyPageDescriptor (cls, layout, title, null, null, null)</code>
     *
     * @param cls    the class of the page (see {@link #NodePropertyPageDescriptor(Class, Object, String, Icon, String, HelpCtx)}))
     * @param layout the layout (see {@link #NodePropertyPageDescriptor(Class, Object, String, Icon, String, HelpCtx)}))
     * @param title  the title (see {@link #NodePropertyPageDescriptor(Class, Object, String, Icon, String, HelpCtx)}))
     */
    public NodePropertyPageDescriptor(Class cls, Object layout, String title) {
        this(cls, layout, title, null, null, null);
    }

    /**
     * Creates a descriptor for a property page. Equivalent to
     * <code>NodePropertyPageDescriptor (cls, layout, null, null, null, null)</code>
     *
     * @param cls    the class of the page (see {@link #NodePropertyPageDescriptor(Class, Object, String, Icon, String, HelpCtx)}))
     * @param layout the layout (see {@link #NodePropertyPageDescriptor(Class, Object, String, Icon, String, HelpCtx)}))
     */
    public NodePropertyPageDescriptor(Class cls, Object layout) {
        this(cls, layout, null, null, null, null);
    }

    /**
     * Creates a descriptor for a property page. Equivalent to
     * <code>NodePropertyPageDescriptor (cls, null, null, null, null, null)</code>
     *
     * @param cls the class of the page (see {@link #NodePropertyPageDescriptor(Class, Object, String, Icon, String, HelpCtx)}))
     */
    public NodePropertyPageDescriptor(Class cls) {
        this(cls, null, null, null, null, null);
    }

    /**
     * Creates a descriptor for a property page. After creation it
     * can be manipulated using the setter methods.
     *
     * @param name the name of the page
     */
    public NodePropertyPageDescriptor(String name) {
        // Only the name is set here. cls stays null until setPageClass or readObject, and
        // NodePagedCustomizer needs a page class.
        this.name = name;
    }

    // bean interface for JavaBean compliant access ---------------------------

    /**
     * Gets the recommended programmatical name of the property page.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the recommended programmatical name of the property page.
     *
     * @param name the new name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Gets the class of the property page.
     *
     * @return the property page class
     */
    public Class getPageClass() {
        return cls;
    }

    /**
     * Sets the class of the property page.
     *
     * @param cls the new property page class
     */
    public void setPageClass(Class cls) {
        this.cls = cls;
    }

    /**
     * Gets the layout which shall be passed to the constructor
     * of the page after creation.
     *
     * @return the layout
     */
    public Object getPageLayout() {
        return layout;
    }

    /**
     * Sets the layout which shall be passed to the constructor
     * of the page after creation.
     *
     * @param layout the new layout
     */
    public void setPageLayout(Object layout) {
        this.layout = layout;
    }

    /**
     * Gets the title of the property page. Since this value
     * is not translated see implementation of property page.
     *
     * @return the title, or <code>null</code> if no
     *  title is specified by this descriptor
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sets the title text of this property page.
     *
     * @param title the new title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Gets the title icon of the property page.
     *
     * @return the icon, or <code>null</code> if no
     *  icon is specified by this descriptor
     */
    public Icon getIcon() {
        return icon;
    }

    /**
     * Sets the title icon of the property page.
     *
     * @param icon the new title icon ,or <code>null</code>
     *  if no icon should be specified by this descriptor
     */
    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    /**
     * Gets the tool tip text of the property page. Since
     * this value is not translated see implementation of
     * property page.
     *
     * @return the tool tip text, or <code>null</code> if no
     *  tool tip text is specified by this descriptor
     */
    public String getToolTipText() {
        return toolTipText;
    }

    /**
     * Sets the tool tip text of the property page.
     *
     * @param toolTipText the new tool tip text, or
     *  <code>null</code> if no tool tip text should
     *  be specified by this descriptor
     */
    public void setToolTipText(String toolTipText) {
        this.toolTipText = toolTipText;
    }

    /**
     * Gets the help context of the property page.
     *
     * @return the help context, or <code>null</code> if
     *  no help context is specified by this descriptor
     */
    public HelpCtx getHelpCtx() {
        return helpCtx;
    }

    /**
     * Sets the help context of the property page.
     *
     * @param helpCtx the new help context, or
     *  <code>null</code> if no help context
     *  should be specified by this descriptor
     */
    public void setHelpCtx(HelpCtx helpCtx) {
        this.helpCtx = helpCtx;
    }

    // End bean interface -----------------------------------------------------

    public void readObject(XmlElement e) {
        // Each field read here is overwritten with whatever getAttribute returns. icon and helpCtx
        // are left untouched.
        name = e.getAttribute("name");
        String className = e.getAttribute("class");
        layout = e.getAttribute("layout");
        title = e.getAttribute("title");
        toolTipText = e.getAttribute("toolTipText");

        String bmlfile = e.getAttribute("bmlfile");

        // bmlfile, xmlfile and classfile each replace both the class name and the layout. They are
        // checked in this order, so classfile wins over xmlfile, and xmlfile wins over bmlfile.
        if (bmlfile != null) {
            className = "siemens.DirXjdiscover.api.nodes.customizer.BMLNodePropertyPage";
            layout = bmlfile;
        }

        String xmlfile = e.getAttribute("xmlfile");

        if (xmlfile != null) {
            className = "siemens.DirXjdiscover.api.nodes.customizer.XMLNodePropertyPage";
            layout = xmlfile;
        }

        String classfile = e.getAttribute("classfile");

        if (classfile != null) {
            className = "siemens.DirXjdiscover.api.nodes.customizer.ClassNodePropertyPage";
            layout = classfile;
        }

        try {
            // The class is loaded and initialized through the TopManager system class loader. If
            // it is not found, cls keeps its previous value and only a stack trace is printed.
            cls = Class.forName(className, true, TopManager.getDefault().systemClassLoader());
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    // Object implementation --------------------------------------------------

    @Override
    public int hashCode() {
        // The sum uses exactly the fields compared in equals, so equal descriptors have equal
        // hashes. The sum does not depend on field order.
        int hash = 0;

        if (cls != null) hash += cls.hashCode();

        if (layout != null) hash += layout.hashCode();

        if (title != null) hash += title.hashCode();

        if (helpCtx != null) hash += helpCtx.hashCode();

        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (!(obj instanceof NodePropertyPageDescriptor))
            return false;

        NodePropertyPageDescriptor o = (NodePropertyPageDescriptor) obj;

        // The class is compared by identity, so the same class name loaded by two class loaders is
        // not equal. Descriptors differing only in name, icon or tool tip are equal, so setPages
        // does not rebuild for such changes.
        return cls == o.cls &&
                equal(layout, o.layout) &&
                equal(title, o.title) &&
                equal(helpCtx, o.helpCtx);
    }

    /**
     * Tests if two objects are equal.
     * The objects are equal if both are <code>null</code>, if they are the
     * same or if <code>o1.equals (o2)</code>.
     *
     * @param o1 first object to compare
     * @param o2 second object to compare
     * @return <code>true</code> if they are equal, <code>false</code> otherwise
     */
    private static boolean equal(Object o1, Object o2) {
        if (o1 == o2)
            return true;

        if ((o1 == null) || (o2 == null))
            return false;

        return o1.equals(o2);
    }

    /**
     * Creates a shallow copy of this instance.
     *
     * @return the copy of this instance
     */
    @Override
    public Object clone() {
        Object clone = null;

        try {
            // The class implements Cloneable, so super.clone() does not throw. The copy shares the
            // field objects with this instance.
            clone = super.clone();
        } catch (CloneNotSupportedException ex) {
            // not going to happen
        }

        return clone;
    }

    // End Object implementation ----------------------------------------------

}
