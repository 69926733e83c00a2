/*
 * A static initializer steps a private byte counter from 1 up to 6 and fixes marker at 2.
 */
package app.engine;

public abstract class ByteFlags {
    private static byte state = 1;
    public static final byte marker;

    static {
        byte next = (byte) (state + 1);
        state = next;
        state = (byte) (next + 1);
        marker = next;
        ++state;
        state = (byte) (state + 1);
        state = (byte) (state + 1);
    }
}
