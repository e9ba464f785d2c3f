/*
 * Registers a select clause yielding a value of type Q, which is passed to the block with the
 * continuation.
 */
package select;

import kotlin.coroutines.Continuation;

import kotlin.jvm.functions.Function2;

public interface SelectClause1Registrar<Q> {
    <R> void registerSelectClause1(SelectInstance<? super R> selectInstance, Function2<? super Q, ? super Continuation<? super R>, ? extends Object> block);
}
