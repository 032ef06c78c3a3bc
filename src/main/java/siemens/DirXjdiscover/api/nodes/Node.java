package siemens.DirXjdiscover.api.nodes;

import java.beans.IntrospectionException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.actions.PropertiesAction;
import siemens.DirXjdiscover.api.nodes.customizer.NodePropertyPageDescriptor;
import siemens.DirXjdiscover.api.swing.BlankIcon;
import siemens.DirXjdiscover.api.swing.IconCache;
import siemens.DirXjdiscover.api.swing.JMessageBox;
import siemens.DirXjdiscover.api.swing.icons.IconUtils;
import siemens.DirXjdiscover.api.swing.table.TableColumnConfig;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.ErrorLogger;
import siemens.DirXjdiscover.api.util.HelpCtx;
import siemens.DirXjdiscover.api.util.PropertyUtil;
import siemens.DirXjdiscover.api.util.Utilities;
import siemens.DirXjdiscover.api.util.WeakEventListenerList;
import siemens.DirXjdiscover.api.util.WeakLinkedList;
import siemens.DirXjdiscover.api.util.actions.SystemAction;
import siemens.DirXjdiscover.api.util.cookies.Cookie;
import siemens.DirXjdiscover.api.util.datatransfer.NewType;

/** Represents a node in a hierarchy. The node has three main responsibilities:
* <ul>
*  <li><b>provide visual representation.</b> That is a name, display name,
*     short description and icons.
*  <li><b>contain children nodes.</b> You can create
*    instances of this class and initialize them with {@link NodeChildren children}.
*  <li><b>provide ways of using the object.</b> It can provide properties,
*     cookies and actions.
* </ul>
*/
public class Node implements Comparable {
    /** Name of the name property. */
    public static final String PROP_NAME = "name";
            
    /** Name of the display name property. */
    public static final String PROP_DISPLAY_NAME = "displayName";
            
    /** Name of the short description property.
     * @see #getShortDescription */
    public static final String PROP_SHORT_DESCRIPTION = "shortDescription";

    /** Name of the icon property.
     * @see #getIcon
     */
    public static final String PROP_ICON = "icon";
    
    /** Name of the property for the base name of the icon.
     * @see #getIconBase */
    public static final String PROP_ICON_BASE = "iconBase";

    /** Name of the parent node property.
     * @see #getParent */
    public static final String PROP_PARENT_NODE = "parentNode";

    /** Name of the leaf property.
     * @see #isLeaf */
    public static final String PROP_LEAF = "leaf";

    /** Name of the read only property.
     * @see #isReadOnly */
    public static final String PROP_READ_ONLY = "readOnly";

    /** Name of the modified property.
     * @see #isModified */
    public static final String PROP_MODIFIED = "modified";

    /** Name of the cut property.
     * @see #isCut
     * @see #setCut */
    public static final String PROP_CUT = "cut";

    /** Name of the highlight property.
     * @see #isHighlight
     * @see #setHighlight */
    public static final String PROP_HIGHLIGHT = "highlight";

    /** Name of the disabled property.
     * @see #isDisabled
     * @see #setDisabled */
    public static final String PROP_DISABLED = "disabled";

    /** Display name type for the standard context.
     * @see #getDisplayName(int type)
     * */
    public static final int DISPLAYNAME_NORMAL = 0; 
    /** Display name type for a full context, e.g. including the parent name.
     * @see #getDisplayName(int type)
     * */
    public static final int DISPLAYNAME_FULL = 1; 
    /** Display name type for a context where only the last name is used.
     * @see #getDisplayName(int type)
     * */
    public static final int DISPLAYNAME_LAST = 2; 

    /** Related node type for the original node.
     * @see #getRelatedNode
     */
    public static final int RELATED_LISTER = 0;
    
    /** Related node type for a node that provides all properties.
     * @see #getRelatedNode */
    public static final int RELATED_ALL_PROPS = 1;

    /** Closed 16x16 pixels icon.
     * @see #getIcon
     * */
    public static final int ICON_SMALL = 1;
    /** Closed 32x32 pixels icon.
     * @see #getIcon
     * */
    public static final int ICON_LARGE = 2;
    /** Opened 16x16 pixels icon.
     * @see #getIcon
     * */
    public static final int ICON_SMALL_OPEN = 3;
    /** Opened 32x32 pixels icon.
     * @see #getIcon
     * */
    public static final int ICON_LARGE_OPEN = 4;

    /** default none icon
     */    
    public static final Icon NO_ICON = new BlankIcon();
    /** Empty array of nodes.
     */    
    public static final Node[] EMPTY_ARRAY = new Node[0];
    
    public static final Class EMPTY_CUSTOMIZER_CLASS
							= JPanel.class;
    
    /** An empty array of NewTypes */
    private static final NewType[] NO_NEW_TYPES = new NewType[0];
    
    /** Set of all cut nodes. */
    private static WeakLinkedList cutNodes;

    /** Set of all highlight nodes. */
    private static WeakLinkedList highlightNodes;

         
    /** Map of common static simple property descriptors. Maps Class -> Hashtable<String -> NodePropertyDescriptor> */
    private static final HashMap<Class<?>, Hashtable<String, NodePropertyDescriptor>> staticStaticPropDescs = new HashMap<>(101);

    /** Map of static simple property descriptors of this node class.
     * For lazy loading.  name of property -> property descriptor */
    private Hashtable<String, NodePropertyDescriptor> staticPropDescs;

    /** Map of dynamic simple property descriptors. For lazy loading.  name of property -> property descriptor */
    private Hashtable<String, NodePropertyDescriptor> dynPropDescs;

    /** Name of the node. */
    private String name;
                
    /** Display Name of the node. */
    private String displayName;
        
    /** Short Description of the node. */
    private String shortDescription;

    /** Base name of the icon. */    
    private String iconBase;

    /** image format of the icon, or null */
    private String iconFormat;
        
    /** Parent node */
    private Node parent;

    /** Children */
    private NodeChildren children;
    
    /** read-only */
    private static final int FLAG_READ_ONLY = 0;
    
    /** modified */
    private static final int FLAG_MODIFIED = 1;
    
    /** Set while the dynamic property descriptors are being initialized */
    private static final int FLAG_INIT_PROP_DESCS = 2;
    
    /** cut */
    private static final int FLAG_CUT = 3;

    /** highlight */
    private static final int FLAG_HIGHLIGHT = 4;

    /** disabled */
    private static final int FLAG_DISABLED = 5;

    /** This node can not be hidden if it is empty */
    private static final int FLAG_CAN_NOT_HIDE_IF_EMPTY = 6;

    /** Flags of the node - first half (16 bits) for internal flags,
     * second (another 16 bits) for the public ones */
    private int flags;
        
    /** Copy of the node actions for optimization purposes. */
    protected SystemAction[] actions;

    /** List of listeners - it allows use of multiple listeners with a little memory overhead */
    private transient WeakEventListenerList listenerList;

    /** Another list of listeners - this is for listeners on children (subnodes) */
    private transient WeakEventListenerList childrenListenerList;
    
    /** Default available identifiers */
    private static final String[] defaultAvailableIdentifiers = { PROP_DISPLAY_NAME, PROP_SHORT_DESCRIPTION };
    /** Declaration of available display names for defaultAvailableIdentifiers */
    private static final String[] defaultAvailableDisplayNames = { BundleUtil.getString( Node.class, "Node.displayName" ), 
                                                                BundleUtil.getString( Node.class, "Node.shortDescription" ) };
    /** Default mandatory identifiers */
    private static final String[] defaultMandatoryIdentifiers = { PROP_DISPLAY_NAME };
    
    /** Default column config */
    private static TableColumnConfig defaultColumnConfig = null;
        
    /** Create new Node with an empty children array. */
    public Node() {
        // Each default node gets its own empty children container, so it is not a leaf by
        // identity, and isLeaf then depends on the loaded count.
        this( new NodeChildrenArray() );
    }

    /** Create a Node with a {@link NodeChildren children} grouping object (can be the {@link NodeChildren#LEAF NodeChildren.LEAF} object).
    * @param children The children to use for this node.
    * @throws IllegalStateException When the children is already connected to
    *     another node.
    * */
    public Node( NodeChildren children ) throws IllegalStateException {
        // NodeChildren.LEAF is a shared marker compared by identity and is never attached, so one
        // LEAF can serve any number of nodes. Any other children object is attached to this node.
        this.children = children;
        if ( children != NodeChildren.LEAF )
            children.attachTo( this );
    }
    
    final void assignParent( Node parent, int index ) throws IllegalStateException {
        // Assigning the same parent again is allowed and changes nothing; a node owned by a
        // different parent is refused. The index is used only in the message.
        if ( this.parent == null || this.parent == parent )
            this.parent = parent;
        else
            throw new IllegalStateException( "Cannot initialize " + index + " th node of node " // NOI18N
                                                + parent + ". It already belongs to node " + getParent() ); // NOI18N
    }
        
    final void deassignParent( Node parent ) throws IllegalArgumentException {
        // Only the current parent can detach a node, and any mismatch throws.
        if ( this.parent == parent )
            this.parent = null;
        else
            throw new IllegalArgumentException( "Deassign from wrong parent. Old: " + this.parent + " Caller: " + parent ); // NOI18N
    }
        
//
// properties
//
        
    /** Name of node.
    * @return <CODE>String</CODE> name of the node
    */
    public String getName() {
        return name;
    }

