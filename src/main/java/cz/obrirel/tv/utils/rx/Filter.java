/*
 * Generic single-method contract turning a Predicate-bounded input into an output.
 */
package cz.obrirel.tv.utils.rx;

public interface Filter<I extends Predicate, O> {
    O filter(I x);
}
