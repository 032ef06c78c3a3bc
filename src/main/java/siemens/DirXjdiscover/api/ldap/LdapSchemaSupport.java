package siemens.DirXjdiscover.api.ldap;

import java.awt.Component;
import java.beans.IntrospectionException;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;

import javax.swing.table.TableCellRenderer;

import netscape.ldap.LDAPAttributeSchema;
import netscape.ldap.LDAPObjectClassSchema;
import netscape.ldap.LDAPSchema;

import siemens.DirXjdiscover.api.beans.JnbPasswordButton;
import siemens.DirXjdiscover.api.editors.PasswordRenderer;
import siemens.DirXjdiscover.api.ldap.beans.JnbLdapBinary;
import siemens.DirXjdiscover.api.ldap.beans.JnbLdapBoolean;
import siemens.DirXjdiscover.api.ldap.beans.JnbLdapCRLFile;
import siemens.DirXjdiscover.api.ldap.beans.JnbLdapCertificate;
import siemens.DirXjdiscover.api.ldap.beans.JnbLdapCountryString;
import siemens.DirXjdiscover.api.ldap.beans.JnbLdapDN;
import siemens.DirXjdiscover.api.ldap.beans.JnbLdapDirectoryString;
import siemens.DirXjdiscover.api.ldap.beans.JnbLdapFacsimileTelephoneNumber;
import siemens.DirXjdiscover.api.ldap.beans.JnbLdapGeneralizedTime;
import siemens.DirXjdiscover.api.ldap.beans.JnbLdapIA5String;
import siemens.DirXjdiscover.api.ldap.beans.JnbLdapInteger;
import siemens.DirXjdiscover.api.ldap.beans.JnbLdapJPEG;
import siemens.DirXjdiscover.api.ldap.beans.JnbLdapNumericString;
import siemens.DirXjdiscover.api.ldap.beans.JnbLdapPEM;
import siemens.DirXjdiscover.api.ldap.beans.JnbLdapPKCS12;
import siemens.DirXjdiscover.api.ldap.beans.JnbLdapPostalAddress;
import siemens.DirXjdiscover.api.ldap.beans.JnbLdapPrintableString;
import siemens.DirXjdiscover.api.ldap.beans.JnbLdapTelephoneNumber;
import siemens.DirXjdiscover.api.ldap.editors.LdapAccessControlSchemeEditor;
import siemens.DirXjdiscover.api.ldap.editors.LdapAccessControlSchemeRenderer;
import siemens.DirXjdiscover.api.ldap.editors.LdapAdministrativeRoleEditor;
import siemens.DirXjdiscover.api.ldap.editors.LdapAdministrativeRoleRenderer;
import siemens.DirXjdiscover.api.ldap.editors.LdapBinaryRenderer;
import siemens.DirXjdiscover.api.ldap.editors.LdapCRLFileRenderer;
import siemens.DirXjdiscover.api.ldap.editors.LdapCertificateRenderer;
import siemens.DirXjdiscover.api.ldap.editors.LdapDNPropertyEditor;
import siemens.DirXjdiscover.api.ldap.editors.LdapDirectoryStringPropertyEditor;
import siemens.DirXjdiscover.api.ldap.editors.LdapGeneralizedTimeRenderer;
import siemens.DirXjdiscover.api.ldap.editors.LdapJPEGRenderer;
import siemens.DirXjdiscover.api.ldap.editors.LdapListRenderers;
import siemens.DirXjdiscover.api.ldap.editors.LdapObjectClassPropertyEditor;
import siemens.DirXjdiscover.api.ldap.editors.LdapOgSupportedProfileRenderer;
import siemens.DirXjdiscover.api.ldap.editors.LdapPEMRenderer;
import siemens.DirXjdiscover.api.ldap.editors.LdapPKCS12Renderer;
import siemens.DirXjdiscover.api.ldap.editors.LdapPostalAddressRenderer;
import siemens.DirXjdiscover.api.ldap.editors.LdapSupportedControlRenderer;
import siemens.DirXjdiscover.api.ldap.editors.LdapSupportedExtensionRenderer;
import siemens.DirXjdiscover.api.ldap.filter.LdapFilterAttribute;
import siemens.DirXjdiscover.api.ldap.filter.LdapFilterObjectClass;
import siemens.DirXjdiscover.api.ldap.filter.LdapFilterType;
import siemens.DirXjdiscover.api.ldap.filter.LdapFilterTypeManager;
import siemens.DirXjdiscover.api.ldap.filter.LdapSimpleFilterAttribute;
import siemens.DirXjdiscover.api.ldap.filter.LdapSimpleFilterObjectClass;
import siemens.DirXjdiscover.api.ldap.profiles.LdapServerProfile;
import siemens.DirXjdiscover.api.nodes.NodePropertyDescriptor;
import siemens.DirXjdiscover.api.nodes.NodePropertyEditorSupport;
import siemens.DirXjdiscover.api.util.BundleUtil;
import siemens.DirXjdiscover.api.util.Utilities;

/**
 * LdapSchemaSupport is a helper class for LdapFilter. It manages to retrieve
 * LDAP Schema Information and provides utility functions to help create the
 * appropriate filter fields for LDAP filters.
 */
class LdapSchemaSupport {

	private LDAPSchema ldapSchema = null;
	/**
	 * Built lazily by initAliasMap and never rebuilt for this schema.
	 */
	private HashMap<String, String> alias2nameMap = null;
	private WeakReference<LdapFilterObjectClass[]> filterObjectClassRef = null;
	/**
	 * Static, so the suffix is shared by all instances once loaded.
	 */
	private static String filterObjectClassAuxiliarySuffix = null;

	/**
	 * Map from LDAP attribute syntax OIDs to cell renderer classes for table cell
	 * display of properties with the given syntax.
	 * 
	 * @see #ldapSyntax2editorClass
	 * @see #ldapSyntax2editorBeanClass
	 * @see #ldapSyntax2listRendererClass
	 * @see #binarySyntaxes
	 * @see #extendPropDescWithSchemaInformation(String, LdapPropertyDescriptor)
	 */
	private static HashMap<String, Class<? extends TableCellRenderer>> ldapSyntax2rendererClass = new HashMap<>();
	/**
	 * Map from LDAP attribute syntax strings to list cell renderer classes for list
	 * display of properties with the given syntax.
	 * 
	 * @see #ldapSyntax2rendererClass
	 * @see #ldapSyntax2editorClass
	 * @see #ldapSyntax2editorBeanClass
	 * @see #binarySyntaxes
	 * @see #extendPropDescWithSchemaInformation(String, LdapPropertyDescriptor)
	 */
	private static HashMap<String, Class<?>> ldapSyntax2listRendererClass = new HashMap<>();
	/**
	 * Map from LDAP attribute syntax strings to property editor classes for direct
	 * editing of the property with the given syntax.
	 * 
	 * @see #ldapSyntax2rendererClass
	 * @see #ldapSyntax2listRendererClass
	 * @see #ldapSyntax2editorBeanClass
	 * @see #binarySyntaxes
	 * @see #extendPropDescWithSchemaInformation(String, LdapPropertyDescriptor)
	 */
	private static HashMap<String, Class<? extends NodePropertyEditorSupport>> ldapSyntax2editorClass = new HashMap<>();
	/**
	 * Map from LDAP attribute syntax strings to bean classes that provide the
	 * editor component for properties with the given syntax.
	 * 
	 * @see #ldapSyntax2rendererClass
	 * @see #ldapSyntax2listRendererClass
	 * @see #ldapSyntax2editorClass
	 * @see #binarySyntaxes
	 * @see #extendPropDescWithSchemaInformation(String, LdapPropertyDescriptor)
	 */
	private static HashMap<String, Class<?>> ldapSyntax2editorBeanClass = new HashMap<>();

