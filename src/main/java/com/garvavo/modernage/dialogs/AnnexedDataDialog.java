/*
 * Turns the international meeting's bans into one message. It replaces its own arguments with the
 * text and the diplomat image, then lets EventInfoDialog build the view from them.
 */
package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.CalendarController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.MeetingsController;
import com.garvavo.modernage.models.Meeting;
import com.garvavo.modernage.utils.BundleUtil;

/**
 * Explains a ban of the international meeting and until when it lasts: the ban on wars ("bool"
 * false) or the ban on annexations ("bool" true).
 */
public class AnnexedDataDialog extends EventInfoDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Missing arguments fall back to the war ban.
        boolean annexations = getArguments() != null && BundleUtil.isBool(getArguments());
        MeetingsController meetings = MeetingsController.getInstance();
        String text;
        if (annexations) {
            Meeting meeting = meetings.getNoAnnexationsEndDateMeeting();
            text = GameEngineController.getString(R.string.annexed_data_no_annexations,
                    meeting == null ? "" : CalendarController.getInstance().getFormatTime(meeting.getDaysToExpire()));
        } else {
            text = GameEngineController.getString(R.string.annexed_data_no_wars, meetings.getNoWarsEndDate());
        }
        // The incoming arguments are overwritten before the base view is created.
        setArguments(new BundleUtil().mes(text).res(R.drawable.bg_diplomat).get());
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
