/*
 * Registers a valueless select clause, whose block receives only the continuation for the select's
 * result.
 */
package select;

import kotlin.coroutines.Continuation;

import kotlin.jvm.functions.Function1;

public interface SelectClause0Registrar {
    <R> void registerSelectClause0(SelectInstance<? super R> selectInstance, Function1<? super Continuation<? super R>, ? extends Object> block);
}
