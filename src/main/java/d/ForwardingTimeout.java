package d;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * A {@link u} which forwards all calls to another.
 */
public class ForwardingTimeout extends u  {
  private u delegate;

  public ForwardingTimeout(u delegate) {
    if (delegate == null) throw new IllegalArgumentException("delegate == null");
    this.delegate = delegate;
  }

  /** {@link u} which is being delegated to. */
  public final u delegate() {
    return delegate;
  }

  /** Sets the delegate to {@code delegate}. */
  public final ForwardingTimeout setDelegate(u delegate) {
    // A null delegate is rejected, so every forwarded call always has a target.
    if (delegate == null) throw new IllegalArgumentException("delegate == null");
    this.delegate = delegate;
    return this;
  }

  @Override public u a(long timeout, TimeUnit unit) {
    return delegate.a(timeout, unit);
  }

  @Override public long c_() {
    return delegate.c_();
  }

  @Override public boolean d_() {
    return delegate.d_();
  }

  @Override public long d() {
    return delegate.d();
  }

  @Override public u a(long deadlineNanoTime) {
    return delegate.a(deadlineNanoTime);
  }

  @Override public u e_() {
    return delegate.e_();
  }

  @Override public u f() {
    return delegate.f();
  }

  @Override public void g() throws IOException {
    delegate.g();
  }
}
