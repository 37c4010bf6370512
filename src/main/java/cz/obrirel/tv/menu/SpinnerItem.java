package cz.obrirel.tv.menu;

/**
 * Položka nabídky spinneru: titulek, u dní navíc datum, a příznak výběru.
 */
public final class SpinnerItem {

    private final CharSequence title;
    private final String day;
    private boolean selected;

    /**
     * Položka dne: titulek je název dne, day je datum zobrazené vpravo.
     */
    public SpinnerItem(CharSequence title, String day) {
        this.title = title;
        this.day = day;
    }

    /**
     * Položka bez data (typ vysílání).
     */
    public SpinnerItem(String title, boolean selected) {
        this.title = title;
        this.day = null;
        this.selected = selected;
    }

    public CharSequence getTitle() {
        return title;
    }

    public String getDay() {
        return day;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
