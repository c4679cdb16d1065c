/*
 * Binds one row per DomesticBuildingType value to the shared rv_item_industry_fossil layout and
 * forwards button taps to an OnClickListener supplied by the host. Counts, queues and restrictions
 * are read from game singletons at bind time. Each bind looks up the player's DomesticBuilding for
 * the row's type and picks a status marker, with a meeting restriction ranked before an
 * electricity shortage. It enables instant and cancel only while that type has queued items, and
 * formats the owned, queued and stored amounts. The electricity flag is cached in a field and
 * refreshed through a data observer, so callers must notify the adapter after electricity changes
 * for markers to update; the marker tap re-reads the controller instead.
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
import com.garvavo.modernage.controllers.DomesticBuildingController;
import com.garvavo.modernage.controllers.FossilResourcesController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.MeetingsController;
import com.garvavo.modernage.enums.DomesticBuildingType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.factories.IconFactory;
import com.garvavo.modernage.factories.StringsFactory;
import com.garvavo.modernage.models.DomesticBuilding;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.NumberHelp;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class FoodIndustryAdapter extends RecyclerView.Adapter<FoodIndustryAdapter.ViewHolder> {

    /**
     * Snapshot of FossilResourcesController.isElectricityEnough that onBindViewHolder uses to
     * choose the energy marker; a row bound before the snapshot changes keeps its old marker until
     * it is rebound.
     */
    private boolean isElectricityEnough;
    private LayoutInflater mInflater;
    private OnClickListener mListener;
    /**
     * Fixed row order: every DomesticBuildingType in declaration order, so position N maps to
     * values()[N] and getItemCount equals the enum size, even for types the player has no building
     * for.
     */
    private ArrayList<DomesticBuildingType> menuItemTypes;
    private Context context;

    public FoodIndustryAdapter(Context context, OnClickListener mListener) {
        this.mInflater = LayoutInflater.from(context);
        this.mListener = mListener;
        this.context = context;
        menuItemTypes = new ArrayList<>(Arrays.asList(DomesticBuildingType.values()));
        // isElectricityEnough is read at construction and refreshed on a full notifyDataSetChanged
        // and on item or range change notifications.
        isElectricityEnough = FossilResourcesController.getInstance().isElectricityEnough();
        // Observers are called synchronously from the notify call, while RecyclerView rebinds rows
        // in a later layout pass, so the refreshed flag is in place before the affected rows bind.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                isElectricityEnough = FossilResourcesController.getInstance().isElectricityEnough();
                super.onChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                isElectricityEnough = FossilResourcesController.getInstance().isElectricityEnough();
                super.onItemRangeChanged(positionStart, itemCount);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.rv_item_industry_fossil, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final DomesticBuildingType type = menuItemTypes.get(position);
        final DomesticBuilding domesticBuilding = PlayerCountry.getInstance().getDomesticBuildingByType(type);
        // A type with no DomesticBuilding binds nothing and its row is hidden, so a recycled
        // holder shows no stale content and takes no clicks.
        if (domesticBuilding == null) {
            holder.itemView.setVisibility(View.GONE);
            return;
        }
        holder.itemView.setVisibility(View.VISIBLE);
        holder.itemIcon.setImageResource(IconFactory.getBuild(type));
        // Read once per bind and captured by the marker and info click handlers, so a restriction
        // lifted after binding still routes those taps to errorBuildButtonClicked until the row is
        // rebound.
        final boolean productionRestricted = MeetingsController.getInstance().getProductionRestricted(String.valueOf(type));
        // A restricted type shows the meeting marker even when power is short; with neither
        // condition the marker is hidden, so a recycled row drops a marker from its previous type.
        if (productionRestricted) {
            holder.itemUnavailable.setImageResource(R.drawable.ic_resource_meeting);
            holder.itemUnavailable.setVisibility(View.VISIBLE);
        } else if (!isElectricityEnough) {
            holder.itemUnavailable.setImageResource(R.drawable.ic_resource_energy);
            holder.itemUnavailable.setVisibility(View.VISIBLE);
        } else {
            holder.itemUnavailable.setVisibility(View.GONE);
        }

        // Listeners are replaced on every bind so a recycled holder forwards the current row's
        // type, not the type it showed before.
        holder.buildButton.setOnClickListener(new OnOneClickListener() {

            @Override
            public void onOneClick(View view) {
                mListener.buildButtonClicked(type);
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
        // The restriction branch uses the captured flag, while the electricity branch re-reads the
        // controller live and rechecks the restriction through GameEngineController's meetings
        // controller; if neither holds, for example because power was restored since binding, the
        // tap does nothing.
        holder.itemUnavailable.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                if (productionRestricted) {
                    mListener.errorBuildButtonClicked(type);
                } else if (!FossilResourcesController.getInstance().isElectricityEnough() && !GameEngineController.getInstance().getMeetingsController().getProductionRestricted(String.valueOf(domesticBuilding.getType()))) {
                    KievanLog.user("MinistryProductionFragment -> MinistryProductionFragment unavailable fossil resource clicked (" + String.valueOf(type) + ")");
                    // The event bundle carries POWER_PLANT as its type and true as its flag,
                    // whichever domestic row was tapped.
                    GameEngineController.onEvent(EventType.UNAVAILABLE_RESOURCE, new BundleUtil().type(FossilBuildingType.POWER_PLANT.name()).bool(true).get());
                }
            }
        });
        holder.itemIcon.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                infoClick(domesticBuilding);
            }
        });
        // Instant and cancel are usable only while the queue holds items for this type; otherwise
        // both are disabled and dimmed to 0.6 alpha.
        if (isBuildingInProcess(type)) {
            holder.buildInstantButton.setEnabled(true);
            holder.buildInstantButton.setAlpha(1f);
            holder.buildCancelButton.setEnabled(true);
            holder.buildCancelButton.setAlpha(1f);
        } else {
            holder.buildInstantButton.setEnabled(false);
            holder.buildInstantButton.setAlpha(0.6f);
            holder.buildCancelButton.setEnabled(false);
            holder.buildCancelButton.setAlpha(0.6f);
        }

        final DomesticBuildingController domesticBuildingController =
                GameEngineController.getInstance().getDomesticBuildingController();

        // Queued amount from GameEngineController's DomesticBuildingController; zero leaves the
        // green suffix empty and hides the build time below.
        final BigInteger queueSize = domesticBuildingController.getQueueSize(type);
        String textFormattedProduction = "";
        if (!queueSize.equals(BigInteger.ZERO)) {
            textFormattedProduction = "+" + NumberHelp.get(queueSize);
        }
        // In right-to-left layouts the plus sign is wrapped between RIGHT-TO-LEFT OVERRIDE
        // (U+202E) and POP DIRECTIONAL FORMATTING (U+202C), so "+5" becomes U+202E, "+", U+202C,
        // "5"; an empty suffix is left unchanged.
        if (GameEngineController.isRtl()) {
            textFormattedProduction = textFormattedProduction.replace("+", "\u202E" + "+" + "\u202C");
        }

        // Builds the building name, a colon and the owned count, then appends the queued suffix
        // inside a green font tag and parses the whole string with Html.fromHtml; for example, 3
        // owned and 2 queued gives the name, the count 3, then "+2" in green.
        holder.factoryCount.setText(Html.fromHtml(String.format(Locale.ENGLISH, "%s: %s ",
                GameEngineController.getContext().getString(StringsFactory.getProductionBuild(String.valueOf(type))),
                NumberHelp.get(Long.valueOf(domesticBuilding.getAmount()))) +
                "<font color='" + context.getResources().getColor(R.color.colorGreen) + "'>"
                + textFormattedProduction + "</font>"));

        // Second line shows the player's stored resource for this type, formatted by NumberHelp.
        final int textResource = StringsFactory.getProduction(String.valueOf(type));
        BigDecimal productions = PlayerCountry.getInstance().getResourcesByType(type);
        holder.currentResourceCount.setText(new StringBuilder(context.getString(textResource) + ": " + NumberHelp.get(productions)));

        holder.resourceImage.setImageResource(IconFactory.getResourceTrade(String.valueOf(type)));

        // INVISIBLE rather than GONE keeps the space the build time takes up when nothing is
        // queued.
        if (queueSize.equals(BigInteger.ZERO)) {
            holder.buildTime.setVisibility(View.INVISIBLE);
        } else {
            holder.buildTime.setVisibility(View.VISIBLE);
            holder.buildTime.setText(domesticBuildingController.getEndDate(type));
        }
        // Unlike the item icon, the info icon checks the captured restriction first and reports it
        // through errorBuildButtonClicked instead of opening production info.
        holder.infoIcon.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                if (productionRestricted) {
                    mListener.errorBuildButtonClicked(type);
                } else {
                    infoClick(domesticBuilding);
                }
            }
        });
    }

    /**
     * Posts EVENT_PRODUCTION_INFO with the building's type as a string and false as the flag; the
     * fossil adapter posts true for its rows.
     */
    private void infoClick(DomesticBuilding domesticBuilding) {
        GameEngineController.onEvent(EventType.EVENT_PRODUCTION_INFO, new BundleUtil().type(String.valueOf(domesticBuilding.getType())).bool(false).get());
    }

    @Override
    public int getItemCount() {
        return menuItemTypes.size();
    }

    /**
     * Caches the row's subviews once per inflated view; factoryCount is bound to the layout's
     * houseType id.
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

            // For right-to-left layouts the owned-count text loses its bottom margin; the params
            // object is changed in place before the new view is first laid out.
            if (GameEngineController.isRtl()) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                        factoryCount.getLayoutParams();
                params.bottomMargin = 0;
            }
        }
    }

    /**
     * Host callbacks, each given the tapped row's type; errorBuildButtonClicked fires when
     * production of that type is restricted.
     */
    public interface OnClickListener {
        void buildButtonClicked(DomesticBuildingType type);

        void instantBuildButtonClicked(DomesticBuildingType type);

        void cancelBuildButtonClicked(DomesticBuildingType type);

        void errorBuildButtonClicked(DomesticBuildingType type);
    }

    /**
     * Counts queue items through the static DomesticBuildingController instance, while the bind
     * reads queue size through GameEngineController; a null type gives false, and only a strictly
     * positive count gives true.
     */
    private boolean isBuildingInProcess(DomesticBuildingType type) {
        return type != null
                && DomesticBuildingController.getInstance().getDomesticBuildingQueueItemsByType(type)
                .compareTo(BigInteger.ZERO) > 0;
    }
}
