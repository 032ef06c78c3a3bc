package siemens.DirXjdiscover.api.ldap.beans;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;

import siemens.DirXjdiscover.api.beans.DisableWhenNotEditing;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.NodeBoundBean;
import siemens.DirXjdiscover.api.nodes.NodeBoundBeanSupport;
import siemens.DirXjdiscover.api.nodes.NodeEditorBean;
import siemens.DirXjdiscover.api.nodes.NodeEditorBeanInitializer;
import siemens.DirXjdiscover.api.nodes.NodePropertyDescriptor;
import siemens.DirXjdiscover.api.settings.Settings;
import siemens.DirXjdiscover.api.settings.SettingsManager;
import siemens.DirXjdiscover.api.swing.JBaseDialog;
import siemens.DirXjdiscover.api.swing.JBeanButton;
import siemens.DirXjdiscover.api.swing.JButtonContainer;
import siemens.DirXjdiscover.api.swing.JMessageBox;
import siemens.DirXjdiscover.api.swing.JxButton;
import siemens.DirXjdiscover.api.swing.PopupUtilities;
import siemens.DirXjdiscover.api.swing.SmallBevelBorder;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.Utilities;
import siemens.DirXjdiscover.api.util.actions.SystemAction;

import solutions.dirx.common.ui.color.DefaultColor;

/**
 * Node bound bean for editing and viewing JPEG pictures.
 */
