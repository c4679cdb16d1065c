/*
 * Base class for mission-style lists. Subclasses decide which missions appear, whether they are
 * achievements, when a reward is ready and how it is collected, while this class binds each row.
 * The adapter reads a shared missions list, which updateInterface clears and refills from
 * loadMissions through the engine's UI-thread helper. onResume registers the fragment with the
 * missions controller and reloads, and onPause resets that listener. Each row's single button
 * either collects a ready reward or starts the mission's tutorial.
 */
package com.garvavo.modernage.fragments;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.HighlightController;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.controllers.MissionsController;
import com.garvavo.modernage.factories.IconFactory;
import com.garvavo.modernage.factories.MissionsFactory;
import com.garvavo.modernage.models.Mission;
import com.garvavo.modernage.updated.MissionsUpdated;
import com.garvavo.modernage.utils.ImageSpanWithMargin;
import com.garvavo.modernage.utils.NumberHelp;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.widgets.OpenSansButton;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A list of missions or achievements (rv_item_mission): icon, title, progress, rewards and, for
 * a finished one, the button that collects the reward. While shown, the fragment is the
 * missions controller's listener and is redrawn on its updates.
 */
abstract class MissionListFragment extends BaseFragment implements MissionsUpdated {

    /**
     * Refilled in full by updateInterface, and the adapter reads it by position.
     */
    private final List<Mission> missions = new ArrayList<>();
    /**
     * Null until onCreateView, and updateInterface does nothing while it is null.
     */
    private RecyclerView.Adapter<MissionHolder> adapter;

    /** The missions to show, in order. */
    protected abstract List<Mission> loadMissions();

    /** Achievements take their titles and icons from the achievement tables. */
    protected abstract boolean isAchievement();

    /** The reward of this finished mission can be collected. */
    protected abstract boolean isRewardReady(Mission mission);

    /**
     * Collects the reward of a mission for which isRewardReady returned true. It runs from the row
     * button, just before delayedReset.
     */
    protected abstract void pickUpReward(Mission mission);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_empty_recycler_view, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.emptyRecView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // An inline adapter over the missions list, with every row bound by bind.
        adapter = new RecyclerView.Adapter<MissionHolder>() {
            @NonNull
            @Override
            public MissionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new MissionHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_offer, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull MissionHolder holder, int position) {
                bind(holder, missions.get(position));
            }

