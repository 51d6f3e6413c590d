/*
 * Seven public LiveDataHolder fields with no initializer, so each one is null until it is
 * assigned.
 */
package unnamed;

public class StreamSlots {
    public LiveDataHolder primary;
    public LiveDataHolder secondary;
    public LiveDataHolder tertiary;
    public LiveDataHolder quaternary;
    public LiveDataHolder quinary;
    public LiveDataHolder senary;
    public LiveDataHolder septenary;
}
