/*
 * Lists military potential by country. Each row shows a name, a flag image, the potential and the
 * total potential, with both potential values divided by ten before formatting. getItemCount and
 * nonNullCountry skip null entries in the same way, so every row position maps to one country and
 * nulls leave no gaps.
 */
package com.garvavo.modernage.adapters;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.models.Country;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.utils.NumberFormatHelper;
import com.garvavo.modernage.utils.ResByName;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.math.BigInteger;
import java.util.List;

/**
 * Row 0 is always the player's country, taken from the PlayerCountry singleton. Row n > 0 shows
 * the n-th non-null entry of countries.
 */
public class ArmyPotentialAdapter extends RecyclerView.Adapter<ArmyPotentialAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private Context context;
    private List<Country> countries;

    /**
     * The list is stored by reference and may contain nulls, which are skipped rather than shown.
     */
    public ArmyPotentialAdapter(Context context, List<Country> military) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.countries = military;
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.rv_item_army_potential, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if(position == 0){
            PlayerCountry player = PlayerCountry.getInstance();

            holder.countryName.setText(player.getResByNameCountry());
            // BigInteger.divide truncates, so 1234 is shown as 123 and any value below 10 is shown
            // as 0.
            holder.potentialValue.setText(NumberFormatHelper.formatNumber(PlayerCountry.getInstance().getMilitaryPotential().divide(BigInteger.TEN)));
            holder.totalPotentialValue.setText(NumberFormatHelper.formatNumber(PlayerCountry.getInstance().getMilitaryTotalPotential().divide(BigInteger.TEN)));
            holder.countryImage.setImageResource(ResByName.mipmapIdByCountryId(player.getId()));
        } else {
            // For other countries the name is a resource key looked up through ResByName, whereas
            // the player row uses getResByNameCountry. position - 1 skips the player row.
            // nonNullCountry is called four times here, and each call rescans the list from the
            // start.
            String resByName = ResByName.stringByName(nonNullCountry(position - 1).getName(), context.getPackageName(), context);
            holder.countryName.setText(resByName);
            // Uses the same divide-by-ten truncation as the player row, so both rows use the same
            // scale.
            holder.potentialValue.setText(NumberFormatHelper.formatNumber(nonNullCountry(position - 1).getMilitaryPotential().divide(BigInteger.TEN)));
            holder.totalPotentialValue.setText(NumberFormatHelper.formatNumber(nonNullCountry(position - 1).getMilitaryTotalPotential().divide(BigInteger.TEN)));
            holder.countryImage.setImageResource(ResByName.mipmapIdByCountryId(nonNullCountry(position - 1).getId()));
        }
    }

    @Override
    public int getItemCount() {
        // Counts only non-null entries. For example, [A, null, B] gives 2, and the player row
        // brings the total to 3.
        int count = 0;
        for (int i = 0; i < countries.size(); i++) {
            if(countries.get(i) != null){
                count++;
            }
        }
        return count + 1;
    }

    /**
     * Returns the index-th non-null country, counting from 0. Because of && short-circuiting,
     * index is decremented only for non-null entries. Trace for [A, null, B] with index 1: A fails
     * the check and index drops to 0, the null is skipped without a decrement, and B matches. The
     * method returns null when there are fewer non-null entries than index + 1.
     */
    private Country nonNullCountry(int index) {
        for (Country country : countries) {
            if (country != null && index-- == 0) {
                return country;
            }
        }
        return null;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        OpenSansTextView countryName;
        OpenSansTextView potentialValue;
        OpenSansTextView totalPotentialValue;
        ImageView countryImage;

        public ViewHolder(View itemView) {
            super(itemView);
            countryName = itemView.findViewById(R.id.countryName);
            potentialValue = itemView.findViewById(R.id.potentialValue);
            totalPotentialValue = itemView.findViewById(R.id.totalPotentialValue);
            countryImage = itemView.findViewById(R.id.countryImage);
        }
    }
}
