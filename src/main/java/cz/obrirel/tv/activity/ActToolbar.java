/*
 * Base screen with a toolbar that ties login, the user fetch and the consent dialog to the
 * activity lifecycle. A menu item or subclass stores a pending action in action and starts login;
 * onUserLoggedIn then fetches the user, and the ok() callback carries out that action and, for
 * LOGIN and MY_PROGRAMMES, resets it to UNKNOWN. maybeShowCmp picks the consent identity: the
 * stats SID while no valid user is stored, otherwise the user through a wrapping authorization
 * interceptor; an unknown SID makes the screen a SID listener that retries from onSidLoaded.
 * action survives recreation through the saved state, and the two scrolling methods switch the app
 * bar between scrolling and locked.
 */
package cz.obrirel.tv.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import cz.obrirel.auth.SznAccountListener;
import cz.obrirel.auth.SznAccountManager;
import cz.obrirel.auth.SznAuthMethod;
import cz.obrirel.auth.SznAuthorizationInterceptor;
import cz.obrirel.auth.SznLoginResultHelper;
import cz.obrirel.auth.SznUser;
import cz.obrirel.auth.app.SznAccountActivity;
import cz.obrirel.cmp.Cmp;
import cz.obrirel.cmp.CmpWrapInterceptor;
import cz.obrirel.cmp.ICmp;
import cz.obrirel.cmp.ICmpCallback;
import cz.obrirel.cmp.ICmpConsentCallback;
import cz.obrirel.cmp.model.Consent;
import cz.obrirel.stats.SznStats;
import cz.obrirel.stats.gsid.SID;
import cz.obrirel.stats.gsid.SIDListener;
import cz.obrirel.tv.ApplicationTV;
import cz.obrirel.tv.R;
import cz.obrirel.tv.fragment.FragmentBase;
import cz.obrirel.tv.fragment.FragmentProgrammeDetail;
import cz.obrirel.tv.schedule.ActSchedule;
import cz.obrirel.tv.stats.HelperTVStat;
import cz.obrirel.tv.utils.AuthProxy;
import cz.obrirel.tv.utils.HelperLibAuth;
import cz.obrirel.tv.utils.HelperSharedPref;
import cz.obrirel.tv.utils.HelperSize;

import kotlin.coroutines.Continuation;

import okhttp3.Interceptor;

public abstract class ActToolbar extends ActivityBase implements SznAccountListener, ApplicationTV.IUser, ICmp, ICmpCallback, SIDListener {

    /**
     * Extra with a menu resource id; when present onCreateOptionsMenu replaces the whole menu with
     * it.
     */
    protected static final String EXTRAS_MENU = "fragment_menu";

    /**
     * Extra with a string resource id that onCreate sets as the screen title.
     */
    protected static final String EXTRAS_NAME = "extras_name";

    /**
     * Key under which action is saved and restored, so a login started before recreation still
     * finds its pending action.
     */
    protected static final String EXTRAS_A_L = "EXTRAS_A_L";

    protected static final String TAG = String.format("%s %s", "ActivityBase", ActToolbar.class.getSimpleName());

    /**
     * Sentinel states of lockToolbar; its start value 0 matches neither, so the first call to
     * either scrolling method always applies its flags.
     */
    private static final int LOCK_DISABLED = Integer.MIN_VALUE;

    private static final int LOCK_ENABLED = Integer.MAX_VALUE;

    /**
     * Created on the first disabledScrolling call and reused afterwards.
     */
    private CallbackDrag cbDrag;

    private int lockToolbar;

    /**
     * IAfterLogin.UNKNOWN: ok() treats it as "no pending action" and only loads data.
     */
    protected int action = IAfterLogin.UNKNOWN;

    /**
     * Set by maybeShowCmp and the SID callbacks; updateCmp acts on a SID consent only while this
     * is AVAILABLE.
     */
    private SID_AVAILABLE sidAvailable = SID_AVAILABLE.UNKNOWN;

    /**
     * Last consent from onConsentSuccess; null means none yet, in which case onSidLoaded shows the
     * dialog and updateCmp does nothing.
     */
    private Consent consent = null;

    public enum SID_AVAILABLE {
        AVAILABLE,
        NOT_AVAILABLE,
        ERROR,
        UNKNOWN
    }

