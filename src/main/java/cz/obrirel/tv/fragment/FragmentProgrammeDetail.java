/*
 * Shows the detail of one TV programme: channel logo, day and times, description, actors,
 * directors, meta info, a picture gallery and a list of later airings. onCreate sends a detail
 * request, and its DetailCallback stores the result in mDetailWrap and calls checkData.
 * onViewCreated binds the views and also calls checkData, and fillView draws only when isOK sees
 * data, bound views and a host activity, so the drawing comes from whichever call finds that true.
 * The trim state and the detail are saved with the instance state and read back in onViewCreated,
 * and tapping a later airing swaps in a new instance of this fragment for that programme.
 */
package cz.obrirel.tv.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import cz.obrirel.gallery.IGallery2;
import cz.obrirel.gallery.item.GalleryItem;
import cz.obrirel.gallery.item.Grid;
import cz.obrirel.gallery.widget.GalleryView;
import cz.obrirel.tv.ApplicationTV;
import cz.obrirel.tv.R;
import cz.obrirel.tv.activity.ActToolbar;
import cz.obrirel.tv.activity.ActToolbarFrag;
import cz.obrirel.tv.activity.ActivityBase;
import cz.obrirel.tv.net.entity.EProgrammeChannelDetail;
import cz.obrirel.tv.net.entity.EProgrammeChannelFollowing;
import cz.obrirel.tv.net.request.Request;
import cz.obrirel.tv.net.request.RequestProgrammeDetail;
import cz.obrirel.tv.schedule.ActSchedule;
import cz.obrirel.tv.stats.HelperTVStat;
import cz.obrirel.tv.utils.rx.RX;
import cz.obrirel.tv.widget.TextML;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Random;

public class FragmentProgrammeDetail extends FragmentNotification implements TextML.IToggle {
    private static final String PLAYER_PLAYING = "PLAYER_PLAYING";
    private static final String PLAYER_POSITION = "PLAYER_POSITION";
    public static final String TAG = "___FragmentDetail";
    private static final String TRIMMED = "TRIMMED";
    private static final String WRAP = "WRAP";
    private static final String FULL_SCREEN_TAG = "full_screen";

    /**
     * Request code for the share chooser: nextInt(20)+1 lies in 1..20, so the value runs from
     * 32767 (divisor 1) down to 1638 (divisor 20, since 32767 / 20 = 1638 in integer division).
     */
    private final int randomNumber = 32767 / Math.abs(new Random().nextInt(20) + 1);
    /**
     * One stats listener shared by both inline galleries and by the full grid opened from them.
     */
    private final GalleryEvents cb = new GalleryEvents();
    private LinearLayout detailContainerTop;
    private TextView mDivider;
    private GalleryView mGalleryTop;
    private GalleryView mGalleryBottom;
    private TextView day;
    private TextView actors;
    private TextML description;
    private TextView directors;
    private ImageView channel;
    private TextView futureShows;
    private LinearLayout content;
    private TextView name;
    private TextView subtitle;
    private TextView time_from;
    private TextView time_to;
    private EProgrammeChannelDetail mDetailWrap;
    /**
     * Whether the description is shown trimmed; it is updated through the TextML trim callback and
     * saved under TRIMMED.
     */
    private boolean trim = true;
    /**
     * Set when a detail request is sent and cleared by the callback's error handlers.
     */
    private boolean requestRunning;
    /**
     * Set in fillView; getGallery sizes the gallery from these metrics, so it may only run after
     * fillView has set them.
     */
    private DisplayMetrics metrics;

    /**
     * Method to get new Instance of FragmentProgrammeDetail with parameters to show in DetailProgramme
     */
    public static FragmentProgrammeDetail newInstance(final Bundle bundle) {
        final FragmentProgrammeDetail fragment = new FragmentProgrammeDetail();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Called when the fragment is first created.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh fragment always requests. A restored one requests again when its saved state
        // holds the WRAP key, which onSaveInstanceState writes on every save, even while the
        // detail is still null.
        if (savedInstanceState == null || savedInstanceState.containsKey(WRAP)) {
            requestDetail();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Creates the fragment's view hierarchy.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.fragment_detail, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The saved trim flag is read before the description is bound so that setTrim below
        // applies it, and a saved detail lets the view be drawn from the saved data.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(TRIMMED)) {
                trim = savedInstanceState.getBoolean(TRIMMED);
            }

            if (savedInstanceState.containsKey(WRAP)) {
                mDetailWrap = savedInstanceState.getParcelable(WRAP);
            }
        }

