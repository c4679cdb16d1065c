/*
 * Fills a RecyclerView with one row for each storage kind in a fixed static list, reading that
 * kind's Storage from the game engine's storage controller on every bind. A row shows icon, title
 * and level. While an upgrade has days left, the row lowers the shown level by one and reveals the
 * end date and an instant-build button. Item and info taps go to the caller's OnClickListener,
 * while instant-build taps go straight to GameEngineController as INSTANT_BUILD events carrying
 * the storage type name.
 */
package com.garvavo.modernage.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.StorageController;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.StorageType;
import com.garvavo.modernage.factories.IconFactory;
import com.garvavo.modernage.factories.StringsFactory;
import com.garvavo.modernage.models.Storage;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.util.ArrayList;

public class StorageAdapter extends RecyclerView.Adapter<StorageAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private StorageAdapter.OnClickListener mListener;

    /**
     * Row order comes from this list: position 0 binds FOSSIL, 1 DOMESTIC, 2 MILITARY and 3 GOLD.
     * getItemCount returns its size, so adding a type here adds a row.
     */
    private static final ArrayList<StorageType> menuItemTypes = new ArrayList<>();

    static {
        menuItemTypes.add(StorageType.FOSSIL);
        menuItemTypes.add(StorageType.DOMESTIC);
        menuItemTypes.add(StorageType.MILITARY);
        menuItemTypes.add(StorageType.GOLD);
    }

    public StorageAdapter(Context context, StorageAdapter.OnClickListener listener) {
        this.mInflater = LayoutInflater.from(context);
        this.mListener = listener;
    }

    @Override
    public StorageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.rv_item_build_round, parent, false);
        return new StorageAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StorageAdapter.ViewHolder holder, int position) {
        final StorageType type = menuItemTypes.get(position);
        // The Storage is looked up on every bind rather than cached, so a notify call after an
        // upgrade shows the new level and timer.
        final StorageController storageController = GameEngineController.getInstance().getStorageController();
        final Storage storage = storageController.getStorage(type);
        int storageLevel = storage.getStorageLevel();

        holder.buildTypeIcon.setImageResource(IconFactory.getStorage(type));

        holder.storageTitle.setText(StringsFactory.getStorage(type));
        // Clears any delayed title post left from an earlier bind of this recycled holder, so an
        // older callback cannot overwrite the title of the row it now shows. The title is then set
        // again 100 ms later.
        holder.titleHandler.removeCallbacksAndMessages(null);
        holder.titleHandler.postDelayed(() -> holder.storageTitle.setText(StringsFactory.getStorage(type)), 100);

        // While days remain, the shown level is one less than getStorageLevel: level 3 with 2 days
        // left shows 2, and level 3 with 0 days left shows 3.
        if (storage.getDaysToUpgrade() > 0) {
            storageLevel = storageLevel - 1;
        }

        holder.buildCountTwo.setText(String.valueOf(storageLevel));

        if (storage.getDaysToUpgrade() > 0) {
            holder.buildTime.setText(storageController.getEndDate(type));
            holder.buildTime.setVisibility(View.VISIBLE);
            holder.buildInstantButton.setVisibility(View.VISIBLE);
        } else {
            holder.buildTime.setVisibility(View.GONE);
            holder.buildInstantButton.setVisibility(View.GONE);
        }

        // The days check runs at tap time on the Storage fetched at this bind. With no upgrade
        // pending, a tap on the icon or round calls storageItemClicked; otherwise it requests an
        // instant build, the same as the dedicated button.
        OnOneClickListener mOnClickListener = new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                if (storage.getDaysToUpgrade() == 0) {
                    mListener.storageItemClicked(type);
                } else {
                    GameEngineController.onEvent(EventType.INSTANT_BUILD,
                            new BundleUtil().type(type.name()).get());
                }
            }
        };

        holder.buildTypeIcon.setOnClickListener(mOnClickListener);
        holder.buildRound.setOnClickListener(mOnClickListener);

        holder.buildInstantButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                GameEngineController.onEvent(EventType.INSTANT_BUILD,
                        new BundleUtil().type(type.name()).get());
            }
        });

        holder.infoButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                mListener.storageInfoClicked(type);
            }
        });
    }

    @Override
    public int getItemCount() {
        return menuItemTypes.size();
    }

    public interface OnClickListener {
        void storageItemClicked(StorageType type);

        void storageInfoClicked(StorageType type);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView buildTypeIcon;
        ImageView infoButton;
        OpenSansTextView storageTitle;
        OpenSansTextView buildCountTwo;
        OpenSansTextView buildTime;
        ImageView buildInstantButton;
        ImageView buildRound;
        /**
         * Each holder gets its own Handler, tied to the looper of the thread that constructs the
         * holder, so removing its callbacks touches only this row.
         */
        final Handler titleHandler = new Handler();

        public ViewHolder(View itemView) {
            super(itemView);

            buildTypeIcon = itemView.findViewById(R.id.buildTypeIcon);
            infoButton = itemView.findViewById(R.id.infoButton);
            storageTitle = itemView.findViewById(R.id.storageTitle);
            buildCountTwo = itemView.findViewById(R.id.buildCountTwo);
            buildTime = itemView.findViewById(R.id.buildTime);
            buildInstantButton = itemView.findViewById(R.id.buildInstantButton);
            buildRound = itemView.findViewById(R.id.buildRound);

            storageTitle.setVisibility(View.VISIBLE);
            buildCountTwo.setVisibility(View.VISIBLE);
        }
    }
}