	static {
		/**
		 * certificate
		 * 
		 * @see siemens.DirXjdiscover.api.ldap.editors.LdapCertificateRenderer
		 */
		ldapSyntax2rendererClass.put("1.3.6.1.4.1.1466.115.121.1.8", LdapCertificateRenderer.class);
		/**
		 * generalized time
		 * 
		 * @see siemens.DirXjdiscover.api.ldap.editors.LdapGeneralizedTimeRenderer
		 */
		ldapSyntax2rendererClass.put("1.3.6.1.4.1.1466.115.121.1.24", LdapGeneralizedTimeRenderer.class);
		/**
		 * JPEG
		 * 
		 * @see siemens.DirXjdiscover.api.ldap.editors.LdapJPEGRenderer
		 */
		ldapSyntax2rendererClass.put("1.3.6.1.4.1.1466.115.121.1.28", LdapJPEGRenderer.class);
		/**
		 * postal address
		 * 
		 * @see siemens.DirXjdiscover.api.ldap.editors.LdapPostalAddressRenderer
		 */
		ldapSyntax2rendererClass.put("1.3.6.1.4.1.1466.115.121.1.41", LdapPostalAddressRenderer.class);
	}
	static {
		/**
		 * certificate
		 */
		ldapSyntax2listRendererClass.put("1.3.6.1.4.1.1466.115.121.1.8", LdapListRenderers.Certificate.class);
		/**
		 * generalized time
		 */
		ldapSyntax2listRendererClass.put("1.3.6.1.4.1.1466.115.121.1.24", LdapListRenderers.GeneralizedTime.class);
		/**
		 * JPEG
		 */
		ldapSyntax2listRendererClass.put("1.3.6.1.4.1.1466.115.121.1.28", LdapListRenderers.JPEG.class);
		/**
		 * postal address
		 */
		ldapSyntax2listRendererClass.put("1.3.6.1.4.1.1466.115.121.1.41", LdapListRenderers.PostalAddress.class);
	}
	static {
		/**
		 * DN
		 */
		ldapSyntax2editorClass.put("1.3.6.1.4.1.1466.115.121.1.12", LdapDNPropertyEditor.class);
		/**
		 * directory string
		 */
		ldapSyntax2editorClass.put("1.3.6.1.4.1.1466.115.121.1.15", LdapDirectoryStringPropertyEditor.class);
		/**
		 * edited like a DN
		 */
		ldapSyntax2editorClass.put("1.3.6.1.4.1.1466.115.121.1.34", LdapDNPropertyEditor.class);
	}
	static {
		/**
		 * boolean
		 */
		ldapSyntax2editorBeanClass.put("1.3.6.1.4.1.1466.115.121.1.7", JnbLdapBoolean.class);
		/**
		 * certificate
		 */
		ldapSyntax2editorBeanClass.put("1.3.6.1.4.1.1466.115.121.1.8", JnbLdapCertificate.class);
		/**
		 * country string
		 */
		ldapSyntax2editorBeanClass.put("1.3.6.1.4.1.1466.115.121.1.11", JnbLdapCountryString.class);
		/**
		 * DN
		 */
		ldapSyntax2editorBeanClass.put("1.3.6.1.4.1.1466.115.121.1.12", JnbLdapDN.class);
		/**
		 * directory string
		 */
		ldapSyntax2editorBeanClass.put("1.3.6.1.4.1.1466.115.121.1.15", JnbLdapDirectoryString.class);
		/**
		 * facsimile telephone number
		 */
		ldapSyntax2editorBeanClass.put("1.3.6.1.4.1.1466.115.121.1.22", JnbLdapFacsimileTelephoneNumber.class);
		/**
		 * generalized time
		 */
		ldapSyntax2editorBeanClass.put("1.3.6.1.4.1.1466.115.121.1.24", JnbLdapGeneralizedTime.class);
		/**
		 * IA5 string
		 */
		ldapSyntax2editorBeanClass.put("1.3.6.1.4.1.1466.115.121.1.26", JnbLdapIA5String.class);
		/**
		 * integer
		 */
		ldapSyntax2editorBeanClass.put("1.3.6.1.4.1.1466.115.121.1.27", JnbLdapInteger.class);
		/**
		 * JPEG
		 */
		ldapSyntax2editorBeanClass.put("1.3.6.1.4.1.1466.115.121.1.28", JnbLdapJPEG.class);
		/**
		 * edited like a DN
		 */
		ldapSyntax2editorBeanClass.put("1.3.6.1.4.1.1466.115.121.1.34", JnbLdapDN.class);
		/**
		 * numeric string
		 */
		ldapSyntax2editorBeanClass.put("1.3.6.1.4.1.1466.115.121.1.36", JnbLdapNumericString.class);
		/**
		 * postal address
		 */
		ldapSyntax2editorBeanClass.put("1.3.6.1.4.1.1466.115.121.1.41", JnbLdapPostalAddress.class);
		/**
		 * printable string
		 */
		ldapSyntax2editorBeanClass.put("1.3.6.1.4.1.1466.115.121.1.44", JnbLdapPrintableString.class);
		/**
		 * telephone number
		 */
		ldapSyntax2editorBeanClass.put("1.3.6.1.4.1.1466.115.121.1.50", JnbLdapTelephoneNumber.class);
	}
	// Syntaxes and attribute names considered hidden
	private static HashSet<String> hiddenSyntaxes = new HashSet<>();
	private static HashSet<String> hiddenAttributes = new HashSet<>();
	static {
		hiddenSyntaxes.add("1.3.6.1.4.1.1466.115.121.1.1");
		hiddenSyntaxes.add("1.3.6.1.4.1.1466.115.121.1.2");
		hiddenSyntaxes.add("1.3.6.1.4.1.1466.115.121.1.3");
		hiddenSyntaxes.add("1.3.6.1.4.1.1466.115.121.1.4");
		hiddenSyntaxes.add("1.3.6.1.4.1.1466.115.121.1.5");
		hiddenSyntaxes.add("1.3.6.1.4.1.1466.115.121.1.9");
		hiddenSyntaxes.add("1.3.6.1.4.1.1466.115.121.1.10");
		hiddenSyntaxes.add("1.3.6.1.4.1.1466.115.121.1.13");
		hiddenSyntaxes.add("1.3.6.1.4.1.1466.115.121.1.16");
		hiddenSyntaxes.add("1.3.6.1.4.1.1466.115.121.1.17");
		hiddenSyntaxes.add("1.3.6.1.4.1.1466.115.121.1.19");
		hiddenSyntaxes.add("1.3.6.1.4.1.1466.115.121.1.21");
		hiddenSyntaxes.add("1.3.6.1.4.1.1466.115.121.1.25");
		hiddenSyntaxes.add("1.3.6.1.4.1.1466.115.121.1.54");
		hiddenSyntaxes.add("1.3.6.1.4.1.1466.115.121.1.56");
		hiddenSyntaxes.add("1.3.6.1.4.1.1466.115.121.1.57");
		hiddenSyntaxes.add("1.3.6.1.4.1.1466.115.121.1.29");
		hiddenSyntaxes.add("1.3.6.1.4.1.1466.115.121.1.30");
		hiddenSyntaxes.add("1.3.6.1.4.1.1466.115.121.1.31");
		hiddenSyntaxes.add("1.3.6.1.4.1.1466.115.121.1.55");
		hiddenSyntaxes.add("1.3.6.1.4.1.1466.115.121.1.35");
		hiddenSyntaxes.add("1.3.6.1.4.1.1466.115.121.1.37");
		hiddenSyntaxes.add("1.3.6.1.4.1.1466.115.121.1.40");
		hiddenSyntaxes.add("1.3.6.1.4.1.1466.115.121.1.42");
		hiddenSyntaxes.add("1.3.6.1.4.1.1466.115.121.1.43");
		hiddenSyntaxes.add("1.3.6.1.4.1.1466.115.121.1.45");
		hiddenSyntaxes.add("1.3.6.1.4.1.1466.115.121.1.46");
		hiddenSyntaxes.add("1.3.6.1.4.1.1466.115.121.1.47");
		hiddenSyntaxes.add("1.3.6.1.4.1.1466.115.121.1.48");
		hiddenSyntaxes.add("1.3.6.1.4.1.1466.115.121.1.49");
		hiddenAttributes.add("aci");
	}
	// Syntaxes of attributes treated as binary
	private static HashSet<String> binarySyntaxes = new HashSet<>();
	static {
		binarySyntaxes.add("1.3.6.1.4.1.1466.115.121.1.1");
		binarySyntaxes.add("1.3.6.1.4.1.1466.115.121.1.4");
		binarySyntaxes.add("1.3.6.1.4.1.1466.115.121.1.5"); // Binary
		binarySyntaxes.add("1.3.6.1.4.1.1466.115.121.1.8"); // certificate
		binarySyntaxes.add("1.3.6.1.4.1.1466.115.121.1.9");
		binarySyntaxes.add("1.3.6.1.4.1.1466.115.121.1.10");
		binarySyntaxes.add("1.3.6.1.4.1.1466.115.121.1.28"); // JPEG
		binarySyntaxes.add("1.3.6.1.4.1.1466.115.121.1.40");
		binarySyntaxes.add("1.3.6.1.4.1.1466.115.121.1.45");
		binarySyntaxes.add("1.3.6.1.4.1.1466.115.121.1.49");
		binarySyntaxes.add("1.2.826.0.1.3344810.7.5");
		binarySyntaxes.add("1.3.12.2.1107.1.3.5.52");
		binarySyntaxes.add("1.3.12.2.1107.1.3.5.54");
		binarySyntaxes.add("1.3.12.2.1107.1.3.5.58");
	}

