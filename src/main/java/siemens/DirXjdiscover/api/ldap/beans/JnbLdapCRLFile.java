/*
 * Edits one file path for a node property in Swing, using a text field and a "..." button that
 * opens a file chooser. The committed path lives in `file`: setValue and the chooser write it,
 * getValue and save read the typed text back into it, and the inner support object copies it to
 * and from the node as a File. Each edit to the field's document calls updateMandatory, which
 * recolours the field for the error state. `${env.NAME}` placeholders stay in the stored path and
 * are resolved only for the chooser's start folder and the label's tooltip. The chooser's last
 * folder is kept in the user settings under one key.
 */
package siemens.DirXjdiscover.api.ldap.beans;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.io.File;
import java.text.MessageFormat;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import siemens.DirXjdiscover.api.TopManager;
import siemens.DirXjdiscover.api.beans.DisableWhenNotEditing;
import siemens.DirXjdiscover.api.nodes.CancelException;
import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.nodes.NodeBoundBean;
import siemens.DirXjdiscover.api.nodes.NodeBoundBeanSupport;
import siemens.DirXjdiscover.api.nodes.NodeEditorBean;
import siemens.DirXjdiscover.api.nodes.NodeEditorBeanInitializer;
import siemens.DirXjdiscover.api.nodes.NodeEditorBeanMultiValue;
import siemens.DirXjdiscover.api.nodes.NodePropertyDescriptor;
import siemens.DirXjdiscover.api.nodes.SaveFailedException;
import siemens.DirXjdiscover.api.settings.Settings;
import siemens.DirXjdiscover.api.settings.SettingsManager;
import siemens.DirXjdiscover.api.swing.ErrorManager;
import siemens.DirXjdiscover.api.swing.JMessageBox;
import siemens.DirXjdiscover.api.swing.SwingUtil;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.ErrorLogger;

