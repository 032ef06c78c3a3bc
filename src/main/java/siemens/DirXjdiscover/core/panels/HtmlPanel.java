package siemens.DirXjdiscover.core.panels;

import java.awt.BorderLayout;
import java.io.IOException;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

import siemens.DirXjdiscover.api.nodes.Node;
import siemens.DirXjdiscover.api.util.ErrorLogger;
import siemens.DirXjdiscover.api.util.UrlUtil;
import siemens.DirXjdiscover.api.windows.TopComponent;

/**
 * A read-only page. With the config node's attribute "url" (a URL, class path resource or file)
 * it shows that page; otherwise the short description of its root node (HTML when it starts with
 * "&lt;html"), the root being the node named by the attribute "root", or, for a pane that listens
 * to another pane, the single node selected there.
 */
public class HtmlPanel extends TopComponent
{
	private static final String PROP_URL = "url";

	private final JEditorPane editorPane;

	private boolean showsUrl = false;

	public HtmlPanel()
	{
		super(TYPE_OTHER);
		editorPane = new JEditorPane();
		editorPane.setEditable(false);
		JScrollPane scrollPane = new JScrollPane(editorPane);
		scrollPane.setBorder(null);
		getContentPane().add(scrollPane, BorderLayout.CENTER);
	}

	@Override
	public void setConfigNode(Node configNode)
	{
		super.setConfigNode(configNode);
		String url = configNode.getPropertyString(PROP_URL);
		if (url != null)
		{
			showsUrl = true;
			try
			{
				editorPane.setPage(UrlUtil.getURLforURI(url));
			}
			catch (IOException ex)
			{
				ErrorLogger.config("Page \"" + url + "\" of pane \"" + configNode.getName() + "\" not found.", ex);
			}
			return;
		}
		PanelSupport.setRootFromConfig(this, configNode);
	}

	@Override
	public void setRoot(Node root)
	{
		if (!showsUrl)
		{
			String text = root != null ? root.getShortDescription() : null;
			editorPane.setContentType(text != null && text.regionMatches(true, 0, "<html", 0, 5) ? "text/html"
					: "text/plain");
			editorPane.setText(text);
			editorPane.setCaretPosition(0);
		}
		super.setRoot(root);
	}

	@Override
	protected void listentoChanged(TopComponent tc, Node[] nodes)
	{
		setRoot(nodes.length == 1 ? nodes[0] : null);
	}
}