	/**
	 * Operational attributes which are nevertheless not hidden in this client.
	 */
	private static final String[] visibleAttrs = new String[] { "createTimestamp", "creatorsName", "modifyTimestamp",
			"modifiersName", "dirxEntryUUID", "pwdChangedTime", "pwdAccountLockedTime", "pwdExpirationWarned",
			"pwdFailureTime", "pwdHistory", "pwdGraceLoginsLeft", "pwdReset", "pwdGraceUseTime", "numSubordinates",
			"dirxEntryMSN", "pwdNumberOfFailedLogins", "pwdLastLoginTime", "numAllSubordinates", "administrativeRole",
			"structuralObjectClass", "accessControlScheme", "administrativeRole", "accessControlScheme", };
	private static HashSet<String> hiddenObjectClasses = new HashSet<>();
	static {
		hiddenObjectClasses.add("2.5.6.0"); // Top
		hiddenObjectClasses.add("2.5.20.1"); // Subschema
		hiddenObjectClasses.add("2.5.17.0"); // Subentry
		hiddenObjectClasses.add("2.5.17.2"); // Collective Attribute Subentry
	}

	/**
	 * {@link HashMap} from attribute names to their filterable syntax.
	 * <p>
	 * Used during object class filter creation to build an appropriate filter
	 * UI.
	 */
	private static HashMap<String, String> ldapAttrName2FilterSyntax = new HashMap<>();
	static {
		// Keys must be lower-case, because getFilterSyntax lower-cases the name before the lookup.
		ldapAttrName2FilterSyntax.put("createtimestamp", "1.3.6.1.4.1.1466.115.121.1.24");
		ldapAttrName2FilterSyntax.put("modifytimestamp", "1.3.6.1.4.1.1466.115.121.1.24");
	}

	/**
	 * {@link HashMap} from LDAP attribute syntax OIDs to {@link Component} classes
	 * that provide a customized value editor component for the browser UI filter.
	 */
	private static HashMap<String, Class<? extends Component>> syntax2valueComponent = new HashMap<>();
	static {
		syntax2valueComponent.put("1.3.6.1.4.1.1466.115.121.1.24", JnbLdapGeneralizedTime.class);
	}

	private static HashMap<String, String> auxiliaryMappedSuperiors = new HashMap<>();
	static {
		// Keyed by the object class name exactly as the schema reports it.
		auxiliaryMappedSuperiors.put("inetOrgPerson", "organizationalPerson");
	}
	/**
	 * Map from object class set signature strings to shared property maps.
	 * <p>
	 * The property maps must be treated as unmodifiable and must not be changed,
	 * since they are cached permanently and shared among several consumers.
	 */
	private HashMap<String, HashMap<String, NodePropertyDescriptor>> objectClassDescsCache = new HashMap<String, HashMap<String, NodePropertyDescriptor>>();
	/**
	 * Cache of filter attributes by their name.
	 */
	private HashMap<String, LdapSimpleFilterAttribute> filterAttributeCache = new HashMap<>();

	/**
	 * Profile lists stored lower-case. An empty set means no restriction from that list.
	 */
	private HashSet<String> userSetVisibleAttributes = new HashSet<String>();
	private HashSet<String> userSetVisibleObjectClasses = new HashSet<String>();
	private HashSet<String> userSetHiddenAttributes = new HashSet<String>();
	private HashSet<String> userSetHiddenObjectClasses = new HashSet<String>();

	/**
	 * Caches of property descriptors by their lower-case property name, one for
	 * mandatory and one for optional attributes.
	 * 
	 * @see #getSharedPropertyDescriptor(String, boolean)
	 */
	private HashMap<String, SoftReference<NodePropertyDescriptor>> mandatoryPropDescs = new HashMap<>();
	private HashMap<String, SoftReference<NodePropertyDescriptor>> optionalPropDescs = new HashMap<>(101);

	/**
	 * LdapSchemaSupport constructor.
	 * 
	 * @see #getSharedPropertyDescriptor(String, boolean)
	 */
	LdapSchemaSupport(LDAPSchema ldapSchema) {
		super();
		this.ldapSchema = ldapSchema;
	}

	/**
	 * Get a shared map of property descriptors for the LDAP object class given in the
	 * objectClass parameter.
	 * <p>
	 * <strong>Important:</strong> The delivered property map is a shared object and
	 * must be treated as unmodifiable and must not be changed.
	 * 
	 * @param objectClasses a list of object classes to retrieve the map of property
	 *        descriptors for
	 * @return a map of NodePropertyDescriptors
	 */
	HashMap<String, NodePropertyDescriptor> getSharedPropertyDescriptors(String[] objectClasses) {
		if (ldapSchema == null || objectClasses == null) {
			return null;
		}
		String[] ocs = objectClasses;
		// The first lookup uses the names in the caller's order, joined and lower-cased. A
		// repeated call with the same list hits here without sorting.
		final String ocKey = String.join(",", ocs).toLowerCase();
		HashMap<String, NodePropertyDescriptor> map = objectClassDescsCache.get(ocKey);
		if (map != null) {
			return map;
		}

		for (int i = 0; i < ocs.length; i++) {
			// ocs refers to the caller's array, so the lower-casing here and the sorting below are
			// visible to the caller after the call.
			ocs[i] = ocs[i].toLowerCase();
		}
		Arrays.sort(ocs);
		// Order- and case-independent key, e.g. {"top", "Person"} and {"person", "TOP"} both give
		// "person,top", so they share one map.
		final String ocSortedKey = String.join(",", ocs);
		map = objectClassDescsCache.get(ocSortedKey);
		if (map != null) {
			// Also store under the unsorted key so the next call with the same order hits at the
			// first lookup.
			objectClassDescsCache.put(ocKey, map);
			return map;
		}

		HashMap<String, NodePropertyDescriptor> ocMap = new HashMap<>(101);
		for (int i = 0; i < ocs.length; i++) {
			addPropertyDescriptorsForObjectClass(ocMap, ocs[i]);
		}
		// These operational attributes are added to every map as optional. They appear in
		// visibleAttrs, so the USAGE rule in isAttributeHidden does not hide them. A descriptor is
		// still created when the server schema lacks them, with the default string editor. Because
		// they are added after the object classes, their optional descriptors replace any
		// mandatory entry for the same name.
		addPropertyDescriptorsForAttribute(ocMap, "createTimestamp", false);
		addPropertyDescriptorsForAttribute(ocMap, "creatorsName", false);
		addPropertyDescriptorsForAttribute(ocMap, "modifyTimestamp", false);
		addPropertyDescriptorsForAttribute(ocMap, "modifiersName", false);
		addPropertyDescriptorsForAttribute(ocMap, "dirxEntryUUID", false);
		addPropertyDescriptorsForAttribute(ocMap, "pwdChangedTime", false);
		addPropertyDescriptorsForAttribute(ocMap, "pwdAccountLockedTime", false);
		addPropertyDescriptorsForAttribute(ocMap, "pwdExpirationWarned", false);
		addPropertyDescriptorsForAttribute(ocMap, "pwdFailureTime", false);
		addPropertyDescriptorsForAttribute(ocMap, "pwdHistory", false);
		addPropertyDescriptorsForAttribute(ocMap, "pwdGraceLoginsLeft", false);
		addPropertyDescriptorsForAttribute(ocMap, "pwdReset", false);
		addPropertyDescriptorsForAttribute(ocMap, "pwdGraceUseTime", false);
		addPropertyDescriptorsForAttribute(ocMap, "numSubordinates", false);
		addPropertyDescriptorsForAttribute(ocMap, "dirxEntryMSN", false);
		addPropertyDescriptorsForAttribute(ocMap, "pwdNumberOfFailedLogins", false);
		addPropertyDescriptorsForAttribute(ocMap, "pwdLastLoginTime", false);
		addPropertyDescriptorsForAttribute(ocMap, "numAllSubordinates", false);
		addPropertyDescriptorsForAttribute(ocMap, "administrativeRole", false);
		addPropertyDescriptorsForAttribute(ocMap, "structuralObjectClass", false);
		addPropertyDescriptorsForAttribute(ocMap, "accessControlScheme", false);
		// Both keys point to the same map instance. The map is shared by every caller with these
		// classes, so it must not be modified.
		objectClassDescsCache.put(ocSortedKey, ocMap);
		// The keys are equal when the caller already passed sorted lower-case names, so one put is
		// enough.
		if (!ocSortedKey.equals(ocKey)) {
			objectClassDescsCache.put(ocKey, ocMap);
		}
		return ocMap;
	}

