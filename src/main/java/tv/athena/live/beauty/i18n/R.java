package tv.athena.live.beauty.i18n;

public final class R {
    public static final class string {
    }
}
