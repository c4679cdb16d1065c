/*
 * Provides the base for the game's framed dialogs: subclasses call the five-argument onCreateView
 * overload, which inflates a shell layout chosen by content layout and portrait, sizes and loads
 * the frame image named by DialogImageType, and places the optional portrait, close and info
 * buttons. It then inflates the content layout into the shell and takes noButton and yesButton
 * either from the frame or from the content. The shell stays invisible until the frame image
 * request calls back. Each instance registers with UpdatesListener from onStart to onStop, and
 * show and dismiss are wrapped to tolerate calls after the activity state was saved.
 */
package com.garvavo.modernage.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.utils.DisplayMetricsHelper;
import com.garvavo.modernage.utils.GlideRequestListener;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.utils.UpdatesListener;
import com.garvavo.modernage.widgets.InterceptorLayout;
import com.garvavo.modernage.widgets.OpenSansButton;

public class BaseDialog extends DialogFragment {

    protected ImageView closeDialog;
    /**
     * Assigned only by the five-argument onCreateView, and left null when neither the frame nor
     * the content provides the view.
     */
    protected OpenSansButton noButton;
    protected OpenSansButton yesButton;
    protected ImageView backgroundView;
    /**
     * Set only for ROBBERS and PIRATES frames; setInfoButtonListener does nothing while it is
     * null.
     */
    private ImageView infoButton;

    @Override
    public void onStart() {
        super.onStart();
        UpdatesListener.add(this);
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // onStart runs after onCreateView, so this full-screen size replaces the per-type size
            // set there.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // When UpdatesListener.closeDefeatDialog() is true, every dialog except GameOverDialog
        // stops any tutorial and closes as soon as it starts.
        if (UpdatesListener.closeDefeatDialog() && !(this instanceof GameOverDialog)) {
            InteractiveController.getInstance().stopTutorial();
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.FullScreenDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Default view creation only prepares the window and returns null; subclasses build their
        // views through the overloads below.
        if (getDialog().getWindow() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);
            setCancelable(false);
        }
        return null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, DialogImageType type, int layout, boolean isCancelable) {
        // A resId of 0 means no portrait.
        return onCreateView(inflater, type, 0, layout, isCancelable);
    }

    /**
     * Frame named by word: "small", "medium", "huge", "map", or "diplomat" (the diplomat figure).
     */
    public View onCreateView(LayoutInflater inflater, String type, int layout, boolean isCancelable) {
        // For example, "huge" gives LARGE_77 with no portrait, "diplomat" falls to INFO_45 with
        // bg_diplomat, and any unlisted word gives INFO_45 with no portrait; a null type throws
        // NullPointerException.
        DialogImageType t = type.equals("small") ? DialogImageType.LARGE_30 : type.equals("medium") ? DialogImageType.LARGE_50
                : type.equals("huge") ? DialogImageType.LARGE_77 : type.equals("map") ? DialogImageType.ATTACK : DialogImageType.INFO_45;
        return onCreateView(inflater, t, type.equals("diplomat") ? R.drawable.bg_diplomat : 0, layout, isCancelable);
    }

