/*
 * Watches a RecyclerView adapter and forwards two events to an IAdapterSettings that is held only
 * weakly, so the observer never keeps it alive. After a range removal it reads the current count
 * and, if that is zero, passes the settings' own index back through empty(index). After a move it
 * asks the settings to swap items. Once the settings object has been collected, each lookup falls
 * back to a sentinel value or does nothing.
 */
package cz.obrirel.tv.recycler;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

public final class AdapterObserver extends RecyclerView.AdapterDataObserver // NOSONAR
{
  private static final String TAG = "___AdapterObserver";

  private final WeakReference<IAdapterSettings> cb;

  public AdapterObserver(final IAdapterSettings settings)
  {
    cb = new WeakReference<>(settings);
  }

  @Override
  public void onItemRangeRemoved(final int positionStart, final int itemCount)
  {
    super.onItemRangeRemoved(positionStart, itemCount);

    // If the settings object is gone, getCount returns Integer.MIN_VALUE, which is not zero, so no
    // empty call is made.
    if (empty())
    {
      empty(getIndex());
    }
  }

  @Override
  public void onItemRangeMoved(final int fromPosition, final int toPosition, final int itemCount)
  {
    super.onItemRangeMoved(fromPosition, toPosition, itemCount);

    swapItems();
  }

//region PRIVATE
  private IAdapterSettings get()
  {
    return cb.get();
  }

  private boolean empty()
  {
    return getCount() == 0;
  }

  private int getCount()
  {
    final IAdapterSettings iAdapterSettings = get();
    return iAdapterSettings != null ? iAdapterSettings.getCount() : Integer.MIN_VALUE;
  }

  private int getIndex()
  {
    final IAdapterSettings iAdapterSettings = get();
    return iAdapterSettings != null ? iAdapterSettings.getIndex() : Integer.MIN_VALUE;
  }

  private String getLogTag()
  {
    final IAdapterSettings iAdapterSettings = get();
    return iAdapterSettings != null ? iAdapterSettings.getLogTag() : null;
  }

  private void empty(final int index)
  {
    final IAdapterSettings iAdapterSettings = get();
    if (iAdapterSettings != null)
    {
      iAdapterSettings.empty(index);
    }
  }

  private void swapItems()
  {
    final IAdapterSettings iAdapterSettings = get();
    if (iAdapterSettings != null)
    {
      iAdapterSettings.swapItems();
    }
  }
//endregion
}
