/*
 * Search screen: the action-bar SearchView is expanded as soon as the menu is built, and each text
 * change goes through send. send records the text in lastQuery and issues a RequestSearch whose
 * SearchCallback keeps its own query. A reply fills the list only if its query still equals
 * lastQuery, so only results for the newest text are shown. A null or empty text clears the list
 * instead, collapsing the search view acts as back, and loadData sends the last query again.
 */
package cz.obrirel.tv.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cz.obrirel.tv.R;
import cz.obrirel.tv.activity.ActToolbarFrag;
import cz.obrirel.tv.activity.ActivityBase;
import cz.obrirel.tv.net.entity.EProgrammeChannel;
import cz.obrirel.tv.net.entity.EScheduleTips;
import cz.obrirel.tv.net.request.RequestSearch;
import cz.obrirel.tv.recycler.IClick;
import cz.obrirel.tv.recycler.adapter.AdapterSearch;
import cz.obrirel.tv.stats.HelperTVStat;

import java.lang.ref.WeakReference;

public class FragmentSearch extends FragmentToolbar implements IClick<EProgrammeChannel>, MenuItemCompat.OnActionExpandListener {
    public static final String TAG = "___FragmentSearch";
    /**
     * A new adapter is made on each fillView, and replies write into whichever one is current.
     */
    private AdapterSearch adapter;
    /**
     * The latest text from the search view, empty text included; replies for any other query are
     * dropped.
     */
    private String lastQuery;
    private RecyclerView recyclerView;

    /**
     * Method to get new Instance of FragmentSearch
     */
    public static FragmentSearch newInstance() {
        return new FragmentSearch();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recyclerView);
        hasView = true;
        fillView();
    }

    @Override
    protected boolean isTBScrollable() {
        // The toolbar scrolls once there are more results than 64 dp rows that fit under it: with
        // 1680 px visible and 64 dp = 192 px at density 3, the limit is 1680 / 192 = 8, so 9 or
        // more results scroll.
        return adapter != null && adapter.getItemCount() > computeLimit(64);
    }

    @Override
    protected boolean isOK() {
        // Needs only the view, so the list is set up before any search is sent.
        return hasView;
    }

    @Override
    protected void fillView() {
        super.fillView();

        if (!isOK()) {
            return;
        }

        adapter = new AdapterSearch(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivityBase()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        final MenuItem searchItem = menu.findItem(R.id.action_search_search);

        // Expand the SearchView and listen for query changes
        searchItem.expandActionView();
        ((SearchView) MenuItemCompat.getActionView(searchItem)).setOnQueryTextListener(new OnQueryText(this));
        // Collapsing the action view leads to onMenuItemActionCollapse, which leaves the screen.
        MenuItemCompat.setOnActionExpandListener(searchItem, this);
    }

    @Override
    public void itemClick(final EProgrammeChannel programme) {
        final FragmentActivity context = getActivity();
        // A chosen result opens in its own activity, showing the detail fragment for that
        // programme.
        final Intent intent = ActToolbarFrag.getFragDetail(context, programme);
        context.startActivity(intent);
    }

    @Override
    public boolean onMenuItemActionCollapse(final MenuItem item) {
        // Closing the search field leaves the screen through the host's back handling; returning
        // true lets the collapse go ahead.
        getActivityBase().onBackPressed();
        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        return true;
    }

    @Override
    protected int getTBBottomSpace() {
        // No bottom space is reserved, so computeLimit uses the whole area below the toolbar.
        return 0;
    }

    private void send(final String query) {
        // Recorded before the checks, so clearing the text also causes any pending reply for
        // earlier text to be dropped.
        lastQuery = query;

        final ActivityBase context = getActivityBase();

        if (null == context || null == query || query.length() <= 0) {
            if (null != adapter) {
                adapter.clearData();
            }

            return;
        }

        // Sent on every text change, so each keystroke issues its own request, with a callback
        // that knows its query.
        sendRequest(new RequestSearch(query, new SearchCallback(this, query), context));
        HelperTVStat.Event.search(query);
    }

    @Override
    public void loadData() {
        // Sends the last query again; a null or empty one just clears the list.
        send(lastQuery);
    }

    @Override
    public Bundle dumpData() {
        return null;
    }

    // Callback
    private static class SearchCallback extends WorkerCallback<EScheduleTips> {
        private final String query;

        SearchCallback(final FragmentBase fragment, final String query) {
            super(fragment);
            this.query = query;
        }

        @Override
        public void onSuccess(final EScheduleTips result) {
            super.onSuccess(result);

            final FragmentSearch fragment = get();

            // A reply to an older query (the text changed or was cleared since) is dropped.
            if (null == fragment || !query.equals(fragment.lastQuery)) {
                return;
            }

            fragment.adapter.setData(result.programmes);
            // Uses the same limit as isTBScrollable, applied to the new result count.
            fragment.setToolbarScoll(result.programmes.size() > fragment.computeLimit(64));
        }
    }

    private static class OnQueryText implements SearchView.OnQueryTextListener {
        private final WeakReference<FragmentSearch> ctx;

        OnQueryText(final FragmentSearch fragment) {
            ctx = new WeakReference<>(fragment);
        }

        @Override
        public boolean onQueryTextSubmit(final String query) {
            // A submit sends nothing more, because each text change has already searched; it
            // returns true while the fragment is alive, marking the submit as handled.
            return ctx.get() != null;
        }

        @Override
        public boolean onQueryTextChange(final String newText) {
            final FragmentSearch fragment = ctx.get();

            if (null != fragment) {
                fragment.send(newText);
            }

            return fragment != null;
        }
    }
}
