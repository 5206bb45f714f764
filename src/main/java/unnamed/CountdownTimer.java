/*
 * Measures a wall-clock countdown, in milliseconds, that can be paused and resumed. start must be
 * called first. pause freezes the elapsed time, and resume rebuilds the start and end times from
 * that frozen value.
 */
package unnamed;

public final class CountdownTimer {
   private long duration;
   private long startTime;
   private long endTime;
   private long pausedElapsed;
   private boolean paused;

   public final void start(long duration) {
      this.duration = duration;
      this.startTime = System.currentTimeMillis();
      this.endTime = this.startTime + this.duration;
      this.paused = false;
   }

   public final void pause() {
      if (!this.paused && !this.isExpired()) {
         this.pausedElapsed = System.currentTimeMillis() - this.startTime;
         this.paused = true;
      }
   }

   public final void resume() {
      if (this.paused) {
         // Moving the start back keeps the elapsed time equal to its value at pause: paused at
         // 3000 ms, it resumes counting from 3000.
         this.startTime = System.currentTimeMillis() - this.pausedElapsed;
         this.endTime = this.startTime + this.duration;
         this.paused = false;
      }
   }

   public final long elapsed() {
      return this.paused ? this.pausedElapsed : System.currentTimeMillis() - this.startTime;
   }

   public final boolean isExpired() {
      if (this.paused) {
         return false;
      } else {
         return System.currentTimeMillis() > this.endTime;
      }
   }

   public final long remaining() {
      return this.duration - this.elapsed();
   }
}
