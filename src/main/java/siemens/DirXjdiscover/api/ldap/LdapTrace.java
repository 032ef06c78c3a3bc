/*
 * Writes readable trace lines for operations done through LDAPConnection, with each kind of
 * operation under its own keyword so it can be switched on alone. Most public methods first check
 * Trace.isEnabled for their keyword and return at once if it is off, then print through
 * Trace.printlnNC. The disconnect, abandon and ok methods call Trace.println directly instead.
 * Every trace header names the connection by a small number kept in a shared weak map, so lines
 * from one connection can be matched up. Entries and modifications go through traceAttr, which
 * pads attribute names, hex-dumps binary values and masks plain password values.
 */
package siemens.DirXjdiscover.api.ldap;

import java.util.Collections;
import java.util.Enumeration;
import java.util.WeakHashMap;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPAttributeSchema;
import netscape.ldap.LDAPAttributeSet;
import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPControl;
import netscape.ldap.LDAPDITContentRuleSchema;
import netscape.ldap.LDAPDITStructureRuleSchema;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPMatchingRuleSchema;
import netscape.ldap.LDAPModification;
import netscape.ldap.LDAPModificationSet;
import netscape.ldap.LDAPNameFormSchema;
import netscape.ldap.LDAPObjectClassSchema;
import netscape.ldap.LDAPReferralException;
import netscape.ldap.LDAPSchema;
import netscape.ldap.LDAPSearchConstraints;
import netscape.ldap.LDAPSyntaxSchema;
import netscape.ldap.LDAPUrl;

import siemens.DirXjdiscover.api.util.Trace;

/**
   LDAP tracing support.
*/
public class LdapTrace {

// Keywords to enable/disable tracing

  public static final String TRACE_KEYWORD                 = "ldap";
  /**
   * Each keyword below is passed to Trace.isEnabled by the method that traces that operation; the
   * schema sub-keywords are checked only after ldap.schema itself has passed.
   */
  public static final String TRACE_ABANDON_KEYWORD         = "ldap.abandon";
  public static final String TRACE_CONNECT_KEYWORD         = "ldap.connect";
  public static final String TRACE_AUTHENTICATE_KEYWORD    = "ldap.authenticate";
  public static final String TRACE_BIND_KEYWORD            = "ldap.bind";
  public static final String TRACE_DISCONNECT_KEYWORD      = "ldap.disconnect";
  public static final String TRACE_CLONE_KEYWORD           = "ldap.clone";
  public static final String TRACE_READ_REQUEST_KEYWORD    = "ldap.read.request";
  public static final String TRACE_READ_RESULT_KEYWORD     = "ldap.read.result";
  public static final String TRACE_SEARCH_REQUEST_KEYWORD  = "ldap.search.request";
  public static final String TRACE_SEARCH_RESULT_KEYWORD   = "ldap.search.result";
  public static final String TRACE_ADD_KEYWORD             = "ldap.add";
  public static final String TRACE_MODIFY_KEYWORD          = "ldap.modify";
  public static final String TRACE_RENAME_KEYWORD          = "ldap.rename";
  public static final String TRACE_DELETE_KEYWORD          = "ldap.delete";
  public static final String TRACE_EXTENDED_OP_KEYWORD     = "ldap.extendedoperation";
  public static final String TRACE_SCHEMA_ROOT_DSE         = "ldap.rootDSE";
  public static final String TRACE_SCHEMA_KEYWORD          = "ldap.schema";
  public static final String TRACE_SCHEMA_OBJECTCLASSES_KEYWORD       = "ldap.schema.objectClasses";
  public static final String TRACE_SCHEMA_ATTRIBUTES_KEYWORD          = "ldap.schema.attributes";
  public static final String TRACE_SCHEMA_MATCHINGRULES_KEYWORD       = "ldap.schema.matchingRules";
  public static final String TRACE_SCHEMA_SYNTAXES_KEYWORD            = "ldap.schema.syntaxes";
  public static final String TRACE_SCHEMA_DITCR_KEYWORD               = "ldap.schema.ditcr";
  public static final String TRACE_SCHEMA_DITSR_KEYWORD               = "ldap.schema.ditsr";
  public static final String TRACE_SCHEMA_NAMEFORMS_KEYWORD           = "ldap.schema.nameforms";

// Connection to number map

  private static WeakHashMap connectionMap = new WeakHashMap();
  /**
   * Shared with connectionMap, which holds connections only weakly; the counter only ever
   * increases, so a number is not handed out twice even after its connection's map entry is
   * dropped.
   */
  private static int nextConnectionNo = 1;

