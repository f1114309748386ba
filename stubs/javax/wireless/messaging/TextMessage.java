// Stand-in for WMA's (JSR 120) TextMessage, which no registry serves and MicroEmulator lacks.
package javax.wireless.messaging;

public interface TextMessage extends Message {

	void setPayloadText(String data);
}
