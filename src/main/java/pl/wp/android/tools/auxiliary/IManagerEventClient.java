/*
 * Listener contract for ManagerEvent: a client declares which enum events it handles and receives
 * the matching ones.
 */
package pl.wp.android.tools.auxiliary;

import java.util.EnumSet;

public interface IManagerEventClient {
    void onIncomingEvent(Enum pWhat, Object pOptionalData);
    EnumSet getHandledEvents();
}
