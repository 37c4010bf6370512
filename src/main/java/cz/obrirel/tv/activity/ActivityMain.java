/*
 * Acts as the entry screen: it hides the toolbar, shows the content state and starts loading,
 * which registers for push notifications and sends a broadcast request. When the request succeeds,
 * CallbackBroadcast stores the result in broadCast and calls fillView, which opens the schedule
 * screen with it; errors go to the base class handlers, which switch to the error state.
 */
package cz.obrirel.tv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import cz.obrirel.tv.fragment.FragmentBase;
import cz.obrirel.tv.net.entity.EBroadCast;
import cz.obrirel.tv.net.request.Request;
import cz.obrirel.tv.net.request.RequestBroadcast;
import cz.obrirel.tv.schedule.ActSchedule;

import java.io.IOException;

public final class ActivityMain extends ActivityBase {
	private final static String TAG = String.format("%s %s", ActivityBase.TAG, "ActivityMain");

	public static final String LOGIN_USER_NAME = "login_user_name";

	@Override
	protected void onCreate(@Nullable final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		toolbar.setVisibility(View.GONE);
		showContent();
		starDataLoad();
	}

	@Override
	protected void starDataLoad() {
		getApp().pushNotificationRegistration();
		sendRequest(new RequestBroadcast(new CallbackBroadcast(this), this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void fillView() {
		// get intent with all parcelable data
		Intent intent = ActSchedule.getIntent(ActivityMain.this, broadCast);
		// update bundledData
		Bundle bundleParcel = intent.getExtras();
		Bundle bundleActivity = getIntent().getExtras(); //this is original bundle
		// The user name is carried over only when this activity was started with it; otherwise the
		// schedule extras go on unchanged.
		if(bundleActivity != null) {
			// check if activity contains LOGIN_USER_NAME
			if(bundleActivity.containsKey(LOGIN_USER_NAME)) {
				// put all available data and add LOGIN_USER_NAME
				bundleParcel.putString(LOGIN_USER_NAME, bundleActivity.getString(LOGIN_USER_NAME));
			}
		}
		// Intent.getExtras returns a copy, so the bundle with the added user name has to be put
		// back for it to reach the started screen.
		intent.putExtras(bundleParcel);
		startActivity(intent);
	}

	@Override
	protected String getLogTag() {
		return TAG;
	}

	/**
	 * Returning null makes the base onKeyDown call onBackPressed for the back key, and leaves the
	 * toolbar home item unhandled.
	 */
	@Override
	protected FragmentBase getCurrentFrag() {
		return null;
	}

	private static class CallbackBroadcast extends WorkerCallback<EBroadCast> {

		CallbackBroadcast(ActivityMain base) {
			super(base);
		}

		@Override
		public void fail(Request<EBroadCast> request, IOException e) {
			super.fail(request, e);
		}

		@Override
		public void onSuccess(EBroadCast o) {
			super.onSuccess(o);

			// The cast holds because the constructor accepts only an ActivityMain; a null result
			// means there is no activity left to update.
			final ActivityMain root = (ActivityMain) get();
			if(root == null) {
				return;
			}

			root.broadCast = o;
			root.fillView();
		}

		@Override
		public void onServerError(int responseCode) {
			super.onServerError(responseCode);
		}

		@Override
		public void onClientError(int responseCode) {
			super.onClientError(responseCode);
		}
	}
}
