/*
 * Groups ten empty final nested classes with no fields or methods. They carry no data, so their
 * only use is as distinct types.
 */
package unnamed;

public final class Placeholders {

    public static final class MarkerA {
    }

    public static final class MarkerB {
    }

    public static final class MarkerC {
    }

    public static final class MarkerD2 {
    }

    public static final class MarkerE {
    }

    public static final class MarkerF {
    }

    public static final class MarkerG {
    }

    public static final class MarkerH {
    }

    public static final class MarkerI {
    }

    public static final class MarkerJ {
    }

}
