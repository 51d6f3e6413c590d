/*
 * Starts a log line of the form first + a + second + b + third.
 */
package unnamed;

public final class MessageBuilder {
    public static StringBuilder buildMixedBuilder(int a, int b, String first, String second, String third) {
        StringBuilder sb = new StringBuilder(first);
        sb.append(a);
        sb.append(second);
        sb.append(b);
        sb.append(third);
        return sb;
    }
}
