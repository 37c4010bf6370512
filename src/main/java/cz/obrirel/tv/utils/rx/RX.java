/*
 * Eager list helpers over Java collections, each running a plain loop and returning a new
 * ArrayList rather than a lazy stream. The public one-line methods delegate to private
 * implementations, and the index helpers build on map, so the order map walks in decides the
 * indices. Inside this class the nested Map and Predicate, with their apply methods, shadow the
 * same-named interfaces of this package. P is an immutable pair with value equality, and Indexed
 * is a pair whose first element is a position.
 */
package cz.obrirel.tv.utils.rx;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class RX {

    public static <T>                  List<T> filter(@NonNull Collection<T> in, @NonNull Predicate<T>   f) { return filterImpl(in, f); }
    public static <I, O>               List<O>  map(@NonNull Collection<I>   in, @NonNull Map<I, O> f) { return mapImpl(in, f); }
    public static <T>                  void foreach(@NonNull Collection<T>   in, @NonNull Void<T>   f) { foreachImpl(in, f); }
    public static <T>                     T findFirst(@NonNull Collection<T> in, @NonNull Predicate<T>   f) { return findFirstImpl(in, f); }
    public static <T>           List<Indexed<T>> zipWithIndex(@NonNull Collection<T> in) { return zipWithIndexImpl(in); }
    public static <I, O>        List<Indexed<O>> zipWithIndex(@NonNull Collection<I> in, @NonNull Map<I, O> f) { return zipWithIndexImpl(in, f); }
    /**
     * Just applies f to the two inputs; zipWithImpl uses it with P::new to build each pair.
     */
    public static <I1, I2, O>          O  map(@NonNull final I1 in1, @NonNull final I2 in2, @NonNull BiFunction<I1, I2, O> f) { return f.apply(in1, in2); }
    public static <I1, I2>  List<P<I1, I2>> zipWith(@NonNull List<I1> in1, @NonNull List<I2> in2) { return zipWithImpl(in1, in2); }

    // --------------------------------------------------------------------------------
    // PRIVATE
    // --------------------------------------------------------------------------------

    private static <T> List<T> filterImpl(@NonNull Collection<T> in, @NonNull final Predicate<T> f) {
        // Capacity covers the case where every element passes, and kept elements stay in input
        // order.
        final List<T> out = new ArrayList<>(in.size());

        for (final T x : in) {
            if (f.apply(x)) {
                out.add(x);
            }
        }

        return out;
    }

    private static <I, O> List<O> mapImpl(@NonNull Collection<I> in, @NonNull final Map<I, O> f) {
        final List<O> out = new ArrayList<>(in.size());

        for (final I x : in) {
            // Results are appended in iteration order, so for ordered collections output position
            // i matches input element i.
            out.add(f.apply(x));
        }

        return out;
    }

    private static <T> void foreachImpl(@NonNull Collection<T> in, @NonNull final Void<T> f) {
        for (final T x : in) {
            f.apply(x);
        }
    }

    private static <T> T findFirstImpl(@NonNull Collection<T> in, @NonNull final Predicate<T> f) {
        // Returns the first match in iteration order, or null when nothing matches or the
        // collection is empty; a matching null element looks the same as no match.
        T result = null;

        for (T x : in) {
            if (f.apply(x)) {
                result = x;
                break;
            }
        }

        return result;
    }

    private static <T> List<Indexed<T>> zipWithIndexImpl(@NonNull Collection<T> in) {
        // A one-element array serves as a mutable counter, since a lambda may only capture
        // effectively final locals.
        final int[] index = {0};

        // map walks the collection in order, so each element gets its own position: [a, b, a]
        // becomes (0,a), (1,b), (2,a).
        return RX.map(in, x -> new Indexed<>(index[0]++, x));
    }

    private static <I, O> List<Indexed<O>> zipWithIndexImpl(@NonNull Collection<I> in, @NonNull final Map<I, O> f) {
        // Indices are the inputs' positions, taken before f is applied.
        return map(zipWithIndexImpl(in), x -> new Indexed<>(x._1, f.apply(x._2)));
    }

    private static <I1, I2> List<P<I1, I2>> zipWithImpl(@NonNull List<I1> in1, @NonNull List<I2> in2) {
        // Unequal lengths are rejected before any pair is built; equal lists such as [1, 2] and
        // [a, b] give (1, a) and (2, b).
        if (in1.size() != in2.size()) {
            throw new IllegalArgumentException("Not same size!!!");
        }

        final List<P<I1, I2>> result = new ArrayList<>();

        for (int i = 0; i < in1.size(); i++) {
            result.add(map(in1.get(i), in2.get(i), P::new));
        }

        return result;
    }

    // --------------------------------------------------------------------------------
    // NESTED
    // --------------------------------------------------------------------------------

    public interface Map<I, O> {
        O apply(I x);
    }

    /**
     * Basic Void interface.
     */
    public interface Void<I> {
        void apply(I x);
    }

    public interface Event {
        void apply();
    }

    /**
     * Basic tuple.
     */
    public static class P<I1, I2> {
        public final I1 _1;
        public final I2 _2;

        P(final I1 _1, final I2 _2) {
            this._1 = _1;
            this._2 = _2;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Comparing getClass means an Indexed and a plain P holding the same values are never
            // equal; null fields equal only null.
            if (o == null || getClass() != o.getClass()) return false;

            P<?, ?> p = (P<?, ?>) o;

            if (_1 != null ? !_1.equals(p._1) : p._1 != null) return false;
            return _2 != null ? _2.equals(p._2) : p._2 == null;
        }

        @Override
        public int hashCode() {
            // Combines the hashes as 31 * h(_1) + h(_2), with 0 for null, consistent with equals.
            int result = _1 != null ? _1.hashCode() : 0;
            result = 31 * result + (_2 != null ? _2.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "P{" +
                    "_1=" + _1 +
                    ", _2=" + _2 +
                    '}';
        }
    }

    /**
     * Pair whose first element is always an Integer position; its constructor is package-private,
     * so only code in this package creates instances.
     */
    public static class Indexed<I2> extends P<Integer, I2> {
        Indexed(final Integer i, final I2 or) {
            super(i, or);
        }
    }

    public interface Predicate<I> {
        boolean apply(I x);
    }

    public interface BiFunction<I1, I2, O> {

        O apply(I1 in1, I2 in2);

    }
}