  /**
   * Returns the connection's number as a string and assigns the next one on first sight: the first
   * connection traced gets "1", the second gets "2", and the first one seen again still gets "1".
   * Synchronized because the map and the counter are shared by every thread that traces.
   */
  private synchronized static String getConnectionName(LDAPConnection ldc) {
    String name = (String) connectionMap.get(ldc);
    if (name == null) {
      name = Integer.toString(nextConnectionNo++);
      connectionMap.put(ldc,name);
    }
    return name;
  }



  /**
   * Prints one line per requested attribute type, or a single "(all attributes)" line when the
   * list is null or empty.
   */
  private static void traceAttrTypes(String keyword, String text, String[] attrs) {
    if (attrs == null || attrs.length == 0) {
      Trace.printlnNC(keyword,text + ": (all attributes)");
      return;
    }
    for (int i = 0; i < attrs.length; i++) {
      Trace.printlnNC(keyword,text + ": " + attrs[i]);
    }
  }



// Known binary attributes

  private static boolean isBinary(LDAPAttribute attr) {
    // An attribute counts as binary if it carries the binary subtype, or if its base name from
    // LdapUtil.getBaseName is one of the five names below, compared ignoring case.
    if (attr.hasSubtype("binary")) return true;
    String attrName = LdapUtil.getBaseName(attr.getName());
    return attrName.equalsIgnoreCase("jpegPhoto") ||
           attrName.equalsIgnoreCase("userCertificate") ||
           attrName.equalsIgnoreCase("caCertificate") ||
           attrName.equalsIgnoreCase("audio") ||
           attrName.equalsIgnoreCase("subtreeSpecification");
  }



// Password attributes whose plain values are masked

  private static boolean isPassword(String attrName) {
    // The name is compared in lower case, so "userPassword" and "UP" both match.
    attrName = attrName.toLowerCase();
    if (attrName.equals("up") || attrName.equals("userpassword")) return true;
    return false;
  }



  /**
   * Prints each value on its own line after the padded name; an attribute with no values prints
   * the name alone.
   */
  private static void traceAttr(String keyword, LDAPAttribute attr) {
    String attrName = makeNiceValue(attr.getName());
    String val;
    // Binary values are never printed as text. Each value gets a header with its byte count, which
    // ends in a backslash to mark the hex dump below as its continuation.
    if (isBinary(attr)) {
      Enumeration vals = attr.getByteValues();
      if (!vals.hasMoreElements()) {
        Trace.printlnNC(keyword,attrName);
        return;
      }
      while (vals.hasMoreElements()) {
        byte[] v = (byte[]) vals.nextElement();
        Trace.printlnNC(keyword,attrName + "BINARY (" + v.length + " Bytes) \\");
        traceBinary(keyword,v);
      }
    } else {
      Enumeration vals;
      try {
        vals = attr.getStringValues();
      } catch (Exception ex) {
        Trace.printlnNC(keyword,attrName + "(binary value)");
        return;
      }
      if (!vals.hasMoreElements()) {
        Trace.printlnNC(keyword,attrName);
        return;
      }
      // A password value is shown only when it begins with {sha} in any case; every other value
      // prints as four asterisks, one line per value.
      if (isPassword(attr.getName())) {
        while (vals.hasMoreElements()) {
          val = (String) vals.nextElement();
          if (val.toLowerCase().startsWith("{sha}")) {
            Trace.printlnNC(keyword,attrName + val);
          }  else {
            Trace.printlnNC(keyword,attrName + "****");
          }
        }
      } else {
        while (vals.hasMoreElements()) {
          val = (String) vals.nextElement();
          Trace.printlnNC(keyword,attrName + val);
        }
      }
    }
  }



