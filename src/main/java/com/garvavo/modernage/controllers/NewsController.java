/*
 * Collects the day's news items in memory and, on day changes, promotes one of them to a top
 * message that stays up for several days. Only the top message and locale are stored; they are
 * loaded in the constructor and written back through the Savable update string. Other controllers
 * post items through addNews, and dayChangedEvent chooses the top message with setTopMessage
 * before clearing the list.
 */
package com.garvavo.modernage.controllers;

import com.garvavo.modernage.interfaces.Savable;
import com.garvavo.modernage.models.News;
import com.garvavo.modernage.observer.GameControllerObserver;
import com.garvavo.modernage.repository.NewsRepository;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class NewsController implements GameControllerObserver, Savable {

    private static NewsController ourInstance = null;
    private List<News> news;
    private String topMessage;
    private String locale;
    private int daysLeft;

    /**
     * When the repository returns no stored data, the top message and locale start empty and the
     * news table is dropped and re-created.
     */
    private NewsController() {
        NewsRepository repository = new NewsRepository();
        this.news = new ArrayList<>();
        HashMap<String, String> data = repository.loadAll();
        if (data == null) {
            topMessage = "";
            locale = "";
            repository.dropTable();
            repository.init();
        } else {
            topMessage = data.get("message");
            locale = data.get("locale");
        }
    }

    public static NewsController getInstance() {
        if (ourInstance == null) {
            ourInstance = new NewsController();
        }
        return ourInstance;
    }

    public List<News> getNewsList() {
        return news;
    }

    public void reset() {
        ourInstance = null;
    }

    public String getTopMessage() {
        return topMessage;
    }

    /**
     * Skips the message when indexOf finds an equal News already in the list, as judged by
     * News.equals.
     */
    public void addNews(String message, int priority) {
        if (news == null) {
            news = new ArrayList<>();
        }
        if (news.indexOf(new News(message, priority)) == -1) {
            news.add(new News(message, priority));
        }
    }

    /**
     * Trade news is always appended, with no duplicate check, and carries the amount that
     * setTopMessage compares.
     */
    public void addNews(String message, int priority, long tradeAmount) {
        if (news == null)
            news = new ArrayList<>();
        News tradeNews = new News(message, priority);
        tradeNews.setTradeAmount(tradeAmount);
        news.add(tradeNews);
    }

    @Override
    public synchronized void dayChangedEvent(Date date) {
        // Post-decrement countdown: from daysLeft 3 the next three calls only return, and the
        // fourth, with daysLeft at 0, leaves it at -1 and picks a new top message. When no item
        // gets selected, daysLeft stays negative and selection runs on every later day change.
        if (daysLeft-- > 0) {
            return;
        }
        setTopMessage();
        news.clear();
    }

    /**
     * Scans from the newest item to the oldest, taking only strictly higher priorities, so among
     * equal priorities the most recently added one wins. With an empty list the previous top
     * message is kept.
     */
    private void setTopMessage() {
        if (news == null) {
            topMessage = "";
        } else {
            int priority = 0;
            long biggetsTrade = 0;
            for (int i = news.size() - 1; i >= 0; i--) {
                News item = news.get(i);
                if (item.getPriority() > priority) {
                    topMessage = item.getMessage();
                    priority = item.getPriority();
                    if (item.getPriority() == 116) {
                        biggetsTrade = item.getTradeAmount();
                    }
                    daysLeft = 3;
                } else if (priority == 116 && item.getTradeAmount() > biggetsTrade) {
                    topMessage = item.getMessage();
                    biggetsTrade = item.getTradeAmount();
                    daysLeft = 3;
                }
            }
        }

    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void removeTopMessage() {
        topMessage = "";
    }

    /**
     * Removes every queued item whose message contains the text, and clears the top message if it
     * contains it too.
     */
    public void removeNewsWithString(String value) {
        if (topMessage.contains(value)) {
            removeTopMessage();
        }
        for (int i = news.size() - 1; i >= 0; i--) {
            if (news.get(i).getMessage().contains(value)) {
                news.remove(i);
            }
        }
    }

    @Override
    public String getUpdateString() {
        // Builds the SQL statement that saves the state; single quotes in the top message become
        // '*' so the quoted literal stays intact, while the locale is inserted unchanged.
        return "UPDATE NEWS SET " +
                " TOP_MESSAGE = " + "'" + topMessage.replace("'", "*") + "'" + ", " +
                " LOCALE = " + "'" + locale + "'";
    }
}
