/*
 * Base toolbar activity for the TV schedule screens: it builds the type and day spinners, tracks
 * the selected channel type and day offset, and routes overflow-menu choices. The static getIntent
 * picks the column or grid subclass from the saved schedule-type preference and passes the
 * broadcast and indices as extras, which onCreate requires. starDataLoad puts the user's own
 * channel list in front of the broadcast types and resolves channels, and fillView then builds the
 * toolbar once. Programme ids shown in a ViewSwap are cached per view and re-queried for
 * subscription state in batches on each resume, with results landing in subscribedFlags.
 */
package cz.obrirel.tv.schedule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.collection.ArrayMap;
import androidx.collection.ArraySet;

import cz.obrirel.feedback.FeedbackRouteActivity;
import cz.obrirel.tv.ApplicationTV;
import cz.obrirel.tv.R;
import cz.obrirel.tv.activity.ActToolbar;
import cz.obrirel.tv.activity.ActToolbarFrag;
import cz.obrirel.tv.fragment.FragmentBase;
import cz.obrirel.tv.menu.AdapterMenuDot;
import cz.obrirel.tv.menu.AdapterMenuSpinner;
import cz.obrirel.tv.menu.AdapterMenuSpinnerDay;
import cz.obrirel.tv.menu.AdapterMenuSpinnerType;
import cz.obrirel.tv.menu.MenuOverflow;
import cz.obrirel.tv.net.entity.EBroadCast;
import cz.obrirel.tv.net.entity.EChannel;
import cz.obrirel.tv.net.entity.EChannelType;
import cz.obrirel.tv.net.entity.EProgrammeChannel;
import cz.obrirel.tv.net.entity.ESubscribed;
import cz.obrirel.tv.net.request.RequestSubscribedProgrammes;
import cz.obrirel.tv.schedule.column.ActColumn;
import cz.obrirel.tv.schedule.grid.ActGrid;
import cz.obrirel.tv.setting.SettingChannelsAct;
import cz.obrirel.tv.stats.HelperTVStat;
import cz.obrirel.tv.utils.HelperJoda;
import cz.obrirel.tv.utils.HelperLibAuth;
import cz.obrirel.tv.utils.HelperSharedPref;
import cz.obrirel.tv.utils.HelperSize;
import cz.obrirel.tv.utils.rx.RX;
import cz.obrirel.tv.utils.update.UpdateTimer;
import cz.obrirel.tv.utils.update.UpdateTimerTask;
import cz.obrirel.tv.widget.ViewSwap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

