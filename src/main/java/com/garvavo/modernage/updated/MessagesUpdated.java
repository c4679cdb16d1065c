package com.garvavo.modernage.updated;

import com.garvavo.modernage.messages.Message;

import java.util.List;

/**
 * Changes to the list of messages.
 */
public interface MessagesUpdated {
    void messageAdded(List<Message> messages);

    void messageDeleted(int messageId);

    void messageUpdated(Message message);

    /**
     * A message's checked flag has changed.
     */
    void checkedChanged();
}
