/*
 * Keeps websocket listeners for followed live relations, driven by register and unregister events
 * on the shared ManagerEvent bus rather than by binding. On creation it replays the relations
 * saved in LiveRelationSharedPreferences as register events. A main-looper handler runs
 * RemoverTask every thirty minutes to unregister relations whose end time has passed. onDestroy
 * unsubscribes, cancels that timer and closes the WebSocketManager.
 */
package pl.wp.sport.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.EnumSet;
import java.util.Set;

import pl.wp.android.websocket.WebSocketListener;
import pl.wp.android.websocket.WebSocketManager;
import pl.wp.android.tools.auxiliary.IManagerEventClient;
import pl.wp.android.tools.auxiliary.ManagerEvent;
import pl.wp.android.tools.auxiliary.XdLog;
import pl.wp.sport.data.db.ADataManager.EnumEvent;
import pl.wp.sport.data.provider.EndpointConfig;
import pl.wp.sport.data.websocket.LiveRelationPushGenerator;
import pl.wp.sport.data.websocket.LiveRelationSharedPreferences;
import pl.wp.sport.data.websocket.LiveRelationSharedPreferences.RelationInfo;

public class LiveWebSocketService extends Service implements IManagerEventClient
{
  /**
   * Holds the active listeners: register events add to it, unregister events remove from it, and
   * onDestroy closes it.
   */
  private final WebSocketManager listeners = new WebSocketManager();
  private final XdLog log = XdLog.getInstance(LiveWebSocketService.class.getSimpleName());
  private RemoverTask remover;
  private Handler removerHandler;

  @Override
  public void onCreate()
  {
    super.onCreate();
    // The service becomes a client before the replay below, so it is already subscribed when its
    // own register events are published.
    ManagerEvent.getInstance().addClient(this);
    log.i("[live service] created");
    
    // Each saved relation is rebuilt as a new LiveRelationPushGenerator with its stored start time
    // and name. It is then registered through the bus, the same path an outside registration
    // takes.
    final Set<RelationInfo> relations = LiveRelationSharedPreferences.getRegisteredLives(getBaseContext());
    for(RelationInfo relation : relations)
    {
      final ListenerEvent listenerEvent = new ListenerEvent();
      listenerEvent.url = EndpointConfig.getWebSocketLiveRelation() + relation.liveId;
      listenerEvent.listener = new LiveRelationPushGenerator(relation.liveId, relation.startTimestamp, relation.liveName);
      ManagerEvent.getInstance().callUpdate(EnumEvent.WEB_SOCKET_SERVICE_REGISTER_LISTENER, listenerEvent);
    }
    
    final Handler handler = new Handler(Looper.getMainLooper());
    removerHandler = handler;
    remover = new RemoverTask(getBaseContext(), handler);
    // 30 * 60 * 1000 = 1,800,000 ms, so the first expiry sweep runs thirty minutes after creation.
    handler.postDelayed(remover, 30 * 60 * 1000);
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    ManagerEvent.getInstance().removeReference(this);
    if(removerHandler != null)
    {
      // The pending post lives on the main looper's queue, so it must be removed here or
      // RemoverTask keeps firing after the service is gone.
      removerHandler.removeCallbacks(remover);
    }
    // The sockets go with the service; a new one opens them again for the stored relations.
    listeners.close();
    log.i("[live service] destroyed");
  }

  @Override
  public IBinder onBind(Intent intent)
  {
    return null;
  }

  @Override
  public EnumSet<?> getHandledEvents()
  {
    return EnumSet.of(EnumEvent.WEB_SOCKET_SERVICE_REGISTER_LISTENER, EnumEvent.WEB_SOCKET_SERVICE_UNREGISTER_LISTENER);
  }

