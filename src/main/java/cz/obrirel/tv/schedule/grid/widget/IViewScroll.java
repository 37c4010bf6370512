/*
 * Contract for scrolling a view to x, y over a duration.
 */
package cz.obrirel.tv.schedule.grid.widget;

public interface IViewScroll
{

    void scrollTo(int x, int y, int duration);

}
