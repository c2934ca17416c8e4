// Stands in for protobuf's InvalidProtocolBufferException (shrunk library internals).
package unnamed;

import java.io.IOException;

/**
 * Unlike protobuf's InvalidProtocolBufferException, this stub keeps no unfinished message.
 */
public class InvalidMessageException extends IOException {
    public InvalidMessageException(String message) {
        super(message);
    }

    public static InvalidMessageException invalidEndTag() {
        return new InvalidMessageException("Protocol message end-group tag did not match expected tag.");
    }

    public static InvalidMessageException invalidWireType() {
        return new InvalidMessageException("Protocol message tag had invalid wire type.");
    }
}
