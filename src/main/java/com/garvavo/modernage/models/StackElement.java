/*
 * A mutable record of one back-stack entry: the screen class is fixed at construction, and every
 * extra is set afterwards through its own setter, starting from a default that marks it unset.
 * Readers restore a screen by reading the getters back; this class only stores values and does no
 * filtering itself.
 */
package com.garvavo.modernage.models;

import com.garvavo.modernage.enums.BigResearchGdxType;
import com.garvavo.modernage.enums.OrderCountryType;

/**
 * A screen on the game's own back stack: its class and the extras to start it with again. Numbers
 * below -1 (tabId below 0) and null values mean "not set" and are not passed on.
 */
public class StackElement {

    /**
     * The screen to reopen; it has no setter, so an element always refers to the class it was
     * created with.
     */
    private Class<?> name;
    /**
     * Integer extras start at -2, which is below -1, so a new element reports each of them as
     * unset until a setter stores a real value.
     */
    private int flag = -2;
    private int actionId = -2;
    private int countryId = -2;
    private int invasionId = -2;
    private int lastSpeed = -2;
    /**
     * tabId alone starts at -1, its own unset value, so 0 is a valid tab.
     */
    private int tabId = -1;
    /**
     * String and enum extras start as null, the unset marker for objects.
     */
    private String actionType;
    private String coefTrade;
    private String mission;
    private String resourcesOffer;
    private String banditsType;
    private String ministryType;
    private BigResearchGdxType bigResearchGdxType;
    private OrderCountryType countryType;
    /**
     * The two flags start false and, being primitives, have no unset state; a false set explicitly
     * looks the same as one never set.
     */
    private boolean banditsInfluence;
    private boolean createCaravan;

    /**
     * Only the screen class is required; every extra keeps its default until set.
     */
    public StackElement(Class<?> name) {
        this.name = name;
    }

    public Class<?> getName() {
        return name;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getActionId() {
        return actionId;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public int getInvasionId() {
        return invasionId;
    }

    public void setInvasionId(int invasionId) {
        this.invasionId = invasionId;
    }

    public int getLastSpeed() {
        return lastSpeed;
    }

    public void setLastSpeed(int lastSpeed) {
        this.lastSpeed = lastSpeed;
    }

    public int getTabId() {
        return tabId;
    }

    public void setTabId(int tabId) {
        this.tabId = tabId;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getCoefTrade() {
        return coefTrade;
    }

    public void setCoefTrade(String coefTrade) {
        this.coefTrade = coefTrade;
    }

    public String getMission() {
        return mission;
    }

    public void setMission(String mission) {
        this.mission = mission;
    }

    public String getResourcesOffer() {
        return resourcesOffer;
    }

    public void setResourcesOffer(String resourcesOffer) {
        this.resourcesOffer = resourcesOffer;
    }

    public String getBanditsType() {
        return banditsType;
    }

    public void setBanditsType(String banditsType) {
        this.banditsType = banditsType;
    }

    public String getMinistryType() {
        return ministryType;
    }

    public void setMinistryType(String ministryType) {
        this.ministryType = ministryType;
    }

    public BigResearchGdxType getBigResearchGdxType() {
        return bigResearchGdxType;
    }

    public void setBigResearchGdxType(BigResearchGdxType bigResearchGdxType) {
        this.bigResearchGdxType = bigResearchGdxType;
    }

    public OrderCountryType getCountryType() {
        return countryType;
    }

    public void setCountryType(OrderCountryType countryType) {
        this.countryType = countryType;
    }

    public boolean isBanditsInfluence() {
        return banditsInfluence;
    }

    public void setBanditsInfluence(boolean banditsInfluence) {
        this.banditsInfluence = banditsInfluence;
    }

    public boolean isCreateCaravan() {
        return createCaravan;
    }

    public void setCreateCaravan(boolean createCaravan) {
        this.createCaravan = createCaravan;
    }
}