    /** Change name of the node. This can fire two events - the nameChange event followed
     * by the displayNameChange event if there is currently no display name.
    * @param s <CODE>String</CODE> name of new node
    */
    public void setName (String s) {
        // Without an explicit display name, the display name follows the name, so a display name
        // event is fired as well, with the old and new names. Every call also sets the modified
        // flag.
        String oldName = name;
        this.name = s;
        fireNameChange(oldName, name);
        if (displayName == null) {
            fireDisplayNameChange(oldName, name);
        }
        setModified( true );
    }

    /** Display Name of node.
     * If no display name is set, the name is returned.
     * @return display name of the node
     */
    public String getDisplayName() {
        // Once an explicit display name is set, later name changes no longer show here; setting it
        // back to null restores the fallback.
        if( displayName == null )
            return getName();
		return displayName;
    }

    /** Display Name of node in a given context.
     * 
     * Subclasses may differentiate various display name contexts.
     * The default implementation returns {@link #getDisplayName()}.
     * @param type The type of display name to be returned
     * @return display name of the node
     */
    public String getDisplayName( int type ) {
        return getDisplayName();
    }

    /** Change name that is displayed to the user.
    * @param displayName <CODE>String</CODE> new display name
    * @see #getDisplayName
    * @see #setName
    */
    public void setDisplayName( String displayName ) {
        String oldDisplayName = this.displayName;
        this.displayName = displayName;
        fireDisplayNameChange( oldDisplayName, displayName );
        setModified( true );
    }

    /**
     * Is the displayName property set?
     *
     * @return true if the display name property is set otherwise false if it will return the name property
     */
    public boolean isDisplayNameSet() {
        return this.displayName != null;
    }

    /** Returns the short description of this node.
     * @return <CODE>String</CODE> short description of the node
     */
    public String getShortDescription() {
        return shortDescription;
    }

    /** Sets a new short description.
    * @param shortDescription <CODE>String</CODE> short description of the node
    * @see #getShortDescription
    */
    public void setShortDescription( String shortDescription ) {
        String oldShortDescription = this.shortDescription;
        this.shortDescription = shortDescription;
        fireShortDescriptionChange( oldShortDescription, shortDescription );
        setModified( true );
    }
    
    /** Provides an {@link Icon icon} for this Node.
     * The icon is retrieved using iconBase, iconFormat and the given iconKind.
     * @param iconKind the kind of icon best suited for required purposes.
     * @return an icon to represent the node
     * @see #getIconBase
     * @see #getIconFormat
     * @see IconCache
     */
    public Icon getIcon( int iconKind ) {
        return IconCache.getIcon( iconBase, iconFormat, iconKind );
    }

    /** Returns the base name of the resource for the icon.
     *
     * @return <CODE>String</CODE> base name for icon
     * @see #PROP_ICON_BASE
     */
    public String getIconBase() {
        return iconBase;
    }

    /** Returns the file format used to load the icons, or null.
     *
     * @return <CODE>String</CODE> icons format
     * @see #PROP_ICON_BASE
     */
    public String getIconFormat() {
        return iconFormat;
    }

    /** Sets the base name for icon. If the base ends
     * with an <code>.<i>extension</i></code>, it is split into base and format
     * and {@link #setIconBase(String,String)} is called.
     *
     * @param iconBase  file name (its base name) for icon
     * @see #getIconBase
     * @see #PROP_ICON_BASE
     */
    public void setIconBase( String iconBase ) {
        // A base without an extension resets the format to null, so any format set earlier is
        // cleared.
        if ( iconBase != null && IconUtils.hasExtension( iconBase ) )
            setIconBase( IconUtils.getBase( iconBase ), IconUtils.getFormat( iconBase ) );
        else
            setIconBase( iconBase, null );
    }

    /** Sets the base name for icon and the format of the image.
     *
     * @param iconBase  file name (its base) for icon
     * @param iconFormat format of the image, or null
     * @see #getIconBase
     * @see #PROP_ICON_BASE
     */
    public void setIconBase( String iconBase, String iconFormat ) {
        // Both values change together and a single icon event follows; that event carries no old
        // or new value.
        this.iconBase = iconBase;
        this.iconFormat = iconFormat;
        fireIconChange();
        setModified( true );
    }

    /** Sets the base name without firing events.
     * @param iconBase  file name (its base) for icon
     */
    protected void setIconBaseWithoutEvent( String iconBase ) {
        // iconFormat, listeners and the modified flag are left untouched.
        this.iconBase = iconBase;
    }

    /** Provides the node help context.
    * @return <CODE>HelpCtx</CODE>
    * @see HelpCtx
    */
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }
        
    /** Checks the bit of the public flag (0-15)
     */
    protected boolean getFlagProperty( int flag ) {
        // Public flag numbers are shifted by 16 so that subclasses cannot reach the internal bits.
        // Values outside 0 to 15 are rejected rather than wrapped.
        if ( flag >= 0 && flag < 16 )
            return internalGetFlagProperty( flag + 16 );
        else
            throw new IllegalArgumentException( "flag out of bounds (0-15)" ); // NOI18N
    }

    /** Sets the value of one bit of the public flags (0-15).
     */
    protected void setFlagProperty( String propName, int flag, boolean value ) {
        if ( flag >= 0 && flag < 16 )
            internalSetFlagProperty( propName, flag + 16, value );
        else
            throw new IllegalArgumentException( "flag out of bounds (0-15)" ); // NOI18N
    }


    /** Checks the bit of the flag
     */
    private boolean internalGetFlagProperty( int flag ) {
        return ( flags & ( 1 << flag ) ) != 0;
    }
    
    /** Sets the value of one bit of a flag.
     * @param flag Number of the bit.
     */
    private void internalSetFlagProperty( String propName, int flag, boolean value ) {
        // Bits 0 to 15 hold the internal FLAG_ constants and bits 16 to 31 hold the public flags.
        // For example, public flag 3 becomes bit 19 with mask 0x80000. Public flag 15 becomes bit
        // 31; its mask 1 << 31 is negative but still selects a single bit.
        int flagMask = ( 1 << flag );
        final boolean oldValue = ( flags & flagMask ) != 0;
        // Nothing is written and nothing is fired when the bit already has the requested value.
        if ( oldValue != value ) {
            if ( value ) {
                flags |= flagMask;
            } else {
                // XOR with all ones inverts the mask, so this clears exactly one bit; it is the
                // same as flags &= ~flagMask.
                flags &= ( 0xFFFFFFFF ^ flagMask );
            }
            // fire change event, but only if a property name is given.
            if ( propName != null )
                fireOwnPropertyChange( propName, oldValue, value );
        }
    }


    /** Tells if the node is read only.
     * @return <CODE>true</CODE> if this node is read only
     */
    public boolean isReadOnly() {
        return internalGetFlagProperty( FLAG_READ_ONLY );
    }
    
    /** Changes readonly property of the node.
     *
     * @param readOnly <CODE>boolean</CODE> new node property
     */
    public void setReadOnly( boolean readOnly ) {
        internalSetFlagProperty( PROP_READ_ONLY, FLAG_READ_ONLY, readOnly );
    }

    /** Returns true if this node is a cut node.
     *
     * @return <CODE>true</CODE> if node is a cut node
     */
    public boolean isCut() {
        return internalGetFlagProperty( FLAG_CUT );
    }
    
    /** Marks this node as a cut node.
     *
     * @param value if it represents a cut or not
     * @see #isCut
     */
    public void setCut( boolean value ) {
        // The flag and its event come first, then the node enters or leaves the static cut list.
        // The list is created for the first cut node and dropped when the last one leaves, so
        // resetAllCutFlags returns at once when nothing is cut.
        internalSetFlagProperty( PROP_CUT, FLAG_CUT, value );
        if ( value ) {
            if ( cutNodes == null )
                cutNodes = new WeakLinkedList();
            cutNodes.add( this );
        } else if ( cutNodes != null ) {
            cutNodes.remove( this );
            if ( cutNodes.size() == 0 )
                cutNodes = null;
        }
    }
    
    /** Resets all nodes cut flags.
     */
    public static void resetAllCutFlags() {
        if ( cutNodes == null )
            return;

        // The static field is detached before the loop because each setCut(false) below would
        // otherwise remove entries from the list being iterated. With the field null, setCut skips
        // its removal branch, and a setCut(true) made by a listener during the loop starts a fresh
        // list.
        WeakLinkedList list = cutNodes;
        cutNodes = null; // Change the pointer before

        for ( Iterator it = list.iterator(); it.hasNext(); ) {
            final Node node = ( Node ) it.next();
            if ( node == null )
                continue;

            node.setCut( false );
        }
    }
    
    /** Returns true if this node is highlighted.
     *
     * @return <CODE>true</CODE> if node is highlighted
     */
    public boolean isHighlight() {
        return internalGetFlagProperty( FLAG_HIGHLIGHT );
    }
    
    /** Marks this node as highlighted.
     *
     * @param value if it is highlighted or not
     * @see #isHighlight
     */
    public void setHighlight( boolean value ) {
        // The highlight list is kept like the cut list: created on first use and dropped when it
        // becomes empty.
        internalSetFlagProperty( PROP_HIGHLIGHT, FLAG_HIGHLIGHT, value );
        if ( value ) {
            if ( highlightNodes == null )
                highlightNodes = new WeakLinkedList();
            highlightNodes.add( this );
        } else if ( highlightNodes != null ) {
            highlightNodes.remove( this );
            if ( highlightNodes.size() == 0 )
                highlightNodes = null;
        }
    }
    
    /** Resets all nodes highlight flags.
     */
    public static void resetAllHighlightFlags() {
        if ( highlightNodes == null )
            return;

        // This uses the same pattern as resetAllCutFlags: the field is detached first so that
        // setHighlight(false) does not change the list under iteration.
        WeakLinkedList list = highlightNodes;
        highlightNodes = null; // Change the pointer before

        for ( Iterator it = list.iterator(); it.hasNext(); ) {
            final Node node = ( Node ) it.next();
            if ( node == null )
                continue;

            node.setHighlight( false );
        }
    }
    
    /** Returns true if this node is disabled.
     * By default a node is enabled.
     *
     * @return <CODE>true</CODE> if node is disabled
     */
    public boolean isDisabled() {
        return internalGetFlagProperty( FLAG_DISABLED );
    }
    
    /** Marks this node as disabled.
     *
     * @param value if it is disabled or not
     * @see #isDisabled
     */
    public void setDisabled( boolean value ) {
        internalSetFlagProperty( PROP_DISABLED, FLAG_DISABLED, value );
    }
        
    /** Determines whether this node can be hidden if it is empty
     * (default value is true).
     *
     * @return <CODE>true</CODE> This node can be hidden otherwise false
     */
    public boolean getCanHideIfEmpty() {
        return !internalGetFlagProperty( FLAG_CAN_NOT_HIDE_IF_EMPTY );
    }

    /** Determine whether this node can be hidden if it is empty
     *
     * @param canHideIfEmpty <CODE>true</CODE> if this node can be hidden otherwise <CODE>false</CODE> 
     */
    public void setCanHideIfEmpty( boolean canHideIfEmpty ) {
        // The bit is stored inverted, so a fresh node, whose flags are all zero, reports true from
        // getCanHideIfEmpty. No property name is passed, so a change here fires no event.
        internalSetFlagProperty( null, FLAG_CAN_NOT_HIDE_IF_EMPTY, !canHideIfEmpty );
    }

    /** Can be node renamed?
    * @return <CODE>true</CODE> if this node can be renamed
    */
    public boolean canRename() {
        return false;
    }

    /** Can be node destroyed?
    * @return <CODE>true</CODE> if this node can be destroyed
    */
    public boolean canDestroy() {
        return false;
    }

    /** Destroys the node. The default implementation removes the node
     * from its parent and fires the node destroyed event.
     *
     * @throws DestroyFailedException if an error occured when destroying the object.
     * @throws CancelException if the operation was canceled
     */
    public void destroy() throws DestroyFailedException, CancelException {
        if ( parent != null )
            parent.removeChild( this );
        // A node without a parent is only announced as destroyed; otherwise it is removed from its
        // parent before the event fires.
        fireNodeDestroyed();
    }
    
    /** Obtains the transfer handler associated with this node.
     *
     * @see NodeTransferHandler
     *
     * @return the transfer handler or null if there is no such handler.
     */
    public NodeTransferHandler getTransferHandler() {
        return null;
    }
    
