/*
 * Shows the storage items in a two-column grid and turns item and info taps into engine events.
 * StorageAdapter calls back into this activity through StorageAdapter.OnClickListener. Each
 * callback posts a STORAGE or EVENT_STORAGE_INFO event carrying the StorageType name. The grid is
 * refreshed on every resume and whenever storageUpdated is called.
 */
package com.garvavo.modernage.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garvavo.modernage.R;
import com.garvavo.modernage.adapters.StorageAdapter;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.StorageType;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.OnOneClickListener;

public class StorageActivity extends BaseActivity implements StorageAdapter.OnClickListener {

    private StorageAdapter adapter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameEngineController.addActivityToStack(this);
        setContentView(R.layout.fragment_empty_recycler_view);
        Glide.with(this).load(R.drawable.ic_storage_background).into(backgroundView);

        RecyclerView storehouseRecycler = findViewById(R.id.emptyRecView);
        int pad = (int) GameEngineController.getContext().getResources().getDimension(R.dimen.margin_8_dp);
        // The cast assumes the recycler's layout params are FrameLayout.LayoutParams, as in
        // fragment_empty_recycler_view. The margins are written into the existing params object
        // rather than a new one.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) storehouseRecycler.getLayoutParams();
        params.setMargins(pad, pad, pad, pad);
        // The activity is passed both as the adapter's context and as its click listener.
        adapter = new StorageAdapter(StorageActivity.this, this);
        storehouseRecycler.setAdapter(adapter);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setAutoMeasureEnabled(false);
        storehouseRecycler.setLayoutManager(layoutManager);

        ImageView infoButton = findViewById(R.id.infoMainButton);
        infoButton.setVisibility(View.VISIBLE);
        infoButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                GameEngineController.onEvent(EventType.BASE_INFO,
                        new BundleUtil()
                                .mes(R.string.info_storage)
                                .gravity()
                                .get());
            }
        });
        if (InteractiveController.getInstance().isAdditionalTutorialStarted()) {
            InteractiveController.getInstance().missionTutorialUiLoaded((ViewGroup) findViewById(android.R.id.content));
        }
    }

    /**
     * Only the enum's name string goes into the bundle, not the enum value itself.
     */
    private void showStorageDialog(StorageType type) {
        GameEngineController.onEvent(EventType.STORAGE, new BundleUtil()
                .type(type.name())
                .get()
        );
    }

    private void showStorageInfoDialog(StorageType type) {
        GameEngineController.onEvent(EventType.EVENT_STORAGE_INFO, new BundleUtil()
                .type(type.name())
                .get()
        );
    }

    @Override
    public void storageItemClicked(StorageType type) {
        showStorageDialog(type);
    }

    @Override
    public void storageInfoClicked(StorageType type) {
        showStorageInfoDialog(type);
    }

    /**
     * Refreshing on resume picks up storage changes made while another screen was in front.
     */
    @Override
    public void onResume() {
        super.onResume();
        storageUpdated();
    }

    /**
     * Public so other code can request a refresh. The null check covers calls made before onCreate
     * has built the adapter. runOnUiThread lets callers on other threads use it, since
     * notifyDataSetChanged must run on the UI thread.
     */
    public void storageUpdated() {
        if (adapter != null) {
            runOnUiThread(() -> adapter.notifyDataSetChanged());
        }
    }
}
