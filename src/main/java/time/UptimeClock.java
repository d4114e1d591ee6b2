/*
 * Time source shared by the boot-based and epoch-based clocks, in milliseconds.
 */
package time;

public interface UptimeClock {
    long getTime();
}
