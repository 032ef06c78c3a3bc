/*
 * Holds a named search profile as Settings and moves it to and from XML. readObject resets the
 * settings and fills them from property child elements, either as plain name-value pairs or as
 * rows gathered into the parallel arrays attribute, type and value. writeObject emits the display
 * name, then the plain settings sorted by name, then one property element per array row.
 */
package siemens.DirXjdiscover.api.ldap.filter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import siemens.DirXjdiscover.api.settings.Settings;
import siemens.DirXjdiscover.api.xml.XmlElement;
import siemens.DirXjdiscover.api.xml.XmlWriter;

public class LdapFilterProfile
{
	private String displayName;
	private Settings settings;

	private static final String PREFIX_ATTR_NAME = "attribute".concat(".");
	private static final String PREFIX_ATTR_RULE = "type".concat(".");
	private static final String PREFIX_ATTR_VALUE = "value".concat(".");

	{
		// getSettings returns a usable object even before readObject runs.
		this.settings = new Settings();
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}

	public Settings getSettings()
	{
		return settings;
	}

	void readObject(XmlElement element)
	{
		this.displayName = element.getAttribute("displayName");
		// Replaces the settings rather than merging them, so anything set earlier is dropped.
		this.settings = new Settings();

		XmlElement[] children = element.getChildren();
		if (children == null)
		{
			return;
		}

		List<String> attributeArray = new ArrayList<>();
		List<String> typeArray = new ArrayList<>();
		List<String> valueArray = new ArrayList<>();

		for (XmlElement child : children)
		{
			if ("property".equals(child.getName()))
			{
				// A property with an attribute XML attribute is one filter row, and a missing type
				// or value becomes "". For example, attribute="cn" value="a" adds the row cn, "",
				// a.
				String attribute = child.getAttribute("attribute");
				if (attribute != null)
				{
					String type = child.getAttribute("type", "");
					String value = child.getAttribute("value", "");
					
					attributeArray.add(attribute);
					typeArray.add(type);
					valueArray.add(value);
				}
				else
				{
					// Any other property element turns every XML attribute on it into a setting of
					// the same name.
					for (String attrName : child.getAttributeNames())
					{
						settings.setString(attrName, child.getAttribute(attrName));
					}
				}
			}
		}

		// The arrays are stored only when at least one row exists, and always with equal lengths,
		// which writeObject relies on.
		if (!attributeArray.isEmpty())
		{
			settings.setStringArray("attribute", attributeArray.toArray(new String[attributeArray.size()]));
			settings.setStringArray("type", typeArray.toArray(new String[typeArray.size()]));
			settings.setStringArray("value", valueArray.toArray(new String[valueArray.size()]));
		}
	}

	void writeObject(XmlWriter writer)
	{
		writer.openTag("searchprofile");
		writer.printAttribute("displayName", displayName);
		writer.closeTag();

		// write other settings entries
		List<?> names = Collections.list(settings.propertyNames());
		// Natural-order sorting makes the output order independent of how Settings enumerates its
		// names.
		names.sort(null);
		for (Object name : names)
		{
			String propName = (String) name;
			// Leaves out server and names under the three prefixes; the attribute, type and value
			// arrays are written by the loop below.
			if (!propName.equals("server") &&
					!propName.startsWith(PREFIX_ATTR_NAME) &&
					!propName.startsWith(PREFIX_ATTR_RULE) &&
					!propName.startsWith(PREFIX_ATTR_VALUE))
			{
				writer.openTag("property");
				writer.printAttribute(propName, settings.getString(propName));
				writer.endTag();
			}
		}

		// write attribute entries, one property element per attribute
		String[] attributeArray = settings.getStringArrayWithNull("attribute");
		String[] typeArray = settings.getStringArrayWithNull("type");
		String[] valueArray = settings.getStringArrayWithNull("value");

		if (attributeArray != null)
		{
			// type and value are read at the attribute index, so both arrays must be at least as
			// long as the attribute array.
			for (int i = 0; i < attributeArray.length; i++)
			{
				writer.openTag("property");
				writer.printAttribute("attribute", attributeArray[i]);
				writer.printAttribute("type", typeArray[i]);
				writer.printAttribute("value", valueArray[i]);
				writer.endTag();
			}
		}

		writer.endTag("searchprofile");
	}
}
