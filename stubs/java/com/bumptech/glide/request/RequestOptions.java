// Stand-in for Glide's RequestOptions (see ../Glide.java): only the placeholder the gallery sets.
package com.bumptech.glide.request;

public class RequestOptions {

    private int mPlaceholderId;

    public RequestOptions placeholder(int resourceId) {
        mPlaceholderId = resourceId;
        return this;
    }

    public int getPlaceholderId() {
        return mPlaceholderId;
    }
}