	/**
	 * Fills the map ocMap with all PropertyDescriptors that refer to attributes
	 * defined for the given ocl objectclass. The map uses the lower-case name of
	 * the attribute (with ldap. prefix) as key for the
	 * {@link NodePropertyDescriptor} describing it.
	 */
	private void addPropertyDescriptorsForObjectClass(HashMap<String, NodePropertyDescriptor> ocMap, String ocl) {
		if (ocl == null) {
			return;
		}
		// An object class missing from the schema adds nothing and raises no error.
		LDAPObjectClassSchema oclSchema = ldapSchema.getObjectClass(ocl);
		if (oclSchema == null) {
			return;
		}
		Enumeration<String> requiredAttrs = oclSchema.getRequiredAttributes();
		Enumeration<String> optionalAttrs = oclSchema.getOptionalAttributes();
		// Entries are keyed by lower-case name, so a later put for the same attribute replaces an
		// earlier one. The optional loop runs after the required one, so an attribute a class
		// lists as both ends up optional.
		while (requiredAttrs.hasMoreElements()) {
			addPropertyDescriptorsForAttribute(ocMap, requiredAttrs.nextElement(), true);
		}
		while (optionalAttrs.hasMoreElements()) {
			addPropertyDescriptorsForAttribute(ocMap, optionalAttrs.nextElement(), false);
		}
	}

	/**
	 * Adds the PropertyDescriptor for the given attributeName to the map ocMap.
	 * The map uses the lower-case name of the attribute (with ldap. prefix) as key
	 * for the {@link NodePropertyDescriptor} describing it.
	 * 
	 * @param ocMap         the map of property descriptors to fill
	 * @param attributeName The (LDAP) Name of the attribute to create the
	 *                      PropertyDescriptor for.
	 * @param mandatory     true if and only if the attribute is mandatory.
	 */
	private void addPropertyDescriptorsForAttribute(HashMap<String, NodePropertyDescriptor> ocMap,
			String attributeName, boolean mandatory) {
		if (attributeName == null) {
			return;
		}

		String propName = "ldap.".concat(attributeName);
		// propName keeps the caller's case. The cache lookup lower-cases it, but the descriptor is
		// built from this spelling.
		NodePropertyDescriptor pd = getSharedPropertyDescriptor(propName, mandatory);
		if (pd != null) {
			ocMap.put(propName.toLowerCase(), pd);
		}
	}