  /**
   * Dumps the bytes 16 per line: 8 spaces, a 4-digit hex offset, 16 hex byte columns, then the
   * same bytes as characters in groups of 4. A 20-byte value gives 2 lines with offsets 0000 and
   * 0010; the second line has 4 hex bytes followed by 12 blank three-space columns.
   */
  private static void traceBinary(String keyword, byte[] value) {
    StringBuffer buf = new StringBuffer(100);
    int lines = value.length / 16;
    // Rounds up so a partial last row still prints; an empty array gives zero lines and prints
    // nothing.
    if ((value.length % 16) != 0) lines++;
    int vi = 0;
    int oldvi;
    byte b;
    for (int i = 0; i < lines; i++) {
      buf.append("        ");
      toHex(buf,i * 16,2);
      buf.append(' ');
      oldvi = vi;
      for (int j = 0; j < 16; j++) {
        if (vi < value.length) {
          b = value[vi++];
          // b is signed, but toHex masks each nibble, so a byte of -1 prints as "ff" and not as a
          // widened value.
          toHex(buf,b,1);
          buf.append(' ');
        } else {
          buf.append("   ");
        }
      }
      // Rewinds to the row's first byte so the character column walks over the same 16 bytes.
      vi = oldvi;
      for (int j = 0; j < 16; j++) {
        if (vi < value.length) {
          b = value[vi++];
          // Control bytes, and all bytes from 0x80 up (which are negative as Java bytes), print as
          // character 127.
          if (b >= 0x20) buf.append((char) b);
          else buf.append((char) 127);
          if (((j+1) % 4) == 0) buf.append(' ');
        }
      }
      // Every line but the last ends in a backslash, marking that the dump goes on.
      if (i < (lines - 1)) buf.append('\\');
      Trace.printlnNC(keyword,buf.toString());
      // Clears the buffer so the next row can reuse it.
      buf.setLength(0);
    }
  }



  private static final char[] hexChars = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};



  /**
   * Fifteen spaces, the most padding makeNiceValue ever needs.
   */
  private static final String blanks = "               ";



  /**
   * Appends value as bytes*2 hex digits, most significant nibble first. A value that does not fit
   * in that many bytes is widened to 8 digits: offset 65536 with bytes=2 prints 00010000 instead
   * of wrapping to 0000.
   */
  private static void toHex(StringBuffer buf,int value,int bytes) {
    if (value >= (1 << (bytes*8))) bytes = 4;
    int nibble;
    for (int i = (bytes*2) - 1; i >= 0; i--) {
      nibble = (value >> (i*4)) & 0xf;
      buf.append(hexChars[nibble]);
    }
  }



  /**
   * Lists the limits, the referral setting, the dereference mode and both control arrays. Any
   * exception ends the listing quietly, lines already printed stay, and the exception does not
   * reach the caller.
   */
  private static void traceSearchConstraints(String keyword, LDAPSearchConstraints cons) {
    if (cons == null) return;
    try {
      Trace.printlnNC(keyword,"  SizeLimit   : " + cons.getMaxResults());
      Trace.printlnNC(keyword,"  TimeLimit: " + cons.getTimeLimit() + " ms");
      Trace.printlnNC(keyword,"  ServerTimeLimit: " + cons.getServerTimeLimit() + " ms");
      Trace.printlnNC(keyword,"  Referrals: " + (cons.getReferrals() ? "true" : "false"));
      Trace.printlnNC(keyword,"  DerefAliases: " + alias2String(cons.getDereference()));
      traceControls(keyword,"ClientControls",cons.getClientControls());
      traceControls(keyword,"ServerControls",cons.getServerControls());
    } catch (Exception e) {/**/}
  }



  /**
   * Public, so it checks its own keyword. A null array prints nothing, and each control prints
   * through its toString with its index, as in "  ServerControls[0] : " followed by the text.
   */
  public static void traceControls(String keyword, String name,LDAPControl[] cs) {
    int i;

    if (cs == null) return;
    if (!Trace.isEnabled(keyword)) return;

    for (i = 0; i < cs.length; i++) {
      Trace.printlnNC(keyword,"  " + name + "[" + i + "] : " + cs[i].toString());
    }
  }



  /**
   * Maps a search scope to its name followed by the number in brackets; an unknown scope 7 gives
   * "??? (7)".
   */
  private static String level2String(int level) {
    String s;

    switch (level) {
      case LDAPConnection.SCOPE_BASE   : s = "BASE_OBJECT"; break;
      case LDAPConnection.SCOPE_ONE    : s = "ONE_LEVEL"; break;
      case LDAPConnection.SCOPE_SUB    : s = "SUBTREE"; break;
      default                          : s = "???"; break;
    }
    return s + " (" + level + ")";
  }



  /**
   * Follows the same pattern for the dereference mode shown by traceSearchConstraints; an unknown
   * value shows as ??? with the number.
   */
  private static String alias2String(int alias) {
    String s;

    switch (alias) {
      case LDAPConnection.DEREF_NEVER     : s = "DEREF_NEVER"; break;
      case LDAPConnection.DEREF_SEARCHING : s = "DEREF_SEARCHING"; break;
      case LDAPConnection.DEREF_FINDING   : s = "DEREF_FINDING"; break;
      case LDAPConnection.DEREF_ALWAYS    : s = "DEREF_ALWAYS"; break;
      default                             : s = "???"; break;
    }
    return s + " (" + alias + ")";
  }



  /**
   * Known operations are padded to seven characters so the lines stay aligned; an unknown code 9
   * gives "??? (9)".
   */
  private static String modOp2String(int op) {
    switch (op) {
      case LDAPModification.ADD     : return "ADD    ";
      case LDAPModification.DELETE  : return "DELETE ";
      case LDAPModification.REPLACE : return "REPLACE";
      default                       : return "??? (" + op + ")";
    }
  }



  /**
   * Left-aligns a name in a 15-character field after four spaces and ends it with ": ", so values
   * line up: "cn" becomes four spaces, "cn", 13 spaces, then ": ". Longer names are kept whole and
   * push the value to the right.
   */
  private static String makeNiceValue(String s) {
    if (s.length() < 15) s += blanks.substring(0,15 - s.length());
    return "    " + s + ": ";
  }


