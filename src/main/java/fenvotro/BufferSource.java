package fenvotro;

import java.io.IOException;

import okio.Buffer;
import okio.ByteString;
import okio.Source;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;

/**
 * A source that exposes its buffer and typed read operations.
 */
public interface BufferSource extends Source, ReadableByteChannel {
    /** Returns this source's buffer. */
    Buffer buffer();

    /** Returns true if there are no more bytes in this source. */
    boolean exhausted() throws IOException;

    byte readByte() throws IOException;

    long indexOf(byte b) throws IOException;

    boolean rangeEquals(long offset, ByteString source) throws IOException;

    ByteString readByteString(long byteCount) throws IOException;

    void readFully(byte[] sink) throws IOException;

    byte[] readByteArray(long byteCount) throws IOException;

    long readLong() throws IOException;

    long readLongLe() throws IOException;

    int readIntLe() throws IOException;

    short readShortLe() throws IOException;

    String readUtf8Line() throws IOException;

    void require(long byteCount) throws IOException;

    String readString(Charset charset) throws IOException;

    short readShort() throws IOException;

    void skip(long byteCount) throws IOException;

    String readUtf8(long byteCount) throws IOException;

    int readInt() throws IOException;
}
