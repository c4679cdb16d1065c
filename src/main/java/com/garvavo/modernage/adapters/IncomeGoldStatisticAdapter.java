/*
 * Builds the player country's gold income and expense statement and shows it in a RecyclerView.
 * The rows run in this order: a main header, an income header, the income rows, an expenses header
 * and the expense rows. The constructor computes every amount once from the game controllers and
 * sets the row order, so the list only reflects later changes if a new adapter is built. Binding
 * maps adapter positions to list indexes around the three header rows and formats each amount with
 * its sign and colour. It also makes a row tappable when it leads to a related screen, and a tap
 * closes the surrounding dialog through the optional OnClickListener.
 */
package com.garvavo.modernage.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.CountryAttitudes;
import com.garvavo.modernage.CountryConstants;
import com.garvavo.modernage.R;
import com.garvavo.modernage.activities.BaseActivity;
import com.garvavo.modernage.activities.MinistryActivity;
import com.garvavo.modernage.controllers.DiplomacyController;
import com.garvavo.modernage.controllers.DrillLevelController;
import com.garvavo.modernage.controllers.FossilResourcesController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.HighlightController;
import com.garvavo.modernage.controllers.InAppShopController;
import com.garvavo.modernage.controllers.MinistriesController;
import com.garvavo.modernage.controllers.OfficersController;
import com.garvavo.modernage.controllers.TributeController;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.IncomeGoldType;
import com.garvavo.modernage.enums.MinistriesType;
import com.garvavo.modernage.enums.OfficerType;
import com.garvavo.modernage.factories.IconFactory;
import com.garvavo.modernage.factories.MinistryResourcesFactory;
import com.garvavo.modernage.factories.OfficersFactory;
import com.garvavo.modernage.factories.StringsFactory;
import com.garvavo.modernage.models.Ministries;
import com.garvavo.modernage.models.Officer;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.models.StatisticItem;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.NumberHelp;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.utils.UpdatesListener;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class IncomeGoldStatisticAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Told by the income rows when a tap on them should close the dialog they sit in.
     */
    public interface OnClickListener {
        void dismissDialog();
    }

    /**
     * View types equal positions (see getItemViewType), so these constants are also the positions
     * of the two top headers.
     */
    private static final int TYPE_HEADER_MAIN = 0;
    private static final int TYPE_HEADER_SECONDARY = 1;

    /**
     * The position of the first expense row. The expenses header sits at separator - 1, so
     * positions before it map to list index position - 2 and positions after it map to position -
     * 3. With 8, positions 2 to 6 hold the five income rows.
     */
    private int separator = 8;

    private LayoutInflater mInflater;

    /**
     * Holds the rows in display order without the headers. It is filled and valued once, in the
     * constructor.
     */
    private List<StatisticItem> statisticItemList;

    /** Closes the dialog the rows sit in when a row opens its source; null outside a dialog. */
    private OnClickListener mListener;

    public IncomeGoldStatisticAdapter(Context context, OnClickListener listener) {
        this(context);
        mListener = listener;
    }

    public IncomeGoldStatisticAdapter(Context context) {
        mInflater = LayoutInflater.from(context);

        statisticItemList = new ArrayList<>();

        // Adds one row per IncomeGoldType in declaration order. The removals and index picks below
        // depend on that order.
        for (IncomeGoldType i : IncomeGoldType.values()) {
            statisticItemList.add(new StatisticItem(i));
        }

        // последние три типа дохода не показываются
        statisticItemList.remove(statisticItemList.size() - 1);
        statisticItemList.remove(statisticItemList.size() - 1);
        statisticItemList.remove(statisticItemList.size() - 1);

        // The ministry rows follow the kept income rows. The last two ministry types are dropped
        // the same way, by their place in the enum.
        for (MinistriesType.Ministries ministries : MinistriesType.Ministries.values()) {
            statisticItemList.add(new StatisticItem(ministries));
        }
        statisticItemList.remove(statisticItemList.size() - 1);
        statisticItemList.remove(statisticItemList.size() - 1);

        // Income rows take their amount from getIncomeGoldbyType. Ministry rows take their gold
        // spending negated, so it shows below zero.
        for (int i = 0; i < statisticItemList.size(); i++) {
            if (statisticItemList.get(i).getType() instanceof IncomeGoldType) {
                statisticItemList.get(i)
                        .setValue(getIncomeGoldbyType((IncomeGoldType) statisticItemList.get(i).getType()));
            } else if (statisticItemList.get(i).getType() instanceof MinistriesType.Ministries) {
                statisticItemList.get(i).setValue(
                        BigDecimal.valueOf(MinistriesController.getInstance()
                                .getGoldSpendingForMinistry((MinistriesType.Ministries) statisticItemList.get(i).getType()))
                                .negate());
                // The ENVIRONMENT row also includes DISASTERS spending and overwrites the value
                // just set. For example, spending of 40 and 60 gives -100.
                if (statisticItemList.get(i).getType() == MinistriesType.Ministries.ENVIRONMENT) {
                    statisticItemList.get(i).setValue(
                            BigDecimal.valueOf(MinistriesController.getInstance()
                                    .getGoldSpendingForMinistry(
                                            MinistriesType.Ministries.DISASTERS)
                                    + MinistriesController.getInstance()
                                    .getGoldSpendingForMinistry(
                                            MinistriesType.Ministries.ENVIRONMENT)).negate());
                }
            }
        }

        // These indexes are the first five income rows in IncomeGoldType declaration order, read
        // before any sorting. They are taken out so they can be placed at the top.
        StatisticItem bonusItem = statisticItemList.get(1);
        StatisticItem tributeItem = statisticItemList.get(3);
        StatisticItem goldMineItem = statisticItemList.get(0);
        StatisticItem adsItem = statisticItemList.get(4);
        StatisticItem shopItem = statisticItemList.get(2);
        statisticItemList.remove(bonusItem);
        statisticItemList.remove(tributeItem);
        statisticItemList.remove(goldMineItem);
        statisticItemList.remove(adsItem);
        statisticItemList.remove(shopItem);
        // The remaining rows are sorted by StatisticItem's own ordering.
        Collections.sort(statisticItemList);
        List<StatisticItem> list = new ArrayList<>();
        list.add(0, goldMineItem);
        list.add(1, shopItem);
        list.add(2, bonusItem);
        list.add(3, tributeItem);
        list.add(4, adsItem);

        // The five rows taken out are sorted, and then each is inserted at index 0. They therefore
        // end up at the front in reverse sorted order: a sorted A, B, C, D, E becomes E, D, C, B,
        // A, followed by the rest.
        Collections.sort(list);

        for (int i = 0; i < list.size(); i++) {
            statisticItemList.add(0, list.get(i));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is only reused for the same position.
        // onCreateViewHolder relies on this to tell header positions 0, 1 and separator - 1 apart
        // from item rows.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == TYPE_HEADER_MAIN) {
            View view = mInflater.inflate(R.layout.rv_header_statistics_main, parent, false);
            return new VHHeader(view);
        } else if (viewType == TYPE_HEADER_SECONDARY) {
            View view = mInflater.inflate(R.layout.rv_header_statistics_secondary, parent, false);
            return new VHSecondaryHeader(view);
        } else if (viewType == separator - 1) {
            View view = mInflater.inflate(R.layout.rv_header_statistics_secondary, parent, false);
            return new VHSecondaryHeader(view);
        } else {
            View view = mInflater.inflate(R.layout.rv_item_income_gold, parent, false);
            return new ViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof ViewHolder) {
            configureViewHolder((ViewHolder) holder, position);
        } else if (holder instanceof VHHeader) {
            configureVHHeaderHolder((VHHeader) holder);
        } else if (holder instanceof VHSecondaryHeader) {
            configureVHSecondaryHeaderHolder((VHSecondaryHeader) holder, position);
        }

    }

    private void configureVHHeaderHolder(VHHeader viewHolder) {
        viewHolder.headerTitle.setText(GameEngineController
                .getContext()
                .getResources()
                .getString(R.string.statistics_money_title));
    }

    private void configureVHSecondaryHeaderHolder(VHSecondaryHeader viewHolder, int position) {
        // Only the header at separator - 1 is the expenses header. The header at position 1 gets
        // the income title.
        if (position == separator - 1) {
            viewHolder.headerTitle.setText(GameEngineController
                    .getContext()
                    .getResources()
                    .getString(R.string.statistics_money_expenses_title));
        } else {
            viewHolder.headerTitle.setText(GameEngineController
                    .getContext()
                    .getResources()
                    .getString(R.string.statistics_money_income_title));
        }
    }

    private void configureViewHolder(final ViewHolder holder, final int position) {
        // The offset from adapter position to list index: two header rows sit above the income
        // rows and a third sits above the expense rows. For example, position 2 reads index 0 and
        // position 8 reads index 5.
        int number = -2;
        if (position >= separator) {
            number = -3;
        }
        // Positions 0 and 1 are headers and never get this holder type. The guard keeps them from
        // reading index -2 or -1.
        if (position == 0 || position == 1) {
            return;
        }
        // The listener is cleared first, so the row only becomes clickable if the check below
        // allows it on this bind.
        holder.layoutStatistics.setOnClickListener(null);

        if (statisticItemList.get(position + number).getType() instanceof IncomeGoldType) {
            final IncomeGoldType type = (IncomeGoldType) statisticItemList.get(position + number).getType();
            String name = GameEngineController.getContext().getString(StringsFactory.getIncomeGold(type));
            // The dots mark rows that open something. BANDITS rows get none, because the click
            // handler below opens nothing for them.
            if (!type.equals(IncomeGoldType.BANDITS)) {
                name = name.concat(" •••");
            }
            holder.itemName.setText(name);
            holder.icon.setImageResource(IconFactory.getIncomeGold(type));

            // HighlightController decides per income type whether a tap is handled. BONUS opens an
            // info message, BANDITS only closes the dialog, and other types go to
            // UpdatesListener.onResourceClicked.
            if (HighlightController.getInstance().isIncomeGoldListener(type)) {
                holder.layoutStatistics.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        if (type == IncomeGoldType.BONUS) {
                            GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil()
                                    .res(R.drawable.bg_diplomat)
                                    .mes(R.string.investition_message).get());
                        } else if (type != IncomeGoldType.BANDITS) {
                            UpdatesListener.onResourceClicked(type, false);
                        }
                        if (mListener != null) {
                            mListener.dismissDialog();
                        }
                    }
                });
            }

        } else if (statisticItemList.get(position + number).getType() instanceof MinistriesType.Ministries) {
            final MinistriesType.Ministries type = (MinistriesType.Ministries) statisticItemList
                    .get(position + number).getType();
            String name = GameEngineController.getContext().getString(MinistryResourcesFactory.getDepartmentRes(type, false));
            name = name.concat(" •••");
            holder.itemName.setText(name);
            // The same MinistryResourcesFactory call returns the name string when passed false and
            // the icon drawable when passed true.
            holder.icon.setImageResource(MinistryResourcesFactory.getDepartmentRes(type, true));

            // No listener is set for a ministry whose screen is already open; see
            // onMinistryActive.
            if (onMinistryActive(type)) {
                holder.layoutStatistics.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        Context context = GameEngineController.getContext();
                        // Only a BaseActivity can start the ministry screen. With any other
                        // context, the tap only closes the dialog.
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).onMinistryActivityStart(type, true);
                        }
                        if (mListener != null) {
                            mListener.dismissDialog();
                        }
                    }
                });
            }
        }

        BigDecimal value = statisticItemList.get(position + number).getValue();
        // compareTo is used instead of equals so that 0 and 0.00 both count as zero.
        if (value.compareTo(BigDecimal.ZERO) == 0) {
            blackTextForZero(holder, value);
        } else if (value.compareTo(BigDecimal.ZERO) > 0) { // "+"
            // Amounts between 0 and 1, such as 0.4, show as <1 instead of a formatted number.
            if (value.compareTo(BigDecimal.ONE) < 0) {
                holder.itemAmount.setText("<1");
            } else {
                // "+" после суммы
                if (GameEngineController.getContext()
                        .getString(R.string.curent_locale)
                        .equals("ar")) {
                    holder.itemAmount.setText(NumberHelp.get(value).concat("+"));
                } else {
                    holder.itemAmount.setText("+".concat(NumberHelp.get(value)));
                }
            }
            holder.itemAmount.setTextColor(
                    ContextCompat.getColor(GameEngineController.getContext(), R.color.colorDarkGreen));
        } else { // "-"
            // Amounts between -1 and 0, such as -0.3, show as >-1. The reordering below is skipped
            // for them because of its own -1 check.
            if (value.compareTo(BigDecimal.ONE.negate()) > 0) {
                holder.itemAmount.setText(">-1");
            } else {
                holder.itemAmount.setText(NumberHelp.get(value));
            }
            // "-" после суммы
            if (value.compareTo(BigDecimal.ONE.negate()) <= 0 && GameEngineController.getContext()
                    .getString(R.string.curent_locale)
                    .equals("ar")) {
                // The sign written by NumberHelp is stripped and the text trimmed, then the sign
                // is added at the end, so a formatted -250 becomes 250-.
                String amount = NumberHelp.get(value);
                amount = amount.replace("-", "");
                amount = amount.trim();
                amount = amount.concat("-");
                holder.itemAmount.setText(amount);
            }
            holder.itemAmount.setTextColor(
                    ContextCompat.getColor(GameEngineController.getContext(), R.color.colorRed));
        }

        // убрать черную черту перед заголовком расходов
        if (position == separator - 2) {
            // INVISIBLE keeps the line's space, unlike the GONE used for the last row.
            holder.blackLines.setVisibility(View.INVISIBLE);
        } else {
            holder.blackLines.setVisibility(View.VISIBLE);
        }

        // убрать черную черту у последнего элемента
        if (statisticItemList.size() + 2 == position) {
            holder.blackLines.setVisibility(View.GONE);
        }

    }

    /**
     * A zero amount is shown as NumberHelp formats it, in black and with no sign added.
     */
    private void blackTextForZero(ViewHolder holder, BigDecimal value) {
        holder.itemAmount.setText(NumberHelp.get(value));
        holder.itemAmount.setTextColor(
                ContextCompat.getColor(GameEngineController.getContext(), R.color.colorBlack));
    }

    /**
     * Computes one income row's amount from the controllers. Expense sources are negated so they
     * show below zero. The ADS case calls this method again for ARMY, DIPLOMACY and OFFICER.
     */
    private BigDecimal getIncomeGoldbyType(IncomeGoldType type) {
        PlayerCountry playerCountry = PlayerCountry.getInstance();
        BigDecimal value;
        switch (type) {
            case BONUS:
                BigDecimal mainBonus;
                // For any country except id 0, each attitude slot equal to 1 adds 10 to the
                // country's base income. For example, three such slots and a base of 50 give 80.
                if (playerCountry.getId() != 0) {
                    int bonus = 0;
                    for (int i = CountryAttitudes.getLength() - 1; i >= 0; i--) {
                        if (CountryAttitudes.getAttitudes(playerCountry.getId(), i) == 1) {
                            bonus += 10;
                        }
                    }
                    mainBonus = BigDecimal.valueOf(bonus + CountryConstants.incomes[playerCountry.getId()]);
                } else {
                    mainBonus = BigDecimal.valueOf(CountryConstants.incomes[playerCountry.getId()]);
                }
                // Adds gold mine income computed with false, subtracts gold mine income computed
                // with true, and adds the budget bonus and every ministry's building value from
                // getMinistryGold.
                value = mainBonus
                        .add(FossilResourcesController.getInstance().calculateGoldMinesIncome(false))
                        .subtract(FossilResourcesController.getInstance().calculateGoldMinesIncome(true))
                        .add(new BigDecimal(playerCountry.getMainResources().getBudgetBonus()));

                Ministries ministries = MinistriesController.getPlayerCountryMinistries(String.valueOf(playerCountry.getId()));
                for (MinistriesType.Ministries type1 : MinistriesType.Ministries.values()) {
                    value = value.add(BigDecimal.valueOf(getMinistryGold(type1, ministries.getMinistry(type1))));
                }
                break;
            case TRIBUTE:
                // Returned directly, unlike the other cases, which reach the single return at the
                // end.
                return TributeController.getInstance().calculateTaxesIncome();
            case DIPLOMACY:
                value = DiplomacyController.getInstance().calculateTotalEmbassyMaintainCost().negate();
                break;
            case OFFICER:
                OfficersController officersController = OfficersController.getInstance();
                value = BigDecimal.ZERO;
                for (OfficerType type1 : OfficerType.values()) {
                    // Counts every officer type except TRADE_OFFICER, using the maintenance cost
                    // for its current rank. The sum is negated as an expense.
                    if (type1 != OfficerType.TRADE_OFFICER) {
                        Officer officer = officersController.getOfficer(type1);
                        value = value.add(BigDecimal.valueOf(OfficersFactory.getOfficerMaintainCost(
                                officer.getOfficerType(), officer.getOfficerRank())));
                    }
                }
                value = value.negate();
                break;
            case ARMY:
                BigDecimal army = DrillLevelController.getInstance().calculateTotalDrillCost();
                value = army.negate();
                break;
            case ADS:
                // The ARMY, DIPLOMACY and OFFICER values from the recursive calls are negated
                // again, which turns them back into positive costs. These are added to the budget
                // minus, and the budget bonus is subtracted.
                value = new BigDecimal(playerCountry.getMainResources().getBudgetMinus())
                        .add(getIncomeGoldbyType(IncomeGoldType.ARMY).negate())
                        .add(getIncomeGoldbyType(IncomeGoldType.DIPLOMACY).negate())
                        .add(getIncomeGoldbyType(IncomeGoldType.OFFICER).negate())
                        .subtract(new BigDecimal(playerCountry.getMainResources().getBudgetBonus()));
                BigDecimal ministriesGold = BigDecimal.ZERO;
                Ministries ministries2 = MinistriesController.getPlayerCountryMinistries(String.valueOf(playerCountry.getId()));
                // For each ministry except HOUSE_COMMUNAL, its current gold spending is added and
                // its building value from getMinistryGold is subtracted.
                for (MinistriesType.Ministries type1 : MinistriesType.Ministries.values()) {
                    if (type1 == MinistriesType.Ministries.HOUSE_COMMUNAL) {
                        continue;
                    }
                    ministriesGold = ministriesGold.subtract(BigDecimal.valueOf(getMinistryGold(type1, ministries2.getMinistry(type1)))).add(BigDecimal.valueOf(MinistriesController.getInstance().getGoldSpendingForMinistry(type1)));

                }
                value = value.add(ministriesGold);

                // The attitude bonus counted in BONUS is subtracted here by the same rule: 10 per
                // attitude slot equal to 1.
                if (playerCountry.getId() != 0) {
                    int attitude = 0;
                    for (int i = CountryAttitudes.getLength() - 1; i >= 0; i--) {
                        if (CountryAttitudes.getAttitudes(playerCountry.getId(), i) == 1) {
                            attitude += 10;
                        }
                    }
                    value = value.subtract(BigDecimal.valueOf(attitude));
                }

                break;
            case BANDITS:
                value = new BigDecimal(PlayerCountry.getInstance().getMainResources().getRobbersBudgetMinus()).negate();
                break;
            case SHOP:
                // A flat 3000 is added to the daily shop income while
                // isGoldGemsSubscriptionAndTime is true, so 500 becomes 3500.
                value = new BigDecimal(
                        InAppShopController.getInstance().getDailyIncome()
                                .add(BigInteger.valueOf(InAppShopController.getInstance().isGoldGemsSubscriptionAndTime() ? 3000 : 0)));
                break;
            default:
                // Any type without its own case takes the gold mine income computed with true.
                value = FossilResourcesController.getInstance().calculateGoldMinesIncome(true);
                break;
        }
        return value;
    }

    private double getMinistryGold(MinistriesType.Ministries type,
                                   Map<String, Short> ministryMap) {
        // HOUSE_COMMUNAL buildings are never counted here.
        if (type == MinistriesType.Ministries.HOUSE_COMMUNAL) {
            return 0;
        }

        double price = 0;
        // Each entry maps a department name to its building count. The count times that
        // department's price is summed, so 2 at 150 plus 1 at 300 gives 600.
        for (Map.Entry<String, Short> entry : ministryMap.entrySet()) {
            double buildingPrice = entry.getValue() * MinistriesType.departmentFromString(type, entry.getKey()).getPrice();
            price = price + buildingPrice;
        }
        return price;
    }

    @Override
    public int getItemCount() {
        // The three extra positions are the main, income and expenses headers.
        return statisticItemList.size() + 3;
    }

    /**
     * Returns false only when the current context is a MinistryActivity already showing this
     * ministry, so that row does not reopen the same screen.
     */
    private boolean onMinistryActive(MinistriesType.Ministries ministry) {
        Context context = GameEngineController.getContext();
        if (context instanceof MinistryActivity) {
            return ((MinistryActivity) context).getMinistry() != ministry;
        }
        return true;
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        OpenSansTextView itemAmount;
        OpenSansTextView itemName;
        LinearLayout layoutStatistics;
        /**
         * The line under a row. It is hidden before the expenses header and removed after the last
         * row.
         */
        LinearLayout blackLines;

        private ViewHolder(View convertView) {
            super(convertView);
            icon = convertView.findViewById(R.id.iconStatistic);
            itemAmount = convertView.findViewById(R.id.resultStatistic);
            itemName = convertView.findViewById(R.id.nameStatistic);
            layoutStatistics = convertView.findViewById(R.id.layoutStatistics);
            blackLines = convertView.findViewById(R.id.blackLines);
        }
    }

    private class VHHeader extends RecyclerView.ViewHolder {
        OpenSansTextView headerTitle;

        public VHHeader(View itemView) {
            super(itemView);
            this.headerTitle = itemView.findViewById(R.id.headerTitle);
        }
    }

    private class VHSecondaryHeader extends RecyclerView.ViewHolder {
        OpenSansTextView headerTitle;

        public VHSecondaryHeader(View itemView) {
            super(itemView);
            this.headerTitle = itemView.findViewById(R.id.headerTitle);
        }
    }
}
