/*
 * Keeps the selected channel ids for the settings screen and resolves them against the current
 * broadcast, which must be set before any id list is loaded or channels are read. Every change to
 * the list posts a code to changeIds: the index of an appended id, 0 after loading defaults, or
 * Integer.MIN_VALUE when no single position applies. fetchUser reports the result of a user fetch
 * through fetchState.
 */
package cz.obrirel.tv.setting.viewmodel;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import cz.obrirel.tv.ApplicationTV;
import cz.obrirel.tv.net.entity.EBroadCast;
import cz.obrirel.tv.net.entity.EChannel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SettingViewModel extends ViewModel {
    private static final String TAG = SettingViewModel.class.getSimpleName();
    private List<Long> selectedIds;
    private EBroadCast broadcast;
    public final MutableLiveData<Integer> changeIds = new MutableLiveData<>();
    public final MutableLiveData<Boolean> fetchState = new MutableLiveData<>();
    /**
     * Set only by settingChange and setDefaultChannels, and never reset here.
     */
    private boolean change;
    private String query;
    private FetchUser fetchUser;

    public List<Long> getIds() {
        return this.selectedIds;
    }

    public EBroadCast getBroadcast() {
        return this.broadcast;
    }

    public void setBroadcast(EBroadCast broadcast) {
        this.broadcast = broadcast;
    }

    public boolean isChange() {
        return change;
    }

    public void settingChange() {
        this.change = true;
    }

    public List<EChannel> getChannels() {
        return getChannelsByIds(selectedIds);
    }

    public List<EChannel> getChannelsByIds(List<Long> ids) {
        return broadcast.getByIds(ids);
    }

    public void setDefaultChannels() {
        change = true;
        // Defaults are filtered like any other list, so ids with no channel in the broadcast are
        // dropped.
        this.selectedIds = filterIdsForExistingChannels(ApplicationTV.root.defaultConfig.getIds());

        this.changeIds.setValue(0);
    }

    public void fetchUser(ApplicationTV context) {
        this.fetchUser = new FetchUser(this);
        context.fetchUser(fetchUser);
    }

    public void removeId(Long id) {
        // The argument is a boxed Long, so this removes the first equal element, not the element
        // at an index.
        this.selectedIds.remove(id);
        this.changeIds.setValue(Integer.MIN_VALUE);
    }

    public void addId(Long id) {
        this.selectedIds.add(id);
        // Posts the index of the new last element; for example, 2 when the list grows from two ids
        // to three.
        this.changeIds.setValue(this.selectedIds.size() - 1);
    }

    public void setIds(List<Long> ids) {
        this.selectedIds = filterIdsForExistingChannels(ids);
        this.changeIds.setValue(Integer.MIN_VALUE);
    }

    /**
     * Keeps only the ids that broadcast.getByIds resolves to a channel, in the order the channels
     * come back; for example, ids [5, 99] with no channel 99 give [5].
     */
    private List<Long> filterIdsForExistingChannels(List<Long> ids) {
        List<EChannel> channels = new ArrayList<>(getChannelsByIds(ids));
        List<Long> channelIds = new ArrayList<>();
        for (int i = 0; i < channels.size(); i++) {
            channelIds.add(channels.get(i).id);
        }
        return channelIds;

    }

    public String getQuery() {
        return this.query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public boolean hasQuery() {
        return !TextUtils.isEmpty(query);
    }

    public boolean isInit() {
        return selectedIds != null;
    }

    /**
     * Holds the view model weakly so that a pending fetch does not keep it reachable, and results
     * that arrive after it is collected are ignored. LiveData.setValue requires the main thread,
     * so ok and ko must be called there.
     */
    private static class FetchUser implements ApplicationTV.IUser {
        private final WeakReference<SettingViewModel> ctx;

        public FetchUser(SettingViewModel ctx) {
            this.ctx = new WeakReference<>(ctx);
        }

        @Override
        public void ok() {
            SettingViewModel lCtx = this.ctx.get();
            if (lCtx != null) {
                lCtx.fetchState.setValue(true);
            }
        }

        @Override
        public void ko() {
            final SettingViewModel lCtx = this.ctx.get();
            if (lCtx != null)
                lCtx.fetchState.setValue(false);
        }
    }
}
