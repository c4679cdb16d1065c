/*
 * Builds the rows of a country action menu for a RecyclerView, choosing which game actions appear
 * and how each looks from the current state of the game controllers. A constructor fills the
 * ordered item list through createMenuItems for one menu kind. onBindViewHolder then gives each
 * row its title, icon, opacity and timer icon, all looked up for the stored countryId. A click
 * calls InteractiveController.approveAction and then the MenuOnClickListener. For menu kinds 3, 4
 * and 5 the first bind measures the laid-out rows and stores a shared row height in static fields,
 * which outlive each adapter instance until resetMenuHeight clears them.
 */
package com.garvavo.modernage.adapters;

import android.content.Context;
import android.os.Build;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.AlliedArmyController;
import com.garvavo.modernage.controllers.AnnexationController;
import com.garvavo.modernage.controllers.CountriesController;
import com.garvavo.modernage.controllers.DiplomacyController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.IdeologyController;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.controllers.InvasionController;
import com.garvavo.modernage.controllers.MeetingsController;
import com.garvavo.modernage.controllers.MercenariesController;
import com.garvavo.modernage.controllers.NuclearProgramController;
import com.garvavo.modernage.controllers.ReligionController;
import com.garvavo.modernage.controllers.SaboteurController;
import com.garvavo.modernage.enums.CountryMenuItemType;
import com.garvavo.modernage.models.AlliedArmy;
import com.garvavo.modernage.models.AnnexedCountry;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.DiplomacyAssets;
import com.garvavo.modernage.utils.DateFormatHelper;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.util.ArrayList;

public class CountryDialogMenuAdapter extends RecyclerView.Adapter<CountryDialogMenuAdapter.ViewHolder> {

	/**
	 * Menu kinds passed as menuType. They choose the item list in createMenuItems, and only kinds
	 * 3, 4 and 5 have a stored row height in getMenuHeight.
	 */
	public final static int MENU_TYPE_1 = 1;
	public final static int MENU_TYPE_3 = 3;
	public final static int MENU_TYPE_4 = 4;
	public final static int MENU_TYPE_5 = 5;
	public final static int MENU_TYPE_6 = 6;

	/**
	 * Rows in display order. Adapter positions index straight into this list, and createMenuItems
	 * replaces it on every call.
	 */
	private ArrayList<CountryMenuItemType> menuItemTypes;
    /**
     * Item views collected by adapter position during the height measurement. Its size is compared
     * with getItemCount to tell when every row has been laid out.
     */
    private SparseArray<View> viewAdapter;

	private int countryId;
    private int menuType;
    /**
     * Space in pixels that the rows may fill. It stays -1 with the shorter constructor, so the
     * check "sizePX > sizeFirstLine + sizeLastLine" is false for any non-negative heights, and
     * measurement ends by storing -1.
     */
    private int sizePX = -1;
    /**
     * Bottom padding for row titles, set in createMenuItems from the API level.
     */
    private int bottomPadding;
    /**
     * Tallest measured heights of the first row and of the remaining rows. createMenuItems resets
     * both to 0 before a new measurement.
     */
    private int sizeFirstLine;
    private int sizeLastLine;

    /**
     * Static, so every adapter of the same kind shares the value. 0 means not yet measured, -1
     * means measured with no resize, and a positive value is the height to apply.
     */
    private static int menuHeightThree;
    private static int menuHeightFour;
    private static int menuHeightFive;

    /**
     * Receives the item type of a clicked row, after approveAction has run.
     */
    public interface MenuOnClickListener {
        void menuItemSelected(CountryMenuItemType countryMenuItemType);
    }

    private LayoutInflater mInflater;
    private MenuOnClickListener mListener;

    /**
     * Leaves sizePX at -1, so the rows are measured once for this kind but never resized.
     */
    public CountryDialogMenuAdapter(Context context, int menuType, int countryId, MenuOnClickListener mListener) {
        this.mInflater = LayoutInflater.from(context);
        this.mListener = mListener;
        this.menuType = menuType;
        this.countryId = countryId;
        createMenuItems(menuType);
    }

