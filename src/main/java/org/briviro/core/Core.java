/*
 * Forwards every call to MessageDispatcher's static methods, so callbacks become its handlers and
 * sent messages join its queue for delivery on its thread.
 */
package org.briviro.core;

import android.os.Message;

/**
 * The message bus under the names the features use; everything goes to MessageDispatcher.
 */
public final class Core {
	public interface Callback extends MessageDispatcher.MessageHandler {
	}

	private Core() {
	}

	public static void addCallback(Callback callback) {
		MessageDispatcher.addHandler(callback);
	}

	public static void removeCallback(Callback callback) {
		MessageDispatcher.removeHandler(callback);
	}

	/**
	 * Sets arg1 and arg2 to zero; nothing is queued until sendMessage is called with the result.
	 */
	public static Message obtainMessage(int what, Object obj) {
		return MessageDispatcher.obtainMessage(what, obj, 0, 0);
	}

	public static void sendMessage(Message msg) {
		MessageDispatcher.enqueue(msg);
	}

	public static void sendMessage(int what) {
		MessageDispatcher.sendEmptyMessage(what);
	}
}
