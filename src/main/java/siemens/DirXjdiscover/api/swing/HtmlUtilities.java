package siemens.DirXjdiscover.api.swing;

import java.awt.Font;
import java.util.StringTokenizer;

import javax.swing.UIManager;

import siemens.DirXjdiscover.api.util.Utilities;

/**
 * This class provides mechanisms for certain HTML formatting tasks.
 */
public class HtmlUtilities {

  /**
   * Counted in characters per tooltip line; splitLine wraps anything longer.
   */
  private static final int MAX_TOOL_TIP_LINE_LEN = 100;

  /**
   * Font prefixes are built on first request and then kept, so a later change of the UIManager
   * fonts is not picked up.
   */
  private static String toolTipFontPrefix;
  private static String labelFontPrefix;
  private static String defaultFontPrefix;

  /**
   * Converts special characters '<', '>', '&', '"' and space at the beginning to entities. Line
   * feed is converted to a break html element.
   *
   * <p>
   * <b>Examples</b>
   * </p>
   *
   * <ul>
   * <li>A&B -&gt; A&amp;B</li>
   * <li>text &lt;test.table=a-b&gt;text -&gt; text &amp;lt;test.table=a-b&amp;gt;text</li>
   * </ul>
   *
   * @param str String
   * @return String with escaped characters, or unchanged String, if no escapement necessary
   */
  public static String escapeSpecialCharacters(String str) {
    // A null str is not accepted; length() throws NullPointerException.
    int len = str.length();

    if (len == 0) {
      return (str);
    }

    // A leading space forces the rewrite even without other special characters, because it must
    // become &nbsp; to stay visible in HTML.
    boolean replace = (str.charAt(0) == ' ');

    if (!replace) {

      for (int i = 0; i < len; i++) {
        switch (str.charAt(i)) {
          case '<':
          case '>':
          case '&':
          case '"':
          case '\n':
          case '\r':
            replace = true;
            break;
        }
      }
    }

    if (!replace) {
      return (str);
    }

    // Example: "  a<b\r\n" becomes "&nbsp;&nbsp;a&lt;b<br>".
    StringBuilder buf = new StringBuilder(len + 10);
    boolean leading = true;

    for (int i = 0; i < len; i++) {
      char ch = str.charAt(i);

      switch (ch) {
        case '&':
          buf.append("&amp;");
          break;

        case '<':
          buf.append("&lt;");
          break;

        case '>':
          buf.append("&gt;");
          break;

        case '"':
          buf.append("&quot;");
          break;

        case '\n':
          buf.append("<br>");
          break;

        // Dropping \r makes "\r\n" produce a single <br>.
        case '\r':
          break;

        case ' ':
          buf.append(leading ? "&nbsp;" : " ");
          break;

        default:
          buf.append(ch);
          break;
      }

      // Leading ends at the first non-space character; later spaces are copied unchanged.
      if (leading && ch != ' ') {
        leading = false;
      }
    }

    return (buf.toString());
  }

  /**
   * Splits a long string into lines to show it in a Tooltip. The HTML escaping is applied on every
   * single line.
   *
   * @param str Long
   * @param maxLineLength Maximum line length
   * @return String with query parts split into lines
   */
  private static String splitLine(String str, int maxLineLength) {

    if (str.length() > maxLineLength) {
      StringBuilder buf = new StringBuilder(str.length() + 50);

      char[] chars = str.toCharArray();
      int i = 0;
      int start = 0;
      int pos = 0;
      int lastWhitespacePos = -1;
      int lastBreakCharPos = -1;

      // pos is the index within the current segment and always equals i - start.
      while (i < chars.length) {
        char ch = chars[i];

        if (Character.isWhitespace(ch)) {
          lastWhitespacePos = pos;
        } else if (!Character.isLetterOrDigit(ch)) {
          lastBreakCharPos = pos;
        }

        // Example with maxLineLength 10: "hello world again" gives "hello <br>world <br>again";
        // the break character stays at the end of its line.
        if (pos >= maxLineLength) {
          int splitPos = -1;

          // Split after the last whitespace, else after the last other non-alphanumeric character,
          // else hard cut after maxLineLength characters. A break at segment position 0 is
          // ignored.
          if (lastWhitespacePos > 0) {
            splitPos = lastWhitespacePos + 1;
          } else if (lastBreakCharPos > 0) {
            splitPos = lastBreakCharPos + 1;
          } else {
            splitPos = pos;
          }

          // Each segment is escaped after the cut, so an entity is never split by <br>. A segment
          // that starts with a space gets &nbsp;.
          String s = new String(chars, start, splitPos);
          buf.append(escapeSpecialCharacters(s));
          buf.append("<br>");
          start += splitPos;
          pos = 0;
          lastWhitespacePos = -1;
          lastBreakCharPos = -1;
          // Scanning resumes right after the cut; the increments below leave i at start + 1 with
          // pos 1.
          i = start;
        }

        i++;
        pos++;
      }

      String s = new String(chars, start, chars.length - start);
      buf.append(escapeSpecialCharacters(s));

      return (buf.toString());
    } else {
      return (escapeSpecialCharacters(str));
    }
  }

