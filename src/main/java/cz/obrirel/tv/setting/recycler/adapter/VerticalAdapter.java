package cz.obrirel.tv.setting.recycler.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import cz.obrirel.tv.R;
import cz.obrirel.tv.net.entity.EBroadCast;
import cz.obrirel.tv.net.entity.EChannel;
import cz.obrirel.tv.net.entity.EChannelType;
import cz.obrirel.tv.setting.SettingChannelsAct;
import cz.obrirel.tv.setting.recycler.holder.VerticalHolder;
import cz.obrirel.tv.utils.HelperSize;
import cz.obrirel.tv.utils.rx.RX;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Show group of items. Horizontal recycler for each group and the
 * horizontal recyclers are inside one meta vertical recycler.
 */
public class VerticalAdapter
        extends SettingAdapter<VerticalHolder, EChannelType> {
    // contect
    private final SettingChannelsAct ctx;

    // channel data for current broadcast
    private final EBroadCast data;

    // prediate
    private RX.Predicate<EChannel> predicate;

    /**
     * @param ctx ctx activity we belong to
     */
    public VerticalAdapter(SettingChannelsAct ctx) {
        // Until a query is set, every channel passes.
        predicate = (what) -> true;
        this.ctx = ctx;

        data = ctx.getBroadcast();
        // Copied into the adapter's own list.
        this.replaceData(new ArrayList<>(data.types));
    }

    @Override
    protected VerticalHolder getNewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new VerticalHolder(inflater.inflate(R.layout.setting_channels_row, parent, false));
    }

    @Override
    protected void bindHolder(VerticalHolder holder, EChannelType data) {
        // filter id to not draw the selectd
        List<Long> ids = ctx.getIds();
        // Drops channels already in the top row, so a channel is shown either there or in its
        // group, never in both.
        List<Long> toDraw = RX.filter(data.channels, (id) -> !ids.contains(id));

        // inner
        HorizontalAdapter adapter = new HorizontalAdapter(false);

        // data for the horizontal recycler
        List<EChannel> horizontal = this.data.getByIds(toDraw);

        // The name filter runs after the selection filter, on channels that are not selected.
        horizontal = RX.filter(horizontal, predicate);

        adapter.replaceData(horizontal);
        holder.rv.setAdapter(adapter);
        // label
        holder.label.setText(data.name);

        // on inner event bubble the event up
        adapter.setCBClick(cb.get());

        // adjust the height not to have empty vertical recyclers
        int height = 0;
        // A group with no visible channels gets height 0, so empty rows take no space.
        if (adapter.getItemCount() != 0) {
            height = HelperSize.dimensionPixelSize(ctx, R.dimen.settings_row);
        }

        holder.itemView.getLayoutParams().height = height;
    }

    /**
     * Filter out the inner with name.
     *
     * @param query filter query
     */
    public void setFilterQuery(String query) {
        // we need to be a bit flexible with query regarding diacritics
        Pattern pat = Pattern.compile(Pattern.quote(normalize(query)), Pattern.CASE_INSENSITIVE);
        this.predicate = ((what) -> pat.matcher(normalize(what.name)).find());
    }

    private String normalize(String str) {
        Pattern diacriticMarks = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
        // NFD splits accented letters into a base letter plus combining marks, and the marks are
        // then removed.
        return diacriticMarks
                .matcher(Normalizer.normalize(str, Normalizer.Form.NFD))
                .replaceAll("");
    }
}
