/*
 * Forwards data and error callbacks to a handler it holds only through a weak reference, so a
 * pending request does not keep that handler alive. Once the handler has been garbage collected,
 * both callbacks are silently dropped.
 */
package pl.wp.sport.data.handler;

import java.lang.ref.WeakReference;

public class DataHandlerProxy<T> implements IDataHandler<T>
{
    private final WeakReference<IDataHandler<T>> mDataHandler;

    public DataHandlerProxy(IDataHandler<T> dataHandler)
    {
        mDataHandler = new WeakReference<>(dataHandler);
    }

    @Override
    public void onData(T data, Source source)
    {
        IDataHandler<T> realDataHandler = mDataHandler.get();

        if (realDataHandler != null) {
            realDataHandler.onData(data, source);
        }
    }

    @Override
    public void onError(Exception exception, Source source)
    {
        IDataHandler<T> realDataHandler = mDataHandler.get();

        if (realDataHandler != null) {
            realDataHandler.onError(exception, source);
        }
    }
}
