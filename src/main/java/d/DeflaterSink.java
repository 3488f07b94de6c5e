package d;

import java.io.IOException;
import java.util.zip.Deflater;

import org.codehaus.mojo.animal_sniffer.IgnoreJRERequirement;

/**
 * Compresses written bytes with a Deflater and writes the output into a buffered sink.
 */
public final class DeflaterSink implements s {
  private final BufferedSink sink;
  private final Deflater deflater;
  private boolean closed;

  public DeflaterSink(s sink, Deflater deflater) {
    this(m.a(sink), deflater);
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
  @Override public void a(c_2 source, long byteCount) throws IOException {
    v.a(source.b, 0, byteCount);

    while (byteCount > 0) {
      // Share bytes from the head segment of 'source' with the deflater.
      p head = source.a;
      // Input is handed over one head segment at a time; the int cast holds because the size of
      // one segment's readable bytes is itself an int.
      int toDeflate = (int) Math.min(byteCount, head.c - head.b);
      deflater.setInput(head.a, head.b, toDeflate);

      // Deflate those bytes into sink.
      deflate(false);

      // Mark those bytes as read.
      source.b -= toDeflate;
      head.b += toDeflate;
      // A fully consumed head segment is unlinked and returned for reuse.
      if (head.b == head.c) {
        source.a = head.a();
        q.a(head);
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
    c_2 buffer = sink.buffer();
    while (true) {
      // Output goes straight into the buffer's tail segment, filling at most 8192 - s.c bytes from
      // s.c.
      p s = buffer.e(1);

      int deflated = syncFlush
          ? deflater.deflate(s.a, s.c, 8192 - s.c, Deflater.SYNC_FLUSH)
          : deflater.deflate(s.a, s.c, 8192 - s.c);

      // Output of zero with input still pending loops again; the method returns only once the
      // deflater needs more input.
      if (deflated > 0) {
        s.c += deflated;
        buffer.b += deflated;
        sink.emitCompleteSegments();
      } else if (deflater.needsInput()) {
        if (s.b == s.c) { // We allocated a tail segment, but didn't end up needing it. Recycle!
          buffer.a = s.a();
          q.a(s);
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

    if (thrown != null) v.a(thrown);
  }

  @Override public u timeout() {
    return sink.timeout();
  }

  @Override public String toString() {
    return "DeflaterSink(" + sink + ")";
  }
}
