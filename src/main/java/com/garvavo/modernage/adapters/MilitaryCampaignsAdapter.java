/*
 * Shows a list of military campaigns as alternating rows: each even adapter position is a campaign
 * card and each odd position is a divider with an arrow that belongs to the card above it. Binding
 * a card sets its title, date, icons and buttons, and chooses which buttons appear: the type
 * action, speed-up with gems, or call up allies for defence. Tapping a card or its divider flips a
 * per-action open flag kept in a map. The adapter then rebinds the card and its neighbouring
 * dividers, so the expanded details and the grey backgrounds stay in step. Button clicks are
 * passed to the host through OnClickListener or raised as game engine events.
 */
package com.garvavo.modernage.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.activities.BaseActivity;
import com.garvavo.modernage.activities.MapActivity;
import com.garvavo.modernage.activities.MilitaryCampaignsActivity;
import com.garvavo.modernage.controllers.AlliedArmyController;
import com.garvavo.modernage.controllers.AnnexationController;
import com.garvavo.modernage.controllers.CampaignsViewController;
import com.garvavo.modernage.controllers.CountriesController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.GemsInstantController;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.controllers.InvasionController;
import com.garvavo.modernage.controllers.MessagesController;
import com.garvavo.modernage.controllers.TimerController;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.IndustryType;
import com.garvavo.modernage.enums.MilitaryActionType;
import com.garvavo.modernage.factories.IconFactory;
import com.garvavo.modernage.factories.StringsFactory;
import com.garvavo.modernage.messages.Message;
import com.garvavo.modernage.models.AnnexedCountry;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.MilitaryAction;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.utils.AnimationHelper;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.utils.ResByName;
import com.garvavo.modernage.widgets.NewsTextView;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The adapter position is mapped to a list index as position / 2, so two adapter positions share
 * one MilitaryAction. For example, positions 4 and 5 are the card and the divider for actionList
 * index 2.
 */
