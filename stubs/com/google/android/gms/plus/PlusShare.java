package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for Google Play services' Plus share: builds the share intent.
 */
public final class PlusShare {
    public static final String EXTRA_CONTENT_URL = "com.google.android.apps.plus.CONTENT_URL";

    public static class Builder {
        private final Intent mIntent = new Intent(Intent.ACTION_SEND);

        /**
         * Ignores the context, unlike the real Builder, which uses it to record the calling
         * package.
         */
        public Builder(Context _context) {
        }

        public Builder setType(String _type) {
            mIntent.setType(_type);
            return this;
        }

        public Builder setText(CharSequence _text) {
            mIntent.putExtra(Intent.EXTRA_TEXT, _text);
            return this;
        }

        public Builder setContentUrl(Uri _uri) {
            mIntent.putExtra(EXTRA_CONTENT_URL, _uri);
            return this;
        }

        public Intent getIntent() {
            return mIntent;
        }
    }
}
