/*
 * Callback for loaded data or an error, each tagged with its source.
 */
package pl.wp.sport.data.handler;

public interface IDataHandler<T>
{
    void onData(T object, Source source);
    void onError(Exception ex, Source source);

    enum Source
    {
        WEB_SERVICE,
        LOCAL_DB,
    }
}
