// Stands in for protobuf's ByteString (shrunk library internals): an immutable run of bytes.
package unnamed;

import java.util.Arrays;

public final class ByteString {
    private final byte[] bytes;

    public ByteString(byte[] source, int offset, int length) {
        this.bytes = Arrays.copyOfRange(source, offset, offset + length);
    }

    public byte[] toByteArray() {
        return bytes.clone();
    }
}
