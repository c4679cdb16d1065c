/*
 * Stores in-game messages in SQLite and rebuilds them. Each message is one MESSAGES row plus child
 * rows keyed by MESSAGE_ID in three tables: MESSAGES_WITH_LOSSES (unit losses per side),
 * MESSAGES_SPIES_SUCCEED (spy report items) and MESSAGE_WAR_REWARD (war outcome details). save
 * writes the parent row first and then the child rows that fit the message's subclass. load reads
 * each parent row, picks a Message subclass from TYPE, copies the shared columns, and then calls
 * the loadFor overloads and loadRewardMessage to attach child data. createInsertStatement writes
 * absent values as empty text (or "0" for bandits) and load turns them back into null, so both
 * sides must keep the same conventions; delete and dropTable clear the same four tables.
 */
package com.garvavo.modernage.repository;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.BanditType;
import com.garvavo.modernage.enums.DecisionType;
import com.garvavo.modernage.enums.EpidemyMeasureType;
import com.garvavo.modernage.enums.EpidemyType;
import com.garvavo.modernage.enums.MeetingsType;
import com.garvavo.modernage.enums.MessageCategory;
import com.garvavo.modernage.enums.MessageType;
import com.garvavo.modernage.messages.AttackMessage;
import com.garvavo.modernage.messages.BuyWarMessage;
import com.garvavo.modernage.messages.DesertionMessage;
import com.garvavo.modernage.messages.EpidemyMessage;
import com.garvavo.modernage.messages.HelpFromBotMessage;
import com.garvavo.modernage.messages.HelpGoldMessage;
import com.garvavo.modernage.messages.HelpResourcesMessage;
import com.garvavo.modernage.messages.HelpWarMessage;
import com.garvavo.modernage.messages.InfoMessage;
import com.garvavo.modernage.messages.LowRelationsMessage;
import com.garvavo.modernage.messages.MeetingNewMessage;
import com.garvavo.modernage.messages.MeetingResultMessage;
import com.garvavo.modernage.messages.Message;
import com.garvavo.modernage.messages.MessageDisaster;
import com.garvavo.modernage.messages.MessageWithLosses;
import com.garvavo.modernage.messages.NonaggressionApprovedMessage;
import com.garvavo.modernage.messages.NonaggressionCancelRelationMessage;
import com.garvavo.modernage.messages.NonaggressionCancelTermMessage;
import com.garvavo.modernage.messages.NonaggressionDeniedMessage;
import com.garvavo.modernage.messages.NonaggressionOfferMessage;
import com.garvavo.modernage.messages.NuclearWarfareMessage;
import com.garvavo.modernage.messages.RiotMessage;
import com.garvavo.modernage.messages.RulersDayMessage;
import com.garvavo.modernage.messages.SaboteursFailedMessage;
import com.garvavo.modernage.messages.SaboteursSucceedMessage;
import com.garvavo.modernage.messages.SeparatismMessage;
import com.garvavo.modernage.messages.SpiesFailedMessage;
import com.garvavo.modernage.messages.SpiesSucceedMessage;
import com.garvavo.modernage.messages.TradeAgreementApprovedMessage;
import com.garvavo.modernage.messages.TradeAgreementDeniedMessage;
import com.garvavo.modernage.messages.TradeAgreementMessage;
import com.garvavo.modernage.messages.TradeOfferMessage;
import com.garvavo.modernage.messages.VolunteersMessage;
import com.garvavo.modernage.messages.WarAlreadyAnnexedMessage;
import com.garvavo.modernage.messages.WarLoseMessage;
import com.garvavo.modernage.messages.WarWinMessage;
import com.garvavo.modernage.messages.WarningFoodMessage;
import com.garvavo.modernage.messages.WarningRatingMessage;
import com.garvavo.modernage.models.DomesticResources;
import com.garvavo.modernage.models.MilitaryResources;
import com.garvavo.modernage.models.SpyReportItem;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Relies on the inherited getCursor, closeCursor, getDb and deleteInTransactionById for every
 * query. Each method here that opens a cursor closes it after its read loop.
 */
public class MessagesRepository extends DatabaseRepositoryImpl {

