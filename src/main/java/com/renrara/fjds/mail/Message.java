/*
 * Empty mail message type that declares no fields or behaviour.
 */
package com.renrara.fjds.mail;

public class Message {
}