// -------
// Connect
// -------

  public static void connect(LDAPConnection ldc,int version,String host,int port,String user) {
    // Logs a new connection with its number, host, port and user, then its limits, referral and
    // alias options as the connection reports them; a null user is left out.
    if (!Trace.isEnabled(TRACE_CONNECT_KEYWORD)) return;
    // -2: protocol version unknown, ask the connection
    if (version == -2) {
      try {
        // If this lookup fails, version stays -2 and the Version line is skipped, because only
        // positive versions are printed.
        version = ((Integer) ldc.getOption(LDAPConnection.PROTOCOL_VERSION)).intValue();
      } catch (Exception e) {/**/}
    }
    Trace.printlnNC(TRACE_CONNECT_KEYWORD,"Connect: connection " + getConnectionName(ldc));
    if (version > 0) Trace.printlnNC(TRACE_CONNECT_KEYWORD,"  Version: " + version);
    Trace.printlnNC(TRACE_CONNECT_KEYWORD,"  Host: " + host);
    Trace.printlnNC(TRACE_CONNECT_KEYWORD,"  Port: " + port);
    if (user != null) Trace.printlnNC(TRACE_CONNECT_KEYWORD,"  User: " + user);
    // An option read that throws ends the listing quietly; lines already printed stay.
    try {
      Trace.printlnNC(TRACE_CONNECT_KEYWORD,"  SizeLimit: " + ldc.getOption(LDAPConnection.SIZELIMIT));
      Trace.printlnNC(TRACE_CONNECT_KEYWORD,"  TimeLimit: " + ldc.getSearchConstraints().getTimeLimit() + " ms");
      Trace.printlnNC(TRACE_CONNECT_KEYWORD, "  ServerTimeLimit: " + ldc.getSearchConstraints().getServerTimeLimit() + " ms");
      Trace.printlnNC(TRACE_CONNECT_KEYWORD,"  Referrals: " + ldc.getOption(LDAPConnection.REFERRALS));
      Trace.printlnNC(TRACE_CONNECT_KEYWORD,"  DerefAliases: " + ldc.getOption(LDAPConnection.DEREF));
    } catch (Exception e) {/**/}
  }


// -------------
// Authenticate
// -------------

  public static void authenticate(LDAPConnection ldc, int version,String user) {
    // Same layout as bind but under its own keyword; the version line is printed whatever its
    // value.
    if (!Trace.isEnabled(TRACE_AUTHENTICATE_KEYWORD)) return;
    Trace.printlnNC(TRACE_AUTHENTICATE_KEYWORD,"Authenticate: connection " + getConnectionName(ldc));
    Trace.printlnNC(TRACE_AUTHENTICATE_KEYWORD,"  Version: " + version);
    if (user != null) Trace.printlnNC(TRACE_AUTHENTICATE_KEYWORD,"  User: " + user);
  }

// -------------
// Bind
// -------------

  public static void bind(LDAPConnection ldc, int version,String user) {
    // A null user leaves out the User line.
    if (!Trace.isEnabled(TRACE_BIND_KEYWORD)) return;
    Trace.printlnNC(TRACE_BIND_KEYWORD,"Bind: connection " + getConnectionName(ldc));
    Trace.printlnNC(TRACE_BIND_KEYWORD,"  Version: " + version);
    if (user != null) Trace.printlnNC(TRACE_BIND_KEYWORD,"  User: " + user);
  }

