/*
 * Single screen that hosts one of four fragments chosen by extras from its static factory methods.
 * Each factory sets EXTRAS_TYPE to pick the fragment and EXTRAS_TAG, which names the fragment in
 * the transaction and lets getCurrentFrag find it again; EXTRAS_MENU and EXTRAS_NAME are read by
 * ActToolbar for menu and title. onCreate makes a new fragment only when none with that tag
 * exists, and for My shows without authorization starts login instead, leaving the rest to ok().
 * ok() extends the base handling so a subscribe that waited for login reopens the detail dialog
 * and reloads it.
 */
package cz.obrirel.tv.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.IntDef;
import androidx.fragment.app.FragmentManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import cz.evrato.parser.HalLink;
import cz.obrirel.tv.R;
import cz.obrirel.tv.fragment.FragmentAbout;
import cz.obrirel.tv.fragment.FragmentBase;
import cz.obrirel.tv.fragment.FragmentProgrammeDetail;
import cz.obrirel.tv.fragment.FragmentSearch;
import cz.obrirel.tv.fragment.FragmentUsersPrograms;
import cz.obrirel.tv.net.entity.EBroadCast;
import cz.obrirel.tv.net.entity.EProgrammeChannel;

public final class ActToolbarFrag extends ActToolbar {

    /**
     * Yields "ActivityBase ActToolbar ActToolbarFrag".
     */
    private static final String TAG = String.format("%s %s", ActToolbar.TAG, ActToolbarFrag.class.getSimpleName());

    protected static final String EXTRAS_TYPE = "fragment_type";

    protected static final String EXTRAS_TAG = "extras";

    /**
     * No type uses 1; onCreate uses Integer.MIN_VALUE as the missing-type sentinel.
     */
    @IntDef({IFragType.DETAIL, IFragType.MY_SHOWS, IFragType.SEARCH, IFragType.ABOUT})
    @Retention(RetentionPolicy.SOURCE)
    private @interface IFragType {
        int DETAIL = 0;

        int MY_SHOWS = 2;

        int SEARCH = 3;

        int ABOUT = 4;
    }

    public static Intent getFragDetail(final Context context, final EProgrammeChannel channel) {
        // Opens the detail for the channel's self link.
        return new Intent(context, ActToolbarFrag.class).putExtras(getFragDetail(channel.self));
    }

    public static Intent getFragDetail(final Context context, final HalLink link) {
        return new Intent(context, ActToolbarFrag.class).putExtras(getFragDetail(link));
    }

