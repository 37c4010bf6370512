package cz.obrirel.tv.utils;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Custom array, which store only unique (or not) values sorted by {@link Comparator}.
 *
 * @param <T> type of array data
 */
public final class ComparatorArray<T> {

	  private static final String TAG = "___ComparatorArray";

	  private final boolean duplicity;

	  private final Comparator<T> comparator;

	  private final ArrayList<T> data = new ArrayList<>(0);

	  /**
	   * @param comparator comparator for array data{@link #data}
	   * @param duplicity  if true store duplicate values too, otherwise only unique values
	   */
	  public ComparatorArray(@NonNull Comparator<T> comparator, boolean duplicity) {
		this.comparator = comparator;
		this.duplicity = duplicity;
	  }

	  /**
	   * Remove the first occurrence of the specified value from this array.
	   *
	   * @param toRemove 1st occurrence of value to remove
	   * @return index of removed value
	   */
	  @IntRange(from = -1)
	  public int remove(T toRemove) {
		// Gives -1 and leaves the array unchanged when the value is absent.
		int index = data.indexOf(toRemove);
		data.remove(toRemove);
		return index;
	  }

	  /**
	   * remove data element of index
	   */
	  public T remove(int index) {
		return data.remove(index);
	  }

	  /**
	   * get data element of index
	   */
	  public T get(int index) {
		return data.get(index);
	  }

	  /**
	   * @return size of array data
	   */
	  public int size() {
		return data.size();
	  }

	  /**
	   * test if data are empty
	   *
	   * @return true if array data are empty
	   */
	  public boolean isEmpty() {
		return size() == 0;
	  }

	  /**
	   * adding new data elements
	   *
	   * @param toAdd data to adding
	   * @return index of value to adding
	   */
	  public int add(@NonNull T toAdd) {
		// Finds the insertion point: it counts leading elements until the first one for which
		// compare(element, toAdd) is positive. Adding 4 to [1, 3, 5] stops at 5 and inserts at
		// index 2. Equal elements are passed over, so a new duplicate goes after the existing ones.
		final Iterator<T> iterator = iterator();
		int fromStart = 0;
		while (iterator.hasNext() && comparator.compare(iterator.next(), toAdd) <= 0) fromStart++;
		return addImp(toAdd, fromStart > 0 ? fromStart : 0);
	  }

	  /**
	   * adding new data elements
	   *
	   * @param toAdd data to adding
	   * @param index position to insert at
	   */
	  public void add(@NonNull T toAdd, int index) {
		addImp(toAdd, index);
	  }

	  /**
	   * add to end of array new data elements
	   *
	   * @return index of value to adding
	   */
	  public int addTail(@NonNull T toAdd) {
		return addImp(toAdd, data.size());
	  }

	  /**
	   * get index of data elements
	   *
	   * @param toSearch data to find
	   * @return index of value
	   */
	  public int indexOf(@NonNull T toSearch) {
		return data.indexOf(toSearch);
	  }

	  /**
	   * @return iterator for this array
	   */
	  public Iterator<T> iterator() {
		return data.iterator();
	  }

	  /**
	   * @return true if this array contains the data, or false otherwise
	   */
	  public boolean contains(@NonNull T data) {
		return this.data.contains(data);
	  }

	  /**
	   * insert value at index, respecting {@link #duplicity}
	   */
	  private int addImp(@NonNull T toAdd, int index) {
		// With duplicity off, an element already present (by equals) is not inserted and its
		// existing index is returned. With duplicates, indexOf reports the first equal element,
		// which may not be the slot just filled.
		if (duplicity) data.add(index, toAdd);
		else if (!data.contains(toAdd)) data.add(index, toAdd);
		return data.indexOf(toAdd);
	  }

	  /**
	   * @return duplicate of this array
	   */
	  public ComparatorArray<T> duplicate() {
		final ComparatorArray<T> duplicate = new ComparatorArray<>(comparator, duplicity);
		// Re-inserts through add(T), so the copy's order comes from the comparator, not from this
		// array's current order.
		for (T t : data) duplicate.add(t);
		return duplicate;
	  }

	  public void addAll(List<T> data) {
		// Without duplicity the contents are replaced; with duplicity the list is appended.
		addAll(data, !duplicity);
	  }

	  public void addAll(List<T> data, boolean clear) {
		if (clear) this.data.clear();
		// Appends in the given order with no sorting and no uniqueness check.
		this.data.addAll(data);
	  }

	  /**
	   * @return new list of data for this array
	   */
	  public List<T> getDataClone() {
		// Shallow copy: the list is new, but its elements are shared with this array.
		return (List<T>) data.clone();
	  }


	  @Override
	  public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof ComparatorArray)) return false;

		ComparatorArray<?> that = (ComparatorArray<?>) o;

		// Equality uses the comparator and the element order only; duplicity is not compared.
		if (comparator != null ? !comparator.equals(that.comparator) : that.comparator != null) return false;
		return data != null ? data.equals(that.data) : that.data == null;
	  }

	  @Override
	  public int hashCode() {
		int result = comparator != null ? comparator.hashCode() : 0;
		result = 31 * result + (data != null ? data.hashCode() : 0);
		return result;
	  }

	  @Override
	  public String toString() {
		return "ComparatorArray{" + "comparator=" + comparator + ", data=" + data + '}';
	  }
	}
