/*
 * Single-method contract testing one value and answering true or false.
 */
package cz.obrirel.tv.utils.rx;

public interface Predicate<T> {
    boolean predicate(T x);
}