// ------
// Disconnect
// ------

  public static void disconnect(LDAPConnection ldc) {
    // Unlike most methods, this one calls Trace.println with no isEnabled check first, and the
    // message, including getConnectionName, is built on every call, so the connection is numbered
    // even when disconnect tracing is off.
    Trace.println(TRACE_DISCONNECT_KEYWORD,"Disconnect: connection " + getConnectionName(ldc));
  }



// -----
// Clone
// -----

  public static void clone(LDAPConnection oldLdc, LDAPConnection newLdc) {
    if (!Trace.isEnabled(TRACE_CLONE_KEYWORD)) return;
    // The old connection is named first, so if neither has been seen before, the old one gets the
    // lower number.
    Trace.printlnNC(TRACE_CLONE_KEYWORD,"Clone: connection " + getConnectionName(oldLdc) +
                                        " to connection " + getConnectionName(newLdc));
  }


// ----
// Read
// ----

  public static void read(LDAPConnection ldc,String dn,String[] attrs,LDAPSearchConstraints cons) {
    // Forwards with the request keyword; the package-level overload lets code in the package trace
    // a read under a different keyword.
    LdapTrace.read(TRACE_READ_REQUEST_KEYWORD,ldc,dn,attrs,cons);
  }



  static void read(String keyword,LDAPConnection ldc,String dn,String[] attrs,LDAPSearchConstraints cons) {
    if (!Trace.isEnabled(keyword)) return;
    Trace.printlnNC(keyword,"Read: connection " + getConnectionName(ldc));
    Trace.printlnNC(keyword,"  DN  : " + dn);
    traceAttrTypes(keyword,"  Attr",attrs);
    // Null constraints fall back to the connection's own search constraints.
    traceSearchConstraints(keyword,cons != null ? cons : ldc.getSearchConstraints());
  }



  /**
   * Prints Ok first, then the returned entry; a null entry prints "Entry missing" through
   * traceEntry.
   */
  public static void readResult(LDAPConnection ldc,LDAPEntry e) {
    if (!Trace.isEnabled(TRACE_READ_RESULT_KEYWORD)) return;
    ok(TRACE_READ_RESULT_KEYWORD);
    traceEntry(TRACE_READ_RESULT_KEYWORD,"  Result: connection " + getConnectionName(ldc),e);
  }


// ------
// Search
// ------

  public static void search(LDAPConnection ldc,String base,int level,String filter,String[] attrs,boolean types_only,LDAPSearchConstraints cons) {
    if (!Trace.isEnabled(TRACE_SEARCH_REQUEST_KEYWORD)) return;
    Trace.printlnNC(TRACE_SEARCH_REQUEST_KEYWORD,"Search: connection " + getConnectionName(ldc));
    Trace.printlnNC(TRACE_SEARCH_REQUEST_KEYWORD,"  Base  : " + base);
    Trace.printlnNC(TRACE_SEARCH_REQUEST_KEYWORD,"  Level : " + level2String(level));
    Trace.printlnNC(TRACE_SEARCH_REQUEST_KEYWORD,"  Filter: " + filter);
    traceAttrTypes(TRACE_SEARCH_REQUEST_KEYWORD,"  Attr  ",attrs);
    // Same fallback to the connection's own constraints when cons is null.
    traceSearchConstraints(TRACE_SEARCH_REQUEST_KEYWORD,cons != null ? cons : ldc.getSearchConstraints());
  }



  public static void searchResult(LDAPConnection ldc,int count,LDAPEntry e) {
    // The cast to Object sends the call to the general overload; without it, this method would
    // call itself.
    searchResult(ldc,count,(Object) e);
  }



  /**
   * count is the caller's running number for the result. Entries are traced in full, an
   * LDAPException is traced as an error line on this connection, and any other object is ignored.
   */
  public static void searchResult(LDAPConnection ldc,int count,Object o) {
    if (!Trace.isEnabled(TRACE_SEARCH_RESULT_KEYWORD)) return;
    if (o instanceof LDAPEntry) {
      traceEntry(TRACE_SEARCH_RESULT_KEYWORD,"  " + count + ". Entry: connection " + getConnectionName(ldc),(LDAPEntry) o);
    } else if (o instanceof LDAPException) {
      exception(ldc,TRACE_SEARCH_RESULT_KEYWORD,(LDAPException) o);
    }
  }


