/*
 * Editor kit that is its own view factory, so every element of a document it shows is drawn by a
 * FilePlainView.
 */
package siemens.DirXjdiscover.api.swing.text;

import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

public class FileEditorKit extends DefaultEditorKit implements ViewFactory {

  public ViewFactory getViewFactory() {
    return this;
  }

  public View create(Element elem) {
    return new FilePlainView(elem);
  }
}
