/*
 * Stores Caravan entities in the CARAVAN table of a SQLite database. Trade goods are kept as
 * decimal text columns and split into military, fossil and domestic resource groups. listAll
 * parses those columns back into BigDecimal values grouped into the three resource objects.
 * createInsertStatement flattens the same fields into thirty-nine bound text arguments, and save
 * hands the result to DatabaseHelper.save. deleteInTransaction removes one caravan by its id
 * through the inherited deleteInTransactionById. Columns are read by name but written by position,
 * so the insert's column list and the argument array must stay aligned.
 */
package com.garvavo.modernage.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garvavo.modernage.models.Caravan;
import com.garvavo.modernage.models.DomesticResources;
import com.garvavo.modernage.models.FossilResources;
import com.garvavo.modernage.models.MilitaryResources;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CaravanRepository extends DatabaseRepositoryImpl {

    @Override
    public List<Caravan> listAll() {
        List<Caravan> caravanList = new ArrayList<>();

        Cursor cursor = getCursor("SELECT * FROM CARAVAN", null);
        if (cursor == null) {
            // A null cursor gives null instead of an empty list, so callers must check for it.
            return null;
        }

        // Each index is looked up once by name before the loop; a missing column gives -1, and
        // reading that index fails on the first row.
        int columnCaravanId = cursor.getColumnIndex("CARAVAN_ID");
        int columnIsTrade = cursor.getColumnIndex("IS_TRADE");
        int columnCountryId = cursor.getColumnIndex("COUNTRY_ID");
        int columnInvasionId = cursor.getColumnIndex("INVASION_ID");
        int columnDaysLeft = cursor.getColumnIndex("DAYS_LEFT");
        int columnDaysLeftToCheck = cursor.getColumnIndex("DAYS_LEFT_TO_CHECK");
        int columnTotalDays = cursor.getColumnIndex("TOTAL_DAYS");
        int columnAttackType = cursor.getColumnIndex("ATTACK_TYPE");
        int columnPriceForType = cursor.getColumnIndex("PRICE_FOR_TYPE");
        int columnGoldResources = cursor.getColumnIndex("GOLD");
        int columnGems = cursor.getColumnIndex("GEMS");
        int columnBows = cursor.getColumnIndex("BOWS");
        int columnHelmets = cursor.getColumnIndex("HELMETS");
        int columnShields = cursor.getColumnIndex("SHIELDS");
        int columnShips = cursor.getColumnIndex("SHIPS");
        int columnSpears = cursor.getColumnIndex("SPEARS");
        int columnSwords = cursor.getColumnIndex("SWORDS");
        int columnIron = cursor.getColumnIndex("IRON");
        int columnCopper = cursor.getColumnIndex("COPPER");
        int columnPlumbum = cursor.getColumnIndex("PLUMBUM");
        int columnWood = cursor.getColumnIndex("WOOD");
        int columnStone = cursor.getColumnIndex("STONE");
        int columnOil = cursor.getColumnIndex("OIL");
        int columnAluminum = cursor.getColumnIndex("ALUMINUM");
        int columnRubber = cursor.getColumnIndex("RUBBER");
        int columnUranium = cursor.getColumnIndex("URANIUM");
        int columnSalt = cursor.getColumnIndex("SALT");
        int columnClothes = cursor.getColumnIndex("CLOTHES");
        int columnHats = cursor.getColumnIndex("HATS");
        int columnFur = cursor.getColumnIndex("FUR");
        int columnBread = cursor.getColumnIndex("BREAD");
        int columnMeat = cursor.getColumnIndex("MEAT");
        int columnWheat = cursor.getColumnIndex("WHEAT");
        int columnHorses = cursor.getColumnIndex("HORSES");
        int columnCows = cursor.getColumnIndex("COWS");
        int columnIncense = cursor.getColumnIndex("INCENSE");
        int columnSheeps = cursor.getColumnIndex("SHEEPS");
        int columnFlour = cursor.getColumnIndex("FLOUR");
        int columnBindToMessage = cursor.getColumnIndex("BIND_TO_MESSAGE");

        while (cursor.moveToNext()) {
            Caravan caravan = new Caravan();
            caravan.setCaravanId(cursor.getInt(columnCaravanId));
            caravan.setIsTrade(cursor.getInt(columnIsTrade));
            caravan.setCountryId(cursor.getInt(columnCountryId));
            caravan.setInvasionId(cursor.getInt(columnInvasionId));
            caravan.setDaysLeft(cursor.getInt(columnDaysLeft));
            caravan.setDaysLeftToCheck(cursor.getInt(columnDaysLeftToCheck));
            caravan.setTotalDays(cursor.getInt(columnTotalDays));
            caravan.setAttackType(cursor.getInt(columnAttackType));

            // The price is parsed through BigDecimal and then narrowed to double, so stored text
            // such as "12.50" becomes 12.5; a null or non-numeric column throws here.
            caravan.setPriceForType(new BigDecimal(cursor.getString(columnPriceForType)).doubleValue());
            // Gold and gems stay as raw text and are not parsed.
            caravan.setGoldResources(cursor.getString(columnGoldResources));
            caravan.setGems(cursor.getString(columnGems));

            MilitaryResources militaryResources = new MilitaryResources();
            // Each resource column must hold decimal text: new BigDecimal throws
            // NullPointerException on a null column and NumberFormatException on anything
            // non-numeric, and either aborts the whole listing.
            militaryResources.setBows(new BigDecimal(cursor.getString(columnBows)));
            militaryResources.setHelmets(new BigDecimal(cursor.getString(columnHelmets)));
            militaryResources.setShields(new BigDecimal(cursor.getString(columnShields)));
            militaryResources.setShips(new BigDecimal(cursor.getString(columnShips)));
            militaryResources.setSpears(new BigDecimal(cursor.getString(columnSpears)));
            militaryResources.setSwords(new BigDecimal(cursor.getString(columnSwords)));
            caravan.setMilitaryResources(militaryResources);

            FossilResources fossilResources = new FossilResources();
            fossilResources.setIron(new BigDecimal(cursor.getString(columnIron)));
            fossilResources.setCopper(new BigDecimal(cursor.getString(columnCopper)));
            fossilResources.setPlumbum(new BigDecimal(cursor.getString(columnPlumbum)));
            fossilResources.setWood(new BigDecimal(cursor.getString(columnWood)));
            fossilResources.setStone(new BigDecimal(cursor.getString(columnStone)));
            fossilResources.setOil(new BigDecimal(cursor.getString(columnOil)));
            fossilResources.setAluminum(new BigDecimal(cursor.getString(columnAluminum)));
            fossilResources.setRubber(new BigDecimal(cursor.getString(columnRubber)));
            fossilResources.setUranium(new BigDecimal(cursor.getString(columnUranium)));
            caravan.setFossilResources(fossilResources);

            DomesticResources domesticResources = new DomesticResources();
            domesticResources.setSalt(new BigDecimal(cursor.getString(columnSalt)));
            domesticResources.setClothes(new BigDecimal(cursor.getString(columnClothes)));
            domesticResources.setHats(new BigDecimal(cursor.getString(columnHats)));
            domesticResources.setFur(new BigDecimal(cursor.getString(columnFur)));
            domesticResources.setBread(new BigDecimal(cursor.getString(columnBread)));
            domesticResources.setMeat(new BigDecimal(cursor.getString(columnMeat)));
            domesticResources.setWheat(new BigDecimal(cursor.getString(columnWheat)));
            domesticResources.setHorses(new BigDecimal(cursor.getString(columnHorses)));
            domesticResources.setCows(new BigDecimal(cursor.getString(columnCows)));
            domesticResources.setIncense(new BigDecimal(cursor.getString(columnIncense)));
            domesticResources.setSheeps(new BigDecimal(cursor.getString(columnSheeps)));
            domesticResources.setFlour(new BigDecimal(cursor.getString(columnFlour)));
            caravan.setDomesticResources(domesticResources);

            // Only a stored 1 counts as bound; 0 or any other value reads as false, matching the 1
            // or 0 written by createInsertStatement.
            boolean bindedToMessage = cursor.getInt(columnBindToMessage) == 1;
            caravan.setBindToMessage(bindedToMessage);

            caravanList.add(caravan);
        }
        closeCursor(cursor);
        return caravanList;
    }

    @Override
    public void deleteInTransaction(Object object) {
        // The argument must be a Caravan, or the cast throws ClassCastException; a null argument
        // fails at getCaravanId.
        Caravan caravan = (Caravan) object;
        deleteInTransactionById("DELETE FROM CARAVAN WHERE CARAVAN_ID = ?", caravan.getCaravanId());
    }

    public void save(Caravan entity) {
        // A null entity is ignored without touching the database.
        if (entity == null) return;

        SQLiteStatement statement = createInsertStatement(entity);
        DatabaseHelper.save(statement);
    }

    @Override
    public void dropTable() {
        SQLiteStatement statement = createDropStatement();
        statement.execute();
        statement.close();
    }

    public SQLiteStatement createInsertStatement(Caravan entity) {
        // The columns here are in a different order from the reads in listAll, and STONE comes
        // before WOOD. Only the pairing between this list and the argument array matters, since
        // listAll reads by name.
        SQLiteStatement statement = getDb().compileStatement(
                "INSERT INTO CARAVAN (CARAVAN_ID,DAYS_LEFT,DAYS_LEFT_TO_CHECK,TOTAL_DAYS,ATTACK_TYPE," +
                        "IS_TRADE,COUNTRY_ID,INVASION_ID," +
                        "PRICE_FOR_TYPE,GOLD,GEMS," +
                        "BOWS,HELMETS,SHIELDS,SHIPS,SPEARS,SWORDS," +
                        "IRON,COPPER,PLUMBUM,STONE, WOOD, OIL," +
                        "ALUMINUM, RUBBER, URANIUM, SALT," +
                        "CLOTHES,HATS,FUR,BREAD,MEAT,WHEAT,HORSES,COWS,INCENSE,SHEEPS,FLOUR," +
                        "BIND_TO_MESSAGE" +
                        " ) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12, ?13, ?14, ?15, ?16, ?17, ?18, ?19, ?20, ?21, " +
                        "?22, ?23, ?24, ?25, ?26, ?27, ?28, ?29, ?30, ?31, ?32, ?33, ?34, ?35, ?36," +
                        " ?37, ?38, ?39)");
        // bindAllArgsAsStrings binds element i to placeholder ?(i+1), so this array follows the
        // column list: for example ?9 is PRICE_FOR_TYPE, ?21 is STONE, ?22 is WOOD, and ?39 is
        // BIND_TO_MESSAGE.
        statement.bindAllArgsAsStrings(new String[]{
                String.valueOf(entity.getCaravanId()),
                String.valueOf(entity.getDaysLeft()),
                String.valueOf(entity.getDaysLeftToCheck()),
                String.valueOf(entity.getTotalDays()),
                String.valueOf(entity.getAttackType()),
                String.valueOf(entity.getIsTrade()),
                String.valueOf(entity.getCountryId()),
                String.valueOf(entity.getInvasionId()),
                String.valueOf(entity.getPriceForType()),
                entity.getGoldResources(),
                entity.getGems(),
                String.valueOf(entity.getMilitaryResources().getBows()),
                String.valueOf(entity.getMilitaryResources().getHelmets()),
                String.valueOf(entity.getMilitaryResources().getShields()),
                String.valueOf(entity.getMilitaryResources().getShips()),
                String.valueOf(entity.getMilitaryResources().getSpears()),
                String.valueOf(entity.getMilitaryResources().getSwords()),
                String.valueOf(entity.getFossilResources().getIron()),
                String.valueOf(entity.getFossilResources().getCopper()),
                String.valueOf(entity.getFossilResources().getPlumbum()),
                String.valueOf(entity.getFossilResources().getStone()),
                String.valueOf(entity.getFossilResources().getWood()),
                String.valueOf(entity.getFossilResources().getOil()),
                String.valueOf(entity.getFossilResources().getAluminum()),
                String.valueOf(entity.getFossilResources().getRubber()),
                String.valueOf(entity.getFossilResources().getUranium()),
                String.valueOf(entity.getDomesticResources().getSalt()),
                String.valueOf(entity.getDomesticResources().getClothes()),
                String.valueOf(entity.getDomesticResources().getHats()),
                String.valueOf(entity.getDomesticResources().getFur()),
                String.valueOf(entity.getDomesticResources().getBread()),
                String.valueOf(entity.getDomesticResources().getMeat()),
                String.valueOf(entity.getDomesticResources().getWheat()),
                String.valueOf(entity.getDomesticResources().getHorses()),
                String.valueOf(entity.getDomesticResources().getCows()),
                String.valueOf(entity.getDomesticResources().getIncense()),
                String.valueOf(entity.getDomesticResources().getSheeps()),
                String.valueOf(entity.getDomesticResources().getFlour()),
                String.valueOf(entity.isBindToMessage() ? 1 : 0)
        });
        // The statement is returned bound but not executed; running and closing it is left to the
        // caller.
        return statement;
    }

    public SQLiteStatement createDropStatement() {
        return getDb().compileStatement("DELETE FROM CARAVAN");
    }
}
