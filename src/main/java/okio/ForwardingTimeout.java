/*
 * Each overridden method passes straight to the current delegate and returns its result, so the
 * setters hand back the delegate rather than this wrapper. setDelegate lets the target be swapped
 * after construction; later calls then see the new delegate's timeout and deadline.
 */
package okio;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * A {@link Timeout} which forwards all calls to another.
 */
public class ForwardingTimeout extends Timeout  {
  /**
   * Not final, so setDelegate can replace it; it is never null.
   */
  private Timeout delegate;

  public ForwardingTimeout(Timeout delegate) {
    // Null is rejected here and in setDelegate, so every forwarding call has a target.
    if (delegate == null) throw new IllegalArgumentException("delegate == null");
    this.delegate = delegate;
  }

  /** {@link Timeout} which is being delegated to. */
  public final Timeout delegate() {
    return delegate;
  }

  /** Sets the delegate to {@code delegate}. */
  public final ForwardingTimeout setDelegate(Timeout delegate) {
    if (delegate == null) throw new IllegalArgumentException("delegate == null");
    this.delegate = delegate;
    return this;
  }

  @Override public Timeout timeout(long timeout, TimeUnit unit) {
    // Returns the delegate, not this wrapper, so chained calls continue on the delegate.
    return delegate.timeout(timeout, unit);
  }

  @Override public long timeoutNanos() {
    return delegate.timeoutNanos();
  }

  @Override public boolean hasDeadline() {
    return delegate.hasDeadline();
  }

  @Override public long deadlineNanoTime() {
    return delegate.deadlineNanoTime();
  }

  @Override public Timeout deadlineNanoTime(long deadlineNanoTime) {
    return delegate.deadlineNanoTime(deadlineNanoTime);
  }

  @Override public Timeout clearTimeout() {
    return delegate.clearTimeout();
  }

  @Override public Timeout clearDeadline() {
    return delegate.clearDeadline();
  }

  /**
   * Checks the delegate's deadline and interruption, not any state held by this wrapper.
   */
  @Override public void throwIfReached() throws IOException {
    delegate.throwIfReached();
  }
}
