package unnamed;

/**
 * Holds a single {@link ValueItem}.
 */
public interface ValueHolder3 {

    /**
     * Gets the value.
     *
     * @return The value.
     */
    public abstract ValueItem getValue();

    /**
     * Sets the value.
     *
     * @param value The value.
     */
    public abstract void setValue(ValueItem value);

}
