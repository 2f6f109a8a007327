/*
 * Each run copies the source file to the destination once. It posts a UiTaskRunnable with code 3
 * for mode 0, or code 14 for any other mode, and only after copyFile returns. A failed copy or a
 * wrong host type is reported, and nothing is posted.
 */
package com.mobile.eris.activity;

import java.io.File;

import app.base2.TaskProgressDialog;
import app.mediaedit.MediaClipList;
import app.util.AppUtils;
import app.util.CrashReporter;

/**
 * Copies a file off the UI thread, then posts a follow-up to the host's UI thread. Mode 0 expects
 * an ExternalSharingActivity as host, and other modes expect a TelbeLorPickerActivity.
 */
public final class FileCopyTask implements Runnable {

    public final int mode;
    public final BaseActivity host;
    public final File source;
    public final File destination;
    /**
     * This field and the one below are not read in run. They stay on this task, which is passed to
     * the UiTaskRunnable as its first argument.
     */
    public final TaskProgressDialog callback;
    public final MediaClipList probingListener;

    public FileCopyTask(BaseActivity me, File src, File dest, TaskProgressDialog callback,
                        MediaClipList listener, int controller) {
        this.mode = controller;
        this.host = me;
        source = src;
        destination = dest;
        this.callback = callback;
        this.probingListener = listener;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                try {
                    // If the copy throws, the post below is skipped, so no UI follow-up runs for a
                    // failed copy.
                    AppUtils.copyFile(source, destination);
                    ((ExternalSharingActivity) host).runOnUiThread(new UiTaskRunnable(this, 3));
                } catch (Exception e1) {
                    CrashReporter.instance.reportSafely(e1, true);
                }
                break;
            }
            default: {
                try {
                    // This is the same flow as mode 0, but the host is cast to
                    // TelbeLorPickerActivity.
                    AppUtils.copyFile(source, destination);
                    ((TelbeLorPickerActivity) host).runOnUiThread(new UiTaskRunnable(this, 14));
                } catch (Exception e1) {
                    CrashReporter.instance.reportSafely(e1, true);
                }
            }
        }
    }
}
