/*
 * Holds a text with its slot number; head returns at most width leading characters, or the whole
 * text while the shared static unlimited flag is set.
 */
package notebook;

public class TextItem {

  public String text;
  public int slot;
  public static boolean unlimited;

  public TextItem() {
    setContent(0, null);
  }

  public void setContent(int number, String s) {
    text = s;
    slot = number;
  }

  public String toString() {
    return text;
  }

  public String head(int width) {
    // Requires a non-null text from setContent, since the constructor leaves it null; e.g. "hello"
    // with width 3 yields "hel".
    int len = text.length();
    if (!unlimited) {
      len = (len > width) ? width : len;
    }
    return text.substring(0, len);
  }
}
