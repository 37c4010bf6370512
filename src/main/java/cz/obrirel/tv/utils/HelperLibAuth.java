/*
 * Wraps the auth library for the app: launching login, logging out, authorizing an OkHttp client
 * and keeping the signed-in user in shared preferences. The signed-in user lives in the
 * "SznUser701Plus" store, which toSP writes and TVUser reads back, and isAuth, getUser and
 * authClient all depend on that record being valid. Logout removes the library account when a
 * valid user is stored, then clears that store and the older user stores; the ActivityBase
 * overload then restarts the app. Other methods check for leftovers in older stores, migrate
 * tokens and sign in with an account shared by other apps.
 */
package cz.obrirel.tv.utils;

import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cz.obrirel.auth.LoginActivityExtras;
import cz.obrirel.auth.SznAccountManager;
import cz.obrirel.auth.SznAuthMethod;
import cz.obrirel.auth.SznLoginStats;
import cz.obrirel.auth.SznUser;
import cz.obrirel.auth.app.SznAccountActivity;
import cz.obrirel.tv.activity.ActivityBase;
import cz.obrirel.tv.schedule.ActSchedule;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import okhttp3.OkHttpClient;

@SuppressWarnings("WeakerAccess")
public final class HelperLibAuth {

	/**
	 * The same scope goes to the login screen and to client authorization.
	 */
	public static final String SCOPE = "r:tvprogram";
	private static final String TAG = "___HelperLibAuth";
	@SuppressWarnings("SpellCheckingInspection")
	private static final String SZN_LOGIN_STATS_SOURCE = "tvprogram_app";

	private HelperLibAuth() {
	}

	/**
	 *  launch log in ui
	 */
	public static void login(final ActivityBase base, final String source) {
		get(base).login(base, new LoginActivityExtras(SCOPE, new SznLoginStats(SZN_LOGIN_STATS_SOURCE, source), "accountDatabase"
				, "", "", "", null, SznAccountActivity.ThemeMode.Light,""));
	}

	/**
	 * Differs from the overload above only by passing account where that one passes an empty
	 * string.
	 */
	public static void login(final ActivityBase base, final String account, final String source) {
		get(base).login(base, new LoginActivityExtras(SCOPE, new SznLoginStats(SZN_LOGIN_STATS_SOURCE, source), "accountDatabase"
				, account, "", "", null, SznAccountActivity.ThemeMode.Light,""));
	}


	@NonNull
	private static SznAccountManager get(@NonNull Context base) {
		// Gets the library's shared manager from the application context; the cast requires
		// getApplicationContext to return an Application.
		return SznAccountManager.Companion.getInstance((Application) base.getApplicationContext(), AuthProxy.getCompatibilityCheck());
	}


	/**
	 *  logout currently logged user
	 */
	public static void logout(final ActivityBase ctx) {
		// The app restarts when logout completes, and also on error, as logout has cleared the
		// stored user data either way.
		logout(ctx.getBaseContext()).subscribe(new CompletableObserver() {
			@Override
			public void onSubscribe(Disposable d) {
			}

			@Override
			public void onComplete() {
				// Deregistered once the account is gone, so the request can't race its removal.
				ctx.getApp().pushNotificationDeregistration();
				ctx.restartApp();
			}

			@Override
			public void onError(Throwable e) {
				ctx.restartApp();
			}
		});
	}

