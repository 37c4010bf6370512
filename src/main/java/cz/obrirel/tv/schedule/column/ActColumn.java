/*
 * Shows the schedule as swipeable pages: a ViewPager whose first pages are fixed listings (now,
 * from 20:00, tips, whole day), followed by one page per channel. How many fixed pages appear
 * depends on whether the selected day is today, a later day or an earlier one.
 * PagerAdapterSchedule calls instance and destroy as pages come and go. instance builds a request
 * for a time window and registers the page in views, and CBData fills that page's RecyclerView
 * when the response arrives. Spinner changes rebuild the pager and keep the same logical tab where
 * they can, and scroll positions of live pages survive state saving through recyclersPositions.
 */
package cz.obrirel.tv.schedule.column;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import cz.obrirel.tv.R;
import cz.obrirel.tv.activity.ActToolbarFrag;
import cz.obrirel.tv.net.entity.EProgramme;
import cz.obrirel.tv.net.entity.EProgrammeChannel;
import cz.obrirel.tv.net.entity.EScheduleBase;
import cz.obrirel.tv.net.request.Request;
import cz.obrirel.tv.net.request.RequestChannel;
import cz.obrirel.tv.net.request.RequestSchedules;
import cz.obrirel.tv.net.request.RequestTips;
import cz.obrirel.tv.recycler.adapter.AdapterProg;
import cz.obrirel.tv.recycler.adapter.AdapterProgChannel;
import cz.obrirel.tv.recycler.adapter.AdapterProgLogoTime;
import cz.obrirel.tv.recycler.adapter.AdapterProgLogoTip;
import cz.obrirel.tv.schedule.ActSchedule;
import cz.obrirel.tv.schedule.ScheduleResponse;
import cz.obrirel.tv.stats.HelperTVStat;
import cz.obrirel.tv.utils.HelperJoda;
import cz.obrirel.tv.utils.rx.RX;
import cz.obrirel.tv.utils.update.ParcelableIntsPair;
import cz.obrirel.tv.widget.TVViewPager;
import cz.obrirel.tv.widget.ViewSwap;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

public final class ActColumn extends ActSchedule implements PagerAdapterSchedule.IAdapter, ViewPager.OnPageChangeListener, AdapterProgLogoTime.IClickLogo {

    private static final String TAG = String.format("%s %s", ActSchedule.TAG, ActColumn.class.getSimpleName());

    protected static final String SAVED_TAB_INDEX = "tab_index";
    protected static final String SAVED_STATE_INDEX = "state_index";
    protected static final String SAVED_RECYCLERS_POSITIONS = "recyclers_positions";

    public static Intent getIntent(Context ctx) {
        return new Intent(ctx, ActColumn.class);
    }

    /**
     * Live pages keyed by pager position. sendRequestData fills it and destroy clears it, so
     * lookups for pages that are not instantiated return null.
     */
    private final SparseArray<ViewSwap> views = new SparseArray<>();
    /**
     * First visible item per pager position, restored from saved state. Each entry is used once,
     * when that page first gets its adapter, and then removed.
     */
    private final Map<Integer, Integer> recyclersPositions = new ArrayMap<>();

    private String[] labels;
    private TabLayout tabs;
    private TVViewPager viewPager;
    /**
     * Tab state the pager layout was last built for. On a day change it is compared with
     * getTabState to shift the selected tab.
     */
    protected int stateIndex = getTabState();
    protected int tabIndex = 0;
    private PagerAdapterSchedule pagerAdapter;
    /**
     * Set while a refresh of the first page is in flight, so progressDone sends at most one at a
     * time. CBData clears it on success or failure.
     */
    private boolean refreshRequest;

    @SuppressWarnings("unchecked")
    @Override
    protected void starDataLoad() {
        super.starDataLoad();
        fillView();
    }