	/**
	 * Get a shared NodePropertyDescriptor for a single attribute from its name.
	 * 
	 * <p>
	 * The function first tries to find the descriptor in the cache and only creates
	 * a new {@link LdapPropertyDescriptor} if no valid one was found. The chosen
	 * editor depends on the property's syntax.
	 * <p>
	 * <strong>Important:</strong> The delivered property must be treated as
	 * unmodifiable and must not be changed, since it is cached and shared among
	 * several consumers.
	 *
	 * @param propName the name of the property to return a PropertyDescriptor for
	 * @param mandatory {@code true} if the attribute is required by any of the
	 *        object classes of the containing folder, or otherwise {@code false}
	 * 
	 * @return a PropertyDescriptor for the property named propName or null if the PropertyDescriptor could not be created.
	 */
	NodePropertyDescriptor getSharedPropertyDescriptor(String propName, boolean mandatory) {
		// Mandatory and optional descriptors live in separate caches, because the mandatory flag
		// is stored on the shared descriptor itself. The same attribute can therefore have two
		// distinct descriptors.
		HashMap<String, SoftReference<NodePropertyDescriptor>> descs = mandatory ? this.mandatoryPropDescs
				: this.optionalPropDescs;
		// Cache keys are always lower-case and carry the "ldap." prefix, so "CN" and "cn" share
		// one entry.
		String propName2 = propName.toLowerCase();
		if (!propName.startsWith("ldap.")) {
			propName2 = "ldap.".concat(propName2);
		}
		SoftReference<NodePropertyDescriptor> ref = descs.get(propName2);
		// The soft reference may have been cleared by the garbage collector. A null result simply
		// rebuilds the descriptor below.
		LdapPropertyDescriptor pd = (LdapPropertyDescriptor) ((ref != null) ? ref.get() : null);

		if (pd != null) {
			return pd;
		}

		try {
			pd = new LdapPropertyDescriptor(propName);
		} catch (IntrospectionException ex) {
			// should not happen
			return null;
		}
		
		String ldapAttrName;
		if (propName.startsWith("ldap.")) {
			ldapAttrName = propName.substring("ldap.".length());
		} else {
			// should not happen
			ldapAttrName = propName;
		}

		// The descriptor is new here, so only true has to be set.
		if (mandatory) {
			pd.setMandatory(true);
		}

		pd.setDisplayName(LdapUtil.getAttributeDisplayName(ldapAttrName));

		// Extend default pd with information from the schema.
		extendPropDescWithSchemaInformation(propName, pd);

		// Maybe override some of the editors.
		if (ldapAttrName.equalsIgnoreCase("userPassword")) {
			// The per-name overrides run after the schema extension, so the classes they set
			// replace the ones chosen from the syntax. A null editor class leaves only the editor
			// bean for editing.
			pd.setHidden(false);
			pd.setPropertyEditorClass(null);
			pd.setPropertyRendererClass(PasswordRenderer.class);
			pd.setListPropertyRendererClass(LdapListRenderers.Password.class);
			pd.setEditorBeanClass(JnbPasswordButton.class);
			// Single-valued regardless of what the schema says.
			pd.setMultiValue(false);
		} else if (ldapAttrName.equalsIgnoreCase("createtimestamp")) {
			pd.setPropertyEditorClass(null);
			pd.setPropertyRendererClass(LdapGeneralizedTimeRenderer.class);
			pd.setListPropertyRendererClass(LdapListRenderers.GeneralizedTime.class);
			pd.setEditorBeanClass(JnbLdapGeneralizedTime.class);
			// Read-only even if the schema allows user modification.
			pd.setReadOnly(true);
		} else if (ldapAttrName.equalsIgnoreCase("modifytimestamp")) {
			pd.setPropertyEditorClass(null);
			pd.setPropertyRendererClass(LdapGeneralizedTimeRenderer.class);
			pd.setListPropertyRendererClass(LdapListRenderers.GeneralizedTime.class);
			pd.setEditorBeanClass(JnbLdapGeneralizedTime.class);
			pd.setReadOnly(true);
		} else if (ldapAttrName.equalsIgnoreCase("pwdGraceUseTime")) {
			pd.setPropertyRendererClass(LdapGeneralizedTimeRenderer.class);
			pd.setListPropertyRendererClass(LdapListRenderers.GeneralizedTime.class);
			pd.setEditorBeanClass(JnbLdapGeneralizedTime.class);
		} else if (ldapAttrName.equalsIgnoreCase("dirxEntryUUID")) {
			pd.setReadOnly(true);
		} else if (ldapAttrName.equalsIgnoreCase("pwdChangedTime") //
				|| ldapAttrName.equalsIgnoreCase("pwdAccountLockedTime") //
				|| ldapAttrName.equalsIgnoreCase("pwdExpirationWarned") //
				|| ldapAttrName.equalsIgnoreCase("pwdFailureTime") //
				|| ldapAttrName.equalsIgnoreCase("pwdHistory") //
				|| ldapAttrName.equalsIgnoreCase("pwdGraceLoginsLeft") //
				|| ldapAttrName.equalsIgnoreCase("pwdReset")) {
			// Keep the schema settings for these attributes.
		} else if (ldapAttrName.equalsIgnoreCase("numSubordinates")) {
			pd.setReadOnly(true);
		} else if (ldapAttrName.equalsIgnoreCase("dirxEntryMSN")) {
			pd.setReadOnly(true);
		} else if (ldapAttrName.equalsIgnoreCase("pwdNumberOfFailedLogins") || //
				ldapAttrName.equalsIgnoreCase("pwdLastLoginTime")) {
			// Keep the schema settings for these attributes.
		} else if (ldapAttrName.equalsIgnoreCase("numAllSubordinates")) {
			pd.setReadOnly(true);
		} else if (ldapAttrName.equalsIgnoreCase("administrativeRole")) {
			pd.setPropertyRendererClass(LdapAdministrativeRoleRenderer.class);
			pd.setListPropertyRendererClass(LdapListRenderers.AdministrativeRole.class);
			pd.setPropertyEditorClass(null);
			pd.setEditorBeanClass(LdapAdministrativeRoleEditor.class);
			// Explicitly writable, which cancels a read-only flag set from the schema qualifiers.
			pd.setReadOnly(false);
		} else if (ldapAttrName.equalsIgnoreCase("structuralObjectClass")) {
			pd.setReadOnly(false);
		} else if (ldapAttrName.equalsIgnoreCase("accessControlScheme")) {
			pd.setPropertyRendererClass(LdapAccessControlSchemeRenderer.class);
			pd.setListPropertyRendererClass(LdapListRenderers.AccessControlScheme.class);
			pd.setPropertyEditorClass(null);
			pd.setEditorBeanClass(LdapAccessControlSchemeEditor.class);
			pd.setReadOnly(false);
		} else if (ldapAttrName.equalsIgnoreCase("objectClass")) {
			pd.setMultiValue(true);
			pd.setPropertyEditorClass(null);
			pd.setEditorBeanClass(LdapObjectClassPropertyEditor.class);
		} else if (ldapAttrName.equalsIgnoreCase("userCertificate")) {
			pd.setHidden(false);
			pd.setBinary(true);
			pd.setPropertyType(byte[].class);
			pd.setPropertyRendererClass(LdapCertificateRenderer.class);
			pd.setListPropertyRendererClass(LdapListRenderers.Certificate.class);
			// The schema step may have set a syntax-based editor class; it is cleared so only the
			// certificate bean edits the value.
			pd.setPropertyEditorClass(null); // no default editor
			pd.setEditorBeanClass(JnbLdapCertificate.class);
		} else if (ldapAttrName.equalsIgnoreCase("ldapUserPolicies")) {
			pd.setPropertyEditorClass(null);
		} else if (ldapAttrName.equalsIgnoreCase("jpegPhoto")) {
			pd.setHidden(false);
			pd.setBinary(true);
			pd.setPropertyType(byte[].class);
			pd.setPropertyRendererClass(LdapJPEGRenderer.class);
			pd.setListPropertyRendererClass(LdapListRenderers.JPEG.class);
			pd.setEditorBeanClass(JnbLdapJPEG.class);
		} else if (ldapAttrName.equalsIgnoreCase("telephoneNumber") || //
				ldapAttrName.equalsIgnoreCase("homePhone") || //
				ldapAttrName.equalsIgnoreCase("pager") || //
				ldapAttrName.equalsIgnoreCase("mobile")) {
			// Renderers are cleared so the defaults apply to these names, even when their syntax
			// mapped a renderer.
			pd.setPropertyRendererClass(null);
			pd.setListPropertyRendererClass(null);
			pd.setPropertyEditorClass(null);
			pd.setEditorBeanClass(JnbLdapTelephoneNumber.class);
		} else if (ldapAttrName.equalsIgnoreCase("supportedControl")) {
			pd.setPropertyRendererClass(LdapSupportedControlRenderer.class);
			pd.setListPropertyRendererClass(LdapListRenderers.SupportedControl.class);
		} else if (ldapAttrName.equalsIgnoreCase("supportedExtension")) {
			pd.setPropertyRendererClass(LdapSupportedExtensionRenderer.class);
			pd.setListPropertyRendererClass(LdapListRenderers.SupportedExtension.class);
		} else if (ldapAttrName.equalsIgnoreCase("ogSupportedProfile")) {
			pd.setPropertyRendererClass(LdapOgSupportedProfileRenderer.class);
			pd.setListPropertyRendererClass(LdapListRenderers.OgSupportedProfile.class);
		} else if (ldapAttrName.equalsIgnoreCase("accessControlScheme")) {
			pd.setPropertyRendererClass(LdapAccessControlSchemeRenderer.class);
			pd.setListPropertyRendererClass(LdapListRenderers.AccessControlScheme.class);
			pd.setPropertyEditorClass(null);
			pd.setEditorBeanClass(LdapAccessControlSchemeEditor.class);
		} else if (ldapAttrName.equalsIgnoreCase("administrativeRole")) {
			pd.setPropertyRendererClass(LdapAdministrativeRoleRenderer.class);
			pd.setListPropertyRendererClass(LdapListRenderers.AdministrativeRole.class);
			pd.setPropertyEditorClass(null);
			pd.setEditorBeanClass(LdapAdministrativeRoleEditor.class);
		} else if (ldapAttrName.equalsIgnoreCase("ldapOwnKeyMaterial")) {
			pd.setPropertyRendererClass(LdapPKCS12Renderer.class);
			pd.setEditorBeanClass(JnbLdapPKCS12.class);
		} else if (ldapAttrName.equalsIgnoreCase("ldapOwnKeyMaterialPEM")) {
			pd.setPropertyRendererClass(LdapPEMRenderer.class);
			pd.setEditorBeanClass(JnbLdapPEM.class);
		} else if (ldapAttrName.equalsIgnoreCase("ldapSslCrlFileNames")) {
			pd.setPropertyRendererClass(LdapCRLFileRenderer.class);
			pd.setEditorBeanClass(JnbLdapCRLFile.class);
			pd.setPropertyEditorClass(null);
		}
		// A binary value with neither an editor bean nor an editor class cannot be changed in the
		// UI, so it is marked read-only.
		if (pd.isBinary() && pd.getEditorBeanClass() == null && pd.getPropertyEditorClass() == null) {
			pd.setReadOnly(true);
		}

		// Cache the result, but store only soft reference, so it can be cleared
		// by the garbage collector when there is not enough memory
		descs.put(propName2, new SoftReference<NodePropertyDescriptor>(pd));
		return pd;
	}

