package tv.athena.live.streambase.services.base;

/**
 * A request sent through a service: a() is its service id, c() its method id, d() the app id and
 * e() how its body is packed. finished is set once the launch is over.
 */
public abstract class Operation {
    public boolean finished;

    public abstract int a();

    public abstract int c();

    public abstract int d();

    public abstract PackType e();

    public enum PackType {
        Normal,
        Jsonp,
        Origin
    }
}
