package fenvotro;

import java.io.IOException;

import okio.Buffer;
import okio.Sink;
import java.nio.channels.WritableByteChannel;

/**
 * A sink that exposes its buffer and typed write operations.
 */
public interface BufferSink extends Sink, WritableByteChannel {
    /** Returns this sink's buffer. */
    Buffer buffer();

    BufferSink emit() throws IOException;

    /** Writes a UTF-8 encoded string. */
    BufferSink writeUtf8(String string) throws IOException;

    BufferSink write(byte[] source) throws IOException;

    BufferSink write(byte[] source, int byteOffset, int byteCount) throws IOException;

    BufferSink writeByte(int b) throws IOException;

    BufferSink writeShort(int shortValue) throws IOException;

    BufferSink writeInt(int i) throws IOException;

    BufferSink writeLong(long v) throws IOException;

    BufferSink writeDecimalLong(long v) throws IOException;

    @Override
    void flush() throws IOException;
}
