package com.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.quavalio.FileConnection;
import com.quavalio.FileSystemRegistry;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

import org.briviro.core.MidletHarness;
import org.briviro.test.MidpRunner;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

/** Sockets, datagrams and files opened through Connector, on 127.0.0.1 and a temporary folder. */
@RunWith(MidpRunner.class)
public class ConnectorTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Rule
	public MidletHarness.Started started = new MidletHarness.Started();

	@Test
	public void socketRoundTrip() throws IOException {
		// Port 0 lets the system choose a free port, which getLocalPort reads back.
		ServerSocket server = (ServerSocket) Connector.openReadWrite("socket://:0");
		SocketConnection client = (SocketConnection) Connector.openReadWrite("socket://127.0.0.1:" + server.getLocalPort());
		// The server's base connection is the accepted side of the connection the client has just
		// made.
		SocketConnection peer = (SocketConnection) server.getBaseConnection();
		// writeUTF and readUTF frame the string with its length, so each read takes exactly one
		// message.
		client.openDataOutputStream().writeUTF("ping");
		assertEquals("ping", peer.openDataInputStream().readUTF());
		peer.openDataOutputStream().writeUTF("pong");
		assertEquals("pong", client.openDataInputStream().readUTF());
		// The client's port is its remote port, which equals the server's local port.
		assertEquals(server.getLocalPort(), client.getPort());
		client.close();
		peer.close();
		server.close();
		// a refused connection and an unknown scheme reach the MIDlet as IOExceptions
		assertThrows(IOException.class, () -> Connector.openReadWrite("socket://127.0.0.1:" + server.getLocalPort()));
		assertThrows(com.a.a.c.ConnectionNotFoundException.class, () -> Connector.openReadWrite("sms://+5550000"));
	}

	@Test
	public void datagramRoundTrip() throws IOException {
		// No host, port 0: a free local port to receive on; the client names that port so its
		// sends reach it.
		UdpConnection server = (UdpConnection) Connector.openReadWrite("datagram://:0");
		UdpConnection client = (UdpConnection) Connector.openReadWrite("datagram://127.0.0.1:" + server.getLocalPort());
		client.send(client.createDatagram("ping".getBytes(), 4));
		Datagram received = server.allocateDatagram(16);
		server.receive(received);
		assertEquals("ping", new String(received.getData(), 0, received.getLength()));
		// The sender comes back as a datagram URL with the client's local port, and it is passed
		// unchanged as the reply target below.
		assertEquals("datagram://127.0.0.1:" + client.getLocalPort(), received.getAddress());
		server.send(server.createDatagram("pong!".getBytes(), 5, received.getAddress()));
		Datagram reply = client.allocateDatagram(16);
		client.receive(reply);
		assertEquals("pong!", new String(reply.getData(), 0, reply.getLength()));
		client.close();
		server.close();
	}

	@Test
	public void fileWrittenListedReadAndDeleted() throws IOException {
		String dir = "file://" + folder.getRoot().getPath() + "/";
		FileConnection file = (FileConnection) Connector.openReadWrite(dir + "save.dat");
		file.create();
		DataOutputStream out = file.openDataOutputStream();
		out.writeUTF("slot 1");
		out.close();
		// A directory named notes.txt; list marks directories with a trailing '/'.
		new File(folder.getRoot(), "notes.txt").mkdir();
		FileConnection directory = (FileConnection) Connector.openReadWrite(dir);
		// The "*.dat" filter matches only save.dat, not the directory.
		assertEquals(Arrays.asList("save.dat"), Collections.list(directory.list("*.dat", true)));
		assertEquals(Arrays.asList("notes.txt/"), Collections.list(directory.list("notes*", true)));
		assertEquals("slot 1", Connector.openDataInputStream(dir + "save.dat").readUTF());
		file.delete();
		assertFalse(file.exists());
		// The filesystem roots include "/".
		assertTrue(Collections.list(FileSystemRegistry.listRoots()).contains("/"));
	}
}
