/*
 * Declares an interface with no methods, so implementing it requires nothing.
 */
package app.push.listener;

public interface PushListener {
}
