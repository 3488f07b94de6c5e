/*
 * Sink with an internal Buffer. Write methods append to that buffer and return this sink for
 * chaining, while emit, emitCompleteSegments and flush move buffered bytes on to the underlying
 * sink.
 */
package okio;

import java.io.IOException;

public interface BufferedSink extends Sink {
  Buffer buffer();

  BufferedSink write(ByteString byteString) throws IOException;

  BufferedSink writeUtf8(String string) throws IOException;

  long writeAll(Source source) throws IOException;

  BufferedSink write(byte[] source) throws IOException;

  BufferedSink write(byte[] source, int offset, int byteCount) throws IOException;

  BufferedSink emit() throws IOException;

  @Override void flush() throws IOException;

  BufferedSink writeByte(int b) throws IOException;

  BufferedSink writeShort(int s) throws IOException;

  BufferedSink writeInt(int i) throws IOException;

  BufferedSink writeLong(long v) throws IOException;

  BufferedSink writeLongLe(long v) throws IOException;

  /**
   * Pushes only full segments and leaves a partial tail segment buffered.
   */
  BufferedSink emitCompleteSegments() throws IOException;
}