public abstract class ActSchedule extends ActToolbar implements AdapterView.OnItemSelectedListener
        , UpdateTimerTask.IUpdateTimerTask, AdapterView.OnItemClickListener, ISubscribed {

    /**
     * Extra holding the parcelable broadcast; onCreate throws when it is absent or null.
     */
    public static final String EXTRAS_B_C = "EXTRAS_B_C";
    public static final String EXTRAS_MENU = "EXTRAS_MENU";
    private static final String EXTRAS_TYPE = "EXTRAS_TYPE";
    private static final String EXTRAS_DAY = "EXTRAS_DAY";

    /**
     * Saved-state keys reuse the extra key strings, so saved values and launch extras are read
     * under the same names.
     */
    protected static final String SAVED_TYPE_INDEX = EXTRAS_TYPE;
    protected static final String SAVED_DAY_INDEX = EXTRAS_DAY;

    /**
     * Maximum count of programme ids sent in one subscribed request.
     */
    public static final int SUBSCRIBED_MAX_COUNT = 36;

    protected static final HelperJoda.ETimeZone ZONE = HelperJoda.ETimeZone.PRAGUE;

    protected static final String TAG = String.format("%s %s", ActToolbar.TAG, "ActSchedule");

    /**
     * Opens the schedule at the first type and a zero day offset.
     */
    public static Intent getIntent(Context cxt, EBroadCast broadCast) {
        return getIntent(cxt, broadCast, 0, 0);
    }

    /**
     * The layout comes from the SCHEDULE_TYPE preference: 0 opens the column activity and any
     * other value opens the grid one. The flags clear the existing task, so the new schedule
     * screen replaces the whole back stack instead of stacking on it.
     */
    private static Intent getIntent(Context cxt, EBroadCast broadCast, int typeIndex, int dayIndex) {
        final int type = HelperSharedPref.read(cxt, "APP", "SCHEDULE_TYPE", 0);
        Intent intent;
        if (type == 0) {
            intent = ActColumn.getIntent(cxt);

        } else {
            intent = ActGrid.getIntent(cxt);
        }
        return intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .putExtras(buildExtras(broadCast, typeIndex, dayIndex));
    }

    private static Bundle buildExtras(EBroadCast broadCast, int typeIndex, int dayIndex) {
        final Bundle b = new Bundle();
        b.putParcelable(EXTRAS_B_C, broadCast);
        b.putInt("fragment_menu", R.menu.menu_main);
        b.putInt(EXTRAS_TYPE, typeIndex);
        b.putInt(EXTRAS_DAY, dayIndex);
        return b;
    }

    protected boolean isHomeButtonEnabled() {
        return false;
    }

    protected Spinner spinnerType;
    protected Spinner spinnerDay;

    protected AdapterMenuSpinner spinnerAdapterType;
    protected AdapterMenuSpinner spinnerAdapterDay;
    /**
     * Channel types shown in the type spinner; index 0 is the user's own list inserted by
     * starDataLoad, so indexType counts from it.
     */
    protected List<EChannelType> types;
    /**
     * Channels of the selected type, replaced by fillChannels.
     */
    protected List<EChannel> channels;
    protected UpdateTimer updateTimer;
    private MenuOverflow menuOverflow;

    /**
     * Programme ids already queried per view; weak keys let an entry disappear once its view is no
     * longer referenced elsewhere.
     */
    private final Map<View, Set<Long>> cacheSubIds = new WeakHashMap<>();
    /**
     * Subscription state per programme id, merged in by SubscribedResponse and read by
     * isSubscribed.
     */
    protected final Map<Long, ESubscribed> subscribedFlags = new ArrayMap<>();

    /**
     * Day offset of the selected schedule day.
     */
    protected int indexDay = 0;
    /**
     * Position in types, restored from extras or saved state.
     */
    protected int indexType = 0;


    /**
     * Builds the toolbar spinners at most once, guarded by hasView, and only when online, a user
     * is present and types has been loaded. When offline it shows the root error instead and
     * leaves hasView false, so a later call can still build the toolbar.
     */
    protected void fillView() {
        if (!super.hasInternetConnection()) {
            root.showError();

        } else if (!super.hasView && super.predicateHasUser.apply(this) && types != null && !types.isEmpty()) {

            super.setSupportActionBar(toolbar);

            View.inflate(this, R.layout.act_schedule_toolbar, toolbar);

            spinnerAdapterType = new AdapterMenuSpinnerType(types);
            spinnerAdapterType.setSelected(indexType);

            spinnerType = toolbar.findViewById(R.id.act_schedule_toolbar_spinner_type);
            spinnerType.setAdapter(spinnerAdapterType);
            spinnerType.setSelection(spinnerAdapterType.getSelected());

            spinnerAdapterDay = new AdapterMenuSpinnerDay(this);
            // The day adapter's own initial selection is shifted by indexDay, so a zero offset
            // keeps its default position.
            spinnerAdapterDay.setSelected(spinnerAdapterDay.getSelected() + indexDay);

            spinnerDay = toolbar.findViewById(R.id.act_schedule_toolbar_spinner_day);
            spinnerDay.setAdapter(spinnerAdapterDay);
            spinnerDay.setSelection(spinnerAdapterDay.getSelected());

            hasView = true;
            // NOTE. Prevent onItemSelected
            (spinnerType).post(() -> spinnerType.setOnItemSelectedListener(this));
            (spinnerDay).post(() -> spinnerDay.setOnItemSelectedListener(this));
        }
    }

    /**
     * Type changes reload channels immediately; day changes only update indexDay and the adapter
     * highlight here.
     */
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.act_schedule_toolbar_spinner_type:
                indexType = position;
                fillChannels(indexType);
                spinnerAdapterType.setSelected(position);
                spinnerAdapterType.notifyDataSetChanged();
                break;
            case R.id.act_schedule_toolbar_spinner_day:
                // Converts the spinner position back into a day offset, indexDay = position + 15 -
                // count; for example, with 22 items position 8 gives -(22 - 8 - 15) = 1.
                indexDay = spinnerAdapterDay.getCount() - position - 15;
                indexDay = indexDay * -1;
                spinnerAdapterDay.setSelected(position);
                spinnerAdapterDay.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * Throws IndexOutOfBoundsException when typeIndex is outside types.
     */
    private void fillChannels(int typeIndex) {
        final List<Long> channels = types.get(typeIndex).channels;
        // NOTE if `My channels` is empty, then will put `Default channels`

        final List<Long> ids = channels.isEmpty() ? ApplicationTV.root.defaultConfig.getIds() : channels;

        // Resolves the ids to channel objects through the broadcast.
        this.channels = broadCast.getByIds(ids);
    }

    /**
     * Does nothing without a user. Otherwise authorized users take channels from the fetched
     * profile, and other users take them from the locally saved selection.
     */
    @Override
    protected void starDataLoad() {
        if (!predicateHasUser.apply(this)) {
            return;
        }

        final List<Long> ids = isAuthorized() ? getApp().getFetchedUser().subscribedChannels : HelperSharedPref.SelectedChannels.bundleToIds(this);
        types = new ArrayList<>(broadCast.types);
        // Inserting at 0 shifts every broadcast type by one spinner position.
        types.add(0, EChannelType.myChannels(ids, this));

        fillChannels(indexType);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}

    protected abstract void checkSubscribed();

    protected abstract ViewSwap getCurrentViewSwap();

    /**
     * Dispatches on the clicked row's item id, which is compared with string resource ids. Every
     * handled case dismisses the popup and starts the built intent when there is one; an id with
     * no matching case throws IllegalArgumentException.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = null;

        final int resId = (int) parent.getAdapter().getItemId(position);
        switch (resId) {
            case R.string.menu_my_shows:
                if (!isAuthorized()) {
                    // Stores the pending action so the login result can continue to the user's
                    // shows.
                    action = IAfterLogin.MY_PROGRAMMES;
                    login();
                } else {
                    intent = ActToolbarFrag.getFragMyShows(this);
                }
                break;
            case R.string.menu_set_channels:
                intent = SettingChannelsAct.getIntent(this, broadCast);
                break;
            case R.string.menu_row:
            case R.string.menu_column:
                // Saves the clicked row position as the layout type, which getIntent reads back:
                // position 0 opens the column layout and any other position opens the grid. The
                // relaunch keeps the current type and day indices.
                HelperSharedPref.save(this, "APP", "SCHEDULE_TYPE", position);

                intent = ActSchedule.getIntent(this, broadCast, indexType, indexDay);
                break;
            case R.string.menu_about:
                intent = ActToolbarFrag.getFragAbout(this);
                break;
            case R.string.menu_feedback:
                intent = FeedbackRouteActivity.getDefaultFeedbackSection(this, "tvprogram", R.style.AppTheme, true, -1).getActions().get(0);
                HelperTVStat.Event.feedbackFormShown();
                break;
            // Row with no action; the popup is still dismissed.
            case Integer.MAX_VALUE:
                break;
            case R.string.menu_login:
                if (!isAuthorized()) {
                    action = IAfterLogin.LOGIN;
                    login();
                } else {
                    logout();
                }
                break;
            // Same login-or-logout toggle as menu_login.
            case R.string.logout_app:
                if (!isAuthorized()) {
                    action = IAfterLogin.LOGIN;
                    login();
                } else {
                    logout();
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown argument!!!");
        }

        menuOverflow.dismiss();
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Unknown programme ids count as not subscribed.
     */
    @Override
    public boolean isSubscribed(long programmeId) {
        ESubscribed subscribed = subscribedFlags.get(programmeId);
        return subscribed != null && subscribed.subscribed;
    }

    /**
     * The broadcast extra is mandatory. Saved state, when present, overrides the indices from the
     * extras, so recreation keeps the chosen type and day.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle b = super.getExtras();
        if (b.containsKey(EXTRAS_B_C)) {
            broadCast = b.getParcelable(EXTRAS_B_C);

            indexType = b.getInt(EXTRAS_TYPE, 0);
            indexDay = b.getInt(EXTRAS_DAY, 0);

        } else {
            throw new IllegalArgumentException("Do not pass `broadCast` throw intent");
        }

        if (broadCast == null) {
            throw new IllegalArgumentException("`broadCast` is null");
        }

        // The popup must exist before setListIntoOverFlowMenu fills it.
        menuOverflow = new MenuOverflow(this)
                .setWidth(this, R.dimen.drop_width);

        setListIntoOverFlowMenu();

        if (savedInstanceState != null) {
            indexDay = savedInstanceState.getInt(SAVED_DAY_INDEX);
            indexType = savedInstanceState.getInt(SAVED_TYPE_INDEX);
        }
    }

    /**
     * Order matters here: a pending RESTART flag is cleared before restarting so it fires once,
     * and the early return skips the timer and refresh work for this pass.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Runs the shared login whenever LOGIN_SHARED is not set.
        if (!HelperSharedPref.read(this, "APP", "LOGIN_SHARED", false)) {
            loginShared(this);
        }

        final boolean restart = HelperSharedPref.read(this, "APP", "RESTART", false);
        if (restart) {
            HelperSharedPref.save(this, "APP", "RESTART", false);

            restartApp();
            return;
        }

        // Creates the 15-second update timer unless a running one exists (onStop stops it).
        if (updateTimer == null || !updateTimer.isStarted()) {
            updateTimer = new UpdateTimer(new UpdateTimerTask(this), TimeUnit.SECONDS, 15);
            updateTimer.start();
        }

        invalidateOptionsMenu();

        // Null until fillView has built the toolbar.
        if (spinnerAdapterDay != null) {
            spinnerAdapterDay.refill(this);
        }

        // Re-queries subscription state for ids already cached for the visible view.
        refreshSubscribedProgrammes(getCurrentViewSwap());
    }

    /**
     * Stopping here lets onResume find a non-started timer and create a fresh one.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (updateTimer != null) {
            updateTimer.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        HelperSharedPref.SelectedChannels.dispose();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(SAVED_DAY_INDEX, indexDay);
        outState.putInt(SAVED_TYPE_INDEX, indexType);
    }

    /**
     * Schedule screens host no base fragment, so this always returns null.
     */
    @Override
    protected <T extends FragmentBase> T getCurrentFrag() {
        return null;
    }

    /**
     * Only items the superclass leaves unhandled are checked here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = super.onOptionsItemSelected(item);

        if (!handled) {
            switch (item.getItemId()) {
                case R.id.menu_action_dots:
                    final int padding = HelperSize.dimensionPixelSize(this, R.dimen.padding_xl);
                    final int height = HelperSize.dimensionPixelSize(this, R.dimen.toolbar_height);

                    // The negative offset moves the popup up by the toolbar height minus the
                    // padding; with a 56 px toolbar and 24 px padding it is -32.
                    final int offsetY = (height - padding) * -1;
                    // Places the popup so its right edge sits one padding away from the screen
                    // edge: 1080 - 600 - 24 = 456 for a 1080 px display and a 600 px popup.
                    final int offsetX = HelperSize.displayWidth(this) - menuOverflow.getWidth() - padding;

                    menuOverflow.show(toolbar, offsetX, offsetY, Gravity.START);
                    handled = true;
                    break;
                case R.id.menu_action_search:
                    startActivity(ActToolbarFrag.getFragSearch(this));
                    handled = true;
                    break;
                default:
                    break;
            }
        }

        return handled;
    }

    /**
     * Rebuilds the popup content for the current layout type; row clicks go to onItemClick.
     */
    public void setListIntoOverFlowMenu() {
        final int type = HelperSharedPref.read(this, "APP", "SCHEDULE_TYPE", 0);

        final AdapterMenuDot dotAdapter = new AdapterMenuDot(this, type);

        final ListView list = new ListView(this);
        list.setAdapter(dotAdapter);
        list.setDivider(null);
        list.setDividerHeight(0);
        list.setOnItemClickListener(this);

        menuOverflow.setContent(list);
    }

    /**
     * Ids are cached for the view only when sendSubscribedIds reports an authorized user, so
     * unauthorized sessions cache nothing. Merging into an ArraySet keeps each id once across
     * repeated calls.
     */
    protected void addSubscribedProgrammesToCache(ViewSwap view, List<EProgrammeChannel> programmeChannels) {
        final List<Long> ids = RX.map(programmeChannels, p -> p.id);

        if (sendSubscribedIds(view, ids)) {
            Set<Long> cacheIds = this.cacheSubIds.get(view);
            if (cacheIds == null) {
                cacheIds = new ArraySet<>();
            }
            cacheIds.addAll(ids);
            this.cacheSubIds.put(view, cacheIds);
        }
    }

    /**
     * Splits ids into consecutive batches of at most SUBSCRIBED_MAX_COUNT and sends one request
     * per batch; 80 ids give [0,36), [36,72) and [72,80). Each response gets its own sublist so
     * results can be paired by position. Returns whether the user is authorized, which is true
     * even for an empty list where nothing is sent.
     */
    protected boolean sendSubscribedIds(ViewSwap view, List<Long> ids) {
        final boolean auth = HelperLibAuth.isAuth(this);
        if (auth) {
            for (int i = 0, maxCount = ids.size(), end; i < maxCount; i = end) {
                end = i + SUBSCRIBED_MAX_COUNT;
                end = end < maxCount ? end : maxCount;

                final List<Long> subIds = ids.subList(i, end);
                final SubscribedResponse itemSubResponse = new SubscribedResponse(this, view, subIds);

                sendRequest(new RequestSubscribedProgrammes(itemSubResponse, this, subIds));
            }
        }
        return auth;
    }

    /**
     * Returns the inverse of whether requests went out: true when the view is null, has no cached
     * ids, or the user is not authorized. The cached set is copied into a list before batching.
     */
    protected boolean refreshSubscribedProgrammes(ViewSwap view) {
        boolean sent = view != null && !cacheSubIds.isEmpty() && cacheSubIds.containsKey(view);

        if (sent) {
            sent = sendSubscribedIds(view, new ArrayList<>(cacheSubIds.get(view)));
        }
        return !sent;
    }
}
