package tv.athena.live.beauty.innovation;

public final class R {
    public static final class string {
    }
}
