package cz.obrirel.tv.menu;

import android.content.Context;
import android.view.View;

import cz.obrirel.tv.net.entity.EChannelType;

import java.util.ArrayList;
import java.util.List;

public final class AdapterMenuSpinnerType extends AdapterMenuSpinner<AdapterMenu.HolderLeft> {
    private static final String TAG = AdapterMenuSpinner.TAG + " " + "AdapterMenuSpinnerType";

    /**
     * Metoda instance třídy adaptéru zobrazující nabídku úprav rozložení aplikace pro spinner typu
     * vysílání
     *
     * @param channelsType kolekce objektů reprezentující typy vysílání
     */
    public AdapterMenuSpinnerType(List<EChannelType> channelsType) {
        // A null context is fine because getStaticData here ignores it. The empty list it returns
        // is replaced right below.
        super(null);

        data = getChannelsType(channelsType);

        // Hned na začátku je defaultní výběr
        setSelected(0);
    }

    @Override
    protected HolderLeft getHolderDropDown(View root, int type) {
        return new HolderLeft(root);
    }

    @Override
    protected List<SpinnerItem> getStaticData(Context context) {
        // refill therefore empties the channel types; they come only from the constructor.
        return new ArrayList<>();
    }

    private List<SpinnerItem> getChannelsType(List<EChannelType> channelsType) {
        List<SpinnerItem> data = new ArrayList<>();

        for (EChannelType type : channelsType) {
            // Items start unselected and setSelected(0) then marks the first. With no types
            // nothing is selected.
            data.add(new SpinnerItem(type.name, false));
        }

        return data;
    }
}
