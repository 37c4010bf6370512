package cz.obrirel.tv.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;

import cz.obrirel.killswitch.Killswitch;
import cz.obrirel.tv.ApplicationTV;
import cz.obrirel.tv.R;
import cz.obrirel.tv.fragment.FragmentBase;
import cz.obrirel.tv.net.entity.E;
import cz.obrirel.tv.net.entity.EBroadCast;
import cz.obrirel.tv.net.request.Request;
import cz.obrirel.tv.stats.HelperTVStat;
import cz.obrirel.tv.utils.HelperLibAuth;
import cz.obrirel.tv.utils.rx.RX;
import cz.obrirel.tv.widget.ViewSwap;

import java.io.IOException;

import org.joda.time.Instant;
import org.joda.time.Seconds;

/**
 * Base screen using the act_tool layout: toolbar, app bar and a ViewSwap that switches between
 * loading, content, error and empty states.
 */
public abstract class ActivityBase extends AppCompatActivity implements View.OnClickListener {
	protected final static String TAG = "ActivityBase";
	/**
	 * Starts the target as the only activity in a fresh task, so back cannot return to screens
	 * opened earlier.
	 */
	public final static int FLAG_REPLACE = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;

	/**
	 * Common extras
	 */
	public final static String EXTRAS_F_P = "EXTRAS_F_P";
	public final static String EXTRAS_B_C = "EXTRAS_B_C";

	private Instant lastClickErrButton = null;

	protected AppBarLayout appBarLayout;
	protected Toolbar toolbar;
	public ViewSwap root;

	protected EBroadCast broadCast;

	protected boolean hasData;
	protected boolean hasView;
	/**
	 * Predicate checking if user is not authorized or if user is authorized and his profile is not null
	 */
	protected RX.Predicate<ActivityBase> predicateHasUser = activityBase -> (!activityBase.isAuthorized() || activityBase.isAuthorized() && activityBase.getApp().getFetchedUser() != null);
	private boolean user;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Killswitch.init(this, "tvprogram");
		// Subclasses rely on appBarLayout, toolbar and root being set once super.onCreate returns.
		setContentView(R.layout.act_tool);
		appBarLayout = findViewById(R.id.act_tool_appbar);
		toolbar = findViewById(R.id.act_tool_toolbar);
		root = findViewById(R.id.act_tool_viewswap);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if(isAuthorized()) {
			HelperTVStat.setAccount(this, getTVUser().getUser());
		}