    /**
     * Builds one Message per MESSAGES row in cursor order. It returns null, not an empty list,
     * when getCursor gives no cursor, while the child loaders return empty collections in that
     * case, so callers see two different empty results. Each row can trigger further queries: a
     * MessageWithLosses row alone adds three.
     */
    public List<Message> load() {
        Cursor cursor = getCursor("SELECT * FROM MESSAGES", null);

        if (cursor == null) {
            return null;
        }

        // Collections.synchronizedList makes single add/get calls lock on the list, but iterating
        // it from another thread still needs a synchronized block on the list itself.
        List<Message> list = Collections.synchronizedList(new ArrayList<>());
        Message message;

        // Column positions are looked up once, before the loop. loadRewardMessage guards some of
        // its columns against the -1 that getColumnIndex gives for a missing column; this method
        // does not, so each listed column is expected in MESSAGES.
        int indexMessageId          = cursor.getColumnIndex("MESSAGE_ID");
        int indexCategory           = cursor.getColumnIndex("CATEGORY");
        int indexType               = cursor.getColumnIndex("TYPE");
        int indexDay                = cursor.getColumnIndex("DAY");
        int indexMonth              = cursor.getColumnIndex("MONTH");
        int indexYear               = cursor.getColumnIndex("YEAR");
        int indexCountryId          = cursor.getColumnIndex("COUNTRY_ID");
        int indexCountryName        = cursor.getColumnIndex("COUNTRY_NAME");
        int indexRead               = cursor.getColumnIndex("READ");
        int indexDecision           = cursor.getColumnIndex("DECISION");
        int indexObsolete           = cursor.getColumnIndex("OBSOLETE");
        int indexTargetCountryId    = cursor.getColumnIndex("TARGET_COUNTRY_ID");
        int indexTargetCountryName  = cursor.getColumnIndex("TARGET_COUNTRY_NAME");
        int indexAmount             = cursor.getColumnIndex("AMOUNT");
        int indexCost               = cursor.getColumnIndex("COST");
        int indexEpidemyType        = cursor.getColumnIndex("EPIDEMY_TYPE");
        int indexMeasureType        = cursor.getColumnIndex("EPIDEMY_MEASURE_TYPE");
        int indexResType            = cursor.getColumnIndex("RES_TYPE");
        int indexArmyUnitType       = cursor.getColumnIndex("ARMY_UNIT_TYPE");
        int indexMeetingId          = cursor.getColumnIndex("MEETING_ID");
        int indexMeetingType        = cursor.getColumnIndex("MEETING_TYPE");
        int indexSaved              = cursor.getColumnIndex("SAVED");
        int indexDead               = cursor.getColumnIndex("DEAD");
        int indexCaravanId          = cursor.getColumnIndex("CARAVAN_ID");
        int indexMbrAmount          = cursor.getColumnIndex("MBR_AMOUNT");
        int indexInvasionId         = cursor.getColumnIndex("INVASION_ID");
        int indexPriceForType       = cursor.getColumnIndex("PRICE_FOR_TYPE");
        int indexBanditsType        = cursor.getColumnIndex("BANDITS_TYPE");
        int indexAllyCountryId      = cursor.getColumnIndex("ALLY_COUNTRY_ID");

        while (cursor.moveToNext()) {
            // The TYPE text is parsed back into the enum that createInsertStatement wrote with
            // String.valueOf(message.type). The switch then only chooses which subclass to
            // instantiate, and several types share one: WAR_WIN, WAR_WIN_DEFENCE and ROB_RESOURCES
            // all become a WarWinMessage while keeping their own value in message.type.
            MessageType type = MessageType.fromString(cursor.getString(indexType));
            switch (type) {
                case MEETING_RESULT:
                    message = new MeetingResultMessage();
                    break;
                case MEETING_NEW:
                    message = new MeetingNewMessage();
                    break;
                case SEPARATISM:
                    message = new SeparatismMessage();
                    break;
                case WAR_WIN:
                case WAR_WIN_DEFENCE:
                case ROB_RESOURCES:
                    message = new WarWinMessage();
                    break;
                case WAR_LOSE:
                case WAR_LOSE_DEFENCE:
                case WAR_LOSE_PLUNDER:
                    message = new WarLoseMessage();
                    break;
                case VOLUNTEERS:
                    message = new VolunteersMessage();
                    break;
                case RIOT:
                    message = new RiotMessage();
                    break;
                case BUY_WAR:
                    message = new BuyWarMessage();
                    break;
                case NONAGGRESSION_APPROVE:
                    message = new NonaggressionApprovedMessage();
                    break;
                case NONAGGRESSION_DENY:
                    message = new NonaggressionDeniedMessage();
                    break;
                case NONAGGRESSION_CANCEL_RELATION:
                    message = new NonaggressionCancelRelationMessage();
                    break;
                case NONAGGRESSION_CANCEL_TERM:
                    message = new NonaggressionCancelTermMessage();
                    break;
                case ATTACK:
                    message = new AttackMessage();
                    break;
                case WAR_ALREADY_ANNEXED:
                    message = new WarAlreadyAnnexedMessage();
                    break;
                case SPIES_SUCCEED:
                    message = new SpiesSucceedMessage();
                    break;
                case SPIES_FAILED:
                    message = new SpiesFailedMessage();
                    break;
                case SABOTEURS_SUCCEED:
                    message = new SaboteursSucceedMessage();
                    break;
                case SABOTEURS_FAILED:
                    message = new SaboteursFailedMessage();
                    break;
                case WARNING_RATING:
                    message = new WarningRatingMessage();
                    break;
                // WARNING_TAXES reuses WarningFoodMessage; only the stored type tells the two
                // apart.
                case WARNING_FOOD:
                case WARNING_TAXES:
                    message = new WarningFoodMessage();
                    break;
                case RULERS_DAY:
                    message = new RulersDayMessage();
                    break;
                case EPIDEMY:
                    message = new EpidemyMessage();
                    break;
                case HELP_GOLD:
                    message = new HelpGoldMessage();
                    break;
                case TRADE_OFFER:
                    message = new TradeOfferMessage();
                    break;
                case NONAGGRESSION_OFFER:
                    message = new NonaggressionOfferMessage();
                    break;
                case HELP_WAR:
                    message = new HelpWarMessage();
                    break;
                case TRADE_AGREEMENT:
                    message = new TradeAgreementMessage();
                    break;
                case TRADE_AGREEMENT_APPROVE:
                    message = new TradeAgreementApprovedMessage();
                    break;
                case TRADE_AGREEMENT_DENY:
                    message = new TradeAgreementDeniedMessage();
                    break;
                case NUCLEAR_WARFARE_ATTACK:
                case NUCLEAR_WARFARE_COUNTER_ATTACK:
                    message = new NuclearWarfareMessage();
                    break;
                // All seven disaster types share MessageDisaster and are told apart by
                // message.type.
                case DISASTER_DROUGHT:
                case DISASTER_RADIOACTIVE_INFECTION:
                case DISASTER_VOLCANIC_ERUPTIONS:
                case DISASTER_FOREST_FIRES:
                case DISASTER_EARTHQUAKES:
                case DISASTER_TSUNAMI:
                case DISASTER_FLOODS:
                    message = new MessageDisaster();
                    break;
                // These eight types all load as InfoMessage; only the stored type distinguishes
                // them.
                case MILITARY_INFO:
                case MISSIONARY_WORK:
                case INSURRECTION:
                case DEFENSIVE_ALLIANCE:
                case RESEARCH_CONTRACT:
                case ALLIED_ARMIES_DONE:
                case CARAVAN_ATTACK:
                case IDEOLOGY_CAMPAIGN:
                    message = new InfoMessage();
                    break;
                // ALLIED_ARMY gets the MessageWithLosses class itself, so the losses block below
                // fills its three casualty maps.
                case ALLIED_ARMY:
                    message = new MessageWithLosses();
                    break;
                case WARNING_LOW_RELATIONS:
                    message = new LowRelationsMessage();
                    break;
                case DESERTION:
                    message = new DesertionMessage();
                    break;
                case HELP_FROM_BOT:
                    message = new HelpFromBotMessage();
                    break;
                // Every MessageType not named in a case above becomes a HelpResourcesMessage.
                default:
                    message = new HelpResourcesMessage();
            }

            // The shared fields are filled the same way for every subclass, after construction, so
            // subclass constructors cannot see them.
            message.messageId = cursor.getInt(indexMessageId);
            message.category = MessageCategory.fromString(cursor.getString(indexCategory));
            message.type = type;
            message.countryId = cursor.getInt(indexCountryId);
            message.countryName = cursor.getString(indexCountryName);
            message.decision = DecisionType.fromString(cursor.getString(indexDecision));
            // Flags are stored as "1"/"0" text by createInsertStatement; any value other than 1
            // reads as false.
            message.obsolete = cursor.getInt(indexObsolete) == 1;
            message.read = cursor.getInt(indexRead) == 1;
            message.targetCountryId = cursor.getInt(indexTargetCountryId);
            message.targetCountryName = cursor.getString(indexTargetCountryName);
            // Empty text is the stored form of a null amount, because createInsertStatement writes
            // "" for null, so it maps back to null. Any other text must parse as a BigDecimal,
            // e.g. "250.75". The following optional columns use the same convention.
            message.amount = cursor.getString(indexAmount).isEmpty()
                    ? null
                    : new BigDecimal(cursor.getString(indexAmount));
            message.cost = cursor.getString(indexCost).isEmpty()
                    ? null
                    : new BigDecimal(cursor.getString(indexCost));
            message.epidemyType = cursor.getString(indexEpidemyType).isEmpty()
                    ? null
                    : EpidemyType.fromString(cursor.getString(indexEpidemyType));
            message.epidemyMeasureType = cursor.getString(indexMeasureType).isEmpty()
                    ? null
                    : EpidemyMeasureType.fromString(cursor.getString(indexMeasureType));
            // resType stays as text; empty text becomes null, as with the other optional columns.
            message.resType = cursor.getString(indexResType).isEmpty()
                    ? null
                    : cursor.getString(indexResType);
            message.armyUnitType = cursor.getString(indexArmyUnitType).isEmpty()
                    ? null
                    : ArmyUnitType.fromString(cursor.getString(indexArmyUnitType));
            // meetingType has no empty-text check, so its text goes straight to
            // MeetingsType.fromString. This matches save, which writes String.valueOf(meetingType)
            // unconditionally.
            message.meetingId = cursor.getInt(indexMeetingId);
            message.meetingType = MeetingsType.fromString(cursor.getString(indexMeetingType));
            // SAVED and DEAD are parsed as BigInteger, so they must be whole-number text: "1500"
            // loads, but "1500.0" throws NumberFormatException.
            message.saved = cursor.getString(indexSaved).isEmpty()
                    ? null
                    : new BigInteger(cursor.getString(indexSaved));
            message.dead = cursor.getString(indexDead).isEmpty()
                    ? null
                    : new BigInteger(cursor.getString(indexDead));
            message.caravanId = cursor.getInt(indexCaravanId);
            message.mbrAmount = cursor.getLong(indexMbrAmount);
            message.invasionId = cursor.getInt(indexInvasionId);
            // PRICE_FOR_TYPE has no empty check. It holds the String.valueOf text of a double,
            // e.g. "2.5", which Double.valueOf parses back to the same value.
            message.priceForType = Double.valueOf(cursor.getString(indexPriceForType));
            // "0" is the sentinel that save writes for a null banditsType. BanditType.valueOf
            // needs the exact constant name, which save supplies through banditsType.toString() as
            // long as that returns the name.
            message.banditsType = cursor.getString(indexBanditsType).equals("0")
                    ? null
                    : BanditType.valueOf(cursor.getString(indexBanditsType));
            message.allyCountryId = cursor.getInt(indexAllyCountryId);

            // Uses the java.util.Date (year, month, day) constructor, whose year counts from 1900
            // and month from 0. save writes getYear(), getMonth() and getDate(), which use the
            // same offsets, so the calendar day round-trips with the time set to midnight.
            message.date = new Date(cursor.getInt(indexYear), cursor.getInt(indexMonth),
                    cursor.getInt(indexDay));

            // The player codes match those save writes: 1 for the player's own casualties, 0 for
            // the other country and 2 for the allied army. Each loadFor call is its own query, so
            // a group with no rows simply gives an empty map.
            if (message instanceof MessageWithLosses) {
                MessageWithLosses messageWithLosses = (MessageWithLosses) message;
                messageWithLosses.playerCasualties = loadFor(message.messageId, 1);
                messageWithLosses.countryCasualties = loadFor(message.messageId, 0);
                messageWithLosses.alliedArmyCasualties = loadFor(message.messageId, 2);
            }
            // Spy report rows are loaded by message id alone.
            if (message instanceof SpiesSucceedMessage) {
                ((SpiesSucceedMessage) message).report = loadFor(message.messageId);
            }

            // This runs after banditsType and caravanId are set above, because loadRewardMessage
            // reads both in its condition for filling reward fields.
            if (message instanceof WarWinMessage) {
                loadRewardMessage((WarWinMessage) message);
            }

            // Desertion losses are read from MESSAGES_WITH_LOSSES under player code 1, the code
            // save uses when writing them.
            if (message instanceof DesertionMessage) {
                ((DesertionMessage) message).setDesertionLoses(loadFor(message.messageId, 1));
            }

            list.add(message);
        }

        // The cursor is closed only after every row and its child queries are read. An empty table
        // gives an empty list, not null.
        closeCursor(cursor);
        return list;
    }

