/*
 * Defines a checked I/O exception type that adds no fields or methods.
 */
package javax.microedition.io;

import java.io.IOException;

/**
 * Only the implicit no-argument constructor exists, so instances carry no message.
 */
public final class ConnectionNotFoundException extends IOException {
}
