package siemens.DirXjdiscover.api.nodes.customizer;

import java.awt.BorderLayout;
import java.beans.XMLDecoder;
import java.io.BufferedInputStream;
import java.io.InputStream;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import siemens.DirXjdiscover.api.TopManager;

/**
 * This JComponent contains the content from an XML-File.
 */

public class XMLPanel extends JPanel {
	private JComponent c;

	/** Creates a new instance of XMLPanel */
	public XMLPanel() {
		super(new BorderLayout());
	}

	public XMLPanel(String name) {
		this();
		createFromFile(name);
	}

	public XMLPanel(InputStream in) {
		this();
		createFromStream(in);
	}

	public JComponent getComponent() {
		return c;
	}

	/**
	 * Create the componet from a filename.
	 * 
	 * @param name
	 *            XML-File
	 */
	public void createFromFile(String name) {
		ClassLoader cl = TopManager.getDefault().systemClassLoader();
		InputStream stream = cl.getResourceAsStream(name);
		// A missing resource shows a label with the message instead, and getComponent stays null.
		if (stream == null) {
			System.err.println("XML file \"" + name + "\" not found.");
			add(new JLabel("XML file \"" + name + "\" not found."));
			return;
		}
		createFromStream(stream);
	}

	/**
	 * Create the componet from an input-stream.
	 */
	public void createFromStream(InputStream in) {
		// XMLDecoder reads the stream as it parses, so an unbuffered stream gets wrapped once. A
		// stream that is already buffered is used as it is.
		if (!(in instanceof BufferedInputStream)) {
			in = new BufferedInputStream(in);
		}
		XMLDecoder decoder = new XMLDecoder(in);
		Object o = decoder.readObject();
		// Closing the decoder also closes the stream passed in, including the resource stream
		// opened by createFromFile.
		decoder.close();

		// If the decoded object is not a JComponent, nothing is added and getComponent keeps
		// returning its previous value (null on a fresh panel).
		if (o instanceof JComponent) {
			c = (JComponent) o;
			add(c);
		}
	}
}
