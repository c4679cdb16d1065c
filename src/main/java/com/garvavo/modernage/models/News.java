package com.garvavo.modernage.models;

/**
 * A line of the news ticker; higher priority lines are shown first. Equal messages are the same news.
 */
public class News {

    private String message;
    private int priority;
    private long tradeAmount;

    public News(String message, int priority) {
        this.message = message;
        this.priority = priority;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof News && message != null && message.equals(((News) other).message);
    }

    @Override
    public int hashCode() {
        return message == null ? 0 : message.hashCode();
    }

    public String getMessage() {
        return message;
    }

    public int getPriority() {
        return priority;
    }

    public long getTradeAmount() {
        return tradeAmount;
    }

    public void setTradeAmount(long tradeAmount) {
        this.tradeAmount = tradeAmount;
    }
}
