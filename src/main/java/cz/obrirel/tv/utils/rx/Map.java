/*
 * Single-method contract mapping one input value to one output value.
 */
package cz.obrirel.tv.utils.rx;

public interface Map<I, O> {
    O map(I x);
}