    @Override
    protected void checkSubscribed() {
        // Only the selected page is redrawn; other live pages are left as they are.
        ViewSwap viewPart = views.get(tabIndex);
        if (viewPart == null) {
            return;
        }
        RecyclerView recycler = viewPart.get(R.id.view_recycler_root);
        if (recycler == null) {
            return;
        }
        RecyclerView.Adapter adapter = recycler.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected ViewSwap getCurrentViewSwap() {
        return views.get(tabIndex);
    }

    /**
     * Called by the pager adapter for each new page. The real position selects the request type:
     * negative values are fixed tabs, and zero or more is an index into channels. For today,
     * position 5 gives real position 1, so channel 1 is requested for its whole day.
     */
    @Override
    public void instance(ViewSwap view, int position) {
        RecyclerView recycler = view.get(R.id.view_recycler_root);
        recycler.setLayoutManager(new LinearLayoutManager(this));

        CBData cb = new CBData(this, view, position);

        Request<? extends EScheduleBase> request;
        switch (getRealPosition(position)) {
            case ITabType.NOW:
                request = new RequestSchedules(cb, this, createArgs(ITabType.NOW), ITabType.NOW, indexDay, channels);
                break;
            case ITabType.TWENTY:
                request = new RequestSchedules(cb, this, createArgs(ITabType.TWENTY), ITabType.TWENTY, indexDay, channels);
                break;
            case ITabType.TIP:
                // Tips take a single timestamp instead of a from/to window: today's date at the
                // current time, moved indexDay + 1 days ahead.
                request = new RequestTips(cb, this, HelperJoda.timestampForBackend(LocalDate.now(ZONE.instance).toLocalDateTime(LocalTime.now())
                        .plusDays(indexDay + 1), ZONE));
                break;
            case ITabType.ALL:
                request = new RequestSchedules(cb, this, createArgs(ITabType.ALL), ITabType.ALL, indexDay, channels);
                break;
            default:
                request = new RequestChannel(cb, this, channels.get(getRealPosition(position)), createArgs(ITabType.CHANNEL));
                break;
        }
        sendRequestData(request, view, position);
    }

    @Override
    public void destroy(ViewSwap view, int position) {
        views.remove(position);
    }

    @Override
    public CharSequence getTitle(int position) {
        // Fixed tabs map to labels by TABS + real position, so real position -4 reads labels[0]
        // and -1 reads labels[3]. Channel tabs use the channel name.
        position = getRealPosition(position);
        return (position < 0) ? labels[ITabsState.TABS + position] : channels.get(position).name;
    }

    @Override
    public int getCount() {
        // Fixed tabs shown equal TABS + getTabState: 4 for today, 3 for a later day (the now tab
        // is dropped) and 0 for an earlier day. With 10 channels that gives 14, 13 or 10 pages.
        // The count is zero until channels are loaded.
        return (channels == null) ? 0 : channels.size() + getTabState() + ITabsState.TABS;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        tabIndex = position;
        checkScroll(position);
    }

    @Override
    public void progressDone() {
        // Reloads only the first page, and only while today is shown and that page (the now tab)
        // is selected. The refresh callback updates the existing adapter instead of building a new
        // one.
        if (stateIndex != ITabsState.T || tabIndex != ITabsState.T || refreshRequest) {
            return;
        }
        ViewSwap view = views.get(ITabsState.T);
        CBData cb = new CBData(this, view, ITabsState.T, true);
        Request r = new RequestSchedules(cb, this, createArgs(ITabType.NOW), ITabType.NOW, indexDay, channels);
        sendRequestData(r, view, ITabsState.T);
        refreshRequest = true;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void holderClick(EProgrammeChannel programme) {
        startActivity(ActToolbarFrag.getFragDetail(this, programme));
    }

    @Override
    public void clickLogo(EProgrammeChannel programme) {
        // Inverse of getRealPosition: the channel's index plus the fixed-tab count gives its page.
        // For example, channel 2 on today is page 6.
        viewPager.setCurrentItem(channels.indexOf(programme.channel) + getTabState() + ITabsState.TABS);
    }

    @Override
    public void event() {
        // Rebinds every row of the selected page without replacing its data. It goes through
        // runOnUiThread so the method can be called from any thread.
        runOnUiThread(() -> {
            ViewSwap viewPart = views.get(tabIndex);
            if (viewPart == null) {
                return;
            }
            RecyclerView recycler = viewPart.get(R.id.view_recycler_root);
            if (recycler == null) {
                return;
            }
            RecyclerView.Adapter adapter = recycler.getAdapter();
            if (adapter == null) {
                return;
            }
            adapter.notifyItemRangeChanged(0, adapter.getItemCount());
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks data as present, so fillView can attach the pager as soon as the view and user
        // checks pass.
        hasData = true;
        root.changeView(ViewSwap.IState.CONTENT, R.layout.fragment_schedule);
        View.inflate(this, R.layout.frag_schedule_tabs, appBarLayout);
        if (savedInstanceState != null) {
            tabIndex = savedInstanceState.getInt(SAVED_TAB_INDEX);
            stateIndex = savedInstanceState.getInt(SAVED_STATE_INDEX);
            // Entries may be null for pages that had no layout manager. The restored array may
            // also come back as a plain Parcelable[], in which case it is copied into a
            // ParcelableIntsPair[] before use.
            Parcelable[] arrays = savedInstanceState.getParcelableArray(SAVED_RECYCLERS_POSITIONS);
            for (ParcelableIntsPair pair : (arrays instanceof ParcelableIntsPair[]) ? (ParcelableIntsPair[]) arrays : Arrays.asList(arrays).toArray(new ParcelableIntsPair[0])) {
                if (pair != null) {
                    recyclersPositions.put(pair.key, pair.value);
                }
            }
        }
        labels = getResources().getStringArray(R.array.frag_adapter);
        // The adapter is created here but attached only in fillView, once view, data and user are
        // all available.
        pagerAdapter = new PagerAdapterSchedule(this);
        viewPager = root.findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(this);
        tabs = findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SAVED_TAB_INDEX, tabIndex);
        outState.putInt(SAVED_STATE_INDEX, stateIndex);
        // One slot per live page, holding its pager position and its first visible item. A slot
        // stays null when that page's RecyclerView has no layout manager.
        ParcelableIntsPair[] data = new ParcelableIntsPair[views.size()];
        for (int i = 0; i < views.size(); i++) {
            LinearLayoutManager manager = (LinearLayoutManager) ((RecyclerView) views.valueAt(i).get(R.id.view_recycler_root)).getLayoutManager();
            if (manager != null) {
                data[i] = new ParcelableIntsPair(views.keyAt(i), manager.findFirstVisibleItemPosition());
            }
        }
        outState.putParcelableArray(SAVED_RECYCLERS_POSITIONS, data);
    }

    @Override
    protected void fillView() {
        super.fillView();
        if (hasView && hasData && predicateHasUser.apply(this)) {
            // The adapter is attached only once. Later calls just refresh it, and with
            // POSITION_NONE that recreates every page.
            if (viewPager.getAdapter() == null) {
                viewPager.setAdapter(pagerAdapter);
            }
            HelperTVStat.Event.scheduleMode(false, spinnerAdapterType.getSelectedItemText());
            showContent();
            viewPager.setSwipeEnable(true);
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Both spinners change what the pages show, so the pager is re-attached and its tabs
        // rebuilt before a tab is selected again.
        super.onItemSelected(parent, view, position, id);
        if (view == null) {
            return;
        }
        int nextTab = tabIndex;
        switch (parent.getId()) {
            case R.id.act_schedule_toolbar_spinner_type:
                // Changing the type jumps to the first page, but only once the pager has an
                // adapter.
                nextTab = viewPager != null && viewPager.getAdapter() != null ? ITabsState.T : nextTab;
                break;
            case R.id.act_schedule_toolbar_spinner_day:
                // A day change can add or remove fixed tabs, so the index shifts by the difference
                // in tab state to keep the same real tab. Moving from today (0) to a later day
                // (-1) turns page 5 into page 4, and both are real position 1. Moving from an
                // earlier day (-4) to today adds 4.
                nextTab += getTabState() - stateIndex;
                stateIndex = getTabState();
                break;
        }
        pagerAdapter.notifyDataSetChanged();
        viewPager.setAdapter(pagerAdapter);
        tabs.setupWithViewPager(viewPager);
        tabIndex = nextTab < 0 ? 0 : nextTab;
        viewPager.setCurrentItem(nextTab);
    }

    private int getRealPosition(int position) {
        // Maps a pager position to a real position: negative for fixed tabs (-4 now, -3 twenty, -2
        // tip, -1 all), and zero or more for a channel index. For today, position 0 gives -4; for
        // a later day, position 0 gives -3.
        return position - getTabState() - ITabsState.TABS;
    }

    private int getTabState() {
        // 0 for today, -1 for later days and -4 for earlier days.
        return (indexDay == 0) ? ITabsState.T : (indexDay > 0) ? ITabsState.F : (indexDay < 0) ? ITabsState.P : ITabsState.UNDEFINE;
    }

    private void checkScroll(int tab) {
        // Runs on the UI thread, which alone writes the pages and their adapters.
        runOnUiThread(() -> {
            // The work is skipped if the user has moved to another tab since this was queued, or
            // if the page has been destroyed.
            if (tabIndex != tab || views.indexOfKey(tabIndex) < 0) {
                return;
            }
            ViewSwap viewPart = views.get(tabIndex);
            if (viewPart == null) {
                return;
            }
            RecyclerView recycler = viewPart.get(R.id.view_recycler_root);
            if (recycler == null) {
                return;
            }
            RecyclerView.Adapter adapter = recycler.getAdapter();
            if (adapter == null) {
                return;
            }
            // Scrolling is enabled only when the list holds more items than computeLimit(64).
            if (adapter.getItemCount() > computeLimit(64)) {
                runOnUiThread(this::enableScrolling);
            } else {
                runOnUiThread(this::disabledScrolling);
            }
            if (!refreshSubscribedProgrammes(viewPart)) {
                return;
            }
            // The cast holds for every adapter CBData installs, since each is an AdapterProg
            // subclass.
            addSubscribedProgrammesToCache(viewPart, ((AdapterProg) adapter).getData());
        });
    }

    /**
     * Builds the from/to window for a tab type, then shifts both ends by indexDay days. NOW covers
     * the next 6 hours, CHANNEL runs midnight to midnight, ALL runs midnight to 06:00 the next day
     * (30 hours), and TWENTY runs 20:00 to 02:00. For indexDay 1 and TWENTY, that is tomorrow
     * 20:00 to 02:00 the day after. TIP is not handled here.
     */
    private Map<String, Object> createArgs(int position) {
        LocalDateTime start;
        LocalDateTime end;
        switch (position) {
            case ITabType.NOW:
                start = LocalDateTime.now(ZONE.instance);
                end = start.plusHours(6);
                break;
            case ITabType.CHANNEL:
                start = LocalDate.now(ZONE.instance).toLocalDateTime(LocalTime.MIDNIGHT);
                end = start.plusDays(1);
                break;
            case ITabType.ALL:
                start = LocalDate.now(ZONE.instance).toLocalDateTime(LocalTime.MIDNIGHT);
                end = start.plusDays(1).plusHours(6);
                break;
            case ITabType.TWENTY:
                start = LocalDate.now(ZONE.instance).toLocalDateTime(new LocalTime(20, 0));
                end = start.plusHours(6);
                break;
            default:
                throw new IllegalArgumentException("Not implement argument!!!");
        }

        Map<String, Object> args = new HashMap<>();
        args.put("timestamp_from", HelperJoda.timestampForBackend(start.plusDays(indexDay), ZONE));
        args.put("timestamp_to", HelperJoda.timestampForBackend(end.plusDays(indexDay), ZONE));
        return args;
    }

    private void sendRequestData(Request<? extends EScheduleBase> request, ViewSwap viewPart, int position) {
        // The page is registered before sending, so the callback and checkScroll can find it by
        // position.
        views.put(position, viewPart);
        sendRequest(request);
    }

    /**
     * Each state is chosen so that TABS + state is the number of fixed tabs shown (T gives 4, F 3,
     * P 0). getCount, getRealPosition and clickLogo all use this same sum.
     */
    public @interface ITabsState {
        int P = ITabType.NOW;
        int F = ITabType.ALL;
        int T = ITabType.CHANNEL;
        int UNDEFINE = Integer.MIN_VALUE;
        int TABS = 4;
    }

    /**
     * Real positions of the fixed tabs, in page order. Channels follow from CHANNEL upward.
     */
    public @interface ITabType {
        int NOW = -4;
        int TWENTY = -3;
        int TIP = -2;
        int ALL = -1;
        int CHANNEL = 0;
    }

    /**
     * Response handler for one page, tied to its pager position. refresh marks the in-place reload
     * started by progressDone.
     */
    private static final class CBData extends ScheduleResponse<EScheduleBase, ActColumn> {

        private static final String TAG = String.format("%s %s", ScheduleResponse.TAG, CBData.class.getSimpleName());
        private static final RX.Predicate<EProgrammeChannel> NOW = EProgramme::isPlaying;

        private final long eight;
        private final int position;
        private final boolean refresh;

        private CBData(ActColumn context, ViewSwap viewPart, int position) {
            this(context, viewPart, position, false);
        }

        private CBData(ActColumn context, ViewSwap viewPart, int position, boolean refresh) {
            super(context, viewPart);
            this.position = position;
            // Milliseconds of 08:00 on the selected day. On days other than today, the list
            // scrolls to the first programme starting at or after that time.
            this.eight = LocalDate.now(HelperJoda.ETimeZone.PRAGUE.instance).plusDays(context.indexDay).toLocalDateTime(new LocalTime(8, 0)).toDateTime().getMillis();
            this.refresh = refresh;
        }

        @Override
        public void onSuccess(EScheduleBase response) {
            ActColumn activity = cxt.get();
            ViewSwap viewPart = view.get();
            // The flag is cleared before the null checks, so a finished refresh never blocks the
            // next one, even when the page has gone.
            if (refresh && activity != null) {
                activity.refreshRequest = false;
            }
            if (activity == null || viewPart == null) {
                return;
            }
            RecyclerView recycler = viewPart.get(R.id.view_recycler_root);
            if (recycler == null) {
                return;
            }
            List<EProgrammeChannel> data = response.getList();
            if (data.isEmpty()) {
                viewPart.showEmpty();
                return;
            }
            AdapterProg adapter = (AdapterProg) recycler.getAdapter();
            // An existing adapter is updated in place and keeps its scroll position. A refresh
            // never creates an adapter.
            if (refresh || adapter != null) {
                if (adapter != null) {
                    adapter.updateData(data);
                }
            } else {
                switch (activity.getRealPosition(position)) {
                    case ITabType.NOW:
                    case ITabType.TWENTY:
                    case ITabType.ALL:
                        adapter = new AdapterProgLogoTime(data);
                        break;
                    case ITabType.TIP:
                        adapter = new AdapterProgLogoTip(data);
                        break;
                    default:
                        adapter = new AdapterProgChannel(data);
                        break;
                }
                adapter.setCB(activity);
                recycler.setAdapter(adapter);
                // For the initial scroll, a saved position comes first and is then consumed.
                // Otherwise today's pages jump to the programme now playing, and other days to the
                // first one starting at or after 08:00.
                if (activity.recyclersPositions.containsKey(position)) {
                    recycler.scrollToPosition(activity.recyclersPositions.get(position));
                    activity.recyclersPositions.remove(position);
                } else if (activity.getTabState() == ITabsState.T) {
                    recycler.scrollToPosition(data.indexOf(RX.findFirst(data, NOW)));
                } else {
                    recycler.scrollToPosition(data.indexOf(RX.findFirst(data, programme -> programme.timeFrom >= eight)));
                }
                // Called here because the page may already be selected before its data arrives, in
                // which case the check from onPageSelected found no adapter and returned early.
                activity.checkScroll(position);
            }
            viewPart.showContent();
            activity.addSubscribedProgrammesToCache(viewPart, data);
        }

        @Override
        public void fail(Request<EScheduleBase> request, IOException e) {
            // Clears the refresh flag as onSuccess does, then offers a retry that resends the same
            // request if the activity still exists.
            super.fail(request, e);
            ActColumn owner = cxt.get();
            if (refresh && owner != null) {
                owner.refreshRequest = false;
            }
            showError(() -> {
                ActColumn activity = cxt.get();
                if (activity != null) {
                    activity.sendRequest(request);
                }
            });
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

}
