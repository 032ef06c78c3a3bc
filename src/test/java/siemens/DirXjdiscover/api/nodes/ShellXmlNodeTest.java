/*
 * Checks that a node tree read from XML survives being written back to XML and read again. The
 * menu bar file under the program home is read with a map from element names to node classes. The
 * tree is written to a DOM, serialized, reread from the bytes, and both trees are compared through
 * describe. XmlNodeWriter.main is then run and must print nothing to standard error.
 */
package siemens.DirXjdiscover.api.nodes;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import siemens.DirXjdiscover.core.TestProgram;

/** Node trees read from XML and written back. */
class ShellXmlNodeTest
{
	/** The home's menu bar read, written and read again gives the same tree; XmlNodeWriter.main runs on it. */
	@Test
	void menuBarWrittenAndReadBack() throws Exception
	{
		TestProgram.start();
		// The same map serves reading and writing, so element names and node classes match in both
		// directions.
		HashMap<String, String> map = new HashMap<>();
		map.put("menubar", "siemens.DirXjdiscover.api.windows.nodes.MenuBarNode");
		map.put("menu", "siemens.DirXjdiscover.api.windows.nodes.MenuNode");
		map.put("menuitem", "siemens.DirXjdiscover.api.windows.nodes.MenuItemNode");
		Node root = new XmlNodeReader(map).readNodes(System.getProperty("dirxjdiscover.home") + "/system/menubar.xml");

		Document doc = XmlNodeWriter.writeNodes(root, map);
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		// A default Transformer copies the DOM unchanged into bytes for the second read.
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(xml));
		Node again = new XmlNodeReader(map).readNodes(new ByteArrayInputStream(xml.toByteArray()));
		assertEquals(describe(root), describe(again));
		// The tree must have more than 20 nodes, so the comparison is not between two nearly empty
		// trees.
		assertTrue(describe(root).size() > 20);

		PrintStream err = System.err;
		ByteArrayOutputStream errors = new ByteArrayOutputStream();
		// Standard error is captured here and restored in finally even if main throws.
		System.setErr(new PrintStream(errors, true));
		try
		{
			XmlNodeWriter.main(new String[0]);
		}
		finally
		{
			System.setErr(err);
		}
		assertEquals("", errors.toString());
	}

	/** Class, name, display name and action of every node, depth first. */
	private static List<String> describe(Node node)
	{
		List<String> out = new ArrayList<>();
		out.add(node.getClass().getSimpleName() + " " + node.getName() + " " + node.getDisplayName() + " " + node.getProperty("action"));
		Node[] children = node.getChildren();
		// A null child array counts as a leaf; nodes are listed parent first, depth first.
		if (children != null)
			for (Node child : children)
				out.addAll(describe(child));
		return out;
	}
}
