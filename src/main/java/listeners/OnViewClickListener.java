/*
 * Single-method callback that reports an item was acted on; implementers read the two ints by the
 * caller's convention.
 */
package listeners;

/**
 * Told when a desktop, folder or menu item has been acted on; the two ints depend on the caller
 * (an item's resource id and position in a folder, or (0, 0) as a plain "done").
 */
public interface OnViewClickListener {
    void onItemClick(int first, int second);
}
