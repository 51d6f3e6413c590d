package tv.athena.live.streambase.services.core;

/**
 * The reader of a response to a Jsonp operation; the body is read the same way.
 */
public class JsonUnpack extends Unpack {
    public JsonUnpack(byte[] bytes) {
        super(bytes);
    }
}
