/*
 * Checks that the DataPort, FrameworkService and FrameworkCallback stubs and proxies carry calls
 * and return values through Parcels under Robolectric. remote wraps a stub in a plain Binder that
 * only forwards transact, so every call in both tests is marshalled by a proxy and unmarshalled by
 * a stub. The second test also passes a callback across, so calls flow from the service stub back
 * to the callback through the same Parcel layer.
 */
package com.framework.ipc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BinderIpcTest {

    /** A binder with no local interface, so asInterface hands out the proxy as across processes. */
    static IBinder remote(final Binder stub) {
        // onTransact passes code, data, reply and flags to the stub's transact, so the stub writes
        // its answer into the caller's reply parcel.
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                    throws RemoteException {
                return stub.transact(code, data, reply, flags);
            }
        };
    }

    @Test
    public void dataPortCallsReachTheStubAndReturn() throws Exception {
        // Backing store held by the test; the stub methods read and write it.
        final Map<String, byte[]> store = new HashMap<String, byte[]>();
        DataPort port = DataPort.DataPortStub.asInterface(remote(new DataPort.DataPortStub() {
            public long getDataLength(String name) {
                return store.get(name).length;
            }
            public void putData(String name, byte[] buf, int off) {
                // Stores bytes from off to the end; {9, 1, 2, 3} with off 1 stores {1, 2, 3}.
                store.put(name, java.util.Arrays.copyOfRange(buf, off, buf.length));
            }
            public int readData(String name, byte[] inBuf) {
                byte[] data = store.get(name);
                // A null buffer asks only for the length, so the proxy must carry the null across
                // and still return the count.
                if (inBuf == null) return data.length;
                System.arraycopy(data, 0, inBuf, 0, data.length);
                return data.length;
            }
        }));
        port.putData("save", new byte[] {9, 1, 2, 3}, 1);
        assertEquals(3, port.getDataLength("save"));
        byte[] buf = new byte[3];
        // readData copies into the caller's buffer, so the bytes the stub wrote must travel back
        // in the reply.
        assertEquals(3, port.readData("save", buf));
        assertArrayEquals(new byte[] {1, 2, 3}, buf);
        assertEquals(3, port.readData("save", null));
    }

    @Test
    public void serviceCallsAndCallbacksTravelBothWays() throws Exception {
        final List<String> events = new ArrayList<String>();
        // asBinder returns a new remote wrapper on each call, so when the service proxy writes cb,
        // the service stub gets a proxy, and its callbacks cross Parcels again.
        final FrameworkCallback.FrameworkCallbackStub callback = new FrameworkCallback.FrameworkCallbackStub() {
            @Override
            public IBinder asBinder() {
                return remote(this);
            }
            public void onPrepareDownload(String name) { events.add("prepare " + name); }
            public void onDownloadProgress(String item, int progress, int total) {
                events.add("progress " + item + " " + progress + "/" + total);
            }
            public void onFinishDownload(String name, int code) { events.add("finish " + name + " " + code); }
            public long onStartInstall(String pkgName) { return 4096L; }
            public void onFinishInstall(String pkgName, int code) { events.add("installed " + code); }
            public void onInstallTimeout(String pkgName) { events.add("timeout"); }
        };
        FrameworkService service = FrameworkService.FrameworkServiceStub.asInterface(remote(
                new FrameworkService.FrameworkServiceStub() {
            public int getPluginInfo(String name) { return name.length(); }
            public void downloadPlugin(FrameworkCallback cb, String itemName) throws RemoteException {
                cb.onPrepareDownload(itemName);
                cb.onDownloadProgress(itemName, 10, 40);
                cb.onFinishDownload(itemName, 0);
                // onStartInstall returns the long 4096, which is cast to int and reported as
                // "installed 4096", so a long return crosses intact.
                cb.onFinishInstall(itemName, (int) cb.onStartInstall(itemName));
                cb.onInstallTimeout(itemName);
            }
            public boolean hasUpdate() { return true; }
            public boolean cancel(String item) { return false; }
            public boolean cancelAll() { return true; }
            public int getFrameworkVersion() { return 7; }
            public void startCheckUpdate(String afPkgName) { events.add("check " + afPkgName); }
            public void startIAPInstall() { events.add("iap"); }
            public boolean checkIAPinstallation() { return true; }
            public String getIAPDedicateActionName() { return "act"; }
        }));
        // The callback calls happen inside downloadPlugin, so they are all in events, in order,
        // before startCheckUpdate adds its entry.
        service.downloadPlugin(callback, "pack");
        service.startCheckUpdate("app");
        service.startIAPInstall();
        assertEquals("[prepare pack, progress pack 10/40, finish pack 0, installed 4096, timeout, "
                + "check app, iap]", events.toString());
        // boolean, int and String returns each round-trip; getPluginInfo returns the name's
        // length, 4 for "pack".
        assertTrue(service.hasUpdate() && service.cancelAll() && service.checkIAPinstallation());
        assertEquals(false, service.cancel("x"));
        assertEquals(4, service.getPluginInfo("pack"));
        assertEquals(7, service.getFrameworkVersion());
        assertEquals("act", service.getIAPDedicateActionName());
    }
}
