// Stands in for protobuf's wire-format Reader (shrunk library internals): reads tags and values from bytes.
package unnamed;

public class MessageReader {
    private final byte[] buffer;
    private int position;
    private int tag;

    public MessageReader(byte[] buffer) {
        this.buffer = buffer;
    }

    /** Reads the next tag and gives its field number, or Integer.MAX_VALUE when the bytes are used up. */
    public int nextFieldNumber() throws InvalidMessageException {
        if (position == buffer.length) {
            tag = 0;
            return Integer.MAX_VALUE;
        }
        tag = (int) readRawVarint();
        return WireFormat.getTagFieldNumber(tag);
    }

    /** The tag that nextFieldNumber read last (0 at the end). */
    public int getTag() {
        return tag;
    }

    public long readInt64() throws InvalidMessageException {
        return readRawVarint();
    }

    public long readFixed64() throws InvalidMessageException {
        return readRawLittleEndian(8);
    }

    public int readFixed32() throws InvalidMessageException {
        return (int) readRawLittleEndian(4);
    }

    /** A varint length, then that many bytes. */
    public ByteString readBytes() throws InvalidMessageException {
        int length = (int) readRawVarint();
        require(length);
        ByteString bytes = new ByteString(buffer, position, length);
        position += length;
        return bytes;
    }

    private long readRawVarint() throws InvalidMessageException {
        long result = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            require(1);
            byte b = buffer[position++];
            result |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return result;
            }
        }
        throw new InvalidMessageException("Protocol message contained a malformed varint.");
    }

    private long readRawLittleEndian(int size) throws InvalidMessageException {
        require(size);
        long result = 0;
        for (int i = 0; i < size; i++) {
            result |= (buffer[position++] & 0xFFL) << (8 * i);
        }
        return result;
    }

    private void require(int count) throws InvalidMessageException {
        if (count < 0 || buffer.length - position < count) {
            throw new InvalidMessageException("Protocol message was truncated.");
        }
    }
}
