/*
 * Shows a full-screen dialog with a two-column grid of department options and passes the chosen
 * department to the hosting MainActivity through DepartmentsOptionsDialogListener. Each handled
 * choice notifies the listener, if one is set, and then dismisses the dialog.
 * InteractiveController's current step decides whether the dialog can be cancelled. At step 0 it
 * also adds a transparent layer behind the dialog that dismisses it on any touch. The finished
 * layout is passed to InteractiveController.uiLoaded before it is returned as the fragment's view.
 */
package com.garvavo.modernage.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import androidx.annotation.NonNull;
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

public class DepartmentsOptionsDialog extends BaseInfoDialog implements MenuOptionsDialogAdapter.DialogOnClickListener {

    /**
     * Set in onAttach only when the host is a MainActivity and null otherwise, which is why every
     * callback in menuItemSelected is null-checked.
     */
    private DepartmentsOptionsDialogListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set in onCreate, before the Dialog object is built, or the frameless
        // full-screen theme would not apply to it.
        setStyle(STYLE_NO_FRAME, R.style.FullScreenDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Sizing the window in onStart, once it exists, stretches the dialog across the whole
            // screen. getDialog() is null when the fragment is not shown as a dialog, hence the
            // check.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainActivity) {
            mListener = (DepartmentsOptionsDialogListener) context;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // At step 0 the user may back out or tap outside to close. At any other step both are
        // turned off, so the dialog stays open until an option is chosen.
        if (InteractiveController.getInstance().getStep() == 0) {
            setCancelable(true);
            getDialog().setCanceledOnTouchOutside(true);
        } else {
            setCancelable(false);
            getDialog().setCanceledOnTouchOutside(false);
        }

        InterceptorLayout mainLayout;
        View view = inflater.inflate(R.layout.dialog_menu_item_options, container, false);
        DisplayMetricsHelper displayMetricsHelper = GameEngineController.getDisplayMetrics();
        Bitmap bkg = displayMetricsHelper.getBitmap("large");
        view.setBackground(new BitmapDrawable(getResources(), bkg));
        ImageView imageView = new ImageView(GameEngineController.getContext());
        imageView.setAdjustViewBounds(true);
        imageView.setImageResource(R.drawable.bg_dialog_menu);
        // The intrinsic width of the dialog background drawable is the reference width for the
        // list. The image view is only measured and is never added to the layout.
        int listWidth = imageView.getDrawable().getIntrinsicWidth();

        RecyclerView recyclerView = view.findViewById(R.id.dialogMenuRecView);
        ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
        // The list takes 75% of that width; for example, an 800 px background gives a 600 px wide
        // list.
        params.width = (int) (listWidth * 0.75);

        MenuOptionsDialogAdapter adapter = new MenuOptionsDialogAdapter(GameEngineController.getContext(), this, MainMenuItemType.DEPARTMENTS);
        recyclerView.setAdapter(adapter);

        GridLayoutManager mLayoutManager = new GridLayoutManager(GameEngineController.getContext(), 2);
        mLayoutManager.setAutoMeasureEnabled(false);
        recyclerView.setLayoutManager(mLayoutManager);

        mainLayout = new InterceptorLayout(GameEngineController.getContext());
        // This layer is added first, so it sits beneath the dialog view and only gets touches that
        // land outside it. Consuming the touch and dismissing gives tap-outside-to-close behaviour
        // at step 0.
        if (InteractiveController.getInstance().getStep() == 0) {
            ImageView layerImage = new ImageView(GameEngineController.getContext());
            RelativeLayout.LayoutParams paramsLayer = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layerImage.setLayoutParams(paramsLayer);
            layerImage.setBackgroundColor(GameEngineController.getContext().getResources().getColor(R.color.colorTransparent));
            layerImage.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    dismiss();
                    return true;
                }
            });
            mainLayout.addView(layerImage);
        }
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mainLayout.setLayoutParams(lp2);

        // Making the dialog view clickable lets it take touches on its own area, so they are not
        // passed to the dismissing layer beneath it.
        view.setClickable(true);
        mainLayout.addView(view);

        LinearLayout menuSelectDialog = view.findViewById(R.id.menuSelectDialog);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A value of -1 is RelativeLayout.TRUE, so the menu panel is centred within its parent.
        params1.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        menuSelectDialog.setLayoutParams(params1);

        InteractiveController.getInstance().uiLoaded(mainLayout);

        return mainLayout;
    }

    @Override
    public void menuItemSelected(MainMenuItemType menuItem) {
        // Only these four department values are handled; any other MainMenuItemType coming from
        // the adapter leaves the dialog open and does nothing.
        switch (menuItem) {
            case DEFENCE:
                if (mListener != null) mListener.onMinistryOfDefenceClicked();
                dismiss();
                break;
            case NATIONAL_GUARD:
                if (mListener != null) mListener.onNationalGuardClicked();
                dismiss();
                break;
            case POLICE:
                if (mListener != null) mListener.onPoliceClicked();
                dismiss();
                break;
            case SECURITY_SERVICE:
                if (mListener != null) mListener.onSecurityServiceClicked();
                dismiss();
                break;
        }
    }

    /**
     * Implemented by the host activity to open the screen for the department the player picked.
     */
    public interface DepartmentsOptionsDialogListener {

        void onMinistryOfDefenceClicked();

        void onNationalGuardClicked();

        void onPoliceClicked();

        void onSecurityServiceClicked();

    }
}
