/*
 * Lists countries as targets for one order type. FREE_COUNTRY shows the countries the player has
 * annexed, and every other type shows all countries. A click is reported through OnClickListener.
 * Both lists are read from GameEngineController when the adapter is built, and afterwards only
 * through updateCountries and updateAnnexedCountries. For ATTACK_COUNTRY and SABOTAGE rows, a
 * peace marker appears when the country's DiplomacyAssets has a treaty term above zero and zero
 * request days. The same test is repeated at click time to produce the flag passed to
 * countryClicked.
 */
package com.garvavo.modernage.adapters;

import android.app.Activity;
import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.DiplomacyController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.fragments.OrdersFragment;
import com.garvavo.modernage.models.AnnexedCountry;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.DiplomacyAssets;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.utils.ResByName;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.util.List;

public class CountriesAdapter extends RecyclerView.Adapter<CountriesAdapter.ViewHolder> {

    /**
     * Set on each non-FREE_COUNTRY click and passed straight to countryClicked, so it only holds
     * the result of the most recent click.
     */
    private boolean peaceTreaty;
    private Context mContext;
    private LayoutInflater mInflater;
    private List<Country> countries;
    private List<AnnexedCountry> annexedCountries;
    private OrdersFragment.OrderType orderType;
    private OnClickListener mListener;
    private DiplomacyController diplomacyController;

    public CountriesAdapter(Context context,
                            OrdersFragment.OrderType orderType,
                            OnClickListener mListener) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.orderType = orderType;
        this.mListener = mListener;
        // Only the countries annexed by the player's own country id.
        this.annexedCountries = GameEngineController.getInstance().getAnnexationController().getAnnexedByCountryId(PlayerCountry.getInstance().getId());
        this.countries = GameEngineController.getInstance().getCountriesController().getCountries();
        this.diplomacyController = DiplomacyController.getInstance();
    }

    /**
     * countryClicked fires for every order type except FREE_COUNTRY, and annexedCountryClicked
     * fires only for FREE_COUNTRY.
     */
    public interface OnClickListener {
        void countryClicked(Country country, boolean peaceTreaty);
        void annexedCountryClicked(AnnexedCountry annexedCountry);
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.rv_item_countries, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // The non-short-circuit & evaluates both sizes. Binding stops only when both lists are
        // empty.
        if(countries.size() == 0 & annexedCountries.size() == 0) {
            return;
        }

        // -1 is RecyclerView's NO_POSITION. A holder without a current position is left unbound.
        if(holder.getAdapterPosition() != -1) {
            if(holder.getAdapterPosition() >= countries.size() & holder.getAdapterPosition() >= annexedCountries.size()) {
                return;
            }

            // The name comes from the annexed list for FREE_COUNTRY and from the full list
            // otherwise, matching the list getItemCount uses.
            String resByName = orderType == OrdersFragment.OrderType.FREE_COUNTRY
                    ? ResByName.stringByName(annexedCountries.get(holder.getAdapterPosition()).getCountryName(), mContext.getPackageName(), mContext)
                    : ResByName.stringByName(countries.get(holder.getAdapterPosition()).getName(), mContext.getPackageName(), mContext);

            // The peace marker's visibility is only set for these two order types. For any other
            // type this method does not touch it.
            if(orderType == OrdersFragment.OrderType.ATTACK_COUNTRY || orderType == OrdersFragment.OrderType.SABOTAGE) {
                DiplomacyAssets diplomacyAsset = diplomacyController.getDiplomacyAsset(countries.get(holder.getAdapterPosition()).getId());
                // For example, a term of 5 with 0 request days shows the marker, while a term of 5
                // with 2 request days hides it.
                if(diplomacyAsset.getPeaceTreatyTerm() > 0 && diplomacyAsset.getPeaceTreatyRequestDays() == 0){
                    holder.peaceTreaty.setVisibility(View.VISIBLE);
                } else {
                    holder.peaceTreaty.setVisibility(View.INVISIBLE);
                }
            }

            int countryId;
            // The id comes from the same list as the name, so the emblem matches the shown
            // country.
            countryId = orderType == OrdersFragment.OrderType.FREE_COUNTRY ? annexedCountries.get(holder.getAdapterPosition()).getCountryId()
                    : countries.get(holder.getAdapterPosition()).getId();
            holder.countryEmblem.setImageResource(ResByName.mipmapIdByCountryId(countryId));
            holder.countryName.setText(resByName);

            // A new listener is attached on every bind. It captures the holder and reads the
            // position only when clicked, so it follows the row if it moves.
            holder.itemView.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View view) {
                    // A position outside the shown list means the holder is stale. In that case the
                    // whole list is redrawn on the UI thread and no click is dispatched. This
                    // requires GameEngineController.getContext() to be an Activity.
                    if(holder.getAdapterPosition() >= 0 && holder.getAdapterPosition() < getItemCount()) {
                        if(orderType != OrdersFragment.OrderType.FREE_COUNTRY) {
                            // The flag is recomputed from the current DiplomacyAssets instead of
                            // reusing the marker shown at bind time, so it reflects the state when
                            // the click happens.
                            DiplomacyAssets diplomacyAsset = diplomacyController.getDiplomacyAsset(countries.get(holder.getAdapterPosition()).getId());
                            peaceTreaty = diplomacyAsset.getPeaceTreatyTerm() > 0 && diplomacyAsset.getPeaceTreatyRequestDays() == 0;
                            mListener.countryClicked(countries.get(holder.getAdapterPosition()), peaceTreaty);
                        } else {
                            mListener.annexedCountryClicked(annexedCountries.get(holder.getAdapterPosition()));
                        }
                    } else {
                        ((Activity)GameEngineController.getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        });
                    }
                    // Runs after both branches, whether a click was dispatched or a redraw was
                    // queued.
                    delayedReset();
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        // The count comes from whichever list the order type selects, the same choice made for
        // names and ids in onBindViewHolder.
        return orderType == OrdersFragment.OrderType.FREE_COUNTRY
                ? annexedCountries.size()
                : countries.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView countryEmblem;
        OpenSansTextView countryName;
        ImageView peaceTreaty;

        public ViewHolder(View itemView) {
            super(itemView);
            countryEmblem = itemView.findViewById(R.id.countryIcon);
            countryName = itemView.findViewById(R.id.countryName);
            peaceTreaty = itemView.findViewById(R.id.countryPeaceTreaty);
        }
    }

    /**
     * Only replaces the list reference and does not notify the adapter, so rows on screen change
     * only after the caller notifies it.
     */
    public void updateCountries() {
        countries = GameEngineController.getInstance().getCountriesController().getCountries();
    }

    /**
     * Same as updateCountries, applied to the player's annexed countries. The caller must notify
     * the adapter as well.
     */
    public void updateAnnexedCountries() {
        annexedCountries = GameEngineController.getInstance().getAnnexationController().getAnnexedByCountryId(PlayerCountry.getInstance().getId());
    }

    /**
     * True only for FREE_COUNTRY with no annexed countries. For any other order type it returns
     * false even when the country list is empty.
     */
    public boolean isEmpty() {
        return orderType == OrdersFragment.OrderType.FREE_COUNTRY && annexedCountries.size() == 0;
    }
}