    /**
     * Returns the spy report rows for one message in cursor order; empty when there is no row
     * (getCursor gives no cursor then). Each AMOUNT must be valid BigDecimal text.
     */
    public List<SpyReportItem> loadFor(int messageId) {
        // The list is created before the query so that the no-cursor case can return it empty.
        List<SpyReportItem> spiesSucceed = new ArrayList<>();

        // messageId is an int, so the concatenated SQL text contains only its numeric form.
        Cursor cursor = getCursor("SELECT * FROM MESSAGES_SPIES_SUCCEED WHERE MESSAGE_ID = " + messageId, null);

        if (cursor == null) {
            return spiesSucceed;
        }

        SpyReportItem spiesSucceedMessage;
        int indexType  = cursor.getColumnIndex("TYPE");
        int indexPower  = cursor.getColumnIndex("POWER");
        int indexAmount = cursor.getColumnIndex("AMOUNT");

        while (cursor.moveToNext()) {
            spiesSucceedMessage = new SpyReportItem();
            // TYPE is kept as raw text, while POWER is read as an int.
            spiesSucceedMessage.type = cursor.getString(indexType);
            spiesSucceedMessage.power = cursor.getInt(indexPower);
            // AMOUNT comes from String.valueOf(BigDecimal) in the matching insert, which may use
            // exponent form such as "1E+3". The BigDecimal constructor accepts that form, so both
            // value and scale round-trip.
            spiesSucceedMessage.amount = new BigDecimal(cursor.getString(indexAmount));
            spiesSucceed.add(spiesSucceedMessage);
        }
        closeCursor(cursor);
        return spiesSucceed;
    }

