// Stand-in for Glide's entry point (Glide is not served by any registry here): only the calls the
// gallery makes. The images are loaded by Picasso, one instance per application.
package com.bumptech.glide;

import android.content.Context;

import com.squareup.picasso.Picasso;

public final class Glide {

    private static Context sContext;
    private static Picasso sPicasso;

    private Glide() {
    }

    public static synchronized RequestManager with(Context context) {
        Context app = context.getApplicationContext();
        if (sPicasso == null || sContext != app) {
            sContext = app;
            sPicasso = new Picasso.Builder(app).build();
        }
        return new RequestManager(sPicasso);
    }
}
