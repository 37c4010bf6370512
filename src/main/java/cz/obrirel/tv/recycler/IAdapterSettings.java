/*
 * Callbacks that an AdapterObserver queries and notifies when the adapter changes.
 */
package cz.obrirel.tv.recycler;

public interface IAdapterSettings
{
  String getLogTag();

  int getCount();

  int getIndex();

  void empty(final int index);

  void swapItems();
}