	/**
	 *  logout currently logged user
	 * @see io.reactivex.Completable
	 */
	public static Completable logout(@NonNull Context base) {
		final TVUser saved = fromSP(base);
		Completable startWith;
		// A library account is removed only when a valid user is stored; removal runs on the io
		// scheduler and reports on the main thread.
		if (saved.isValid() && saved.getUser() != null) {
			startWith = AuthProxy.getInstance(base).removeAccount(saved.getUser()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
		} else {
			// With nothing to remove, this Completable completes at once; the callable's false
			// result is ignored.
			startWith = Completable.fromCallable(() -> false);
		}

		// doFinally runs after completion, error or disposal, so the stores below are cleared in
		// every case. The returned Completable is cold, so none of this happens until something
		// subscribes.
		return startWith.doFinally(() -> {
			// Integer.MIN_VALUE is not the Integer.MAX_VALUE that isAccountRemoved looks for, and
			// the stores checkPrefs reads are cleared below, so isAccountRemoved reports false
			// right after logout.
			HelperSharedPref.save(base, "APP", "IS_LOGGED", Integer.MIN_VALUE);
			HelperSharedPref.removeAll(base, "SZN_USER");
			HelperSharedPref.removeAll(base, "USER");
			HelperSharedPref.removeAll(base, "SELECTED_ID");
			HelperSharedPref.removeAll(base, "SznUser701Plus");
		});
	}

	public static TVUser fromSP(@NonNull Context base) {
		return TVUser.fromSP(base);
	}

	/**
	 *  add client parameters and auth params to the <var>client</var>
	 */
	@NonNull
	public static OkHttpClient authClient(@NonNull Context context, @NonNull OkHttpClient client) {
		// The user comes from the stored TVUser and is null when that record is invalid.
		return get(context).authorizeHttpClient(client, loadSznUser(context), SCOPE, SznAuthMethod.DsCookie);
	}

	/**
	 *  load user from shared prefs (used for network comunication)
	 */
	@Nullable
	private static SznUser loadSznUser(@NonNull Context context) {
		return loadTVUser(context).getUser();
	}

	@NonNull
	private static TVUser loadTVUser(Context base) {
		return TVUser.fromSP(base);
	}
	/**
	 *  save user to shared prefs for logged user
	 * @see #fromSP(Context)
	 */
	@NonNull
	public static TVUser toSP(@NonNull Context context, @NonNull SznUser user) {
		HelperSharedPref.removeAll(context, "SELECTED_ID");
		return TVUser.saveSP(context, user);
	}

	/**
	 *  check if user has account
	 */
	public static boolean isAuth(@NonNull Context base) {
		// True only if an account exists, either in the system AccountManager under type
		// "cz.tvprogram" or in the library, and the stored user record is valid.
		final boolean accounts = AccountManager.get(base).getAccountsByType("cz.tvprogram").length != 0;
		final boolean newAccounts = getAccounts(base).size() != 0;
		return (accounts || newAccounts) && loadTVUser(base).isValid();
	}

	/**
	 *  obtain all accounts created with this library
	 */
	@NonNull
	public static List<SznUser> getAccounts(@NonNull Context base) {
		return AuthProxy.getInstance(base).getAccounts();
	}

	public static boolean isAccountRemoved(@NonNull Context context) {
		// True when the user is not authenticated but traces of a sign-in remain: one of the user
		// stores is non-empty, or IS_LOGGED holds Integer.MAX_VALUE.
		return !isAuth(context) && (checkPrefs(context)
				|| HelperSharedPref.read(context, "APP", "IS_LOGGED", HelperSharedPref.Bool.NEUTRAL).intValue()  == Integer.MAX_VALUE);
	}

	public static boolean checkPrefs(@NonNull Context context) {
		return !HelperSharedPref.isEmpty(context, "SZN_USER")
				|| !HelperSharedPref.isEmpty(context, "USER")
				|| !HelperSharedPref.isEmpty(context, "SznUser701Plus");
	}

	public static <T extends Context> String migrate(@NonNull T base) {
		String userTokens = null;
		try {
			// get(0) throws when there are no accounts; the catch then starts a logout without an
			// observer and returns null. Otherwise this call blocks until the token arrives from
			// the io scheduler.
			SznUser sznUser = getAccounts(base).get(0);
			userTokens = AuthProxy.getInstance(base).getRefreshToken(sznUser).subscribeOn(Schedulers.io()).blockingGet();
		} catch (Exception e) {
			logout(base).subscribe();
		}
		return userTokens;
	}

	public static <T extends Context> void checkVersion316(@NonNull T base) {
		SznUser sznUser = loadSznUser(base);
		// Blocks until the library reports the account version, then invalidates the stored user's
		// access token.
		int version = AuthProxy.getInstance(base).getAccountVersion(sznUser).observeOn(Schedulers.io()).blockingGet();
		AuthProxy.getInstance(base).invalidateAccessToken(sznUser);
	}

	/**
	 *  sign in with an account shared by another app (the library's default one, else the first),
	 *  once and only when nobody is signed in here
	 */
	public static void loginFromSharedAccount(ActSchedule actSchedule) {
		// The flag is saved before the checks, so it is set even when the method returns early.
		HelperSharedPref.save(actSchedule, "APP", "LOGIN_SHARED", true);
		final List<SznUser> accounts = getAccounts(actSchedule);
		// Leaves an existing sign-in alone and does nothing when no shared accounts exist.
		if (fromSP(actSchedule).isValid() || accounts.isEmpty()) {
			return;
		}
		final SznUser defaultAccount = AuthProxy.getInstance(actSchedule).getDefaultAccount();
		actSchedule.onUserLoggedIn(defaultAccount != null ? defaultAccount : accounts.get(0), new Bundle());
	}

	/**
	 * Daily account wrapper for new library
	 * store important informations from logged user, like account name or id
	 *
	 * @see SznUser
	 */
	@SuppressWarnings("WeakerAccess")
	public static final class TVUser {

		private final SznUser user;
		/**
		 * Stays true unless the preference constructor finds no usable account data.
		 */
		private boolean valid = true;

		private TVUser(@NonNull Context base) {
			final Bundle bundle = HelperSharedPref.readAll(base, "SznUser701Plus");

			final String accountName = bundle.getString("accountName");
			// The data counts as usable only with a non-zero accountId and a non-null accountName;
			// otherwise user is null and valid is false.
			final boolean checkValidity = bundle.getInt("accountId") != 0 && accountName != null;
			if (checkValidity) {
				user = new SznUser(bundle.getString("accountName"), bundle.getInt("accountId"));
			} else {
				user = null;
				valid = false;
			}
		}

		private TVUser(@NonNull SznUser user) {
			this.user = user;
		}

		private static TVUser saveSP(@NonNull Context base, @NonNull SznUser user) {
			final Bundle bundle = new Bundle();

			// The parcelable copy is written too, though the reading constructor uses only the
			// name and id.
			bundle.putParcelable("user", user);
			bundle.putString("accountName", user.getAccountName());
			bundle.putInt("accountId", user.getUserId());

			HelperSharedPref.save(base, bundle, "SznUser701Plus");
			return new TVUser(user);
		}

		/**
		 * @see #saveSP(Context, SznUser)
		 */
		private static TVUser fromSP(@NonNull Context base) {
			return new TVUser(base);
		}

		@Nullable
		public SznUser getUser() {
			// Null whenever isValid is false.
			return isValid() ? user : null;
		}

		public boolean isValid() {
			return valid;
		}

		@Override
		public String toString() {
			return "TVUser{" + "user=" + user + '}';
		}
	}


}
