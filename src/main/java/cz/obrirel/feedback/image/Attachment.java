package cz.obrirel.feedback.image;

import android.content.Context;

/**
 * One file sent with a feedback report (a log, the device description or a screenshot).
 */
public class Attachment {
    private final byte[] mData;

    public Attachment(byte[] data) {
        this.mData = data;
    }

    /**
     * The content is read when the report is built, so the context may be null here.
     */
    public byte[] getData(Context c) {
        return mData;
    }
}
