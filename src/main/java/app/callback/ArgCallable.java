/*
 * A callback that takes one untyped argument and returns a value, and may throw.
 */
package app.callback;

public interface ArgCallable {
    Object call(Object arg) throws Exception;
}