    /**
     * Returns one unit-type-to-amount map for the given PLAYER code. A later row with the same
     * unit type replaces the earlier one. AMOUNT must be integer text, so "120" loads but "1.5"
     * throws. Empty when there is no row.
     */
    public HashMap<ArmyUnitType, BigInteger> loadFor(int messageId, int player) {
        // Both parameters are ints concatenated into the SQL, so the filter selects one player
        // group of one message.
        Cursor cursor = getCursor("SELECT * FROM MESSAGES_WITH_LOSSES WHERE MESSAGE_ID = " + messageId + " AND PLAYER = " + player, null);

        HashMap<ArmyUnitType, BigInteger> hashMap = new HashMap<>();

        if (cursor == null) {
            return hashMap;
        }

        int indexType = cursor.getColumnIndex("TYPE");
        int indexAmount = cursor.getColumnIndex("AMOUNT");

        while (cursor.moveToNext()) {
            // Keys go through ArmyUnitType.fromString, the reverse of the String.valueOf(type)
            // text that save writes in the TYPE column.
            hashMap.put(ArmyUnitType.fromString(cursor.getString(indexType)), new BigInteger(cursor.getString(indexAmount)));
        }

        closeCursor(cursor);
        return hashMap;
    }

    /**
     * Copies the MESSAGE_WAR_REWARD row for this message into the WarWinMessage. With several
     * matching rows, each is applied in order and the last one's values win; with none, the
     * message keeps its defaults.
     */
    private void loadRewardMessage(WarWinMessage messageWarWin) {
        Cursor cursor = getCursor("SELECT * FROM MESSAGE_WAR_REWARD WHERE MESSAGE_ID = " + messageWarWin.messageId, null);

        if (cursor == null) {
            return;
        }

        int indexBattleWithBandits            = cursor.getColumnIndex("BATTLE_WITH_BANDITS");
        int indexIsAnnexation                 = cursor.getColumnIndex("IS_ANNEXATION");
        int indexPopulationAmountText         = cursor.getColumnIndex("POPULATION_AMOUNT_TEXT");
        int indexGoldReward                   = cursor.getColumnIndex("GOLD_REWARD");
        int indexGemsReward                   = cursor.getColumnIndex("GEMS_REWARD");
        int indexHelmets                      = cursor.getColumnIndex("HELMETS");
        int indexHorses                       = cursor.getColumnIndex("HORSES");

        while (cursor.moveToNext()) {
            // These three columns are read for every row, whether or not the reward columns exist.
            messageWarWin.isBattleAgainstBandits = cursor.getInt(indexBattleWithBandits) == 1;
            messageWarWin.isAnnexation = cursor.getInt(indexIsAnnexation) == 1;
            messageWarWin.populationAmountString = cursor.getString(indexPopulationAmountText);
            // Reward columns may be absent in older databases
            if (messageWarWin.banditsType != null &&
                    indexGoldReward != -1 && indexHelmets != -1 && indexHorses != -1 &&
                    messageWarWin.caravanId == 0 &&
                    cursor.getString(indexHelmets) != null && cursor.getString(indexHorses) != null) {
                // Reached only for a bandit battle (banditsType set) not tied to a caravan
                // (caravanId 0), with the gold, helmet and horse columns present and the helmet
                // and horse text non-null. Gold stays as text, while gems are read as an int.
                messageWarWin.goldReward = cursor.getString(indexGoldReward);
                messageWarWin.gemsReward = cursor.getInt(indexGemsReward);

                // The new resource objects get only the helmet and horse amounts set from this
                // row.
                MilitaryResources militaryResources = new MilitaryResources();
                militaryResources.setHelmets(new BigDecimal(cursor.getString(indexHelmets)));
                messageWarWin.militaryResources = militaryResources;

                DomesticResources domesticResources = new DomesticResources();
                domesticResources.setHorses(new BigDecimal(cursor.getString(indexHorses)));
                messageWarWin.domesticResources = domesticResources;
            }
        }
        closeCursor(cursor);
    }

