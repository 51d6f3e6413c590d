package unnamed;

public final class Holders {

    public static class EmptyHolder {
    }
}
