// Stand-in for Glide's RequestBuilder (see Glide.java): applies the options and hands the load on
// to Picasso, which puts the image into the view.
package com.bumptech.glide;

import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public final class RequestBuilder {

    private final Picasso mPicasso;
    private final String mUrl;
    private RequestOptions mOptions = new RequestOptions();

    RequestBuilder(Picasso picasso, String url) {
        mPicasso = picasso;
        mUrl = url;
    }

    public RequestBuilder apply(RequestOptions options) {
        mOptions = options;
        return this;
    }

    public void into(ImageView view) {
        RequestCreator request = mPicasso.load(mUrl);
        if (mOptions.getPlaceholderId() != 0) {
            request.placeholder(mOptions.getPlaceholderId());
        }
        request.into(view);
    }
}