    /**
     * Returns true only when the extras carry EXTRAS_MENU, so screens without that extra show no
     * options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);

        final Bundle extras = getExtras();

        boolean handled;
        if(handled = extras.containsKey(EXTRAS_MENU)) {
            final int menuRes = extras.getInt(EXTRAS_MENU);
            // Clearing first drops any items added earlier, for example by super, so only the
            // extra's menu remains.
            menu.clear();
            getMenuInflater().inflate(menuRes, menu);
        }

        return handled;
    }

    /**
     * Returns super's result even when this method acts on the subscribe or share item; both items
     * expect the current fragment to be a FragmentProgrammeDetail.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = super.onOptionsItemSelected(item);

        if(!handled) {
            final FragmentBase currentFrag = getCurrentFrag();

            if(currentFrag != null)
                switch (item.getItemId()) {
                    case R.id.action_subscribe:
                        // An unauthorized tap stores SUBSCRIBE so that ok(), after login and the
                        // user fetch, can finish the subscription.
                        if(!isAuthorized()) {
                            action = IAfterLogin.SUBSCRIBE;
                            login("favorite");
                        }
                        else
                            ((FragmentProgrammeDetail) currentFrag).subscribe();
                        break;

                    case R.id.action_share:
                        ((FragmentProgrammeDetail)currentFrag).share();
                        break;
                }
        }

        return handled;
    }

    /* #__________________________________________ EXTRAS _____________________________________________ */

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede getSupportActionBar, which returns the toolbar-backed bar only after this
        // call.
        setSupportActionBar(toolbar);

        if(isHomeButtonEnabled()) {
            final ActionBar bar = getSupportActionBar();

            if(bar != null) {
                bar.setDisplayHomeAsUpEnabled(true);
                bar.setHomeButtonEnabled(true);
            }
        }

        final Bundle extras = getIntent().getExtras();

        if(extras != null && extras.containsKey(EXTRAS_NAME))
            setTitle(extras.getInt(EXTRAS_NAME));

        // Login for a user name passed in the extras is posted 250 ms later on the main thread's
        // handler rather than run inside onCreate.
        if(extras != null && extras.containsKey("login_user_name")) {
            final String username = extras.getString("login_user_name");
            if(username != null) {
                new Handler().postDelayed(() -> {
                    HelperLibAuth.login(this, username, "");
                }, 250);
            }
        }

        // Runs on every creation, so the consent check also follows process and configuration
        // restarts.
        maybeShowCmp();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked before the user test so a removed account is logged out first.
        if (HelperLibAuth.isAccountRemoved(this)) {
            logout();
        }
        // Without a user, data loading is deferred: fetchUser reports back through ok(), which
        // with no pending action calls starDataLoad.
        if(!predicateHasUser.apply(this)) {
            getApp().fetchUser(this);
            return;
        }