		// The error button sits inside root and may be absent. The listener is attached on every
		// resume and cleared in onDestroy.
		final View buttonER = root.findViewById(R.id.vs_er_button);
		if(buttonER != null) {
			buttonER.setOnClickListener(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		final View buttonER = root.findViewById(R.id.vs_er_button);
		if(buttonER != null) {
			buttonER.setOnClickListener(null);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For the back key, the fragment's answer replaces super's result. Without a fragment,
		// onBackPressed runs and super's result is kept.
		boolean handled = super.onKeyDown(keyCode, event);

		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			final FragmentBase fragBase = getCurrentFrag();
			if(fragBase != null) {
				handled = fragBase.backButtonPropagation();
			} else {
				onBackPressed();
			}
		}

		return handled;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Super's result is ignored. Home counts as handled only when a fragment exists and its
		// backButtonPropagation returns true, which then triggers onBackPressed.
		super.onOptionsItemSelected(item);

		final FragmentBase fragBase = getCurrentFrag();
		boolean handled = false;
		if(item.getItemId() == android.R.id.home && fragBase != null) {
			if(fragBase.backButtonPropagation()) {
				onBackPressed();
				handled = true;
			}
		}

		return handled;
	}

	/**
	 * Shows empty state of ER
	 */
	public void showEmpty() {
		// Skips the switch when the state is already shown. The other state methods do the same
		// with their own state.
		if(root.getCurrent() != ViewSwap.IState.EMPTY) root.showEmpty();
	}

	/**
	 * Shows error state of ER
	 */
	public void showError() {
		if(root.getCurrent() != ViewSwap.IState.ERROR)
			root.showError();
	}

	/**
	 * Shows content of ER
	 */
	public void showContent() {
		if(root.getCurrent() != ViewSwap.IState.CONTENT)
			root.showContent();
	}

	/**
	 * Shows loading state of ER
	 */
	public void showLoading() {
		if(root.getCurrent() != ViewSwap.IState.PROGRESS)
			root.showLoading();
	}

	/**
	 * Fills activity view
	 */
	protected abstract void fillView();

	/**
	 * Starts data load
	 */
	protected abstract void starDataLoad();

	/**
	 * Gets current active Fragment in Activity
	 *
	 * @param <T> instance of FragmentBase
	 * @return active Fragment
	 */
	protected abstract <T extends FragmentBase> T getCurrentFrag();

	/**
	 * Gets log TAG of Activity
	 *
	 * @return log TAG
	 */
	protected abstract String getLogTag();

	/**
	 * Gets app instance as @ApplicationTV class
	 *
	 * @return @ApplicationTV
	 * @see ApplicationTV
	 */
	public ApplicationTV getApp() {
		return (ApplicationTV) getApplication();
	}

	/**
	 * Sends request
	 */
	public void sendRequest(Request request) {
		getApp().send(request.getCallback(), request);
	}

	/**
	 * Checks if user is authorized
	 */
	public boolean isAuthorized() {
		return HelperLibAuth.isAuth(this);
	}

	/**
	 * Restart app
	 */
	public void restartApp() {
		// Both request queues are emptied before the restart.
		getApp().rootQueue.clear();
		getApp().queue.clear();
		final Intent i = new Intent(this, ActivityMain.class);
		i.addFlags(FLAG_REPLACE);
		startActivity(i);
	}

	/**
	 * Routes request errors to the activity. When get() yields no activity, only the super
	 * handling runs.
	 */
	protected abstract static class WorkerCallback<T extends E> extends ApplicationTV.WorkerApp<T, ActivityBase> {

		protected WorkerCallback(ActivityBase base) {
			super(base);
		}

		@Override
		public void onClientError(int responseCode) {
			super.onClientError(responseCode);
			final ActivityBase root = get();
			if(root == null) {
				return;
			}

			root.handleClientError(responseCode);
		}

		@Override
		public void onServerError(int responseCode) {
			super.onServerError(responseCode);
			final ActivityBase root = get();
			if(root == null) {
				return;
			}

			root.handleServerError(responseCode);
		}

		@Override
		public void fail(Request<T> request, IOException e) {
			super.fail(request, e);
			final ActivityBase root = get();
			if(root == null) {
				return;
			}

			// Calls showError directly, so an override of handleFail is not reached from here.
			root.showError();
		}
	}

	/**
	 * Handles server errors
	 *
	 * @param response response code
	 */
	public void handleServerError(int response) {
		root.showError();
	}

	/**
	 * Handles client errors
	 *
	 * @param response response code
	 */
	public void handleClientError(int response) {
		showError();
	}

	/**
	 * Handles fail request
	 */
	public void handleFail() {
		showError();
	}

	/**
	 * Gets User from SharedPreferences
	 *
	 * @return @TVUser User object
	 * @see HelperLibAuth.TVUser
	 */
	private HelperLibAuth.TVUser getTVUser() {
		return HelperLibAuth.fromSP(this);
	}

	/**
	 * Get extras from Intent of Activity
	 *
	 * @return Bundle mapped Intent
	 */
	protected Bundle getExtras() {
		return getIntent().getExtras();
	}

	@Override
	public void onClick(View v) {
		final Instant now = Instant.now();
		// lastClickErrButton changes only when a click passes this check.
		if(lastClickErrButton == null || Seconds.secondsBetween(lastClickErrButton, now).isGreaterThan(Seconds.THREE)) {
			/* clicks within 3s of the last one that passed are ignored */
			if(v.getId() == R.id.vs_er_button) {
				recreate();
			}

			lastClickErrButton = now;
		}
	}

	public boolean hasInternetConnection() {
		boolean has;

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager counts as no connection. Any active network counts as a
		// connection.
		NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
		has = activeNetwork != null;

		return has;
	}
}
