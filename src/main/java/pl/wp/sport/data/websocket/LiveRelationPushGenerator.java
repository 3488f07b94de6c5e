/*
 * WebSocket listener for one live relation, identified by its live id, which turns important
 * incoming relation messages into system notifications that open the live screen. A notification
 * is built only after setContext has supplied a Context; until then every message is dropped. When
 * a STATUS message reports the match finished, it posts an event asking the WebSocket service to
 * unregister the listener for this live. Equality depends on the live id alone, which lets that
 * event carry a new placeholder instance.
 */
package pl.wp.sport.data.websocket;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.text.Html;

import com.google.gson.Gson;

import java.util.List;

import pl.wp.android.websocket.WebSocketListener;
import pl.wp.android.tools.auxiliary.ManagerEvent;
import pl.wp.sport.activity.live.ActivityLive;
import pl.wp.sport.data.db.ADataManager;
import pl.wp.sport.data.model.live.Live;
import pl.wp.sport.data.model.live.RelationWebSocket;
import pl.wp.sport.data.model.liveblog.LiveBlogWebSocket;
import pl.wp.sport.data.model.queue.Team;
import pl.wp.sport.data.provider.EndpointConfig;
import pl.wp.sport.service.LiveWebSocketService;
import pl.wp.sport.util.notification.NotificationBuilder;

public class LiveRelationPushGenerator implements WebSocketListener<RelationWebSocket> {

    /**
     * Identifies the relation: it is appended to the server URL and, cast to int, used as the
     * notification id.
     */
    private long mLiveId;
    private String mLiveName;
    private long mLiveStartTimestamp;
    /**
     * Null until setContext is called; onMessage does nothing while it is null.
     */
    private Context mContext;
    /**
     * One Gson instance per listener, handed out by getGson.
     */
    private Gson mGson = new Gson();

    public LiveRelationPushGenerator(long pLiveId, long pLiveStartTimestamp, String pLiveName) {
        mLiveId = pLiveId;
        mLiveName = pLiveName;
        mLiveStartTimestamp = pLiveStartTimestamp;
    }

    @Override
    public Class<?> getMessageType() {
        return RelationWebSocket.class;
    }

    @Override
    public void onOpen() {
        // ignored
    }

    @Override
    public void onMessage(RelationWebSocket pMessage) {
        // Messages not marked important, and all messages before setContext, are dropped without a
        // notification.
        if((mContext != null) && (pMessage.isImportant())) {
            // The anonymous content object reads this listener's fields and the incoming message
            // for the notification's context, title, text and tap intent.
            Notification notification = NotificationBuilder.build(new NotificationBuilder.NotificationContent() {
                @Override
                public Context getContext() {
                    return mContext;
                }

                @Override
                public String getTitle() {
                    return mLiveName;
                }

                @Override
                public String getText() {
                    List<Team> teams = pMessage.getTeamList();
                    // Only ADD and STATUS produce text. Any other action, or a status outside the
                    // three below, yields an empty string, as does a message with no action.
                    if (pMessage.getAction() == null) {
                        return "";
                    }
                    switch (pMessage.getAction()) {
                        case ADD:
                            // Feed text arrives as HTML and is rendered to plain text, dropping
                            // the markup.
                            return Html.fromHtml(pMessage.getFeed().getText()).toString();
                        case STATUS:
                            // With at least two teams a score line is built, first team on the
                            // left: teams A with score 2 and B with 1 give "Wynik meczu uległ
                            // zmianie: A 2 : 1 B". Only with fewer than two teams, or none, does
                            // the status text below apply.
                            if(teams != null && teams.size() >= 2) {
                                return "Wynik meczu uległ zmianie: "+ teams.get(0).getName() + " " +
                                        teams.get(0).getScore() + " : " + teams.get(1).getScore() +
                                        " " + teams.get(1).getName();
                            } else {
                                switch (pMessage.getStatus()) {
                                    case STARTED:
                                        return "Mecz rozpoczęty";
                                    case FINISHED:
                                        return "Mecz zakończony";
                                    case BREAK:
                                        return "Przerwa w meczu";
                                }
                            }
                    }
                    return "";
                }

                @Override
                public PendingIntent getIntent() {
                    // NEW_TASK is added because the intent is started from a notification rather
                    // than from within an activity.
                    Intent intent = ActivityLive.getLiveIntent(mContext, mLiveId);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The parent stack declared for ActivityLive is placed under the live screen,
                    // so Back from it leads to that parent.
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
                    stackBuilder.addParentStack(ActivityLive.class);
                    stackBuilder.addNextIntent(intent);

                    // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching existing
                    // PendingIntent and replaces its extras with this intent's; FLAG_IMMUTABLE
                    // stops the receiver from altering the intent.
                    return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                }
            });
            NotificationManager manager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // Using the live id as the notification id makes each new message for the same live
            // replace the previous notification instead of adding another.
            manager.notify((int)mLiveId, notification);

            if(pMessage.getAction() == LiveBlogWebSocket.Action.STATUS && pMessage.getStatus() == Live.Status.FINISHED) {
                LiveWebSocketService.ListenerEvent listenerEvent = new LiveWebSocketService.ListenerEvent();
                listenerEvent.url = getServerUrl();
                // equals compares only mLiveId, so this placeholder with an empty name and zero
                // timestamp equals the registered listener for the same live.
                listenerEvent.listener = new LiveRelationPushGenerator(mLiveId, 0, "");

                ManagerEvent.getInstance().callUpdate(ADataManager.EnumEvent.WEB_SOCKET_SERVICE_UNREGISTER_LISTENER, listenerEvent);
            }
        }
    }

    @Override
    public void onError(Exception ex) {
        // ignored
    }

    @Override
    public void onClose() {
        // ignored
    }

    @Override
    public String getServerUrl() {
        // The live id is appended directly to the configured base: id 42 gives the base URL
        // followed by "42".
        return EndpointConfig.getWebSocketLiveRelation() + mLiveId;
    }

    @Override
    public Gson getGson() {
        return mGson;
    }

    @Override
    public boolean equals(Object o) {
        // Name and timestamps are ignored; two listeners for the same live id are equal.
        return (o instanceof LiveRelationPushGenerator) && ((LiveRelationPushGenerator) o).mLiveId == mLiveId;
    }

    public long getLiveId() {
        return mLiveId;
    }

    public String getLiveName() {
        return mLiveName;
    }

    /**
     * Must be called before messages can produce notifications.
     */
    public void setContext(Context pContext) {
        mContext = pContext;
    }

    public long getLiveStartTimestamp() {
        return mLiveStartTimestamp;
    }

    public void setLiveStartTimestamp(long pLiveStartTimestamp) {
        mLiveStartTimestamp = pLiveStartTimestamp;
    }
}
