/*
 * Process-wide event bus. Clients are held through weak references and receive enum events on the
 * main thread. callUpdate posts onIncomingEvent for each live client whose getHandledEvents
 * contains the event, and returns how many deliveries it posted. A client that nobody else
 * references is dropped the next time the list is scanned, so removing it explicitly is optional.
 * Every list access holds the lock on sClients.
 */
package pl.wp.android.tools.auxiliary;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumSet;

public class ManagerEvent {
    private static volatile ManagerEvent sInstance=null;
    /**
     * The static fields are assigned in the private constructor, so they exist once getInstance
     * has run.
     */
    private static ArrayList<WeakReference<IManagerEventClient>> sClients;
    private static Handler sHandler;

    public static ManagerEvent getInstance() {
        if (sInstance==null) {
            synchronized (ManagerEvent.class) {
                if (sInstance==null) {
                    sInstance=new ManagerEvent();
                }
            }
        }
        return sInstance;
    }

    private ManagerEvent() {
        sClients=new ArrayList<WeakReference<IManagerEventClient>>();
        sHandler=new Handler(Looper.getMainLooper());
    }

    /**
     * The caller must hold the sClients lock. Cleared references are collected first and removed
     * afterwards, because removing inside the for-each would throw
     * ConcurrentModificationException.
     */
    private void checkReferences() {
        ArrayList<WeakReference<IManagerEventClient>> lToRemove=new ArrayList<>();
        for (WeakReference<IManagerEventClient> lRef : sClients) {
            if (lRef.get()==null) {
                lToRemove.add(lRef);
            }
        }
        sClients.removeAll(lToRemove);
    }

    /**
     * Matches by identity. The break right after remove is needed, because continuing the for-each
     * over the changed list would throw ConcurrentModificationException.
     */
    public void removeReference(final IManagerEventClient pClient) {
        synchronized (sClients) {
            checkReferences();
            for (WeakReference<IManagerEventClient> lRef : sClients) {
                IManagerEventClient lClient=lRef.get();
                if (lClient!=null)
                if (lClient==pClient) {
                    sClients.remove(lRef);
                    break;
                }
            }
        }
    }

    /**
     * Matches by identity. Returns false, and adds nothing, when the client is already registered.
     */
    public boolean addClient(final IManagerEventClient pClient) {
        boolean result=false;
        synchronized (sClients) {
            checkReferences();
            boolean lFound=false;
            for (WeakReference<IManagerEventClient> lRef : sClients) {
                IManagerEventClient lClient=lRef.get();
                if (lClient!=null)
                if (lClient==pClient) {
                    lFound=true;
                    break;
                }
            }
            if (!lFound) {
                sClients.add(new WeakReference<IManagerEventClient>(pClient));
                result=true;
            }
        }

        return result;
    }

    /**
     * Posts one delivery per matching client and event pair. For example, the set {A, B} sent to a
     * client that handles both gives two posts and adds 2 to the count. The callbacks run after
     * the lock is released, so a client may add or remove clients inside onIncomingEvent.
     */
    public int callUpdate(final EnumSet<? extends Enum> pEventSet, final Object pEventInfo) {
        int result=0;
        synchronized (sClients) {
            checkReferences();
            for (WeakReference<IManagerEventClient> lRef : sClients) {
                final IManagerEventClient lClient=lRef.get();
                if (lClient!=null) {
                    for (final Enum lEvent : pEventSet) {
                        // A null handled-event set means the client receives nothing.
                        if (lClient.getHandledEvents()!=null)
                        if (lClient.getHandledEvents().contains(lEvent)) {
                            result++;
                            sHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    lClient.onIncomingEvent(lEvent, pEventInfo);
                                }
                            });
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Single-event form of the set version above: it posts at most one delivery per client.
     */
    public int callUpdate(final Enum pEvent, final Object pEventInfo) {
        int result=0;
        synchronized (sClients) {
            checkReferences();
            for (WeakReference<IManagerEventClient> lRef : sClients) {
                final IManagerEventClient lClient=lRef.get();
                if (lClient!=null) {
                    if (lClient.getHandledEvents()!=null)
                    if (lClient.getHandledEvents().contains(pEvent)) {
                        result++;
                        sHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                lClient.onIncomingEvent(pEvent, pEventInfo);
                            }
                        });
                    }
                }
            }
        }

        return result;
    }
}
