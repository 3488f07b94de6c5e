/*
 * Failure categories that NotificationAction attaches to the BeaconActionException it throws.
 */
package com.dorratra.beaconsdk;

public enum ErrorCode {
    Unknown,
    ContextNull,
    NotInForeground,
    JsonNull,
    JsonException,
    CantRunIntent
}
