/*
 * Shows one seekbar row per tax type in a fixed order of five, with the tax level on the bar and
 * the daily yield beside it. The taxes and taxesPerDay maps come from the caller. Releasing a bar
 * writes the new level into the taxes map and reports it to the host context, which must implement
 * TributeChangedListener. If the host rejects the change, the bar snaps back to the level it had
 * when the touch began and that level is reported again. The two update methods replace daily
 * yields and refresh all rows on the UI thread.
 */
package com.garvavo.modernage.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.TaxesType;
import com.garvavo.modernage.interfaces.TributeChangedListener;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.NumberHelp;
import com.garvavo.modernage.utils.UpdatesListener;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Map;

public class TributeAdapter extends RecyclerView.Adapter<TributeAdapter.ViewHolder> {

    /**
     * Fixed row order: position n binds the nth entry, and getItemCount follows the list's size.
     */
    private static final ArrayList<TaxesType> menuItemTypes = new ArrayList<> ();

    static {
        menuItemTypes.add(TaxesType.VALUE_ADDED);
        menuItemTypes.add(TaxesType.CORPORATE);
        menuItemTypes.add(TaxesType.INCOME);
        menuItemTypes.add(TaxesType.EXCISE);
        menuItemTypes.add(TaxesType.ECO);

    }

    private LayoutInflater mInflater;
    /**
     * Level per tax type; this is the caller's map, written to directly when a bar is released.
     */
    private Map<TaxesType, Integer> taxes;
    private Map<TaxesType, BigDecimal> taxesPerDay;
    /**
     * Cast to TributeChangedListener on every release, so it must implement that interface.
     */
    private Context context;

    public TributeAdapter(Context context, Map<TaxesType, Integer> taxes,
                          Map<TaxesType, BigDecimal> taxesPerDay) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.taxes = taxes;
        this.taxesPerDay = taxesPerDay;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.rv_item_tribute, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        TaxesType taxesType = menuItemTypes.get(position);
        // Holders are reused, so the tax type that the listener writes to is refreshed on every
        // bind.
        holder.type = taxesType;
        // Each bar's thumb is the tax type's own drawable.
        holder.taxLevel.setThumb(context.getResources().getDrawable(getResourceIconForType(taxesType)));
        holder.taxLevel.setThumbOffset(12);

        // The first call always sets a value different from the level (0 gives 1, 3 gives 2), so
        // the second call is always a real change of progress.
        holder.taxLevel.setProgress(Math.abs(taxes.get(taxesType) - 1));
        holder.taxLevel.setProgress(taxes.get(taxesType));

        holder.segmentTitle.setText(getResourceStringForType(taxesType));
        BigDecimal daily = taxesPerDay.get(taxesType);
        String money = "0";
        // Positive yields under 1 show as "<1". From 1 up they are rounded half up and signed, so
        // 12.5 becomes +13, with the plus sign after the number in right-to-left layouts. Zero or
        // negative yields show "0" in grey.
        if (daily.compareTo(BigDecimal.ZERO) > 0) {
            if (daily.compareTo(BigDecimal.ONE) < 0) {
                money = "<1";
            } else {
                money = NumberHelp.get(daily.setScale(0, BigDecimal.ROUND_HALF_UP));
                if (GameEngineController.isRtl()) {
                    money = money + "+";
                } else {
                    money = "+" + money;
                }
            }
            holder.taxPerDay.setTextColor(GameEngineController.getContext().getResources().getColor(R.color.colorDarkGreen));
        } else {
            holder.taxPerDay.setTextColor(GameEngineController.getContext().getResources().getColor(R.color.colorDarkGrey));
        }

        holder.taxPerDay.setText(money);
    }

    @Override
    public int getItemCount() {
        return menuItemTypes.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        OpenSansTextView segmentTitle;
        SeekBar taxLevel;
        OpenSansTextView taxPerDay;
        TaxesType type;
        int currentPos;


        public ViewHolder(View itemView) {
            super(itemView);
            segmentTitle = itemView.findViewById(R.id.segmentTitle);
            taxLevel = itemView.findViewById(R.id.tributeLevel);
            taxPerDay = itemView.findViewById(R.id.tributeValue);
            taxLevel.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // The level at touch start is kept so it can be restored if the host rejects
                    // the new one.
                    currentPos = seekBar.getProgress();

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    int progress = seekBar.getProgress();

                    // The map already holds the new level when the host is asked about it.
                    taxes.remove(type);
                    taxes.put(type, progress);
                    TributeChangedListener listener = (TributeChangedListener) context;
                    // A false result means the host rejected the level. The user gets the negative
                    // budget growth notice, and the bar returns to its earlier level, which is
                    // written back into the map and reported again so the host sees the level the
                    // bar really shows.
                    if (!listener.tributeChanged(progress, type)) {
                        GameEngineController.onEvent(EventType.EVENT_INFO,
                                new BundleUtil().mes(R.string.dialog_negative_budget_growth).get());
                        seekBar.setProgress(currentPos);

                        progress = seekBar.getProgress();
                        taxes.remove(type);
                        taxes.put(type, progress);
                        listener.tributeChanged(progress, type);
                    }
                }
            });
        }
    }

    /**
     * Replaces one tax's daily yield, redraws every row and signals that the base budget changed.
     */
    public void updateTributePerDay(BigDecimal tributePerDay, TaxesType taxesType) {
        taxesPerDay.remove(taxesType);
        taxesPerDay.put(taxesType, tributePerDay);
        GameEngineController.runOnUiThread(this::notifyDataSetChanged);
        UpdatesListener.baseBudgetUpdated();
    }

    public void updateTributePerDay(Map<TaxesType, BigDecimal> newPerDay) {
        // Swaps in the whole map rather than copying it; no budget signal is sent here.
        this.taxesPerDay = newPerDay;
        GameEngineController.runOnUiThread(this::notifyDataSetChanged);
    }

    @StringRes
    private int getResourceStringForType(TaxesType taxesType) {
        // Any tax type not listed falls back to the value-added title.
        switch (taxesType) {
            default:
            case VALUE_ADDED:
                return R.string.taxes_value_added_tax;
            case CORPORATE:
                return R.string.taxes_corporate_tax;
            case INCOME:
                return R.string.taxes_income_tax;
            case EXCISE:
                return R.string.taxes_excise_tax;
            case ECO:
                return R.string.taxes_ecotax;
        }
    }

    @DrawableRes
    private int getResourceIconForType(TaxesType taxesType) {
        // Any tax type not listed falls back to the value-added thumb.
        switch (taxesType) {
            default:
            case VALUE_ADDED:
                return R.drawable.sl_value_added_tax;
            case CORPORATE:
                return R.drawable.sl_corporate_tax;
            case INCOME:
                return R.drawable.sl_income_tax;
            case EXCISE:
                return R.drawable.sl_excise_tax;
            case ECO:
                return R.drawable.sl_eco_tax;
        }
    }
}
