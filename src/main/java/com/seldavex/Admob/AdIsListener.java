/*
 * Tags native ad callbacks with an instance number: Init stores the number, and each public Notify
 * method passes its event plus that number to the matching native method. Before Init, events
 * carry the default 0.
 */
package com.seldavex.Admob;

public class AdIsListener {

    protected int mcInstance;

    public void Init(int cInstance) {
        mcInstance = cInstance;
    }

    public void NotifyOpened() {
        NotifyOpened(mcInstance);
    }

    public void NotifyClosed() {
        NotifyClosed(mcInstance);
    }

    public void NotifyFailedLoad(int iErrCode, String strErr) {
        NotifyFailedLoad(iErrCode, strErr, mcInstance);
    }

    public void NotifyLoaded() {
        NotifyLoaded(mcInstance);
    }

    public void NotifyVideoFinish(boolean bSkipped) {
        NotifyVideoFinish(mcInstance, bSkipped);
    }

    /**
     * Implemented in native code through JNI.
     */
    protected native void NotifyOpened(int cInstance);
    protected native void NotifyClosed(int cInstance);
    protected native void NotifyFailedLoad(int iErrCode, String strErr, int cInstance);
    protected native void NotifyLoaded(int cInstance);
    protected native void NotifyVideoFinish(int cInstance, boolean bSkipped);

}
