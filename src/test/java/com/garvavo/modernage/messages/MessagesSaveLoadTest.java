/*
 * Checks that a message of every MessageType comes back from MessagesRepository with the same
 * field values it was saved with. A first pass saves a bare Message for each type under ids 1000
 * and up, loads them back to learn which subclass the repository builds for each type, and then
 * deletes them and checks they are gone. A second pass fills those loaded instances with fixed
 * values, including lists specific to each subclass. It adds each one through MessagesController
 * and takes a snapshot of its fields. After GameEngineController.executeUpdateToDB, every reloaded
 * message must give an identical snapshot. The test runs executeUpdateToDB between each batch of
 * writes and the load that follows it.
 */
package com.garvavo.modernage.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.garvavo.modernage.TestGame;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.MessagesController;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.BanditType;
import com.garvavo.modernage.enums.DecisionType;
import com.garvavo.modernage.enums.EpidemyMeasureType;
import com.garvavo.modernage.enums.EpidemyType;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.enums.MeetingsType;
import com.garvavo.modernage.enums.MessageCategory;
import com.garvavo.modernage.enums.MessageType;
import com.garvavo.modernage.models.SpyReportItem;
import com.garvavo.modernage.repository.MessagesRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A message of every type, raised through MessagesController, keeps its own fields through a save
 * and a load of MessagesRepository; a deleted message is gone.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h480dp-land-xhdpi")
public class MessagesSaveLoadTest {

    /** UI state, the deposits (kept in resType) and the bandit reward, which only cloud saves carry. */
    private static final List<String> NOT_STORED = Arrays.asList("opened", "checked", "lostFossilResources",
            "goldReward", "gemsReward", "militaryResources", "domesticResources");

