/*
 * A typed callback that takes one argument and returns nothing.
 */
package app.callback;

public interface ArgRunnable<T> {
    void run(T arg);
}