//
// methods for handling parent/children
//
        
    /** Getter for parent node of this node. It returns null if there
     * is no parent node.
     *
     * @return parent node of this node
     */
    public final Node getParent() {
        return parent;
    }
    
    /** Returns the node related to this node for the requested context.
     * <p>
     * The default implementation returns this node for whatever request
     * context.
     * 
     * @param requestedContext One of the related node types.
     * 
     * @return The node that is to be used as related for this one.
     */
    public Node getRelatedNode( int requestedContext ) {
        return this;
    }
        
    /** Tests whether this node is a leaf.
    * @return true if this node is a leaf
    */
    public boolean isLeaf() {
        // NodeChildren.LEAF is compared by identity. Any other node counts as a leaf only after
        // loading shows it has no children, so this call can trigger loadChildren.
        if ( children == NodeChildren.LEAF )
            return true;
        
        loadChildren();
        return getChildCount() == 0;
    }

    /**
     * Fetches the number of children in this node.
     * <p>
     * Forces the query of all children.
     *
     * @return the number of children or always zero for a {@link #isLeaf leaf} 
     */
    public final int getChildCount() {
        // Unlike getLoadedChildCount, this calls loadChildren first.
        if ( children == NodeChildren.LEAF )
            return 0;
        loadChildren();
        return children.getNodeCount();
    }

    /**
     * Fetches the number of children in this node of a certain class.
     * <p>
     * Forces the query of all children.
     *
     * @return the number of children or always zero for a {@link #isLeaf leaf} 
     */
    public final int getChildCount( Class clazz ) {
        if ( children == NodeChildren.LEAF )
            return 0;
        loadChildren();
        Node[] nodes = children.getNodes();
        if ( nodes == null )
            return 0;
        int count = 0;
        for ( int i = 0; i < nodes.length; i++ )
            if ( clazz.isInstance( nodes[ i ] ) )
                count++;
        return count;
    }
    
    /** Returns a child on a certain index.
     * @param indx a valid index, should be at most 
     *   (<code>childCount</code>&nbsp;-&nbsp;1)
     * @return the child or null for invalid index
     */
    public final Node getChildAt( int indx ) {
        if ( children == NodeChildren.LEAF )
            return null;

        loadChildren();

        // Any exception from getNodeAt is turned into null, so an invalid index gives null instead
        // of an exception.
        try {
            return children.getNodeAt( indx );
        } catch ( Exception e ) {
            return null;
        }
    }
    
    /** Synchronously fetches all children of this node.
     * <p>
     * Forces the query of all children. 
     *   
     * @return an array of children or always null for a {@link #isLeaf leaf} 
     */
    public final Node[] getChildren() {
        if (children == NodeChildren.LEAF)
	    return null;
        loadChildren();
	return children.getNodes();
    }
    
    /** Synchronously fetches all children of this node that are of certain class. Returns array of nodes
     * or <code>null</code> if there are none.
     * <p>
     * Forces the query of all children. 
     *   
     * @return an array of children or always null for a {@link #isLeaf leaf} 
     */
    public final Node[] getChildren( Class clazz ) {
        if ( children == NodeChildren.LEAF )
            return null;
        // getChildCount(clazz) has already loaded the children, so getNodes below sees them. A
        // count of zero returns null rather than an empty array.
        int count = getChildCount( clazz );
        if ( count == 0 )
            return null;
        Node[] nodes = children.getNodes();
        Node[] result = new Node[ count ];
        
        int j = 0;
        for ( int i = 0; i < nodes.length; i++ )
            if ( clazz.isInstance( nodes[ i ] ) )
                result[ j++ ] = nodes[ i ];
        return result;
    }

    /** Adds an array of nodes as child nodes of this node.
     * 
     * @param array the nodes to create child-parent relationships with
     * @return true if successful, false if unsuccessful (for example for a {@link #isLeaf leaf})
     */
    public final boolean addChildren( Node[] array ) {
        if ( children == NodeChildren.LEAF )
            return false;
        
        return children.addNodes( array );
    }
    
    /** Convenience method used to call {@link #addChildren(Node[])}
     * with the specified child node.
     * 
     * @param child the node to create child-parent relationships with
     * @return true if successful, false if unsuccessful
     */
    public final boolean addChild( Node child ) {
        if ( children == NodeChildren.LEAF )
            return false;
        
        return addChildren( new Node[]{ child } );
    }
    
    /** Removes an array of nodes from the children list. 
     * 
     * @param childNodes the children to remove
     * @return true if successful, false if unsuccessful (for example for a {@link #isLeaf leaf})
     */
    public final boolean removeChildren( Node[] childNodes ) {
        if ( children == NodeChildren.LEAF )
            return false;
        
        return children.removeNodes( childNodes );
    }
    
    /** Convenience method used to call {@link #removeChildren(Node[])}
     * with the specified child node.
     * 
     * @param child the node to remove
     * @return true if successful, false if unsuccessful (for example for a {@link #isLeaf leaf})
     */
    public final boolean removeChild( Node child ) {
        if ( children == NodeChildren.LEAF )
            return false;
        
        return removeChildren( new Node[]{ child } );
    }
    
    /** Removes all children of this node.
     */
    public final void removeAllChildren() {
        if ( children == NodeChildren.LEAF )
            return;
        
        children.removeAllNodes();
    }

    /** Reorders the children of this node.
     * @param reorderedNodes the children in their new order
     * @throws IllegalStateException if the reordering cannot be applied
     */
    public final void reorderNodes( Node[] reorderedNodes ) throws IllegalStateException {
        
        if ( children == NodeChildren.LEAF )
            return;
        
        children.reorderNodes( reorderedNodes );
    }
    
    /** Finds index of a specific node in the children list.
     * Forces the query of all children.
     *
    * @param findNode node to find
    * @return index of the node or -1 if it is not there
    */
    public final int getIndexOfChild( Node findNode ) {
        // Children are compared by identity, not by equals.
        Node[] nodes = getChildren();
        if ( nodes == null )
            return -1;
        for ( int i = 0; i < nodes.length; i++ )
            if ( nodes[ i ] == findNode )
                return i;
        return -1;
    }
    
    /** Finds the child node of this node with the specified name. 
     * Forces the query of all children.
     *
    * @param name name of the node
    * @return the node or <CODE>null</CODE> if the node cannot be found
    */
    public final Node getChild( String name ) {
        // name must not be null, since equals is called on it. Children with a null name never
        // match, and the first match in child order wins.
        Node[] nodes = getChildren();
        if ( nodes == null )
            return null;
        for ( int i = 0; i < nodes.length; i++ )
            if ( name.equals( nodes[ i ].getName() ) )
                return nodes[ i ];
        return null;
    }
    
    /** Finds the child node of this node of the requested class.
     * Forces the query of all children.
     *
    * @param clazz class of the node to find
    * @return the node or <CODE>null</CODE> if the node cannot be found
    */
    public final Node getChild( Class clazz ) {
        Node[] nodes = getChildren();
        if ( nodes == null )
            return null;
        for ( int i = 0; i < nodes.length; i++ )
            if ( clazz.isInstance( nodes[ i ] ) )
                return nodes[ i ];
        return null;
    }

    /** Number of children currently loaded by this node.
     *
     * @return the number of the children loaded
     */
    public final int getLoadedChildCount() {
        // This reports only what is already loaded and never calls loadChildren.
        if ( children == NodeChildren.LEAF )
            return 0;

        return children.getNodeCount();
    }

    /** Currently loaded children for this node.
     * @return an array of children loaded currently or null for a {@link #isLeaf leaf} 
     */
    public final Node[] getLoadedChildren() {
        if ( children == NodeChildren.LEAF )
            return null;

        return children.getNodes();
    }

    final NodeChildren getInternalChildren() {
        return children;
    }

    /** Sets the children for node without firing any changes!
    * @param ch children to set
    */
    final void setInternalChildren( NodeChildren ch ) {
        // No attachTo is called and no event is fired, so the children object is not linked back
        // to this node by this call.
        children = ch;
    }

    /** Call to load all children of this node.
     * <P>
     * Default implementation is empty.
     */
    protected void loadChildren() {}

    /** Call to clear all children of this node. 
     * <P>
     * Default implementation is empty.
     */
    protected void unloadChildren() {}

    /** Call to load (create) named child of this node.
     * <P>
     * Default implementation returns null
     *
     * @param name The name of the child that is to be loaded.
     * @return a child node for the specified name.
     */
    protected Node loadChildByName( String name ) {
        return null;
    }

    /** Trying to unload all children of this node (also nested children).
     * Listeners are asked first and may veto the unloading.
     *
     * @return true, if all children (including nested) were successfully unloaded
     */
    public boolean tryToUnloadChildren() {
        // A leaf, or a node with nothing loaded, counts as already unloaded, and no veto events
        // are fired.
        Node[] nodes = getLoadedChildren();
        if ( nodes == null || nodes.length == 0 )
            return true; // no children
        
        // recursively try to unload children of children
        for ( int i = 0; i < nodes.length; i++ ) {
            // This is depth first: descendants are unloaded before this level is asked. If a
            // nested child fails, the method returns before any veto event fires here, and deeper
            // children already unloaded stay unloaded.
            if ( ! nodes[ i ].tryToUnloadChildren() )
                return false; // fail already on nested children
        }
        // Let first all children and then 'this' prepare for unloading.
        try {
            // Every child is offered the veto before this node. Because the events climb the
            // ancestor chain, a subtree listener on this node hears one vetoableUnload per child
            // and then vetoableUnloadChildren. A veto stops the sequence, and listeners already
            // notified get no cancellation.
            for ( int i = 0; i < nodes.length; i++ )
                nodes[ i ].fireVetoableUnload(); // this may raise Veto
        
            fireVetoableUnloadChildren(); 
        
            // Asynchronous loading is stopped only after every listener agreed, just before
            // unloadChildren. Success is judged by the loaded count afterwards, so with the empty
            // default unloadChildren a node with loaded children reports false.
            if ( this instanceof AsyncNode )
                ((AsyncNode)this).stopAsyncLoadingChildren();  // stop loading children

            // Do actual unload.
            unloadChildren();

            // verify if emptied
            return getLoadedChildCount() == 0;
            
        } catch ( VetoException ex ) {
            return false; // some listener doesn't allow to unload
        }
    }

