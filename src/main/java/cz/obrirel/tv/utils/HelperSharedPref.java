/*
 * Wraps Android SharedPreferences so that whole files or single keys can be written, read back,
 * listed and cleared by file name, with every read converted into a Bundle. Writes go through
 * into, which accepts only Boolean, Integer, String, Long and Float, and reads go through
 * putToBundle, which copies the same five types, so any other stored type is invisible to these
 * methods. Each public method looks the file up through getSharedPreferences, and each writer
 * commits with apply; the class itself keeps no copy of the data. Nested classes hold file names
 * and key constants, and SelectedChannels stores an ordered id list as numbered keys.
 */
package cz.obrirel.tv.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.StringDef;

import cz.obrirel.tv.ApplicationTV;
import cz.obrirel.tv.utils.rx.RX;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class HelperSharedPref {

    private static final String TAG = "HelperSharedPref";

    // --------------------------------------------------------------------------------
    // SAVE
    // --------------------------------------------------------------------------------

    public static void save(@NonNull final Context c,
                            @NonNull final Bundle save,
                            @NonNull @IPreferences final String fileName) {
        // Copies every key of the Bundle into one editor, so the whole batch lands in a single
        // apply; values of unsupported types are skipped, and keys already in the file but absent
        // from the Bundle are kept.
        final SharedPreferences.Editor e = getEditor(c, fileName);

        for (final String key : save.keySet()) { into(e, key, save.get(key)); }

        // apply updates the in-memory store at once and writes to disk in the background, so the
        // caller does not wait for disk.
        e.apply();
    }

    public static void save(@NonNull final Context c,
                            @NonNull @IPreferences final String fileName,
                            @NonNull final String key,
                            @NonNull final Object value) {
        // Single-key variant: one editor, one entry, one apply; a value of an unsupported type
        // leaves the file unchanged.
        final SharedPreferences.Editor e = getEditor(c, fileName);

        into(e, key, value);

        e.apply();
    }

    private static SharedPreferences.Editor getEditor(@NonNull final Context c,
                                                      @NonNull @IPreferences final String fileName) {
        return getSharedPreferences(c, fileName).edit();
    }

    private static void into(@NonNull final SharedPreferences.Editor e,
                             @NonNull final String key,
                             final Object v) {
        // The typed put is chosen by the runtime class of v; null and any other type, such as
        // Double or a Set, match no branch and add nothing to the editor.
        if      (v instanceof Boolean)  e.putBoolean(key, (Boolean) v);
        else if (v instanceof Integer)  e.putInt(key, (Integer) v);
        else if (v instanceof String)   e.putString(key, (String) v);
        else if (v instanceof Long)     e.putLong(key, (Long) v);
        else if (v instanceof Float)    e.putFloat(key, (Float) v);
    }

    // --------------------------------------------------------------------------------
    // READ
    // --------------------------------------------------------------------------------

    public static <T> T read(@NonNull final Context c,
                             @NonNull @IPreferences final String fileName,
                             @NonNull final String key) {
        // Returns null when the key is absent or holds a type readAll does not copy; the cast is
        // unchecked, so a wrong T only shows up where the caller uses the result.
        return (T) readAll(c, fileName).get(key);
    }

    public static <T> T read(@NonNull final Context c,
                             @NonNull @IPreferences final String fileName,
                             @NonNull final String key,
                             @NonNull final T def) {
        try {
            final Bundle b = readAll(c, fileName);
            // containsKey alone decides between the stored value and def, because readAll never
            // puts a null value into the Bundle.
            return (T) (b.containsKey(key) ? b.get(key) : def);
        }
        catch (ClassCastException e) { Log.e(TAG, "read: ", e); }

        return def;
    }

    public static Bundle read(@NonNull final Context c,
                              @NonNull @IPreferences final String fileName,
                              @NonNull final Set<String> requested) {
        // Only the requested keys are copied; a key absent from the file gives null from sp.get,
        // which putToBundle ignores, so it is left out of the result rather than stored as null.
        final Bundle    result      = new Bundle();
        final Bundle    sp          = readAll(c, fileName);

        for (String k : requested) {
            putToBundle(result, k, sp.get(k));
        }

        return result;
    }

    public static Bundle readAll(@NonNull final Context c,
                                 @NonNull @IPreferences final String fileName) {
        final Bundle result = new Bundle();

        // Reads every entry through getAll and copies each by type; a String set stored in the
        // same file matches no branch and is dropped, and an empty file gives an empty Bundle.
        for (final Map.Entry<String, ?> e : getSharedPreferences(c, fileName).getAll().entrySet()) {
            putToBundle(result, e.getKey(), e.getValue());
        }

        return result;
    }

    // --------------------------------------------------------------------------------
    // REMOVE
    // --------------------------------------------------------------------------------

    public static boolean remove(@NonNull final Context c,
                                 @NonNull @IPreferences final String fileName,
                                 @NonNull final String key) {
        final SharedPreferences     sp  = getSharedPreferences(c, fileName);
        final SharedPreferences.Editor  e   = sp.edit();

        e.remove(key);
        e.apply();

        // Reports whether the file still holds the key after the edit; because apply has already
        // updated the in-memory store, removing a key that was never present returns false.
        return sp.contains(key);
    }

    public static void removeAll(@NonNull final Context c,
                                 @NonNull @IPreferences final String fileName) {
        final SharedPreferences                     sp      = getSharedPreferences(c, fileName);
        // Every key present now is queued for removal and all removals go out in one apply; an
        // empty file gives an empty loop.
        final Set<String>                           keys    = sp.getAll().keySet();
        final SharedPreferences.Editor              e       = sp.edit();

        for (final String k : keys) {
            e.remove(k);
        }

        e.apply();
    }

    // --------------------------------------------------------------------------------
    // OTHER
    // --------------------------------------------------------------------------------

    public static boolean isEmpty(@NonNull final Context c,
                                  @NonNull @IPreferences final String fileName) {
        // True only when getAll finds no entries at all, including types the read methods skip.
        return getSharedPreferences(c, fileName).getAll().isEmpty();
    }

    // --------------------------------------------------------------------------------
    // PRIVATE
    // --------------------------------------------------------------------------------

    private static SharedPreferences getSharedPreferences(@NonNull final Context c,
                                                          @NonNull @IPreferences final String fileName) {
        // MODE_PRIVATE keeps the file readable only by this app; fileName is used unchanged as the
        // preferences file name, so each IPreferences value is a separate file.
        return c.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    private static void putToBundle(@NonNull final Bundle   b,
                                    @NonNull final String   key,
                                    final Object            value) {
        // Mirror of into for reading: each of the five types is unboxed into the matching Bundle
        // put, and null or any other type is skipped.
        if      (value instanceof Boolean)  b.putBoolean(key, (boolean) value);
        else if (value instanceof Integer)  b.putInt(key, (int) value);
        else if (value instanceof String)   b.putString(key, (String) value);
        else if (value instanceof Long)     b.putLong(key, (long) value);
        else if (value instanceof Float)    b.putFloat(key, (float) value);
    }

    // --------------------------------------------------------------------------------
    // NESTED
    // --------------------------------------------------------------------------------

    @StringDef(value = {
            IPreferences.APP,
            IPreferences.USER,
            IPreferences.CHANNELS_IDS,
            IPreferences.SETTING,
            IPreferences.SZN_USER,
            IPreferences.SZN_USER_701_PLUS,
            IPreferences.SELECTED_ID,
    })
    public @interface IPreferences {

        // The @StringDef above lets lint flag any fileName argument that is not one of these
        // constants; each string is used directly as a preferences file name.
        String APP          = "APP";

        /**
         * {@link UserKeys} as key.
         */
        @Deprecated
        String USER         = "USER";

        @Deprecated
        String SZN_USER     = "SZN_USER";

        String SELECTED_ID     = "SELECTED_ID";

        String SZN_USER_701_PLUS = "SznUser701Plus";

        @Deprecated
        String CHANNELS_IDS = "channelsIds";

        @Deprecated
        String SETTING      = "SETTING";
    }

    public static final class App {

        public static final String VERSION          = "VERSION";
        public static final String RESTART          = "RESTART";
        public static final String IS_LOGGED        = "IS_LOGGED";
        public static final String SCHEDULE_TYPE    = "SCHEDULE_TYPE";
        public static final String FCM_TOKEN        = "FCM_TOKEN";

        @Deprecated
        public static final String GCM_TOKEN        = "GCM_TOKEN";

        public static final String LOGIN_SHARED     = "LOGIN_SHARED";

        private App() { }
    }

    public static final class SznUser701Plus {

        public static final String USER             = "user";

        public static final String ACCOUNT_ID       = "accountId";
        public static final String ACCOUNT_NAME     = "accountName";
        public static final String ACCOUNT_TYPE     = "accountType";

        private SznUser701Plus() { }
    }

    public static final class SelectedChannels {

        /**
         * Prefix of the numbered keys in the SELECTED_ID file: the id at list position n is stored
         * under ID_ followed by n.
         */
        public static final String ID = "ID_";

        /**
         * Holds only the subscription from the latest bundleToIds call, which dispose acts on.
         */
        private static Disposable disposable;

        private SelectedChannels() { }

        // --------------------------------------------------------------------------------
        // PUBLIC
        // --------------------------------------------------------------------------------

        public static void save(@NonNull final Context c, @NonNull final List<Long> ids) {
            // Clearing first matters because keys are numbered by position: saving [5, 7] over an
            // earlier [1, 2, 3] would otherwise leave ID_2=3 behind, and bundleToIds would read
            // back [5, 7, 3].
            HelperSharedPref.removeAll(c, IPreferences.SELECTED_ID);
            HelperSharedPref.save(c, idsToBundle(ids), IPreferences.SELECTED_ID);
        }

        public static List<Long> bundleToIds(@NonNull final Context c) {
            final List<Long>	result	= new ArrayList<>();
            final Bundle        bundle  = HelperSharedPref.readAll(c, IPreferences.SELECTED_ID);

            // rxToList subscribes without any scheduler, so the chain runs synchronously here and
            // result is already filled when the emptiness check below runs.
            disposable = rxToList(bundle, result);

            // Pokud nebyl nalezen žádný kanál obnovíme výchozí výběr ze souboru s konfigurací.
            if (result.isEmpty() && ApplicationTV.root != null) {
                result.addAll(ApplicationTV.root.defaultConfig.getIds());
            }

            return result;
        }

        public static void dispose() {
            // Does nothing when bundleToIds has not run yet or the last subscription is already
            // disposed.
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
        }

        public static Bundle idsToBundle(@NonNull final List<Long> ids) {
            final Bundle result = new Bundle();

            // Keys take each id's position from zipWithIndex. For [5, 7, 5] this gives ID_0=5, ID_1=7
            // and ID_2=5.
            RX.foreach(RX.zipWithIndex(ids), in -> result.putLong(String.format("%s%s", ID, in._1), in._2));

            return result;
        }

        // --------------------------------------------------------------------------------
        // PRIVATE
        // --------------------------------------------------------------------------------

        private static Disposable rxToList(@NonNull final Bundle bundle,
                                           @NonNull final List<Long> resultList) {
            // Emits 0, 1, 2 and so on up to the number of keys, turns each into ID_n and reads
            // that long; a missing key yields Long.MIN_VALUE, which the id >= 0 filter drops along
            // with any stored negative id. For ID_0=5, ID_1=7 this gives [5, 7]; if only ID_0 and
            // ID_2 existed, size 2 would read ID_0 and ID_1, so ID_2 is never read. Locale.ROOT
            // keeps the digits ASCII, matching the keys idsToBundle writes with %s.
            return Observable
                    .<Integer, Integer>generate(() -> 0, (n, o) -> { o.onNext(n); return n + 1; })
                    .take(bundle.size())
                    .map(i -> String.format(Locale.ROOT, "%s%d", ID, i))
                    .map(key -> bundle.getLong(key, Long.MIN_VALUE))
                    .filter(id -> id >= 0)
                    .subscribe(resultList::add);
        }
    }

    @Deprecated
    public final class DefaultConfigKeys {

        public static final String              ID          = "id";

        private DefaultConfigKeys() { }
    }

    @Deprecated
    public static final class Notification {

        public static final String TOKEN = "TOKEN";

        private Notification() { }
    }

    @Deprecated
    public static final class SznUser {

        public static final String RUS_ID = "RUS_ID";
        public static final String DOMAIN = "DOMAIN";
        public static final String USERNAME = "USERNAME";
        public static final String EMAIL = "EMAIL";

        private SznUser() { }
    }

    /**
     * OBSOLETE
     */
    @Deprecated
    public static final class Setting {

        public static final String CHANGED = "CHANGED";

        private Setting() { }
    }

    @Deprecated
    public static final class Login {

        public static final String LOGIN    = "LOGIN";

        private Login() { }
    }

    @Deprecated
    public final class UserKeys {

        public static final String ID = "id";
        public static final String DOMAIN = "domain";
        public static final String USERNAME = "username";
        public static final String EMAIL = "email";

        private UserKeys() { }
    }

    public static final class Bool {
        public static final int NEUTRAL = 0;
        public static final int TRUE    = Integer.MAX_VALUE;
        public static final int FALSE   = Integer.MIN_VALUE;
    }

    public static final class Schedule {
        public static final int COLUMN  = 0,
                GRID    = 1;
    }

    private HelperSharedPref() { }
}
