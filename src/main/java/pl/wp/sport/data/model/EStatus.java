/*
 * Turns a status string into a status constant, ignoring case.
 */
package pl.wp.sport.data.model;

public enum EStatus {
    FINISHED,
    LIVE,
    NOW,
    FUTURE;

    /**
     * Any failure, including null input or an unknown name, yields FINISHED.
     */
    public static EStatus getStatus(String status) {
        try {
            return EStatus.valueOf(status.toUpperCase());
        } catch (Exception e) {
            return FINISHED;
        }
    }

}
