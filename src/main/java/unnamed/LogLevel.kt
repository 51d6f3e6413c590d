/*
 * Log severity tags, where each subclass carries a level and name chosen by the caller. The
 * classes fix no numbers, so ordering depends only on the values passed in. toString is final so
 * every level prints the same way, for example Warning(4, "WARN") prints WARN(level:4).
 */
package unnamed

public abstract class LogLevel(public val level: Int, public val name: String) {

    public class Verbose(level: Int, name: String) : LogLevel(level, name)
    public class Debug(level: Int, name: String) : LogLevel(level, name)
    public class Info(level: Int, name: String) : LogLevel(level, name)
    public class Notice(level: Int, name: String) : LogLevel(level, name)
    public class Warning(level: Int, name: String) : LogLevel(level, name)
    public class Error(level: Int, name: String) : LogLevel(level, name)
    public class Critical(level: Int, name: String) : LogLevel(level, name)
    public class Fatal(level: Int, name: String) : LogLevel(level, name)

    final override fun toString(): String {
        return "$name(level:$level)"
    }
}
