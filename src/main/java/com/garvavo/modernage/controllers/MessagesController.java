/*
 * Holds the player's messages in a list loaded from MessagesRepository and writes every add,
 * change and delete through to the repository. The query methods filter that same list by
 * category, message class or type. Changes are also sent to the current context when it is a
 * MessagesUpdated that is not a destroyed activity. On each day change, read messages dated more
 * than 365 days before the game's current date are deleted. A flag that locks taps on the messages
 * screen is kept here as well.
 */
package com.garvavo.modernage.controllers;

import android.app.Activity;
import android.content.Context;

import com.garvavo.modernage.enums.MessageCategory;
import com.garvavo.modernage.enums.MessageType;
import com.garvavo.modernage.messages.Message;
import com.garvavo.modernage.messages.MessageWithLosses;
import com.garvavo.modernage.messages.SpiesSucceedMessage;
import com.garvavo.modernage.messages.WarWinMessage;
import com.garvavo.modernage.models.Caravan;
import com.garvavo.modernage.observer.GameControllerObserver;
import com.garvavo.modernage.repository.MessagesRepository;
import com.garvavo.modernage.updated.MessagesUpdated;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The player's message box (MESSAGES and its child tables). New messages get the next id and the
 * game date; read messages older than a game year are removed day by day. An open messages screen
 * is told of every change.
 */
public class MessagesController implements GameControllerObserver {

    /**
     * Age in days beyond which dayChangedEvent deletes a message that has been read.
     */
    private static final int KEEP_READ_DAYS = 365;

    private static MessagesController ourInstance;

    /**
     * Live list, returned as is by getAllMessages and passed to the screen in messageAdded.
     */
    private final List<Message> messages;
    /**
     * True means taps are locked; getClickCount returns the opposite.
     */
    private boolean clickCount;

    private MessagesController() {
        List<Message> stored = new MessagesRepository().load();
        // A null from the repository gives an empty list.
        messages = stored == null ? new ArrayList<>() : stored;
    }

    public static MessagesController getInstance() {
        if (ourInstance == null) {
            ourInstance = new MessagesController();
        }
        return ourInstance;
    }

    public void reset() {
        ourInstance = null;
    }

    /**
     * The context is looked up again on every call, so the screen that is current when a change
     * happens receives it; returns null when there is none.
     */
    private static MessagesUpdated screen() {
        Context context = GameEngineController.getContext();
        // a screen being destroyed (its dialogs finish with it) has no button left to update
        return context instanceof MessagesUpdated && !(context instanceof Activity && ((Activity) context).isDestroyed())
                ? (MessagesUpdated) context : null;
    }

    public void addMessage(Message message) {
        // The new id is one above the highest existing id; with ids 1, 2 and 5 the next message
        // gets 6.
        int maxId = 0;
        for (Message m : messages) {
            maxId = Math.max(maxId, m.messageId);
        }
        message.messageId = maxId + 1;
        // A date already set by the caller is kept; otherwise the current game date and time is
        // used.
        if (message.date == null) {
            message.date = CalendarController.getInstance().getCurrentDateTime();
        }
        messages.add(message);
        // The message is saved only after its id and date are set, so the stored row carries both.
        new MessagesRepository().save(message);
        if (screen() != null) {
            screen().messageAdded(getAllMessages());
        }
    }

    /** A robbery report: the loot of the caravan is listed in the message. */
    public void addRobResourcesMessage(WarWinMessage message, Caravan caravan) {
        // The loot fields are copied onto the message before addMessage so that the saved row
        // includes them.
        message.militaryResources = caravan.getMilitaryResources();
        message.domesticResources = caravan.getDomesticResources();
        message.goldReward = caravan.getGoldResources();
        addMessage(message);
    }

    public List<Message> getAllMessages() {
        return messages;
    }

    public Message getMessageById(int messageId) {
        for (Message message : messages) {
            if (message.messageId == messageId) {
                return message;
            }
        }
        return null;
    }

    /** The tab's messages, newest first; with urgentFirst the urgent ones lead. */
    public List<Message> getSortedMessagesForTab(MessageCategory category, boolean urgentFirst) {
        List<Message> result = new ArrayList<>();
        for (Message message : messages) {
            if (message.category == category) {
                result.add(message);
            }
        }
        // Filtering keeps list order; reversing it puts the last added first, so messages 1, 2, 3
        // come out as 3, 2, 1.
        Collections.reverse(result);
        if (urgentFirst) {
            // Urgent messages move to the front in their newest-first order: 3, 2, 1 with message
            // 2 urgent becomes 2, 3, 1.
            List<Message> urgent = new ArrayList<>();
            for (Message message : result) {
                if (message.isUrgent()) {
                    urgent.add(message);
                }
            }
            result.removeAll(urgent);
            result.addAll(0, urgent);
        }
        return result;
    }