public class MilitaryCampaignsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The view type is chosen by parity in getItemViewType: even positions are cards and odd
     * positions are dividers.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_DIVIDER = 1;
                        
    private LayoutInflater mInflater;
    private OnClickListener mListener;

    /**
     * Holds one entry per card, and getItemCount reports twice its size so that every card has a
     * divider after it.
     */
    private List<MilitaryAction> actionList;
    /**
     * Maps the key uniqueId + "_" + type to whether that card is expanded. Each lookup unboxes the
     * value, so every action in actionList must first be seeded by updateIsDetailOpenedList.
     * Entries are never removed, so an action keeps its open state when the list is replaced.
     */
    private Map<String, Boolean> isDetailOpened = new HashMap<>();
    /**
     * Static debounce flag shared by every instance of this adapter. A card or divider tap sets
     * it, and a task clears it 300 ms later, so any second tap in that window is ignored.
     */
    private static boolean click;
    /**
     * Set by a card or divider tap and read by configureOpenView. It is reset to false after the
     * first expansion it animates, so later rebinds show the details without animating.
     */
    private boolean animateExpand;
    /**
     * When false, an opened card and its dividers keep no grey background; closed ones are cleared
     * either way.
     */
    private boolean background;

    /**
     * Maps an invasion id to the call-up-allies button of the DEFENCE card now bound for it.
     * showAdditionalRelative later updates those buttons.
     */
    private Map<Integer, RelativeLayout> additionalRelativesMap = new HashMap<>();

    /**
     * Seeds the open-state map for the starting data, so the first binds find a value for every
     * action.
     */
    public MilitaryCampaignsAdapter(Context context, List<MilitaryAction> data, OnClickListener listener, boolean background) {
        this.actionList = data;
        this.mInflater = LayoutInflater.from(context);
        this.mListener = listener;
        this.background = background;
        updateIsDetailOpenedList();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View v;
        if (viewType == TYPE_ITEM) {
            v = mInflater.inflate(R.layout.rv_item_military_campaign, parent, false);
            viewHolder = new MilitaryCampaignsAdapter.VHItem(v);
        } else {
            v = mInflater.inflate(R.layout.rv_item_military_campaign_divider, parent, false);
            viewHolder = new VHDivider(v);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MilitaryCampaignsAdapter.VHItem) {
            configureVHItem((VHItem) holder, position);
        } else if (holder instanceof VHDivider) {
            configureVHDivider((VHDivider) holder, position);
        }
    }

    /**
     * When a payload is present, only the expanded-details part of the card is refreshed, through
     * configureOpenView, and the rest of the bind is skipped. The position is therefore expected
     * to be an even, card position.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            int actualPosition = position / 2;
            final MilitaryAction militaryAction = actionList.get(actualPosition);
            configureOpenView((VHItem) holder, militaryAction);
        }
    }
    
    /**
     * Returns early on an empty list, because actionList.get would otherwise fail.
     */
    private void configureVHItem(final VHItem holder, int position) {
        if (actionList.isEmpty()) {
            return;
        }
        int actualPosition = position / 2;
        final MilitaryAction militaryAction = actionList.get(actualPosition);

        // Reset on every bind, because recycled holders may still carry state from another action.
        holder.buildInstantLayout.setVisibility(View.GONE);

        // A value of 0 means this action type has no action button text, so the action button is
        // hidden.
        final int buttonText = StringsFactory.getMilitaryCampaigns(militaryAction.getType());

        // A queried invasion, or a defence where spies already gathered everything, hides the
        // action button. Then the speed-up area takes weight 100, the whole row. Otherwise the two
        // areas split it 50 and 50.
        if (militaryAction.getType().equals(MilitaryActionType.INVASION) && InvasionController.getInstance().getInvasionById(militaryAction.getUniqueId()) != null && InvasionController.getInstance().getInvasionById(militaryAction.getUniqueId()).isQueried()) {
            holder.actionRelative.setVisibility(View.GONE);
            holder.instantRelative.setLayoutParams(new LinearLayout.LayoutParams(0, (int) GameEngineController.getContext().getResources().getDimension(R.dimen.button_height_medium), 100));
        } else if (buttonText != 0 && !isSpiesGotAllData(militaryAction)) {
            holder.instantRelative.setLayoutParams(new LinearLayout.LayoutParams(0, (int) GameEngineController.getContext().getResources().getDimension(R.dimen.button_height_medium), 50));
            holder.actionRelative.setVisibility(View.VISIBLE);

            String finalButtonText = GameEngineController.getContext().getString(buttonText).toUpperCase();
            holder.actionButton.setText(finalButtonText);
            TimerController.postDelayed(() -> holder.actionButton.setText(GameEngineController.getContext().getString(buttonText).toUpperCase()), 1);

            holder.actionButton.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    globalClick();
                    mListener.actionButtonClicked(militaryAction);
                }
            });
        } else {
            holder.actionRelative.setVisibility(View.GONE);
            holder.instantRelative.setLayoutParams(new LinearLayout.LayoutParams(0, (int) GameEngineController.getContext().getResources().getDimension(R.dimen.button_height_medium), 100));
        }

        // The country name and flag are shown only when the engine context is the campaigns
        // screen. Elsewhere the name is hidden.
        if (GameEngineController.getContext() instanceof MilitaryCampaignsActivity) {
            holder.countryName.setText(militaryAction.getCountryName());
            holder.countryName.post(() -> holder.countryName.setText(militaryAction.getCountryName()));

            final int countryId = militaryAction.getCountryId();
            holder.countryIcon.setImageBitmap(ResByName.countryEmblemById(countryId));
            // While the extra tutorial runs, a tap only advances the tutorial step. Otherwise the
            // target depends on the country: a living country opens on the map. An annexed one
            // opens the annexed-country screen when the player annexed it, or else the map of the
            // country that annexed it. The player's own id opens player info, and any other id
            // does nothing.
            holder.countryIcon.setOnClickListener(v -> {

                if (InteractiveController.getInstance().isAdditionalTutorialStarted()) {
                    InteractiveController.getInstance().incAdditionalStep();
                    InteractiveController.getInstance().missionTutorialUiLoaded(null);
                    return;
                }

                Country country = CountriesController.getInstance().getCountryById(countryId);
                AnnexedCountry annexedCountry = AnnexationController.getInstance().getAnnexedCountryById(countryId);

                if (country != null) {
                    GameEngineController.onEvent(EventType.COUNTRY_ON_MAP, new BundleUtil().id(country.getId()).get());
                } else if (annexedCountry != null) {
                    if (annexedCountry.getAnnexedById() == PlayerCountry.getInstance().getId()) {
                        GameEngineController.onEvent(EventType.ANNEXED_COUNTRY, new BundleUtil().id(annexedCountry.getCountryId()).get());
                    } else {
                        GameEngineController.onEvent(EventType.COUNTRY_ON_MAP, new BundleUtil().id(annexedCountry.getAnnexedById()).get());
                    }
                } else if (countryId == PlayerCountry.getInstance().getId()) {
                    GameEngineController.onEvent(EventType.PLAYER_COUNTRY_INFO, null);
                }
            });
        } else {
            holder.countryName.setVisibility(View.GONE);
        }

        holder.icon.setImageResource(IconFactory.getCampaign(militaryAction.getType()));

        // An invasion whose country name matches the terrorists or pirates title gets the bandit
        // attack title instead of the generic invasion title.
        if (militaryAction.getType() == MilitaryActionType.INVASION && (militaryAction.getCountryName().equals(GameEngineController.getString(R.string.bandits_title_terrorists)) || militaryAction.getCountryName().equals(GameEngineController.getString(R.string.bandits_title_pirates)))) {
            holder.actionTitle.setText(GameEngineController.getString(R.string.bandits_title_attack_terrorists));
        } else {
            holder.actionTitle.setText(StringsFactory.getMilitaryAction(militaryAction.getType()));
        }

        holder.date.setText(militaryAction.getFinishDate());

        // Cleared here because configureOpenView adds a new detail layout on each bind, and it
        // would otherwise stack on the old one.
        holder.openView.removeAllViews();

        if (GameEngineController.isRtl()) {
            holder.actionTitle.setGravity(Gravity.CENTER);
        }

        configureOpenView(holder, militaryAction);

        // The action type's name doubles as the resource type key for IndustryType and
        // GemsInstantController, and the unique id identifies the instance.
        final String resourceType = String.valueOf(militaryAction.getType());
        final int idType = militaryAction.getUniqueId();

        IndustryType industryType = IndustryType.getInd(resourceType);

        // Removes the first map entry whose value is this recycled holder's view. Without this, an
        // old invasion id would still drive the visibility of a view that now shows another
        // action.
        additionalRelativesMap.values().remove(holder.additionalRelative);
        // A defence card never shows speed-up. Instead it registers its call-up button and lets
        // showAdditionalRelative decide whether that button is visible.
        if (militaryAction.getType() == MilitaryActionType.DEFENCE) {
            holder.instantRelative.setVisibility(View.GONE);
            final RelativeLayout additionalRelative = holder.additionalRelative;

            additionalRelativesMap.put(militaryAction.getInvasionId(), additionalRelative);

            showAdditionalRelative();

            String finalTitle = GameEngineController.getString(R.string.title_call_up_allies).toUpperCase();
            holder.leftAction.setText(finalTitle);
            holder.leftAction.post(() -> holder.leftAction.setText(finalTitle));

            // After a tap the button is hidden at once, every ally is called to arms for this
            // invasion, and an info message about waiting for the allied armies is shown.
            additionalRelative.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    holder.additionalRelative.setVisibility(View.GONE);
                    AlliedArmyController.getInstance().callToArmsAllAllies(militaryAction.getInvasionId());
                    GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil().res(R.drawable.bg_diplomat).mes(R.string.title_wait_arrival_of_allied_armies).get());
                }
            });
        } else if (GemsInstantController.getInstance().getDaysLeft(industryType, resourceType, idType, false).compareTo(BigDecimal.ZERO) > 0) {
            holder.instantRelative.setVisibility(View.VISIBLE);
            holder.additionalRelative.setVisibility(View.GONE);
            holder.buildInstantLayout.setVisibility(View.GONE);
            holder.instantButton.setText(GameEngineController.getString(R.string.build_speed_up).toUpperCase());
            holder.instantButton.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    // Ignores the tap for an INVASION whose id, as a string, is found in
                    // InvasionController.getInvasionCount(). Any other action raises INSTANT_BUILD
                    // with its type and id.
                    if (!resourceType.equals("INVASION") || !InvasionController.getInstance().getInvasionCount().contains(String.valueOf(idType))) {
                        globalClick();
                        GameEngineController.onEvent(EventType.INSTANT_BUILD, new BundleUtil().type(resourceType).id(idType).get());
                    }
                }
            });
        } else {
            holder.instantRelative.setVisibility(View.GONE);
            holder.additionalRelative.setVisibility(View.GONE);
        }
        
        Context context = GameEngineController.getContext();
        // On the map screen the go-to-map icon is hidden. Elsewhere the context is cast to
        // BaseActivity, so the click handler depends on that screen being one.
        if (context instanceof MapActivity) {
            holder.ivAction.setVisibility(View.GONE);
        } else {
            holder.ivAction.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    if (InteractiveController.getInstance().isAdditionalTutorialStarted()) {
                        InteractiveController.getInstance().incAdditionalStep();
                        InteractiveController.getInstance().missionTutorialUiLoaded(null);
                        return;
                    }
                    BaseActivity baseActivity = (BaseActivity) context;
                    baseActivity.openMap(null, true, null, militaryAction.getCountryId());
                }
            });
        }
        
        // Unlike the other tutorial handlers, this one does not return after advancing the
        // tutorial, so the card still toggles. The position captured here is the one at bind time.
        holder.row.setOnClickListener(v -> {

            if (InteractiveController.getInstance().isAdditionalTutorialStarted()) {
                InteractiveController.getInstance().incAdditionalStep();
                InteractiveController.getInstance().missionTutorialUiLoaded(null);
            }

            if (!click) {
                click = true;
            } else {
                return;
            }

            // Flips the open flag for this action. The new value also serves as animateExpand, so
            // only an opening card animates in configureOpenView.
            animateExpand = !isDetailOpened.get(militaryAction.getUniqueId() + "_" + militaryAction.getType());
            isDetailOpened.put(militaryAction.getUniqueId() + "_" + militaryAction.getType(), animateExpand);

            // Opening rebinds at once. Closing waits 100 ms before the rebind that collapses the
            // card.
            if (animateExpand) {
                notifyItemChanged(position);
                TimerController.postDelayed(() -> holder.actionButton.setText(holder.actionButton.getText().toString().toUpperCase()), 200);
                TimerController.postDelayed(() -> holder.instantButton.setText(holder.instantButton.getText().toString().toUpperCase()), 200);
            } else {
                TimerController.postDelayed(() -> notifyItemChanged(position), 100);
            }

            // The divider above a card exists only from position 2 on. The divider below, at
            // position + 1, always exists because every card is followed by one.
            if (position > 1) {
                notifyItemChanged(position - 1);
            }
            notifyItemChanged(position + 1);

            if (!militaryAction.getType().equals(MilitaryActionType.INVASION) && buttonText != 0) {
                holder.actionButton.setText(GameEngineController.getString(buttonText).toUpperCase());
            } else {
                holder.instantButton.setText(GameEngineController.getString(R.string.build_speed_up).toUpperCase());
            }

            // Asks the host to refresh its compass image shortly after the toggle. The flag is
            // released after 300 ms so the next tap is accepted.
            TimerController.postDelayed(() -> mListener.configureCompassImage(), 50);
            TimerController.postDelayed(() -> click = false, 300);
        });

        // Marquee only starts on visible views, so hidden name or button views are left alone.
        updateScrolling(holder.countryName);
        updateScrolling(holder.leftAction);
        updateScrolling(holder.actionButton);
    }

    /**
     * Makes a visible label scroll without end on one line. A marquee in Android only runs while
     * the view is selected, which is why setSelected(true) comes last.
     */
    private void updateScrolling(TextView textView) {
        if (textView.getVisibility() == View.VISIBLE) {
            textView.setMarqueeRepeatLimit(-1);
            textView.setHorizontallyScrolling(true);
            textView.setSingleLine(true);
            textView.setFocusable(true);
            textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            textView.setSelected(true);
        }
    }
    
    /**
     * An odd position p belongs to the card at index p / 2, the one just above it. For example,
     * divider 3 reads the state of index 1.
     */
    private void configureVHDivider(VHDivider holder, int position) {
        MilitaryAction militaryAction = actionList.get(position / 2);

        // The top half and the arrow follow the card above: the arrow points up and the half turns
        // grey when that card is open.
        boolean openTop = isDetailOpened.get(militaryAction.getUniqueId() + "_" + militaryAction.getType());

        if (openTop) {
            holder.arrow.setImageResource(R.drawable.ic_campaigns_arrow_up);
            if (background) {
                holder.topHalf.setBackgroundColor(GameEngineController.getContext().getResources().getColor(R.color.colorLightGreyTransparent));
            }
        } else {
            holder.arrow.setImageResource(R.drawable.ic_campaigns_arrow_down);
            holder.topHalf.setBackground(null);
        }

        // The bottom half turns grey when the card below is open, so the grey band continues into
        // that card.
        boolean openBottom = isNextItemOpened(militaryAction);
        if (openBottom) {
            if (background) {
                holder.bottomHalf.setBackgroundColor(GameEngineController.getContext().getResources().getColor(R.color.colorLightGreyTransparent));
            }
        } else {
            holder.bottomHalf.setBackground(null);
        }

        holder.divider.setOnClickListener(v -> {
            if (!click) {
                click = true;
            } else {
                return;
            }

            // Tapping a divider toggles the action above it. The item at position - 1 and the
            // divider above that item are redrawn along with this divider.
            notifyItemChanged(position);
            notifyItemChanged(position - 1);
            if (position > 1) {
                notifyItemChanged(position - 2);
            }

            animateExpand = !isDetailOpened.get(militaryAction.getUniqueId() + "_" + militaryAction.getType());
            isDetailOpened.put(militaryAction.getUniqueId() + "_" + militaryAction.getType(), animateExpand);

            TimerController.postDelayed(() -> mListener.configureCompassImage(), 50);
            TimerController.postDelayed(() -> {
                click = false;
            }, 300);
        });

    }

    /**
     * Adds a new detail layout for the action whenever it is open. On an animated expand, the
     * details and the instant block stay invisible for 100 ms while AnimationHelper.expand grows
     * the container.
     */
    private void configureOpenView(VHItem holder, MilitaryAction militaryAction) {
        if (isDetailOpened.get(militaryAction.getUniqueId() + "_" + militaryAction.getType())) {
            holder.openView.addView(CampaignsViewController.getInstance().getLayout(militaryAction));
            if (animateExpand) {
                holder.openView.setVisibility(View.INVISIBLE);
                holder.instantBlock.setVisibility(View.INVISIBLE);
                TimerController.postDelayed(() -> {
                    holder.openView.setVisibility(View.VISIBLE);
                    holder.instantBlock.setVisibility(View.VISIBLE);
                }, 100);
                AnimationHelper.expand(holder.expandedView);
            } else {
                holder.expandedView.setVisibility(View.VISIBLE);
            }
            // Cleared after use, so only the one bind that follows a tap animates.
            animateExpand = false;
            if (background) {
                holder.itemView.setBackgroundColor(GameEngineController.getContext().getResources().getColor(R.color.colorLightGreyTransparent));
            }
        } else {
            // A closed card collapses fully and drops its grey background, including on recycled
            // holders that were open before.
            holder.expandedView.setVisibility(View.GONE);
            holder.itemView.setBackground(null);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position % 2 == 0 ? TYPE_ITEM : TYPE_DIVIDER;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty. Otherwise there are two rows per action; for example, three
        // actions give six rows, the last of which is a divider.
        if (actionList != null) {
            return actionList.size() * 2;
        } else {
            return 0;
        }
    }

    /**
     * Builds a new allies-button map because the old views belong to the previous list. Open
     * states are kept, and only new actions are seeded as closed.
     */
    public void setActionsList(List<MilitaryAction> actionsList) {
        additionalRelativesMap = new HashMap<>();
        this.actionList = actionsList;
        updateIsDetailOpenedList();
    }
    
    /**
     * Adds a false entry only for keys not yet present. An action already opened keeps its state,
     * and duplicate keys share one entry.
     */
    private void updateIsDetailOpenedList() {
        if (actionList == null) {
            return;
        }
        if (!actionList.isEmpty()) {
            for (MilitaryAction militaryAction : actionList) {
                if (!isDetailOpened.containsKey(militaryAction.getUniqueId() + "_" + militaryAction.getType())) {
                    isDetailOpened.put(militaryAction.getUniqueId() + "_" + militaryAction.getType(), false);
                }
            }
        }
    }

    /**
     * Finds the given action by reference identity and returns the open state of the element right
     * after it. It returns false when the action is last or not in the list.
     */
    private boolean isNextItemOpened(MilitaryAction militaryAction) {
        MilitaryAction previous = null;
        for (MilitaryAction child : actionList) {
            if (previous != null && previous == militaryAction) {
                if (isDetailOpened.get(child.getUniqueId() + "_" + child.getType())) {
                    return true;
                }
            }
            previous = child;
        }
        return false;
    }

    /**
     * Only DEFENCE actions can be fully scouted. The method looks for a successful spy message
     * with the same invasion and country ids whose amount meets the limit. The limit is 6, or 7
     * when that country's nuclear program status equals BigDecimal.TEN. For example, an amount of
     * 6 meets the limit of 6 but not the limit of 7.
     */
    private boolean isSpiesGotAllData(MilitaryAction militaryAction) {
        if (!militaryAction.getType().equals(MilitaryActionType.DEFENCE)) {
            return false;
        }

        List<Message> messagesSpies = MessagesController.getInstance().getMessagesSpiesSucceed();
        for (Message message : messagesSpies) {
            if (message.invasionId != militaryAction.getInvasionId()) {
                continue;
            }
            if (message.countryId != militaryAction.getCountryId()) {
                continue;
            }

            // The lookup result is used without a null check, so the message's country must be a
            // living country.
            Country country = CountriesController.getInstance().getCountryById(message.countryId);
            int maxCount = 6;
            if (country.getNuclearProgram().getNuclearProgramStatus().equals(BigDecimal.TEN)) {
                maxCount = 7;
            }
            if (message.amount.compareTo(new BigDecimal(maxCount)) >= 0) {
                return true;
            }
        }

        return false;
    }
    
    /**
     * Caches the card's child views once per inflation, so binds do not search the view tree
     * again.
     */
    public class VHItem extends RecyclerView.ViewHolder {

        OpenSansTextView actionTitle;
        OpenSansTextView countryName;
        ImageView countryIcon;
        OpenSansTextView date;
        ImageView icon;
        ImageView ivAction;
        OpenSansTextView actionButton;
        View row;
        FrameLayout openView;
        OpenSansTextView instantButton;
        RelativeLayout instantRelative;
        RelativeLayout actionRelative;
        RelativeLayout  additionalRelative;
        OpenSansTextView leftAction;

        LinearLayout expandedView;

        LinearLayout instantBlock;
        LinearLayout buildInstantLayout;
        NewsTextView instantGems;

        public VHItem(View itemView) {
            super(itemView);
            actionTitle = itemView.findViewById(R.id.tvActionTitle);
            countryName = itemView.findViewById(R.id.tvCountryName);
            countryIcon = itemView.findViewById(R.id.flag);
            date = itemView.findViewById(R.id.tvDate);
            icon = itemView.findViewById(R.id.campaignItemIcon);
            ivAction = itemView.findViewById(R.id.ivAction);
            actionButton = itemView.findViewById(R.id.actionButton);
            row = itemView.findViewById(R.id.row);
            openView = itemView.findViewById(R.id.openView);
            instantButton = itemView.findViewById(R.id.instantButton);
            actionRelative = itemView.findViewById(R.id.actionRelative);
            instantRelative = itemView.findViewById(R.id.instantRelative);
            additionalRelative = itemView.findViewById(R.id.additionalRelative);
            leftAction = itemView.findViewById(R.id.btnActionLeft);

            expandedView =  itemView.findViewById(R.id.expandedView);

            instantBlock =  itemView.findViewById(R.id.instantBlock);
            buildInstantLayout =  itemView.findViewById(R.id.buildInstantLayout);
            instantGems = itemView.findViewById(R.id.instantGems);

        }
    }

    /**
     * The divider row: an arrow, two halves that are tinted separately, and a container that
     * handles the taps.
     */
    private class VHDivider extends RecyclerView.ViewHolder {
        ImageView arrow;
        View topHalf;
        View bottomHalf;
        View divider;

        public VHDivider(View itemView) {
            super(itemView);
            arrow = itemView.findViewById(R.id.dividerArrow);
            divider = itemView.findViewById(R.id.dividerContainer);
            topHalf = itemView.findViewById(R.id.topHalf);
            bottomHalf = itemView.findViewById(R.id.bottomHalf);
        }
    }

    /**
     * Walks the registered allies buttons. It drops each entry whose invasion id no longer matches
     * any action in the list, using the iterator, which is the only safe way to remove while
     * iterating. For each match it sets the button visible or gone on the UI thread, according to
     * whether a call to arms is possible now.
     */
    public void showAdditionalRelative() {
        Iterator<Map.Entry<Integer, RelativeLayout>> iterator = additionalRelativesMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, RelativeLayout> entry = iterator.next();
            Integer key = entry.getKey();

            boolean exist = false;
            for (final MilitaryAction militaryAction : actionList) {
                if (militaryAction.getInvasionId() == key) {
                    exist = true;
                    GameEngineController.runOnUiThread(() -> {
                        if (AlliedArmyController.getInstance().isPossibleCallToArms(militaryAction.getInvasionId())) {
                            entry.getValue().setVisibility(View.VISIBLE);
                        } else {
                            entry.getValue().setVisibility(View.GONE);
                        }
                    });
                }
            }

            if (!exist) {
                iterator.remove();
            }
        }
    }

    /**
     * Changes only the stored state and does not notify, so the caller must rebind.
     * ROBBERY_CARAVAN is always set closed; any other type is toggled.
     */
    public void performClick(MilitaryAction militaryAction) {
        isDetailOpened.put(militaryAction.getUniqueId() + "_" + militaryAction.getType(), (militaryAction.getType() != MilitaryActionType.ROBBERY_CARAVAN) && !isDetailOpened.get(militaryAction.getUniqueId() + "_" + militaryAction.getType()));
    }

    /**
     * Implemented by the host screen: it receives action button taps and redraws its compass after
     * each expand or collapse.
     */
    public interface OnClickListener {
        void actionButtonClicked(MilitaryAction action);
        void configureCompassImage();
    }

}