  /**
   * Converts a String to an HTML formatted string to be used as Tooltip text.
   *
   * <ul>
   * <li>Long lines are split into shorter lines by inserting HTML line breaks</li>
   * <li>Line breaks are converted to HTML line breaks</li>
   * <li>A formatting leading to a small or large font can be requested</li>
   * </ul>
   *
   * @param value Tooltip Text to be converted
   * @return String with HTML formatted Tooltip Text, or null if no tooltip shall be shown
   */
  public static String buildToolTipText(Object value) {

    // Null values and arrays yield no tooltip.
    if ((value == null) || (value.getClass().isArray())) {
      return null;
    }

    // Text already wrapped in <html>...</html> is passed through without escaping or wrapping.
    if ((value instanceof String) && (((String) value).startsWith("<html>")) && (((String) value).
        endsWith("</html>"))) {
      // HTML format already
      return ((String) value);
    }

    // An empty toString() result also yields null, through toHtml.
    return toHtml(value.toString(), getToolTipFontPrefix(), getFontSuffix(),
        MAX_TOOL_TIP_LINE_LEN);
  }

  /**
   * Converts a String to a HTML formatted string.
   *
   * <ul>
   * <li>Converts special characters like '<', '>', '&', '"' to entities</li>
   * <li>Long lines are split into shorter lines</li>
   * <li>Line breaks are converted to &lt;br&gt;</li>
   * <li>Adds &lt;html&gt; prefix and suffix</li>
   * <li>If text has exactly one line that is not too long, plain text is returned without html
   * tags</li>
   * </ul>
   *
   * @param str
   * @param htmlPrefix Prefix for first line (optional)
   * @param htmlSuffix Suffix for last line (optional)
   * @param maxLineLength Maximum length of a line before wrapping occurs
   * @return String with HTML code representing the input string
   */
  public static String toHtml(String str, String htmlPrefix, String htmlSuffix, int maxLineLength) {

    // Null or empty input gives null, not an empty string.
    if ((str == null) || (str.length() == 0)) {
      return (null);
    }

    if (str.indexOf('\n') >= 0) {
      // Multi-line mode

      StringBuilder buf = new StringBuilder(str.length() + 50);

      if (htmlPrefix != null) {
        buf.append(htmlPrefix);
      }

      // With returnDelims true every "\n" comes back as its own token, and empty lines give no
      // token, so "a\n\nb" becomes "a<br><br>b".
      StringTokenizer tokenizer = new StringTokenizer(str, "\n", true);

      while (tokenizer.hasMoreTokens()) {
        String line = tokenizer.nextToken();

        if (line.equals("\n")) {
          buf.append("<br>");
        } else {
          buf.append(splitLine(line, maxLineLength));
        }
      }

      // The markers are translated after escaping, so the inserted span tags are not turned into
      // entities. They only take effect in multi-line mode.
      Utilities.replace(buf, "[small]", "<span style=\"font-size: 95%\">");
      Utilities.replace(buf, "[/small]", "</span>");
      Utilities.replace(buf, "[large]", "<span style=\"font-size: 120%\">");
      Utilities.replace(buf, "[/large]", "</span>");
      Utilities.replace(buf, "[bold]", "<span style=\"font-weight: bold\">");
      Utilities.replace(buf, "[/bold]", "</span>");
      Utilities.replace(buf, "[italic]", "<span style=\"font-style: italic\">");
      Utilities.replace(buf, "[/italic]", "</span>");

      if (htmlSuffix != null) {
        buf.append(htmlSuffix);
      }

      return (buf.toString());
    }

    if (str.length() > maxLineLength) {
      // Single line mode, maybe long

      return ((htmlPrefix != null ? htmlPrefix : "") + splitLine(str, maxLineLength)
          + (htmlSuffix != null ? htmlSuffix : ""));
    }

    // Swing interprets text as HTML only when it starts with <html>, so other text is shown
    // literally and needs no escaping.
    return (str);
  }

  /**
   * Generates the Html code for the prefix to use the same font as tooltips in UI.
   *
   * @return HTML prefix
   */
  public static String getToolTipFontPrefix() {
    if (toolTipFontPrefix == null) {
      toolTipFontPrefix = getFontPrefix("ToolTip.font");
    }

    return (toolTipFontPrefix);
  }

  /**
   * Generates the Html code for the prefix to use the same font as labels in UI.
   *
   * @return HTML prefix
   */
  public static String getLabelFontPrefix() {
    if (labelFontPrefix == null) {
      labelFontPrefix = getFontPrefix("Label.font");
    }

    return (labelFontPrefix);
  }

  /**
   * Calculates a simple HTML prefix for the given font.
   *
   * @param key Key for UIManager.getFont()
   * @return HTML prefix
   */
  public static String getFontPrefix(Object key) {
    Font font = UIManager.getFont(key);

    // If no font is registered for the key, Dialog at 12pt is used.
    if (font == null) {
      return (getDefaultFontPrefix());
    }

    return (getFontPrefix(font.getName(), font.getSize()));
  }

  /**
   * Generates the Html code for the prefix to use the specified font.
   *
   * @param fontName Font name
   * @param fontSize Font Size
   * @return HTML prefix
   */
  public static String getFontPrefix(String fontName, int fontSize) {

    // Opens html, div and font, which getFontSuffix closes in reverse order, so the two must be
    // used as a pair. Example: ("Dialog", 12) gives <html><div style="padding: 0 3 2 3; font-size:
    // 12pt"><font face="Dialog">.
    return (
        "<html><div style=\"padding: 0 3 2 3; font-size: " + fontSize + "pt\"><font face=\""
            + fontName + "\">");
  }

  /**
   * Generates the Html prefix for default font.
   *
   * @return HTML prefix
   */
  public static String getDefaultFontPrefix() {
    if (defaultFontPrefix == null) {
      defaultFontPrefix = getFontPrefix("Dialog", 12);
    }

    return (defaultFontPrefix);
  }

  /**
   * Returns standard Html footer.
   *
   * @return HTML suffix
   */
  public static String getFontSuffix() {
    return ("</font></div></html>");
  }

}