//
// property methods
//

    /** Getter for property.
     * @param propName name of the property
     * @return value of the property or null, if the property does not exist
     *    or cannot be read
     */
    public Object getProperty( String propName ) {
        // Only static descriptors are searched here, so a property known only through
        // addPropertyDescriptor reads as null. A descriptor without accessor methods also gives
        // null, and any failure during the read is logged and turned into null.
        NodePropertyDescriptor pd = getStaticPropertyDescriptor( propName );
        if ( pd == null || !pd.hasMethods() )
            return null;
        try {
            return PropertyUtil.getProperty( this, pd, propName );
        } catch ( Exception ex ) {
            ErrorLogger.exception( "getProperty( \"" + propName + "\" ) failed.", ex ); // NOI18N
            return null;
        }
    }

    /** Getter for property.
     * @param pd NodePropertyDescriptor of the property
     * @param propName name of the property
     * @return value of the property or null, if it cannot be read
     */
    Object getProperty( NodePropertyDescriptor pd, String propName ) {
        // This is for callers that already hold the descriptor; it skips the lookup and the
        // hasMethods check.
        try {
            return PropertyUtil.getProperty( this, pd, propName );
        } catch ( Exception ex ) {
            ErrorLogger.exception( "getProperty( \"" + pd.getName() + "\" ) failed.", ex ); // NOI18N
            return null;
        }
    }


    /** Setter for property.
     * @param propName name of the property
     * @param value new value of the property
     * @exception InvocationTargetException if the method call failed.
     * @exception IllegalArgumentException if the value is not suitable
     * @exception IllegalAccessException if the property has no access methods
     * @exception UnknownPropertyException if the property does not exist
     */
    public void setProperty( String propName, Object value ) throws UnknownPropertyException, 
                                                                    IllegalAccessException, 
                                                                    IllegalArgumentException, 
                                                                    InvocationTargetException {
        // Both dynamic and static descriptors are searched. A missing name throws
        // UnknownPropertyException and a descriptor without accessor methods throws
        // IllegalAccessException; exceptions from the setter itself propagate out of PropertyUtil.
        NodePropertyDescriptor pd = getPropertyDescriptor( propName );
        if ( pd == null )
            throw new UnknownPropertyException();
        if ( pd.hasMethods() )
            PropertyUtil.setProperty( this, pd, propName, value );
        else
            throw new IllegalAccessException();
    }


    /** Setter for property that shows an error message if the operation fails.
     * @param propName name of the property
     * @param value new value of the property
     * @return false if the operation was not successful
     */
    public boolean setPropertyShowErrorMessage( String propName, Object value ) {
        try {
            setProperty( propName, value );
            return true;
        } catch ( Exception e ) {
            showSetPropertyErrorMessage( e );
            return false;
        }
    }

    /** Default implementation of a setProperty exception message handler.
     * @param e exception to be processed.
     */
    public static void showSetPropertyErrorMessage( Exception e ) {
        Throwable ex = e;
        // A setter's own exception arrives wrapped in InvocationTargetException. Unwrapping it
        // lets the dialog show the setter's message instead of the wrapper's.
        if ( ex instanceof InvocationTargetException )
            ex = ( ( InvocationTargetException ) ex ).getTargetException();
        
        String msg = ex.getLocalizedMessage();
        // Bundle texts are used only when the exception has no localized message, and the type
        // tests apply to the unwrapped exception.
        if ( msg == null ) {
            if ( ex instanceof UnknownPropertyException )
                msg = BundleUtil.getString( Node.class, "Node.unknownPropertyError" );
            else if ( ex instanceof IllegalArgumentException )
                msg = BundleUtil.getString( Node.class, "Node.illegalArgumentError" );
            else if ( ex instanceof IllegalAccessException )
                msg = BundleUtil.getString( Node.class, "Node.illegalAccessError" );
            else
                msg = ex.toString(); // for strange errors.
        }
        JMessageBox.showInformationDialog( TopManager.getDialogOwner(), BundleUtil.getString( Node.class, "Node.errorPrefix" ) + msg ); // NOI18N
    }

    /** Tells whether the given value of a property may be edited.
     * Default implementation returns true.
     * @param propertyNodeName node property name
     * @param objValue the value
     * @return true if any edit operation is allowed
     */
    public boolean isPropertyValueEditable( String propertyNodeName, Object objValue ) {
        return true;
    }

    /** Getter for String properties only.
     * @param name name of the property
     * @return value of the property or null, if the property does not exist 
     *    or cannot be called
     */
    public final String getPropertyString( String name ) {
        Object o = getProperty( name );
        return o != null ? o.toString() : null;
    }

    /** Getter for String array properties only.
     * If the property value is not a String array, its string value is split at spaces.
     * @param name name of the property
     * @return value of the property or null, if the property does not exist 
     *    or cannot be called
     */
    public final String[] getPropertyStringArray( String name ) {
        // A String[] value is returned as the same array, not a copy. Any other value is converted
        // with toString and split at spaces.
        Object o = getProperty( name );
        if ( o == null )
            return null;

        if ( o instanceof String[] )
            return ( String[] ) o;

        return Utilities.string2array( o.toString(), " " ); // NOI18N
    }

    /** Getter for boolean property. 
     * @param name name of the property
     * @return value of the property or false, if the property does not exist
     *    or in the case its value is 'false'
     */
    public final boolean getPropertyBoolean( String name ) {
        // A Boolean is used directly, and any other value counts as true only if its string is
        // "true" in any letter case. Everything else, including a missing property, reads as
        // false.
        Object o = getProperty( name );
        if ( o == null )
            return false;
        else if ( o instanceof Boolean )
            return ( ( Boolean ) o ).booleanValue();
        else return o.toString().equalsIgnoreCase( "true" );
    }

    /** Returns the node's property of Integer type.
     * Does not throw any exception even if returned object's string value could not be parsed.
     * @param name property name
     * @param defaultValue value returned if the property is not found or cannot be parsed
     * @return property integer value or defaultValue
     */
    public final int getPropertyInt( String name, int defaultValue ) {
        // Numbers are narrowed with intValue, so 3.9 gives 3. A String is parsed, so "42" gives 42
        // and "4x" gives the default. Any other type fails the String cast inside the try and also
        // yields the default.
        Object o = getProperty( name );
        if ( o == null )
            return defaultValue;
        else if ( o instanceof Number )
            return ( ( Number ) o ).intValue();
        try {
            return o != null ? Integer.parseInt( ( String ) o ) : defaultValue;
        } catch ( Exception e ) {
            return defaultValue;
        }
    }
    
    /** Getter for property descriptors, both static and dynamic ones.
     *
     * @return array of property descriptors or zero length array
     */
    public NodePropertyDescriptor[] getPropertyDescriptors() {
        // Static descriptors come first, then dynamic ones, so a name present in both appears
        // twice. With no descriptors the result is a zero-length array, never null.
        doInitPropertyDescriptors();
        ArrayList<NodePropertyDescriptor> v = new ArrayList<NodePropertyDescriptor>();

        if ( staticPropDescs != null )
            v.addAll( staticPropDescs.values() );

        if ( dynPropDescs != null )
            v.addAll( dynPropDescs.values() );

        return v.toArray( new NodePropertyDescriptor[ v.size() ] );
    }

    /** Getter for a single property descriptor.
     * @param propName name of the searched property
     * @return property descriptor of the corresponding property name
     */
    public NodePropertyDescriptor getPropertyDescriptor( String propName ) {
        doInitPropertyDescriptors();

        // A dynamic descriptor takes precedence over a static one with the same name.
        NodePropertyDescriptor pd = null;
        if ( dynPropDescs != null )
            pd = dynPropDescs.get( propName );
        if ( pd == null )
            pd = staticPropDescs.get( propName );
        return pd;
    }

    /** Getter for a single static property descriptor, i.e., not added by addPropertyDescriptor.
     * @param propName name of the searched property
     * @return property descriptor of the corresponding property name
     */
    private NodePropertyDescriptor getStaticPropertyDescriptor( String propName ) {
        doInitStaticPropertyDescriptors();
        return staticPropDescs.get( propName );
    }
    
    
    /** Adds a dynamic property descriptor for this node.
     * @param propName name of the property
     * @param descriptor the property descriptor
     */
    protected void addPropertyDescriptor( String propName, NodePropertyDescriptor descriptor ) {
        // If this runs before doInitPropertyDescriptors, the map is already non-null when that
        // method checks it, so initPropertyDescriptors is not called for this instance.
        if ( dynPropDescs == null )
            dynPropDescs = new Hashtable<String, NodePropertyDescriptor>();
        dynPropDescs.put( propName, descriptor );
        // Type 0 marks an addition. The event is muted while the dynamic initializer runs.
        firePropertyDescriptorChanged( descriptor, NodeDescriptorsEvent.INSERT ); // added
    }

    /** Removes a dynamic property descriptor of this node.
     * @param propName name of the property to remove
     */
    protected void removePropertyDescriptor( String propName ) {
        if ( dynPropDescs == null )
            return;
        // The event is sent with type 2 even when nothing was stored under the name; in that case
        // the descriptor passed is null.
        Object pd = dynPropDescs.remove( propName );
        firePropertyDescriptorChanged( pd, NodeDescriptorsEvent.DELETE ); // removed
    }

    /** Removes all the dynamic property descriptors of this node.
     */
    protected void removeAllPropertyDescriptors() {
        // Nulling the map, rather than clearing it, makes the next descriptor lookup run
        // initPropertyDescriptors again. Type 1 with a null descriptor announces that all
        // descriptors changed.
        dynPropDescs = null;
        firePropertyDescriptorsChanged();
    }
    
    /** Adds a static property descriptor to the common map for all objects of
     * this node class. 
     * @param propName key of the property
     * @param pd NodePropertyDescriptor describing the property.
     */
    public void addStaticPropertyDescriptor( String propName, NodePropertyDescriptor pd ) {
        // This writes into the table shared by all instances of this runtime class, so the
        // descriptor appears on every such node. Only this node's listeners get the change event.
        // staticPropDescs must already be set, as it is while initStaticPropertyDescriptors runs.
        staticPropDescs.put( propName, pd );
        firePropertyDescriptorChanged( pd, NodeDescriptorsEvent.INSERT ); // added
    }

    /** Creates a property descriptor and adds it to the static descriptor map of
     * the node.
     */
    public NodePropertyDescriptor addNewStaticPropertyDescriptor( String propName ) throws IntrospectionException {
        NodePropertyDescriptor pd = new NodePropertyDescriptor( propName, getClass() );
        addStaticPropertyDescriptor( propName, pd );
        return pd;
    }

    /**
     * Static descriptors are set up first, so staticPropDescs is non-null by the time the dynamic
     * initializer or getPropertyDescriptor reads it.
     */
    private void doInitPropertyDescriptors() {
        doInitStaticPropertyDescriptors(); //enforce initialization of static property descriptors

        // dynPropDescs is assigned before initPropertyDescriptors runs, so a call that re-enters
        // here from the initializer, for example through getPropertyDescriptor, sees a non-null
        // map and does not recurse. As a result the initializer runs at most once per instance,
        // even if it throws. Only removeAllPropertyDescriptors, by nulling the map, lets it run
        // again.
        if ( dynPropDescs == null ) {
            dynPropDescs = new Hashtable<String, NodePropertyDescriptor>();  // code for recursion avoidance
            try {
                // While this bit is set, fireDescriptorsChanged drops id 300 events, so each
                // addPropertyDescriptor made by the initializer stays silent. The finally block
                // clears the bit on every exit, including exceptions.
                internalSetFlagProperty( null, FLAG_INIT_PROP_DESCS, true );

                initPropertyDescriptors(); // init dynamic property descriptors
            } catch ( IntrospectionException ex ) {
               ErrorLogger.error( "Introspection failed.", ex ); // NOI18N
            } finally {
               internalSetFlagProperty( null, FLAG_INIT_PROP_DESCS, false );
            }
        }
    }

    private void doInitStaticPropertyDescriptors() {
        // The static table is shared by every instance of the exact runtime class and keyed by
        // getClass(), so each subclass gets its own table and its own run of
        // initStaticPropertyDescriptors. The shared map is guarded by its own monitor; the
        // instance field only caches the entry.
        if ( staticPropDescs == null ) {
            synchronized ( staticStaticPropDescs ) {
                staticPropDescs = staticStaticPropDescs.get( getClass() );
                if ( staticPropDescs == null ) {
                    staticPropDescs = new Hashtable<String, NodePropertyDescriptor>();
                    // The empty table is registered before initStaticPropertyDescriptors runs, so
                    // addStaticPropertyDescriptor can write into it and a re-entrant call for the
                    // same class finds it instead of starting over. After an
                    // IntrospectionException the partly filled table stays registered and is not
                    // rebuilt.
                    staticStaticPropDescs.put( getClass(), staticPropDescs ); // code for recursion avoidance
                    try {
                        initStaticPropertyDescriptors(); // init static property descriptors
                    } catch ( IntrospectionException ex ) {
                        ErrorLogger.error( "Introspection failed.", ex ); // NOI18N
                    }
                }
            }
        }
    }
        /** Initializes the static property descriptors common to all objects of this class.
         *   Call addNewStaticPropertyDescriptor to add further descriptors.
         */
    protected void initStaticPropertyDescriptors() throws IntrospectionException {
        // Only displayName stays visible; the other base properties are registered but hidden.
        // Because each subclass has its own table, an override that skips this method leaves those
        // base names without descriptors, and getProperty then returns null for them.
        NodePropertyDescriptor p;

        p = addNewStaticPropertyDescriptor( PROP_NAME );
        p.setHidden(true);
        p = addNewStaticPropertyDescriptor( PROP_DISPLAY_NAME );
        p = addNewStaticPropertyDescriptor( PROP_SHORT_DESCRIPTION );
        p.setHidden(true);
        p = addNewStaticPropertyDescriptor( PROP_ICON_BASE );
        p.setHidden(true);
        p = addNewStaticPropertyDescriptor( PROP_READ_ONLY );
        p.setHidden(true);
        p = addNewStaticPropertyDescriptor( PROP_MODIFIED );
        p.setHidden(true);
        p = addNewStaticPropertyDescriptor( PROP_CUT );
        p.setHidden(true);
        p = addNewStaticPropertyDescriptor( PROP_HIGHLIGHT );
        p.setHidden(true);
        p = addNewStaticPropertyDescriptor( PROP_DISABLED );
        p.setHidden(true);
    }

    /** Initialize property descriptors for properties not in the common static group.
     * Call addPropertyDescriptor (String propName, NodePropertyDescriptor descriptor) method.
     */
    protected void initPropertyDescriptors() throws IntrospectionException {
    }
    
    /** A flag indicating the {@link Node} has been modified.
     * The default implementation is an ordinary getter for the flag.
     *   
     * @return the modified status
     */
     public boolean isModified() {
        return internalGetFlagProperty( FLAG_MODIFIED );
    }

    /** Changes the modified flag.
    * @param flag <CODE>true</CODE> if modified
    */
    public void setModified( boolean flag ) {
        internalSetFlagProperty( PROP_MODIFIED, FLAG_MODIFIED, flag );
    }

    /** A method to prepare the node for editing. The default implementation does nothing.
     *
     * @throws CancelException if the preparation of the node cannot be continued
     */
    public void prepareForEditing() throws CancelException {
    }

    /** A method to save changes of the node. The default implementation does nothing.
     *
     * @throws SaveFailedException if exception occurred during saving changes
     * @throws CancelException if the operation was canceled
     * @see #reset
     */
    public void save() throws SaveFailedException, CancelException {
    }
    
    /** A method to reset changes of the node.
     * <P>
     * The default implementation does nothing.
     *
     * @throws ResetFailedException if exception occurred during reset()
     * @throws CancelException if the operation was canceled
     * @see #save
     */
    public void reset() throws ResetFailedException, CancelException {
    }
    
    /** Refresh the state of this node.
     *
     * The default implementation does nothing.
     */
    public void refresh() {
    }


    /** Refreshes children recursively.
     * The default implementation calls refreshChildren on all loaded children.
     */
    public void refreshChildren() {
        // Only children that are already loaded are visited; nothing is loaded and refresh is not
        // called.
        Node[] nodes = getLoadedChildren();
        if ( nodes == null )
            return;
        for ( int i = 0; i < nodes.length; i++ )
            nodes[ i ].refreshChildren();
    }
    