    /**
     * Writes the message and its child rows, each through DatabaseHelper.save with its own
     * statement. A null message is ignored. messageId must already be set, since every child row
     * is keyed by it.
     */
    public void save(Message message) {
        if (message == null) {
            return;
        }

        // This runs before the insert statement is built, so anything storeLostResources changes
        // on the message becomes part of the saved row.
        if (message instanceof SeparatismMessage) {
            ((SeparatismMessage) message).storeLostResources();
        }

        // The MESSAGES row is written first. Child rows follow in this order: desertion losses,
        // casualties, war reward, spy report.
        SQLiteStatement insertMessage = createInsertStatement(message);
        DatabaseHelper.save(insertMessage);

        if (message instanceof DesertionMessage) {
            DesertionMessage desertionMessage = (DesertionMessage) message;
            // Desertion losses go into MESSAGES_WITH_LOSSES under player code 1, the same code
            // load uses to read them back through setDesertionLoses.
            for (Map.Entry<ArmyUnitType, BigInteger> entry : desertionMessage.getDesertionLoses().entrySet()) {
                insertMessage = createInsertStatement(String.valueOf(message.messageId), String.valueOf(entry.getKey()), "1", entry.getValue().toString());
                DatabaseHelper.save(insertMessage);
            }
        }

        if (message instanceof MessageWithLosses) {
            MessageWithLosses messageWithLosses = (MessageWithLosses) message;
            // Player casualties are written under code 1 for every message that passes this check,
            // DESERTION type included.
            for (ArmyUnitType type : messageWithLosses.playerCasualties.keySet()) {
                insertMessage = createInsertStatement(String.valueOf(message.messageId), String.valueOf(type), "1", String.valueOf(messageWithLosses.playerCasualties.get(type)));
                DatabaseHelper.save(insertMessage);
            }
            // For a DESERTION-type message only the code-1 rows above are written. The country (0)
            // and allied (2) groups and the reward row are skipped.
            if (message.getType() != MessageType.DESERTION) {
                for (ArmyUnitType type : messageWithLosses.countryCasualties.keySet()) {
                    insertMessage = createInsertStatement(String.valueOf(message.messageId), String.valueOf(type), "0", String.valueOf(messageWithLosses.countryCasualties.get(type)));
                    DatabaseHelper.save(insertMessage);
                }
                // A null allied map is replaced with an empty one on the message itself. The loop
                // below then writes nothing, and the message leaves save with a non-null map.
                if (messageWithLosses.alliedArmyCasualties == null) {
                    messageWithLosses.alliedArmyCasualties = new HashMap<>();
                }
                for (ArmyUnitType type : messageWithLosses.alliedArmyCasualties.keySet()) {
                    insertMessage = createInsertStatement(String.valueOf(message.messageId), String.valueOf(type), "2", String.valueOf(messageWithLosses.alliedArmyCasualties.get(type)));
                    DatabaseHelper.save(insertMessage);
                }
                // This is the only path that writes a reward row: the message must pass the
                // MessageWithLosses check and must not have type DESERTION.
                if (message instanceof WarWinMessage) {
                    insertMessage = createInsertStatement((WarWinMessage) message);
                    DatabaseHelper.save(insertMessage);
                }
            }
        }

        // Each spy report item becomes one row. report is iterated directly, so it has to be
        // non-null; an empty report writes nothing.
        if (message instanceof SpiesSucceedMessage) {
            SpiesSucceedMessage spiesSucceed = (SpiesSucceedMessage) message;
            for (SpyReportItem spyReportItem : spiesSucceed.report) {
                insertMessage = createInsertStatement(message.messageId, spyReportItem);
                DatabaseHelper.save(insertMessage);
            }
        }

    }

