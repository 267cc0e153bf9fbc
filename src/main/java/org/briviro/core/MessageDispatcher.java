package org.briviro.core;

import android.os.Message;
import android.util.Log;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The runtime's message bus. It keeps its own queue, so a message object can be queued again and
 * tested with isQueued, and delivers on its own thread, so MIDlet code never runs on the UI thread.
 * Handlers see each message in the order they were added; the first that returns true consumes it.
 */
public final class MessageDispatcher {
	public static final String LOG_TAG = "MessageDispatcher";

	public interface MessageHandler {
		boolean handleMessage(Message msg);
	}

	public interface Listener extends MessageHandler {
	}

	private static final LinkedList<Message> queue = new LinkedList<Message>();
	/**
	 * Copy-on-write, so handlers can be added or removed during a delivery; that delivery keeps
	 * the list as it was when it began.
	 */
	private static final CopyOnWriteArrayList<MessageHandler> handlers = new CopyOnWriteArrayList<MessageHandler>();
	private static final HashMap<Integer, String> names = new HashMap<Integer, String>();

	private static final Thread thread = new Thread(LOG_TAG) {
		@Override
		public void run() {
			for (;;) {
				Message msg;
				synchronized (queue) {
					while (queue.isEmpty()) {
						try {
							queue.wait();
						} catch (InterruptedException e) {
							// An interrupt ends the thread, and nothing is delivered after that.
							return;
						}
					}
					// A copy leaves the queue, so the queued object may be changed and queued
					// again while this one is delivered.
					msg = Message.obtain(queue.removeFirst());
				}
				// Delivered outside the lock, so a handler may enqueue further messages, and
				// senders never wait for a delivery.
				deliver(msg);
			}
		}
	};

	static {
		// A daemon thread, so it does not keep the process from exiting.
		thread.setDaemon(true);
		thread.start();
	}

	private MessageDispatcher() {
	}

	private static void deliver(Message msg) {
		for (MessageHandler handler : handlers) {
			try {
				// A handler that throws is logged and skipped, and later handlers still see the
				// message.
				if (handler.handleMessage(msg)) {
					return;
				}
			} catch (RuntimeException e) {
				Log.e(LOG_TAG, "Handler failed on " + getName(msg.what), e);
			}
		}
	}

	private static String getName(int what) {
		synchronized (names) {
			String name = names.get(what);
			return name != null ? name : String.valueOf(what);
		}
	}

	public static Message obtainMessage(int what, Object obj, int arg1, int arg2) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = obj;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		return msg;
	}

	public static void addHandler(MessageHandler handler) {
		handlers.addIfAbsent(handler);
	}

	public static void removeHandler(MessageHandler handler) {
		handlers.remove(handler);
	}

	public static void addListener(Listener listener) {
		addHandler(listener);
	}

	/**
	 * Gives a message number a name for the log of a failing handler.
	 */
	public static void registerMessage(int what, String name) {
		synchronized (names) {
			names.put(what, name);
		}
	}

	public static void enqueue(Message msg) {
		synchronized (queue) {
			queue.addLast(msg);
			// The dispatch thread is the only one that waits on the queue, so notify is enough.
			queue.notify();
		}
	}

	public static boolean isQueued(Message msg) {
		synchronized (queue) {
			// Looks for this exact object; a copy that is being delivered has already left the
			// queue.
			return queue.contains(msg);
		}
	}

	public static void sendEmptyMessage(int what) {
		enqueue(obtainMessage(what, null, 0, 0));
	}

	public static void dispatch(int what, Object obj) {
		enqueue(obtainMessage(what, obj, 0, 0));
	}
}
