// Stand-in for WMA's (JSR 120) Message, which no registry serves and MicroEmulator lacks.
package javax.wireless.messaging;

public interface Message {
}
