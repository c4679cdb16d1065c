/*
 * An article is built either by the full constructor or by Jackson through the private constructor
 * and the setters. Which fields matter depends on the article type. The goods types, treaty date
 * and law types are references that stay null unless given, and nothing here checks which ones are
 * set. getUpdateString saves only active and days, keyed by newsId, so changes made through the
 * other setters are not written by that statement.
 */
package com.garvavo.modernage.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.garvavo.modernage.enums.DomesticBuildingType;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.enums.LawEconomicType;
import com.garvavo.modernage.enums.LawMilitaryType;
import com.garvavo.modernage.enums.MilitaryBuildingType;
import com.garvavo.modernage.enums.NewspaperNewsType;
import com.garvavo.modernage.interfaces.Savable;

import java.util.Locale;

/**
 * An article of the newspaper: its kind, the countries involved, the goods, treaty date or laws it
 * reports, and for how many days it stays in the paper.
 */
public class NewspaperNews implements Savable {

    private int newsId;
    /**
     * An int flag rather than a boolean. It is stored and written back as whatever number is
     * given.
     */
    private int active;
    private int category;
    private NewspaperNewsType type;
    /**
     * Written back together with active, so a countdown done through setDays is persisted.
     */
    private int days;
    /**
     * Whether the second country id is used depends on the article type.
     */
    private int countryOneId;
    private int countryTwoId;
    /**
     * Goods types come in three separate fields, one per goods family. goodsAmount is the single
     * count they share.
     */
    private MilitaryBuildingType militaryGoodsType;
    private FossilBuildingType fossilGoodsType;
    private DomesticBuildingType domesticGoodsType;
    /**
     * Kept as the string given, with no parsing or date check.
     */
    private String peaceTreatyDate;
    private int goodsAmount;
    private LawMilitaryType militaryLawType;
    private LawEconomicType economicLawType;

    /**
     * For Jackson only. A new article otherwise goes through the full constructor.
     */
    private NewspaperNews() {
    }

    public NewspaperNews(int newsId,
                         int active,
                         int category,
                         NewspaperNewsType type,
                         int days,
                         int countryOneId,
                         int countryTwoId,
                         MilitaryBuildingType militaryGoodsType,
                         FossilBuildingType fossilGoodsType,
                         DomesticBuildingType domesticGoodsType,
                         String peaceTreatyDate,
                         int goodsAmount,
                         LawMilitaryType militaryLawType,
                         LawEconomicType economicLawType) {
        // Every argument is stored as given, without validation. Many neighbouring parameters are
        // ints (active, category, days, both country ids), so swapping two of them still compiles
        // and silently stores the wrong values.
        this.newsId = newsId;
        this.active = active;
        this.category = category;
        this.type = type;
        this.days = days;
        this.countryOneId = countryOneId;
        this.countryTwoId = countryTwoId;
        this.militaryGoodsType = militaryGoodsType;
        this.fossilGoodsType = fossilGoodsType;
        this.domesticGoodsType = domesticGoodsType;
        this.peaceTreatyDate = peaceTreatyDate;
        this.goodsAmount = goodsAmount;
        this.militaryLawType = militaryLawType;
        this.economicLawType = economicLawType;
    }

    public int getNewsId() {
        return newsId;
    }

    public void setNewsId(int newsId) {
        this.newsId = newsId;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public NewspaperNewsType getType() {
        return type;
    }

    public void setType(NewspaperNewsType type) {
        this.type = type;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public int getCountryOneId() {
        return countryOneId;
    }

    public void setCountryOneId(int countryOneId) {
        this.countryOneId = countryOneId;
    }

    public int getCountryTwoId() {
        return countryTwoId;
    }

    public void setCountryTwoId(int countryTwoId) {
        this.countryTwoId = countryTwoId;
    }

    public MilitaryBuildingType getMilitaryGoodsType() {
        return militaryGoodsType;
    }

    public void setMilitaryGoodsType(MilitaryBuildingType militaryGoodsType) {
        this.militaryGoodsType = militaryGoodsType;
    }

    public FossilBuildingType getFossilGoodsType() {
        return fossilGoodsType;
    }

    public void setFossilGoodsType(FossilBuildingType fossilGoodsType) {
        this.fossilGoodsType = fossilGoodsType;
    }

    public DomesticBuildingType getDomesticGoodsType() {
        return domesticGoodsType;
    }

    public void setDomesticGoodsType(DomesticBuildingType domesticGoodsType) {
        this.domesticGoodsType = domesticGoodsType;
    }

    public String getPeaceTreatyDate() {
        return peaceTreatyDate;
    }

    public void setPeaceTreatyDate(String peaceTreatyDate) {
        this.peaceTreatyDate = peaceTreatyDate;
    }

    public int getGoodsAmount() {
        return goodsAmount;
    }

    public void setGoodsAmount(int goodsAmount) {
        this.goodsAmount = goodsAmount;
    }

    public LawMilitaryType getMilitaryLawType() {
        return militaryLawType;
    }

    public void setMilitaryLawType(LawMilitaryType militaryLawType) {
        this.militaryLawType = militaryLawType;
    }

    public LawEconomicType getEconomicLawType() {
        return economicLawType;
    }

    public void setEconomicLawType(LawEconomicType economicLawType) {
        this.economicLawType = economicLawType;
    }

    @JsonIgnore
    @Override
    public String getUpdateString() {
        // Locale.US keeps the three numbers in ASCII digits whatever the device locale is.
        return String.format(Locale.US, "UPDATE NEWSPAPER SET ACTIVE = %d, DAYS = %d WHERE NEWS_ID = %d",
                active, days, newsId);
    }
}
