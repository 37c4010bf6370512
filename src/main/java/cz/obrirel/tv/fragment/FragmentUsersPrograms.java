/*
 * Shows the signed-in user's favourite programmes in a list and lets each row's star open the
 * favourite dialog. loadData and refresh call send, which asks for the user's programmes;
 * UserProgrammesCallback stores the answer in mWrap and calls fillView. fillView then runs rx once
 * per answer, which asks for the subscription of every listed programme and of each show on them.
 * CBSubscribedProgrammes stores the subscription map and calls fillView again, and only then is
 * the adapter built or refreshed. CBShow answers arrive on their own and only update subShow,
 * which the star click reads.
 */
package cz.obrirel.tv.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.collection.ArraySet;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cz.evrato.parser.HalLink;
import cz.obrirel.tv.R;
import cz.obrirel.tv.activity.ActToolbar;
import cz.obrirel.tv.activity.ActToolbarFrag;
import cz.obrirel.tv.activity.ActivityBase;
import cz.obrirel.tv.dialog.DialogFavouriteShow;
import cz.obrirel.tv.net.entity.EProgrammeChannel;
import cz.obrirel.tv.net.entity.EScheduleTips;
import cz.obrirel.tv.net.entity.EShow;
import cz.obrirel.tv.net.entity.ESubscribedProgramme;
import cz.obrirel.tv.net.entity.ESubscribedProgrammes;
import cz.obrirel.tv.net.entity.EUser;
import cz.obrirel.tv.net.request.RequestSubscribedProgrammes;
import cz.obrirel.tv.net.request.RequestSubscribedSerialGet;
import cz.obrirel.tv.net.request.RequestUsersPrograms;
import cz.obrirel.tv.recycler.IClick;
import cz.obrirel.tv.recycler.adapter.AdapterUsersProgrammes;
import cz.obrirel.tv.utils.rx.RX;
import cz.obrirel.tv.widget.ViewSwap;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Třída reprezentace zobrazení seznamu oblíbených vysílání uživatele aplikace
 *
 */
public class FragmentUsersPrograms extends FragmentNotification implements IClick<EProgrammeChannel> {
    public static final String TAG = "___FragmentMyShows";

    private static final String STAR_PROG = "STAR_PROG";
    /**
     * Keys under which onSaveInstanceState stores the favourite dialog's restore config and shown
     * flag; onViewCreated reads them back.
     */
    private static final String DIA_CONFIG = "config";
    private static final String DIA_SHOW = "dia_show";

    private RecyclerView recyclerView;

    /**
     * Dialog state kept across recreation; config may be null when saved, and each value is only
     * restored when its key is present.
     */
    private DialogFavouriteShow.RestoreConfig config;
    private boolean dialogShow;

    private EUser user;

    /**
     * Last answer from RequestUsersPrograms; both fillView and rx take the programme list from
     * here.
     */
    private EScheduleTips mWrap;

    private List<EProgrammeChannel> programmes;
    /**
     * hasWrap is set once a non-empty programme list has arrived, and hasSubscribedProgrammes once
     * CBSubscribedProgrammes has answered; fillView needs both before it sets hasData and touches
     * the list.
     */
    private boolean hasWrap;
    private boolean hasSubscribedProgrammes;

    /**
     * Ids of shows that CBShow last reported as subscribed.
     */
    private Set<Long> subShow = new ArraySet<>();

    /**
     * Subscription of each programme, keyed by the programme channel id, which is how cStar looks
     * it up.
     */
    private Map<Long, ESubscribedProgramme> subscribedProgrammes;

    private AdapterUsersProgrammes adapter;

    /**
     * True from the start of rx until the next send, so the fillView call made by
     * CBSubscribedProgrammes does not start rx again and send the same requests in a loop.
     */
    private boolean rxRun;

    @Override
    protected String getPage() {
        return "favourites";
    }

    /**
     * Metoda instance třídy zobrazení seznamu vysílání uživatele
     *
     * @return instance třídy zobrazení seznamu vysílání uživatele
     */
    public static FragmentUsersPrograms newInstance() {
        return new FragmentUsersPrograms();
    }