    /**
     * Removes the parent row and the child rows for the id, with one deleteInTransactionById call
     * per table. This method adds no surrounding transaction of its own across the four calls.
     */
    @Override
    public void delete(int id) {
        deleteInTransactionById("DELETE FROM MESSAGES WHERE MESSAGE_ID = ?", id);
        deleteInTransactionById("DELETE FROM MESSAGES_SPIES_SUCCEED WHERE MESSAGE_ID = ?", id);
        deleteInTransactionById("DELETE FROM MESSAGES_WITH_LOSSES WHERE MESSAGE_ID = ?", id);
        deleteInTransactionById("DELETE FROM MESSAGE_WAR_REWARD WHERE MESSAGE_ID = ?", id);
    }

    /**
     * Empties all four message tables with DELETE statements; the tables themselves remain. Each
     * statement is compiled, executed and closed before the next is built.
     */
    @Override
    public void dropTable() {
        SQLiteStatement deleteAll = createDropStatement();
        deleteAll.execute();
        deleteAll.close();

        deleteAll = createDropStatementSuccesed();
        deleteAll.execute();
        deleteAll.close();

        deleteAll = createDropStatementLosses();
        deleteAll.execute();
        deleteAll.close();

        deleteAll = createDropStatementReward();
        deleteAll.execute();
        deleteAll.close();
    }

