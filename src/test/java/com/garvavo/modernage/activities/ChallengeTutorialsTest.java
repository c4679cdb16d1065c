package com.garvavo.modernage.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Vector3;
import com.garvavo.modernage.R;
import com.garvavo.modernage.TestGame;
import com.garvavo.modernage.controllers.AnnexationController;
import com.garvavo.modernage.controllers.BanditsController;
import com.garvavo.modernage.controllers.CalendarController;
import com.garvavo.modernage.controllers.CountriesController;
import com.garvavo.modernage.controllers.EventController;
import com.garvavo.modernage.controllers.FossilBuildingController;
import com.garvavo.modernage.controllers.FossilResourcesController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.HighlightController;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.controllers.InvasionController;
import com.garvavo.modernage.controllers.MessagesController;
import com.garvavo.modernage.controllers.MissionsController;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.BanditType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.enums.MessageCategory;
import com.garvavo.modernage.enums.MessageType;
import com.garvavo.modernage.enums.MissionType;
import com.garvavo.modernage.messages.Message;
import com.garvavo.modernage.fragments.MapFragment;
import com.garvavo.modernage.libgdx.model.BanditsOnMap;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.Events;
import com.garvavo.modernage.models.Mission;
import com.garvavo.modernage.models.PlayerCountry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * A game where each situation of a tutorial challenge arises in turn: the challenge is listed on
 * the missions screen, starts from its row, is followed by tapping what its steps highlight, and
 * ends complete with its reward to collect.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h480dp-land-xhdpi")
public class ChallengeTutorialsTest extends TutorialWalker {

    /** Main menu row of production, as InteractiveController's PRODUCTION_INDEX. */
    private static final int PRODUCTION = 2;
    /** Main menu row of the army staff, as STAFF_INDEX. */
    private static final int STAFF = 11;