    @Override
    protected void checkData() {
        // Nemá vliv
    }

    @SuppressWarnings("RedundantCast")
    @Override
    protected void fillView() {
        super.fillView();

        // Replaces the hasData value set by UserProgrammesCallback, so the list waits for the
        // subscription answer as well.
        hasData = hasWrap && hasSubscribedProgrammes;

        // Starts the subscription lookups once per programme answer; on the first pass hasData is
        // still false here.
        if (hasWrap && !rxRun) {
            rx();
        }

        if (hasView && hasData) {
            // Kvůli konzistenci dat se vzít z `mWrap`
            programmes = mWrap.programmes;

            // The first fill builds the adapter and wires star clicks to cStar; later fills, such
            // as after refresh, reuse it.
            if (adapter == null) {
                adapter = new AdapterUsersProgrammes(programmes, this);
                adapter.starClick(this::cStar);

                recyclerView.setAdapter(adapter);
            } else {
                adapter.refreshData(programmes);
                adapter.notifyDataSetChanged();
                // A view made again (back stack, reattach) has a new list that lacks the adapter.
                if (recyclerView.getAdapter() != adapter) {
                    recyclerView.setAdapter(adapter);
                }
            }

            // Lets the toolbar scroll only when the list is long enough, as decided by
            // isTBScrollable.
            setToolbarScoll(isTBScrollable());
        }
    }

    /**
     * Metoda provedení kontroly je-li vytížen `Toolbar`
     *
     * @return pravdivostní návratová hodnota je-li/není-li vytížen `Toolbar`
     */
    @SuppressWarnings("RedundantCast")
    @Override
    protected boolean isTBScrollable() {
        // False until the adapter exists; after that the row count is compared with
        // computeLimit(64).
        return adapter != null && adapter.getItemCount() > computeLimit(64);
    }

    @Override
    protected boolean isOK() {
        return hasData && hasView;
    }

    @Override
    public void itemClick(EProgrammeChannel item) {
        FragmentActivity activity = getActivity();

        // Opens the detail screen for the tapped programme; getActivity is expected to be non-null
        // while rows can be clicked.
        activity.startActivity(ActToolbarFrag.getFragDetail(activity, item));
    }

    private void cStar(EProgrammeChannel item) {
        // subProg is null for a programme missing from the subscription map; sub is true only when
        // the programme has a show and CBShow last reported that show as subscribed.
        ESubscribedProgramme subProg = subscribedProgrammes.get(item.id);
        boolean sub = item.show != null && subShow.contains(item.show.id);

        getDialog(item, subProg, sub);
    }

    private void send() {
        // Clears rxRun so that the fillView following this answer runs rx again and reloads the
        // subscriptions.
        rxRun = false;

        HalLink self = user.getUserProgrammes();
        WorkerCallback<EScheduleTips> callback = new UserProgrammesCallback(this);
        ActivityBase activitBase = getActivityBase();

        // No request is sent when getActivityBase returns null.
        if (activitBase != null) {
            sendRequest(new RequestUsersPrograms(self, callback, activitBase));
        }
    }

    @SuppressWarnings("UnnecessaryLocalVariable")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View root = inflater.inflate(R.layout.fragment_user_programmes, container, false);

