/*
 * Runs one-time preference migrations when the stored APP VERSION is below a fixed marker, then
 * saves the marker so later launches skip them. The steps run in order because each reads what the
 * step before it wrote. above200 copies old user data into SZN_USER and channel ids into
 * SELECTED_ID. above302 turns SZN_USER into the current stored user. above316 acts only when
 * isAuth passes.
 */
package cz.obrirel.tv.utils;

import android.content.Context;
import android.os.Bundle;

import cz.obrirel.auth.SznUser;

import java.util.Locale;

/**
 * Migration of stored preferences between app versions
 */
public final class HelperMigration {
	private static final String TAG = "HelperMigration";

	public static void migrate(Context context) {
		final int current = 31200000;
		// Integer.MIN_VALUE when no version was ever saved, so a fresh install runs every step.
		final int last = HelperSharedPref.read(context, "APP", "VERSION", Integer.MIN_VALUE);
		if (current > last) {
			above200(context);
			above302(context);
			above316(context);
			HelperSharedPref.save(context, "APP", "VERSION", current);
		}
	}

	private static void above200(Context context) {
		if (HelperLibAuth.isAuth(context)) {
			final Bundle user = HelperSharedPref.readAll(context, "USER");
			if (!user.isEmpty()) {
				final String email = user.getString("email");
				final String username = user.getString("username");
				final String domain = user.getString("domain");
				final int id = user.getInt("id");

				final Bundle sznUser = new Bundle();
				sznUser.putString("EMAIL", email);
				sznUser.putString("USERNAME", username);
				sznUser.putString("DOMAIN", domain);
				sznUser.putInt("RUS_ID", id);
				HelperSharedPref.save(context, sznUser, "SZN_USER");
			}
		}
		if (!HelperSharedPref.isEmpty(context, "channelsIds") && HelperSharedPref.isEmpty(context, "SELECTED_ID")) {
			final Bundle idd = HelperSharedPref.readAll(context, "channelsIds");
			final Bundle ids = new Bundle();
			// With n keys, keys id0 to id(n-1) are read as ints and saved as longs under ID_0
			// onwards; a missing key reads 0.
			for (int i = 0; i < idd.keySet().size(); i++) {
				final long selectedId = idd.getInt("id" + i);
				ids.putLong("ID_" + i, selectedId);
			}
			HelperSharedPref.save(context, ids, "SELECTED_ID");
		}
	}

	private static void above302(Context context) {
		final Bundle sznUser = HelperSharedPref.readAll(context, "SZN_USER");
		if (HelperLibAuth.isAuth(context) && !sznUser.isEmpty() && sznUser.containsKey("RUS_ID")) {
			HelperLibAuth.migrate(context);
			final String username = String.format(Locale.getDefault(), "%s@%s", sznUser.getString("USERNAME"), sznUser.getString("DOMAIN"));
			final int rusId = sznUser.getInt("RUS_ID");
			HelperLibAuth.toSP(context, new SznUser(username, rusId));
		}
	}

	private static <T extends Context> void above316(T context) {
		if (HelperLibAuth.isAuth(context)) {
			HelperLibAuth.checkVersion316(context);
		}
	}

}
