/*
 * Holds a fixed array of two base URL strings in a shared static field.
 */
package unnamed;

public class ServerUrls {
    public static final String[] urls = {"https://web.alpha.example", "https://web.beta.example"};
}
