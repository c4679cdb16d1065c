/*
 * Passes Glide load results to two ConfirmPositive callbacks. One runs when the image is ready.
 * The other runs when loading fails, and the exception is then written to the crash log.
 */
package com.garvavo.modernage.utils;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garvavo.modernage.interfaces.ConfirmPositive;

public class GlideRequestListener<Drawable> implements RequestListener<Drawable> {

    private final ConfirmPositive ready;
    private final ConfirmPositive failed;

    /**
     * The failure callback is the first argument and the ready callback the second.
     */
    public GlideRequestListener(ConfirmPositive failed, ConfirmPositive ready) {
        this.failed = failed;
        this.ready = ready;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model,
                                Target<Drawable> target, boolean isFirstResource) {
        failed.onPositive();
        KievanLog.error("Error loading image " + e);
        // Returning false keeps Glide's usual handling, so the target is still updated as it would
        // be without this listener.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model,
                                   Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        ready.onPositive();
        return false;
    }
}
