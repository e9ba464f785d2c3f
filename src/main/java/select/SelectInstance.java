/*
 * Contract a select expression exposes to its clauses: checking and claiming selection, atomic
 * selection attempts, disposal handles run on select, and resuming its completion with an error.
 */
package select;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.DisposableHandle;
import kotlinx.coroutines.internal.AtomicDesc;
import kotlinx.coroutines.internal.LockFreeLinkedListNode;

public interface SelectInstance<R> {
    void disposeOnSelect(DisposableHandle handle);

    Continuation<R> getCompletion();

    boolean isSelected();

    Object performAtomicTrySelect(AtomicDesc desc);

    void resumeSelectWithException(Throwable exception);

    boolean trySelect();

    Object trySelectOther(LockFreeLinkedListNode.PrepareOp prepareOp);
}
