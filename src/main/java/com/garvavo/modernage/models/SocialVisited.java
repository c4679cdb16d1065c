/*
 * Seven independent boolean flags, four for page visits and three for invites, with plain getters
 * and setters; all start false, and the class has no persistence statement of its own.
 */
package com.garvavo.modernage.models;

/**
 * Which social pages the player has visited or invited friends from (each rewarded once).
 */
public class SocialVisited {

    /**
     * One visited flag per social page; each stays false until its setter is called with true.
     */
    private boolean facebookVisited;
    private boolean vkontakteVisited;
    private boolean instagramVisited;
    private boolean twitterVisited;
    /**
     * Invite flags exist for three pages only; Instagram has a visited flag but no invited one.
     */
    private boolean facebookInvited;
    private boolean vkontakteInvited;
    private boolean twitterInvited;

    public void setFacebookVisited(boolean facebookVisited) {
        this.facebookVisited = facebookVisited;
    }

    public void setVkontakteVisited(boolean vkontakteVisited) {
        this.vkontakteVisited = vkontakteVisited;
    }

    public void setInstagramVisited(boolean instagramVisited) {
        this.instagramVisited = instagramVisited;
    }

    public void setTwitterVisited(boolean twitterVisited) {
        this.twitterVisited = twitterVisited;
    }

    public void setFacebookInvited(boolean facebookInvited) {
        this.facebookInvited = facebookInvited;
    }

    public void setVkontakteInvited(boolean vkontakteInvited) {
        this.vkontakteInvited = vkontakteInvited;
    }

    public void setTwitterInvited(boolean twitterInvited) {
        this.twitterInvited = twitterInvited;
    }

    /**
     * The boolean getters use the get prefix rather than is; bean tools such as Jackson still read
     * them as the properties facebookVisited and so on.
     */
    public boolean getFacebookVisited() {
        return facebookVisited;
    }

    public boolean getVkontakteVisited() {
        return vkontakteVisited;
    }

    public boolean getInstagramVisited() {
        return instagramVisited;
    }

    public boolean getTwitterVisited() {
        return twitterVisited;
    }

    public boolean getFacebookInvited() {
        return facebookInvited;
    }

    public boolean getVkontakteInvited() {
        return vkontakteInvited;
    }

    public boolean getTwitterInvited() {
        return twitterInvited;
    }
}