//
// actions, cookies, ...
//

    /** Getter for list of new types that can be created in this
    * node.  Default implementation returns empty set.
    * @return array of new operations that can be performed
    */
    public NewType[] getNewTypes() {
        return NO_NEW_TYPES;
    }

    /** Getter for actions for this node. The actions are created once
     * by the {@link #createActions createActions} method and cached.
     * @return array of system actions that should appear in menu/toolbar for the node
     * @see #getContextMenu
     */
    public SystemAction[] getActions() {
        // The result is cached in the protected field; createActions runs again only if a subclass
        // sets actions back to null.
        if ( actions == null )
            actions = createActions();
        return actions;
    }

    /** May be overriden to create array of system actions.
     * The {@link #getActions} method caches the results of this method.
     * The default implementation returns the default actions from
     * {@link NodeOp#getDefaultActions NodeOp}.
     * @return array of system actions that should appear in menu/toolbar for the node
     */
    protected SystemAction[] createActions() {
        return NodeOp.getDefaultActions();
    }
    
    /** Get the default action for this node.
     * This may be used e.g. by double-clicking on the node.
     * <p>Defaults to {@link siemens.DirXjdiscover.api.actions.PropertiesAction}.
     * @return the default action, or null if there should be no default action
     */
    public SystemAction getDefaultAction() {
        return SystemAction.getSingleton(PropertiesAction.class);
    }
    
    /** Creates a {@link JPopupMenu} for this node.
    * @return the popup menu
    */
    public final JPopupMenu getContextMenu() {
        return NodeOp.createContextMenu(new Node[] { this } );
    }

        
    /** Provides a {@link Cookie cookie} for this Node in case it is needed.
    * @param cookieClass class of the cookie
    * @return the cookie, null by default
    */
    public Cookie getCookie( Class cookieClass ) {
        return null;
    }
    
    /** Getter for customizer class for this node.
     *
     * @return <CODE>Class</CODE> or null if there is no customizer for the node
     */
    public Class getCustomizerClass() {
        return null;
    }
    
    /** Getter for property page classes for this node.
     *
     * @return <CODE>Class[]</CODE> or null if there are no property pages for the node
     */
    public Class[] getPropertyPageClasses() {
        return null;
    }

    /** Getter for descriptors of the property pages available for this node.
     *
     * @return set of PropertyPageDescriptor, null by default
     */
    public NodePropertyPageDescriptor[] getPropertyPageDescriptors() {
        return null;
    }

    /** Getter for column configuration for this node.
     * This method returns the column configuration the node wants to have used
     * in the view when visualizing its subnodes (children).
     *
     * @return <CODE>TableColumnConfig</CODE> or null if there is no column configuration for the node
     */
    public TableColumnConfig getTableColumnConfig() {
        return null;
    }
    
    /** 
     * Returns the default TableColumnConfig, created on first use.
     * 
     * @return Default column configuration
     */
    public static TableColumnConfig getDefaultTableColumnConfig() {
        // The configuration is built on first use and shared by all callers. The same array serves
        // as both available and primary identifiers, while only displayName is mandatory.
        if ( defaultColumnConfig == null ) {
            TableColumnConfig tcc = new TableColumnConfig(); 
            tcc.setAvailableIdentifiers( defaultAvailableIdentifiers );

            tcc.setAvailableDisplayNames( defaultAvailableDisplayNames );

            tcc.setPrimaryIdentifiers( defaultAvailableIdentifiers );
            tcc.setMandatoryIdentifiers( defaultMandatoryIdentifiers );
            tcc.setSettingsContext( "Default" );

            // assign only the fully configured object
            defaultColumnConfig = tcc;
        }

        return defaultColumnConfig;
    }
    
