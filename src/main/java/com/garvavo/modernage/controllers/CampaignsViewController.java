/*
 * Builds the detail panel shown for one ongoing campaign action and collects every such action for
 * the campaigns list. getLayout takes the Android context from GameEngineController and stores it
 * in a field, creates a vertical LinearLayout, and hands it to one private builder chosen by the
 * action type. Each builder inflates layouts into that root and fills them from singleton
 * controllers for invasions, caravans, spies, saboteurs, messages, meetings and allied armies. The
 * context field is cleared before the view is returned, so the builders work only while getLayout
 * is running. getActionList merges the action lists of nine controllers.
 */
package com.garvavo.modernage.controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.CountryConstants;
import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.TrophyAdapter;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.DivisionType;
import com.garvavo.modernage.enums.DomesticBuildingType;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.enums.IndustryType;
import com.garvavo.modernage.enums.MeetingsType;
import com.garvavo.modernage.enums.MilitaryActionType;
import com.garvavo.modernage.enums.MilitaryBuildingType;
import com.garvavo.modernage.enums.OtherResourceType;
import com.garvavo.modernage.factories.IconFactory;
import com.garvavo.modernage.factories.StringsFactory;
import com.garvavo.modernage.messages.Message;
import com.garvavo.modernage.messages.SpiesSucceedMessage;
import com.garvavo.modernage.models.AlliedArmy;
import com.garvavo.modernage.models.Caravan;
import com.garvavo.modernage.models.Division;
import com.garvavo.modernage.models.Invasion;
import com.garvavo.modernage.models.Meeting;
import com.garvavo.modernage.models.MilitaryAction;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.utils.NumberHelp;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class CampaignsViewController {

    /**
     * Set at the start of getLayout and cleared at its end; the builders that read it are only
     * reached through getLayout, so it is non-null while they run.
     */
    private Context context;
    /**
     * Created lazily by getInstance on its first call and reused by every later call.
     */
    private static CampaignsViewController ourInstance;

    public static CampaignsViewController getInstance() {
        if (ourInstance == null) {
            ourInstance = new CampaignsViewController();
        }
        return ourInstance;
    }

    /**
     * Any action type not handled below gets a plain empty View rather than the vertical root.
     */
    public View getLayout(MilitaryAction action) {
        // Must be assigned before dispatching, because most builders call context.getString or
        // pass context to adapters and layout constructors.
        context = GameEngineController.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        View view;
        switch (action.getType()) {
            case INVASION:
            case RETURN:
                view = getArmyView(linearLayout, inflater, action);
                break;
            case DEFENCE:
                view = getDefenceView(linearLayout, inflater, action);
                break;
            case CARAVAN:
            case ROBBERY_CARAVAN:
            case HELP_CARAVAN:
                view = getCaravanView(linearLayout, inflater, action);
                break;
            case ESPIONAGE_RETURN:
            case ESPIONAGE:
            case SABOTEUR:
            case SABOTEUR_RETURN:
                view = getEspionageView(linearLayout, inflater, action);
                break;
            case DIPLOMACY_ASSET:
            case TRADE_ASSET:
            case DEFENSIVE_ALLIANCE:
                view = getMeetingResultView(linearLayout, inflater, action);
                break;
            case MERCENARIES:
                view = getMercenariesView(linearLayout, inflater);
                break;
            case MISSIONARY_WORK:
                view = getMissionaryView(linearLayout, inflater);
                break;
            case IDEOLOGY_CAMPAIGN:
                view = getIdeologyCampaignView(linearLayout, inflater);
                break;
            case INSURRECTION:
                view = getInsurrectionView(linearLayout, inflater);
                break;
            case ALLIED_ARMY:
            case ALLIED_ARMY_CAME:
            case ALLIED_ARMY_RETURN:
                view = getAlliedArmyView(linearLayout, inflater, action, false);
                break;
            case ALLIED_ARMY_BOT:
            case ALLIED_ARMY_CAME_BOT:
            case ALLIED_ARMY_RETURN_BOT:
                view = getAlliedArmyView(linearLayout, inflater, action, true);
                break;
            default:
                view = new View(context);
        }
        // Drops the reference so the long-lived singleton keeps no context between calls.
        context = null;
        return view;
    }

    /**
     * Returns the empty root when the invasion controller has no invasion for this action.
     * Otherwise it lists the invasion's units and then shows what an attached caravan carries or
     * was taken.
     */
    private View getArmyView(LinearLayout rootView, LayoutInflater inflater, MilitaryAction action) {
        Invasion invasion = GameEngineController.getInstance().getInvasionController().getInvasion(action);
        if (invasion == null) {
            return rootView;
        }
        // Finds a non-trade caravan (isTrade == 0) bound to this invasion id. The loop does not
        // break, so if several match, the last one in the list is used.
        Caravan caravanAsset = null;
        for (Caravan caravanItem : CaravanController.getInstance().getCaravanList()) {
            if (caravanItem.getIsTrade() == 0 && caravanItem.getInvasionId() == invasion.getInvasionId()) {
                caravanAsset = caravanItem;
            }
        }
        LinearLayout header = (LinearLayout) inflater.inflate(
                R.layout.message_spies_succeed_army_header, null, false);
        rootView.addView(header);
        // One row per unit type with a positive amount, in enum declaration order. The power
        // column uses the player's own unit strength, rounded half-up to one decimal and then cut
        // to a long by longValue. For example, 12.46 becomes 12.5 and is then shown as 12.
        for (int i = 0; i < ArmyUnitType.values().length; i++){
            ArmyUnitType armyUnitType = ArmyUnitType.values()[i];
            if (invasion.getAmountByType(armyUnitType).compareTo(BigInteger.ZERO) > 0) {
                BigDecimal pureStrength = PlayerCountry.getInstance().getArmyUnitByType(armyUnitType).getStrengthWithLevelAndOfficers();
                pureStrength = pureStrength.setScale(1, BigDecimal.ROUND_HALF_UP);
                LinearLayout unit = (LinearLayout) inflater.inflate(R.layout.message_spies_succeed_army_item, null, false);
                ImageView icon = unit.findViewById(R.id.icon);
                icon.setImageResource(IconFactory.getResourceAttack(armyUnitType));
                OpenSansTextView tvAmount = unit.findViewById(R.id.amount);
                tvAmount.setText(NumberHelp.get(invasion.getAmountByType(armyUnitType)));
                OpenSansTextView tvPower = unit.findViewById(R.id.power);
                tvPower.setText(NumberHelp.get(Long.valueOf(pureStrength.longValue())));
                rootView.addView(unit);
            }
        }

        // Empty spacer with 20 pixels of bottom padding that separates the unit rows from the
        // caravan section.
        FrameLayout headerFooter = new FrameLayout(context);
        headerFooter.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        headerFooter.setPadding(0, 0, 0, 20);
        rootView.addView(headerFooter);

        // A caravan with an attack type other than -1 gets the reward header. Its trophy list is
        // the caravan's goods plus gold and gems, each added only when positive. A caravan with
        // attack type -1 uses the plain trophy dialog layout with its days-left field hidden. With
        // no caravan, nothing is added.
        if (caravanAsset != null && caravanAsset.getAttackType() != -1) {
            LinearLayout robberyActionView = (LinearLayout) inflater.inflate(R.layout.message_pirate_reward_header, null, false);
            rootView.addView(robberyActionView);
            ArrayList<TrophyAdapter.TrophyItem> trophies = TrophyAdapter.getCaravan(caravanAsset);
            if (new BigDecimal(caravanAsset.getGoldResources()).compareTo(BigDecimal.ZERO) > 0) {
                trophies.add(new TrophyAdapter.TrophyItem(OtherResourceType.GOLD, new BigDecimal(caravanAsset.getGoldResources())));
            }
            if (new BigDecimal(caravanAsset.getGems()).compareTo(BigDecimal.ZERO) > 0 ) {
                trophies.add(new TrophyAdapter.TrophyItem(IndustryType.GEMS, new BigDecimal(caravanAsset.getGems())));
            }
            RecyclerView rewardRecycler = robberyActionView.findViewById(R.id.rewardRecycler);
            TrophyAdapter trophyAdapter = new TrophyAdapter(context, trophies);
            rewardRecycler.setLayoutManager(new GridLayoutManager(context, 1));
            rewardRecycler.setAdapter(trophyAdapter);
        } else if (caravanAsset != null) {
            View trophyView = inflater.inflate(R.layout.dialog_trophy, null, false);
            rootView.addView(trophyView);
            RecyclerView recyclerView = trophyView.findViewById(R.id.trophiesView);

            recyclerView.setLayoutManager(new GridLayoutManager(context, 1));

            View daysLeft = trophyView.findViewById(R.id.daysLeft);
            daysLeft.setVisibility(View.GONE);

            TrophyAdapter adapter = new TrophyAdapter(context, TrophyAdapter.getCaravan(caravanAsset));
            recyclerView.setAdapter(adapter);
        }

        return rootView;
    }

    /**
     * Shows the best spy report for this defence if one exists. Otherwise it shows a hint text
     * that depends on ban status, spy state and the invasion's remaining days.
     */
    private View getDefenceView(LinearLayout rootView, LayoutInflater inflater, MilitaryAction action) {
        // Keeps the spies-succeed message for the same invasion and country with the largest
        // amount. Because the comparison is strictly greater than a starting value of zero,
        // messages with zero or negative amounts are never chosen.
        List<Message> messages = MessagesController.getInstance().getMessagesSpiesSucceed();
        BigDecimal maxAmount = BigDecimal.ZERO;
        Message ourMessage = null;
        for (Message message : messages) {
            if (message.invasionId == action.getInvasionId()
                    && message.countryId == action.getCountryId()
                    && message.amount.compareTo(maxAmount) > 0) {
                maxAmount = message.amount;
                ourMessage = message;
            }
        }
        // Attached directly to the root, so the sendMoreSpiesTips text view can be found in it
        // below.
        inflater.inflate(R.layout.campaigns_defence_item, rootView, true);

        String text = "";
        // With a report available, its layout is appended and the tips text is hidden, and the
        // method returns early. The cast relies on the succeed-message list holding
        // SpiesSucceedMessage objects.
        if (ourMessage != null) {
            SpiesSucceedMessage message = (SpiesSucceedMessage) ourMessage;
            rootView.addView(message.getLayout(new LinearLayout(context), null));
            View view = rootView.findViewById(R.id.sendMoreSpiesTips);
            view.setVisibility(View.GONE);
            return rootView;
        }

        // Only ids below 300 are looked up in CountryConstants.votes. When that entry is 0 for a
        // DEFENCE action and any accepted NO_WARS meeting still has days left, a ban note is put
        // at the start of the hint text.
        if (action.getCountryId() < 300) {
            int cv = CountryConstants.votes[action.getCountryId()];
            if (cv == 0 && action.getType() == MilitaryActionType.DEFENCE) {
                boolean banned = false;
                for (Meeting meeting : MeetingsController.getInstance().getMeetings()) {
                    if (meeting.getType().equals(MeetingsType.NO_WARS) && meeting.isAccepted() && meeting.getDaysToExpire() > 0) {
                        banned = true;
                        break;
                    }
                }
                if (banned) {
                    text = context.getString(R.string.description_ban_no_influence_on_barbarians) + "\n";
                }
            }
        }

        // No division or an inactive one means no spies are currently out. A matching spies-failed
        // message then shows the caught text. Otherwise an invasion with at least 10 days left
        // that is an attack gets the send-spies tip, and any other invasion gets the
        // not-enough-days text; for example, 9 days left gives not-enough-days. If the invasion is
        // not found, the tips view keeps its inflated text.
        Division spies = SpiesController.getInstance().getDivision(action);
        if (spies == null || spies.getIsActive() == 0) {
            boolean spiesCaught = false;
            for (Message message : MessagesController.getInstance().getMessagesSpiesFailed()) {
                if (message.invasionId == action.getInvasionId()
                        && message.countryId == action.getCountryId()) {
                    spiesCaught = true;
                    break;
                }
            }
            if (spiesCaught) {
                text += context.getString(R.string.campaign_spies_caught);
                OpenSansTextView textView = rootView.findViewById(R.id.sendMoreSpiesTips);
                textView.setText(text);
            } else {
                Invasion invasion = InvasionController.getInstance().getInvasionById(action.getInvasionId());
                if (invasion != null) {
                    if (invasion.getDaysLeft() >= 10 && invasion.getIsAttack() != 0) {
                        text += context.getString(R.string.campaign_spies_tip);
                    } else {
                        text += context.getString(R.string.espionage_not_enough_days_left);
                    }
                    OpenSansTextView textView = rootView.findViewById(R.id.sendMoreSpiesTips);
                    textView.setText(text);
                }
            }
        } else {
            // An active spy division means spies are already on their way, so only the sent notice
            // is appended.
            text += context.getString(R.string.campaign_spies_sent);
            OpenSansTextView textView = rootView.findViewById(R.id.sendMoreSpiesTips);
            textView.setText(text);
        }
        return rootView;
    }

    /**
     * Lists a caravan's goods, with a price column only for trade caravans. An unknown caravan id
     * returns the empty root.
     */
    private View getCaravanView(LinearLayout rootView, LayoutInflater inflater, MilitaryAction action) {
        Caravan caravan = CaravanController.getInstance().getCaravanById(action.getUniqueId());
        if (caravan == null) {
            return rootView;
        }


        // Any isTrade value other than CaravanController.TRADE is treated as a robbery caravan and
        // gets the robbery header and row layout.
        if (caravan.getIsTrade() != CaravanController.TRADE) {
            inflater.inflate(R.layout.campaigns_caravan_header_robbery, rootView, true);
        } else {
            inflater.inflate(R.layout.campaigns_caravan_header, rootView, true);
        }

        // Parallel lists: productsType holds the enum name at index i and productsRes holds the
        // amount at the same index, so both must be appended together.
        List<String> productsType = new ArrayList<>();
        List<BigDecimal> productsRes = new ArrayList<>();


        // Each of the three loops walks its enum in reverse. Within each group, rows therefore
        // appear in reverse declaration order: military first, then fossil, then domestic. The
        // gating condition does not depend on i, so it includes or skips a whole group. It passes
        // when the caravan belongs to the action's country or when the caravan's formatted finish
        // day equals the action's finish date.
        for (int i = MilitaryBuildingType.values().length - 1; i >= 0; i--) {
            if (caravan.getCountryId() == action.getCountryId() || getFinishDay(caravan).equals(action.getFinishDate())) {
                BigDecimal amount;
                amount = caravan.getMilitaryResources().getAmountByType(MilitaryBuildingType.values()[i]);
                if (amount.compareTo(BigDecimal.ZERO) > 0) {
                    productsRes.add(amount);
                    productsType.add(MilitaryBuildingType.values()[i].toString());
                }
            }
        }
        for (int i = FossilBuildingType.values().length - 1; i >= 0; i--) {
            if (caravan.getCountryId() == action.getCountryId() || getFinishDay(caravan).equals(action.getFinishDate())) {
                BigDecimal amount;
                amount = caravan.getFossilResources().getAmountByType(FossilBuildingType.values()[i]);
                if (amount.compareTo(BigDecimal.ZERO) > 0) {
                    productsRes.add(amount);
                    productsType.add(FossilBuildingType.values()[i].toString());
                }
            }
        }
        for (int i = DomesticBuildingType.values().length - 1; i >= 0; i--) {
            if (caravan.getCountryId() == action.getCountryId() || getFinishDay(caravan).equals(action.getFinishDate())) {
                BigDecimal amount;
                amount = caravan.getDomesticResources().getAmountByType(DomesticBuildingType.values()[i]);
                if (amount.compareTo(BigDecimal.ZERO) > 0) {
                    productsRes.add(amount);
                    productsType.add(DomesticBuildingType.values()[i].toString());
                }
            }
        }

        // For trade rows, the cost is amount times price, rounded up away from zero to a whole
        // number, then made positive. For example, 12.5 × 3 = 37.5 gives 38, and -2.1 × 3 = -6.3
        // rounds to -7 and is shown as 7.
        for (int i = 0; i < productsType.size(); i++) {
            LinearLayout productRow;
            if (caravan.getIsTrade() != CaravanController.TRADE) {
                productRow = (LinearLayout) inflater.inflate(R.layout.campaigns_caravan_item_robbery, null, false);

            } else {
                productRow = (LinearLayout) inflater.inflate(R.layout.campaigns_caravan_item, null, false);
                BigDecimal productCost = productsRes.get(i)
                        .multiply(new BigDecimal(caravan.getPriceForType()))
                        .setScale(0, RoundingMode.UP)
                        .abs();
                OpenSansTextView price = productRow.findViewById(R.id.tvProductCost);
                price.setText(NumberHelp.get(productCost));
            }

            String resource = productsType.get(i);
            OpenSansTextView productName = productRow.findViewById(R.id.tvProductName);
            // The stored enum name is mapped back to its category by IndustryType.getInd to pick
            // the icon. Categories not listed in the switch keep the icon from the layout.
            productName.setText(StringsFactory.getProduction(resource));
            OpenSansTextView productQuantity = productRow.findViewById(R.id.tvProductQuantity);
            productQuantity.setText(NumberHelp.get(productsRes.get(i)));
            ImageView itemIcon = productRow.findViewById(R.id.ivItem);
            switch (IndustryType.getInd(resource)) {
                case FOOD:
                    itemIcon.setImageResource(IconFactory.getResourceReport(IndustryType.getFood(resource)));
                    break;
                case FOSSIL:
                    itemIcon.setImageResource(IconFactory.getResourceReport(IndustryType.getFossil(resource)));
                    break;
                case MILITARY:
                    itemIcon.setImageResource(IconFactory.getResourceReport(IndustryType.getMilitary(resource)));
                    break;
                case GOLD:
                    // The cast on null selects the FossilBuildingType overload of
                    // getResourceReport for the gold icon.
                    itemIcon.setImageResource(IconFactory.getResourceReport((FossilBuildingType) null));
                    break;
            }
            rootView.addView(productRow);
        }
        return rootView;
    }

    /**
     * ESPIONAGE and ESPIONAGE_RETURN show the spy icon and the spy division count. The saboteur
     * types show the saboteur icon and the saboteur division count. A missing division shows 0.
     */
    private View getEspionageView(LinearLayout rootView, LayoutInflater inflater, MilitaryAction action) {
        inflater.inflate(R.layout.campaigns_header_division_list, rootView, true);

        LinearLayout division = (LinearLayout) inflater.inflate(R.layout.campaigns_item_division_list, null, false);
        String amount;
        if (action.getType().equals(MilitaryActionType.ESPIONAGE) || action.getType().equals(MilitaryActionType.ESPIONAGE_RETURN) || action.getType().equals(MilitaryActionType.DEFENCE)) {
            ImageView icon = division.findViewById(R.id.icon);
            icon.setImageResource(IconFactory.getDivisionCampaignUnit(DivisionType.SPY));
            Division saboteurDivision = GameEngineController.getInstance().getSpiesController().getDivision(action);
            amount = (saboteurDivision != null) ? saboteurDivision.getAmount() : "0";
        } else {
            ImageView icon = division.findViewById(R.id.icon);
            icon.setImageResource(IconFactory.getDivisionCampaignUnit(DivisionType.SABOTEUR));
            Division saboteurDivision = GameEngineController.getInstance().getSaboteurController().getDivision(action);
            amount = (saboteurDivision != null) ? saboteurDivision.getAmount() : "0";
        }
        OpenSansTextView tvQuantity = division.findViewById(R.id.tvQuantity);
        // The division amount is a String, so it is parsed to an int before formatting.
        tvQuantity.setText(NumberHelp.get(Integer.valueOf(Integer.parseInt(amount))));
        rootView.addView(division);
        return rootView;
    }

    /**
     * Writes two lines into the shared title view: the meeting type label chosen from the action
     * type, and the other country's name. DEFENSIVE_ALLIANCE falls through to the last branch.
     */
    private View getMeetingResultView(LinearLayout rootView, LayoutInflater inflater, MilitaryAction action) {
        inflater.inflate(R.layout.campaigns_spies_item, rootView, true);
        String type;
        if (action.getType().equals(MilitaryActionType.DIPLOMACY_ASSET)) {
            type = context.getString(R.string.diplomacy_options_dialog_btn_treaty);
        } else if (action.getType().equals(MilitaryActionType.TRADE_ASSET)) {
            type = context.getString(R.string.diplomacy_options_dialog_btn_trade);
        } else {
            type = context.getString(R.string.title_defensive_alliance);
        }
        String result = context.getString(R.string.military_action_diplomacy_info_type, type) + "\n" +
                context.getString(R.string.military_action_diplomacy_info_country, action.getCountryName());

        OpenSansTextView title = rootView.findViewById(R.id.tvPopulationType);
        title.setText(result);
        return rootView;
    }

    /**
     * Shows a fixed description and uses no data from the action. The next three builders follow
     * the same pattern with their own string.
     */
    private View getMercenariesView(LinearLayout rootView, LayoutInflater inflater) {
        inflater.inflate(R.layout.campaigns_spies_item, rootView, true);
        String result = GameEngineController.getContext().getString(R.string.campaign_description_mercenaries);
        OpenSansTextView title = rootView.findViewById(R.id.tvPopulationType);
        title.setText(result);
        return rootView;
    }

    /**
     * Reads the context from GameEngineController directly rather than from the field.
     */
    private View getMissionaryView(LinearLayout rootView, LayoutInflater inflater) {
        inflater.inflate(R.layout.campaigns_spies_item, rootView, true);
        String result = GameEngineController.getContext().getString(R.string.missionaries_spread_religion);
        OpenSansTextView title = rootView.findViewById(R.id.tvPopulationType);
        title.setText(result);
        return rootView;
    }

    private View getIdeologyCampaignView(LinearLayout rootView, LayoutInflater inflater) {
        inflater.inflate(R.layout.campaigns_spies_item, rootView, true);
        String result = GameEngineController.getContext().getString(R.string.title_propagandists_spread_our_ideology);
        OpenSansTextView title = rootView.findViewById(R.id.tvPopulationType);
        title.setText(result);
        return rootView;
    }

    /**
     * Fetches the string through GameEngineController.getString instead of a context.
     */
    private View getInsurrectionView(LinearLayout rootView, LayoutInflater inflater) {
        inflater.inflate(R.layout.campaigns_spies_item, rootView, true);
        String result = GameEngineController.getString(R.string.insurrection_is_being_deployed);
        OpenSansTextView title = rootView.findViewById(R.id.tvPopulationType);
        title.setText(result);
        return rootView;
    }

    /**
     * Returns the empty root when no allied army has the action's unique id. hasHeader is true
     * only for the bot variants, which get a title line above the unit list.
     */
    private View getAlliedArmyView(LinearLayout view, LayoutInflater inflater, MilitaryAction action, boolean hasHeader) {
        AlliedArmy alliedArmy = AlliedArmyController.getInstance().getAlliedArmyById(action.getUniqueId());
        if (alliedArmy == null) {
            return view;
        }

        if (hasHeader) {
            inflater.inflate(R.layout.campaigns_spies_item, view, true);
            // Only ALLIED_ARMY_CAME_BOT gets the arrived-to-defend text; the other bot variants
            // get the sets-off text.
            String result = action.getType().equals(MilitaryActionType.ALLIED_ARMY_CAME_BOT) ?
                    context.getString(R.string.diplomacy_allied_army_arrived_to_defend) :
                    GameEngineController.getContext().getString(R.string.description_expeditionary_army_sets_off);

            OpenSansTextView title = view.findViewById(R.id.tvPopulationType);
            title.setText(result);
            // Changes the margin on the title's existing layout params; getDimension returns
            // pixels, and the cast to int drops the fraction.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) title.getLayoutParams();
            params.bottomMargin = (int) context.getResources().getDimension(R.dimen.big_research_margin_ellipse);
        }

        LinearLayout header = (LinearLayout) inflater.inflate(R.layout.message_spies_succeed_army_header, null, false);
        view.addView(header);
        // Builds the same unit rows as the invasion view. The power values come from the player's
        // own unit strengths, not from the ally's.
        for (int i = 0; i < ArmyUnitType.values().length; i++){
            ArmyUnitType armyUnitType = ArmyUnitType.values()[i];
            if (alliedArmy.getAmountByType(armyUnitType).compareTo(BigInteger.ZERO) > 0) {
                BigDecimal pureStrength = PlayerCountry.getInstance().getArmyUnitByType(armyUnitType).getStrengthWithLevelAndOfficers();
                pureStrength = pureStrength.setScale(1, BigDecimal.ROUND_HALF_UP);
                LinearLayout unit = (LinearLayout) inflater.inflate(R.layout.message_spies_succeed_army_item, null, false);
                ImageView icon = unit.findViewById(R.id.icon);
                icon.setImageResource(IconFactory.getResourceAttack(armyUnitType));
                OpenSansTextView tvAmount = unit.findViewById(R.id.amount);
                tvAmount.setText(NumberHelp.get(alliedArmy.getAmountByType(armyUnitType)));
                OpenSansTextView tvPower = unit.findViewById(R.id.power);
                tvPower.setText(NumberHelp.get(Long.valueOf(pureStrength.longValue())));
                view.addView(unit);
            }
        }
        return view;
    }

    /**
     * Formats the caravan's remaining days through CalendarController, so the result can be
     * compared as a string with an action's finish date.
     */
    private String getFinishDay(Caravan caravan) {
        return CalendarController.getInstance().getFormatTime(caravan.getDaysLeft());
    }

    /**
     * Concatenates each controller's actions in the fixed order below, without sorting or removing
     * duplicates. An empty controller list adds nothing.
     */
    public List<MilitaryAction> getActionList() {
        List<MilitaryAction> actions = new ArrayList<>();

        actions.addAll(SpiesController.getInstance().getActions());
        actions.addAll(SaboteurController.getInstance().getActions());
        actions.addAll(InvasionController.getInstance().getActions());
        actions.addAll(DiplomacyController.getInstance().getActions());
        actions.addAll(CaravanController.getInstance().getActions());
        actions.addAll(MercenariesController.getInstance().getActions());
        actions.addAll(ReligionController.getInstance().getActions());
        actions.addAll(IdeologyController.getInstance().getActions());
        actions.addAll(AlliedArmyController.getInstance().getActions());

        return actions;
    }

}
