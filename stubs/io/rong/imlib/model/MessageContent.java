package io.rong.imlib.model;

/**
 * Stand-in for the RongIM IM SDK's message body base (io.rong.imlib.model.MessageContent): the
 * text and image messages extend it.
 */
public abstract class MessageContent {
}
