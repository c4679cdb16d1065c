// Stand-in for Google Play Games services (play-services-games is not served here): the
// description and cover image written with a saved game.
package com.google.android.gms.games.snapshot;

import android.graphics.Bitmap;

public abstract class SnapshotMetadataChange {

    public abstract String getDescription();

    public abstract Bitmap getCoverImage();

    public static final class Builder {

        private String description;
        private Bitmap coverImage;

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setCoverImage(Bitmap coverImage) {
            this.coverImage = coverImage;
            return this;
        }

        public SnapshotMetadataChange build() {
            final String builtDescription = description;
            final Bitmap builtCoverImage = coverImage;
            return new SnapshotMetadataChange() {
                @Override
                public String getDescription() {
                    return builtDescription;
                }

                @Override
                public Bitmap getCoverImage() {
                    return builtCoverImage;
                }
            };
        }
    }
}