    /** Messages without losses or reports of their own. */
    public List<Message> getSimpleMessages() {
        List<Message> result = new ArrayList<>();
        for (Message message : messages) {
            // Messages of both of these classes are left out.
            if (!(message instanceof MessageWithLosses) && !(message instanceof SpiesSucceedMessage)) {
                result.add(message);
            }
        }
        return result;
    }

    /** Battle reports except war wins. */
    public List<Message> getMessagesWithLosses() {
        List<Message> result = new ArrayList<>();
        for (Message message : messages) {
            if (message instanceof MessageWithLosses && !(message instanceof WarWinMessage)) {
                result.add(message);
            }
        }
        return result;
    }

    public List<Message> getWarWinMessages() {
        List<Message> result = new ArrayList<>();
        for (Message message : messages) {
            if (message instanceof WarWinMessage) {
                result.add(message);
            }
        }
        return result;
    }

    /**
     * Matches the type exactly and returns a new list, so callers can delete messages while
     * iterating over the result.
     */
    private List<Message> getByType(MessageType type) {
        List<Message> result = new ArrayList<>();
        for (Message message : messages) {
            if (message.type == type) {
                result.add(message);
            }
        }
        return result;
    }

    public List<Message> getMessagesSpiesSucceed() {
        return getByType(MessageType.SPIES_SUCCEED);
    }

    public List<Message> getMessagesSpiesFailed() {
        return getByType(MessageType.SPIES_FAILED);
    }

    /** Requests of allies for help in a war. */
    public List<Message> getAllyHelpQueryMessages() {
        return getByType(MessageType.HELP_WAR);
    }

    public void deleteMessage(int messageId) {
        Message message = getMessageById(messageId);
        // An unknown id does nothing.
        if (message == null) {
            return;
        }
        messages.remove(message);
        new MessagesRepository().delete(messageId);
        if (screen() != null) {
            screen().messageDeleted(messageId);
        }
    }

    public void deleteAllMessages() {
        // Iterates over a copy because deleteMessage removes from messages.
        for (Message message : new ArrayList<>(messages)) {
            deleteMessage(message.messageId);
        }
    }

    public void deleteLowRelationsMessage() {
        for (Message message : getByType(MessageType.WARNING_LOW_RELATIONS)) {
            deleteMessage(message.messageId);
        }
    }

    /** Desertion reports become obsolete once the desertion was dealt with. */
    public void updateDesertionMessages() {
        for (Message message : getByType(MessageType.DESERTION)) {
            markObsolete(message);
        }
    }

    /** Reports about invasions that are over become obsolete. */
    public void checkForObsolete() {
        for (Message message : messages) {
            // A message is marked only when it is not yet obsolete, has a positive invasionId, is
            // of one of the three types, and its invasion can no longer be found. Marking does not
            // remove anything, so iterating over the live list here is fine.
            if (!message.obsolete && message.invasionId > 0
                    && (message.type == MessageType.ATTACK || message.type == MessageType.HELP_WAR || message.type == MessageType.BUY_WAR)
                    && InvasionController.getInstance().getInvasionById(message.invasionId) == null) {
                markObsolete(message);
            }
        }
    }

    private void markObsolete(Message message) {
        // An already obsolete message is skipped, so repeated checks cause no extra repository
        // writes or screen updates.
        if (message.obsolete) {
            return;
        }
        message.obsolete = true;
        new MessagesRepository().update(message);
        if (screen() != null) {
            screen().messageUpdated(message);
        }
    }

    public boolean hasSelected() {
        for (Message message : messages) {
            if (message.checked) {
                return true;
            }
        }
        return false;
    }

    public boolean hasUrgent() {
        for (Message message : messages) {
            // Unlike hasUnread, this ignores obsolete messages.
            if (!message.read && !message.obsolete && message.isUrgent()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasUnread() {
        for (Message message : messages) {
            if (!message.read) {
                return true;
            }
        }
        return false;
    }

    /** True while a tap of the messages screen may act, i.e. outside the short lock after each change. */
    public boolean getClickCount() {
        // Returns the inverse of the stored flag.
        return !clickCount;
    }

    /** Sets (true) or lifts (false) the lock of the messages screen's taps. */
    public void setClickCount(boolean clickCount) {
        this.clickCount = clickCount;
    }

    @Override
    public void dayChangedEvent(Date currentDate) {
        // Works on a clone so that moving the limit back 365 days leaves the game's current date
        // unchanged.
        Calendar limit = (Calendar) CalendarController.getInstance().getCurrentDate().clone();
        limit.add(Calendar.DAY_OF_MONTH, -KEEP_READ_DAYS);
        for (Message message : new ArrayList<>(messages)) {
            // Before is strict, so a message dated exactly at the limit is kept; unread messages
            // and messages without a date are never deleted here.
            if (message.read && message.date != null && message.date.before(limit.getTime())) {
                deleteMessage(message.messageId);
            }
        }
    }
}