        starDataLoad();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A listener still waiting for the SID would keep this closed screen and call back into it.
        SznStats.INSTANCE.removeSidListener(this);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Paired with onRestoreInstanceState, which falls back to UNKNOWN when the key is absent.
        outState.putInt(EXTRAS_A_L, action);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        action = savedInstanceState.getInt(EXTRAS_A_L, IAfterLogin.UNKNOWN);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results of the two account screens go to the login helper, which reports back
        // through the SznAccountListener methods.
        if(requestCode == SznAccountActivity.REQUEST_CREATE_ACCOUNT || requestCode == SznAccountActivity.REQUEST_SELECT_ACCOUNT) {
            SznLoginResultHelper.handleResult(requestCode, resultCode, data, this);
        }
    }

    /* #__________________________________________ ON LOGIN ___________________________________________ */

    @Override
    public void onUserLoggedIn(final SznUser user, final Bundle bundle) {
        // Sends the login event with the user obtained through HelperLibAuth.toSP.
        HelperTVStat.Event.login(this, HelperLibAuth.toSP(this, user).getUser());
        // Set before the fetch so that ok() opens the schedule, unless an earlier action is
        // pending (subscribe, my shows): ok() then carries on with that one.
        if (action == IAfterLogin.UNKNOWN) action = IAfterLogin.LOGIN;
        actionAfterSuccessLogin();
        // Runs again because a valid user now changes maybeShowCmp from the SID branch to the user
        // branch.
        maybeShowCmp();
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    /**
     * Hook for subclasses; the default fetch ends in ok(), which carries out the pending action.
     */
    protected void actionAfterSuccessLogin() {
        getApp().fetchUser(this);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Counts how many rows of itemHeightDp fit below status bar, toolbar and a 48 dp margin.
     * Example at density 3: display 1920 px, status bar 72, toolbar 168, 48 dp = 144, so 1920 -
     * 384 = 1536; rows of 72 dp are 216 px, and 1536 / 216 floors to 7.
     */
    public int computeLimit(final int itemHeightDp) {
        final int displaySize = HelperSize.displayHeight(this);
        final int statusBarSize = HelperSize.getStatusBarHeight(this);
        final int tabHeight = HelperSize.dimensionPixelSize(this, R.dimen.toolbar_height);

        final int spaceAdjusting = statusBarSize + tabHeight + HelperSize.dpToPx(this, 48);
        final int fitHeight = displaySize - spaceAdjusting;

        return fitHeight / HelperSize.dpToPx(this, itemHeightDp);
    }

    /**
     * Locks the app bar: without SCROLL_FLAG_SCROLL the toolbar no longer scrolls with content,
     * and the drag callback refuses dragging. The lockToolbar guard makes repeated calls no-ops.
     */
    public void disabledScrolling() {
        if(lockToolbar == LOCK_DISABLED)
            return;

        if(cbDrag == null)
            cbDrag = new CallbackDrag();

        final AppBarLayout.LayoutParams toolParams = getToolbarParams();
        final CoordinatorLayout.LayoutParams appBarParams = getAppBarParams();

        toolParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        final AppBarLayout.Behavior behavior = new AppBarLayout.Behavior();
        behavior.setDragCallback(cbDrag);
        appBarParams.setBehavior(behavior);

        // Setting the params back applies the new behavior to the layout.
        appBarLayout.setLayoutParams(appBarParams);

        lockToolbar = LOCK_DISABLED;
    }

    /**
     * Restores scroll-with-content with snapping; a plain Behavior replaces the one holding the
     * drag lock.
     */
    public void enableScrolling() {
        if(lockToolbar == LOCK_ENABLED)
            return;

        final AppBarLayout.LayoutParams toolParams = getToolbarParams();
        final CoordinatorLayout.LayoutParams appBarParams = getAppBarParams();

        toolParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
                | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);

        appBarParams.setBehavior(new AppBarLayout.Behavior());

        appBarLayout.setLayoutParams(appBarParams);
        lockToolbar = LOCK_ENABLED;
    }

    /**
     * The casts require the app bar to sit in a CoordinatorLayout and the toolbar in an
     * AppBarLayout.
     */
    private CoordinatorLayout.LayoutParams getAppBarParams() {
        return (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
    }

    private AppBarLayout.LayoutParams getToolbarParams() {
        return (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
    }

    /* #__________________________________________ CALLBACKS __________________________________________ */

    @Override
    public void ok() {
        // set to app
        HelperSharedPref.save(this, "APP", "SCHEDULE_TYPE", getApp().getFetchedUser().row);

        // action decides what follows a successful user fetch; UNKNOWN is the plain data load from
        // onResume.
        switch (action){
            case IAfterLogin.UNKNOWN:
                starDataLoad();
                break;

            // action is left as SUBSCRIBE here; ActToolbarFrag.ok reads it after this call.
            case IAfterLogin.SUBSCRIBE:
                HelperSharedPref.save(this, "APP", "RESTART", true);
                break;

            case IAfterLogin.LOGIN:
                // Opens the schedule with the current broadCast value.
                final Intent intent = ActSchedule.getIntent(this, broadCast);
                startActivity(intent);
                // Done: the user fetch of the following onResume must not open the screen again.
                action = IAfterLogin.UNKNOWN;
                break;

            // Opens a new My shows screen now that the user is known, then clears the action so it
            // runs once.
            case IAfterLogin.MY_PROGRAMMES:
                HelperSharedPref.save(this, "APP", "RESTART", true);
                startActivity(ActToolbarFrag.getFragMyShows(this));
                action = IAfterLogin.UNKNOWN;
                break;

            // Any value outside IAfterLogin ends here, for example an unexpected int restored from
            // state.
            default:
                throw new IllegalArgumentException("Unknown argument!!!");
        }
    }

    @Override
    public void ko() {
        // A failed user fetch only shows the error; action is left unchanged.
        showError();
    }

    @Override
    public void onLoginError(String s, Bundle bundle) {
        //ignore
    }

    @Override
    public void onCancel() {}

    /* #__________________________________________ ABSTRACTS __________________________________________ */

    protected abstract boolean isHomeButtonEnabled();

    /* #__________________________________________ LOGIN HELP ________________________________________ */

    protected void login() {
        // The place string is passed to HelperLibAuth.login; the plain form uses "toolbar".
        login("toolbar");
    }

    protected void login(String place) {
        // Push registration runs right after the login call for every login path here.
        HelperLibAuth.login(this, place);
        getApp().pushNotificationRegistration();
    }

    protected void loginShared(final ActSchedule fragment) {
        HelperLibAuth.loginFromSharedAccount(fragment);
        getApp().pushNotificationRegistration();
    }

    protected void logout() {
        // The stats event is sent before the library logout.
        HelperTVStat.Event.logout(this);
        HelperLibAuth.logout(this);
        // Repeats the consent check once the logout has run.
        maybeShowCmp();
    }

    @Override
    public void onSidLoaded(SID sid) {
        // Removed first so the listener fires once; the dialog is then shown only if no consent
        // arrived meanwhile.
        SznStats.INSTANCE.removeSidListener(this);
        sidAvailable = SID_AVAILABLE.AVAILABLE;
        if(consent == null){
            maybeShowCmp();
        }
    }

    @Override
    public void onSidNotAvailable() {
        // Records the state only; nothing retries from here.
        sidAvailable = SID_AVAILABLE.NOT_AVAILABLE;
    }

    @Override
    public void onSidError(@NonNull Exception error) {
        sidAvailable = SID_AVAILABLE.ERROR;
    }

    @Override
    public void onConsentSuccess(@NonNull Consent consent) {
        // Logs consent id, TC string and package name at debug level.
        Log.d(getClass().getCanonicalName(), "onConsentSuccess" + consent.getId() + " - " + consent.getTcString() + " - " + getPackageName());
        String tcString = consent.getTcString();
        // Only a non-null TC string is passed to the stats helper; the consent is stored in either
        // case.
        if(tcString != null){
            HelperTVStat.setEuConsent(tcString);
        }
        this.consent = consent;
    }

    @Override
    public void onConsentError(@NonNull String error) {
        HelperTVStat.Event.hitCmpError(error);
    }

    @Override
    public void onCmpDialogShow() {
        HelperTVStat.Event.hitCmpDialogShow();
    }

    @Override
    public void onCmpDialogShowDisable() {
        //ignored
    }

    @Override
    public void onCmpDialogMultipleViewsDisable() {
        //ignored
    }

    @Override
    public void onCmpDialogHide(boolean closeFromInside) {
        HelperTVStat.Event.hitCmpDialogHide(closeFromInside);
    }

    @Override
    public boolean shouldOverrideUrlLoading(@NonNull String s) {
        // Reports the clicked URL to stats and returns false.
        HelperTVStat.Event.hitCmpDialogClick(s);
        return false;
    }

    /**
     * Shows the CMP for the SID when no user is logged in, otherwise for the logged in user.
     * Waits for the SID when it is not known yet.
     */
    protected void maybeShowCmp(){
        HelperLibAuth.TVUser user = HelperLibAuth.fromSP(this);
        if(!user.isValid()){
            try {
                // If getSid() returns null, the resulting NullPointerException falls into the
                // catch below and is handled like an empty id: listen and wait.
                final String sidId = SznStats.INSTANCE.getSid().getId();
                if (!sidId.isEmpty()) {
                    sidAvailable = SID_AVAILABLE.AVAILABLE;
                    Cmp.Companion.init(this, sidId, this, true, true, 259200000L);
                } else {
                    sidAvailable = SID_AVAILABLE.UNKNOWN;
                    // The listener is removed in onSidLoaded, in the user branch below or in
                    // onDestroy.
                    SznStats.INSTANCE.addSidListener(this);
                }
            } catch (RuntimeException e) {
                sidAvailable = SID_AVAILABLE.UNKNOWN;
                SznStats.INSTANCE.addSidListener(this);
            }
        } else {
            //remove sid listener if the dialog is shown for rusid
            SznStats.INSTANCE.removeSidListener(this);
            // The user branch ignores the SID and sends the consent through the wrapping
            // interceptor.
            Cmp.Companion.init(this, generateWrapInterceptor(user.getUser()), this, true, true, 259200000L);
        }
    }

    /**
     * Supplies the user id, token and fixed service data to the consent library around the wrapped
     * authorization interceptor.
     */
    private class CmpWrapInterceptorImpl extends CmpWrapInterceptor {

        private String token;

        private String userId;

        public CmpWrapInterceptorImpl(String userId, String token, @NonNull Interceptor interceptor) {
            super(interceptor);
            this.token = token;
            this.userId = userId;
        }

        @NonNull
        @Override
        public String getOAuthToken() {
            return token;
        }

        @NonNull
        @Override
        public String getRusId() {
            return userId;
        }

        @NonNull
        @Override
        public String getServiceName() {
            return "tvprogram";
        }

        @Nullable
        @Override
        public Object isUserAuthorized(@NonNull Continuation<? super Boolean> continuation) {
            // Returns the value directly instead of suspending, so the library always sees the
            // user as authorized.
            return true;
        }

        @NonNull
        @Override
        public String getUserAgent() {
            // Builds "Android(<release>);<package>;2.1.1".
            return "Android(" + Build.VERSION.RELEASE + ");" + ActToolbar.this.getPackageName() + ";" + "2.1.1";
        }
    }

    private CmpWrapInterceptor generateWrapInterceptor(SznUser user){
        SznAccountManager sznManager = SznAccountManager.getInstance(getApp(), AuthProxy.getCompatibilityCheck());
        SznAuthorizationInterceptor interceptor = new SznAuthorizationInterceptor(sznManager, user, "r:tvprogram", SznAuthMethod.Bearer, true);
        // The token is read once here and kept fixed for the life of the wrapper.
        String token = AuthProxy.getInstance(getApp()).peekAuthToken(user);

        // The user id is turned into a string, the same form updateCmp compares with a RUSID
        // consent id.
        return new CmpWrapInterceptorImpl(String.valueOf(user.getUserId()), token, interceptor);
    }

    /**
     * Updates a stored consent only while its id still matches the current identity: the loaded
     * SID for a SID consent, the stored valid user for a RUSID consent; otherwise nothing happens.
     */
    protected void updateCmp(){
        if(consent == null){
            return;
        }

        switch (consent.getType()){

            case SID:
                if(sidAvailable == SID_AVAILABLE.AVAILABLE && consent.getId().equals(SznStats.INSTANCE.getSid().getId())){
                    Cmp.Companion.updateSIDCmp(this, consent.getId(), consent.getTcString(), this, false);
                }
                break;

            case RUSID:
                HelperLibAuth.TVUser user = HelperLibAuth.fromSP(this);
                if(user.isValid()){
                    SznUser sznUser = user.getUser();
                    if(sznUser != null && consent.getId().equals(String.valueOf(sznUser.getUserId()))){
                        Cmp.Companion.updateRUSCmp(this, generateWrapInterceptor(sznUser), consent.getTcString(), this, false);
                    }
                }
                break;
        }
    }

    @Override
    public void onCmpDialogError(final int errorCode, @NonNull final String error) {
        // Dialog errors are recorded in Crashlytics as non-fatal exceptions.
        FirebaseCrashlytics.getInstance().recordException(new Exception("Cmp dialog error code:" + errorCode + " message: " + error));
    }

    @Override
    public boolean enableCmpUpdate() {
        return false;
    }

    @Override
    public ICmpConsentCallback getCmpConsetCallback() {
        return this;
    }

    /* #__________________________________________ INNER CLASS ________________________________________ */

    @IntDef({IAfterLogin.LOGIN, IAfterLogin.MY_PROGRAMMES, IAfterLogin.SUBSCRIBE, IAfterLogin.UNKNOWN})
    @Retention(RetentionPolicy.SOURCE)
    protected @interface IAfterLogin {

        // UNKNOWN is Integer.MIN_VALUE, apart from the small positive codes and also the fallback
        // of onRestoreInstanceState.
        int UNKNOWN = Integer.MIN_VALUE;

        int SUBSCRIBE = 1;

        int LOGIN = 2;

        int MY_PROGRAMMES = 3;

    }

    /* #__________________________________________ INNER CLASS ________________________________________ */

    private static class CallbackDrag extends AppBarLayout.Behavior.DragCallback {

        @Override
        public boolean canDrag(final AppBarLayout appBarLayout) {
            return false;
        }
    }
}
