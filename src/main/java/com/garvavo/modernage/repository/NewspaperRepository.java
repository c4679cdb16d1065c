/*
 * Maps NewspaperNews objects to NEWSPAPER rows and back. listAll builds each article by passing
 * every column positionally to the NewspaperNews constructor, while save hands inserts from
 * createInsertStatement to DatabaseHelper.save. delete removes a single article by NEWS_ID, and
 * dropTable empties the table at once.
 */
package com.garvavo.modernage.repository;

import android.database.sqlite.SQLiteStatement;

import com.garvavo.modernage.enums.DomesticBuildingType;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.enums.LawEconomicType;
import com.garvavo.modernage.enums.LawMilitaryType;
import com.garvavo.modernage.enums.MilitaryBuildingType;
import com.garvavo.modernage.enums.NewspaperNewsType;
import com.garvavo.modernage.models.NewspaperNews;

import java.util.List;

/**
 * One NEWSPAPER row per newspaper article, with the countries, goods and laws it mentions.
 */
public class NewspaperRepository extends DatabaseRepositoryImpl<NewspaperNews> {

    @Override
    public List<NewspaperNews> listAll() {
        // Arguments are positional, so their order must follow the constructor's parameters
        // exactly; swapping two integer columns such as COUNTRY_ONE_ID and COUNTRY_TWO_ID would
        // still compile but mix up the data.
        return readAll("SELECT * FROM NEWSPAPER", null, cursor -> new NewspaperNews(integer(cursor, "NEWS_ID"),
                integer(cursor, "ACTIVE"), integer(cursor, "CATEGORY"),
                enumValue(NewspaperNewsType.class, cursor, "TYPE"), integer(cursor, "DAYS"),
                integer(cursor, "COUNTRY_ONE_ID"), integer(cursor, "COUNTRY_TWO_ID"),
                enumValue(MilitaryBuildingType.class, cursor, "MILITARY_GOODS_TYPE"),
                enumValue(FossilBuildingType.class, cursor, "FOSSIL_GOODS_TYPE"),
                enumValue(DomesticBuildingType.class, cursor, "DOMESTIC_GOODS_TYPE"),
                text(cursor, "PEACE_TREATY_DATE"), integer(cursor, "GOODS_AMOUNT"),
                enumValue(LawMilitaryType.class, cursor, "MILITARY_LAW_TYPE"),
                enumValue(LawEconomicType.class, cursor, "ECONOMIC_LAW_TYPE")));
    }

    /**
     * A null article is ignored; otherwise the insert is handed to DatabaseHelper.save.
     */
    public void save(NewspaperNews news) {
        if (news == null) return;
        DatabaseHelper.save(createInsertStatement(news));
    }

    @Override
    public void delete(int newsId) {
        // Removes only the row whose NEWS_ID matches, through deleteInTransactionById.
        deleteInTransactionById("DELETE FROM NEWSPAPER WHERE NEWS_ID = ?", newsId);
    }

    @Override
    public void dropTable() {
        SQLiteStatement statement = createDropStatement();
        statement.execute();
        statement.close();
    }

    /**
     * A DELETE without WHERE, so the table stays and only its rows go.
     */
    public SQLiteStatement createDropStatement() {
        return getDb().compileStatement("DELETE FROM NEWSPAPER");
    }

    public SQLiteStatement createInsertStatement(NewspaperNews news) {
        // The 14 placeholders, the 14 columns and the 14 bound values must stay in the same order;
        // enum fields are bound as objects and enumValue reads them back by their enum type.
        return compile("INSERT INTO NEWSPAPER (NEWS_ID,ACTIVE,CATEGORY,TYPE,DAYS,COUNTRY_ONE_ID,COUNTRY_TWO_ID," +
                        "MILITARY_GOODS_TYPE,FOSSIL_GOODS_TYPE,DOMESTIC_GOODS_TYPE,PEACE_TREATY_DATE,GOODS_AMOUNT," +
                        "MILITARY_LAW_TYPE,ECONOMIC_LAW_TYPE) VALUES (" + placeholders(14) + ")",
                news.getNewsId(), news.getActive(), news.getCategory(), news.getType(), news.getDays(),
                news.getCountryOneId(), news.getCountryTwoId(), news.getMilitaryGoodsType(),
                news.getFossilGoodsType(), news.getDomesticGoodsType(), news.getPeaceTreatyDate(),
                news.getGoodsAmount(), news.getMilitaryLawType(), news.getEconomicLawType());
    }
}
