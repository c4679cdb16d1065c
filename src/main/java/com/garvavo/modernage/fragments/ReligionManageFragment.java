/*
 * Shows the official religion in a header and the other religions in a list, and updateViews
 * rebuilds both from the religion controller's state. updateViews runs when the view is created,
 * on each resume and on each new day, the last one posted through the UI-thread helper. It returns
 * early until the adapter exists. The header reads its countdown from the Religion model, while
 * rows read the controller's own day count. Choosing a religion sends a religion-select event, and
 * the instant button sends an instant-build event for the religion activity.
 */
package com.garvavo.modernage.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.ReligionController;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.MilitaryActionType;
import com.garvavo.modernage.enums.ReligionType;
import com.garvavo.modernage.factories.IconFactory;
import com.garvavo.modernage.factories.StringsFactory;
import com.garvavo.modernage.interfaces.OnDayChanged;
import com.garvavo.modernage.models.Religion;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.widgets.OpenSansButton;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The player's official religion with its bonus, and the other religions to adopt. While a
 * change counts down, the header shows the adopted religion with the days left and the instant
 * button.
 */
public class ReligionManageFragment extends BaseFragment implements OnDayChanged {

    /**
     * These header views are cached in onCreateView for updateViews.
     */
    private ImageView religionImage;
    private OpenSansTextView religionTitle;
    private OpenSansTextView religionBonus;
    private OpenSansTextView timeToChange;
    private ImageView buildInstantButton;
    /**
     * Also marks that the views exist, since updateViews does nothing while it is null.
     */
    private ReligionsAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_religion_manage, container, false);
        ((TextView) view.findViewById(R.id.religionOfficialPartTitle)).setText(R.string.religion_official);
        ((TextView) view.findViewById(R.id.religionPartTitle)).setText(R.string.religion_available);
        religionImage = view.findViewById(R.id.religionOfficialIcon);
        religionTitle = view.findViewById(R.id.religionOfficialTitle);
        religionBonus = view.findViewById(R.id.religionOfficialBonus);
        timeToChange = view.findViewById(R.id.religionTimeToChange);
        buildInstantButton = view.findViewById(R.id.buildInstantButton);
        // The event carries the religion activity type rather than a religion. The header shows
        // this button only while the countdown is above zero.
        buildInstantButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                KievanLog.user("ReligionManageFragment -> instant religion clicked");
                GameEngineController.onEvent(EventType.INSTANT_BUILD, new BundleUtil()
                        .type(MilitaryActionType.RELIGION_ACTIVITY.name())
                        .get());
            }
        });

        RecyclerView recyclerView = view.findViewById(R.id.religionRecView);
        // Split touches are off, so only one row receives a touch sequence at a time. Nested
        // scrolling is off, so the list does not join a parent's nested scroll.
        recyclerView.setMotionEventSplittingEnabled(false);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ReligionsAdapter();
        recyclerView.setAdapter(adapter);
        // Fills the header and list once, right after they are wired up.
        updateViews();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateViews();
    }

    @Override
    public void onDayChanged(Date date) {
        // Posted through the engine's UI-thread helper because updateViews changes views.
        GameEngineController.runOnUiThread(this::updateViews);
    }

    private void updateViews() {
        if (adapter == null) {
            return;
        }
        Religion religion = ReligionController.getInstance().getReligion();
        ReligionType current = religion.getCurrentReligion();
        int days = religion.getDaysToReligionChange();
        religionImage.setImageResource(IconFactory.getReligion(current));
        religionTitle.setText(StringsFactory.getReligionTitle(current));
        religionBonus.setText(getBonus(current));
        // Example: 5 days shows the label with ": 5" and the instant button, and 0 days hides
        // both.
        timeToChange.setVisibility(days > 0 ? View.VISIBLE : View.GONE);
        buildInstantButton.setVisibility(days > 0 ? View.VISIBLE : View.GONE);
        if (days > 0) {
            timeToChange.setText(getString(R.string.meetings_info_cancel_days_left) + ": " + days);
        }
        // Called last, so the list is rebuilt around the religion that is official now, also right
        // after a change completes.
        adapter.setReligions(current);
    }

    /**
     * The bonus each religion gives, as ReligionController applies it.
     */
    static int getBonus(ReligionType type) {
        switch (type) {
            case CATHOLICS: return R.string.religion_bonus_catholics;
            case ORTHODOXY: return R.string.religion_bonus_orthodoxy;
            case PROTESTANTISM: return R.string.religion_bonus_protestantism;
            case ISLAM: return R.string.religion_bonus_islam;
            case JUDAISM: return R.string.religion_bonus_judaism;
            case BUDDHISM: return R.string.religion_bonus_buddhism;
            case HINDUISM: return R.string.religion_bonus_hinduism;
            case CONFUCIANISM: return R.string.religion_bonus_confucianism;
            case DAOISM: return R.string.religion_bonus_daoism;
            case SHINTOISM: return R.string.religion_bonus_shintoism;
            case SCIENTIFIC_ATHEISM:
            default: return R.string.religion_bonus_scientific_atheism;
        }
    }

    /**
     * Sends only the chosen type's name with the event.
     */
    private void religionClicked(ReligionType type) {
        KievanLog.user("ReligionManageFragment -> religion clicked - " + type);
        GameEngineController.onEvent(EventType.RELIGION_SELECT, new BundleUtil()
                .type(type.name())
                .get());
    }

    /**
     * Every religion but the official one; a religion can be chosen only when no change is
     * counting down.
     */
    private class ReligionsAdapter extends RecyclerView.Adapter<ReligionsAdapter.ViewHolder> {

        private final List<ReligionType> religions = new ArrayList<>();

        /**
         * Keeps enum order and drops only the official type, so with N types the list holds N - 1.
         * If current is null or matches none, all N are listed.
         */
        void setReligions(ReligionType current) {
            religions.clear();
            for (ReligionType type : ReligionType.values()) {
                if (type != current) {
                    religions.add(type);
                }
            }
            // A full redraw, since the removed entry shifts every position after it.
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_ideology, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            final ReligionType type = religions.get(position);
            holder.icon.setImageResource(IconFactory.getReligion(type));
            holder.title.setText(StringsFactory.getReligionTitle(type));
            holder.bonus.setText(getBonus(type));
            // Rows reuse the ideology item layout, and its time and instant views always stay
            // hidden here.
            holder.timeLeft.setVisibility(View.GONE);
            holder.instantButton.setVisibility(View.GONE);
            // The controller's day count is read only at bind time, so a row shows its choose
            // button only after a later setReligions redraws the list.
            holder.chooseButton.setVisibility(ReligionController.getInstance().getDaysToReligionChange() == 0 ? View.VISIBLE : View.GONE);
            holder.chooseButton.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    religionClicked(type);
                    delayedReset();
                }
            });
        }

        @Override
        public int getItemCount() {
            return religions.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final ImageView icon;
            final ImageView instantButton;
            final OpenSansTextView title;
            final OpenSansTextView bonus;
            final OpenSansTextView timeLeft;
            final OpenSansButton chooseButton;

            /**
             * The button text is set once per holder because it is the same for every row.
             */
            ViewHolder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.ivIdeology);
                instantButton = itemView.findViewById(R.id.buildInstantButton);
                title = itemView.findViewById(R.id.tvIdeology);
                bonus = itemView.findViewById(R.id.tvIdeologyValue);
                timeLeft = itemView.findViewById(R.id.timeLeft);
                chooseButton = itemView.findViewById(R.id.btnAction);
                chooseButton.setText(R.string.law_dialog_btn_title_select);
            }
        }
    }
}
