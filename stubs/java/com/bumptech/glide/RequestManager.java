// Stand-in for Glide's RequestManager (see Glide.java): starts a request for an image address.
package com.bumptech.glide;

import com.squareup.picasso.Picasso;

public final class RequestManager {

    private final Picasso mPicasso;

    RequestManager(Picasso picasso) {
        mPicasso = picasso;
    }

    public RequestBuilder load(String url) {
        return new RequestBuilder(mPicasso, url);
    }
}