    @Test
    public void eachChallengeStartsFromItsRowAndEndsComplete() throws Exception {
        MainActivity main = TestGame.startNewGame();
        follow(main);
        // no country attacks the player unasked: the attack's challenge comes when the test brings it
        Events events = EventController.getInstance().getEvents();
        events.setAttacksCooldown(Integer.MAX_VALUE);
        events.setMinRelationAttacksCooldown(Integer.MAX_VALUE);
        events.setNoAnnexedAttacksCooldown(Integer.MAX_VALUE);

        // Electricity: plants built past what the power plants give.
        while (FossilResourcesController.getInstance().isElectricityEnough()) {
            FossilBuildingController.getInstance().buildBuilding(FossilBuildingType.QUARRY, 10);
        }
        start(MissionType.TUTORIAL_ELECTRICITY_DEFICIT);
        pictures("challenge-electricity-1");
        tap(item(R.id.emptyRecView, PRODUCTION, R.id.icon));
        pictures("challenge-electricity-2");
        tap(item(R.id.emptyRecView, FossilBuildingType.POWER_PLANT.ordinal(), R.id.buildButton));
        assertEquals(0, InteractiveController.getInstance().getStep());
        // power plants are built at once, for gems, in the dialog the step opened
        TestGame.tap(find(R.id.maxQuantity));
        TestGame.idle(1000);
        pictures("challenge-electricity-build");
        TestGame.tap(find(R.id.buildInstantLayout));
        TestGame.idle(1000);
        assertComplete(MissionType.TUTORIAL_ELECTRICITY_DEFICIT);

        // Terrorists: robbers gather and, some months later, set up their base in the land; the
        // player's army outnumbers them.
        PlayerCountry.getInstance().addArmyUnitByType(ArmyUnitType.SWORDSMAN, BigDecimal.valueOf(1_000_000));
        EventController.getInstance().setRobbersCoolDown(0);
        for (int d = 0; d < 400 && !BanditsController.getInstance().isRobbersHaveInfluence(); d++) {
            CalendarController.getInstance().nextDay();
        }
        start(MissionType.TUTORIAL_DESTROY_TERRORISTS);
        pictures("challenge-terrorists-1");
        tap(find(R.id.icRobbersInfluence));
        tapRobbersOnMap();
        pictures("challenge-terrorists-3");
        tap(find(R.id.yesButton));
        pictures("challenge-terrorists-4");
        // the army block is highlighted whole, to be gone through, with its attack button
        View attackButton = find(R.id.yesButton);
        boolean lit = false;
        for (Rect r : InteractiveController.getInstance().getDraggableViews()) {
            lit |= r.contains(rect(attackButton));
        }
        assertTrue("the army block is not highlighted", lit);
        touch(attackButton.getRootView(), rect(attackButton));
        assertEquals(0, InteractiveController.getInstance().getStep());
        for (int d = 0; d < 90 && !complete(MissionType.TUTORIAL_DESTROY_TERRORISTS); d++) {
            CalendarController.getInstance().nextDay();
        }
        assertComplete(MissionType.TUTORIAL_DESTROY_TERRORISTS);

        // Military production: the iron mines and the iron in store are lost, and the goods made of iron stop.
        FossilBuildingController.getInstance().removeAllBuilding(FossilBuildingType.IRON_MINE);
        PlayerCountry player = PlayerCountry.getInstance();
        player.addResourcesByType(FossilBuildingType.IRON_MINE, player.getResourcesByType(FossilBuildingType.IRON_MINE).negate());
        for (int d = 0; d < 30 && GameEngineController.getShared().getInt("TutorialMilitaryProduct", -1) < 0; d++) {
            CalendarController.getInstance().nextDay();
        }
        int row = GameEngineController.getShared().getInt("TutorialMilitaryProduct", -1);
        assertTrue("no military good stopped", row >= 0);
        start(MissionType.TUTORIAL_RESOURCES_DEFICIT);
        tap(item(R.id.emptyRecView, PRODUCTION, R.id.icon));
        pictures("challenge-resources-2");
        tap(item(R.id.emptyRecView, row, R.id.infoButton));
        // the good's info opens in the production tab's own dialog
        TestGame.savePicture(inTab(R.id.interNextEmbed).getRootView(), "challenge-resources-3");
        tap(inTab(R.id.interNextEmbed));
        TestGame.savePicture(inTab(R.id.interCloseEmbed).getRootView(), "challenge-resources-4");
        tap(inTab(R.id.interCloseEmbed));
        assertComplete(MissionType.TUTORIAL_RESOURCES_DEFICIT);

        // Attack: a country marches on the player, and its attack message comes in the military tab.
        for (Country c : CountriesController.getInstance().getCountryNonSort()) {
            if (InvasionController.getInstance().createAttackAgainstPlayer(c.getId(), 1)) {
                break;
            }
        }
        start(MissionType.TUTORIAL_UNDER_ATTACK);
        pictures("challenge-attack-1");
        tap(find(R.id.messagesButton));
        pictures("challenge-attack-2");
        List<Message> military = MessagesController.getInstance().getSortedMessagesForTab(MessageCategory.MILITARY, true);
        int attack = 0;
        while (military.get(attack).getType() != MessageType.ATTACK) {
            attack++;
        }
        tap(item(R.id.messagesRecView, attack, R.id.headerContainer));
        pictures("challenge-attack-3");
        tap(find(R.id.notificationButton));
        pictures("challenge-attack-4");
        tap(item(R.id.emptyRecView, HighlightController.getInstance().getAttackCampaignPosition(), R.id.row));
        assertComplete(MissionType.TUTORIAL_UNDER_ATTACK);

        // Annexed territory: a won country is annexed, and its unrest grows to a quarter.
        Country won = CountriesController.getInstance().getCountryNonSort().get(0);
        AnnexationController.getInstance().annexCountry(won, -1, -1);
        CountriesController.getInstance().deleteCountry(won.getId());
        TestGame.idle(600);
        ((DialogFragment) TestGame.shownDialog((FragmentActivity) current(), EventType.TROPHY.name())).dismiss();
        AnnexationController.getInstance().increaseTensity(won.getId(), 25);
        start(MissionType.TUTORIAL_ANNEXED_TERRITORIES);
        pictures("challenge-annexed-1");
        tap(item(R.id.emptyRecView, STAFF, R.id.icon));
        pictures("challenge-annexed-2");
        tap(find(R.id.freeCountry));
        pictures("challenge-annexed-3");
        tap(item(R.id.countriesRecView, 0, R.id.sendImage));
        pictures("challenge-annexed-4");
        tap(find(R.id.interNextEmbed));
        pictures("challenge-annexed-5");
        tap(item(R.id.rvMenuContainer, 6, R.id.itemContainer));
        pictures("challenge-annexed-6");
        tap(find(R.id.yesButton));
        assertComplete(MissionType.TUTORIAL_ANNEXED_TERRITORIES);

        // the missions screen offers each completed challenge's reward
        openMissions();
        pictures("challenge-missions");
        for (int i = 0; i < MissionsController.getInstance().getCompleteMissions().size(); i++) {
            ((RecyclerView) find(R.id.emptyRecView)).scrollToPosition(i);
            TestGame.idle(300);
            assertEquals(current().getString(R.string.missions_pick_up_reward),
                    ((TextView) item(R.id.emptyRecView, i, R.id.btnAction)).getText().toString());
        }
    }

