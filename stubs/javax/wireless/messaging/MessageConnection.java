// Stand-in for WMA's (JSR 120) MessageConnection, which no registry serves and MicroEmulator
// lacks. MicroEmulator has no "sms" connection, so on it every Connector.open("sms://...") fails.
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

	String TEXT_MESSAGE = "text";

	Message newMessage(String type);

	void send(Message msg) throws IOException;
}