    /**
     * The loop walks from the runtime class up through each superclass to Object, so inherited
     * fields such as those of MessageWithLosses are part of the snapshot.
     */
    private static Map<String, String> fields(Message message) throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        Map<String, String> map = new LinkedHashMap<>();
        for (Class<?> type = message.getClass(); type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                // Only public fields are read, so field.get needs no setAccessible. Fields named
                // in NOT_STORED are skipped.
                if (Modifier.isPublic(field.getModifiers()) && !Modifier.isStatic(field.getModifiers())
                        && !NOT_STORED.contains(field.getName())) {
                    // Each value is compared as its Jackson JSON text. For example, amount set to
                    // new BigDecimal("12.5") becomes 12.5, and a casualty map becomes a JSON
                    // object, so two snapshots match when their values serialize the same way.
                    map.put(field.getName(), mapper.writeValueAsString(field.get(message)));
                }
            }
        }
        return map;
    }

    /**
     * Loaded messages are keyed by messageId, so a later duplicate id replaces an earlier one.
     */
    private static Map<Integer, Message> load() {
        Map<Integer, Message> map = new HashMap<>();
        List<Message> list = new MessagesRepository().load();
        // A null list from the repository gives an empty map rather than an error.
        if (list != null) {
            for (Message message : list) map.put(message.messageId, message);
        }
        return map;
    }

    @Test
    public void everyMessageTypeKeepsItsFields() throws Exception {
        TestGame.start();
        MessagesController controller = MessagesController.getInstance();
        MessagesRepository repository = new MessagesRepository();
        // A plain row of each type tells which class the repository loads it as.
        MessageType[] types = MessageType.values();
        // Ids start at 1000, one per type. The delete check below treats any loaded id of 1000 or
        // more as one of these rows.
        for (int i = 0; i < types.length; i++) {
            Message plain = new Message();
            plain.messageId = 1000 + i;
            plain.type = types[i];
            plain.date = new Date(115, 2, 15);
            repository.save(plain);
        }
        GameEngineController.executeUpdateToDB();
        // These loaded instances become the messages of the second pass, so each one already has
        // the class the repository chose for its type.
        Map<Integer, Message> plain = load();
        for (int i = 0; i < types.length; i++) {
            repository.delete(1000 + i);
        }
        GameEngineController.executeUpdateToDB();
        // After the deletes are flushed, no loaded message may have an id of 1000 or more.
        assertTrue("deleted", load().keySet().stream().noneMatch(id -> id >= 1000));

        Map<Integer, Map<String, String>> saved = new HashMap<>();
        for (int i = 0; i < types.length; i++) {
            Message message = plain.get(1000 + i);
            // The assertion message is the type's name, so a type the repository fails to load can
            // be identified.
            assertNotNull(types[i].name(), message);
            // Without rows the lists load empty: the cloud save writes them back entry by entry.
            if (message instanceof MessageWithLosses) {
                MessageWithLosses losses = (MessageWithLosses) message;
                assertTrue(losses.playerCasualties.isEmpty() && losses.countryCasualties.isEmpty() && losses.alliedArmyCasualties.isEmpty());
            }
            if (message instanceof SpiesSucceedMessage) {
                assertTrue(((SpiesSucceedMessage) message).report.isEmpty());
            }
            // Every type gets the same common values, whether or not its class uses them.
            message.read = true;
            message.decision = DecisionType.AGREED;
            message.category = MessageCategory.MILITARY;
            message.meetingType = MeetingsType.NO_WARS;
            message.meetingId = 5;
            message.amount = new BigDecimal("12.5");
            message.cost = new BigDecimal(7);
            message.countryId = 2;
            message.targetCountryId = 3;
            message.allyCountryId = 4;
            message.countryName = "country_calderon";
            message.targetCountryName = "country_dunmark";
            message.resType = "QUARRY";
            message.epidemyType = EpidemyType.MEASLES;
            // values()[1] picks the second constant, so this enum needs at least two; the same
            // holds for BanditType below.
            message.epidemyMeasureType = EpidemyMeasureType.values()[1];
            message.armyUnitType = ArmyUnitType.ARCHER;
            message.invasionId = 6;
            message.banditsType = BanditType.values()[1];
            message.saved = BigInteger.valueOf(100);
            message.dead = BigInteger.valueOf(50);
            message.caravanId = 8;
            message.mbrAmount = 9;
            message.priceForType = 2.5;
            if (message instanceof MessageWithLosses) {
                MessageWithLosses losses = (MessageWithLosses) message;
                // The maps are wrapped in HashMap because the singleton maps cannot be changed.
                losses.playerCasualties = new HashMap<>(Collections.singletonMap(ArmyUnitType.SWORDSMAN, BigInteger.TEN));
                if (message.type != MessageType.DESERTION) {
                    // A desertion has only the player's losses.
                    losses.countryCasualties = new HashMap<>(Collections.singletonMap(ArmyUnitType.ARCHER, BigInteger.valueOf(20)));
                    losses.alliedArmyCasualties = new HashMap<>(Collections.singletonMap(ArmyUnitType.HORSEMAN, BigInteger.valueOf(5)));
                }
            }
            if (message instanceof WarWinMessage) {
                ((WarWinMessage) message).isBattleAgainstBandits = true;
                ((WarWinMessage) message).isAnnexation = true;
                ((WarWinMessage) message).populationAmountString = "1 200 000";
            }
            if (message instanceof SpiesSucceedMessage) {
                // A single report entry is enough to check that the report list survives the save.
                SpyReportItem item = new SpyReportItem();
                item.type = "SWORDSMAN";
                item.power = 3;
                item.amount = new BigDecimal(40);
                ((SpiesSucceedMessage) message).report = Collections.singletonList(item);
            }
            if (message instanceof SeparatismMessage) {
                // InvasionController sets the lost deposits before it adds the message.
                message.resType = null;
                ((SeparatismMessage) message).lostFossilResources = Arrays.asList(FossilBuildingType.IRON_MINE, FossilBuildingType.OIL_MINE);
            }
            // The message is saved through the controller, the same way the game adds its
            // messages.
            controller.addMessage(message);
            // The snapshot is taken after addMessage, so it includes anything addMessage wrote
            // into the message. For a SeparatismMessage, the reload must match it and also carry
            // IRON_MINE,OIL_MINE in resType.
            saved.put(message.messageId, fields(message));
        }
        GameEngineController.executeUpdateToDB();

        Map<Integer, Message> loaded = load();
        for (Map.Entry<Integer, Map<String, String>> entry : saved.entrySet()) {
            Message message = loaded.get(entry.getKey());
            // Equal maps mean every stored field came back with the same JSON text; the type's
            // name labels a failure.
            assertEquals(message.type.name(), entry.getValue(), fields(message));
        }
        for (Message message : loaded.values()) {
            if (message instanceof SeparatismMessage) {
                // The lost deposits, which are not compared as a field, reload joined with commas
                // into resType in the order they were set.
                assertEquals("IRON_MINE,OIL_MINE", message.resType);
            }
        }
    }
}
