/*
 * Edits a name in a text field filled with the current one. On yes it checks the trimmed text,
 * then writes it either to an AnnexedCountry or to PlayerCountry and queues the change through
 * GameEngineController.addUpdateToDB. The annexed branch notifies AnnexedCountryUpdated listeners.
 * The player branch raises both GdxMap flags, asks a MapFragment in gdxContainer to redraw, and
 * refreshes PlayerCountryInfoDialog. Invalid text only shows an info event.
 */
package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.AnnexationController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.fragments.MapFragment;
import com.garvavo.modernage.libgdx.core.GdxMap;
import com.garvavo.modernage.models.AnnexedCountry;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.updated.AnnexedCountryUpdated;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.UpdatesListener;

/**
 * Renames the province annexed from the country in "CountryId", or the player's own country when
 * that id is the player's (the world map and the own-country dialog under the dialog show the new
 * name at once). Names of 1 to MAX_LENGTH characters are accepted.
 */
public class ChangePlayerCountryNameDialog extends BaseDialog {

    /**
     * Applies to the trimmed text and is also put into the error message.
     */
    private static final int MAX_LENGTH = 30;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = super.onCreateView(inflater, DialogImageType.LARGE_40, R.layout.dialog_change_name, true);
        if (args == null || getDialog() == null) {
            dismiss();
            return null;
        }
        setCancelable(true);
        int countryId = BundleUtil.getCountyId(args);
        // The player's own id skips the annexation lookup. An id with no annexed record also gives
        // null, and then the player's country is the one renamed.
        AnnexedCountry annexed = countryId == PlayerCountry.getInstance().getId() ? null
                : AnnexationController.getInstance().getAnnexedCountryById(countryId);
        EditText name = view.findViewById(R.id.editName);
        name.setText(annexed != null ? annexed.getName() : PlayerCountry.getInstance().getResByNameCountry());
        yesButton.setOnClickListener(v -> {
            // Trimming makes blank input count as empty, and "  Rome " is stored as "Rome".
            String text = name.getText().toString().trim();
            // A 31-character name fails; the dialog stays open with the text as typed.
            if (text.isEmpty() || text.length() > MAX_LENGTH) {
                GameEngineController.onEvent(EventType.EVENT_INFO, new BundleUtil()
                        .mes(GameEngineController.getString(R.string.change_name_dialog_invalid, MAX_LENGTH)).get());
                return;
            }
            KievanLog.user("ChangePlayerCountryNameDialog -> " + countryId + " renamed");
            // The annexed record was fetched when the view was built; the click writes to that
            // same object.
            if (annexed != null) {
                annexed.setCustomName(text);
                GameEngineController.addUpdateToDB(annexed);
                UpdatesListener.update(AnnexedCountryUpdated.class);
            } else {
                PlayerCountry.getInstance().setCountryName(text);
                GameEngineController.addUpdateToDB(PlayerCountry.getInstance());
                // the names drawn with the old one are drawn anew, on the live map at once
                GdxMap.isPlayerCountryNameChangedHD = true;
                // Both the HD and the SD map flags are raised, so either drawing path picks up the
                // new name.
                GdxMap.isPlayerCountryNameChangedSD = true;
                // Looked up in the parent fragment manager; without a MapFragment there, only the
                // flags carry the change.
                Fragment map = getParentFragmentManager().findFragmentById(R.id.gdxContainer);
                if (map instanceof MapFragment) {
                    ((MapFragment) map).playerChangeName();
                }
                UpdatesListener.updateFrag(PlayerCountryInfoDialog.class);
            }
            // Reached only after a valid rename, so an error keeps the dialog open.
            dismiss();
        });
        return view;
    }
}