// ------------------------
// Entry
// ------------------------

  public static void traceEntry(String keyword,String text,LDAPEntry e) {
    // Public and checks its own keyword. Prints the heading, then the DN and every attribute in
    // the order the attribute set gives them; a null attribute set stops after the DN.
    if (!Trace.isEnabled(keyword)) return;
    Trace.printlnNC(keyword,text);
    if (e == null) {
      Trace.printlnNC(keyword,"  Entry missing");
      return;
    }
    Trace.printlnNC(keyword,makeNiceValue("DN") + e.getDN());
    LDAPAttributeSet attrSet = e.getAttributeSet();
    if (attrSet == null) return;
    LDAPAttribute attr;
    Enumeration attrs = attrSet.getAttributes();
    while (attrs.hasMoreElements()) {
      attr = (LDAPAttribute) attrs.nextElement();
      traceAttr(keyword,attr);
    }
  }


// ---
// Add
// ---

  public static void add(LDAPConnection ldc,LDAPEntry e) {
    if (!Trace.isEnabled(TRACE_ADD_KEYWORD)) return;
    Trace.printlnNC(TRACE_ADD_KEYWORD,"Add: connection " + getConnectionName(ldc));
    // The entry is traced under the add keyword, so it shows whenever add tracing is on.
    traceEntry(TRACE_ADD_KEYWORD,"  New entry:",e);
  }


// ------
// Modify
// ------

  public static void modify(LDAPConnection ldc,String dn,LDAPModification mod) {
    if (!Trace.isEnabled(TRACE_MODIFY_KEYWORD)) return;
    Trace.printlnNC(TRACE_MODIFY_KEYWORD,"Modify: connection " + getConnectionName(ldc));
    Trace.printlnNC(TRACE_MODIFY_KEYWORD,"  DN  : " + dn);
    // A single modification shows the operation name, then the attribute and its values in
    // traceAttr's form, with passwords masked.
    Trace.printlnNC(TRACE_MODIFY_KEYWORD,"  " + modOp2String(mod.getOp()));
    traceAttr(TRACE_MODIFY_KEYWORD,mod.getAttribute());
  }



  public static void modify(LDAPConnection ldc,String dn,LDAPModification[] mods) {
    if (!Trace.isEnabled(TRACE_MODIFY_KEYWORD)) return;
    Trace.printlnNC(TRACE_MODIFY_KEYWORD,"Modify: connection " + getConnectionName(ldc));
    Trace.printlnNC(TRACE_MODIFY_KEYWORD,"  DN  : " + dn);
    LDAPModification mod;
    // Prints each modification in array order, with the operation line above its attribute.
    for (int i = 0; i < mods.length; i++) {
      mod = mods[i];
      Trace.printlnNC(TRACE_MODIFY_KEYWORD,"  " + modOp2String(mod.getOp()));
      traceAttr(TRACE_MODIFY_KEYWORD,mod.getAttribute());
    }
  }



  public static void modify(LDAPConnection ldc,String dn,LDAPModificationSet mods) {
    if (!Trace.isEnabled(TRACE_MODIFY_KEYWORD)) return;
    Trace.printlnNC(TRACE_MODIFY_KEYWORD,"Modify: connection " + getConnectionName(ldc));
    Trace.printlnNC(TRACE_MODIFY_KEYWORD,"  DN  : " + dn);
    // A null set is treated as empty, so only the header and DN print.
    int num_mods = mods == null ? 0 : mods.size();
    LDAPModification mod;
    for (int i = 0; i < num_mods; i++) {
      mod = mods.elementAt(i);
      Trace.printlnNC(TRACE_MODIFY_KEYWORD,"  " + modOp2String(mod.getOp()));
      traceAttr(TRACE_MODIFY_KEYWORD,mod.getAttribute());
    }
  }


// ------
// Rename
// ------

  public static void rename(LDAPConnection ldc,String old_dn,String new_rdn,String new_parent,boolean delete_old_rdn) {
    if (!Trace.isEnabled(TRACE_RENAME_KEYWORD)) return;
    Trace.printlnNC(TRACE_RENAME_KEYWORD,"Rename: connection " + getConnectionName(ldc));
    Trace.printlnNC(TRACE_RENAME_KEYWORD,"  Old DN : " + old_dn);
    // A null RDN or parent is left out; the delete flag is always printed.
    if (new_rdn != null) Trace.printlnNC(TRACE_RENAME_KEYWORD,"  New RDN: " + new_rdn);
    if (new_parent != null) Trace.printlnNC(TRACE_RENAME_KEYWORD,"  New Parent: " + new_parent);
    Trace.printlnNC(TRACE_RENAME_KEYWORD,"  Delete old RDN: " + delete_old_rdn);
  }


