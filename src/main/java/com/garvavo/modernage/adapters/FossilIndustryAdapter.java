/*
 * Binds one row per FossilBuildingType value to the rv_item_industry_fossil layout, showing owned
 * and queued buildings, the stored resource and the build time, and forwards taps to a host
 * OnClickListener. Per-type availability comes from a caller-supplied EnumMap, while restriction,
 * queue and electricity data are read from game singletons. setAvailableFossilResources replaces
 * the map and re-reads the electricity flag but sends no notification, so the caller must trigger
 * a rebind. An unavailable resource ranks before a meeting restriction, which ranks before an
 * electricity shortage, and the power plant never gets the electricity marker. Some taps also
 * drive InteractiveController when its step counters are positive.
 */
package com.garvavo.modernage.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.FossilBuildingController;
import com.garvavo.modernage.controllers.FossilResourcesController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.controllers.MeetingsController;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.factories.IconFactory;
import com.garvavo.modernage.factories.StringsFactory;
import com.garvavo.modernage.models.FossilBuilding;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.NumberHelp;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Locale;

public class FossilIndustryAdapter extends RecyclerView.Adapter<FossilIndustryAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private OnClickListener mListener;
    private ArrayList<FossilBuildingType> menuItemTypes;
    /**
     * Per-type availability; every lookup unboxes the Boolean, so each type that has a
     * FossilBuilding needs an entry in this map, or binding throws NullPointerException.
     */
    private EnumMap<FossilBuildingType, Boolean> availableFossilResources;

    private Context context;
    /**
     * Cached electricity flag, refreshed only by setAvailableFossilResources and read both when
     * choosing markers and when handling marker taps.
     */
    private boolean isElectricityEnough;
    private BigInteger electricityDifference;
    private BigInteger calculateIncomeGoldMineRes;

    public FossilIndustryAdapter(Context context, OnClickListener mListener,
                                 EnumMap<FossilBuildingType, Boolean> availableFossilResources) {
        this.mInflater = LayoutInflater.from(context);
        this.mListener = mListener;
        this.context = context;
        // Position N maps to FossilBuildingType.values()[N], so every enum value gets a row slot.
        menuItemTypes = new ArrayList<>(Arrays.asList(FossilBuildingType.values()));
        setAvailableFossilResources(availableFossilResources);
    }

    /**
     * Called from the constructor and by the host; the map is kept by reference, so later changes
     * the caller makes to it show up on the next bind, and the controller values are re-read on
     * every call.
     */
    public void setAvailableFossilResources(EnumMap<FossilBuildingType, Boolean> availableFossilResources) {
        this.availableFossilResources = availableFossilResources;
        calculateIncomeGoldMineRes = FossilResourcesController.getInstance().calculateGoldMinesIncome(true).toBigInteger();
        electricityDifference = FossilResourcesController.getInstance().getElectricityDifference().toBigInteger();
        isElectricityEnough = FossilResourcesController.getInstance().isElectricityEnough();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The five views whose alpha the bind changes each get a hardware layer, so each is drawn
        // into its own layer and its alpha is applied to that layer.
        View view = mInflater.inflate(R.layout.rv_item_industry_fossil, parent, false);
        ViewHolder holder = new ViewHolder(view);
        holder.buildInstantButton.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        holder.buildCancelButton.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        holder.itemIcon.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        holder.line.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        holder.itemRound.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final FossilBuildingType type = menuItemTypes.get(position);
        final FossilBuilding building = PlayerCountry.getInstance().getFossilBuildingByType(type);
        // A type without a FossilBuilding returns before any view in the holder is touched.
        if (building == null) return;
        holder.itemIcon.setImageResource(IconFactory.getBuild(type));
        // Read through MeetingsController.getInstance() and captured by the marker and info tap
        // handlers, whereas the marker choice below reads through GameEngineController's meetings
        // controller.
        final boolean productionRestricted = MeetingsController.getInstance().getProductionRestricted(String.valueOf(type));
        // For example, an unavailable power plant shows the unavailable marker, while an
        // available, unrestricted power plant shows no marker even when electricity is short.
        if (!availableFossilResources.get(type)) {
            holder.itemUnavailable.setImageResource(R.drawable.ic_resource_unavailable);
            holder.itemUnavailable.setVisibility(View.VISIBLE);
        } else if (GameEngineController.getInstance().getMeetingsController().getProductionRestricted(String.valueOf(building.getType()))) {
            holder.itemUnavailable.setImageResource(R.drawable.ic_resource_meeting);
            holder.itemUnavailable.setVisibility(View.VISIBLE);
        } else if (!isElectricityEnough && !building.getType().equals(FossilBuildingType.POWER_PLANT)) {
            holder.itemUnavailable.setImageResource(R.drawable.ic_resource_energy);
            holder.itemUnavailable.setVisibility(View.VISIBLE);
        } else {
            holder.itemUnavailable.setVisibility(View.GONE);
        }
        // After the host is notified, a positive InteractiveController step makes this tap also
        // call approveAction.
        holder.buildButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                mListener.buildButtonClicked(type);
                if (InteractiveController.getInstance().getStep() > 0) {
                    InteractiveController.getInstance().approveAction();
                }
            }
        });
        holder.buildInstantButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                mListener.instantBuildButtonClicked(type);
            }
        });
        holder.buildCancelButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                mListener.cancelBuildButtonClicked(type);
            }
        });
        // An unavailable or restricted type reports electricityMissing false; otherwise a shortage
        // on a row other than the power plant reports true. Both tests use values captured at bind
        // or refresh, and when neither holds the tap does nothing.
        holder.itemUnavailable.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                if (!availableFossilResources.get(type) || productionRestricted) {
                    mListener.errorBuildButtonClicked(type, false);
                } else if (!isElectricityEnough && !building.getType().equals(FossilBuildingType.POWER_PLANT)) {
                    mListener.errorBuildButtonClicked(type, true);
                }
            }
        });
        holder.itemIcon.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                infoClick(type);
            }
        });
        // Instant and cancel are disabled and dimmed to 0.5 alpha when nothing is queued for this
        // type.
        if (isBuildingInProcess(type)) {
            holder.buildInstantButton.setEnabled(true);
            holder.buildInstantButton.setAlpha(1f);
            holder.buildCancelButton.setEnabled(true);
            holder.buildCancelButton.setAlpha(1f);
        } else {
            holder.buildInstantButton.setEnabled(false);
            holder.buildInstantButton.setAlpha(0.5f);
            holder.buildCancelButton.setEnabled(false);
            holder.buildCancelButton.setAlpha(0.5f);
        }

        final FossilBuildingController fossilBuildingController =
                GameEngineController.getInstance().getFossilBuildingController();

        // Queued amount from GameEngineController's FossilBuildingController; zero leaves the
        // suffix empty and hides the build time.
        final BigInteger queueSize = fossilBuildingController.getQueueSize(type);
        String textFormattedProduction = "";
        if (!queueSize.equals(BigInteger.ZERO)) {
            textFormattedProduction = "+" + NumberHelp.get(queueSize);
        }
        // The plus sign is wrapped in directional override marks for right-to-left layouts, and an
        // empty suffix stays empty.
        if (GameEngineController.isRtl()) {
            textFormattedProduction = textFormattedProduction.replace("+", "\u202E" + "+" + "\u202C");
        }

        // The name and owned count are followed by the queued suffix in a green font tag, all
        // parsed by Html.fromHtml.
        holder.factoryCount.setText(Html.fromHtml(String.format(Locale.ENGLISH, "%s: %s ",
                GameEngineController.getContext().getString(StringsFactory.getProductionBuild(String.valueOf(type))),
                NumberHelp.get(Long.valueOf(building.getAmount()))) +
                "<font color='" + context.getResources().getColor(R.color.colorGreen) + "'>"
                + textFormattedProduction + "</font>"));

        final int textResource = StringsFactory.getProduction(String.valueOf(type));
        BigDecimal productions = PlayerCountry.getInstance().getResourcesByType(type);
        // Gold mine rows show the "GOLD" resource instead of the type's own key, truncated toward
        // zero, so 12.97 becomes 12.
        if (type.equals(FossilBuildingType.GOLD_MINE)) {
            productions = PlayerCountry.getInstance().getResourcesByType("GOLD")
                    .setScale(0, BigDecimal.ROUND_DOWN);
        }

        holder.currentResourceCount.setText(new StringBuilder(context.getString(textResource) + ": " + NumberHelp.get(productions)));
        // The color is reset to dark grey on every bind because the power plant branch below may
        // have tinted this recycled holder green or red.
        holder.currentResourceCount.setTextColor(context.getResources().getColor(R.color.colorDarkGrey));
        // Power plant rows show net electricity: production rounded half-up to a whole number,
        // minus consumption, rounded half-up to one decimal. For example, production 120.5 becomes
        // 121; minus 100.25 gives 20.75, which rounds to 20.8 and is formatted with French
        // separators as "20,8" in dark green. A net value of zero stays dark grey.
        if (type.equals(FossilBuildingType.POWER_PLANT)) {
            BigDecimal production = FossilResourcesController.getInstance().getElectricityProduction().setScale(0, BigDecimal.ROUND_HALF_UP)
                    .subtract(FossilResourcesController.getInstance().getElectricityConsumption())
                    .setScale(1, BigDecimal.ROUND_HALF_UP);
            NumberFormat format = NumberFormat.getNumberInstance(Locale.FRANCE);
            holder.currentResourceCount.setText(new StringBuilder(context.getString(textResource) + ": " + format.format(production)));
            if (production.compareTo(BigDecimal.ZERO) > 0) {
                holder.currentResourceCount.setTextColor(context.getResources().getColor(R.color.colorDarkGreen));
            } else if (production.compareTo(BigDecimal.ZERO) < 0) {
                holder.currentResourceCount.setTextColor(context.getResources().getColor(R.color.colorDarkRed));
            }
        }
        holder.resourceImage.setImageResource(IconFactory.getResourceTrade(String.valueOf(type)));

        if (queueSize.equals(BigInteger.ZERO)) {
            holder.buildTime.setVisibility(View.INVISIBLE);
        } else {
            holder.buildTime.setVisibility(View.VISIBLE);
            holder.buildTime.setText(fossilBuildingController.getEndDate(type));
            // The tap acts only when InteractiveController's additional step is positive: it then
            // increments that step and calls missionTutorialUiLoaded with null.
            holder.buildTime.setOnClickListener(view -> {
                if (InteractiveController.getInstance().getAdditionalStep() > 0) {
                    InteractiveController.getInstance().incAdditionalStep();
                    InteractiveController.getInstance().missionTutorialUiLoaded(null);
                }
            });
        }
        // Unavailable types dim the icon, line and itemRound to half alpha; available ones are
        // restored to full alpha so a recycled row does not keep the dimming.
        if (availableFossilResources.get(type)) {
            holder.itemIcon.setAlpha(1.0f);
            holder.line.setAlpha(1.0f);
            holder.itemRound.setAlpha(1.0f);
        } else {
            holder.itemRound.setAlpha(0.5f);
            holder.itemIcon.setAlpha(0.5f);
            holder.line.setAlpha(0.5f);
        }
        // An unavailable or restricted type reports an error with electricityMissing false instead
        // of opening production info.
        holder.infoIcon.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                if (!availableFossilResources.get(type) || productionRestricted) {
                    mListener.errorBuildButtonClicked(type, false);
                } else {
                    infoClick(type);
                }
            }
        });
    }

    /**
     * Posts EVENT_PRODUCTION_INFO with the type as a string and true as the flag.
     */
    private void infoClick(FossilBuildingType type) {
        GameEngineController.onEvent(EventType.EVENT_PRODUCTION_INFO, new BundleUtil().type(String.valueOf(type)).bool(true).get());
    }

    @Override
    public int getItemCount() {
        return menuItemTypes.size();
    }

    /**
     * Caches the row's subviews once per inflated view, including line and itemRound, whose alpha
     * follows availability.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView itemIcon;
        ImageView itemUnavailable;
        ImageView buildButton;
        ImageView buildInstantButton;
        ImageView buildCancelButton;
        ImageView infoIcon;
        ImageView resourceImage;
        OpenSansTextView factoryCount;
        OpenSansTextView buildTime;
        OpenSansTextView currentResourceCount;
        ImageView line;
        ImageView itemRound;

        public ViewHolder(View itemView) {
            super(itemView);
            itemIcon = itemView.findViewById(R.id.itemIcon);
            itemUnavailable = itemView.findViewById(R.id.itemUnavailable);
            infoIcon = itemView.findViewById(R.id.itemInfo);
            buildButton = itemView.findViewById(R.id.buildButton);
            buildInstantButton = itemView.findViewById(R.id.buildInstantButton);
            buildCancelButton = itemView.findViewById(R.id.buildCancelButton);
            resourceImage = itemView.findViewById(R.id.resourceImage);
            factoryCount = itemView.findViewById(R.id.houseType);
            buildTime = itemView.findViewById(R.id.buildTime);
            currentResourceCount = itemView.findViewById(R.id.currentResourceCount);
            line = itemView.findViewById(R.id.line);
            itemRound = itemView.findViewById(R.id.itemRound);

            // For right-to-left layouts the owned-count text loses its bottom margin, changed in
            // place before the new view is first laid out.
            if (GameEngineController.isRtl()) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                        factoryCount.getLayoutParams();
                params.bottomMargin = 0;
            }
        }
    }

    /**
     * The second argument of errorBuildButtonClicked is true only for an electricity shortage on
     * an available, unrestricted row other than the power plant.
     */
    public interface OnClickListener {
        void buildButtonClicked(FossilBuildingType type);

        void instantBuildButtonClicked(FossilBuildingType type);

        void cancelBuildButtonClicked(FossilBuildingType type);

        void errorBuildButtonClicked(FossilBuildingType type, boolean electricityMissing);
    }

    /**
     * Counts queue items through the static FossilBuildingController instance; a null type gives
     * false, and only a strictly positive count gives true.
     */
    private boolean isBuildingInProcess(FossilBuildingType type) {
        return type != null
                && FossilBuildingController.getInstance().getFossilBuildingQueueItemsByType(type)
                .compareTo(BigInteger.ZERO) > 0;
    }
}