  @Override
  public void onIncomingEvent(Enum eventType, Object value)
  {
    if(value != null && value instanceof ListenerEvent)
    {
      final ListenerEvent listenerEvent = (ListenerEvent) value;
      if(EnumEvent.WEB_SOCKET_SERVICE_REGISTER_LISTENER.equals(eventType))
      {
        listeners.addListener(listenerEvent.listener);
        if(listenerEvent.listener instanceof LiveRelationPushGenerator)
        {
          final LiveRelationPushGenerator relationListener = (LiveRelationPushGenerator)listenerEvent.listener;
          // The generator gets the service context. Its live id, start time and name are then
          // saved, so a later onCreate or the remover can find the relation.
          relationListener.setContext(getBaseContext());
          final long liveId = relationListener.getLiveId();
          final long timestamp = relationListener.getLiveStartTimestamp();
          final String liveName = relationListener.getLiveName();
          LiveRelationSharedPreferences.onLiveRelationRegistered(getBaseContext(), liveId, liveName, timestamp);
        }
        log.i("[live service] registered listener: " + listenerEvent.listener);
      }
      if(EnumEvent.WEB_SOCKET_SERVICE_UNREGISTER_LISTENER.equals(eventType))
      {
        listeners.removeListener(listenerEvent.listener);
        if(listenerEvent.listener instanceof LiveRelationPushGenerator)
        {
          final LiveRelationPushGenerator relationListener = (LiveRelationPushGenerator)listenerEvent.listener;
          relationListener.setContext(getBaseContext());
          final long liveId = relationListener.getLiveId();
          final String liveName = relationListener.getLiveName();
          // Dropping the stored relation stops it being replayed on the next onCreate. Only the
          // live id is used here, which is why the remover can send a generator built with start
          // time 0 and an empty name.
          LiveRelationSharedPreferences.onLiveRelationUnregistered(getBaseContext(), liveId);
        }
        log.i("[live service] unregistered listener: " + listenerEvent.listener);
      }
    }
  }
  
  /**
   * Payload for both event types: the listener to add or remove, and the websocket address built
   * from the relation's live id.
   */
  public static class ListenerEvent
  {
    public WebSocketListener listener;
    public String url;
  }
  
  /** Periodically unregisters live relations whose end time has passed. */
  private static class RemoverTask implements Runnable
  {
    /**
     * Weak references, so the queued task does not keep the context or handler alive; if either is
     * gone, the sweep or the rescheduling is skipped.
     */
    private WeakReference<Context> contextRef;
    private WeakReference<Handler> handlerRef;
    
    public RemoverTask(Context context, Handler handler)
    {
      this.contextRef = new WeakReference<Context>(context);
      this.handlerRef = new WeakReference<Handler>(handler);
      final XdLog log = XdLog.getInstance(getClass().getSimpleName());
      log.v("[live service] remover created");
    }

    @Override
    public void run()
    {
      final XdLog log = XdLog.getInstance(getClass().getSimpleName());
      log.v("[live service] starting remover on UI");
      // Reading preferences and posting events happen on a new thread, off the main looper; the
      // rescheduling below does not wait for that thread.
      new Thread(new Runnable()
      {
        @Override
        public void run()
        {
          final Context context = contextRef.get();
          if(context != null)
          {
            log.v("[live service] starting remover on background");
            final Set<RelationInfo> relations = LiveRelationSharedPreferences.getRegisteredLives(context);
            final long currentTimestamp = System.currentTimeMillis();
            for(RelationInfo relation : relations)
            {
              log.v("[live service] remover: current=" + currentTimestamp + " relation=" + relation.endTimestamp);
              // The comparison is strict: a relation ending at exactly the current millisecond
              // stays until the next sweep, thirty minutes later.
              if(relation.endTimestamp < currentTimestamp)
              {
                final ListenerEvent listenerEvent = new ListenerEvent();
                listenerEvent.url = EndpointConfig.getWebSocketLiveRelation() + relation.liveId;
                listenerEvent.listener = new LiveRelationPushGenerator(relation.liveId, 0, "");
                ManagerEvent.getInstance().callUpdate(EnumEvent.WEB_SOCKET_SERVICE_UNREGISTER_LISTENER, listenerEvent);
              }
            }
          }
        }
      }).start();
      
      final Handler handler = handlerRef.get();
      if(handler != null)
      {
        // By reposting itself, the task repeats every 1,800,000 ms until onDestroy removes the
        // callback.
        handler.postDelayed(this, 30 * 60 * 1000);
      }
    }
  }
}
