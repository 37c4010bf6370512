/*
 * Single-method callback that hands a clicked item's data to the listener.
 */
package cz.obrirel.tv.recycler;

public interface IClick<T>
{
  void itemClick(final T itemData);
}