// ------
// Delete
// ------

  public static void delete(LDAPConnection ldc,String dn) {
    if (!Trace.isEnabled(TRACE_DELETE_KEYWORD)) return;
    Trace.printlnNC(TRACE_DELETE_KEYWORD,"Delete: connection " + getConnectionName(ldc));
    Trace.printlnNC(TRACE_DELETE_KEYWORD,"  DN  : " + dn);
  }


// -------------------
// ExtendedOperation
// -------------------

  public static void extendedOperation(LDAPConnection ldc,String oid,byte[] value) {
    if (!Trace.isEnabled(TRACE_EXTENDED_OP_KEYWORD)) return;
    Trace.printlnNC(TRACE_EXTENDED_OP_KEYWORD,"Extended operation: connection " + getConnectionName(ldc));
    Trace.printlnNC(TRACE_EXTENDED_OP_KEYWORD,"  OID  : " + oid);
    // The request value, if there is one, is shown as a hex dump; a null value prints no dump.
    if (value != null) traceBinary(TRACE_EXTENDED_OP_KEYWORD,value);
  }



  public static void extendedOperationResult(LDAPConnection ldc,String oid,byte[] value) {
    if (!Trace.isEnabled(TRACE_EXTENDED_OP_KEYWORD)) return;
    // Ok comes first, then the response OID and value in the same form as the request.
    ok(TRACE_EXTENDED_OP_KEYWORD);
    Trace.printlnNC(TRACE_EXTENDED_OP_KEYWORD,"  Result: connection " + getConnectionName(ldc));
    Trace.printlnNC(TRACE_EXTENDED_OP_KEYWORD,"  OID  : " + oid);
    if (value != null) traceBinary(TRACE_EXTENDED_OP_KEYWORD,value);
  }


// -------
// Abandon
// -------

  public static void abandon(LDAPConnection ldc) {
    // As with disconnect there is no isEnabled check here, so the connection is numbered on every
    // call.
    Trace.println(TRACE_ABANDON_KEYWORD,"--> Abandon: connection " + getConnectionName(ldc));
  }



// ----
// Okay
// ----

  public static void ok(String keyword) {
    // Prints the success marker under the caller's keyword; readResult and extendedOperationResult
    // call it before their result lines.
    Trace.println(keyword,"--> Ok");
  }

// ---------
// Exception
// ---------

  public static void exception(String keyword,LDAPException e) {
    // Without a connection, the error line carries no connection number.
    exception(null,keyword,e);
  }



  public static void exception(LDAPConnection ldc,String keyword,LDAPException e) {
    if (!Trace.isEnabled(keyword)) return;

    LdapError ldapError = new LdapError();
    // LdapError is filled from the exception and supplies the code and message for the error line.
    ldapError.set(e);

    if (ldc != null) {
      Trace.printlnNC(keyword,"--> Error: connection " + getConnectionName(ldc) + ": " +
                             ldapError.getErrorCode() + ", " + ldapError.getErrorMessage());
    } else {
      Trace.printlnNC(keyword,"--> Error: " + ldapError.getErrorCode() + ", " +
                           ldapError.getErrorMessage());
    }
    // For a referral exception the referral URLs follow, one per line; a null URL array adds
    // nothing.
    if ((Object) e instanceof LDAPReferralException) {
      LDAPReferralException re = (LDAPReferralException) (Object) e;
      LDAPUrl[] urls = re.getURLs();
      if (urls != null) {
        for (int i = 0; i < urls.length; i++) {
          Trace.printlnNC(keyword,"  URL: " + urls[i].getUrl());
        }
      }
    }
  }