    /**
     * Builds the MESSAGES insert with 29 positional parameters. The array below must list values
     * in the same order as the column list, since ?1 through ?29 bind by position.
     */
    public SQLiteStatement createInsertStatement(Message message) {
        SQLiteStatement insert = getDb().compileStatement("INSERT INTO MESSAGES "
                + "(MESSAGE_ID,CATEGORY,TYPE,DAY,MONTH,YEAR,COUNTRY_ID,COUNTRY_NAME,READ,DECISION,OBSOLETE,TARGET_COUNTRY_ID,TARGET_COUNTRY_NAME,AMOUNT,COST,EPIDEMY_TYPE,EPIDEMY_MEASURE_TYPE,RES_TYPE,ARMY_UNIT_TYPE,MEETING_ID,MEETING_TYPE,SAVED,DEAD,CARAVAN_ID, MBR_AMOUNT, INVASION_ID, PRICE_FOR_TYPE,BANDITS_TYPE,ALLY_COUNTRY_ID ) VALUES "
                + "(?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12, ?13, ?14, ?15, ?16, ?17, ?18, ?19, ?20, ?21, ?22, ?23, ?24, ?25, ?26, ?27, ?28, ?29)");

        // Every value is bound as text. Nulls become "" for the optional numeric and enum fields
        // and "0" for banditsType, the forms that load maps back to null; booleans become "1"/"0".
        // The date is split with getDate(), getMonth() and getYear(), which load feeds back into
        // the Date constructor.
        insert.bindAllArgsAsStrings(new String[]{
                String.valueOf(message.messageId),
                String.valueOf(message.category),
                String.valueOf(message.type),
                String.valueOf(message.date.getDate()),
                String.valueOf(message.date.getMonth()),
                String.valueOf(message.date.getYear()),
                String.valueOf(message.countryId),
                String.valueOf(message.countryName),
                String.valueOf(message.read ? "1" : "0"),
                String.valueOf(message.decision),
                String.valueOf(!message.obsolete ? "0" : "1"),
                String.valueOf(message.targetCountryId),
                String.valueOf(message.targetCountryName),
                String.valueOf(message.amount == null ? "" : message.amount),
                String.valueOf(message.cost == null ? "" : message.cost),
                String.valueOf(message.epidemyType == null ? "" : message.epidemyType),
                String.valueOf(message.epidemyMeasureType == null ? "" : message.epidemyMeasureType),
                message.resType == null ? "" : message.resType,
                String.valueOf(message.armyUnitType == null ? "" : message.armyUnitType),
                String.valueOf(message.meetingId),
                String.valueOf(message.meetingType),
                String.valueOf(message.saved == null ? "" : message.saved),
                String.valueOf(message.dead != null ? message.dead : ""),
                String.valueOf(message.caravanId),
                String.valueOf(message.mbrAmount),
                String.valueOf(message.invasionId),
                String.valueOf(message.priceForType),
                String.valueOf(message.banditsType != null ? message.banditsType.toString() : "0"),
                String.valueOf(message.allyCountryId),
        });

        return insert;
    }