public class JnbLdapJPEG extends JButtonContainer implements NodeBoundBean, NodeEditorBean,
    NodeEditorBeanInitializer, DisableWhenNotEditing, SwingConstants
{
  /** Default image view size used for initializing the image view component */
  public static final Dimension defaultImageViewSize = new Dimension(100, 100);

  /** Key for storing last used JPEG directory in preferences */
  private static final String KEY_LAST_JPEG_DIRECTORY = "lastJPEGDirectory";

  /** Key for storing last used JPEG chooser size in preferences */
  private static final String KEY_LAST_JPEG_CHOOSER_SIZE = "lastJPEGChooserSize";

  // -----------------------------
  // Fields for bean properties
  // -----------------------------
  private final LdapJpegNodeBoundBeanSupport nodeBoundBeanSupport;
  private JLabel jpegLabel;
  private JBeanButton deleteButton;
  private JBeanButton exportButton;
  private JBeanButton importButton;
  private JBeanButton viewButton;

  private boolean disableWhenNotEditing = true;
  private Dimension imageViewSize = defaultImageViewSize;

  // -----------------------------
  // Fields for internal use only
  // -----------------------------
  private byte[] jpegData;
  private DeleteAction deleteAction;
  private ExportAction exportAction;
  private ImportAction importAction;
  private ViewAction viewAction;
  private boolean showDeleteButton = true;
  private boolean showExportButton = true;
  private boolean showImportButton = true;
  private boolean showViewButton = true;

  public JnbLdapJPEG()
  {
    // The actions must exist before createUIComponents, which binds them to the buttons. In the
    // reverse order the buttons would be bound to null actions.
    initActions();
    setButtonAutoOrientation(true);
    createUIComponents();
    // Assigned last. The support calls back into setLdapValue, which needs jpegLabel and the
    // actions created above.
    nodeBoundBeanSupport = createNodeBoundBeanSupport();
  }

  /**
   * Build a tooltip to display details about the JPEG picture.
   *
   * @param image the image
   * @param size the size in bytes
   * @return the generated text
   */
  public static String buildToolTipText(ImageIcon image, int size)
  {
    final String format = BundleUtil.getString(JnbLdapJPEG.class, "JnbLdapJPEG.tooltip");
    // The pattern arguments are width, height and size in bytes, in that order.
    final Object[] args = {image.getIconWidth(), image.getIconHeight(), size};
    return MessageFormat.format(format, args);
  }

  /**
   * Adjust the image size so that it fits into the specified maxSize.
   *
   * @param icon the image
   * @param maxSize the maximum size
   * @return the new image icon which fits into the specified maxSize
   */
  public static ImageIcon adjustImageSize(final ImageIcon icon, final Dimension maxSize)
  {
    // Smaller pictures are returned unchanged and never enlarged. maxSize needs a positive width
    // and height, and updateView only calls this when both are above 0.
    if (icon.getIconHeight() <= maxSize.height && icon.getIconWidth() <= maxSize.width)
    {
      // no scaling required
      return icon;
    }
    Image img = icon.getImage();
    final float hRatio = (float) icon.getIconHeight() / maxSize.height;
    final float wRatio = (float) icon.getIconWidth() / maxSize.width;
    final int h;
    final int w;
    // Dividing both sides by the larger ratio keeps the aspect ratio and makes the longer side
    // exactly fill the limit. For example, 400x200 into 100x100 gives hRatio 2 and wRatio 4, so w
    // = 100 and h = 200 / 4 = 50.
    if (hRatio > wRatio)
    {
      h = maxSize.height;
      w = (int) (icon.getIconWidth() / hRatio);
    }
    else
    {
      h = (int) (icon.getIconHeight() / wRatio);
      w = maxSize.width;
    }
    img = img.getScaledInstance(w, h, Image.SCALE_DEFAULT);
    return new ImageIcon(img);
  }

  /**
   * Import JPEG data from file and return it.
   *
   * @param parent the parent component
   * @return read JPEG data or <code>null</code> if CANCEL was pressed
   */
  private static byte[] importJPEG(final Component parent)
  {
    // Open a file chooser
    final Settings settings = SettingsManager.getUserGeneralSettings();
    String lastDirectory = settings.getString(JnbLdapJPEG.KEY_LAST_JPEG_DIRECTORY);
    final Dimension lastChooserSize = settings.getDimension(JnbLdapJPEG.KEY_LAST_JPEG_CHOOSER_SIZE);
    final ResourceBundle bundle = BundleUtil.getBundle(JnbLdapJPEG.class);
    final String importText = bundle.getString("JnbLdapJPEG.chooser.import");
    // Reject selection of files which do not exist
    final JFileChooser chooser = new JFileChooser(lastDirectory)
    {
      @Override
      public void approveSelection()
      {
        File f = getSelectedFile();
        // Keeps the chooser open when the chosen name does not exist, instead of returning it and
        // failing later in getFileData.
        if (!f.exists())
        {
          String format = bundle.getString("JnbLdapJPEG.fileNotFound");
          final String msg = MessageFormat.format(format, f.getPath());
          JMessageBox.showInformationDialog(this, msg);
          return;
        }
        super.approveSelection();
      }
    };
    chooser.setDialogType(JFileChooser.CUSTOM_DIALOG);
    chooser.setApproveButtonText(importText);
    chooser.setDialogTitle(importText);
    chooser.setAcceptAllFileFilterUsed(false);
    chooser.setFileFilter(new JPEGFileFilter());
    final ImagePreview imagePreview = new ImagePreview(chooser);
    chooser.setAccessory(imagePreview);
    if (lastChooserSize != null)
    {
      chooser.setPreferredSize(lastChooserSize);
    }
    final int rc = chooser.showDialog(parent, null);

    // Save current directory and chooser size
    lastDirectory = chooser.getCurrentDirectory().getPath();
    settings.setString(KEY_LAST_JPEG_DIRECTORY, lastDirectory);
    settings.setDimension(KEY_LAST_JPEG_CHOOSER_SIZE, chooser.getSize());
    settings.flush();

    // Check return code and import the picture
    if (rc == JFileChooser.APPROVE_OPTION)
    {
      final File f = chooser.getSelectedFile();
      final String fullname = f.getPath();
      // The whole file is read into memory, and its content is not checked to be a JPEG. A null
      // result means an I/O error; it is reported here, and the caller then treats the null return
      // like a cancel.
      final byte[] data = getFileData(fullname);
      if (data == null)
      {
        final String format = bundle.getString("JnbLdapJPEG.readError");
        final String msg = MessageFormat.format(format, fullname);
        JMessageBox.showInformationDialog(parent, msg);
        return null;
      }
      return data;
    }
    return null;
  }

  /**
   * Export JPEG data to file.
   *
   * @param parent the parent component
   * @param jpegData the JPEG data to write
   */
  public static void exportJPEG(final Component parent, final byte[] jpegData)
  {
    // Create file chooser
    final Settings settings = SettingsManager.getUserGeneralSettings();
    String lastDirectory = settings.getString(JnbLdapJPEG.KEY_LAST_JPEG_DIRECTORY);
    final Dimension lastChooserSize = settings.getDimension(JnbLdapJPEG.KEY_LAST_JPEG_CHOOSER_SIZE);
    final ResourceBundle bundle = BundleUtil.getBundle(JnbLdapJPEG.class);
    final String exportText = bundle.getString("JnbLdapJPEG.chooser.export");
    // Ask for confirmation before overwriting an existing file
    final JFileChooser chooser = new JFileChooser(lastDirectory)
    {
      @Override
      public void approveSelection()
      {
        File f = new File(Utilities.withSuffix(getSelectedFile().getPath(), ".jpg"));
        // Returning without calling super.approveSelection keeps the chooser open, so the user can
        // pick another name.
        if (f.exists())
        {
          String format = bundle.getString("JnbLdapJPEG.fileExists");
          final String msg = MessageFormat.format(format, f.getPath());
          if (JMessageBox.showConfirmDialog(this, msg, null, JOptionPane.YES_NO_OPTION) !=
              JOptionPane.YES_OPTION)
          {
            return;
          }
        }
        super.approveSelection();
      }
    };
    chooser.setDialogType(JFileChooser.CUSTOM_DIALOG);
    chooser.setApproveButtonText(exportText);
    chooser.setDialogTitle(exportText);
    chooser.setAcceptAllFileFilterUsed(false);
    chooser.setFileFilter(new JPEGFileFilter());
    final ImagePreview imagePreview = new ImagePreview(chooser);
    chooser.setAccessory(imagePreview);
    if (lastChooserSize != null)
    {
      chooser.setPreferredSize(lastChooserSize);
    }
    final int rc = chooser.showDialog(parent, null);

    // Save current directory and chooser size
    lastDirectory = chooser.getCurrentDirectory().getPath();
    settings.setString(KEY_LAST_JPEG_DIRECTORY, lastDirectory);
    settings.setDimension(KEY_LAST_JPEG_CHOOSER_SIZE, chooser.getSize());
    settings.flush();

    // Check return code and write the picture
    if (rc == JFileChooser.APPROVE_OPTION)
    {
      // Only an exact ".jpg" ending is kept. Any other name, including one ending in ".jpeg" or
      // ".JPG", gets ".jpg" appended.
      File f = new File(Utilities.withSuffix(chooser.getSelectedFile().getPath(), ".jpg"));
      final String fullname = f.getPath();
      // jpegData must not be null. Both export entry points are enabled only when data exists, and
      // a null array would not end in the IOException branch.
      if (!setFileData(fullname, jpegData))
      {
        final String format = bundle.getString("JnbLdapJPEG.writeError");
        final String msg = MessageFormat.format(format, fullname);
        JMessageBox.showInformationDialog(parent, msg);
      }
    }
  }

  /**
   * Read data from file.
   *
   * @param filename the file name of the file to read
   * @return the file data as a byte array or <code>null</code> if an I/O error occurred
   */
  private static byte[] getFileData(final String filename)
  {
    try (RandomAccessFile randomAccessFile = new RandomAccessFile(filename, "r"))
    {
      // The file length is cast to int, and the whole file is read into a single array.
      final byte[] data = new byte[(int) randomAccessFile.length()];
      randomAccessFile.readFully(data);
      return data;
    }
    catch (IOException e)
    {
      return null;
    }
  }

  /**
   * Write data to file. If the file already exists it is overwritten.
   *
   * @param filename the file name of the file to write
   * @return <code>true</code> if data was written successfully, <code>false</code> otherwise
   */
  private static boolean setFileData(final String filename, byte[] data)
  {
    try (RandomAccessFile randomAccessFile = new RandomAccessFile(filename, "rw"))
    {
      randomAccessFile.write(data);
      // Cut off remaining bytes of a previously longer file
      randomAccessFile.setLength(data.length);
    }
    catch (IOException ex)
    {
      return false;
    }
    return true;
  }

  /**
   * Method is called when bean is loaded and initialized in dataview editor panel. This is a chance to
   * set initial values for specific ui components.
   */
  @Override
  public void initializeEditorBean()
  {
    this.setButtonSpacing(3);
    this.setHorizontalAlignment(SwingConstants.LEFT);
    // The dataview editor hides the delete button, but deletion is still offered in the
    // right-click popup.
    this.setShowDeleteButton(false);
    this.setBorder(new LineBorder(UIManager.getColor("Table.selectionBackground")));
  }

  /**
   * The real-name of the ldap property attribute name.
   *
   * @return nodePropName the real-name of the ldap property attribute name
   */
  @Override
  public String getNodePropertyName()
  {
    return getNodeBoundBeanSupport().getNodePropertyName();
  }

  /**
   * Enable the bean.
   *
   * @param enabled the enabled flag
   */
  @Override
  public void setEnabled(boolean enabled)
  {
    // Overridden so that the actions and the label background follow the enabled state.
    super.setEnabled(enabled);
    updateActions();
    updateColors();
  }

  /**
   * Set the property name which is used in the publish/subscribe model.
   *
   * @param nodePropName the property name to set
   */
  @Override
  public void setNodePropertyName(final String nodePropName)
  {
    getNodeBoundBeanSupport().setNodePropertyName(nodePropName);
  }

  /**
   * This is the only way to let this bean know via which node it has to display the value of the node
   * property.
   *
   * @param node the node of which property has to be displayed via this bean
   */
  @Override
  public void setNode(Node node)
  {
    getNodeBoundBeanSupport().setNode(node);
  }

  @Override
  public void setBackground(Color bg)
  {
    super.setBackground(bg);
    // The label is opaque and paints its own background, so it needs the same colour.
    jpegLabel.setBackground(bg);
  }

  /**
   * This is the only way to let this bean know via which node it has to display the value of the node
   * property.
   *
   * @return the node of which property has to be displayed via this bean
   */
  @Override
  public Node getNode()
  {
    return getNodeBoundBeanSupport().getNode();
  }

  /**
   * Creates the specific <code>NodeBoundBeanSupport</code>.
   *
   * @return new <code>NodeBoundBeanSupport</code> instance which is informed about update and reset
   */
  protected LdapJpegNodeBoundBeanSupport createNodeBoundBeanSupport()
  {
    return new LdapJpegNodeBoundBeanSupport();
  }

  @Override
  public void setPropertyDescriptor(NodePropertyDescriptor pd)
  {
    nodeBoundBeanSupport.setPropertyDescriptor(pd);
  }

  protected LdapJpegNodeBoundBeanSupport getNodeBoundBeanSupport()
  {
    return nodeBoundBeanSupport;
  }

  @Override
  public NodePropertyDescriptor getPropertyDescriptor()
  {
    return nodeBoundBeanSupport.getPropertyDescriptor();
  }

  /**
   * Method is always invoked if actions may be disabled. This is the case if value of bean may not be
   * edited.
   *
   * @param disable if <code>true</code> actions have to be diabled otherwise they have to be enabled.
   */
  @Override
  public void disableForNotEditing(boolean disable)
  {
    // setEnabled also refreshes the action states and the label background.
    setEnabled(!disable);
  }

  /**
   * Method returns true if this implementation may be disabled if value of bean may not be edited.
   * Otherwise the implementation should be disabled/enabled itself.
   *
   * @return <code>true</code> if the implementation may be disabled if value of bean may not be edited,
   * otherwise <code>false</code>.
   */
  @Override
  public boolean getDisableWhenNotEditing()
  {
    return disableWhenNotEditing;
  }

  /**
   * This is a hint if there is a implicit distinction between editing the bean value or not. This may be
   * the case if the bean is embedded in a table of for example entry attributes and the bean is empty.
   * Then the bean widget is not visible but line selected is enabled if the property was not read-only.
   *
   * @param disableWhenNotEditing <code>true</code> if implementation may be automatically disabled when
   * bean value is not editable due to empty value
   */
  @Override
  public void setDisableWhenNotEditing(boolean disableWhenNotEditing)
  {
    this.disableWhenNotEditing = disableWhenNotEditing;
  }

  // -----------------------------
  // Accessors for bean properties
  // -----------------------------

  /**
   * @return the size used for the image view which is displayed in the table
   */
  public Dimension getImageViewSize()
  {
    return imageViewSize;
  }

  @Override
  public void setValue(Object value)
  {
    // As with values loaded from the node, anything that is not a byte array clears the picture.
    if (value instanceof byte[])
    {
      setLdapValue((byte[])value);
    }
    else
    {
      setLdapValue(null);
    }
  }

  /**
   * Set the size of the image view which is displayed in the table. The actual size used depends on
   * the size of the imported picture. If the imported picture is smaller than the view size it is
   * displayed in its original size. Larger pictures are displayed scaled to fit into the view size.
   *
   * @param imageViewSize the size of the view component to set
   */
  public void setImageViewSize(Dimension imageViewSize)
  {
    if (imageViewSize == null)
    {
      // Null becomes 0x0, which means no scaling. updateView then shows the full-size picture, and
      // updatePreferredSize sizes the label to the icon.
      imageViewSize = new Dimension(0, 0);
    }
    this.imageViewSize = imageViewSize;
    updatePreferredSize();
  }

  @Override
  public Object getValue()
  {
    return getLdapValue();
  }

  // -----------------------
  // Accessors for properties
  // -----------------------

  /**
   * Get the JPEG image data.
   *
   * @return the JPEG image data
   */
  public byte[] getLdapValue()
  {
    return jpegData;
  }

  /**
   * Set the JPEG image data. The data is not checked and no limits are applied.
   *
   * @param jpegData the JPEG data to set
   */
  public void setLdapValue(byte[] jpegData)
  {
    // Does not notify the node. The node support calls this when loading a value from the node.
    // User edits go through setJPEGData instead, which also calls callUpdateNode.
    this.jpegData = jpegData;
    updateView();
    updateActions();
  }

  /**
   * @return <code>true</code> if all buttons are shown, otherwise <code>false</code>
   */
  public boolean isShowButtons()
  {
    // True only if all four buttons are shown. A false result does not mean all of them are
    // hidden.
    return showImportButton && showDeleteButton && showExportButton & showViewButton;
  }

  /**
   * @param showButtons if <code>true</code> all buttons are shown, if <code>false</code> all buttons
   * are hidden
   */
  public void setShowButtons(boolean showButtons)
  {
    // Sets all four flags before a single updateButtons call.
    showViewButton = showButtons;
    showImportButton = showButtons;
    showDeleteButton = showButtons;
    showExportButton = showButtons;
    updateButtons();
  }

  /**
   * @return the showImportButton flag
   */
  public boolean isShowImportButton()
  {
    return showImportButton;
  }

  /**
   * Enable or disable the show import button
   *
   * @param showImportButton if <code>true</code> the show import button is shown, otherwise hidden
   */
  public void setShowImportButton(boolean showImportButton)
  {
    this.showImportButton = showImportButton;
    updateButtons();
  }

  /**
   * @return the showDeleteButton flag
   */
  public boolean isShowDeleteButton()
  {
    return showDeleteButton;
  }

  /**
   * Enable or disable the show delete button
   *
   * @param showDeleteButton <code>true</code> if the delete button is shown, otherwise hidden
   */
  public void setShowDeleteButton(boolean showDeleteButton)
  {
    this.showDeleteButton = showDeleteButton;
    updateButtons();
  }

  /**
   * @return the showExportButton flag
   */
  public boolean isShowExportButton()
  {
    return showExportButton;
  }

  /**
   * Enable or disable the show export button
   *
   * @param showExportButton if <code>true</code> the show export button is shown, otherwise hidden
   */
  public void setShowExportButton(boolean showExportButton)
  {
    this.showExportButton = showExportButton;
    updateButtons();
  }

  /**
   * @return the show view button flag
   */
  public boolean isShowViewButton()
  {
    return showViewButton;
  }

  /**
   * Enable or disable the show view button
   *
   * @param showViewButton if <code>true</code> the show view button is shown, otherwise hidden
   */
  public void setShowViewButton(boolean showViewButton)
  {
    this.showViewButton = showViewButton;
    updateButtons();
  }

  /**
   * @return the show border value
   */
  public boolean isShowBorder()
  {
    return jpegLabel.getBorder() != null;
  }

  /**
   * Set the show border value
   *
   * @param showBorder if <code>true</code> a border is shown, otherwise hidden
   */
  public void setShowBorder(boolean showBorder)
  {
    jpegLabel.setBorder(showBorder ? new SmallBevelBorder(BevelBorder.LOWERED) : null);
  }

  /**
   * @return the vertical alignment to use to display the image
   */
  public int getVerticalAlignment()
  {
    return jpegLabel.getVerticalAlignment();
  }

  /**
   * Set the vertical alignment to use to display the image.
   *
   * @param alignment the vertical alignment to set. Must be one of BOTTOM, CENTER, TOP
   */
  public void setVerticalAlignment(final int alignment)
  {
    jpegLabel.setVerticalAlignment(alignment);
  }

  /**
   * @return the horizontal alignment to use to display the image
   */
  public int getHorizontalAlignment()
  {
    return jpegLabel.getHorizontalAlignment();
  }

  /**
   * Set the horizontal alignment to use to display the image.
   *
   * @param alignment the horizontal alignment to set. Must be one of LEFT, CENTER, RIGHT, TRAILING,
   * LEADING
   */
  public void setHorizontalAlignment(final int alignment)
  {
    jpegLabel.setHorizontalAlignment(alignment);
  }

  /**
   * Set the JPEG data and update the view and the actions
   *
   * @param jpegData the JPEG data to set
   */
  private void setJPEGData(byte[] jpegData)
  {
    // Used for user edits only (import, delete, dialog changes). Unlike setLdapValue, it ends by
    // pushing the new value to the node.
    this.jpegData = jpegData;
    updateView();
    updateActions();
    // Notify listeners
    nodeBoundBeanSupport.callUpdateNode();
  }

  /**
   * Set the image to the bean view.<br>
   * If the image size is larger than the View size then the image size is adjusted.
   */
  private void updateView()
  {
    if (jpegData != null)
    {
      final ImageIcon fullSizeImage = new ImageIcon(jpegData);

      // Scale image to fit into view size
      Dimension viewSize = getImageViewSize();
      if (viewSize.width > 0 && viewSize.height > 0)
      {
        final ImageIcon image = adjustImageSize(fullSizeImage, viewSize);
        jpegLabel.setIcon(image);
      }
      else
      {
        jpegLabel.setIcon(fullSizeImage);
      }
      // Must follow setIcon, because updatePreferredSize may read the icon's size.
      updatePreferredSize();
      // Set tooltip
      String tooltip = buildToolTipText(fullSizeImage, jpegData.length);
      jpegLabel.setToolTipText(tooltip);
    }
    else
    {
      jpegLabel.setIcon(null);
      jpegLabel.setToolTipText(null);
    }
  }

  /**
   * Update the preferred size of the view.
   */
  private void updatePreferredSize()
  {
    Dimension viewSize = getImageViewSize();
    // A non-positive view size makes the label take the icon's own size, or 100x100 when there is
    // no icon.
    if (viewSize.width <= 0 || viewSize.height <= 0)
    {
      final Icon icon = jpegLabel.getIcon();
      if (icon != null)
      {
        viewSize = new Dimension(icon.getIconWidth(), icon.getIconHeight());
      }
      else
      {
        viewSize = defaultImageViewSize;
      }
    }
    jpegLabel.setPreferredSize(viewSize);
  }

  /**
   * Open a JPEG dialog to view and modify the JPEG picture
   */
  private void viewJPEG()
  {
    final JPEGDialog jpegDialog = JPEGDialog.newDialog(this);
    jpegDialog.setJPEGData(jpegData);
    // A disabled bean opens the dialog read-only.
    if (!isEnabled())
      jpegDialog.disableModify();
    final NodePropertyDescriptor pd = nodeBoundBeanSupport.getPropertyDescriptor();
    if (pd != null)
      jpegDialog.setTitle(pd.getDisplayName());
    jpegDialog.show();
    // Return status 1 is taken as confirmation. The picture is written back, and the node updated,
    // only when the dialog was both confirmed and modified. A delete in the dialog writes back
    // null.
    if (jpegDialog.getReturnStatus() == 1)
    {
      if (jpegDialog.isModified())
      {
        jpegData = jpegDialog.getJPEGData();
        setJPEGData(jpegData);
      }
    }
  }

  private SystemAction[] getActions()
  {
    // The array order is the order of the popup entries.
    return new SystemAction[] { viewAction, null, importAction, exportAction, null, deleteAction };
  }

  /**
   * Initialize all actions used in the bean
   */
  private void initActions()
  {
    deleteAction = new DeleteAction();
    exportAction = new ExportAction();
    importAction = new ImportAction();
    viewAction = new ViewAction();
    updateActions();
  }

  /**
   * Update the actions used in the bean
   */
  private void updateActions()
  {
    // The null checks let this run even before initActions has assigned the actions.
    if (null != deleteAction)
    {
      // Delete needs an enabled bean and a picture. Export needs only a picture, so it also works
      // when the bean is disabled. Import needs only an enabled bean. View is off only when the
      // bean is disabled and empty.
      deleteAction.setEnabled(this.isEnabled() && jpegData != null);
    }
    if (null != exportAction)
    {
      exportAction.setEnabled(jpegData != null);
    }
    if (null != importAction)
    {
      importAction.setEnabled(this.isEnabled());
    }
    if (null != viewAction)
    {
      viewAction.setEnabled(this.isEnabled() || jpegData != null);
    }
  }

  /**
   * Construct the UI components and add them to the bean
   */
  private void createUIComponents()
  {
    // Construct all UI components
    viewButton = new JBeanButton();
    deleteButton = new JBeanButton();
    exportButton = new JBeanButton();
    importButton = new JBeanButton();
    jpegLabel = new JLabel();

    // Add JPEG label first
    // Make label opaque so that its background color is painted
    jpegLabel.setOpaque(true);
    jpegLabel.setHorizontalAlignment(SwingConstants.CENTER);
    jpegLabel.setBorder(new SmallBevelBorder(BevelBorder.LOWERED));
    jpegLabel.setPreferredSize(defaultImageViewSize);
    jpegLabel.addMouseListener(new MyMouseListener());
    add(jpegLabel);

    viewButton.setAction(viewAction);
    addButton(viewButton);
    importButton.setAction(importAction);
    addButton(importButton);
    exportButton.setAction(exportAction);
    addButton(exportButton);
    deleteButton.setAction(deleteAction);
    addButton(deleteButton);

    updateColors();
  }

  /**
   * Update colors used
   */
  private void updateColors()
  {
    // Use appropriate background color for label depending on enabled state
    jpegLabel.setBackground(
        UIManager.getColor(isEnabled() ? "TextField.background" : "TextField.inactiveBackground"));
  }

  /**
   * Update the visibility of the buttons
   */
  private void updateButtons()
  {
    importButton.setVisible(showImportButton);
    deleteButton.setVisible(showDeleteButton);
    exportButton.setVisible(showExportButton);
    viewButton.setVisible(showViewButton);
    revalidate();
  }

  /**
   * A modal dialog to view and modify the JPEG picture. It uses the model pattern to get and set the
   * JPEG data from the caller.
   */
  private static class JPEGDialog extends JBaseDialog
  {
    private JScrollPane scrollPane;
    private JLabel jpegLabel;
    private JxButton importButton;
    private JxButton exportButton;
    private JxButton deleteButton;
    private byte[] jpegData;
    private boolean canModify = true;
    private boolean modified = false;

    /**
     * Construct a new JPEG dialog
     *
     * @param owner the parent frame for this dialog
     */
    public JPEGDialog(Frame owner)
    {
      super(owner, true);
    }

    /**
     * Construct a new JPEG dialog
     *
     * @param owner the parent dialog for this dialog
     */
    public JPEGDialog(Dialog owner)
    {
      super(owner, true);
    }

    /**
     * Construct a new JPEG dialog and find the parent dialog or frame from the specified component.
     *
     * @param owner the owner component from which the parent dialog or frame is searched
     */
    public static JPEGDialog newDialog(Component owner)
    {
      owner = ownerWindowForComponent(owner);
      // Any owner window that is not a Dialog is cast to Frame.
      if (owner instanceof Dialog)
      {
        final Dialog dialog = (Dialog) owner;
        return new JPEGDialog(dialog);
      }
      else
      {
        return new JPEGDialog((Frame) owner);
      }
    }

    /**
     * Disable possibilities to modify the picture in the dialog
     */
    public void disableModify()
    {
      canModify = false;
      importButton.setEnabled(false);
      deleteButton.setEnabled(false);
      // The button panel is rebuilt with only the close button, plus help if a help context
      // exists. canModify also keeps delete disabled on later setJPEGData calls.
      buttonPanel.removeAll();
      buttonPanel.add(closeButton);
      if (getHelpCtx() != null)
      {
        buttonPanel.add(helpButton);
      }
    }

    /**
     * Return the JPEG data currently shown in the dialog
     *
     * @return the JPEG data shown in the dialog
     */
    public byte[] getJPEGData()
    {
      return jpegData;
    }

    /**
     * Set the JPEG data to show in the dialog
     *
     * @param jpegData the JPEG data to show in the dialog
     */
    public void setJPEGData(byte[] jpegData)
    {
      // This does not set modified. Only the import and delete handlers set it, so the data passed
      // in by viewJPEG does not count as a change.
      this.jpegData = jpegData;
      if (jpegData != null)
      {
        ImageIcon image = new ImageIcon(jpegData);
        jpegLabel.setPreferredSize(null);
        jpegLabel.setIcon(image);
        String tooltip = buildToolTipText(image, jpegData.length);
        jpegLabel.setToolTipText(tooltip);
      }
      else
      {
        jpegLabel.setIcon(null);
        jpegLabel.setToolTipText(null);
        jpegLabel.setPreferredSize(new Dimension(200, 200));
      }
      exportButton.setEnabled(jpegData != null);
      deleteButton.setEnabled(canModify && jpegData != null);
      Dimension prefSize = getPreferredSize();
      Dimension curSize = getSize();
      // Packs only when the content outgrows the dialog. The dialog therefore grows for larger
      // pictures but never shrinks on its own.
      if (prefSize.width > curSize.width || prefSize.height > curSize.height)
      {
        pack();
      }
    }

    /**
     * Test if the JPEG data has been modified
     *
     * @return <code>true</code> if the JPEG data has been modified, otherwise <code>false</code>
     */
    public boolean isModified()
    {
      return modified;
    }

    @Override
    protected void initComponents()
    {
      ResourceBundle bundle = BundleUtil.getBundle(JnbLdapJPEG.class);

      // common inset for ui components
      Insets insets = new Insets(3, 3, 3, 3);

      setTitle(bundle.getString("JnbLdapJPEG.viewDialog.title"));
      jpegLabel = new JLabel();
      scrollPane = new JScrollPane(jpegLabel);
      importButton = new JxButton();
      exportButton = new JxButton();
      deleteButton = new JxButton();

      contentPanel.add(scrollPane, new GridBagConstraints(0, 0, 4, 1, 1.0, 1.0,
          GridBagConstraints.CENTER, GridBagConstraints.BOTH, insets, 0, 0));
      jpegLabel.setBackground(DefaultColor.WHITE);
      jpegLabel.setVerticalAlignment(SwingConstants.CENTER);
      jpegLabel.setHorizontalAlignment(SwingConstants.CENTER);

      importButton.setTextWithMnemonic(bundle.getString("JnbLdapJPEG.Import"));
      importButton.addActionListener(e ->
      {
        final byte[] data = importJPEG(jpegLabel);
        if (data != null)
        {
          setJPEGData(data);
          modified = true;
        }
      });
      contentPanel.add(importButton, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
          GridBagConstraints.EAST, GridBagConstraints.NONE, insets, 0, 0));

      exportButton.setTextWithMnemonic(bundle.getString("JnbLdapJPEG.Export"));
      // Exports the dialog's current data, which may differ from the bean's data until the dialog
      // is confirmed.
      exportButton.addActionListener(e -> exportJPEG(jpegLabel, jpegData));
      contentPanel.add(exportButton, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
          GridBagConstraints.EAST, GridBagConstraints.NONE, insets, 0, 0));

      deleteButton.setTextWithMnemonic(bundle.getString("JnbLdapJPEG.Delete"));
      deleteButton.addActionListener(e ->
      {
        setJPEGData(null);
        modified = true;
      });
      contentPanel.add(deleteButton, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
          GridBagConstraints.EAST, GridBagConstraints.NONE, insets, 0, 0));
    }

    /**
     * Pack the dialog and show it at the center of its owner
     */
    @Override
    public void show()
    {
      // Packed before positioning, so the centering uses the final size.
      pack();
      setLocationRelativeTo(getOwner());
      super.show();
    }
  }

  /**
   * Accept filter for JPEG files.
   */
  private static class JPEGFileFilter extends FileFilter
  {
    @Override
    public boolean accept(File f)
    {
      if (f == null)
      {
        return false;
      }
      // Directories are accepted so the user can navigate. Files match by a .jpg or .jpeg suffix,
      // regardless of case.
      if (f.isDirectory())
      {
        return true;
      }
      String name = f.getName().toLowerCase();
      return name.endsWith(".jpg") || name.endsWith(".jpeg");
    }

    @Override
    public String getDescription()
    {
      return BundleUtil.getString(JnbLdapJPEG.class, "JnbLdapJPEG.chooser.FileFilter");
    }
  }

  private static class ImagePreview extends JComponent implements PropertyChangeListener
  {
    ImageIcon thumbnail = null;
    File file = null;

    public ImagePreview(JFileChooser fc)
    {
      String preview = BundleUtil.getString(JnbLdapJPEG.class, "JnbLdapJPEG.chooser.Preview");
      setBorder(new TitledBorder(preview));
      setPreferredSize(new Dimension(160, 160));
      fc.addPropertyChangeListener(this);
    }

    public void loadImage()
    {
      // With no file selected, the previous thumbnail stays.
      if (file == null)
      {
        return;
      }

      ImageIcon tmpIcon = new ImageIcon(file.getPath());
      // A height of -1 in getScaledInstance keeps the aspect ratio, so a 600x400 picture becomes
      // 150x100. Pictures 150 pixels wide or less are shown as they are.
      if (tmpIcon.getIconWidth() > 150)
      {
        thumbnail = new ImageIcon(tmpIcon.getImage().getScaledInstance(150, -1, Image.SCALE_DEFAULT));
      }
      else
      {
        thumbnail = tmpIcon;
      }
      // Set tooltip
      String tooltip = buildToolTipText(tmpIcon, ((int) file.length()));
      setToolTipText(tooltip);
    }

    @Override
    public void propertyChange(PropertyChangeEvent e)
    {
      String prop = e.getPropertyName();

      if (prop.equals(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY))
      {
        file = (File) e.getNewValue();
        // While hidden, only the file is remembered. paintComponent loads it lazily as long as no
        // thumbnail exists yet.
        if (isShowing())
        {
          loadImage();
          repaint();
        }
      }
    }

    @Override
    public void paintComponent(Graphics g)
    {
      if (thumbnail == null)
      {
        loadImage();
      }
      if (thumbnail != null)
      {
        int x = getWidth() / 2 - thumbnail.getIconWidth() / 2;
        int y = getHeight() / 2 - thumbnail.getIconHeight() / 2;

        if (y < 0)
        {
          y = 0;
        }

        // A thumbnail larger than the 160x160 component would get negative offsets. These clamps
        // start it at x 5 and y 0 instead.
        if (x < 5)
        {
          x = 5;
        }
        thumbnail.paintIcon(this, g, x, y);
      }
    }
  }

  /**
   * Node bound bean support which transfers the node property value to and from this bean.
   */
  protected class LdapJpegNodeBoundBeanSupport extends NodeBoundBeanSupport
  {
    @Override
    protected void resetComponent()
    {
      setLdapValue(null);
    }

    @Override
    protected void updateComponent(Node node, String nodePropName) throws Exception
    {
      final Object value = getPropertySingleValue(node, nodePropName);
      // Any value that is not a byte array, including null, clears the picture.
      if (value instanceof byte[])
      {
        setLdapValue((byte[])value);
      }
      else
      {
        setLdapValue(null);
      }
    }

    @Override
    protected void updateNode(Node node, String nodePropName) throws Exception
    {
      final byte[] ldapValue = getLdapValue();
      setPropertySingleValue(node, nodePropName, ldapValue);
    }
  }

  // -----------------------------
  // Internal event handler classes
  // -----------------------------

  /**
   * Mouse listener to open the view dialog on double click and display the popup menu on right click.
   */
  private class MyMouseListener extends MouseAdapter
  {
    @Override
    public void mouseReleased(MouseEvent e)
    {
      if (SwingUtilities.isLeftMouseButton(e))
      {
        // A double left click opens the dialog. A single right click shows the popup at the click
        // point, relative to the label.
        if (e.getClickCount() == 2)
        {
          viewJPEG();
        }
      }
      if (SwingUtilities.isRightMouseButton(e))
      {
        if (e.getClickCount() == 1)
        {
          Point pt = e.getPoint();
          SystemAction[] actions = getActions();
          JPopupMenu popup = SystemAction.createPopupMenu(actions);
          if (popup != null)
          {
            PopupUtilities.showPopupOnScreen(popup, jpegLabel, pt.x, pt.y);
          }
        }
      }
    }
  }

  /**
   * System action to view a picture in a new dialog
   */
  private class ViewAction extends SystemAction
  {
    public ViewAction()
    {
      initFromBundle("JnbLdapJPEG.View");
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
      viewJPEG();
    }
  }

  /**
   * System action to import a picture from file
   */
  private class ImportAction extends SystemAction
  {
    public ImportAction()
    {
      initFromBundle("JnbLdapJPEG.Import");
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
      byte[] data = importJPEG(jpegLabel);
      if (data != null)
      {
        setJPEGData(data);
      }
    }
  }

  /**
   * System action to export a picture to a file
   */
  private class ExportAction extends SystemAction
  {
    public ExportAction()
    {
      initFromBundle("JnbLdapJPEG.Export");
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
      exportJPEG(jpegLabel, jpegData);
    }
  }

  /**
   * System action to remove a picture
   */
  private class DeleteAction extends SystemAction
  {
    public DeleteAction()
    {
      initFromBundle("JnbLdapJPEG.Delete");
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
      setJPEGData(null);
    }
  }
}
