// Stands in for protobuf's WireFormat (shrunk library internals): a tag is the field number shifted left by 3, or-ed with the wire type.
package unnamed;

public final class WireFormat {
    public static int getTagFieldNumber(int tag) {
        return tag >>> 3;
    }

    public static int getTagWireType(int tag) {
        return tag & 7;
    }

    public static int makeTag(int fieldNumber, int wireType) {
        return (fieldNumber << 3) | wireType;
    }
}
