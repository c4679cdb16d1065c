package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.WarCasualtiesAdapter;
import com.garvavo.modernage.controllers.AnnexationController;
import com.garvavo.modernage.controllers.CountriesController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.InvasionController;
import com.garvavo.modernage.controllers.MeetingsController;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.factories.EmblemFactory;
import com.garvavo.modernage.interfaces.OnDayChanged;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.Meeting;
import com.garvavo.modernage.models.WarEndDialogItem;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.utils.ResByName;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Result of a won battle against a country: the armies of both sides with their losses and the
 * gems won. When the battle wiped out the country's army the player may annex it, unless the
 * assembly of nations forbids annexations for now. The result is the war the 3D battle or the
 * 2D battle of the invasion "CountryId" (without arguments the one current when the dialog was
 * raised, as another battle of the same day may replace it before the dialog shows) left behind;
 * closing marks it seen and goes on with the next queued battle.
 */
public class WarEndDialog extends BaseDialog implements OnDayChanged {

    private WarEndDialogItem item;
    private final WarEndDialogItem raised = InvasionController.getInstance().getCurrentWarEnd();
    private boolean fromBattleQueue;
    private boolean closed;
    private View annexButton;

    protected boolean isWin() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = super.onCreateView(inflater, DialogImageType.LARGE_77, R.layout.dialog_war_end, false);
        if (args != null && args.containsKey("CountryId")) {
            fromBattleQueue = true;
            item = InvasionController.getInstance().getNotGL30Battle().get(BundleUtil.getCountyId(args));
        } else {
            item = raised;
        }
        if (view == null || item == null || yesButton == null) {
            dismiss();
            return null;
        }

        ((OpenSansTextView) view.findViewById(R.id.title)).setText(isWin() ? R.string.war_end_win_title : R.string.war_end_lose_title);
        ((ImageView) view.findViewById(R.id.countryEmblem)).setImageBitmap(EmblemFactory.ourInstance().getEmblemById(item.getCountryId()));
        ((OpenSansTextView) view.findViewById(R.id.countryName)).setText(ResByName.stringById(item.getCountryId()));
        ((OpenSansTextView) view.findViewById(R.id.infoMessage)).setText(isWin() ? R.string.war_end_win_message : R.string.war_end_lose_message);
        OpenSansTextView gems = view.findViewById(R.id.gemsReward);
        if (isWin() && item.getGemsReward() > 0) {
            gems.setText(GameEngineController.getString(R.string.war_end_gems_reward, item.getGemsReward()));
        } else {
            gems.setVisibility(View.GONE);
        }
        RecyclerView casualties = view.findViewById(R.id.casualtiesRecView);
        casualties.setLayoutManager(new LinearLayoutManager(getContext()));
        casualties.setAdapter(new WarCasualtiesAdapter(getContext(), item));

        noButton.setText(R.string.war_end_dialog_btn_title_dismiss);
        noButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                close();
            }
        });
        annexButton = yesButton;
        if (isWin()) {
            yesButton.setText(R.string.war_end_annex);
            yesButton.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    annex();
                }
            });
            updateAnnexButton();
        } else {
            yesButton.setVisibility(View.GONE);
        }
        return view;
    }

    public int getCountryId() {
        return item == null ? -1 : item.getCountryId();
    }

    /**
     * The country was annexed by other means while the result was open: nothing is left to decide.
     */
    public void removeInvasionAnnex() {
        GameEngineController.runOnUiThread(this::close);
    }

    private Country getCountry() {
        return CountriesController.getInstance().getCountryById(item.getCountryId());
    }

    /** The battle wiped out the army that met it (the beaten keep a tenth of their start at home). */
    private boolean canAnnex(Country country) {
        return country != null && (InvasionController.getInstance().isArmyLeft
                || country.getArmyCountWithoutInv().compareTo(BigDecimal.ONE) < 0);
    }

    private void updateAnnexButton() {
        if (annexButton != null && isWin()) {
            annexButton.setAlpha(canAnnex(getCountry()) && !MeetingsController.getInstance().getNoAnnexations() ? 1f : 0.5f);
        }
    }

    private void annex() {
        Country country = getCountry();
        if (!canAnnex(country)) {
            GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil().res(R.drawable.bg_military)
                    .mes(R.string.war_end_annex_army_left).get());
            return;
        }
        if (MeetingsController.getInstance().getNoAnnexations()) {
            Meeting meeting = MeetingsController.getInstance().getNoAnnexationsEndDateMeeting();
            GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil().res(R.drawable.bg_diplomat)
                    .mes(GameEngineController.getString(R.string.war_end_annex_forbidden,
                            meeting == null ? 0 : meeting.getDaysToExpire())).get());
            return;
        }
        KievanLog.user("WarEndDialog -> annexing " + country.getId());
        WarEndDialogItem annexed = item;
        close();
        AnnexationController.getInstance().annexCountry(country, annexed.getInvasionId(), annexed.messageId);
        CountriesController.getInstance().deleteCountry(country.getId());
    }

    /**
     * Marks the result seen and runs the next queued battle; with none the game resumes.
     */
    private void close() {
        if (closed) {
            return;
        }
        closed = true;
        InvasionController.getInstance().isArmyLeft = false;
        if (fromBattleQueue) {
            InvasionController.getInstance().getNotGL30Battle().remove(item.getInvasionId());
        }
        InvasionController.getInstance().removeWarEndDialog();
        GameEngineController.getInstance().isStartDialog = false;
        GameEngineController.enableClicks();
        if (isAdded()) {
            dismiss();
        }
        InvasionController.getInstance().getNextSaveDialogTimeWar(false);
    }

    @Override
    public void onDayChanged(Date date) {
        GameEngineController.runOnUiThread(this::updateAnnexButton);
    }
}