    /**
     * Adds the broadcast, read into broadCast by onCreate, and the EXTRAS_F_P flag; the flags
     * start the screen as a new task and clear the existing one. The EXTRAS_F_P branch in onCreate
     * also needs a "link" extra, which this method does not add.
     */
    public static Intent getFragDetailFromPush(final Context context, final EBroadCast broadCast, final EProgrammeChannel channel) {
        final Bundle bundle = getFragDetail(channel.self);

        bundle.putParcelable("EXTRAS_B_C", broadCast);
        bundle.putBoolean("EXTRAS_F_P", true);

        return new Intent(context, ActToolbarFrag.class).putExtras(bundle)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    /**
     * The whole bundle, including the link under "PROG", reaches
     * FragmentProgrammeDetail.newInstance as the extras.
     */
    public static Bundle getFragDetail(final HalLink link) {
        final Bundle bundle = new Bundle();
        bundle.putInt(EXTRAS_MENU, R.menu.menu_detail);
        bundle.putInt(EXTRAS_NAME, R.string.show_detail);
        bundle.putString(EXTRAS_TAG, "___FragmentDetail");
        bundle.putInt(EXTRAS_TYPE, IFragType.DETAIL);
        bundle.putParcelable("PROG", link);

        return bundle;
    }

    /**
     * Carries no EXTRAS_MENU, so onCreateOptionsMenu returns false and no menu is shown.
     */
    public static Intent getFragMyShows(final Context context) {
        final Bundle bundle = new Bundle();
        bundle.putInt(EXTRAS_TYPE, IFragType.MY_SHOWS);
        bundle.putInt(EXTRAS_NAME, R.string.my_shows);
        bundle.putString(EXTRAS_TAG, "___FragmentMyShows");

        return new Intent(context, ActToolbarFrag.class).putExtras(bundle);
    }

    public static Intent getFragSearch(final Context context) {
        final Bundle bundle = new Bundle();
        bundle.putInt(EXTRAS_MENU, R.menu.menu_search);
        bundle.putInt(EXTRAS_NAME, R.string.search_title);
        bundle.putInt(EXTRAS_TYPE, IFragType.SEARCH);
        // The tag is "___FragmentSearch".
        bundle.putString(EXTRAS_TAG, "___" + FragmentSearch.class.getSimpleName());

        return new Intent(context, ActToolbarFrag.class).putExtras(bundle);
    }

    public static Intent getFragAbout(final Context context) {
        final Bundle bundle = new Bundle();
        bundle.putInt(EXTRAS_TYPE, IFragType.ABOUT);
        bundle.putInt(EXTRAS_NAME, R.string.menu_about);
        bundle.putString(EXTRAS_TAG, "___" + FragmentAbout.class.getSimpleName());

        return new Intent(context, ActToolbarFrag.class).putExtras(bundle);
    }

    /* #__________________________________________ LOAD DATA __________________________________________ */

    @Override
    protected void starDataLoad() {
        final FragmentBase fragment = getCurrentFrag();
        if(fragment != null)
            fragment.loadData();
    }

    @Override
    protected void fillView() {}

    /* #__________________________________________ CONTENT ____________________________________________ */

    @Override
    @SuppressWarnings("unchecked")
    protected <T extends FragmentBase> T getCurrentFrag() {
        final String tag = getExtras().getString(EXTRAS_TAG);
        return (T) getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Override
    public void ok() {
        // super runs first, so action is still SUBSCRIBE here; the detail fragment is expected to
        // be the current one.
        super.ok();
        switch (action) {
            case IAfterLogin.SUBSCRIBE:
                final FragmentProgrammeDetail detail = getCurrentFrag();
                detail.showDialog();
                detail.loadData();
                break;
        }
    }

    /* #__________________________________________ EXTRAS _____________________________________________ */

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle extras = getExtras();

        // Both required extras fail fast with an exception when missing.
        final String tag = extras.getString(EXTRAS_TAG, null);
        if(tag == null) throw new IllegalArgumentException("Must have #EXTRAS_TAG");

        final @IFragType int fragType = extras.getInt(EXTRAS_TYPE, Integer.MIN_VALUE);
        if(fragType == Integer.MIN_VALUE) throw new IllegalArgumentException("Must have #EXTRAS_TYPE");

        // Must be set before ok() can open the schedule with it after a login.
        if(extras.containsKey("EXTRAS_B_C")) broadCast = extras.getParcelable("EXTRAS_B_C");

        FragmentBase fragment = getCurrentFrag();

        final FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the restored fragment is found by tag, so no new instance is made; the
        // fragment from getCurrentFrag is still passed to replace below.
        if (fragmentManager.findFragmentByTag(tag) == null) {
            switch (fragType){
                case IFragType.DETAIL:
                    fragment = FragmentProgrammeDetail.newInstance(extras);
                    break;

                case IFragType.MY_SHOWS:
                    // Login starts only on the first creation; after recreation the restored
                    // action takes over and no second login begins.
                    if(isAuthorized())
                        fragment = FragmentUsersPrograms.newInstance();
                    else if(savedInstanceState == null) {
                        action = IAfterLogin.MY_PROGRAMMES;
                        login();
                    }

                    break;

                case IFragType.SEARCH:
                    fragment = FragmentSearch.newInstance();
                    // Search and about keep the toolbar fixed.
                    disabledScrolling();
                    break;

                case IFragType.ABOUT:
                    fragment = FragmentAbout.newInstance();
                    disabledScrolling();
                    break;

                default:
                    throw new IllegalArgumentException("Unknown fragment!!!");
            }
        }

        // Null only for My shows awaiting login, which leaves the container empty until ok() opens
        // a new My shows screen.
        if (fragment != null) {
            fragment.setHasOptionsMenu(true);
            fragmentManager.beginTransaction().replace(R.id.view_swap_content, fragment, tag).commit();
        }

        // A push-opened screen with a "link" extra also starts a detail screen for that link.
        if(extras.containsKey("EXTRAS_F_P") && extras.getBoolean("EXTRAS_F_P", false) && extras.containsKey("link")) {
            final HalLink link = extras.getParcelable("link");
            startActivity(ActToolbarFrag.getFragDetail(this, link));
        }

        showContent();
    }

    /* #__________________________________________ ABSTRACTS __________________________________________ */

    @Override
    protected boolean isHomeButtonEnabled() {
        // Every fragment type shows the up button.
        return true;
    }
}
