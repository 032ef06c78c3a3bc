/*
 * Holds the host and port of an RPC server as one extension of an LdapServerProfile. readObject
 * fills it from an XML element and then registers it on the parent profile under EXT_NAME.
 * writeObject emits it back as a tag with host and port attributes.
 */
package siemens.DirXjdiscover.api.ldap.profiles;

import siemens.DirXjdiscover.api.xml.XmlReader;
import siemens.DirXjdiscover.api.xml.XmlSerializable;
import siemens.DirXjdiscover.api.xml.XmlWriter;

/**
 * DirX RPC profile extension.
 * Contains host name and port number of a DirXRpcServer.
 */
public class DirXrpcProfileExtension implements XmlSerializable
{
	/**
	 * Serves both as the element name checked on read and as the key under which readObject
	 * registers this extension on its parent profile.
	 */
	public static final String EXT_NAME = "dirxrpc";

	public static final int    DEFAULT_PORT = 5999;
	
	private String host;
	private int    port  = DEFAULT_PORT;
	
	public DirXrpcProfileExtension()
	{
	}

	/**
	 * Copies both fields, so the copy has the same host and port as obj.
	 */
	public DirXrpcProfileExtension(DirXrpcProfileExtension obj)
	{
		host = obj.host;
		port = obj.port;
	}

	public String getHost()
	{
		return host;
	}
	
	public void setHost(String host)
	{
		this.host = host;
	}
	
	public int getPort()
	{
		return port;
	}
	
	public void setPort(int port)
	{
		this.port = port;
	}
	
	@Override
	public void readObject(XmlReader reader)
	{
		// The cast to LdapServerProfile at the end of this method relies on this check.
		reader.checkParent(LdapServerProfile.class);
		
		reader.checkElementName(EXT_NAME);
		host = reader.getAttribute("host");
		port = reader.getAttribute("port", DEFAULT_PORT);
		
		Object parent = reader.getParent();
		((LdapServerProfile)parent).setExtension(EXT_NAME, this);
	}

	@Override
	public void writeObject(XmlWriter writer, String name)
	{
		writer.openTag(name);
		writer.printAttribute("host", host);
		writer.printAttribute("port", port, DEFAULT_PORT);
		writer.endTag();
	}
}