        return root;
    }

    @SuppressWarnings({"unchecked", "ConstantConditions"})
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.recyclerView);

        // savedInstanceState is null on first creation, so the dialog fields keep their defaults
        // then.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(DIA_CONFIG)) {
                config = savedInstanceState.getParcelable(DIA_CONFIG);
            }

            if (savedInstanceState.containsKey(DIA_SHOW)) {
                dialogShow = savedInstanceState.getBoolean(DIA_SHOW);
            }
        }

        LinearLayoutManager lm = new LinearLayoutManager(getActivityBase());
        recyclerView.setLayoutManager(lm);

        ActivityBase act = getActivityBase();
        // Sets the layout the activity's root swap view uses for its EMPTY state.
        act.root.changeView(ViewSwap.IState.EMPTY, R.layout.frag_user_programmes_empty);

        // fillView and isOK only touch the list once this is true; onDestroyView clears it.
        hasView = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Obnovují se až v `onViewCreated`
        outState.putParcelable(DIA_CONFIG, config);
        outState.putBoolean(DIA_SHOW, dialogShow);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        hasView = false;
    }

    @Override
    public void refresh() {
        send();
    }

    private void rx() {
        // Marked before any request goes out, so a fillView triggered by these requests does not
        // re-enter rx.
        rxRun = true;

        List<EProgrammeChannel> channels = mWrap.programmes;
        // These channel ids are sent in RequestSubscribedProgrammes; the local list shadows the
        // field of the same name.
        List<Long> programmes = RX.map(channels,
                e -> e.id
        );

        // Each show found on a channel gets one RequestSubscribedSerialGet; the ArraySet drops
        // shows equal under EShow's equality, so a show on several channels is checked once.
        RX.foreach(
                new ArraySet<>(
                        RX.map(
                                RX.filter(
                                        channels,
                                        e -> e.show != null
                                ),
                                e -> e.show
                        )
                ),
                this::checkShow
        );

        RequestSubscribedProgrammes req = new RequestSubscribedProgrammes(
                new CBSubscribedProgrammes(this),
                getActivity(),
                programmes
        );

        sendRequest(req);
    }

    /**
     * Asks for the show's serial subscription through its subscribed link; CBShow files the answer
     * under show.id.
     */
    private void checkShow(EShow show) {
        RequestSubscribedSerialGet req = new RequestSubscribedSerialGet(
                show.subscribed,
                new CBShow(this, show.id),
                getActivity()
        );

        sendRequest(req);
    }

    @Override
    public void loadData() {
        super.loadData();
        // user must be set before send, which reads its programmes link.
        user = getActivityBase().getApp().getFetchedUser();

        send();
    }

    @Override
    public Bundle dumpData() {
        return null;
    }

    private static class UserProgrammesCallback extends WorkerCallback<EScheduleTips> {
        UserProgrammesCallback(FragmentBase base) {
            super(base);
        }

        @Override
        public void onSuccess(EScheduleTips wrap) {
            super.onSuccess(wrap);

            FragmentUsersPrograms f = get();
            // The fragment may be gone, or off its screen, by the time the answer arrives.
            if (f == null || f.getActivityBase() == null) {
                return;
            }

            // hasData is set true here, but fillView recomputes it from hasWrap and
            // hasSubscribedProgrammes.
            f.mWrap = wrap;
            f.hasData = true;

            // An empty list stops here: scrolling is disabled and the empty state shown, hasWrap
            // is left unchanged and no subscription lookups start. The host activity must be an
            // ActToolbar for this cast.
            if (wrap.programmes.isEmpty()) {
                ActToolbar base = (ActToolbar) f.getActivityBase();
                base.disabledScrolling();
                base.showEmpty();
            } else {
                f.hasWrap = true;
                f.fillView();
            }
        }
    }

    private static class CBSubscribedProgrammes extends WorkerCallback<ESubscribedProgrammes> {
        CBSubscribedProgrammes(FragmentUsersPrograms f) {
            super(f);
        }

        @Override
        public void onSuccess(ESubscribedProgrammes data) {
            super.onSuccess(data);

            FragmentUsersPrograms f = get();
            if (f == null) {
                return;
            }

            // Replaces the whole map; fillView then builds or refreshes the list, since hasWrap
            // was set before rx ran.
            f.subscribedProgrammes = data.map;
            f.hasSubscribedProgrammes = true;
            f.fillView();
        }
    }

    private static class CBShow extends WorkerCallback<ESubscribedProgramme> {
        /**
         * Show id captured when the request was made, used as the subShow key for this answer.
         */
        private final long id;

        CBShow(FragmentUsersPrograms f, long id) {
            super(f);

            this.id = id;
        }

        @Override
        public void onSuccess(ESubscribedProgramme data) {
            super.onSuccess(data);

            FragmentUsersPrograms f = get();

            // A negative answer drops the show, so a cancelled series no longer counts.
            if (f != null && data.subscribed) {
                f.subShow.add(id);
            } else if (f != null) {
                f.subShow.remove(id);
            }
        }
    }
}