    /**
     * sizePX is the height in pixels the menu rows should fill. The bind step uses it to stretch
     * the first rows.
     */
    public CountryDialogMenuAdapter(Context context, int menuType, int countryId, int sizePX, MenuOnClickListener mListener) {
        this.mInflater = LayoutInflater.from(context);
        this.mListener = mListener;
        this.menuType = menuType;
        this.countryId = countryId;
        this.sizePX = sizePX;
        createMenuItems(menuType);
    }

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflates with attachToRoot false, because the RecyclerView attaches the row itself.
		View view = mInflater.inflate(R.layout.rv_item_main_dialog, parent, false);
		return new ViewHolder(view);
	}

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The list set by createMenuItems decides the type for this position.
        final CountryMenuItemType type = menuItemTypes.get(position);

        // 0 means no measurement has finished for this menu kind. Kinds 1 and 6 return -1 from
        // getMenuHeight, so they never enter this branch.
        if (getMenuHeight(menuType) == 0) {
            // Height is only known after layout, so the row waits for a global layout pass before
            // its view is recorded.
            holder.itemView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removes the listener on its first call, so each bound view adds its
                        // height only once.
                        holder.itemView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // position is the value captured when this bind ran, so recycled holders
                        // may be stored under their first position.
                        viewAdapter.put(position, holder.itemView);
                        // Each listener removes itself after its first call, and re-checking
                        // for 0 here keeps the measurement to a single run. It only runs once
                        // every position has reported its view, because the row maxima need all
                        // items.
                        if (viewAdapter.size() == getItemCount() && getMenuHeight(menuType) == 0) {
                            // Splits the rows into a first group and the rest. The first group is
                            // the first 3 items for MENU_TYPE_5 and the first 4 otherwise, and the
                            // tallest height in each group is kept. get(i) relies on the keys
                            // being the positions 0 through getItemCount - 1.
                            for (int i = viewAdapter.size() - 1; i >= 0; i--) {
                                if (i < (menuType == MENU_TYPE_5 ? 3 : 4)) {
                                    int height = viewAdapter.get(i).getHeight();
                                    if (height > sizeFirstLine) {
                                        sizeFirstLine = height;
                                    }
                                }
                                if (i >= (menuType == MENU_TYPE_5 ? 3 : 4)) {
                                    int height = viewAdapter.get(i).getHeight();
                                    if (height > sizeLastLine) {
                                        sizeLastLine = height;
                                    }
                                }
                            }
                            // Shares the unused space evenly and adds half of it to the first-row
                            // height. For example, sizePX 300, sizeFirstLine 100 and sizeLastLine
                            // 80 give a spaceForFix of 120 and a stored height of 160.
                            // notifyDataSetChanged rebinds the rows, so the else-if branch below
                            // then applies that height.
                            if (sizePX > (sizeFirstLine + sizeLastLine)) {
                                int spaceForFix = (sizePX - sizeLastLine) - sizeFirstLine;
                                int fourthItemHeight = sizeFirstLine + (spaceForFix / 2);
                                setMenuHeight(menuType, fourthItemHeight);
                                notifyDataSetChanged();
                            }
                            else {
                                // Stores -1 when the rows already fill sizePX. This ends
                                // measurement for the kind, and the size is left alone on later
                                // binds.
                                setMenuHeight(menuType, -1);
                            }
                        }
                    }
                    });
        } else if(position < 4 && getMenuHeight(menuType) > 0){
            holder.itemView.getLayoutParams().height = getMenuHeight(menuType);
        }

        // Icon, opacity and timer icon are each worked out from controller state on every bind, so
        // a rebind shows the current state.
        holder.icon.setImageResource(getResourceIconForType(type));
        holder.icon.setAlpha(getAlphaForType(type));
        holder.iconTime.setVisibility(getResourceTimeVisible(type));
        // Sets only bottom padding, so any padding the layout gives the other sides is replaced by
        // 0.
        holder.title.setPadding(0, 0, 0, bottomPadding);
        // Of the lists built in createMenuItems, only MENU_TYPE_6 has three items, with
        // ROB_RESOURCES at position 1. So this title replaces the usual one just in that menu.
        if (type.equals(CountryMenuItemType.ROB_RESOURCES) && position == 1 && getItemCount() == 3) {
            holder.title.setText(GameEngineController.getContext().getResources().getString(R.string.title_plunder_the_provinces));
        }
        else {
            holder.title.setText(GameEngineController.getContext().getResources().getString(getResourceStringForType(type)));
        }
        // White text applies to kinds 3, 4 and 5. Kinds 1 and 6 keep the layout's color.
        if(menuType >= MENU_TYPE_3 && menuType < MENU_TYPE_6) {
            holder.title.setTextColor(GameEngineController.getColor(R.color.colorWhite));
        }

        holder.itemContainer.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                // approveAction runs before the listener gets the type.
                InteractiveController.getInstance().approveAction();
                mListener.menuItemSelected(type);
            }
        });
    }

    /**
     * Counts the list from the last createMenuItems call. The measuring code compares this with
     * the number of recorded views.
     */
    @Override
    public int getItemCount() {
        return menuItemTypes.size();
    }

    /**
     * Looks up the row's child views once per holder, so binds reuse them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        OpenSansTextView title;
        ImageView icon;
        ImageView iconTime;
        LinearLayout itemContainer;

        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            icon = itemView.findViewById(R.id.icon);
            iconTime = itemView.findViewById(R.id.iconTime);
            itemContainer = itemView.findViewById(R.id.itemContainer);
        }

    }

    /**
     * Picks the title string for a type. Types without a case here, such as FREE_COUNTRY, keep the
     * default string. Toggle actions look up current state to choose between the "make" and
     * "break" wording.
     */
    private int getResourceStringForType(CountryMenuItemType type) {
        int resId = R.string.staff_orders_btn_title_free_country;
        switch (type) {
            case INTIMIDATE:
                resId = R.string.title_intimidate;
                break;
            case SEND_MERCENARIES:
                resId = R.string.title_send_mercenaries;
                break;
            case SEND_HELP:
                resId = R.string.diplomacy_event_dialog_title_button_resource_help;
                break;
            case GIVE_HOPE:
                resId = R.string.title_offer_hope;
                break;
            case DARK_NIGHT:
                resId = R.string.title_dark_night;
                break;
            case TRIBUTE:
                // Shows the exempt title while the annexed country is paying tribute, and the
                // obligate title while it is not.
                if (AnnexationController.getInstance().getAnnexedCountryById(countryId).isPayingTribute()) {
                    resId = R.string.title_exempt_from_taxes;
                } else {
                    resId = R.string.title_obligate_to_taxes;
                }
                break;
            case MISSIONARY_WORK:
                resId = R.string.title_missionary_work;
                break;
            case IDEOLOGY_CAMPAIGN:
                resId = R.string.title_impose_ideology;
                break;
            case ROB_RESOURCES:
                // The title depends on menuType, so the same type reads differently in different
                // menus.
                if(menuType == MENU_TYPE_3) {
                    resId = R.string.title_demand_resources;
                } else {
                    resId = R.string.title_rob_province;
                }
                break;
            case GIVE_PRESENT:
                resId = R.string.title_send_gift;
                break;
            case ATTACK:
                resId = R.string.staff_orders_btn_title_attack_country;
                break;
            case ESPIONAGE:
                resId = R.string.military_action_espionage;
                break;
            case SABOTAGE:
                resId = R.string.military_action_sabotage;
                break;
            case NUCLEAR_WARFARE:
                resId = R.string.nuclear_title_nuclear_warfare;
                break;
            case SURRENDER_WITHOUT_FORCE:
                resId = R.string.title_require_to_join_us;
                break;
            case COUP_DETAT:
                resId = R.string.title_make_revolution;
                break;
            case REQUEST_FOR_ATTACK:
                resId = R.string.ask_to_attack_state;
                break;
            case OFFEND:
                resId = R.string.title_abuse;
                break;
            case BUILD_EMBASSY:
                // Three-way choice. No embassy with 0 build days gives the build title. An embassy
                // with 0 build days gives the destroy title. Any other mix, such as hasEmbassy 1
                // with 5 build days, falls back to the build title.
                DiplomacyAssets assets = DiplomacyController.getInstance().getDiplomacyAsset(countryId);
                if (assets.getHasEmbassy() == 0 && assets.getEmbassyBuildDays() == 0) {
                    resId = R.string.title_representation;
                }
                else if (assets.getHasEmbassy() == 1 && assets.getEmbassyBuildDays() == 0) {
                    resId = R.string.title_destroy_representation;
                }
                else {
                    resId = R.string.title_representation;
                }
                break;
            case NONAGGRESSION_PACT:
                // Same pattern, using the treaty term. A term above 0 with no pending request days
                // offers to end the pact, and every other mix offers to make one.
                DiplomacyAssets assets1 = DiplomacyController.getInstance().getDiplomacyAsset(countryId);
                if (assets1.getPeaceTreatyTerm() == 0 && assets1.getPeaceTreatyRequestDays() == 0) {
                    resId = R.string.diplomacy_options_dialog_btn_treaty;
                }
                else if (assets1.getPeaceTreatyTerm() > 0 && assets1.getPeaceTreatyRequestDays() == 0) {
                    resId = R.string.title_terminate_nonaggression_pact;
                }
                else {
                    resId = R.string.diplomacy_options_dialog_btn_treaty;
                }
                break;
            case DEFENSIVE_ALLIANCE:
                // The alliance is offered for breaking only when it exists and no request days are
                // pending.
                DiplomacyAssets assets2 = DiplomacyController.getInstance().getDiplomacyAsset(countryId);
                if (assets2.getHasDefensiveAlliance() == 0 && assets2.getDefensiveAllianceRequestDays() == 0) {
                    resId = R.string.title_defensive_alliance;
                }
                else if (assets2.getHasDefensiveAlliance() == 1 && assets2.getDefensiveAllianceRequestDays() == 0) {
                    resId = R.string.title_break_defensive_alliance;
                }
                else {
                    resId = R.string.title_defensive_alliance;
                }
                break;
            case TRADE_AGREEMENT:
                // The trade agreement is offered for ending only when it exists and no request
                // days are pending.
                DiplomacyAssets assets3 = DiplomacyController.getInstance().getDiplomacyAsset(countryId);
                if (assets3.getHasTradeAgreement() == 0 && assets3.getTradeAgreementRequestDays() == 0) {
                    resId = R.string.diplomacy_event_dialog_trade_agreement;
                }
                else if (assets3.getHasTradeAgreement() == 1 && assets3.getTradeAgreementRequestDays() == 0) {
                    resId = R.string.title_terminate_trade_treaty;
                }
                else {
                    resId = R.string.diplomacy_event_dialog_trade_agreement;
                }
                break;
            case RESEARCH_AGREEMENT:
                // Any non-zero research contract flag gives the break title.
                DiplomacyAssets diplomacyAssets = DiplomacyController.getInstance().getDiplomacyAsset(countryId);
                if (diplomacyAssets.getHasResearchContract() == 0) {
                    resId = R.string.title_research_contract;
                } else {
                    resId = R.string.title_break_research_contract;
                }
                break;
            case SEND_TROOPS:
                // Shows the return title when the army exists and is STATIONED or RETURNING. No
                // army, or any other movement stage, shows the send title.
                AlliedArmy playerAlliedArmy = AlliedArmyController.getInstance().getAlliedArmyToCountry(countryId, true);
                if (playerAlliedArmy != null && (playerAlliedArmy.getMovementStage() == AlliedArmyController.STATIONED || playerAlliedArmy.getMovementStage() == AlliedArmyController.RETURNING)) {
                    resId = R.string.title_return_troops;
                } else {
                    resId = R.string.title_send_troops;
                }
                break;
            case CALL_TO_ARMS:
                resId = R.string.title_beat_to_arms;
                break;
            case BRIBE:
                resId = R.string.title_bribe;
                break;
            case GIVE_ARMY:
                resId = R.string.title_present_army;
                break;
            case IMPROVE_RELATIONSHIP:
                resId = R.string.title_improve_relationship;
                break;
            case UPHOLD_SOVEREIGNTY:
                resId = R.string.title_support_sovereignty;
                break;
            case ASK_HELP:
                resId = R.string.title_ask_for_help;
                break;
        }

        return resId;
    }

    private int getResourceIconForType(CountryMenuItemType type) {
        // Picks the icon for a type. Types without a case here, such as FREE_COUNTRY, keep the
        // default drawable.
        int resId = R.drawable.ic_menu_give_independence;
        switch (type) {
            case INTIMIDATE:
                resId = R.drawable.ic_menu_intimidate;
                break;
            case SEND_MERCENARIES:
                resId = R.drawable.ic_menu_send_mercenaries;
                break;
            case SEND_HELP:
            // Both types share one icon.
            case GIVE_PRESENT:
                resId = R.drawable.ic_menu_send_help;
                break;
            case GIVE_HOPE:
                resId = R.drawable.ic_menu_give_hope;
                break;
            case DARK_NIGHT:
                resId = R.drawable.ic_menu_dark_night;
                break;
            case TRIBUTE:
                if (AnnexationController.getInstance().getAnnexedCountryById(countryId).isPayingTribute()) {
                    resId = R.drawable.ic_menu_tribute_off;
                } else {
                    resId = R.drawable.ic_menu_tribute_on;
                }
                break;
            case MISSIONARY_WORK:
                resId = R.drawable.ic_menu_missionary_work;
                break;
            case IDEOLOGY_CAMPAIGN:
                resId = R.drawable.ic_menu_ideology;
                break;
            case ROB_RESOURCES:
                resId = R.drawable.ic_menu_rob_resources;
                break;
            case ATTACK:
                resId = R.drawable.ic_menu_send_mercenaries;
                break;
            case ESPIONAGE:
                resId = R.drawable.ic_menu_espionage;
                break;
            case SABOTAGE:
                resId = R.drawable.ic_menu_sabotage;
                break;
            case NUCLEAR_WARFARE:
                resId = R.drawable.ic_menu_nuclear;
                break;
            case SURRENDER_WITHOUT_FORCE:
                resId = R.drawable.ic_menu_require_union;
                break;
            case COUP_DETAT:
                resId = R.drawable.ic_menu_revolution;
                break;
            case REQUEST_FOR_ATTACK:
                resId = R.drawable.ic_menu_ask_attack;
                break;
            case OFFEND:
                resId = R.drawable.ic_menu_offend;
                break;
            case BUILD_EMBASSY:
                DiplomacyAssets assets = DiplomacyController.getInstance().getDiplomacyAsset(countryId);
                // The cancel icon appears only for a finished embassy (flag 1 with 0 build days).
                // A pending build or no embassy shows the plain icon.
                if (assets.getHasEmbassy() == 1 && assets.getEmbassyBuildDays() == 0) {
                    resId = R.drawable.ic_menu_embassy_cancel;
                }
                else {
                    resId = R.drawable.ic_menu_embassy;
                }
                break;
            case NONAGGRESSION_PACT:
                DiplomacyAssets assets1 = DiplomacyController.getInstance().getDiplomacyAsset(countryId);
                // The cancel icon appears only for an active term with no pending request days.
                if (assets1.getPeaceTreatyTerm() > 0 && assets1.getPeaceTreatyRequestDays() == 0) {
                    resId = R.drawable.ic_menu_nonagression_cancel;
                }
                else {
                    resId = R.drawable.ic_menu_nonagression;
                }
                break;
            case DEFENSIVE_ALLIANCE:
                DiplomacyAssets assets2 = DiplomacyController.getInstance().getDiplomacyAsset(countryId);
                // The unpact icon appears only for an existing alliance with no pending request
                // days.
                if (assets2.getHasDefensiveAlliance() == 1 && assets2.getDefensiveAllianceRequestDays() == 0) {
                    resId = R.drawable.ic_menu_defence_unpact;
                }
                else {
                    resId = R.drawable.ic_menu_defence_pact;
                }
                break;
            case TRADE_AGREEMENT:
                DiplomacyAssets assets3 = DiplomacyController.getInstance().getDiplomacyAsset(countryId);
                if (assets3.getHasTradeAgreement() == 1 && assets3.getTradeAgreementRequestDays() == 0) {
                    // Trade agreement reuses the tribute icons: "off" when the agreement exists
                    // with no pending days, and "on" otherwise.
                    resId = R.drawable.ic_menu_tribute_off;
                }
                else {
                    resId = R.drawable.ic_menu_tribute_on;
                }
                break;
            case RESEARCH_AGREEMENT:
                DiplomacyAssets diplomacyAssets = DiplomacyController.getInstance().getDiplomacyAsset(countryId);
                if (diplomacyAssets.getHasResearchContract() == 0) {
                    resId = R.drawable.ic_menu_research;
                } else {
                    resId = R.drawable.ic_menu_research_cancel;
                }
                break;
            case SEND_TROOPS:
                // Calls getAlliedArmyToCountry with false, while the title lookup uses true. The
                // cancel icon shows when that army exists and is not MARCHING.
                if (AlliedArmyController.getInstance().getAlliedArmyToCountry(countryId, false) != null
                        && AlliedArmyController.getInstance().getAlliedArmyToCountry(countryId, false).getMovementStage() != AlliedArmyController.MARCHING) {
                    resId = R.drawable.ic_menu_send_army_cancel;
                } else {
                    resId = R.drawable.ic_menu_send_army;
                }
                break;
            case CALL_TO_ARMS:
                // The cancel icon shows whenever getAlliedArmyFromCountry with argument 1 returns
                // an army.
                if (AlliedArmyController.getInstance().getAlliedArmyFromCountry(countryId, 1) != null) {
                    resId = R.drawable.ic_menu_call_arms_cancel;
                } else {
                    resId = R.drawable.ic_menu_call_arms;
                }
                break;
            case BRIBE:
                resId = R.drawable.ic_menu_bribe;
                break;
            case GIVE_ARMY:
                resId = R.drawable.ic_menu_give_army;
                break;
            case IMPROVE_RELATIONSHIP:
                resId = R.drawable.ic_menu_up_relation;
                break;
            case UPHOLD_SOVEREIGNTY:
                resId = R.drawable.ic_menu_support;
                break;
            case ASK_HELP:
                resId = R.drawable.ic_menu_ask_help;
                break;
        }

        return resId;
    }

    /**
     * Shows the timer icon for some item types when a running process is found, and otherwise
     * returns GONE. The cases are enum ordinals, so reordering the constants of
     * CountryMenuItemType changes which item each case applies to.
     */
    private int getResourceTimeVisible(CountryMenuItemType type) {
        int visible = View.GONE;
        // cases are CountryMenuItemType ordinals
        switch (type.ordinal()) {
            // Both ordinals show the timer while a mercenary campaign toward this country is
            // running.
            case 26:
            case 5:
                if (MercenariesController.getInstance().isCampaignToCountry(countryId)) {
                    visible = View.VISIBLE;
                }
                break;
            case 21:
                // A non-null religion record for the country counts as a running process, and the
                // same goes for the ideology check below.
                if (ReligionController.getInstance().getReligionByCountryId(countryId) != null) {
                    visible = View.VISIBLE;
                }
                break;
            case 22:
                if (IdeologyController.getInstance().getIdeologyByCountryId(countryId) != null) {
                    visible = View.VISIBLE;
                }
                break;
            case 3:
                BigDecimal nuclearStatus = NuclearProgramController.getInstance().getNuclearProgramStatus();
                // BigDecimal.equals also compares scale, so only a value of 1 with scale 0 shows
                // the timer.
                if (nuclearStatus.equals(BigDecimal.ONE)) {
                    visible = View.VISIBLE;
                }
                break;
            case 14:
                AlliedArmy alliedArmy = AlliedArmyController.getInstance().getAlliedArmyToCountry(countryId, true);
                // Shows the timer while the army is MARCHING or RETURNING. STATIONED and a null
                // army hide it.
                if (alliedArmy != null && (alliedArmy.getMovementStage() == AlliedArmyController.MARCHING || alliedArmy.getMovementStage() == AlliedArmyController.RETURNING)) {
                    visible = View.VISIBLE;
                }
                break;
            case 15:
                // Passes 0 here, while the icon lookup uses 1.
                if (AlliedArmyController.getInstance().getAlliedArmyFromCountry(countryId, 0) != null) {
                    visible = View.VISIBLE;
                }
                break;
            case 9:
                DiplomacyAssets assets = DiplomacyController.getInstance().getDiplomacyAsset(countryId);
                // Each of these diplomacy cases needs a positive day count. Case 11 also needs no
                // alliance yet, while cases 9, 10 and 12 need the flag or term to be positive.
                if (assets.getHasEmbassy() > 0 && assets.getEmbassyBuildDays() > 0) {
                    visible = View.VISIBLE;
                }
                break;
            case 10:
                assets = DiplomacyController.getInstance().getDiplomacyAsset(countryId);
                if (assets.getPeaceTreatyTerm() > 0 && assets.getPeaceTreatyRequestDays() > 0) {
                    visible = View.VISIBLE;
                }
                break;
            case 11:
                assets = DiplomacyController.getInstance().getDiplomacyAsset(countryId);
                if (assets.getHasDefensiveAlliance() == 0 && assets.getDefensiveAllianceRequestDays() > 0) {
                    visible = View.VISIBLE;
                }
                break;
            case 12:
                assets = DiplomacyController.getInstance().getDiplomacyAsset(countryId);
                if (assets.getHasTradeAgreement() > 0 && assets.getTradeAgreementRequestDays() > 0) {
                    visible = View.VISIBLE;
                }
                break;
        }

        return visible;
    }

    /**
     * Opacity 1 marks an action as available and 0.7 dims it. Explicit ordinal cases are checked
     * first, and only the default branch applies the wartime rule.
     */
    private float getAlphaForType(CountryMenuItemType type) {
        float alpha = 0.7f;
        // Fetched for every type, though only case 9 reads this instance.
        DiplomacyAssets diplomacyAssets = DiplomacyController.getInstance().getDiplomacyAsset(countryId);

        // cases are CountryMenuItemType ordinals
        switch (type.ordinal()) {
            case 9:
                // Full opacity needs three things: not at war, a rounded relationship of 20 or
                // more, and isTimeIsUp on the last invasion date with argument 1. Any one failing
                // dims the item.
                if(!InvasionController.getInstance().isPlayerInWarWithCountry(countryId)
                        && CountriesController.getInstance().getCountryById(countryId).getRoundedRelationship() >= 20
                        && DateFormatHelper.isTimeIsUp(diplomacyAssets.getDateLastInvasionPlayer(),1)){
                    alpha = 1;
                }
                else {
                    alpha = 0.7f;
                }
                break;
            case 23:
                DiplomacyAssets assets = DiplomacyController.getInstance().getDiplomacyAsset(countryId);
                // Needs peace, a non-zero embassy flag with no build days left, and
                // DiplomacyController.isTimeIsUp for the country.
                if(!InvasionController.getInstance().isPlayerInWarWithCountry(countryId)
                        && assets.getHasEmbassy() != 0
                        && assets.getEmbassyBuildDays() == 0
                        && DiplomacyController.getInstance().isTimeIsUp(countryId)){
                    alpha = 1;
                }
                else {
                    alpha = 0.7f;
                }
                break;
            case 2:
                // Dims while the saboteur cooldown for this country is above 0.
                if (SaboteurController.getInstance().getCooldownTime(countryId) > 0) {
                    alpha = 0.7f;
                }
                else {
                    alpha = 1;
                }
                break;
            case 3:
                BigDecimal nuclearStatus = NuclearProgramController.getInstance().getNuclearProgramStatus();
                // Dims only when the status equals BigDecimal.ZERO. Because equals compares scale,
                // a zero with another scale counts as available.
                if (nuclearStatus.equals(BigDecimal.ZERO)) {
                    alpha = 0.7f;
                }
                else {
                    alpha = 1;
                }
                break;
            case 4:
                Country country = CountriesController.getInstance().getCountryById(countryId);
                // Dims once any surrender demand has been made to the country.
                if (country.getSurrenderDemandsAmount() > 0) {
                    alpha = 0.7f;
                }
                else {
                    alpha = 1;
                }
                break;
            default:
                // Outside MENU_TYPE_1 and while at war, only ATTACK, ESPIONAGE, COUP_DETAT and
                // OFFEND stay at full opacity. The break skips the peacetime ordinal checks below.
                if (menuType != MENU_TYPE_1 && InvasionController.getInstance().isPlayerInWarWithCountry(countryId)) {
                    switch (type) {
                        case ATTACK:
                        case ESPIONAGE:
                        case COUP_DETAT:
                        case OFFEND:
                            alpha = 1;
                            break;
                        default:
                            alpha = 0.7f;
                            break;
                    }
                    break;
                }
                // Peacetime rules keyed by ordinal. Each per-year counter above 0 dims its action.
                switch (type.ordinal()) {
                    case 25:
                        // Dims once this year's intimidation count for the annexed country is
                        // above 0.
                        if(AnnexationController.getInstance().getAnnexedCountryById(countryId).getIntimidatePerYear() > 0){
                            alpha = 0.7f;
                        }
                        else {
                            alpha = 1;
                        }
                        break;
                    case 28:
                        // With countryId -1 the per-country count is skipped. The item is then
                        // dimmed only when no country is available for hope, and otherwise either
                        // condition dims it.
                        if((countryId != -1 && AnnexationController.getInstance()
                                .getAnnexedCountryById(countryId).getPromisesPerYear() > 0)
                                || (!AnnexationController.getInstance().isCountriesForHopeAvailable())) {
                            alpha = 0.7f;
                        }
                        else {
                            alpha = 1;
                        }
                        break;
                    case 6:
                        // Checks the annexed record and the country record, and skips whichever is
                        // null. With countryId -1 it instead depends on whether any country is
                        // available for robbery.
                        if(countryId != -1) {
                            AnnexedCountry annexedCountry = AnnexationController.getInstance().getAnnexedCountryById(countryId);
                            Country enemyCountry = CountriesController.getInstance().getCountryById(countryId);
                            if (annexedCountry != null && annexedCountry.getRobberiesPerYear() > 0) {
                                alpha = 0.7F;
                            } else if (enemyCountry != null && enemyCountry.getRobberiesPerYear() > 0) {
                                alpha = 0.7F;
                            } else {
                                alpha = 1;
                            }
                        } else {
                            alpha = AnnexationController.getInstance().isCountriesForRobberyAvailable() ? 1 : 0.7F;
                        }
                        break;
                    case 7:
                        // Dims once this year's sendAttack count for the country is above 0.
                        if(CountriesController.getInstance().getCountryById(countryId).getSendAttackPerYear() > 0){
                            alpha = 0.7f;
                        }
                        else {
                            alpha = 1;
                        }
                        break;
                    case 20:
                        // Dims once the country's uphold-sovereignty count is above 0.
                        if(CountriesController.getInstance().getCountryById(countryId).getUpholdSovereigntyAmount() > 0){
                            alpha = 0.7f;
                        }
                        else {
                            alpha = 1;
                        }
                        break;
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                        DiplomacyAssets embassyAssets = DiplomacyController.getInstance().getDiplomacyAsset(countryId);
                        // && binds tighter than ||. So it dims with no embassy and 0 build days,
                        // or with flag 1 and build days above 0. For example, flag 1 with 3 days
                        // is dimmed, and flag 1 with 0 days is full.
                        if (embassyAssets.getHasEmbassy() == 0 && embassyAssets.getEmbassyBuildDays() == 0
                                || embassyAssets.getHasEmbassy() == 1 && embassyAssets.getEmbassyBuildDays() > 0) {
                            alpha = 0.7f;
                        }
                        else {
                            alpha = 1;
                        }
                        break;
                    case 14:
                    case 15:
                        // These ordinals need an existing defensive alliance to be at full
                        // opacity.
                        if (DiplomacyController.getInstance().getDiplomacyAsset(countryId).getHasDefensiveAlliance() == 0) {
                            alpha = 0.7f;
                        }
                        else {
                            alpha = 1;
                        }
                        break;
                    default:
                        // Every other ordinal reaching the peacetime switch is shown at full
                        // opacity.
                        alpha = 1;
                        break;
                }
                break;
        }

        return alpha;
    }

    /**
     * Rebuilds the list and clears this instance's measurement state. It does not touch the static
     * heights or call notify, so the caller must refresh the view.
     */
    public void resetMenuItems() {
        createMenuItems(menuType);
    }

    /**
     * Clears all three stored heights, so the next bind of kind 3, 4 or 5 measures again.
     */
    public static void resetMenuHeight() {
	    menuHeightThree = 0;
        menuHeightFour = 0;
        menuHeightFive = 0;
    }

	private void createMenuItems(int menuType) {

        // Titles get a 2 dp bottom padding up to API level N (24), and none above it.
        bottomPadding = Build.VERSION.SDK_INT <= Build.VERSION_CODES.N ?
                (int) GameEngineController.getContext().getResources().getDimension(R.dimen.margin_2_dp) : 0;

        menuItemTypes = new ArrayList<>();
        // A new SparseArray drops views recorded in an earlier measurement, so the size check
        // starts from 0.
        viewAdapter = new SparseArray<>();

        sizeFirstLine = 0;
        sizeLastLine = 0;

        switch (menuType) {
            case MENU_TYPE_1:
                menuItemTypes.add(CountryMenuItemType.FREE_COUNTRY);
                menuItemTypes.add(CountryMenuItemType.ROB_RESOURCES);
                menuItemTypes.add(CountryMenuItemType.TRIBUTE);
                menuItemTypes.add(CountryMenuItemType.INTIMIDATE);
                menuItemTypes.add(CountryMenuItemType.SEND_MERCENARIES);
                menuItemTypes.add(CountryMenuItemType.SEND_HELP);
                menuItemTypes.add(CountryMenuItemType.GIVE_HOPE);
                // MISSIONARY_WORK is listed only when the annexed country's religion differs from
                // the player's current one. IDEOLOGY_CAMPAIGN below follows the same rule for
                // ideology.
                if (!AnnexationController.getInstance().getAnnexedCountryById(countryId).getReligionType()
                        .equals(ReligionController.getInstance().getReligion().getCurrentReligion())) {
                    menuItemTypes.add(CountryMenuItemType.MISSIONARY_WORK);
                }
                if (AnnexationController.getInstance().getAnnexedCountryById(countryId) != null && !AnnexationController.getInstance()
                        .getAnnexedCountryById(countryId).getIdeologyType().equals(IdeologyController.getInstance().getIdeology().getCurrentIdeology())) {
                    menuItemTypes.add(CountryMenuItemType.IDEOLOGY_CAMPAIGN);
                }
                menuItemTypes.add(CountryMenuItemType.DARK_NIGHT);
                break;
            case MENU_TYPE_3:
                menuItemTypes.add(CountryMenuItemType.ATTACK);
                menuItemTypes.add(CountryMenuItemType.ESPIONAGE);
                menuItemTypes.add(CountryMenuItemType.SABOTAGE);
                menuItemTypes.add(CountryMenuItemType.NUCLEAR_WARFARE);
                menuItemTypes.add(CountryMenuItemType.COUP_DETAT);
                menuItemTypes.add(CountryMenuItemType.SURRENDER_WITHOUT_FORCE);
	            // REQUEST_FOR_ATTACK needs more than one country in the unsorted list.
	            if (CountriesController.getInstance().getCountryNonSort().size() > 1) {
                    menuItemTypes.add(CountryMenuItemType.REQUEST_FOR_ATTACK);
	            }
                menuItemTypes.add(CountryMenuItemType.OFFEND);
                break;
            case MENU_TYPE_4:
                menuItemTypes.add(CountryMenuItemType.BUILD_EMBASSY);
                menuItemTypes.add(CountryMenuItemType.NONAGGRESSION_PACT);
                menuItemTypes.add(CountryMenuItemType.DEFENSIVE_ALLIANCE);
                menuItemTypes.add(CountryMenuItemType.TRADE_AGREEMENT);
                menuItemTypes.add(CountryMenuItemType.RESEARCH_AGREEMENT);
                menuItemTypes.add(CountryMenuItemType.SEND_TROOPS);
                menuItemTypes.add(CountryMenuItemType.CALL_TO_ARMS);
                // BRIBE appears only when the player has a pending meeting, that meeting targets
                // another country, and this country has not yet agreed to it.
                if (MeetingsController.getInstance().getPlayerPendingMeeting() != null &&
                        MeetingsController.getInstance().getPlayerPendingMeeting().getTargetCountryId() != countryId &&
                        !MeetingsController.getInstance().isCountryAgreeOnMeeting
                        (MeetingsController.getInstance().getPlayerPendingMeeting().getMeetingId(), countryId)) {
                    menuItemTypes.add(CountryMenuItemType.BRIBE);
                }
                break;
            case MENU_TYPE_5:
                menuItemTypes.add(CountryMenuItemType.GIVE_ARMY);
                menuItemTypes.add(CountryMenuItemType.GIVE_PRESENT);
                menuItemTypes.add(CountryMenuItemType.IMPROVE_RELATIONSHIP);
                menuItemTypes.add(CountryMenuItemType.UPHOLD_SOVEREIGNTY);
                // Same religion and ideology rules as MENU_TYPE_1, but read from the country
                // record instead of the annexed record.
                if (!CountriesController.getInstance().getCountryById(countryId).getReligion()
                        .equals(ReligionController.getInstance().getReligion().getCurrentReligion())) {
                    menuItemTypes.add(CountryMenuItemType.MISSIONARY_WORK);
                }
                if (!CountriesController.getInstance().getCountryById(countryId).getIdeologyType()
                        .equals(IdeologyController.getInstance().getIdeology().getCurrentIdeology())) {
                    menuItemTypes.add(CountryMenuItemType.IDEOLOGY_CAMPAIGN);
                }
                menuItemTypes.add(CountryMenuItemType.ASK_HELP);
                break;
            case MENU_TYPE_6:
                // This three-item list is the one the ROB_RESOURCES title override in
                // onBindViewHolder matches.
                menuItemTypes.add(CountryMenuItemType.GIVE_HOPE);
                menuItemTypes.add(CountryMenuItemType.ROB_RESOURCES);
                menuItemTypes.add(CountryMenuItemType.DARK_NIGHT);
                break;
		}
	}


    /**
     * Linear search that returns the first matching position, or -1 when the type is not in the
     * current list.
     */
    public int getItemPosition(CountryMenuItemType type) {
        for (int i = 0; i < menuItemTypes.size(); i++) {
            if (menuItemTypes.get(i).equals(type)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns -1 for kinds other than 3, 4 and 5. The bind step then neither measures them (that
     * needs 0) nor resizes them (that needs above 0).
     */
    public static int getMenuHeight(int menuType) {
        if (menuType == MENU_TYPE_3) {
            return menuHeightThree;
        }

        if (menuType == MENU_TYPE_4) {
            return menuHeightFour;
        }

        if (menuType == MENU_TYPE_5) {
            return menuHeightFive;
        }

        return -1;
    }

    /**
     * Heights for other kinds are ignored, so getMenuHeight keeps returning -1 for them.
     */
    public static void setMenuHeight(int menuType, int height) {
        if (menuType == MENU_TYPE_3) {
            menuHeightThree = height;
        }

        if (menuType == MENU_TYPE_4) {
            menuHeightFour = height;
        }

        if (menuType == MENU_TYPE_5) {
            menuHeightFive = height;
        }
    }
}
