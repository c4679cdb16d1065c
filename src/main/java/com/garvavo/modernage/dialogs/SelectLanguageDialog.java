/*
 * Builds the language picker at run time, one text row per entry of three parallel arrays (code,
 * name, flag), and marks the row of the current language as selected. Tapping a row always closes
 * the dialog. Only a language that differs from the current one, with a listener set, is logged
 * and passed to LanguageListener.languageSelected.
 */
package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garvavo.modernage.R;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.utils.KievanLog;
import com.garvavo.modernage.utils.LocaleManager;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.widgets.OpenSansTextView;

/**
 * The game's languages, each with its flag. Picking another language than the current one hands
 * its code to the listener, which restarts the screens in it.
 */
public class SelectLanguageDialog extends BaseDialog {

    /**
     * Receives the chosen code, one of CODES; it is not called when the current language is
     * tapped.
     */
    public interface LanguageListener {
        void languageSelected(String language);
    }

    /**
     * CODES, NAMES and FLAGS are read with the same index, so an entry added to one must go into
     * the others at the same position; the loop runs to CODES.length, so a shorter array would
     * throw.
     */
    private static final String[] CODES = {"en", "ru", "uk", "de", "fr", "es", "it", "pt", "pl", "tr", "ar", "zh", "ja", "in"};
    private static final int[] NAMES = {R.string.language_en, R.string.language_ru, R.string.language_uk,
            R.string.language_de, R.string.language_fr, R.string.language_es, R.string.language_it,
            R.string.language_pt, R.string.language_pl, R.string.language_tr, R.string.language_ar,
            R.string.language_zh, R.string.language_ja, R.string.language_in};
    private static final int[] FLAGS = {R.drawable.ic_flag_en, R.drawable.ic_flag_ru, R.drawable.ic_flag_uk,
            R.drawable.ic_flag_de, R.drawable.ic_flag_fr, R.drawable.ic_flag_es, R.drawable.ic_flag_it,
            R.drawable.ic_flag_pt, R.drawable.ic_flag_pl, R.drawable.ic_flag_tr, R.drawable.ic_flag_ar,
            R.drawable.ic_flag_zh, R.drawable.ic_flag_ja, R.drawable.ic_flag_in};

    /**
     * Set through setListener before the dialog is shown; while it is null, picking a language
     * only closes the dialog.
     */
    private LanguageListener listener;

    public void setListener(LanguageListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, DialogImageType.LARGE_50, R.layout.dialog_select_language, true);
        if (view == null) {
            dismiss();
            return null;
        }
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        ((OpenSansTextView) view.findViewById(R.id.title)).setText(R.string.select_language_title);

        // Read once per build; each row compares its code with this string both for the selected
        // mark and on tap.
        String current = LocaleManager.getLanguage(GameEngineController.getContext());
        LinearLayout list = view.findViewById(R.id.languageList);
        // Eight density-independent pixels in screen pixels, used for the row padding and the flag
        // gap: a density of 2.0 gives 16.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < CODES.length; i++) {
            // Copied to a final local so that each row's click listener keeps its own code after
            // the loop moves on.
            final String code = CODES[i];
            OpenSansTextView row = new OpenSansTextView(getContext());
            row.setText(NAMES[i]);
            row.setCompoundDrawablesRelativeWithIntrinsicBounds(FLAGS[i], 0, 0, 0);
            row.setCompoundDrawablePadding(padding);
            row.setPadding(padding, padding, padding, padding);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setSelected(code.equals(current));
            row.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    // Closes first, so the dialog is gone whether or not a new language is
                    // reported.
                    dismiss();
                    if (!code.equals(current) && listener != null) {
                        KievanLog.user("SelectLanguageDialog -> language " + code);
                        listener.languageSelected(code);
                    }
                }
            });
            // The dialog frame wraps its content, so a row as wide as its parent would be squeezed
            // to the title's width: each row takes the width of its own name.
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return view;
    }
}
