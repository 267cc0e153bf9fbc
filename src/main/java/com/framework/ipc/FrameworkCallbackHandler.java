/*
 * Declares the same six event methods as FrameworkCallback, as a plain interface that neither
 * extends IInterface nor throws RemoteException.
 */
package com.framework.ipc;

public interface FrameworkCallbackHandler {

    void onPrepareDownload(String pkgName);

    void onDownloadProgress(String pkgName, int packageSize, int received);

    void onFinishDownload(String pkgName, int status);

    long onStartInstall(String pkgName);

    void onFinishInstall(String pkgName, int status);

    void onInstallTimeout(String pkgName);

}