//
// listeners
//
        
    /** Adds a listener that is notified on node events and changes of the node's own properties.
     * @param l listener
     */
    public final void addNodeListener( NodeListener l ) {
        // One list holds NodeListener, PropertyChangeListener and VetoableChangeListener entries
        // keyed by class. It is created on first registration and dropped when the last entry
        // goes, so a node without listeners carries no list.
        if ( listenerList == null )
            listenerList = new WeakEventListenerList();
        listenerList.add( NodeListener.class, l );
    }

    /** Removes a listener.
     * @param l listener
     */
    public final void removeNodeListener( NodeListener l ) {
        if ( listenerList != null ) {
            listenerList.remove( NodeListener.class, l );
            if ( listenerList.isEmpty() )
                listenerList = null;
        }
    }

    
    /** Adds a listener for node property changes.
    *
    * @param l the listener to add
    */
    public final void addPropertyChangeListener( PropertyChangeListener l ) {
        if ( listenerList == null )
            listenerList = new WeakEventListenerList();
        listenerList.add( PropertyChangeListener.class, l );
    }
    
    /** Removes a listener.
    *
    * @param l the listener to remove
    */
    public final void removePropertyChangeListener( PropertyChangeListener l ) {
        if ( listenerList != null ) {
            listenerList.remove( PropertyChangeListener.class, l );
            if ( listenerList.isEmpty() )
                listenerList = null;
        }
    }


    /** Adds a listener that is notified on node events of the whole node subtree.
    * @param l NodeListener
    */
    public final void addChildrenNodeListener( NodeListener l ) {
        // This list is consulted only when a descendant fires, never for this node's own events.
        if ( childrenListenerList == null )
            childrenListenerList = new WeakEventListenerList();
        childrenListenerList.add( NodeListener.class, l );
    }

    /** Removes a listener.
    * @param l NodeListener
    */
    public final void removeChildrenNodeListener( NodeListener l ) {
        if ( childrenListenerList != null ) {
            childrenListenerList.remove( NodeListener.class, l );
            if ( childrenListenerList.isEmpty() )
                childrenListenerList = null;
        }
    }


    /** Adds a listener for node property changes on node subtree
    *
    * @param l the listener to add
    */
    public final void addChildrenPropertyChangeListener( PropertyChangeListener l ) {
        if ( childrenListenerList == null )
            childrenListenerList = new WeakEventListenerList();
        childrenListenerList.add( PropertyChangeListener.class, l );
    }
    
    /** Removes a listener on node subtree.
    *
    * @param l the listener to remove
    */
    public final void removeChildrenPropertyChangeListener( PropertyChangeListener l ) {
        if ( childrenListenerList != null ) {
            childrenListenerList.remove( PropertyChangeListener.class, l );
            if ( childrenListenerList.isEmpty() )
                childrenListenerList = null;
        }
    }

    /** Add listener for all vetoable changes.
    * @param l VetoableChangeListener
    */
    public final void addVetoableChangeListener(VetoableChangeListener l) {
        if (listenerList == null ) listenerList = new WeakEventListenerList();
        listenerList.add(VetoableChangeListener.class, l);
    }

   /** Remove listener for all vetoable changes.
    * @param l VetoableChangeListener
    */
    public final void removeVetoableChangeListener(VetoableChangeListener l) {
        if (listenerList != null){
            listenerList.remove(VetoableChangeListener.class, l);
            if (listenerList.isEmpty()) listenerList = null;
        }
    }

    /** Add listener for all vetoable changes on node subtree.
    * @param l VetoableChangeListener
    */
    public final void addChildrenVetoableChangeListener(VetoableChangeListener l) {
        if (childrenListenerList == null ) childrenListenerList = new WeakEventListenerList();
        childrenListenerList.add(VetoableChangeListener.class, l);
    }

    /** Remove listener for all vetoable changes on node subtree.
    * @param l VetoableChangeListener
    */
    public final void removeChildrenVetoableChangeListener(VetoableChangeListener l) {
        if (childrenListenerList != null) {
            childrenListenerList.remove(VetoableChangeListener.class, l);
            if ( childrenListenerList.isEmpty() ) childrenListenerList = null;
        }
    }


