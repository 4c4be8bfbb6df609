// Stand-in for the Agora SDK's io.agora.rtc.internal.Marshallable, written from the calls in Packets:
// a little-endian byte encoder. Byte strings and strings are an int length and the bytes;
// a string list is an int count and its strings.
package io.agora.rtc.internal;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class Marshallable {
    private ByteBuffer buffer = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);

    public byte[] marshall() {
        byte[] bytes = new byte[buffer.position()];
        System.arraycopy(buffer.array(), 0, bytes, 0, bytes.length);
        return bytes;
    }

    public void unmarshall(byte[] data) {
        buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
    }

    private void ensure(int size) {
        if (buffer.remaining() >= size) return;
        ByteBuffer bigger = ByteBuffer.allocate((buffer.capacity() + size) * 2).order(ByteOrder.LITTLE_ENDIAN);
        buffer.flip();
        bigger.put(buffer);
        buffer = bigger;
    }

    public void push(int value) {
        ensure(4);
        buffer.putInt(value);
    }

    public void push(short value) {
        ensure(2);
        buffer.putShort(value);
    }

    public void push(boolean value) {
        ensure(1);
        buffer.put((byte) (value ? 1 : 0));
    }

    public void pushBytes(byte[] bytes) {
        push(bytes.length);
        ensure(bytes.length);
        buffer.put(bytes);
    }

    public void push(String value) {
        pushBytes(value.getBytes());
    }

    public void push(ArrayList<String> values) {
        push(values.size());
        for (String value : values)
            push(value);
    }

    public int popInt() {
        return buffer.getInt();
    }

    public short popShort() {
        return buffer.getShort();
    }

    public boolean popBool() {
        return buffer.get() != 0;
    }

    public byte popByte() {
        return buffer.get();
    }

    public byte[] popBytes() {
        byte[] bytes = new byte[buffer.getInt()];
        buffer.get(bytes);
        return bytes;
    }

    public String popString() {
        return new String(popBytes());
    }
}