public class JnbLdapCRLFile extends JComponent implements NodeBoundBean, NodeEditorBean, NodeEditorBeanInitializer,
                                                          NodeEditorBeanMultiValue, DisableWhenNotEditing
{
   /**
    * Listens to its own document, so every keystroke rechecks the mandatory and error state.
    */
   private    final MyTextField                 textField     = new MyTextField();
   /**
    * Not final because setValue stores whatever createLabel returns; when given a label,
    * createLabel returns that same instance.
    */
   private    JLabel                            pathLabel     = new JLabel();
   private    final JButton                     selectButton  = new JButton();
   /**
    * Last committed path exactly as entered, placeholders included; null means no value.
    */
   private    String                            file          = null;
   private    final MyNodeBoundBeanSupport      nodeBoundBeanSupport;
   private    boolean                           disableWhenNotEditing = true;
   private static final long serialVersionUID = -6410681228206218926L;
   private static final String KEY_LAST_CRL_DIRECTORY = "lastCRLDirectory";
   /**
    * Shared by all instances, but selectFile reloads it from the settings before each use.
    */
   private static String lastDirectory = null;
   private static final int MAX_PATH_LEN = 65;      // join is:  15 (prefix) + ... + 50 (postfix)
   /**
    * Names longer than 68 characters become the first 15 characters, "..." and the last 50; for
    * example, a 100-character name is shown as 15 + 3 + 50 = 68 characters.
    */
   private static final int PREFIX_PATH_LEN = 15;
   private static final int POSTFIX_PATH_LEN = 50;


   public JnbLdapCRLFile()
   {
      nodeBoundBeanSupport = new MyNodeBoundBeanSupport();
      final Dimension buttonSize = new Dimension(23, 23);
      pathLabel.setOpaque(true);
      SwingUtil.installBorder(pathLabel);
      pathLabel.setForeground(UIManager.getColor("TextField.inactiveForeground"));
      pathLabel.setBackground(UIManager.getColor("Alternate.background"));

      // ------------- select file button --------------------
      selectButton.setText("...");
      selectButton.setPreferredSize(buttonSize);
      selectButton.setFocusPainted(false);
      selectButton.setMargin(new Insets(0, 2, 0, 2));
      selectButton.setToolTipText("Selects the file");
      updateState();

      // The setLayout override accepts a manager only while the current layout is not a
      // GridBagLayout, so this call installs the grid and later calls are ignored.
      setLayout(new GridBagLayout());
      // Column 0 gets all the extra width (weightx 1.0); the button in column 1 keeps its 23x23
      // preferred size with a 3-pixel gap.
      add(textField, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
         GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
      add(selectButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
         GridBagConstraints.NONE, new Insets(0, 3, 0, 0), 0, 0));

      selectButton.addActionListener(ev -> selectFile());
   }


   /**
    * Freezes the layout installed by the constructor, because the constraints passed to add only
    * make sense for a GridBagLayout.
    */
   @Override
   public void setLayout(LayoutManager layoutMgr)
   {
      LayoutManager old = this.getLayout();
      if(!(old instanceof GridBagLayout))
         super.setLayout(layoutMgr);
   }


   /**
    * Comes from the property descriptor held by the support object.
    */
   public boolean isMandatory()
   {
     return nodeBoundBeanSupport.isDescMandatory();
   }


   public boolean hasErrors()
   {
     return nodeBoundBeanSupport.hasErrors();
   }


   /**
    * Accepts a String path or a File; any other type fails the cast, and a null value fails at
    * getClass, so both are logged and the editor is cleared.
    */
   @Override
   public void setValue(Object value)
   {
      File f = null;
      try
      {
         if(value.getClass() == String.class)
            f = new File((String) value);
         else
            f = (File) value;
      } catch(Exception ex)
      {
         ErrorLogger.error("Error initializing file: ", ex);
      }

      if(f != null)
      {
         file = f.getPath();
         pathLabel = createLabel(pathLabel, file);
      } else
      {
         file = null;
         pathLabel.setText(null);
      }

      // Firing document events here runs updateMandatory before the error flag below is set.
      textField.setText(file);

      // Passes whether the field is now empty to setError under index 0, so clearing the value can
      // mark the editor as in error.
      nodeBoundBeanSupport.setError(0, nodeBoundBeanSupport.isEmpty());
      updateColors();
   }


   /**
    * Uses inactive colours normally; when errors exist, the label and the text field both take the
    * Look and Feel error colours, or the support's defaults if the Look and Feel defines none.
    */
   private void updateColors()
   {
     Color background = UIManager.getColor( "TextField.inactiveBackground" );
     Color foreground = UIManager.getColor( "TextField.inactiveForeground" );
     Color backgroundText = UIManager.getColor( "TextField.background" );
     Color foregroundText = UIManager.getColor( "TextField.foreground" );

     // The null check covers calls made before the constructor has assigned the support object.
     if(nodeBoundBeanSupport != null && nodeBoundBeanSupport.hasErrors())
     {
       background = UIManager.getColor( "TextField.errorBackground" );
       foreground = UIManager.getColor( "TextField.errorForeground" );

       if(background == null)
          background = NodeBoundBeanSupport.DEFAULT_ERROR_BACKGROUND;

       if(foreground == null)
          foreground = NodeBoundBeanSupport.DEFAULT_ERROR_FOREGROUND;

       backgroundText = background;
       foregroundText = foreground;
     }

     pathLabel.setBackground(background);
     pathLabel.setForeground(foreground);

     textField.setBackground(backgroundText);
     textField.setForeground(foregroundText);
   }


   /**
    * Builds or reuses a label showing only the file name, with a tooltip that gives the full path;
    * pass null to get a new label, as the table cell renderer does.
    */
   private JLabel createLabel( JLabel lbl, String filename )
   {
     if( lbl == null) lbl = new JLabel();
     if( filename != null)
     {
       try
       {
          File f = getResolvedFile(filename);
          String absPath = f.getAbsolutePath();
          String label = f.getName();

          if( label.length() > 68 ) label =
            label.substring(0, PREFIX_PATH_LEN) +
            "..." +
            label.substring( label.length() - POSTFIX_PATH_LEN );

          // without env variables and with an unchanged path there is no resolved path to show
          lbl.setText( label );
          // A relative path such as crl/a.crl differs from its absolute form, so the tooltip shows
          // both the entered and the resolved path.
          if( filename.contains("${env.") || !filename.equals(absPath))
            lbl.setToolTipText( "<html><b>original path:</b><br>" +
              filename + "<br><b>resolved path:</b><br>" + absPath + "</html>");
          else
            lbl.setToolTipText( "<html><b>path:</b><br>" + absPath + "</html>");

       } catch( Exception ex )
       {
         // On failure the label keeps its previous text and tooltip.
         ex.printStackTrace();
       }
     }
     return lbl;
   }


   @Override
   public void setEnabled(boolean enable)
   {
      super.setEnabled(enable);
      selectButton.setEnabled(enable);
      textField.setEnabled(enable);
   }


   @Override
   public void addNotify()
   {
      super.addNotify();
      nodeBoundBeanSupport.setErrorManager(ErrorManager.findErrorManager(this));
   }


   @Override
   public void removeNotify()
   {
      super.removeNotify();
      nodeBoundBeanSupport.setErrorManager(null);
   }


   @Override
   public Object getValue()
   {
     // Text typed into the field takes over from the stored file.
     if( ! textField.getText().equals(file) )
       file = textField.getText();

     // Unlike save, an empty field gives an empty string here, not null.
     return file;
   }


   /**
    * Returns null for a null path; a placeholder whose name is not in the environment stays in the
    * path as literal text.
    */
   private File getResolvedFile( String path)
   {
     if( path == null ) return null;

     // Each ${env.NAME} placeholder is replaced by the value of that environment variable.
     // The name and the value are quoted so that regex characters, backslashes and dollar signs
     // are taken literally. For example, C:\tmp is inserted as C:\tmp.
     if ( path.contains("${env.") )
     {
       Map<String, String> env = System.getenv();
       // Runs one replaceAll per environment variable, so the cost grows with the size of the
       // environment, not with the number of placeholders.
       for(Map.Entry<String, String> entry : env.entrySet())
         path = path.replaceAll("\\$\\{env\\." + Pattern.quote(entry.getKey()) + "\\}",
                                Matcher.quoteReplacement(entry.getValue()));
     }
     return new File( path );
   }


   /**
    * Returns true only when the user approves an existing file, which then becomes the value
    * through setValue; cancelling leaves the value unchanged.
    */
   private boolean selectFile()
   {
     JFrame frame = TopManager.getDefault().getWindowManager().getMainWindow();
     final Settings settings = SettingsManager.getUserGeneralSettings();
     // Messages come from the certificate bean's resource bundle, which holds the file-not-found
     // text.
     final ResourceBundle bundle = BundleUtil.getBundle(JnbLdapCertificate.class);
     lastDirectory = settings.getString(KEY_LAST_CRL_DIRECTORY, null);

     JFileChooser ch = new JFileChooser() {
       @Override
       public void approveSelection()
       {
          // A file that does not exist is refused with a message and the dialog stays open, so
          // only existing files reach APPROVE_OPTION.
          File f = getSelectedFile();
          if (!f.exists())
          {
            final String format = bundle.getString("JnbLdapCertificate.fileNotFound");
            final String msg = MessageFormat.format(format, f.getPath());
            JMessageBox.showInformationDialog(this, msg);
            return;
          }
          super.approveSelection();
       }
     };

     String dir = null;
     File f = null;
     // The start folder is the resolved parent of the current file if that folder exists,
     // otherwise the remembered last folder.
     if(file != null)
     {
             f = getResolvedFile(file);
             File parent = f.getParentFile();
             if(parent != null && parent.exists())
                dir = parent.getAbsolutePath();
     }

     if(dir == null && lastDirectory != null && !lastDirectory.isEmpty())
       dir = lastDirectory;

     if(dir != null)
     {
        ch.setCurrentDirectory(new File(dir));
     }

     ch.setDialogTitle("Select file");
     if(f != null)
     {
        ch.setSelectedFile(f);
     }

     int status = ch.showDialog(frame, "Select");

     if(status == JFileChooser.APPROVE_OPTION)
     {
        File sel = ch.getSelectedFile();
        dir = sel.getParent();
        lastDirectory = dir;
        // Flushing right away keeps the folder for the next session even if the application ends
        // without saving settings.
        settings.setString(KEY_LAST_CRL_DIRECTORY, lastDirectory);
        settings.flush();
        setValue(sel);
        return true;
     }
     return false;
   }


   @Override
   public void initializeEditorBean()
   {
      setBorder(new LineBorder(UIManager.getColor("Table.selectionBackground")));
   }


   /**
    * Called when a value is added to a multi-value list; cancelling throws CancelException, and
    * success returns the chosen path as text.
    */
   @Override
   public Object createNewValue() throws CancelException
   {
     if(!selectFile())
        throw new CancelException();
     return getValue();
   }


   private void updateState()
   {
   }


   public boolean supportsCustomCellRenderer()
   {
     return true;
   }


   @Override
   public void setNodePropertyName(String nodePropName)
   {
      nodeBoundBeanSupport.setNodePropertyName(nodePropName);
   }


   /**
    * Invoked when the renderer for a cell of multiple values is required.
    */
   public Component getCustomTableCellRenderer(Object value)
   {
      File f = (File) value;
      return createLabel(null, f.getPath());
   }

   @Override
   public String getNodePropertyName()
   {
      return this.nodeBoundBeanSupport.getNodePropertyName();
   }

	/**
	 * Commits the typed text, with empty meaning no file, refreshes the label, and then asks the
	 * support object to update the node; any failure is wrapped in SaveFailedException.
	 */
	public void save() throws SaveFailedException
	{
		try
		{
         String text = textField.getText();
         if(text != null && !text.isEmpty())
            file = text;
         else
            file = null;
         createLabel( pathLabel, file );
         nodeBoundBeanSupport.callUpdateNode();
		} catch( Exception e )
		{
			throw new SaveFailedException( e );
		}
	}


	@Override
	public void setNode(Node node)
	{
	  nodeBoundBeanSupport.setNode( node );
	}


	/**
	 * Discards typed text by restoring the last committed path.
	 */
	public void reset()
	{
	  textField.setText( this.file );
	  nodeBoundBeanSupport.resetComponent();
	}


	@Override
	public Node getNode()
	{
	  return nodeBoundBeanSupport.getNode();
	}


	/**
	 * A read-only property descriptor keeps the editor disabled even while editing.
	 */
	@Override
	public void disableForNotEditing(boolean disable)
	{
	  setEnabled( !disable && !nodeBoundBeanSupport.isDescReadOnly() );
	}


	@Override
	public void setPropertyDescriptor(NodePropertyDescriptor pd)
	{
	  nodeBoundBeanSupport.setPropertyDescriptor( pd );
	}


	@Override
	public boolean getDisableWhenNotEditing()
	{
	  return disableWhenNotEditing;
	}


	@Override
	public void setDisableWhenNotEditing(boolean disableWhenNotEditing)
	{
	  this.disableWhenNotEditing = disableWhenNotEditing;
	}


   @Override
   public NodePropertyDescriptor getPropertyDescriptor()
   {
      return nodeBoundBeanSupport.getPropertyDescriptor();
   }


   /**
    * Connects the editor to the node: it reads the property into the editor, writes `file` back,
    * and recolours on state changes.
    */
   protected class MyNodeBoundBeanSupport extends NodeBoundBeanSupport
   {
     public MyNodeBoundBeanSupport()
     {
     }

     @Override
     public void updateMandatory()
     {
     	super.updateMandatory();
     	// Runs after each document edit, through the text field listener, so the colours follow
     	// the typing.
     	JnbLdapCRLFile.this.updateColors();
     }

     @Override
     protected void propertyDescriptorChanged( NodePropertyDescriptor pd )
     {
        JnbLdapCRLFile.this.updateState();
     }


     @Override
     protected boolean isEmpty()
     {
       // Emptiness is judged from the live text, not from the committed `file`.
       final String s = JnbLdapCRLFile.this.textField.getText();
       return s == null || s.isEmpty();
     }


     @Override
     protected void resetComponent()
     {
     }


     @Override
     protected void updateComponent(Node node, String nodePropName) throws Exception
     {
        if(nodePropName != null)
        {
          // The node property must hold a File; a null property clears the editor through
          // setValue.
          final File nodeFile = (File) node.getProperty(nodePropName);
          JnbLdapCRLFile.this.setValue(nodeFile);
        }
     }


     @Override
     protected void updateNode(Node node, String nodePropName) throws Exception
     {
        // Writes the raw path with any placeholders unresolved, or null when nothing is set.
        if(nodePropName != null)
           node.setProperty(nodePropName, JnbLdapCRLFile.this.file == null ? null : new File(JnbLdapCRLFile.this.file));
     }


     @Override
     protected void errorStateChanged(boolean hasErrors)
     {
       JnbLdapCRLFile.this.updateColors();
       // Shows the current error descriptions as the component's tooltip.
       JnbLdapCRLFile.this.setToolTipText(getErrorDescriptions());
     }
   }


   private class MyTextField extends JTextField implements DocumentListener
   {
      private static final long serialVersionUID = 5923491226197818673L;

      public MyTextField()
      {
      }

      /**
       * The JTextField constructor also calls this, so the listener is attached from construction
       * on; replacing the document moves the listener to the new one.
       */
      @Override
      public void setDocument(Document doc)
      {
          if (getDocument() != null) {
              getDocument().removeDocumentListener(this);
          }
          if (doc != null) {
              doc.addDocumentListener(this);
          }
          super.setDocument(doc);
      }

    	@Override
    	public void insertUpdate(DocumentEvent e)
    	{
    	   nodeBoundBeanSupport.updateMandatory();
    	}

    	@Override
    	public void removeUpdate(DocumentEvent e)
    	{
    	   nodeBoundBeanSupport.updateMandatory();
    	}

    	@Override
    	public void changedUpdate(DocumentEvent e)
    	{
         nodeBoundBeanSupport.updateMandatory();
    	}
   }

}
