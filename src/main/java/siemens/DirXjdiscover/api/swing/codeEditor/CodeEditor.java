/*
 * An abstract panel for code editors in which subclasses supply text access and editability, while
 * the page, path, background, top-panel and add-on hooks do nothing by default.
 */
package siemens.DirXjdiscover.api.swing.codeEditor;

import java.awt.Color;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Path;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;

public abstract class CodeEditor extends JPanel
{
  public abstract String getText();

  public abstract void setText(String document, String file);

  public abstract boolean isEditable();

  public abstract void setEditable(boolean b);

  public void setTextPaneBackground(Color bg)
  {

  }

  public void setPage(URL url) throws IOException
  {

  }

  public void setText(Path tmpFile)
  {

  }

  public JEditorPane getEditorPane()
  {
    // Each call returns a new pane that is not part of this panel.
    return new JEditorPane();
  }

  public EditorAddOn getEditorAddOn()
  {
    // The default add-on ignores the editor and menu it receives.
    return new EditorAddOn()
    {
      @Override
      public void setEditor(JCodeEditor editor)
      {
      }

      @Override
      public void installEditMenuExtension(JComponent editMenu)
      {
      }
    };
  }

  public void showTopPanel(boolean b)
  {
  }
}
