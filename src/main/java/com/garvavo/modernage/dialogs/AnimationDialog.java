package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garvavo.modernage.R;
import com.garvavo.modernage.utils.BundleUtil;

/**
 * Plays an animation over the screen: the drawable or GIF in "resId" (the cloud by default) with
 * an optional message. It closes on a tap or after "duration" milliseconds (3 s by default).
 */
public class AnimationDialog extends BaseFullScreenDialog {

    private static final long DEFAULT_DURATION = 3000;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        onCreateViewTheme();
        View view = inflater.inflate(R.layout.dialog_animation, container, false);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        ImageView image = view.findViewById(R.id.animationImage);
        Glide.with(this).load(args.getInt("resId", R.drawable.bg_cloud_anim)).into(image);
        TextView message = view.findViewById(R.id.infoMessage);
        BundleUtil.setMessage(message, args);
        view.setOnClickListener(v -> dismiss());
        view.postDelayed(() -> {
            if (isAdded()) {
                dismiss();
            }
        }, args.getLong("duration", DEFAULT_DURATION));
        return view;
    }
}
