/*
 * A callback with no argument that returns an untyped value and may throw.
 */
package app.callback;

public interface ResultCallable {
    Object call() throws Exception;
}