            @Override
            public int getItemCount() {
                return missions.size();
            }
        };
        recyclerView.setAdapter(adapter);
        HighlightController.getInstance().uiLoaded((ViewGroup) view);
        return view;
    }

    private void bind(MissionHolder holder, final Mission mission) {
        holder.icon.setImageResource(MissionsFactory.getTaskIcon(mission.getMissionType(), mission.getObjectType(), isAchievement()));
        holder.title.setText(MissionsFactory.getTaskTitle(mission.getMissionType(), mission.getObjectType(), isAchievement()));
        // A mission without an amount (-1) is a single task; a finished one shows its whole amount.
        long task = Math.max(mission.getTaskAmount(), 1);
        boolean finished = mission.getStatus() == MissionsController.MISSION_COMPLETE
                || mission.getStatus() == MissionsController.ACHIEVEMENTS_DONE;
        // Examples: an amount of 10 with 4 objects shows 4 / 10. With 12 objects it is capped at
        // 10 / 10. A finished mission always shows 10 / 10. An unfinished mission with amount -1
        // shows 0 / 1.
        double done = finished ? task : mission.getTaskAmount() > 0 ? Math.min(mission.getObjectsAmount(), task) : 0;
        String progress = NumberHelp.get(BigDecimal.valueOf(done), 0) + " / " + NumberHelp.get(BigDecimal.valueOf(task), 0);
        // An achievement says what it asks before its progress.
        holder.progress.setText(isAchievement()
                ? MissionsFactory.getAchievementDescription(mission.getMissionType()) + "  " + progress : progress);
        // The text's line height sets the size of the reward icons, so they match the text.
        holder.rewards.setText(rewardsText(mission.getRewards(), holder.rewards.getLineHeight()));
        boolean ready = isRewardReady(mission);
        // An active tutorial mission starts its guided tutorial from its row while no tutorial runs.
        InteractiveController interactive = InteractiveController.getInstance();
        boolean tutorial = !ready && mission.isTutorial() && mission.isActive()
                && interactive.getStep() == 0 && !interactive.isAdditionalTutorialStarted();
        // When the row offers neither action, the button is hidden.
        holder.button.setVisibility(ready || tutorial ? View.VISIBLE : View.GONE);
        // Text, visibility and listener are set on every bind because holders are recycled and
        // would otherwise keep a previous mission's state.
        holder.button.setText(ready ? R.string.missions_pick_up_reward : R.string.missions_start_tutorial);
        // The listener captures this bind's mission and ready flag, so a recycled row acts on the
        // mission it now shows.
        holder.button.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                if (!ready) {
                    // Every tutorial's first step is on the main screen, whose start runs it.
                    interactive.setStartedTutorialType(mission.getMissionType());
                    interactive.restartTutorialMain();
                    return;
                }
                pickUpReward(mission);
                delayedReset();
            }
        });
    }

    /**
     * Each reward as its resource icon followed by the amount.
     */
    private CharSequence rewardsText(Map<String, Long> rewards, int iconSize) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        for (Map.Entry<String, Long> reward : rewards.entrySet()) {
            // Zero amounts are left out entirely. Unboxing the Long throws if a value is null.
            if (reward.getValue() == 0) {
                continue;
            }
            // requireContext throws if the fragment is detached, so this only works while the row
            // is being bound for a shown list.
            Drawable icon = ContextCompat.getDrawable(requireContext(), IconFactory.getResourceTrade(reward.getKey()));
            // Without a drawable the amount is still written, just without an icon.
            if (icon != null) {
                // The drawable is drawn into a square bitmap of the line height. For example, a 40
                // px line gives a 40 by 40 icon.
                Bitmap bitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
                icon.setBounds(0, 0, iconSize, iconSize);
                icon.draw(new Canvas(bitmap));
                // The single space is the placeholder character that the image span replaces, and
                // the span covers exactly that one character.
                int start = text.length();
                text.append(' ');
                text.setSpan(new ImageSpanWithMargin(requireContext(), bitmap), start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Each entry ends with three spaces as a gap before the next one. Rewards appear in
            // the map's iteration order.
            text.append(' ').append(NumberHelp.get(BigDecimal.valueOf(reward.getValue()))).append("   ");
        }
        return text;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering before the reload means controller updates arriving while the fragment is
        // shown also redraw it.
        MissionsController.getInstance().setMissionsUpdatedListener(this);
        updateInterface(false);
    }

    @Override
    public void onPause() {
        // The listener is reset before super.onPause, so the controller no longer has this
        // fragment once it leaves the foreground.
        MissionsController.getInstance().resetMissionsUpdatedListener();
        super.onPause();
    }

    @Override
    public void updateExperience() {
        updateInterface(false);
    }

    @Override
    public void updateInterface(boolean animate) {
        // The animate flag is not read. Every update reloads the whole list and redraws it.
        GameEngineController.runOnUiThread(() -> {
            if (adapter != null) {
                missions.clear();
                missions.addAll(loadMissions());
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Holds the views of one row, looked up once per inflated item.
     */
    static class MissionHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final OpenSansTextView title;
        final OpenSansTextView progress;
        final OpenSansTextView rewards;
        final OpenSansButton button;

        MissionHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.itemIcon);
            title = itemView.findViewById(R.id.itemTitle);
            progress = itemView.findViewById(R.id.itemInfo);
            rewards = itemView.findViewById(R.id.itemAmount);
            button = itemView.findViewById(R.id.btnAction);
        }
    }
}
