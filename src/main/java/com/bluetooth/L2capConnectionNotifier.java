/*
 * Server-side notifier whose acceptAndOpen yields the next incoming L2CAP connection.
 */
package com.bluetooth;

import com.connection.ConnectionWrapper;

/**
 * 通知有新连接到来
 */
public interface L2capConnectionNotifier extends ConnectionWrapper{
	
	L2capConnection acceptAndOpen();
	
}