// ------
// Schema
// ------

  public static void schema(LDAPConnection ldc,LDAPSchema dirSchema) {
    // The schema keyword gates the whole method, and each section is also gated by its own
    // keyword, so a section prints only when both checks pass.
    if (!Trace.isEnabled(TRACE_SCHEMA_KEYWORD)) return;
    Trace.printlnNC(TRACE_SCHEMA_KEYWORD,"Schema: connection " + getConnectionName(ldc));

    if (Trace.isEnabled(TRACE_SCHEMA_OBJECTCLASSES_KEYWORD)) {
      Trace.printlnNC(TRACE_SCHEMA_OBJECTCLASSES_KEYWORD," Object classes:");
      // The enumeration is copied into an array before printing, and each element prints through
      // its toString, one per line.
      LDAPObjectClassSchema[] objectClasses = Collections.list((Enumeration<LDAPObjectClassSchema>) dirSchema.getObjectClasses()).toArray(new LDAPObjectClassSchema[0]);
      for (LDAPObjectClassSchema oc : objectClasses) {
        Trace.printlnNC(TRACE_SCHEMA_OBJECTCLASSES_KEYWORD,"  " + oc.toString());
      }
    }

    if (Trace.isEnabled(TRACE_SCHEMA_ATTRIBUTES_KEYWORD)) {
      Trace.printlnNC(TRACE_SCHEMA_ATTRIBUTES_KEYWORD," Attributes:");
      // Attribute types follow the same copy-then-print pattern as object classes.
      LDAPAttributeSchema[] attributes = Collections.list((Enumeration<LDAPAttributeSchema>) dirSchema.getAttributes()).toArray(new LDAPAttributeSchema[0]);
      for (LDAPAttributeSchema attr : attributes) {
        Trace.printlnNC(TRACE_SCHEMA_ATTRIBUTES_KEYWORD,"  " + attr.toString());
      }
    }

    if (Trace.isEnabled(TRACE_SCHEMA_MATCHINGRULES_KEYWORD)) {
      Trace.printlnNC(TRACE_SCHEMA_MATCHINGRULES_KEYWORD," Matching rules:");
      LDAPMatchingRuleSchema[] matchingRules = Collections.list((Enumeration<LDAPMatchingRuleSchema>) dirSchema.getMatchingRules()).toArray(new LDAPMatchingRuleSchema[0]);
      for (LDAPMatchingRuleSchema mr : matchingRules) {
        Trace.printlnNC(TRACE_SCHEMA_MATCHINGRULES_KEYWORD,"  " + mr.toString());
      }
    }

    if (Trace.isEnabled(TRACE_SCHEMA_SYNTAXES_KEYWORD)) {
      Trace.printlnNC(TRACE_SCHEMA_SYNTAXES_KEYWORD," Syntaxes:");
      LDAPSyntaxSchema[] syntaxes = Collections.list((Enumeration<LDAPSyntaxSchema>) dirSchema.getSyntaxes()).toArray(new LDAPSyntaxSchema[0]);
      for (LDAPSyntaxSchema s : syntaxes) {
        Trace.printlnNC(TRACE_SCHEMA_SYNTAXES_KEYWORD,"  " + s.toString());
      }
    }

    if (Trace.isEnabled(TRACE_SCHEMA_DITCR_KEYWORD)) {
      Trace.printlnNC(TRACE_SCHEMA_DITCR_KEYWORD," DIT content rules:");
      LDAPDITContentRuleSchema[] contentRules = Collections.list((Enumeration<LDAPDITContentRuleSchema>) dirSchema.getDITContentRules()).toArray(new LDAPDITContentRuleSchema[0]);
      for (LDAPDITContentRuleSchema cr : contentRules) {
        Trace.printlnNC(TRACE_SCHEMA_DITCR_KEYWORD,"  " + cr.toString());
      }
    }

    if (Trace.isEnabled(TRACE_SCHEMA_DITSR_KEYWORD)) {
      Trace.printlnNC(TRACE_SCHEMA_DITSR_KEYWORD," DIT structure rules:");
      LDAPDITStructureRuleSchema[] structureRules = Collections.list((Enumeration<LDAPDITStructureRuleSchema>) dirSchema.getDITStructureRules()).toArray(new LDAPDITStructureRuleSchema[0]);
      for (LDAPDITStructureRuleSchema sr : structureRules) {
        Trace.printlnNC(TRACE_SCHEMA_DITSR_KEYWORD,"  " + sr.toString());
      }
    }

    if (Trace.isEnabled(TRACE_SCHEMA_NAMEFORMS_KEYWORD)) {
      Trace.printlnNC(TRACE_SCHEMA_NAMEFORMS_KEYWORD," Name forms:");
      // Name forms come last, printed in the same form as the sections above.
      LDAPNameFormSchema[] nameForms = Collections.list((Enumeration<LDAPNameFormSchema>) dirSchema.getNameForms()).toArray(new LDAPNameFormSchema[0]);
      for (LDAPNameFormSchema nf : nameForms) {
        Trace.printlnNC(TRACE_SCHEMA_NAMEFORMS_KEYWORD,"  " + nf.toString());
      }
    }
  }
}
