/*
 * A plain record of one war: its id, the attacking and the attacked country ids, and the date as
 * text. Nothing here parses or checks the values, so the date keeps whatever format the caller
 * sets.
 */
package com.garvavo.modernage.models;

/**
 * A war that took place: who attacked whom and when.
 */
public class WarHistory {

    private int id;
    private int invaderId;
    private int targetId;
    private String date;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getInvaderId() {
        return invaderId;
    }

    public void setInvaderId(int invaderId) {
        this.invaderId = invaderId;
    }

    public int getTargetId() {
        return targetId;
    }

    public void setTargetId(int targetId) {
        this.targetId = targetId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
