/*
 * Shows a frameless, full-screen menu of army options as a three-column grid and passes the chosen
 * item to the hosting activity. onAttach keeps the host as the listener only when it is
 * MainActivity. onCreateView wraps the inflated menu in an InterceptorLayout, and when the
 * interactive controller's step is 0 it first adds a transparent full-screen view that dismisses
 * the dialog on any touch. menuItemSelected forwards each known item to the listener and then
 * dismisses. The ARMY_BUILDING item also reports approveAction to the interactive controller. The
 * finished root layout is handed to InteractiveController.uiLoaded before it is returned.
 */
package com.garvavo.modernage.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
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

public class ArmyOptionsDialog extends BaseInfoDialog implements MenuOptionsDialogAdapter.DialogOnClickListener {

    private ArmyOptionsDialogOnClickListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The frameless full-screen style works together with the MATCH_PARENT window size set in
        // onStart, so the dialog covers the whole screen.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        // getDialog returns null when the fragment is not shown as a dialog, and then the window
        // size is left alone.
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is cast only when it is MainActivity, which must implement
        // ArmyOptionsDialogOnClickListener or the cast throws ClassCastException; with any other
        // host mListener stays null, and choosing an item only dismisses the dialog.
        if (context instanceof MainActivity) {
            mListener = (ArmyOptionsDialogOnClickListener) context;
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // At step 0 the dialog can be closed with back or by touching outside it; at any other
        // step it stays open until an item is chosen.
        if (InteractiveController.getInstance().getStep() == 0) {
            this.setCancelable(true);
            getDialog().setCanceledOnTouchOutside(true);
        } else {
            this.setCancelable(false);
            getDialog().setCanceledOnTouchOutside(false);
        }

        View dialogView = inflater.inflate(R.layout.dialog_menu_item_options, container, false);

        DisplayMetricsHelper displayMetricsHelper = GameEngineController.getDisplayMetrics();
        Bitmap background = displayMetricsHelper.getBitmap("medium");
        dialogView.setBackground(new BitmapDrawable(getResources(), background));

        // This ImageView is never added to the layout; it is created only to read the intrinsic
        // width of bg_dialog_menu.
        ImageView header = new ImageView(GameEngineController.getContext());
        header.setAdjustViewBounds(true);
        header.setImageResource(R.drawable.bg_dialog_menu);
        int headerWidth = header.getDrawable().getIntrinsicWidth();

        RecyclerView recView = dialogView.findViewById(R.id.dialogMenuRecView);
        ViewGroup.LayoutParams params = recView.getLayoutParams();
        // The grid width is three quarters of the header drawable's width; for example, a 800 px
        // drawable gives a 600 px grid.
        params.width = (int) (headerWidth * 0.75);
        recView.setAdapter(new MenuOptionsDialogAdapter(GameEngineController.getContext(), this, MainMenuItemType.ARMY));
        // Three columns, so the adapter's ARMY items are laid out three per row.
        GridLayoutManager layoutManager = new GridLayoutManager(GameEngineController.getContext(), 3);
        layoutManager.setAutoMeasureEnabled(false);
        recView.setLayoutManager(layoutManager);

        InterceptorLayout mainLayout = new InterceptorLayout(GameEngineController.getContext());

        // The interceptor is added before dialogView, so it lies beneath the menu and only
        // receives touches outside it; it consumes each touch and dismisses the dialog.
        if (InteractiveController.getInstance().getStep() == 0) {
            ImageView touchInterceptor = new ImageView(GameEngineController.getContext());
            touchInterceptor.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            touchInterceptor.setBackgroundColor(GameEngineController.getContext().getResources().getColor(R.color.colorTransparent));
            touchInterceptor.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    dismiss();
                    return true;
                }
            });
            mainLayout.addView(touchInterceptor);
        }



        mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Making the panel clickable lets it consume its own touches, so a tap on the menu does
        // not fall through to the dismissing interceptor beneath.
        dialogView.setClickable(true);
        mainLayout.addView(dialogView);

        LinearLayout menuSelectLayout = dialogView.findViewById(R.id.menuSelectDialog);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        p.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // The menu panel is re-laid out at its wrapped size and centred in its parent.
        menuSelectLayout.setLayoutParams(p);

        //INTERACTIVE CONTROLLER
        InteractiveController.getInstance().uiLoaded(mainLayout);

        return mainLayout;
    }

    @Override
    public void menuItemSelected(MainMenuItemType type) {
        // Each handled item calls the listener only if one is attached and then closes the dialog;
        // any other item type does nothing and leaves the dialog open.
        switch (type) {
            case OFFICERS:
                if (mListener != null) {
                    mListener.onCommandersClicked();
                }
                dismiss();
                break;
            case COMMAND_STUFF:
                if (mListener != null) {
                    mListener.onStaffClicked();
                }
                dismiss();
                break;
            case ARMY_BUILDING:
                // approveAction runs before the listener and runs even when no listener is
                // attached.
                InteractiveController.getInstance().approveAction();
                if (mListener != null) {
                    mListener.onBuildingClicked();
                }
                dismiss();
                break;
            case ARMY_POTENTIAL:
                if (mListener != null) {
                    mListener.onArmyPotentialClicked();
                }
                dismiss();
                break;
        }
    }

    /**
     * Implemented by the host activity; onAttach wires it up only for MainActivity.
     */
    public interface ArmyOptionsDialogOnClickListener {
        void onCommandersClicked();

        void onStaffClicked();

        void onBuildingClicked();

        void onArmyPotentialClicked();
    }
}
