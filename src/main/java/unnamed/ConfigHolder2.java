package unnamed;

/**
 * Public class that holds only an empty nested static Builder.
 */
public class ConfigHolder2 {

    public static class Builder {
    }
}
