package okio;

import java.io.IOException;
import java.util.zip.Deflater;

import org.codehaus.mojo.animal_sniffer.IgnoreJRERequirement;

/**
 * Compresses written bytes with a Deflater and writes the output into a buffered sink.
 */
public final class DeflaterSink implements Sink {
  private final BufferedSink sink;
  private final Deflater deflater;
  private boolean closed;

  public DeflaterSink(Sink sink, Deflater deflater) {
    this(Okio.buffer(sink), deflater);
  }

  DeflaterSink(BufferedSink sink, Deflater deflater) {
    if (sink == null)
      throw new IllegalArgumentException("source == null");
    if (deflater == null)
      throw new IllegalArgumentException("inflater == null");
    this.sink = sink;
    this.deflater = deflater;
  }

  /**
   * Deflates the contents of {@code source}.
   */
  @Override public void write(Buffer source, long byteCount) throws IOException {
    Util.checkOffsetAndCount(source.size, 0, byteCount);

    while (byteCount > 0) {
      // Share bytes from the head segment of 'source' with the deflater.
      Segment head = source.head;
      // Input is handed over one head segment at a time; the int cast holds because the size of
      // one segment's readable bytes is itself an int.
      int toDeflate = (int) Math.min(byteCount, head.limit - head.pos);
      deflater.setInput(head.data, head.pos, toDeflate);

      // Deflate those bytes into sink.
      deflate(false);

      // Mark those bytes as read.
      source.size -= toDeflate;
      head.pos += toDeflate;
      // A fully consumed head segment is unlinked and returned for reuse.
      if (head.pos == head.limit) {
        source.head = head.pop();
        SegmentPool.recycle(head);
      }

      byteCount -= toDeflate;
    }
  }

  /**
   * @param syncFlush If true this performs a best-effort sync flush that
   *     guarantees the receiver can read all input bytes.
  */
  @IgnoreJRERequirement
  private void deflate(boolean syncFlush) throws IOException {
    Buffer buffer = sink.buffer();
    while (true) {
      // Output goes straight into the buffer's tail segment, filling at most 8192 - s.limit bytes from
      // s.limit.
      Segment s = buffer.writableSegment(1);

      int deflated = syncFlush
          ? deflater.deflate(s.data, s.limit, 8192 - s.limit, Deflater.SYNC_FLUSH)
          : deflater.deflate(s.data, s.limit, 8192 - s.limit);

      // Output of zero with input still pending loops again; the method returns only once the
      // deflater needs more input.
      if (deflated > 0) {
        s.limit += deflated;
        buffer.size += deflated;
        sink.emitCompleteSegments();
      } else if (deflater.needsInput()) {
        if (s.pos == s.limit) { // We allocated a tail segment, but didn't end up needing it. Recycle!
          buffer.head = s.pop();
          SegmentPool.recycle(s);
        }
        return;
      }
    }
  }

  @Override public void flush() throws IOException {
    // A sync flush pushes every input byte through before the downstream sink flushes.
    deflate(true);
    sink.flush();
  }

  void finishDeflate() throws IOException {
    // After finish(), deflate drains the remaining compressed output and trailer.
    deflater.finish();
    deflate(false);
  }

  /**
   * Closing twice is a no-op.
   */
  @Override public void close() throws IOException {
    if (closed) return;

    // Emit deflated data to the underlying sink. If this fails, we still need
    // to close the deflater and the sink; otherwise we risk leaking resources.
    Throwable thrown = null;
    // The deflater and sink are released even if earlier steps throw; only the first error is
    // rethrown.
    try {
      finishDeflate();
    } catch (Throwable e) {
      thrown = e;
    }

    try {
      deflater.end();
    } catch (Throwable e) {
      if (thrown == null) thrown = e;
    }

    try {
      sink.close();
    } catch (Throwable e) {
      if (thrown == null) thrown = e;
    }

    // Set before rethrowing, so a failed close is not retried.
    closed = true;

    if (thrown != null) Util.sneakyRethrow(thrown);
  }

  @Override public Timeout timeout() {
    return sink.timeout();
  }

  @Override public String toString() {
    return "DeflaterSink(" + sink + ")";
  }
}
