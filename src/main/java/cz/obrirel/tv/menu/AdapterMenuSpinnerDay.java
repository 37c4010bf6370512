/*
 * Day picker for a spinner: getDays lists each date from two months before today up to fourteen
 * days after it, each with a Czech short day name and a date text formatted for the Prague zone.
 * The constructor selects today, and the collapsed label adds the date text only for days other
 * than yesterday, today and tomorrow.
 */
package cz.obrirel.tv.menu;

import android.content.Context;
import android.view.View;

import cz.obrirel.tv.utils.HelperJoda;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

public final class AdapterMenuSpinnerDay extends AdapterMenuSpinner<AdapterMenu.HolderLeftRight> {
    private static final String TAG = AdapterMenuSpinner.TAG + " " + "AdapterMenuSpinnerDay";

    /**
     * Metoda instance třídy adaptéru zobrazující nabídku úprav rozložení aplikace pro spinner dní
     *
     * @param c instance třídy reprezentace kontextu dané Android komponenty
     */
    public AdapterMenuSpinnerDay(Context c) {
        super(c);

        // getDays stops before today plus 15 days, so the last 15 entries run from today to today
        // plus 14 and index size - 15 is today.
        setSelected(data.size() - 15);
    }

    @Override
    protected List<SpinnerItem> getStaticData(Context c) {
        return getDays(c);
    }

    @Override
    protected HolderLeftRight getHolderDropDown(View root, int type) {
        return new HolderLeftRight(root);
    }

    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);

        // Every row uses the two-text layout, whose right text gets the item's day.
        return IHolder.LEFT_RIGHT;
    }

    @Override
    protected void bindView(SpinnerItem item, HolderLeftRight holder) {
        super.bindView(item, holder);

        holder.right.setText(item.getDay());
    }

    private List<SpinnerItem> getDays(Context context) {
        List<SpinnerItem> out = new ArrayList<>();

        LocalDate now = LocalDate.now();
        // Start of the range; after15 itself is excluded by the loop test.
        LocalDate date = now.minusMonths(2);
        LocalDate after15 = now.plusDays(15);

        // Date text pattern: day of month, dot, space, month, dot, space, long year.
        HelperJoda.IGet[] day = new HelperJoda.IGet[]{
                HelperJoda.EDate.DAY_OF_MONTH, HelperJoda.ESeparator.DOT, HelperJoda.ESeparator.SPACE,
                HelperJoda.EDate.MONTH, HelperJoda.ESeparator.DOT, HelperJoda.ESeparator.SPACE,
                HelperJoda.EDate.YEAR_LONG
        };

        HelperJoda.ETimeZone zone = HelperJoda.ETimeZone.PRAGUE;
        HelperJoda.ELocale locale = HelperJoda.ELocale.CZECH;

        while (date.isBefore(after15)) {
            String val = HelperJoda.format(date, zone, locale, day);

            CharSequence dayName = HelperJoda.day(context, date, zone,
                    locale, new HelperJoda.IGet[]{HelperJoda.EDay.SHORT}
            );

            // Yesterday, today and tomorrow keep their day name as returned; all other days are
            // upper-cased.
            if (!(date.equals(now.minusDays(1)) || date.equals(now) || date.equals(now.plusDays(1)))) {
                dayName = dayName.toString().toUpperCase();
            }

            out.add(new SpinnerItem(
                    dayName,
                    val));

            date = date.plusDays(1);
        }

        return out;
    }

    @Override
    public CharSequence getSelectedItemText() {
        SpinnerItem item = data.get(selected);

        StringBuilder title = new StringBuilder(item.getTitle());
        // idx counts from the end: today gives 15, yesterday 16 and tomorrow 14, which keep the
        // bare title; with 76 items today is index 61, and picking index 59 gives idx 17, so the
        // day text is appended.
        int idx = data.size() - selected;
        if (idx < 0b1110 || idx > 0b10000) {
            title.append(' ').append(item.getDay());
        }

        return title.toString();
    }
}