	/**
	 * Get an array of shared LdapPropertyDescriptors for all available LDAP
	 * attributes defined in the LDAPSchema.
	 * 
	 * @return an array of LdapPropertyDescriptors or null, if the ldapSchema isn't initialized.
	 */
	NodePropertyDescriptor[] getSharedPropertyDescriptors() {
		if (ldapSchema != null) {
			ArrayList<NodePropertyDescriptor> arr = new ArrayList<NodePropertyDescriptor>();
			for (LDAPAttributeSchema schemaAttribute : Collections.list((Enumeration<LDAPAttributeSchema>) ldapSchema.getAttributes())) {
				String attrName = schemaAttribute.getName();
				// Every schema attribute is requested as optional, so these descriptors come from
				// the optional cache.
				NodePropertyDescriptor pd = getSharedPropertyDescriptor("ldap.".concat(attrName), false);
				if (pd != null) {
					arr.add(pd);
				}
			}
			return arr.toArray(new NodePropertyDescriptor[0]);
		} else {
			return null;
		}
	}

	/**
	 * Return the LdapFilterObjectClass array containing all the necessary definitions to build a LDAP Filter.
	 * Return null, if the schema isn't initialized.
	 */
	LdapFilterObjectClass[] getFilterObjectClasses() {
		if (null == ldapSchema) {
			return null;
		}
		LdapFilterObjectClass[] array;
		// The array is held only weakly, so it is rebuilt from the schema once no caller holds it
		// any more. A null reference, as set on a profile change, also forces a rebuild.
		if ((null == filterObjectClassRef) || (null == (array = filterObjectClassRef.get()))) {
			array = createFilterObjectClasses();
			filterObjectClassRef = new WeakReference<LdapFilterObjectClass[]>(array);
		}
		return array;
	}

	/**
	 * Resets all the attributes relying on the current server profile. The next call to getFilterObjectClasses() 
	 * will reflect the changed profile.
	 */
	void serverProfileChanged(LdapServerProfile ldapServerProfile) {
		boolean resetFilter = !userSetVisibleAttributes.isEmpty() || !userSetVisibleObjectClasses.isEmpty()
				|| !userSetHiddenAttributes.isEmpty() || !userSetHiddenObjectClasses.isEmpty();

		// The old profile lists are cleared first, so a null option in the new profile leaves that
		// list empty, meaning no restriction.
		userSetVisibleAttributes.clear();
		userSetVisibleObjectClasses.clear();
		userSetHiddenAttributes.clear();
		userSetHiddenObjectClasses.clear();

		String value = ldapServerProfile.getDisplayOptions().getVisibleAttributes();
		if (null != value) {
			String[] values = Utilities.string2array(value, ",");
			for (String string : values) {
				// Stored lower-case so that isAttributeHidden and isObjectClassHidden can match
				// without regard to case.
				this.userSetVisibleAttributes.add(string.toLowerCase());
			}
			resetFilter = true;
		}
		value = ldapServerProfile.getDisplayOptions().getVisibleObjectClasses();
		if (null != value) {
			String[] values = Utilities.string2array(value, ",");
			for (String string : values) {
				this.userSetVisibleObjectClasses.add(string.toLowerCase());
			}
			resetFilter = true;
		}
		value = ldapServerProfile.getDisplayOptions().getHiddenAttributes();
		if (null != value) {
			String[] values = Utilities.string2array(value, ",");
			for (String string : values) {
				this.userSetHiddenAttributes.add(string.toLowerCase());
			}
			resetFilter = true;
		}
		value = ldapServerProfile.getDisplayOptions().getHiddenObjectClasses();
		if (null != value) {
			String[] values = Utilities.string2array(value, ",");
			for (String string : values) {
				this.userSetHiddenObjectClasses.add(string.toLowerCase());
			}
			resetFilter = true;
		}
		if (resetFilter) {
			// Reinit filter
			this.filterObjectClassRef = null;
		}
	}

	boolean isAttributeHidden(String ldapAttribute) {
		boolean isHidden = false;
		// A non-empty visible list works as a whitelist and the hidden list as a blacklist, both
		// matched without regard to case. For example, with visible {cn, sn} and hidden {sn},
		// "mail" is hidden by the first test and "sn" passes it but is hidden by the second, so
		// the hidden list wins for a name in both.
		if (this.userSetVisibleAttributes.size() > 0 && !this.userSetVisibleAttributes.contains(ldapAttribute.toLowerCase())) {
			isHidden = true;
		} else if (this.userSetHiddenAttributes.size() > 0 && this.userSetHiddenAttributes.contains(ldapAttribute.toLowerCase())) {
			isHidden = true;
		}
		return isHidden;
	}

	boolean isObjectClassHidden(String ldapObjectClass) {
		boolean isHidden = false;
		// Same rule as for attributes: a non-empty visible list hides every object class not in
		// it, and a name in both lists ends up hidden.
		if (this.userSetVisibleObjectClasses.size() > 0 && !this.userSetVisibleObjectClasses.contains(ldapObjectClass.toLowerCase())) {
			isHidden = true;
		} else if (this.userSetHiddenObjectClasses.size() > 0 && this.userSetHiddenObjectClasses.contains(ldapObjectClass.toLowerCase())) {
			isHidden = true;
		}
		return isHidden;
	}

	private String alias2name(String alias) {
		if (null == ldapSchema) {
			return alias; // should not happen
		}
		if (alias2nameMap == null) {
			initAliasMap();
		}
		// The lookup is exact and case-sensitive. A name that is not an alias, including a primary
		// name, is returned unchanged.
		String name = alias2nameMap.get(alias);
		return name != null ? name : alias;
	}

	private void initAliasMap() {
		// Built lazily on the first lookup. When two attributes declare the same alias, the one
		// enumerated later wins.
		alias2nameMap = new HashMap<>();
		for (LDAPAttributeSchema schemaAttribute : Collections.list((Enumeration<LDAPAttributeSchema>) ldapSchema.getAttributes())) {
			String[] aliases = schemaAttribute.getAliases();
			if (aliases == null) {
				continue;
			}
			String name = schemaAttribute.getName();
			for (String alias : aliases) {
				alias2nameMap.put(alias, name);
			}
		}
	}

	/**
	 * Extend the PropertyDescriptor pd by looking up the attribute of propName in
	 * the schema and choosing the renderer, editor and editor bean classes for pd
	 * from its syntax.
	 *
	 * @param propName the property name, optionally with ldap. prefix and subtype
	 *        options.
	 * @param pd       the LdapPropertyDescriptor to be extended.
	 */
	private void extendPropDescWithSchemaInformation(String propName, LdapPropertyDescriptor pd) {
		if (null != ldapSchema) {
			String ldapAttrName = propName;
			// Strips the prefix and any options, e.g. "ldap.cn;lang-de" becomes "cn". Without the
			// prefix the name is used as given, options included.
			if (propName.startsWith("ldap.")) {
				ldapAttrName = propName.substring("ldap.".length());
				int eob = ldapAttrName.indexOf(';');
				if (eob != -1) {
					ldapAttrName = ldapAttrName.substring(0, eob);
				}
			}
			LDAPAttributeSchema attr = ldapSchema.getAttribute(alias2name(ldapAttrName));
			if (null != attr) {

				// Binary handling comes first. The syntax maps below may then replace parts of it:
				// for a certificate syntax, LdapCertificateRenderer and JnbLdapCertificate replace
				// the binary renderer and bean.
				if (isAttributeBinary(attr)) {
					pd.setBinary(true);
					pd.setPropertyType(byte[].class);
					pd.setPropertyRendererClass(LdapBinaryRenderer.class);
					pd.setListPropertyRendererClass(LdapListRenderers.Binary.class);
					pd.setEditorBeanClass(JnbLdapBinary.class);
				}

				String syntax = getSyntaxStringWithoutLength(attr);
				Class<? extends TableCellRenderer> rendererClass = ldapSyntax2rendererClass.get(syntax);
				Class<?> listRendererClass = ldapSyntax2listRendererClass.get(syntax);
				Class<? extends NodePropertyEditorSupport> editorClass = ldapSyntax2editorClass.get(syntax);
				Class<?> editorBeanClass = ldapSyntax2editorBeanClass.get(syntax);

				// Defaults apply only to non-binary attributes. A syntax with no mapping gets the
				// directory-string editor class and bean. A syntax that maps only a bean, such as
				// boolean, keeps a null editor class and still gets its own bean.
				if (!pd.isBinary()) {
					// Default editor component for unknown non-binary attributes.
					if ((editorClass == null) && (editorBeanClass == null)) {
						editorClass = LdapDirectoryStringPropertyEditor.class;
					}
					if (editorBeanClass == null) {
						editorBeanClass = JnbLdapDirectoryString.class;
					}
				}
				// Setters run only for non-null classes, so the binary settings above survive when
				// a syntax has no mapping.
				if (rendererClass != null) {
					pd.setPropertyRendererClass(rendererClass);
				}
				if (listRendererClass != null) {
					pd.setListPropertyRendererClass(listRendererClass);
				}
				if (editorClass != null) {
					pd.setPropertyEditorClass(editorClass);
				}
				if (editorBeanClass != null) {
					pd.setEditorBeanClass(editorBeanClass);
				}
				// These flags are only ever set to true here, never cleared.
				if (isAttributeCollective(attr)) {
					pd.setCollective(true);
				}
				if (isAttributeHidden(attr)) {
					pd.setHidden(true);
				}
				if (isAttributeReadOnly(attr)) {
					pd.setReadOnly(true);
				}
				if (!attr.isSingleValued()) {
					pd.setMultiValue(true);
				}
			} else {
				// An attribute unknown to the schema, even after alias resolution, gets the plain
				// directory-string editor and bean.
				extendPropWithDefault(pd);
			}
		} else {
			extendPropWithDefault(pd);
		}
	}