    /**
     * The challenge takes the slot once the regular challenge in it is fulfilled; it is listed on
     * the missions screen, and its row's Tutorial button starts it on the main screen.
     */
    private void start(MissionType type) throws Exception {
        MissionsController missions = MissionsController.getInstance();
        for (Mission m : new ArrayList<>(missions.getChallengeMissions())) {
            if (!m.isTutorial()) {
                missions.checkMissionForCompletion(m.getMissionType(), m.getObjectType(), MissionsController.MISSION_CHALLENGE);
            }
        }
        TestGame.idle(500);
        openMissions();
        startFromRow(type);
    }

    /** The map shows the robbers and highlights them: a finger on them, inside the highlight. */
    private void tapRobbersOnMap() throws Exception {
        assertTrue(current() instanceof MapActivity);
        List<Rect> lit = InteractiveController.getInstance().getClickableViews();
        for (int i = 0; i < 100 && lit.isEmpty(); i++) {
            TestGame.idle(100);
            Thread.sleep(100);
        }
        pictures("challenge-terrorists-2");
        MapFragment map = null;
        for (Fragment f : ((FragmentActivity) current()).getSupportFragmentManager().getFragments()) {
            map = f instanceof MapFragment ? (MapFragment) f : map;
        }
        Camera camera = (Camera) field(field(map, "gdxMap"), "camera");
        for (BanditsOnMap robbers : BanditsController.getInstance().getBanditsOnMapList()) {
            Vector3 p = camera.project(new Vector3(robbers.getRectangle().x + robbers.getRectangle().width / 2,
                    robbers.getRectangle().y + robbers.getRectangle().height / 2, 0));
            Rect at = new Rect((int) p.x, (int) (Gdx.graphics.getHeight() - p.y), (int) p.x + 1, (int) (Gdx.graphics.getHeight() - p.y) + 1);
            if (robbers.getType() == BanditType.ROBBERS && lit.get(0).contains(at)) {
                touch(map.getView(), at);
                break;
            }
        }
        // the robbers' dialog opens, and the next step is shown over it
        for (int i = 0; i < 50 && (InteractiveController.getInstance().getStep() == 2 || lit.isEmpty()); i++) {
            TestGame.idle(100);
            Thread.sleep(100);
        }
        assertEquals(3, InteractiveController.getInstance().getStep());
    }

    /** The view with the id in a dialog that a fragment of the screen shows. */
    private static View inTab(int id) {
        for (Fragment tab : ((FragmentActivity) current()).getSupportFragmentManager().getFragments()) {
            for (Fragment f : tab.isAdded() ? tab.getChildFragmentManager().getFragments() : new ArrayList<Fragment>()) {
                if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                    return ((DialogFragment) f).getDialog().findViewById(id);
                }
            }
        }
        throw new AssertionError("no dialog over the tab");
    }
}
