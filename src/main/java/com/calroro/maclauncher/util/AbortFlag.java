package com.calroro.maclauncher.util;

/**
 * Cancel signal shared between the UI (Cancel button) and a running file operation, which polls
 * isAborted() between files and buffers.
 */
public class AbortFlag {

    private volatile boolean aborted = false;

    public void abort() {
        aborted = true;
    }

    public boolean isAborted() {
        return aborted;
    }
}
