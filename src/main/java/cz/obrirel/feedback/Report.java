/*
 * Immutable value object for one feedback submission: the user's contact details and text, the
 * app's identity, three text attachments and the screenshots. The constructor sets every field
 * once, and package-private getters expose them. No value is checked or copied, so nulls and the
 * caller's screenshot Iterable pass through as given.
 */
package cz.obrirel.feedback;

import cz.obrirel.feedback.image.Attachment;

/**
 * What the user sends from the feedback form, with the app's logs and device description.
 */
class Report {
    private final String mEmail;
    private final String mName;
    private final String mAppVersion;
    private final String mUserId;
    private final String mDescription;
    private final String mApp;
    private final Attachment mSlog;
    private final Attachment mDeviceInfo;
    private final Attachment mDeviceLog;
    private final Iterable<Attachment> mScreenshots;

    /**
     * Six String parameters come before the attachments, so arguments swapped among them still
     * compile; the user id arrives already turned into a string.
     */
    Report(String email, String name, String appVersion, String userId, String description, String app,
           Attachment slog, Attachment deviceInfo, Attachment deviceLog, Iterable<Attachment> screenshots) {
        this.mEmail = email;
        this.mName = name;
        this.mAppVersion = appVersion;
        this.mUserId = userId;
        this.mDescription = description;
        this.mApp = app;
        this.mSlog = slog;
        this.mDeviceInfo = deviceInfo;
        this.mDeviceLog = deviceLog;
        this.mScreenshots = screenshots;
    }

    String getEmail() {
        return mEmail;
    }

    String getName() {
        return mName;
    }

    String getAppVersion() {
        return mAppVersion;
    }

    String getUserId() {
        return mUserId;
    }

    String getDescription() {
        return mDescription;
    }

    String getApp() {
        return mApp;
    }

    Attachment getSlog() {
        return mSlog;
    }

    Attachment getDeviceInfo() {
        return mDeviceInfo;
    }

    Attachment getDeviceLog() {
        return mDeviceLog;
    }

    Iterable<Attachment> getScreenshots() {
        return mScreenshots;
    }
}
