/*
 * Decodes tagged fields from a MessageReader into untyped message objects. Subclasses supply the
 * storage, builder, copy and size operations, while the two final methods drive decoding.
 * mergeFrom keeps merging fields until the reader reports Integer.MAX_VALUE or a field merge
 * returns false. mergeFieldFrom splits the current tag into field number and wire type and
 * dispatches to the matching put method. A group recurses into mergeFrom with a fresh builder and
 * must end on the matching end tag.
 */
package unnamed;

public abstract class MessageSchema {
    public abstract Object newInstanceOf(Object message);

    public abstract Object newBuilder();

    public abstract void makeImmutable(Object message);

    public abstract void mergeMessages(Object target, Object source);

    public abstract boolean canMerge(MessageReader reader);

    public abstract void putIntField(Object message, int fieldNumber, int value);

    public abstract void putVarintField(Object message, int fieldNumber, long value);

    public abstract void putFixed64Field(Object message, int fieldNumber, long value);

    public abstract void putObjectField(Object message, int fieldNumber, Object value);

    public abstract void putBytesField(Object message, int fieldNumber, ByteString value);

    public abstract int getSerializedSize(Object message);

    public abstract int getSerializedSizeCached(Object message);

    public abstract Object mutableCopyOf(Object message);

    public abstract Object buildMessage(Object builder);

    /**
     * The loop ends either when nextFieldNumber yields Integer.MAX_VALUE or on an end-group tag.
     * In the end-group case the reader stays on that tag, so the group branch of mergeFieldFrom
     * can compare it with the expected end tag.
     */
    public final void mergeFrom(Object message, MessageReader reader) throws InvalidMessageException {
        if (reader.nextFieldNumber() != Integer.MAX_VALUE) {
            do {
                if (!this.mergeFieldFrom(message, reader)) {
                    break;
                }
            }
            while (reader.nextFieldNumber() != Integer.MAX_VALUE);
        }
    }

    public final boolean mergeFieldFrom(Object message, MessageReader reader) throws InvalidMessageException {
        Object builder;
        int tag = reader.getTag();
        int fieldNumber = WireFormat.getTagFieldNumber(tag);
        int wireType = WireFormat.getTagWireType(tag);
        // Wire types 0, 1, 2 and 5 each read one value and store it under the field number,
        // returning true so that merging continues.
        switch(wireType) {
            case 0: {
                this.putVarintField(message, fieldNumber, reader.readInt64());
                return true;
            }
            case 1: {
                this.putFixed64Field(message, fieldNumber, reader.readFixed64());
                return true;
            }
            case 2: {
                this.putBytesField(message, fieldNumber, reader.readBytes());
                return true;
            }
            case 3: {
                builder = this.newBuilder();
                // A group must be closed by an end tag with the same field number (wire type 4)
                int endTag = WireFormat.makeTag(fieldNumber, 4);
                // The nested mergeFrom stops on the group's end-group tag, so getTag afterwards
                // must equal endTag; for example, field 5 expects makeTag(5, 4).
                this.mergeFrom(builder, reader);
                if(endTag != reader.getTag()) {
                    throw InvalidMessageException.invalidEndTag();
                }
                this.putObjectField(message, fieldNumber, this.buildMessage(builder));
                return true;
            }
            // An end-group tag reports false so that the enclosing mergeFrom stops and its caller
            // can validate the tag.
            case 4: {
                return false;
            }
            case 5: {
                this.putIntField(message, fieldNumber, reader.readFixed32());
                return true;
            }
            // Any wire type outside 0 to 5 rejects the input with an exception instead of skipping
            // the field.
            default: {
                throw InvalidMessageException.invalidWireType();
            }
        }
    }
}