	private void extendPropWithDefault(LdapPropertyDescriptor pd) {
		pd.setPropertyEditorClass(LdapDirectoryStringPropertyEditor.class);
		pd.setEditorBeanClass(JnbLdapDirectoryString.class);
	}

	private boolean isAttributeHidden(LDAPAttributeSchema attr) {
		// Only the first USAGE value is examined. Operational usages are hidden unless the name is
		// in visibleAttrs; an attribute without USAGE is never hidden by this rule.
		String[] usage = attr.getQualifier("USAGE");
		if (usage != null && //
				(usage[0].equalsIgnoreCase("directoryOperation") //
						|| usage[0].equalsIgnoreCase("dSAOperation") //
						|| usage[0].equalsIgnoreCase("distributedOperation"))) {
			String name = attr.getName();
			for (int i = 0; i < visibleAttrs.length; i++) {
				if (name.equalsIgnoreCase(visibleAttrs[i])) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	private boolean isAttributeBinary(LDAPAttributeSchema attr) {
		String attrSyntax = getSyntaxStringWithoutLength(attr);
		if (attrSyntax == null) {
			return false;
		}
		return binarySyntaxes.contains(attrSyntax);
	}

	private boolean isAttributeCollective(LDAPAttributeSchema attr) {
		// Collective means an explicit COLLECTIVE qualifier, or a name starting with "collective"
		// together with no USAGE qualifier.
		return attr.getQualifier("COLLECTIVE") != null || //
				(attr.getName().toLowerCase().startsWith("collective") && attr.getQualifier("USAGE") == null);
	}

	private boolean isAttributeReadOnly(LDAPAttributeSchema attr) {
		String[] usage = attr.getQualifier("USAGE");
		// directoryOperation is not read-only by this rule; it only affects hiding.
		// NO-USER-MODIFICATION, COLLECTIVE, dSAOperation and distributedOperation each make the
		// attribute read-only.
		if (attr.getQualifier("NO-USER-MODIFICATION") != null //
				|| attr.getQualifier("COLLECTIVE") != null //
				|| (null != usage && //
						usage[0].equalsIgnoreCase("dSAOperation")) //
				|| (null != usage && //
						usage[0].equalsIgnoreCase("distributedOperation"))) {
			return true;
		}
		String attrName = attr.getName().toLowerCase();
		// Any name starting with "collective" is read-only, whatever its qualifiers.
		if (attrName.startsWith("collective")) {
			return true;
		}
		return false;
	}

	private static String getSyntaxStringWithoutLength(LDAPAttributeSchema attr) {
		String attrSyntax = attr.getSyntaxString();
		if (attrSyntax == null) {
			return null;
		}
		// Drops the length bound so the OID matches the map keys, e.g.
		// "1.3.6.1.4.1.1466.115.121.1.15{256}" becomes "1.3.6.1.4.1.1466.115.121.1.15". A syntax
		// without "{" is returned unchanged.
		int eos = attrSyntax.indexOf('{');
		if (eos != -1) {
			attrSyntax = attrSyntax.substring(0, eos);
		}
		return attrSyntax;
	}

	private LdapFilterObjectClass[] createFilterObjectClasses() {
		ArrayList<LdapFilterObjectClass> arr = new ArrayList<>();
		// The "*" entry is added first, so it is always the first element when present.
		LdapFilterObjectClass filterOC = createAnyLdapFilterObjectClass();
		if (filterOC != null) {
			arr.add(filterOC);
		}
		for (LDAPObjectClassSchema objClass : Collections.list((Enumeration<LDAPObjectClassSchema>) ldapSchema.getObjectClasses())) {
			// Three exclusions apply: abstract classes, classes hidden by OID, and classes hidden
			// by the server profile.
			if (!isObjectClassAbsract(objClass) && !isObjectClassHidden(objClass) && !isObjectClassHidden(objClass.getName())) {
				filterOC = createLdapFilterObjectClass(objClass);
				if (filterOC != null) {
					arr.add(filterOC);
				}
			// These two classes are added by name when the checks above exclude them.
			} else if ("dirxgroupofurls".equalsIgnoreCase(objClass.getName()) //
					|| "dirximportgroup".equalsIgnoreCase(objClass.getName()) //
			) {
				filterOC = createLdapFilterObjectClass(objClass);
				if (filterOC != null) {
					arr.add(filterOC);
				}
			}
		}
		return arr.toArray(new LdapFilterObjectClass[arr.size()]);
	}

	private boolean isObjectClassHidden(LDAPObjectClassSchema objClass) {
		String oid = objClass.getID();
		// Every object class whose OID begins with this prefix is hidden, in addition to the fixed
		// set.
		if (oid.startsWith("1.3.12.2.1107.1.3.6.")) {
			return true;
		}
		return hiddenObjectClasses.contains(oid);
	}

	private boolean isObjectClassAbsract(LDAPObjectClassSchema objClass) {
		return objClass.getType() == LDAPObjectClassSchema.ABSTRACT;
	}

	private boolean isObjectClassAuxiliary(LDAPObjectClassSchema objClass) {
		return objClass.getType() == LDAPObjectClassSchema.AUXILIARY;
	}

	private String getFilterSyntax(String attrName) {
		return ldapAttrName2FilterSyntax.get(attrName.toLowerCase());
	}

	private Class<? extends Component> getValueComponentClass(String syntax) {
		return syntax2valueComponent.get(syntax);
	}

	private LdapFilterObjectClass createLdapFilterObjectClass(LDAPObjectClassSchema objClass) {
		ArrayList<LdapFilterAttribute> attributeArray = new ArrayList<>();
		ArrayList<LDAPObjectClassSchema> objectClassArray = new ArrayList<>();
		ArrayList<String> optionalAttributes = new ArrayList<>();
		ArrayList<String> mandatoryAttributes = new ArrayList<>();
		LdapFilterAttribute defaultFilterAttribute = null;
		// The list holds superiors before subclasses, so attributes of the topmost classes come
		// first. The default filter attribute is the first visible required attribute in that
		// order.
		addObjectClassToArrayRecursiv(objClass, objectClassArray);
		for (int i = 0; i < objectClassArray.size(); i++) {
			LDAPObjectClassSchema currentObjectClass = objectClassArray.get(i);
			Enumeration<String> enumeration = currentObjectClass.getRequiredAttributes();
			while (enumeration.hasMoreElements()) {
				String attrName = alias2name(enumeration.nextElement());
				LDAPAttributeSchema schemaAttribute = ldapSchema.getAttribute(attrName);
				if (schemaAttribute != null) {
					// Hiding combines the USAGE rule from the schema with the server profile
					// lists.
					if (isAttributeHidden(schemaAttribute) || isAttributeHidden(schemaAttribute.getName())) { // hide unnecessary attributes
						continue;
					}
					// skip the objectClass attribute and avoid doubles
					if (!attrName.equalsIgnoreCase("objectclass") && !mandatoryAttributes.contains(attrName)) {
						mandatoryAttributes.add(attrName);
						LdapFilterAttribute ldapFilterAttribute = createLdapSimpleFilterAttribute(attrName, schemaAttribute);
						if (null == defaultFilterAttribute)
							defaultFilterAttribute = ldapFilterAttribute;
						attributeArray.add(ldapFilterAttribute);
					}
				}
			}
			Enumeration<String> enumeration2 = currentObjectClass.getOptionalAttributes();
			while (enumeration2.hasMoreElements()) {
				String attrName = alias2name(enumeration2.nextElement());
				LDAPAttributeSchema schemaAttribute = ldapSchema.getAttribute(attrName);
				if (schemaAttribute != null) {
					if (isAttributeHidden(schemaAttribute) || isAttributeHidden(schemaAttribute.getName())) { // hide unnecessary attributes
						continue;
					}
					// avoid doubles
					if (!optionalAttributes.contains(attrName)) {
						optionalAttributes.add(attrName);
						LdapFilterAttribute ldapFilterAttribute = createLdapSimpleFilterAttribute(attrName, schemaAttribute);
						attributeArray.add(ldapFilterAttribute);
					}
				}
			}
		}
		// A class with no visible attributes gets no filter entry.
		if (attributeArray.size() == 0) {
			return null;
		}
		// The suffix is static and loaded once from the bundle for all instances.
		if (null == filterObjectClassAuxiliarySuffix) {
			filterObjectClassAuxiliarySuffix = BundleUtil.getString(LdapSchemaSupport.class, "LdapSchemaSupport.auxiliary.suffix");
		}
		String displayName;
		if (isObjectClassAuxiliary(objClass)) {
			displayName = LdapUtil.getObjectClassDisplayName(objClass.getName()) + filterObjectClassAuxiliarySuffix;
		} else {
			displayName = LdapUtil.getObjectClassDisplayName(objClass.getName());
		}
		LdapSimpleFilterObjectClass ldapSimpleFilterObjectClass = new LdapSimpleFilterObjectClass(objClass.getName(),
				displayName,
				attributeArray.toArray(new LdapFilterAttribute[attributeArray.size()]),
				defaultFilterAttribute);
		return ldapSimpleFilterObjectClass;
	}

	/**
	 * Adds the superiors of objClass recursively and then objClass itself to the
	 * array, skipping top and duplicates. Auxiliary classes listed in
	 * auxiliaryMappedSuperiors additionally get their mapped superior.
	 */
	private void addObjectClassToArrayRecursiv(LDAPObjectClassSchema objClass, ArrayList<LDAPObjectClassSchema> array) {
		String[] superiors;
		if (LDAPObjectClassSchema.AUXILIARY == objClass.getType()) {
			String[] classSuperiors = objClass.getSuperiors();
			// The mapped superior is looked up by the class name in its exact case. For an
			// auxiliary inetOrgPerson, organizationalPerson is appended so its attributes are
			// included too.
			if (null != auxiliaryMappedSuperiors.get(objClass.getName())) {
				superiors = new String[Array.getLength(classSuperiors) + 1];
				System.arraycopy(classSuperiors, 0, superiors, 0, classSuperiors.length);
				superiors[superiors.length - 1] = auxiliaryMappedSuperiors.get(objClass.getName());
			} else {
				superiors = classSuperiors;
			}
		} else {
			superiors = objClass.getSuperiors();
		}
		if (null != superiors)
			for (String s : superiors) {
				LDAPObjectClassSchema superior = ldapSchema.getObjectClass(s);
				// superior given as OID: look it up by its ID
				if ((null == superior) && (s.contains(".")))
					for (LDAPObjectClassSchema objectClass : Collections.list((Enumeration<LDAPObjectClassSchema>) ldapSchema.getObjectClasses())) {
						if (objectClass.getID().equals(s)) {
							superior = objectClass;
							break;
						}
					}
				if (null != superior)
					addObjectClassToArrayRecursiv(superior, array);
			}
		// Added only after all its superiors, so parents precede children. Top is excluded by its
		// OID, and a class reached over several paths is added once.
		if (!array.contains(objClass) && !objClass.getID().equals("2.5.6.0"))
			array.add(objClass);
	}

	private LdapFilterObjectClass createAnyLdapFilterObjectClass() {
		ArrayList<LdapFilterAttribute> attributeArray = new ArrayList<>();
		LdapFilterAttribute defaultFilterAttribute = null;
		for (LDAPAttributeSchema schemaAttribute : Collections.list((Enumeration<LDAPAttributeSchema>) this.ldapSchema.getAttributes())) {
			// hide unnecessary attributes
			if (isAttributeHidden(schemaAttribute.getName())) {
				continue;
			}
			String attrName = schemaAttribute.getName();
			if (null == attrName || attrName.length() == 0)
				continue;
			LdapFilterAttribute ldapFilterAttribute = createLdapSimpleFilterAttribute(attrName, schemaAttribute);
			attributeArray.add(ldapFilterAttribute);
			// cn becomes the default when the schema has it; otherwise there is no default
			// attribute.
			if (null == defaultFilterAttribute && attrName.equals("cn"))
				defaultFilterAttribute = ldapFilterAttribute;
		}
		if (attributeArray.isEmpty()) {
			return null;
		}
		LdapSimpleFilterObjectClass ldapSimpleFilterObjectClass = new LdapSimpleFilterObjectClass(
				"*",
				LdapUtil.getObjectClassDisplayName("*"),
				attributeArray.toArray(new LdapFilterAttribute[attributeArray.size()]),
				defaultFilterAttribute);
		return ldapSimpleFilterObjectClass;
	}

	private LdapSimpleFilterAttribute createLdapSimpleFilterAttribute(String attrName, LDAPAttributeSchema schemaAttribute) {
		// Cached by exact name, so one instance is shared by every object class listing the
		// attribute. serverProfileChanged does not clear this cache.
		LdapSimpleFilterAttribute filterAttr = filterAttributeCache.get(attrName);
		if (filterAttr != null) {
			return filterAttr;
		}
		// A name-based syntax takes precedence, e.g. createTimestamp always filters as generalized
		// time whatever syntax the schema declares.
		String oid = getFilterSyntax(attrName);
		if (null == oid) {
			oid = getSyntaxStringWithoutLength(schemaAttribute);
		}
		LdapFilterType[] filterTypes = LdapFilterTypeManager.getSyntaxFilterTypes(oid);
		// For a binary attribute whose syntax has no filter types, the filter types of the syntax
		// marked Binary in binarySyntaxes are used.
		if (null == filterTypes && isAttributeBinary(schemaAttribute)) {
			filterTypes = LdapFilterTypeManager.getSyntaxFilterTypes("1.3.6.1.4.1.1466.115.121.1.5");
		}
		LdapFilterType defaultFiltertype = LdapFilterTypeManager.getSyntaxDefaultFilterType(oid);
		if (null == defaultFiltertype && isAttributeBinary(schemaAttribute)) {
			defaultFiltertype = LdapFilterTypeManager.getSyntaxDefaultFilterType("1.3.6.1.4.1.1466.115.121.1.5");
		}
		// Only the generalized time syntax maps to a value component; for every other syntax this
		// is null.
		Class<? extends Component> valueComponentClass = getValueComponentClass(oid);
		filterAttr = new LdapSimpleFilterAttribute(attrName, null, filterTypes, defaultFiltertype, valueComponentClass);
		filterAttributeCache.put(attrName, filterAttr);
		return filterAttr;
	}

}