    /**
     * Builds one MESSAGES_SPIES_SUCCEED row. type is bound as is, and power and amount as their
     * String.valueOf text.
     */
    public SQLiteStatement createInsertStatement(int messageId, SpyReportItem spyReportItem) {
        SQLiteStatement insert = getDb().compileStatement("INSERT INTO MESSAGES_SPIES_SUCCEED "
                + "(MESSAGE_ID,TYPE,POWER,AMOUNT ) VALUES "
                + "(?1, ?2, ?3, ?4)");

        insert.bindAllArgsAsStrings(new String[]{
                String.valueOf(messageId),
                spyReportItem.type,
                String.valueOf(spyReportItem.power),
                String.valueOf(spyReportItem.amount),
        });

        return insert;
    }

    /**
     * Builds one MESSAGES_WITH_LOSSES row from text the caller has already formatted. player is
     * the group code, which this class's calls pass as "0", "1" or "2".
     */
    public SQLiteStatement createInsertStatement(String messageId, String type, String player, String amount) {
        SQLiteStatement insert = getDb().compileStatement("INSERT INTO MESSAGES_WITH_LOSSES "
                + "(MESSAGE_ID,TYPE,PLAYER,AMOUNT ) VALUES "
                + "(?1, ?2, ?3, ?4)");

        insert.bindAllArgsAsStrings(new String[]{
                messageId,
                type,
                player,
                amount,
        });

        return insert;
    }

    /**
     * Builds the MESSAGE_WAR_REWARD row with the bandit-battle and annexation flags as 1/0 and the
     * population text. No value is bound to GOLD_REWARD, GEMS_REWARD, HELMETS or HORSES here.
     */
    public SQLiteStatement createInsertStatement(WarWinMessage message) {
        SQLiteStatement insert = getDb().compileStatement("INSERT INTO MESSAGE_WAR_REWARD "
                + "(MESSAGE_ID, BATTLE_WITH_BANDITS,IS_ANNEXATION,POPULATION_AMOUNT_TEXT"
                + ") VALUES "
                + "(?1, ?2, ?3, ?4)");

        insert.bindAllArgsAsStrings(new String[]{
                String.valueOf(message.messageId),
                String.valueOf(message.isBattleAgainstBandits ? 1 : 0),
                String.valueOf(message.isAnnexation ? 1 : 0),
                String.valueOf(message.populationAmountString)
        });

        return insert;
    }

    /**
     * Compiles the statement but does not run it; the caller executes and closes it, as dropTable
     * does.
     */
    public SQLiteStatement createDropStatement() {
        return getDb().compileStatement("DELETE FROM MESSAGES");
    }

    /**
     * The same pattern for the three child tables, which dropTable runs in the order spy report,
     * losses, reward.
     */
    public SQLiteStatement createDropStatementSuccesed() { return getDb().compileStatement("DELETE FROM MESSAGES_SPIES_SUCCEED"); }
    public SQLiteStatement createDropStatementLosses() { return getDb().compileStatement("DELETE FROM MESSAGES_WITH_LOSSES"); }
    public SQLiteStatement createDropStatementReward() { return getDb().compileStatement("DELETE FROM MESSAGE_WAR_REWARD"); }

}