        // show up/back icon in action bar
        final ActionBar ab = getActivityBase().getSupportActionBar();

        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
        }

        content = view.findViewById(R.id.frag_detail_content_root);
        channel = view.findViewById(R.id.channel);
        day = view.findViewById(R.id.day);
        time_from = view.findViewById(R.id.start_time);
        name = view.findViewById(R.id.title);
        description = view.findViewById(R.id.text_ml);
        // Registers this fragment for the description's expand/collapse and trim callbacks.
        description.setToggleCB(this);
        description.setTrim(trim);
        time_to = view.findViewById(R.id.end_time);
        actors = view.findViewById(R.id.actors);
        directors = view.findViewById(R.id.directors);
        subtitle = view.findViewById(R.id.subtitle);
        detailContainerTop = view.findViewById(R.id.detail_container_top);
        mGalleryTop = view.findViewById(R.id.galleryTop);
        mGalleryBottom = view.findViewById(R.id.galleryBottom);
        mDivider = view.findViewById(R.id.divider);
        futureShows = view.findViewById(R.id.future_shows);
        // checkData runs only after every view is bound, since fillView writes to all of them.
        hasView = true;
        checkData();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a return from the chooser started in share carries this request code; any other
        // result is ignored here.
        if (randomNumber == requestCode) {
            HelperTVStat.Event.toggleShareClick();
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(TRIMMED, trim);
        // Written even when no detail has arrived yet, which still creates the WRAP key that
        // onCreate tests.
        outState.putParcelable(WRAP, mDetailWrap);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void checkData() {
        // Both the view setup and the request callback call this, so drawing happens on whichever
        // call finds isOK true.
        hasData = isDone();
        fillView();
    }

    @Override
    protected String getPage() {
        return "detailData";
    }

    @Override
    protected void refresh() {
        requestSubscribe();
    }

    @Override
    protected void fillView() {
        super.fillView();

        if (!isOK()) {
            return;
        }

        // Read here because getGallery, called below, sizes the gallery from the screen width.
        metrics = getResources().getDisplayMetrics();
        final String endTime = getString(R.string.arrow, mDetailWrap.getTimeEnd());
        final String directors = getString(R.string.directors, mDetailWrap.directors);
        final String actors = getString(R.string.actors, mDetailWrap.actors);

        // The logo is loaded only when the detail has one; otherwise the channel image keeps what
        // the layout gives it.
        if (null != mDetailWrap.getChannelLogo()) {
            // The application's one Picasso, so no detail keeps a loader of its own.
            ApplicationTV.picasso(getActivity()).load(mDetailWrap.getChannelLogo()).into(channel);
        }

        day.setText(mDetailWrap.getDay(getActivity()));
        name.setText(mDetailWrap.name);
        description.setText(mDetailWrap.getDescription());
        mDivider.setText(getString(R.string.pipe));
        time_from.setText(mDetailWrap.getTimeStart());
        time_to.setText(endTime);

        if (!mDetailWrap.actors.isEmpty()) {
            final Spannable spannableText = new SpannableString(actors);
            // Bolds the first six characters of the formatted label. A formatted string shorter
            // than six characters makes setSpan throw.
            spannableText.setSpan(new StyleSpan(Typeface.BOLD), 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.actors.setVisibility(View.VISIBLE);
            this.actors.setText(spannableText, TextView.BufferType.SPANNABLE);
        }

        // The directors label follows the same six-character bold rule as the actors label above.
        if (!mDetailWrap.directors.isEmpty()) {
            final Spannable spannableText = new SpannableString(directors);

            spannableText.setSpan(new StyleSpan(Typeface.BOLD), 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.directors.setVisibility(View.VISIBLE);
            this.directors.setText(spannableText, TextView.BufferType.SPANNABLE);
        }

        final String infoText = mDetailWrap.getMetaInfo(getActivityBase());

        // The subtitle is set and shown only for non-empty meta info.
        if (!infoText.isEmpty()) {
            subtitle.setText(infoText);
            subtitle.setVisibility(View.VISIBLE);
        }

        // With both videos and pictures, the pictures go to the bottom gallery; with pictures
        // only, they go to the top gallery; with no pictures, no gallery is shown.
        if (!mDetailWrap.videos.isEmpty() && !mDetailWrap.pictures.isEmpty()) {
            getGallery(mGalleryBottom);
            mGalleryBottom.setVisibility(View.VISIBLE);
        } else if (!mDetailWrap.pictures.isEmpty()) {
            getGallery(mGalleryTop);
            mGalleryTop.setVisibility(View.VISIBLE);
        } else {
            if (!mDetailWrap.videos.isEmpty()) {

            }
        }

        // The list of later airings is built only when there is at least one.
        if (null != mDetailWrap && !mDetailWrap.followings.isEmpty()) {
            getFollowingProgramme(LayoutInflater.from(getActivity()));
        }

        getActivityBase().showContent();
    }

    @Override
    protected boolean isTBScrollable() {
        // True only when the content is taller than the screen below the status bar and toolbar:
        // with a 1920 px display, a 72 px status bar and a 168 px toolbar, 1680 px remain, so
        // content 2000 px tall gives true; before the view is bound, content is null and the
        // result is false.
        return content != null && getDisplayHeight() - (getStatusBarHeight() + getToolbarHeight()) < content.getHeight();
    }

    @Override
    protected boolean isOK() {
        // A detached fragment, a missing detail or unbound views all make fillView draw nothing.
        return hasData && hasView && getActivityBase() != null;
    }

    private void getFollowingProgramme(final LayoutInflater layoutInflater) {
        futureShows.setVisibility(View.VISIBLE);
        // Removes rows from an earlier fillView so that a redraw does not stack a second copy of
        // the list.
        detailContainerTop.removeAllViews();

        for (final EProgrammeChannelFollowing following : mDetailWrap.followings) {
            // Each airing adds a divider and then its row; both are inflated without attaching, so
            // the addView calls set the order.
            final View view_line = layoutInflater.inflate(R.layout.item_detail_divider, detailContainerTop, false);
            final View view = layoutInflater.inflate(R.layout.item_detail_following_programme, detailContainerTop, false);

            detailContainerTop.addView(view_line);
            detailContainerTop.addView(view);

            // The start text is the airing's day, the pipe string and its start time, joined by
            // spaces.
            final StringBuilder timeStart = new StringBuilder();
            timeStart.append(following.getDay(getActivity()))
                    .append(' ')
                    .append(getString(R.string.pipe))
                    .append(' ')
                    .append(following.getTimeStart());

            // The end part is a space, a single right-pointing angle quote, a space and the end
            // time; the whole part is coloured gray2 and appended after the start text, so only
            // this part appears grey.
            final StringBuilder endTime = new StringBuilder();
            endTime.append(' ')
                    .append('\u203A')
                    .append(' ')
                    .append(following.getTimeEnd());

            final int color = ContextCompat.getColor(getActivity(), R.color.gray2);
            final ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
            final Spannable timeEnd = new SpannableString(endTime.toString());
            timeEnd.setSpan(foregroundColorSpan, 0, endTime.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            final TextView name = view.findViewById(R.id.name);
            final TextView timeFrom = view.findViewById(R.id.day);
            final ImageView channel = view.findViewById(R.id.channel);

            timeFrom.setText(timeStart.toString());
            timeFrom.append(timeEnd);
            name.setText(following.name);
            ApplicationTV.picasso(getActivity()).load(following.getChannelLogo()).into(channel);
            // A tap opens that airing in a new detail fragment; the host is cast to ActToolbar, so
            // rows can only be built while an ActToolbar hosts this fragment.
            view.setOnClickListener(new ClickFollowing((ActToolbar) getActivityBase(), following));
        }
    }

    private void getGallery(final GalleryView gallery) {
        final ViewGroup.LayoutParams params = gallery.getLayoutParams();
        // Keeps a 16:9 ratio to the screen width: 1080 px wide gives 1080 / 16 * 9 = 607.5,
        // truncated to 607 px.
        params.height = (int) (metrics.widthPixels / 16F * 9F);
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        gallery.setLayoutParams(params);
        gallery.setBottomButtonText(getString(R.string.go_to_gallery));
        // The inline gallery shows the plain pictures, while the grid opened by the bottom button
        // gets the watermarked list instead.
        gallery.setImageList(new ArrayList<>(RX.map(mDetailWrap.pictures, s -> new GalleryItem(s))));
        gallery.setCB(cb, false);
        gallery.setOnlineOnly(true);
        gallery.setOnBottomButtonClickListener(() -> Grid.with(getActivityBase(),
                RX.map(mDetailWrap.getPicturesWithWatermark(), s -> new GalleryItem(s)))
                .setToolbarTitle(getResources().getString(R.string.gallery))
                .setOnlineOnly(true)
                .setCB(cb)
                .show());
    }

    /**
     * Turning on sets the window's FLAG_FULLSCREEN and puts immersive sticky, layout fullscreen
     * and hidden navigation on the decor view; turning off clears the flag and resets the system
     * UI visibility to 0, which drops all three flags.
     */
    private void setFullscreenFlags(final boolean on, final FragmentActivity host) {
        final Window window = host.getWindow();

        if (on) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        final int uiOptions =
                  View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        window.getDecorView().setSystemUiVisibility(on ? uiOptions : 0);
    }

    /**
     * Share current programme info
     */
    public void share() {
        // Nothing is shared until the detail is present with both its name and its canonical URL.
        if (null == mDetailWrap || null == mDetailWrap.name || null == mDetailWrap.canonicalUrl) {
            return;
        }

        final Intent shareIntent = new Intent(Intent.ACTION_SEND);

        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, mDetailWrap.name);
        shareIntent.putExtra(Intent.EXTRA_TEXT, mDetailWrap.canonicalUrl);

        // The randomNumber code lets onActivityResult recognise the chooser's return, so the share
        // stats event is sent here on opening and again on that return.
        startActivityForResult(Intent.createChooser(shareIntent, getString(R.string.share)), randomNumber);
        HelperTVStat.Event.toggleShareClick();
    }

    private void requestDetail() {
        // The callback holds this fragment so that the result lands in mDetailWrap.
        final RequestProgrammeDetail request = new RequestProgrammeDetail(self, new DetailCallback(this), getActivityBase());
        sendRequest(request);
        requestRunning = true;
    }

    @Override
    public void toggle() {
        // Expanding or collapsing the description changes the content height, so the toolbar
        // scroll state is worked out again.
        setToolbarScoll(isTBScrollable());
    }

    @Override
    public void trim(final boolean value) {
        // Kept so that onSaveInstanceState stores the description's current trim state.
        trim = value;
    }

    @Override
    public boolean backButtonPropagation() {
        final ActivityBase host = getActivityBase();
        final Bundle bundle = host.getIntent().getExtras();
        final boolean propagation;

        // When the host was started with an "EXTRAS_F_P" extra, back closes the host, opens the
        // schedule built from the "EXTRAS_B_C" parcelable and returns false; otherwise it returns
        // true. The host intent's extras must not be null here.
        if (bundle.containsKey("EXTRAS_F_P")) {
            host.finish();
            host.startActivity(ActSchedule.getIntent(host, bundle.getParcelable("EXTRAS_B_C")));
            propagation = false;
        } else {
            propagation = true;
        }

        return propagation;
    }

    @Override
    public void loadData() {
        super.loadData();
    }

    @Override
    public Bundle dumpData() {
        return null;
    }

    // Callbacks
    private static class DetailCallback extends WorkerCallback<EProgrammeChannelDetail> {
        /**
         * Each handler fetches the fragment with get and does nothing when that returns null.
         */
        DetailCallback(final FragmentBase fragment) {
            super(fragment);
        }

        @Override
        public void onSuccess(final EProgrammeChannelDetail result) {
            super.onSuccess(result);

            final FragmentProgrammeDetail fragment = get();

            if (null == fragment) {
                return;
            }

            // The detail is stored before checkData so that fillView draws it; setProgrammeChannel
            // receives the same result.
            fragment.mDetailWrap = result;
            fragment.setProgrammeChannel(result);
            fragment.checkData();
            HelperTVStat.Event.programmeDetailVisited(result);
        }

        private void err() {
            final FragmentProgrammeDetail fragment = get();

            if (null == fragment) {
                return;
            }

            // Client errors, server errors and IO failures all end here.
            fragment.requestRunning = false;
        }

        @Override
        public void onClientError(final int code) {
            super.onClientError(code);
            err();
        }

        @Override
        public void onServerError(final int code) {
            super.onServerError(code);
            err();
        }

        @Override
        public void fail(final Request<EProgrammeChannelDetail> request, final IOException cause) {
            super.fail(request, cause);
            err();
        }
    }

    private static class ClickFollowing implements View.OnClickListener {
        /**
         * Held weakly so that a row's listener does not keep the activity alive.
         */
        private final WeakReference<ActToolbar> ctx;
        private final EProgrammeChannelFollowing following;

        ClickFollowing(final ActToolbar context, final EProgrammeChannelFollowing following) {
            ctx = new WeakReference<>(context);
            this.following = following;
        }

        @Override
        public void onClick(final View v) {
            final ActToolbar context = ctx.get();

            if (null == context) {
                return;
            }

            final Intent intent = context.getIntent();
            final Bundle extras = intent.getExtras();

            // The host intent's extras get the chosen airing under "PROG"; when the intent has no
            // extras, nothing is written.
            if (extras != null) {
                extras.putParcelable("PROG", following);
                intent.replaceExtras(extras);
            }

            HelperTVStat.Event.followingClick();

            // The new fragment's arguments are built from following.self, and since it has no
            // saved state, its onCreate sends its own detail request.
            final Bundle fragDetail = ActToolbarFrag.getFragDetail(following.self);
            final FragmentProgrammeDetail fragment = FragmentProgrammeDetail.newInstance(fragDetail);

            fragment.setHasOptionsMenu(true);
            // Replaces the current content under the same TAG, so the previous detail is swapped
            // out, not stacked; no back stack entry is added.
            context.getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.in, R.anim.out)
                    .replace(R.id.view_swap_content, fragment, TAG)
                    .commit();
        }
    }

    /**
     * Forwards gallery interactions to stats events; leaving the grid sends none.
     */
    private static class GalleryEvents implements IGallery2 {
        private static final String TAG = "___GalleryEvents";

        @Override
        public void galleryElementChange(final int position, final boolean newlyAdded) {
            HelperTVStat.Event.galleryElementChange(position);
        }

        @Override
        public void fullscreenEntered() {
            HelperTVStat.Event.galleryFullscreenEntered();
        }

        @Override
        public void fullscreenExited() {
            HelperTVStat.Event.galleryFullscreenExited();
        }

        @Override
        public void gridEntered() {
            HelperTVStat.Event.galleryListingShown();
        }

        @Override
        public void gridExit() {}

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Holds no state, so nothing is written, and CREATOR returns a fresh instance.
         */
        @Override
        public void writeToParcel(final Parcel dest, int flags) {}

        public GalleryEvents() { }

        protected GalleryEvents(final Parcel in) { }

        public static final Parcelable.Creator<GalleryEvents> CREATOR = new Parcelable.Creator<GalleryEvents>() {
            @Override
            public GalleryEvents createFromParcel(final Parcel source) {
                return new GalleryEvents(source);
            }

            @Override
            public GalleryEvents[] newArray(final int size) {
                return new GalleryEvents[size];
            }
        };
    }
}