    public View onCreateView(LayoutInflater inflater, DialogImageType type, int resId, int layout, boolean isCancelable) {

        InterceptorLayout rootView;

        // Movement, war-end and the free-country and rate-game layouts have dedicated shells; any
        // other layout gets the portrait shell when resId is nonzero and the plain shell
        // otherwise. Every shell root must be an InterceptorLayout for the cast.
        switch (layout) {
            case R.layout.dialog_movement_on_map:
                rootView = (InterceptorLayout) inflater.inflate(R.layout.dialog_base_not_scroll, null, false);
                break;
            case R.layout.dialog_war_end:
                rootView = (InterceptorLayout) inflater.inflate(R.layout.dialog_base_winlose, null, false);
                break;
            case R.layout.dialog_free_country:
            case R.layout.dialog_rate_game:
                rootView = (InterceptorLayout) inflater.inflate(R.layout.dialog_base_personage_three, null, false);
                break;
            default:
                rootView = (InterceptorLayout) inflater.inflate(resId == 0 ? R.layout.dialog_base : R.layout.dialog_base_personage, null, false);
                break;
        }

        // Hidden until the Glide listener below makes it visible.
        rootView.setVisibility(View.INVISIBLE);
        if (layout == R.layout.dialog_base_confirmation_military){
            rootView.setInterceptionEnabled(false);
        }


        // Without a dialog window the bare shell is returned: no content is inflated and no button
        // field is assigned.
        if (getDialog() == null || getDialog().getWindow() == null) {
            return rootView;
        }

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Every framed dialog starts non-cancellable; subclasses that want otherwise call
        // setCancelable again after this returns.
        setCancelable(false);

        getDialog().show();
        getDialog().getWindow().setLayout(type.getWidth(), type.getHeight());

        // Only cancellable dialogs let a tap on the closing layer dismiss them.
        if (isCancelable) {
            rootView.findViewById(R.id.closingLayer).setOnClickListener(view -> dismiss());
        }

        ImageView interceptorBackground = rootView.findViewById(R.id.interceptorBackground);
        // The frame image view takes the same per-type size as the window.
        interceptorBackground.getLayoutParams().height = type.getHeight();
        interceptorBackground.getLayoutParams().width = type.getWidth();

        InterceptorLayout basicRootView = rootView;
        // Loading through the application context does not tie the request to this fragment's
        // lifecycle; one listener callback dismisses the dialog and the other reveals the shell.
        Glide.with(GameEngineController.getContext().getApplicationContext())
                .load(type.getId()).listener(new GlideRequestListener<>(
                        this::dismiss, () -> basicRootView.setVisibility(View.VISIBLE))
                )
                .into(interceptorBackground);

        // setOnClickListener(null) still marks a view clickable in Android, so for types outside
        // this list the frame background consumes taps instead of passing them to views beneath
        // it.
        if (type != DialogImageType.INFO_45 && type != DialogImageType.LARGE_62 && type != DialogImageType.LARGE_77
                && type != DialogImageType.ATTACK && type != DialogImageType.LARGE_40) {
            interceptorBackground.setOnClickListener(null);
        }
        closeDialog = rootView.findViewById(R.id.interceptorClose);
        if (closeDialog != null) {
            // Negative margins pull the close button past the top-right corner by four times the
            // phGems right metric; a metric of 5 gives margins of -20.
            int margins = -(GameEngineController.getDisplayMetrics().getMetrics("phGems").right * 4);
            MarginLayoutParams layoutParams = (MarginLayoutParams) closeDialog.getLayoutParams();
            layoutParams.setMargins(0, margins, margins, 0);
            closeDialog.setOnClickListener(view -> dismiss());
        }

        // The info button starts hidden and appears only once setInfoButtonListener supplies a
        // handler.
        if (type.equals(DialogImageType.ROBBERS) || type.equals(DialogImageType.PIRATES)) {
            infoButton = rootView.findViewById(R.id.infoButton);
            infoButton.setVisibility(View.GONE);

            Glide.with(this).load(R.drawable.btn_info_menu).into(infoButton);

            infoButton.getLayoutParams().width = (int) GameEngineController.getDisplayMetrics().getMetrics("btInfo").width;
            infoButton.getLayoutParams().height = (int) GameEngineController.getDisplayMetrics().getMetrics("btInfo").height;

            // Right padding is 1% of screen width, and the top margin is 10% of screen height for
            // PIRATES or 5% for ROBBERS; on a 1080-pixel-high screen that is 108 or 54.
            infoButton.setPadding(0, 0, (int) Math.round(DisplayMetricsHelper.getScreenWidth() * 0.01), 0);

            if (type.equals(DialogImageType.PIRATES)) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) infoButton.getLayoutParams();
                params.setMargins(0, (int) (DisplayMetricsHelper.getScreenHeight() * 0.1), 0, 0);
            } else if (type.equals(DialogImageType.ROBBERS)) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) infoButton.getLayoutParams();
                params.setMargins(0, (int) (DisplayMetricsHelper.getScreenHeight() * 0.05), 0, 0);
            }
        }

        ViewGroup contentWrap = rootView.findViewById(R.id.interceptorContent);

        backgroundView = rootView.findViewById(R.id.backgroundView);

        // Inflated with contentWrap as parent only for its layout params, then added explicitly.
        View content = inflater.inflate(layout, contentWrap, false);
        contentWrap.addView(content);

        // Portrait branch: the background is widened by 1.11 and the portrait is 30% of screen
        // height, pulled left by height/80; a 1080-pixel height gives 324 and -13.
        if (resId != 0) {
            interceptorBackground.setScaleX(1.11f);
            ImageView interceptorPeople = rootView.findViewById(R.id.interceptorPeople);

            ViewGroup.LayoutParams peopleLayoutParams = interceptorPeople.getLayoutParams();
            peopleLayoutParams.height = (int) (DisplayMetricsHelper.getScreenHeight() * 0.30);

            MarginLayoutParams params = (MarginLayoutParams) interceptorPeople.getLayoutParams();

            params.setMarginStart(-(DisplayMetricsHelper.getScreenHeight() / 80));
            interceptorPeople.setImageResource(resId);
            interceptorPeople.setOnClickListener(null);

            View linearLayout = rootView.findViewById(R.id.interceptorButton);
            linearLayout.setOnClickListener(null);
            MarginLayoutParams buttonsMargin = (MarginLayoutParams) linearLayout.getLayoutParams();
            // Button row insets are the frame's side margins divided by 1.4, plus its bottom
            // margin.
            buttonsMargin.setMargins((int) (type.getLeft() / 1.4), 0,
                    (int) (type.getRight() / 1.4), (int) type.getBottom());

            // Only LARGE_40 assigns noButton and yesButton from the frame; every other type
            // collapses the frame's button row, which nothing would wire.
            if (type != DialogImageType.LARGE_40) {
                linearLayout.getLayoutParams().height = 0;
            } else {
                rootView.findViewById(R.id.interceptorDivider).setVisibility(View.VISIBLE);
                noButton = rootView.findViewById(R.id.noButton);
                yesButton = rootView.findViewById(R.id.yesButton);
            }

            // The content's left margin is screen height times this coefficient, so 1080 × 0.205
            // gives 221 for most portraits. The diplomat on LARGE_40 uses 0.203 and shifts the
            // portrait right by half a percent of height (-13 + 5.4 becomes -7 on 1080), and on
            // other types uses 0.198; missionary uses 0.192 and trade 0.200.
            double coefficient = 0.205;
            switch (resId) {
                case R.drawable.bg_diplomat:
                    if (type == DialogImageType.LARGE_40) {
                        coefficient = 0.203;

                        MarginLayoutParams margin = (MarginLayoutParams) interceptorPeople.getLayoutParams();
                        int marginStart = (int) ((-DisplayMetricsHelper.getScreenHeight() / 80) + (DisplayMetricsHelper.getScreenHeight() * 0.005));
                        margin.setMarginStart(marginStart);
                    } else {
                        coefficient = 0.198;
                    }
                    break;
                case R.drawable.bg_missionary:
                    coefficient = 0.192;
                    break;
                case R.drawable.bg_trade:
                    coefficient = 0.200;
                    break;
            }

            MarginLayoutParams contentMarginParams = (MarginLayoutParams) contentWrap.getLayoutParams();
            contentMarginParams.setMargins((int) (DisplayMetricsHelper.getScreenHeight() * coefficient), type.getTop(), 0, 0);
        } else {
            // Without a portrait the buttons, if any, come from the content layout, and the
            // content takes all four frame margins.
            noButton = content.findViewById(R.id.noButton);
            yesButton = content.findViewById(R.id.yesButton);
            MarginLayoutParams contentParams = (MarginLayoutParams) contentWrap.getLayoutParams();
            contentParams.setMargins(type.getLeft(), type.getTop(), type.getRight(), type.getBottom());
        }

        // The default No action is a plain dismiss; subclasses may set their own listener
        // afterwards.
        if (noButton != null) {
            noButton.setOnClickListener(view -> dismiss());
        }

        return rootView;
    }

    /**
     * Pairs the given Yes text with the stock cancel text; both buttons must be assigned or this
     * throws.
     */
    protected void setTextButton(int yesStringRes) {
        setTextButton(R.string.cancel, yesStringRes);
    }

    protected void setTextButton(int noStringRes, int yesStringRes) {
        noButton.setText(noStringRes);
        yesButton.setText(yesStringRes);
    }

    public void setInfoButtonListener(OnOneClickListener onOneClickListener) {
        // Only ROBBERS and PIRATES frames have an info button; for any other frame the listener is
        // dropped.
        if (infoButton == null) {
            return;
        }

        infoButton.setVisibility(View.VISIBLE);
        infoButton.setOnClickListener(onOneClickListener);
    }

    protected void setInputMethodManager(View rootView, int editTextId) {
        // A tap on the given view hides the soft keyboard when the input method is active.
        rootView.findViewById(editTextId).setOnClickListener(v -> {
            InputMethodManager imm = (InputMethodManager) GameEngineController.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Outside touches are off by default; subclasses may re-enable them on the created dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // commit throws IllegalStateException once the activity state is saved; the dialog is
            // then not shown and the error is logged.
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            transaction.commit();
        } catch (IllegalStateException e) {
            KievanLog.error("BaseDialog show() internal exception: " + e);
        }
    }

    @Override
    public void dismiss() {
        // A normal dismiss outside the resumed state may throw on saved state, so losing state is
        // accepted instead.
        if (isResumed()) {
            super.dismiss();
        } else {
            dismissAllowingStateLoss();
            KievanLog.error("BaseDialog dismiss() in illegal state, cancel");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // With no dialog the fragment acts as plain content, so the superclass does not try to
        // attach the view to a dialog.
        if (getDialog() == null) {
            setShowsDialog(false);
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregisters the instance added in onStart.
        UpdatesListener.remove(this);
    }
}
