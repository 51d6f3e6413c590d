/*
 * Plain mutable holder pairing a text string with a boolean flag.
 */
package unnamed;

public final class TextAndFlag {

  public String text;
  public boolean flag;
}