//
// event firing methods
//
    
    /** Fires a property change.
     * @param name the name to fire
     * @param oldValue old value
     * @param newValue new value
     */
    private final void fireOwnPropertyChange( String name, Object oldValue, Object newValue ) {
        // Own properties such as name, display name, icon and the flags reach only NodeListeners.
        // Listeners added with addPropertyChangeListener see only what firePropertyChange sends.
        fireClsPropertyChange( NodeListener.class, name, oldValue, newValue );
    }

    /** Fires a property change.
    * @param name the name to fire
    * @param oldValue old value
    * @param newValue new value
    */
    private final void fireOwnPropertyChange( String name, boolean oldValue, boolean newValue ) {
        // The equality guard works on the primitive values; the autoboxed Booleans are then passed
        // on.
        if ( oldValue != newValue )
            fireClsPropertyChange( NodeListener.class, name, oldValue, newValue );
    }
    
    /** Fires a property change.
    * @param name the name to fire
    * @param oldValue old value
    * @param newValue new value
    */
    protected final void firePropertyChange( String name, Object oldValue, Object newValue ) {
        fireClsPropertyChange( PropertyChangeListener.class, name, oldValue, newValue );
    }

    /** Fires a property change.
    * @param name the name to fire
    * @param oldValue old value
    * @param newValue new value
    */
    protected final void firePropertyChange( String name, int oldValue, int newValue ) {
        if ( oldValue != newValue )
            fireClsPropertyChange( PropertyChangeListener.class, name, oldValue, newValue );
    }

    /** Fires a property change.
    * @param name the name to fire
    * @param oldValue old value
    * @param newValue new value
    */
    protected final void firePropertyChange( String name, boolean oldValue, boolean newValue ) {
        if ( oldValue != newValue )
            fireClsPropertyChange( PropertyChangeListener.class, name, oldValue, newValue );
    }
    
    /** Fires a property change for a given class of listeners. All ancestral listeners 
     * will be notified too.
     * @param cls the class of listeners to inform
     * @param name the name to fire
     * @param oldValue old value
     * @param newValue new value
     */
    final void fireClsPropertyChange( Class cls, String name, Object oldValue, Object newValue ) {
        // The event fires when either value is null, even when both are, so fireIconChange with
        // (null, null) always notifies. Otherwise it fires only when the values differ both by
        // identity and by equals: "a" to "a" is dropped, "a" to "b" is sent.
        if ( ( oldValue == null || newValue == null ) ||
             ( oldValue != newValue && !oldValue.equals( newValue ) ) )
           internalFireClsPropertyChange( null, cls, name, oldValue, newValue );
    }
    
    /** Fires a property change for a given class of listeners. All ancestral listeners 
     * will be notified too.
     * @param ev the event descriptor, or null to construct it on demand.
     * @param cls the class of listeners to inform
     * @param name the name to fire
     * @param oldValue old value
     * @param newValue new value
     */
    final void internalFireClsPropertyChange( PropertyChangeEvent ev, Class cls, String name, 
                                                                        Object oldValue, Object newValue ) {
        // Events go first to this node's own listenerList and then climb to each ancestor's
        // childrenListenerList. This node's own childrenListenerList is never used for its own
        // changes, so subtree listeners hear only descendants. The event is built on the first
        // match, with this node as its source, and the same instance is handed to every level.
        WeakEventListenerList ll = listenerList;
        Node n = this;

        // ascend in the parent-children hierarchy
        do {
            if ( ll != null ) {
                // The listener array holds (class, listener) pairs, so index i is the key and i +
                // 1 the listener; stepping back by 2 from length - 2 visits the newest
                // registration first. Matching is by identity on the exact class, so a listener
                // registered under PropertyChangeListener.class never receives events fired for
                // NodeListener.class, and the other way round. When cls is NodeListener.class the
                // listener is still cast to PropertyChangeListener, so every NodeListener must
                // also be a PropertyChangeListener.
                Object[] listeners = ll.getListenerList();
                // Notify the listeners starting by the last one.
                for ( int i = listeners.length - 2; i >= 0; i -= 2 )
                    if ( listeners[ i ] == cls ) {
                        if ( ev == null )
                            ev = new PropertyChangeEvent( this, name, oldValue, newValue );
                        ( ( PropertyChangeListener ) listeners[ i + 1 ] ).propertyChange( ev );
                    }
            }
            
            n = n.parent;
           
            ll = n == null ? null : n.childrenListenerList;
        } while ( n != null );
    }

    /** Fires a vetoable change.
    * @param name the name to fire
    * @param oldValue old value
    * @param newValue new value
    */
    protected final void fireVetoableChange( String name, Object oldValue, Object newValue ) throws PropertyVetoException {
        fireClsVetoableChange( VetoableChangeListener.class, name, oldValue, newValue );
     }

    /** Fires a vetoable change for a given class of listeners. All ancestral listeners 
     * will be notified too.
     * @param cls the class of listeners to inform
     * @param name the name to fire
     * @param oldValue old value
     * @param newValue new value
     */
    final void fireClsVetoableChange( Class cls, String name, Object oldValue, Object newValue ) throws PropertyVetoException {
        // This follows the same rule as fireClsPropertyChange: a null on either side always goes
        // out, and equal values are dropped.
        if ( ( oldValue == null || newValue == null ) ||
             ( oldValue != newValue && !oldValue.equals( newValue ) ) )
            internalFireClsVetoableChange( null, cls, name, oldValue, newValue );
    }

    /** Fires a vetoable change for a given class of listeners. All ancestral listeners 
     * will be notified too.
     * @param ev the event descriptor, or null to construct it on demand.
     * @param cls the class of listeners to inform
     * @param name the name to fire
     * @param oldValue old value
     * @param newValue new value
     */
    final void internalFireClsVetoableChange( PropertyChangeEvent ev, Class cls, String name, 
                                                                    Object oldValue, Object newValue ) 
                                                                    throws PropertyVetoException {
        WeakEventListenerList ll = listenerList;
        Node n = this;
        // ascend in the parent-children hierarchy
        do {
            if ( ll != null ) {
                // A PropertyVetoException thrown by any listener escapes at once. The remaining
                // listeners at this level and on all ancestors are skipped, and the caller must
                // not apply the change.
                Object[] listeners = ll.getListenerList();
                // Notify the listeners starting by the last one.
                for ( int i = listeners.length - 2; i >= 0; i -= 2 )
                    if ( listeners[ i ] == cls ) {
                        if ( ev == null )
                            ev = new PropertyChangeEvent( this, name, oldValue, newValue );
                        ( ( VetoableChangeListener ) listeners[ i + 1 ] ).vetoableChange( ev );
                    }
            }
            n = n.parent;
            ll = n == null ? null : n.childrenListenerList;
        } while ( n != null );
    }

    /** Fires change of name of the node.
     * @param oldName old name
     * @param newName new name
     */
    protected final void fireNameChange( String oldName, String newName ) {
        fireOwnPropertyChange( PROP_NAME, oldName, newName );
    }
    
    /** Fires change of display name of the node.
     * @param oldDisplayName old name
     * @param newDisplayName new name
     */
    protected final void fireDisplayNameChange( String oldDisplayName, String newDisplayName ) {
        // After the event, a parent whose children are a NodeChildrenSortedArray is told about the
        // change so it can reposition this node, but only when the value actually differs.
        fireOwnPropertyChange( PROP_DISPLAY_NAME, oldDisplayName, newDisplayName );
        
        // keep the children of a sorted parent in order
        if ( parent != null && parent.children instanceof NodeChildrenSortedArray && !Utilities.safeEquals( oldDisplayName, newDisplayName ) )
            ((NodeChildrenSortedArray)(parent.children)).displayNameChanged( this );
    }
    
    /** Fires change of short description of the node.
     * @param oldShortDescription old description
     * @param newShortDescription new description
     */
    protected final void fireShortDescriptionChange( String oldShortDescription, String newShortDescription ) {
        fireOwnPropertyChange( PROP_SHORT_DESCRIPTION, oldShortDescription, newShortDescription );
    }

    /** Fires change of icon of the node.
     */
    protected final void fireIconChange() {
        fireOwnPropertyChange( PROP_ICON, null, null );
    }

    /** Fires change of node's parent.
     * @param oldParent old parent
     * @param newParent new parent
     */
    final void fireParentNodeChange( Node oldParent, Node newParent ) {
        fireOwnPropertyChange( PROP_PARENT_NODE, oldParent, newParent );
    }

    /** Fires change of leaf property. 
     * @param oldLeaf old value
     * @param newLeaf new value 
     */    
    protected final void fireLeafChange( boolean oldLeaf, boolean newLeaf ) {
        fireOwnPropertyChange( PROP_LEAF, oldLeaf, newLeaf );
    }
    
    /** Fires change of children subnodes.
     * @param add whether nodes were added or removed
     * @param delta the added or removed nodes
     * @param from the nodes before the change
     */    
    final void fireSubNodesChange( boolean add, Node[] delta, Node[] from ) {
        internalFireSubNodesChange( null, add, delta, from );
    }

    /** Fires change of children subnodes.
     * The event is constructed on demand.
     * @param ev the event descriptor, or null to construct it on demand.
     * @param add whether nodes were added or removed
     * @param delta the added or removed nodes
     * @param from the nodes before the change
     */    
    final void internalFireSubNodesChange( NodeChildrenEvent ev, boolean add, Node[] delta, Node[] from ) {
        WeakEventListenerList ll = listenerList;
        Node n = this;

        // ascend in the parent-children hierarchy
        do {
            if ( ll != null ) {
                Object[] listeners = ll.getListenerList();
                // Notify the listeners starting by the last one.
                for ( int i = listeners.length - 2; i >= 0; i -= 2 )
                    if ( listeners[ i ] == NodeListener.class ) {
                        // The event is built once, with this node as its source, and reused by
                        // every listener up the chain. The added or removed callback follows the
                        // add argument.
                        if ( ev == null )
                            ev = new NodeChildrenEvent( this, add ? NodeChildrenEvent.NODE_CHILDREN_ADDED : NodeChildrenEvent.NODE_CHILDREN_REMOVED, delta, from ); // 200 added, 201 removed
                        if ( add )
                            ( ( NodeListener ) listeners[ i + 1 ] ).childrenAdded( ev );
                        else
                            ( ( NodeListener ) listeners[ i + 1 ] ).childrenRemoved( ev );
                    }
            }
            n = n.parent;
            ll = n == null ? null : n.childrenListenerList;
        } while ( n != null );
    }

    final void fireChildrenReordered( int[] perm ) {
        internalFireChildrenReordered( null, perm );
    }
    
    final void internalFireChildrenReordered( NodeReorderEvent ev, int[] perm ) {
        WeakEventListenerList ll = listenerList;
        Node n = this;
        do {
            if ( ll != null ) {
                Object[] listeners = ll.getListenerList();
                // Notify the listeners starting by the last one.
                for ( int i = listeners.length - 2; i >= 0; i -= 2 )
                    if ( listeners[ i ] == NodeListener.class ) {
                        if ( ev == null )
                            ev = new NodeReorderEvent( this, perm );
                        ( ( NodeListener ) listeners[ i + 1 ] ).childrenReordered( ev );
                    }
            }
            n = n.parent;
            ll = n == null ? null : n.childrenListenerList;
        } while ( n != null );
    }
    
    /** Fired when this node is destroyed.
     * @see #destroy()
     */        
    protected final void fireNodeDestroyed() {
        internalFireNodeEvent( NodeEvent.NODE_DESTROYED, null );
    }
    
    /** Fired when all property descriptors have changed.
     */
    protected final void firePropertyDescriptorsChanged() { 
        fireDescriptorsChanged( NodeDescriptorsEvent.NODE_PROPERTY_DESCRIPTORS_CHANGED, null, NodeDescriptorsEvent.UPDATE );
    }
 
    /** Fired when a property descriptor has changed.
     * @param descriptor The node property descriptor that has changed
     * @param type type of the change
     */
    protected final void firePropertyDescriptorChanged( Object descriptor, int type ) {
        fireDescriptorsChanged( NodeDescriptorsEvent.NODE_PROPERTY_DESCRIPTORS_CHANGED, descriptor, type );
    }

    /** Fired when one or more PropertyPageDescriptors changed.
     */
    protected final void firePropertyPageDescriptorsChanged() {
        fireDescriptorsChanged( NodeDescriptorsEvent.NODE_PROPERTY_PAGE_DESCRIPTORS_CHANGED, null, NodeDescriptorsEvent.UPDATE );
    }
    
    /** Fires a descriptors changed event, except for property descriptor
     * changes during initialization.
     */
    protected final void fireDescriptorsChanged( int id, Object descriptor, int type ) {
        // Only id 300, property descriptors, is muted during dynamic initialization; id 301,
        // property page descriptors, always goes out.
        if ( id == NodeDescriptorsEvent.NODE_PROPERTY_DESCRIPTORS_CHANGED && 
             internalGetFlagProperty( FLAG_INIT_PROP_DESCS ) ) { 
                 // During initialization no descriptors change events are fired.
                 return;
        } 
        internalFireDescriptorsChanged( null, id, descriptor, type );
    }

    /** Fires a descriptors changed event to this node's and all ancestral listeners.
     * @param ev the event descriptor, or null to construct it on demand.
     */
    final void internalFireDescriptorsChanged( NodeDescriptorsEvent ev, int id, Object descriptor, int type ) {
        WeakEventListenerList ll = listenerList;
        Node n = this;

        // ascend in the parent-children hierarchy
        do {
            if ( ll != null ) {
                Object[] listeners = ll.getListenerList();
                // Notify the listeners starting by the last one.
                for ( int i = listeners.length - 2; i >= 0; i -= 2 )
                    if ( listeners[ i ] == NodeListener.class ) {
                        if ( ev == null )
                            ev = new NodeDescriptorsEvent( this, id, descriptor, type );
                        ( ( NodeListener ) listeners[ i + 1 ] ).descriptorsChanged( ev );
                    }
            }
            n = n.parent;
            ll = n == null ? null : n.childrenListenerList;
        } while ( n != null );
    }

    /** Fired when this node is about to be unloaded. Listeners may veto this.
     * @exception VetoException if one of the NodeListeners vetoed the operation
     */        
    protected final void fireVetoableUnload() throws VetoException{
        internalFireVetoableNodeEvent( NodeEvent.NODE_VETOABLE_UNLOAD, null );
    }
    
    /** Fired when the children of this node are about to be unloaded.
     * Called from {@link #tryToUnloadChildren} method.
     * @see #tryToUnloadChildren
     * @exception VetoException if one of the NodeListeners vetoed the operation
     */          
    protected final void fireVetoableUnloadChildren() throws VetoException{
        internalFireVetoableNodeEvent( NodeEvent.NODE_VETOABLE_UNLOAD_CHILDREN, null );
    }

    /** The method used to fire expand of the node.
    */
    public final void fireExpandNode() {
        internalFireNodeEvent( NodeEvent.NODE_EXPAND_NODE, null );
    }
    
    /** The method used to fire collapse of the node.
    */
    public final void fireCollapseNode() {
        internalFireNodeEvent( NodeEvent.NODE_COLLAPSE_NODE, null );
    }
    
    /** The method used to fire select of the node.
    */
    public final void fireSelectNode() {
        internalFireNodeEvent( NodeEvent.NODE_SELECT_NODE, null );
    }
    
    /** The method used to fire deselect of the node.
    */
    public final void fireDeselectNode() {
        internalFireNodeEvent( NodeEvent.NODE_DESELECT_NODE, null );
    }
    
    /** More general method for firing all the events that are fired on
     * this node like destruction, expand, ...
     * The event is constructed on demand.
     * @param id id of the event
     * @param ev the event descriptor, or null to construct it on demand.
     */
    final void internalFireNodeEvent( int id, NodeEvent ev ) {
        WeakEventListenerList ll = listenerList;
        Node n = this;

        // ascend in the parent-children hierarchy
        do {
            if ( ll != null ) {
                Object[] listeners = ll.getListenerList();
                // Notify the listeners starting by the last one.
                for ( int i = listeners.length - 2; i >= 0; i -= 2 ) {
                    if ( listeners[ i ] == NodeListener.class ) {
                        if ( ev == null )
                            ev = new NodeEvent( this, id );
                        
                        NodeListener nl = ( NodeListener ) listeners[ i + 1 ];

                        // Ids other than 100 and 103 to 106 match no case, so the event is built
                        // but no method is called. The vetoable ids 101 and 102 go through
                        // internalFireVetoableNodeEvent instead.
                        switch ( id ) {
                            case NodeEvent.NODE_DESTROYED : nl.nodeDestroyed( ev ); break;
                            case NodeEvent.NODE_EXPAND_NODE : nl.expandNode( ev ); break;
                            case NodeEvent.NODE_COLLAPSE_NODE : nl.collapseNode( ev ); break;
                            case NodeEvent.NODE_SELECT_NODE : nl.selectNode( ev ); break;
                            case NodeEvent.NODE_DESELECT_NODE : nl.deselectNode( ev ); break;

                        } // switch
                            
                    } // if
                } // for
            } // if (ll != null)

            n = n.parent;
            ll = n == null ? null : n.childrenListenerList;
            
        } while ( n != null );
    }
       
    /** Fires a vetoable node event to this node's and all ancestral listeners.
     * The event is constructed on demand.
     * @param id id of the event
     * @param ev the event descriptor, or null to construct it on demand.
     * @exception VetoException if one of the NodeListeners vetoed the operation
     */
    final void internalFireVetoableNodeEvent( int id, NodeEvent ev ) throws VetoException {
        WeakEventListenerList ll = listenerList;
        Node n = this;

        // ascend in the parent-children hierarchy
        do {
            if ( ll != null )  {
                Object[] listeners = ll.getListenerList();
                // Notify the listeners starting by the last one.
                for ( int i = listeners.length - 2; i >= 0; i -= 2 ) {
                    if ( listeners[ i ] == NodeListener.class ) {
                        if ( ev == null )
                            ev = new NodeEvent( this, id );
                        
                        NodeListener nl = ( NodeListener ) listeners[ i + 1 ];

                        // A VetoException from any listener escapes at once and skips the
                        // remaining listeners and all ancestors.
                        switch ( id ) {
                            case NodeEvent.NODE_VETOABLE_UNLOAD_CHILDREN : nl.vetoableUnloadChildren( ev ); break; 
                            case NodeEvent.NODE_VETOABLE_UNLOAD : nl.vetoableUnload( ev ); break;                                    

                        } // switch
                            
                    } // if
                } // for
            } // if (ll != null)

            n = n.parent;
            ll = n == null ? null : n.childrenListenerList;
        } while ( n != null );
    }
    
    /**
     * Creates a node that indicates that the real children are still being loaded.
     */
    public static Node createWaitNode() {
        // The setters below also mark the wait node as modified. Their events reach nobody,
        // because a fresh node has no listeners.
        String displayName = BundleUtil.getString( Node.class, "Node.Wait", null );
        EmptyNode node = new EmptyNode();
        node.setName( "Wait" );
        node.setDisplayName( displayName );
        node.setShortDescription( displayName );
        node.setIconBase( "siemens/DirXjdiscover/api/resources/icons/wait" );
        return node;
    }

    /**
     * Creates a node that shows the given error message.
     */
    public static Node createErrorNode( String errorMsg ) {
        return new ErrorNode( errorMsg );
    }

    /** Compare by class name, then by name.
     */    
    @Override
    public int compareTo( Object o ) {
        if ( this == o )
            return 0;

        // The cast comes before the class test, so comparing with a non-Node throws
        // ClassCastException, and comparing with null throws NullPointerException.
        Node node2 = ( Node )o;
        // Nodes of different classes are ordered by fully qualified class name, whatever their
        // names: a node of class a.B sorts before one of a.C.
        if ( this.getClass() != o.getClass() )
            return this.getClass().getName().compareTo( o.getClass().getName() );

        String name1 = getName();
        String name2 = node2.getName();
        // Within one class, a null name sorts before any other name, two null names compare equal,
        // and other names use String order.
        if ( name1 == name2 )
            return 0;
        else if ( name1 == null )
            return -1;
        else if ( name2 == null )
            return 1;
        else
            return name1.compareTo( name2 );
    }

    /** String representation of the node including its name and display name.
     * @return String representation of the node.
     */
    @Override
    public String toString() {
        return super.toString() + "[Name=" + getName() + ", displayName=" + getDisplayName() + "]"; // NOI18N
    }
    
    
}
