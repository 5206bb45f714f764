/*
 * Takes a type and a value and does nothing with them.
 */
package unnamed;

public class Recorder {
   public static void record(int type, long value) {
   }
}
