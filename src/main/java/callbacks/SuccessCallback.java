/*
 * Lets a background task report completion to its caller through one no-argument method.
 */
package callbacks;

/**
 * Told when a background file operation (paste) has finished successfully.
 */
public interface SuccessCallback {
    void onSuccess();
}
