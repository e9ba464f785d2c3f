/*
 * Single-method callback run when the user confirms one of the dialogs.
 */
package callbacks;

/**
 * Told when the user confirms a dialog (grid size, refresh desktop, remove page).
 */
public interface OkCallback {
    void onOk();
}
