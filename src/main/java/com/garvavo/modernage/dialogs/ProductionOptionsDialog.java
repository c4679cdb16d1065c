/*
 * Shows the production menu as a full-screen, frameless dialog with a three-column grid filled by
 * MenuOptionsDialogAdapter for MainMenuItemType.PRODUCTION. InteractiveController's step decides
 * how it can close: at step 0 it is cancelable and a transparent backdrop dismisses on touch, at
 * any other step both are disabled. The content is wrapped in an InterceptorLayout, which is
 * handed to InteractiveController.uiLoaded and returned as the fragment view. The adapter calls
 * back into menuItemSelected, which forwards the choice to a MainActivity listener and dismisses;
 * the PRODUCTION choice also approves the current InteractiveController action first.
 */
package com.garvavo.modernage.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garvavo.modernage.R;
import com.garvavo.modernage.activities.MainActivity;
import com.garvavo.modernage.adapters.MenuOptionsDialogAdapter;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.enums.MainMenuItemType;
import com.garvavo.modernage.utils.DisplayMetricsHelper;
import com.garvavo.modernage.widgets.InterceptorLayout;

public class ProductionOptionsDialog extends BaseInfoDialog implements MenuOptionsDialogAdapter.DialogOnClickListener {

    public interface ProductionOptionsDialogOnClickListener {

        void onProductionClicked();
        void onStoragesClicked();
        void onScienceClicked();
    }

    /**
     * Package-private and set only in onAttach when the host is MainActivity; it stays null
     * otherwise, so every callback checks it.
     */
    ProductionOptionsDialogOnClickListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is built, for the frameless
        // full-screen theme to apply.
        int style = STYLE_NO_FRAME;
        int theme = R.style.FullScreenDialog;
        setStyle(style, theme);
    }

    @Override
    public void onStart() {
        super.onStart();

        // safety check
        Dialog dialog = getDialog();
        // The window size is set in onStart because the dialog window exists by then; setting
        // MATCH_PARENT both ways lets the backdrop cover the whole screen.
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainActivity) {
            mListener = (ProductionOptionsDialogOnClickListener) context;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Only step 0 lets the user back out; at other steps both back and outside touches are
        // blocked.
        if (InteractiveController.getInstance().getStep() == 0) {
            setCancelable(true);
            getDialog().setCanceledOnTouchOutside(true);
        } else {
            setCancelable(false);
            getDialog().setCanceledOnTouchOutside(false);
        }

        // attachToRoot is false so rootView has no parent yet, because addView below would throw
        // for a view that already has one.
        View rootView = inflater.inflate(R.layout.dialog_menu_item_options, container, false);
        DisplayMetricsHelper displayMetrics = GameEngineController.getDisplayMetrics();
        rootView.setBackground(new BitmapDrawable(getResources(),
                displayMetrics.getBitmap("medium")));

        // This ImageView is never added to a layout; it only loads bg_dialog_menu to read its
        // intrinsic width.
        ImageView imageView = new ImageView(GameEngineController.getContext());
        imageView.setAdjustViewBounds(true);
        imageView.setImageResource(R.drawable.bg_dialog_menu);
        int width = imageView.getDrawable().getIntrinsicWidth();


        RecyclerView dialogMenuRecView = rootView.findViewById(R.id.dialogMenuRecView);
        ViewGroup.LayoutParams layoutParams = dialogMenuRecView.getLayoutParams();
        // The grid gets three quarters of that image width, for example an intrinsic width of 800
        // gives 600 pixels.
        layoutParams.width = (int) (width * 0.75);

        MenuOptionsDialogAdapter menuOptionsDialogAdapter =
                new MenuOptionsDialogAdapter(GameEngineController.getContext(), ProductionOptionsDialog.this, MainMenuItemType.PRODUCTION);

        dialogMenuRecView.setAdapter(menuOptionsDialogAdapter);
        // Three columns per row, with auto-measure turned off on the layout manager.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(GameEngineController.getContext(), 3);
        gridLayoutManager.setAutoMeasureEnabled(false);
        dialogMenuRecView.setLayoutManager(gridLayoutManager);


        InterceptorLayout interceptorLayout = new InterceptorLayout(GameEngineController.getContext());
        if (InteractiveController.getInstance().getStep() == 0) {
            // Added before rootView, so it sits underneath and receives only touches that rootView
            // does not take; each such touch dismisses and is consumed.
            ImageView clickableBg = new ImageView(GameEngineController.getContext());
            clickableBg.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            clickableBg.setBackgroundColor(GameEngineController.getContext().getResources().getColor(R.color.colorTransparent));
            clickableBg.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    dismiss();
                    return true;
                }
            });
            interceptorLayout.addView(clickableBg);
        }

        interceptorLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Making rootView clickable stops its touches from falling through to the dismissing
        // backdrop.
        rootView.setClickable(true);
        interceptorLayout.addView(rootView);


        LinearLayout menuSelectDialog = rootView.findViewById(R.id.menuSelectDialog);
        // These RelativeLayout params centre the menu and take effect only if menuSelectDialog's
        // parent in the layout is a RelativeLayout.
        RelativeLayout.LayoutParams menuSelectDialogParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        menuSelectDialogParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        menuSelectDialog.setLayoutParams(menuSelectDialogParams);

        // InteractiveController receives the wrapper rather than rootView, so it covers the
        // backdrop as well as the menu.
        InteractiveController.getInstance().uiLoaded(interceptorLayout);
        return interceptorLayout;
    }

    @Override
    public void menuItemSelected(MainMenuItemType itemType) {

        // Item types without a case here are ignored and leave the dialog open.
        switch (itemType) {
            case PRODUCTION: {
                // Called before the listener, so the controller moves on before the production
                // screen is opened.
                InteractiveController.getInstance().approveAction();
                if (mListener != null) {
                    mListener.onProductionClicked();
                }
                dismiss();

            } break;
            case STORAGES: {
                if (mListener != null) {
                    mListener.onStoragesClicked();
                }
                dismiss();

            } break;
            case SCIENCE: {
                if (mListener != null) {
                    mListener.onScienceClicked();
                }
                dismiss();
            } break;
        }
    }
}
