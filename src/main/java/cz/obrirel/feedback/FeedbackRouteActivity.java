package cz.obrirel.feedback;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.StyleRes;
import androidx.appcompat.app.AppCompatActivity;

import cz.obrirel.feedback.image.Attachment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

/**
 * The feedback form: the user fills in an e-mail, a name and a description; on send a Report with
 * the app's logs is posted by FeedbackTask on a background thread.
 */
public class FeedbackRouteActivity extends AppCompatActivity implements FeedbackTask.IResonseListener {
    private static final String TAG = "FeedbackRouteActivity";
    private static final String EXTRA_APP = "feedback_app";
    private static final String EXTRA_THEME = "feedback_theme";
    private static final String EXTRA_ATTACH_LOGS = "feedback_attach_logs";
    private static final String EXTRA_USER_ID = "feedback_user_id";

    private EditText mEmail;
    private EditText mName;
    private EditText mDescription;
    private Button mSend;

    /**
     * @param app        the app's name as the feedback service knows it
     * @param theme      the caller's theme for the form, 0 for the form's own
     * @param attachLogs whether the report carries the app's log and the device's log
     * @param userId     the signed-in user's id, -1 for none
     */
    public static Section getDefaultFeedbackSection(Context c, String app, @StyleRes int theme,
                                                    boolean attachLogs, long userId) {
        Intent intent = new Intent(c, FeedbackRouteActivity.class)
                .putExtra(EXTRA_APP, app)
                .putExtra(EXTRA_THEME, theme)
                .putExtra(EXTRA_ATTACH_LOGS, attachLogs)
                .putExtra(EXTRA_USER_ID, userId);
        return new Section(Collections.singletonList(intent));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity);
        mEmail = findViewById(R.id.feedback_email);
        mName = findViewById(R.id.feedback_name);
        mDescription = findViewById(R.id.feedback_description);
        mSend = findViewById(R.id.feedback_send);
        mSend.setOnClickListener(v -> send());
    }

    private void send() {
        mSend.setEnabled(false);
        final Intent in = getIntent();
        final boolean attachLogs = in.getBooleanExtra(EXTRA_ATTACH_LOGS, true);
        final String email = mEmail.getText().toString();
        final String name = mName.getText().toString();
        final String description = mDescription.getText().toString();
        final String version = getAppVersion();
        final String device = "Manufacturer: " + Build.MANUFACTURER + "\nModel: " + Build.MODEL
                + "\nAndroid: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")"
                + "\nApp: " + getPackageName() + " " + version;
        final FeedbackTask task = new FeedbackTask(this, getApplicationContext());
        new Thread(() -> task.runTask(new Report(email, name, version,
                String.valueOf(in.getLongExtra(EXTRA_USER_ID, -1)), description, in.getStringExtra(EXTRA_APP),
                text(attachLogs ? Slog.getText() : ""), text(device), text(attachLogs ? readProcessLog() : ""),
                Collections.emptyList()))).start();
    }

    @Override
    public void onRequestSuccess() {
        runOnUiThread(() -> {
            Toast.makeText(getApplicationContext(), R.string.feedback_sent, Toast.LENGTH_LONG).show();
            finish();
        });
    }

    @Override
    public void onRequestFail() {
        runOnUiThread(() -> {
            Toast.makeText(getApplicationContext(), R.string.feedback_failed, Toast.LENGTH_LONG).show();
            mSend.setEnabled(true);
        });
    }

    private String getAppVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private static Attachment text(String s) {
        return new Attachment(s.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The Android log of this app's own process; empty where it can't be read.
     */
    private static String readProcessLog() {
        try {
            java.lang.Process p = new ProcessBuilder("logcat", "-d", "-t", "500",
                    "--pid=" + android.os.Process.myPid()).redirectErrorStream(true).start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream is = p.getInputStream()) {
                byte[] buf = new byte[8192];
                for (int n; (n = is.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                }
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            Slog.d(TAG, e.getMessage());
            return "";
        }
    }

    /**
     * A feedback entry for the caller's menu; its first action is the Intent that opens the form.
     */
    public static class Section {
        private final List<Intent> mActions;

        Section(List<Intent> actions) {
            this.mActions = actions;
        }

        public List<Intent> getActions() {
            return mActions;
        }
    }
}
