/*
 * Drives a single dismissal end to end under Robolectric: a new game's main menu starts the draft
 * activity, which the test builds itself from the recorded intent, a unit type with more than ten
 * units is picked, and ten of them are dismissed through the row's button and its dialog. Amounts
 * read before the clicks are the baseline for the checks on the army, the warriors, the row's
 * label and the date.
 */
package com.garvavo.modernage.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.TestGame;
import com.garvavo.modernage.controllers.CalendarController;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.PopulationSegmentType;
import com.garvavo.modernage.factories.ArmyUnitFactory;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.utils.NumberHelp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.math.BigDecimal;

/**
 * The draft screen's peasants tab offers to dismiss the units of each row: its dismiss button opens
 * the dismiss dialog, and the units ordered away leave the army, their warriors going back to the
 * population. The game's clock stays stopped, so no day's draw changes the army meanwhile.
 * Picture: target/draft-dismiss.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h480dp-land-xhdpi")
public class DraftDismissTest {

    @Test
    public void unitsDismissedFromTheirDraftRowLeaveTheArmy() throws Exception {
        MainActivity main = TestGame.startNewGame();
        // Read before any idling, so the final check can prove that none of the test's waits
        // advanced the calendar.
        String day = CalendarController.getInstance().getCurrentDateString();
        RecyclerView menu = main.findViewById(R.id.emptyRecView);
        // Scrolls first because findViewHolderForAdapterPosition gives null for a row that is not
        // laid out; the idle lets that layout run on the paused looper.
        menu.scrollToPosition(12);
        TestGame.idle(1000);
        menu.findViewHolderForAdapterPosition(12).itemView.performClick();
        TestGame.idle(200);
        // Robolectric only records the started intent; the assertion below checks that row 12
        // asked for DraftActivity, and the activity is then built from that same intent.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DraftActivity.class.getName(), next.getComponent().getClassName());
        DraftActivity draft = Robolectric.buildActivity(DraftActivity.class, next).setup().get();
        TestGame.idle(1500);

        PlayerCountry player = PlayerCountry.getInstance();
        // Falls back to the first type, so when no type has more than ten units the assertion
        // below fails naming it.
        ArmyUnitType type = ArmyUnitType.values()[0];
        for (ArmyUnitType each : ArmyUnitType.values()) {
            if (new BigDecimal(player.getArmyUnitByType(each).getAmount()).compareTo(BigDecimal.TEN) > 0) {
                type = each;
                break;
            }
        }
        BigDecimal owned = new BigDecimal(player.getArmyUnitByType(type).getAmount());
        assertTrue("no " + type + " to dismiss", owned.compareTo(BigDecimal.TEN) > 0);
        BigDecimal warriors = player.getResourcesByType(PopulationSegmentType.WARRIORS);
        RecyclerView rows = draft.findViewById(R.id.emptyRecView);
        // The draft rows are looked up by the type's ordinal, so this relies on the adapter
        // listing the types in enum order.
        rows.scrollToPosition(type.ordinal());
        TestGame.idle(500);
        View row = rows.findViewHolderForAdapterPosition(type.ordinal()).itemView;
        View dismiss = row.findViewById(R.id.dismissButton);
        assertTrue("the row offers no dismissal", dismiss.isShown());
        TestGame.savePicture(draft.getWindow().getDecorView(), "draft-dismiss");

        TestGame.idle(2100);
        dismiss.performClick();
        DialogFragment dialog = TestGame.shownDialog(draft, EventType.DISMISS_ARMY.name());
        assertNotNull("no dismiss dialog", dialog);
        ((TextView) dialog.getView().findViewById(R.id.quantity)).setText("10");
        TestGame.idle(2100);
        dialog.getView().findViewById(R.id.yesButton).performClick();
        TestGame.idle(500);

        assertEquals(owned.subtract(BigDecimal.TEN), new BigDecimal(player.getArmyUnitByType(type).getAmount()));
        // Each dismissed unit gives back its build cost in warriors; for example, a cost of 5
        // gives back 50 for ten units. compareTo is used because BigDecimal.equals also compares
        // scale, so 50 and 50.0 would differ.
        BigDecimal back = ArmyUnitFactory.costBuild(type).getCost(PopulationSegmentType.WARRIORS).multiply(BigDecimal.TEN);
        assertEquals(0, warriors.add(back).compareTo(player.getResourcesByType(PopulationSegmentType.WARRIORS)));
        // The row is looked up again, and its count must show the amount left, formatted by
        // NumberHelp.get with 0 as the second argument.
        assertEquals(NumberHelp.get(owned.subtract(BigDecimal.TEN), 0),
                ((TextView) rows.findViewHolderForAdapterPosition(type.ordinal()).itemView.findViewById(R.id.buildCountTwo)).getText().toString());
        assertEquals("the clock ran", day, CalendarController.getInstance().getCurrentDateString());
    }

}
