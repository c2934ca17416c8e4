/*
 * Feeds raw protocol-buffer wire bytes to MessageSchema.mergeFrom through a schema that records
 * each field it is handed as a text line. The tests check the lines produced for each wire type
 * and that a stray end-group tag stops the merge. They also check which error a bad group end or
 * an undefined wire type raises.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class MessageSchemaTest {
    /** A message is a list of "field kind value" lines; a group is a nested list. */
    static class ListSchema extends MessageSchema {
        /**
         * The builder is the list itself and buildMessage returns it unchanged, so a group's
         * message prints as a bracketed list inside its object line.
         */
        public Object newBuilder() { return new ArrayList<Object>(); }
        public Object buildMessage(Object builder) { return builder; }
        public void putIntField(Object m, int f, int v) { add(m, f + " int " + v); }
        public void putVarintField(Object m, int f, long v) { add(m, f + " varint " + v); }
        public void putFixed64Field(Object m, int f, long v) { add(m, f + " fixed64 " + v); }
        public void putObjectField(Object m, int f, Object v) { add(m, f + " object " + v); }
        public void putBytesField(Object m, int f, ByteString v) {
            add(m, f + " bytes " + new String(v.toByteArray(), StandardCharsets.UTF_8));
        }
        /**
         * These remaining methods throw, so a merge that reached any of them would fail the test.
         */
        public Object newInstanceOf(Object m) { throw new UnsupportedOperationException(); }
        public void makeImmutable(Object m) { throw new UnsupportedOperationException(); }
        public void mergeMessages(Object t, Object s) { throw new UnsupportedOperationException(); }
        public boolean canMerge(MessageReader r) { throw new UnsupportedOperationException(); }
        public int getSerializedSize(Object m) { throw new UnsupportedOperationException(); }
        public int getSerializedSizeCached(Object m) { throw new UnsupportedOperationException(); }
        public Object mutableCopyOf(Object m) { throw new UnsupportedOperationException(); }

        @SuppressWarnings("unchecked")
        private static void add(Object m, String line) { ((List<Object>) m).add(line); }
    }

    private static List<Object> merge(int... bytes) throws InvalidMessageException {
        byte[] raw = new byte[bytes.length];
        // The cast keeps the low eight bits, so bytes such as 0x96 and 0xFF can be written as int
        // literals.
        for (int i = 0; i < bytes.length; i++) raw[i] = (byte) bytes[i];
        List<Object> message = new ArrayList<>();
        new ListSchema().mergeFrom(message, new MessageReader(raw));
        return message;
    }

    @Test
    public void mergesEachWireType() throws Exception {
        // Each tag is field << 3 | wire type: 0x08 is field 1 type 0, 0x11 is field 2 type 1, 0x1A
        // is field 3 type 2, 0x23 and 0x24 open and close group 4, and 0x2D is field 5 type 5.
        List<Object> message = merge(
                0x08, 0x96, 0x01,                               // 1: varint 150
                0x11, 0x01, 0x02, 0, 0, 0, 0, 0, 0,             // 2: fixed64 0x0201
                0x1A, 0x02, 'h', 'i',                           // 3: length-delimited "hi"
                0x23, 0x08, 0x05, 0x24,                         // 4: group { 1: varint 5 }
                0x2D, 0xFF, 0xFF, 0xFF, 0xFF);                  // 5: fixed32 -1
        // 0x96 0x01 gives 0x16 + 1 * 128 = 150; fixed64 is little endian, so 0x01 + 0x02 * 256 =
        // 513; fixed32 0xFFFFFFFF reaches putIntField as -1.
        assertEquals(Arrays.asList("1 varint 150", "2 fixed64 513", "3 bytes hi", "4 object [1 varint 5]",
                "5 int -1"), message);
    }

    @Test
    public void strayEndGroupStopsTheMerge() throws Exception {
        // 0x0C is an end-group tag for field 1 with no group open, so merging stops and the varint
        // 2 after it is never put.
        assertEquals(Arrays.asList("1 varint 1"), merge(0x08, 0x01, 0x0C, 0x08, 0x02));
    }

    @Test
    public void rejectsWrongEndGroupAndInvalidWireType() {
        // 0x2C ends group 5 while group 4 is still open.
        InvalidMessageException wrongEnd = assertThrows(InvalidMessageException.class, () -> merge(0x23, 0x08, 0x05, 0x2C));
        assertEquals(InvalidMessageException.invalidEndTag().getMessage(), wrongEnd.getMessage());
        // The input runs out inside group 4, which is reported with the same end-tag error.
        InvalidMessageException unclosed = assertThrows(InvalidMessageException.class, () -> merge(0x23, 0x08, 0x05));
        assertEquals(InvalidMessageException.invalidEndTag().getMessage(), unclosed.getMessage());
        // 0x0E carries wire type 6, which protocol buffers do not define.
        InvalidMessageException wireType = assertThrows(InvalidMessageException.class, () -> merge(0x0E));
        assertEquals(InvalidMessageException.invalidWireType().getMessage(), wireType.getMessage());
    }
}
