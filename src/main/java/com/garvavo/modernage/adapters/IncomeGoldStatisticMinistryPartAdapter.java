/*
 * Lists the departments of one ministry inside an expanded row of the ministry list, each with a
 * name, an icon and a negative gold cost. The cost is the player's amount for that department
 * multiplied by the department's price; both are looked up with the department constant's
 * String.valueOf key. Tapping a row asks the current BaseActivity to open this ministry and then
 * dismisses the dialog through the listener. No click listener is set when the current context is
 * a MinistryActivity already showing this ministry.
 */
package com.garvavo.modernage.adapters;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garvavo.modernage.R;
import com.garvavo.modernage.activities.BaseActivity;
import com.garvavo.modernage.activities.MinistryActivity;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.MinistriesType;
import com.garvavo.modernage.factories.MinistryDepartmentsFactory;
import com.garvavo.modernage.factories.MinistryResourcesFactory;
import com.garvavo.modernage.factories.StringsFactory;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.util.List;

public class IncomeGoldStatisticMinistryPartAdapter extends RecyclerView.Adapter<IncomeGoldStatisticMinistryPartAdapter.ViewHolder> {

    /**
     * Department constants of the ministry, taken from the factory; their order is the row order.
     */
    private List<Enum> ministriesTypes;
    private LayoutInflater mInflater;
    /**
     * The parent ministry, which is the same for every row and is used together with each
     * department for resource and price lookups.
     */
    private MinistriesType.Ministries ministriesType;
    private IncomeGoldStatisticAdapter.OnClickListener mListener;

    public IncomeGoldStatisticMinistryPartAdapter(Context context,
                                                  MinistriesType.Ministries ministries,
                                                  IncomeGoldStatisticAdapter.OnClickListener listener) {
        mInflater = LayoutInflater.from(context);
        ministriesType = ministries;
        ministriesTypes = MinistryResourcesFactory.getDepartmentsList(ministries);
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.rv_item_income_ministry_part, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Enum ministries = ministriesTypes.get(position);

        // Unlike the parent adapter, the lookup takes both the ministry and the department.
        holder.incomeName.setText(MinistryResourcesFactory.getDepartmentRes(
                ministriesType, ministries, false));
        holder.resourceImage.setImageResource(MinistryResourcesFactory.getDepartmentRes(
                ministriesType, ministries, true));

        // The check depends only on ministriesType and the current context, so every row in this
        // adapter gets the same answer.
        if (onMinistryActive(ministriesType)) {
            holder.resourceLayout.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    Context context = GameEngineController.getContext();
                    // The ministry activity opens and the dialog closes only when the context is a
                    // BaseActivity; delayedReset runs either way.
                    if (context instanceof BaseActivity) {
                        ((BaseActivity) context).onMinistryActivityStart(ministriesType, true);
                        mListener.dismissDialog();
                    }
                    delayedReset();
                }
            });
        }

        // The player's value for the department is multiplied by its price and then negated. For
        // example, 3 and 40 give -120. If either map has no entry for the key, unboxing the null
        // result throws a NullPointerException.
        BigDecimal ministryPrices = BigDecimal.valueOf(PlayerCountry.getInstance().getMinistries()
                .getMinistry(ministriesType).get(String.valueOf(ministries))).multiply(
                BigDecimal.valueOf(new MinistryDepartmentsFactory()
                        .getPricesForDepartment(ministriesType).get(String.valueOf(ministries)))
        ).negate();

        holder.incomeValue.setText(StringsFactory.getDecimalSpaceFormat(ministryPrices));
        holder.incomeValue.setTextColor(ContextCompat.getColor(GameEngineController.getContext(),
                R.color.colorDarkRed));
    }

    /**
     * Returns true unless the context is a MinistryActivity whose ministry equals the argument.
     * For example, inside the activity for ministry X, the department rows of X are not clickable,
     * but those of other ministries are.
     */
    public boolean onMinistryActive(MinistriesType.Ministries ministries) {
        Context context = GameEngineController.getContext();
        boolean isActivity = true;
        if (context instanceof MinistryActivity) {
            MinistriesType.Ministries currentMinistries = ((MinistryActivity) context).getMinistry();
            isActivity = currentMinistries != ministries;
        }

        return isActivity;
    }

    @Override
    public int getItemCount() {
        // One row per department, with no headers or dividers.
        return ministriesTypes.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        OpenSansTextView incomeName;
        OpenSansTextView incomeValue;
        ImageView resourceImage;
        LinearLayout resourceLayout;

        private ViewHolder(View itemView) {
            super(itemView);
            incomeName = itemView.findViewById(R.id.incomeName);
            incomeValue = itemView.findViewById(R.id.incomeValue);
            resourceImage = itemView.findViewById(R.id.resourceImage);
            resourceLayout = itemView.findViewById(R.id.resourceLayout);
        }
    }
}
