/*
 * Pauses a new game and taps the HUD's money area, then looks up the treasury dialog under the
 * INCOME_OTHER tag and finds its RecyclerView by searching the dialog's view tree. It checks that
 * the summary, the rows and the OK button lie inside the frame, and that no summary line is
 * ellipsized or wider than its view. It then scrolls one row at a time to the tribute income row
 * and taps it. It expects TributeActivity to be the next screen started and the treasury fragment
 * to be gone.
 */
package com.garvavo.modernage.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.TestGame;
import com.garvavo.modernage.activities.MainActivity;
import com.garvavo.modernage.activities.TributeActivity;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.IncomeGoldType;
import com.garvavo.modernage.factories.StringsFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/**
 * The treasury behind the HUD's money lists the income and the costs under its whole summary, in
 * rows that scroll inside its frame; a tap on a row closes it and opens the screen the row comes
 * from. Picture: target/income-treasury.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h480dp-land-xhdpi")
public class IncomeOtherStatisticDialogTest {

    @Test
    public void aTreasuryRowOpensItsSourceAndClosesTheList() throws Exception {
        MainActivity main = TestGame.startNewGame();
        // the clock stops, so no event of the game's days comes over the list
        main.findViewById(R.id.pauseButton).performClick();
        TestGame.idle(1000);
        main.findViewById(R.id.phLayoutMoney).performClick();
        TestGame.idle(1000);
        // The dialog is looked up under the INCOME_OTHER event's name, the tag that the money tap
        // shows it with.
        DialogFragment treasury = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(EventType.INCOME_OTHER.name());
        assertNotNull("the money tap opened nothing", treasury);
        View root = treasury.getDialog().getWindow().getDecorView();
        RecyclerView rows = list(root);
        assertNotNull("the treasury lists no rows", rows);
        TestGame.savePicture(root, "income-treasury");
        // the summary and OK show whole inside the frame, and the rows scroll inside it
        View frame = root.findViewById(R.id.interceptorBackground);
        TextView summary = root.findViewById(R.id.infoMessage);
        TestGame.assertShownIn(frame, summary);
        // Each laid-out line of the summary must have no ellipsized characters and be no wider
        // than the TextView itself.
        for (int i = 0; i < summary.getLineCount(); i++) {
            assertTrue("the summary is cut", summary.getLayout().getEllipsisCount(i) == 0
                    && summary.getLayout().getLineWidth(i) <= summary.getWidth());
        }
        TestGame.assertShownIn(frame, rows);
        TestGame.assertShownIn(frame, root.findViewById(R.id.yesButton));

        // the tribute's row, among the income rows
        String tribute = main.getString(StringsFactory.getIncomeGold(IncomeGoldType.TRIBUTE)) + " •••";
        View row = null;
        // Each position is scrolled into view before its holder is asked for, because
        // findViewHolderForAdapterPosition only finds rows that are laid out. The loop stops at
        // the first match.
        for (int i = 0; i < rows.getAdapter().getItemCount() && row == null; i++) {
            rows.scrollToPosition(i);
            TestGame.idle(200);
            View item = rows.findViewHolderForAdapterPosition(i).itemView;
            TextView name = item.findViewById(R.id.nameStatistic);
            if (name != null && tribute.equals(name.getText().toString())) {
                row = item.findViewById(R.id.layoutStatistics);
            }
        }
        assertNotNull("no tribute row", row);
        // A tap on a view that is hidden or has zero height would prove nothing, so the row must
        // be shown and laid out first.
        assertTrue("the tribute row takes no tap", row.isShown() && row.getHeight() > 0);
        // Each call removes one intent, so the loop ends once the queue is empty. The next intent
        // read is then the one the tap starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // screens started before the tap
        }
        row.performClick();
        TestGame.idle(1000);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull("the row opened nothing", next);
        assertEquals(TributeActivity.class.getName(), next.getComponent().getClassName());
        Fragment left = main.getSupportFragmentManager().findFragmentByTag(EventType.INCOME_OTHER.name());
        // The treasury counts as closed when its fragment is gone from the manager or is no longer
        // added.
        assertTrue("the treasury stays open", left == null || !left.isAdded());
    }

    /**
     * Depth-first search that returns the first RecyclerView it meets, or null when the tree holds
     * none.
     */
    private static RecyclerView list(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
