/*
 * Contract for objects that XmlReader creates: readObject pulls their state from the reader, and
 * writeObject takes an XmlWriter and an element name.
 */
package siemens.DirXjdiscover.api.xml;

public interface XmlSerializable {
	public void readObject(XmlReader in);
	public void writeObject(XmlWriter out, String name);
}
