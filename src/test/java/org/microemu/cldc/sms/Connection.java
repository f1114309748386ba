package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

/**
 * The tests' own "sms" connection, found by MicroEmulator's Connector by its scheme.
 * It refuses every message unless a test sets delivering; delivered texts are counted.
 */
public class Connection implements ClosedConnection, MessageConnection {

	/**
	 * Static, because Connector creates its own instances; tests set it before opening.
	 */
	public static boolean delivering = false;

	public static int sent = 0;

	public static String lastAddress;

	public static String lastText;

	private String address;

	public javax.microedition.io.Connection open(String name) throws IOException {
		if (!delivering) {
			throw new IOException("no SMS service");
		}
		Connection connection = new Connection();
		// The name given to open becomes lastAddress on send.
		connection.address = name;
		return connection;
	}

	public Message newMessage(String type) {
		return new TextMessage() {
			public void setPayloadText(String data) {
				// Only the last text set is kept, across all connections.
				lastText = data;
			}
		};
	}

	public void send(Message msg) {
		lastAddress = this.address;
		sent++;
	}

	public void close() {
	}
}
