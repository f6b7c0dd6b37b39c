/*
 * Stand-in for the push SDK's GTNotificationMessage, which no registry serves; the app only names the type.
 */
package com.igexin.sdk.message;

public class GTNotificationMessage {
}
