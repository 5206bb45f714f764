/*
 * Moves the puck and lets the player steer a fresh shot. update runs once per tick: it counts down
 * the pickup lock and, while no one owns the puck, applies key steering for the ticks left in
 * shotTimer. Without steering it slows the velocity by one on each axis every eleventh tick, then
 * moves by the velocity. resetToSlot launches a shot from a velocity table and sets the steering
 * window; boost and reducePower keep the powered flag, which makes draw add sparks.
 */
package unnamed;

import com.calrator.game.GameMidlet;

import javax.microedition.lcdui.Graphics;

public final class Puck extends Sprite {
   /**
    * Ticks of steering after a shot, indexed by MatchGame difficulty.
    */
   private static final byte[] SPEED_STEPS = new byte[]{17, 12, 7};
   public int velocityX;
   public int velocityY;
   public int shotPower;
   public boolean powered;
   public Monster owner;
   public int cooldown;
   public int ownerLock;
   public int dribbleTimer;
   public boolean ownerOffense;
   private int shotTimer;

   public final void reset() {
      this.shotTimer = 0;
      this.shotPower = 0;
      this.ownerLock = 0;
      this.velocityY = 0;
      this.velocityX = 0;
      this.cooldown = 0;
      this.owner = null;
      this.powered = false;
      this.x = 245;
      this.y = 105;
   }

   public final boolean canPickUp(Monster monster) {
      // Box test: the monster's horizontal span overlaps the puck's 8 px span, its top is above
      // the puck's y, and its y is greater than y - 4.
      return monster.isTargetable() && monster.left < this.x + 8 && monster.right > this.x && monster.top < this.y && monster.y > this.y - 4;
   }

   /**
    * Velocity cap as a squared length: (9, 9) gives 162 and is allowed, while (9, 10) gives 181
    * and is refused.
    */
   private static final int MAX_RADIUS_SQ = Math.max(162, 121);

   public final boolean contains(int x, int y) {
      return true;
   }

   public final boolean isOutOfBounds(int dx, int dy) {
      return dx * dx + dy * dy > MAX_RADIUS_SQ;
   }

   /**
    * Moves value toward zero by the size of step and leaves zero as it is; with step 1, 3 becomes
    * 2 and -3 becomes -2.
    */
   public final int towardZero(int value, int step) {
      int amount = Math.abs(step);
      if (value > 0) {
         return value - amount;
      } else {
         return value < 0 ? value + amount : value;
      }
   }

   public final void update() {
      if (this.ownerLock > 0) {
         --this.ownerLock;
      }

      if (this.owner == null) {
         if (this.cooldown > 0) {
            --this.cooldown;
         }

         // While the shot is fresh, the player's keys can steer the puck.
         if (this.shotTimer-- > 0) {
            MatchGame game = MatchGame.instance;
            boolean flipped = MatchGame.instance.paused;
            int dx = 0;
            int dy = 0;
            // The first group picks one axis. A held key in the second group, read unless
            // nokiaModel is 3650, overrides the axes it sets, and MatchGame.paused inverts that
            // group's vertical sign.
            if (game.keyState1 != 0) {
               dy = -1;
            } else if (game.keyState6 != 0) {
               dy = 1;
            } else if (game.keyState2 != 0) {
               dx = -1;
            } else if (game.keyState5 != 0) {
               dx = 1;
            }

            if (GameMidlet.instance.nokiaModel != 3650) {
               if (game.keyState49 != 0) {
                  dx = -1;
                  if (flipped) {
                     dy = 1;
                  } else {
                     dy = -1;
                  }
               } else if (game.keyState50 != 0) {
                  if (flipped) {
                     dy = 1;
                  } else {
                     dy = -1;
                  }
               } else if (game.keyState51 != 0) {
                  dx = 1;
                  if (flipped) {
                     dy = 1;
                  } else {
                     dy = -1;
                  }
               } else if (game.keyState52 != 0) {
                  dx = -1;
               } else if (game.keyState54 != 0) {
                  dx = 1;
               } else if (game.keyState55 != 0) {
                  dx = -1;
                  if (flipped) {
                     dy = -1;
                  } else {
                     dy = 1;
                  }
               } else if (game.keyState56 != 0) {
                  if (flipped) {
                     dy = -1;
                  } else {
                     dy = 1;
                  }
               } else if (game.keyState57 != 0) {
                  dx = 1;
                  if (flipped) {
                     dy = -1;
                  } else {
                     dy = 1;
                  }
               }
            }

            if (dx != 0 || dy != 0) {
               this.dribbleTimer = 10;
               int nextX = this.velocityX + dx;
               int nextY = this.velocityY + dy;
               // A push that stays under the cap is added. A one-axis push past the cap slows both
               // axes by one instead, while a diagonal push past it leaves the velocity unchanged.
               if (!this.isOutOfBounds(nextX, nextY)) {
                  this.velocityX = nextX;
                  this.velocityY = nextY;
               } else if (this.isOutOfBounds(nextX, nextY)) {
                  if (Math.abs(dx) != Math.abs(dy)) {
                     this.velocityX = this.towardZero(this.velocityX, 1);
                     this.velocityY = this.towardZero(this.velocityY, 1);
                  }
               }
            }
         } else {
            this.shotTimer = 0;
         }

         // The timer counts from 10 down to 0, fires on the eleventh tick and then rewinds;
         // steering resets it to 10.
         if (this.dribbleTimer-- < 1) {
            this.velocityX = this.towardZero(this.velocityX, 1);
            this.velocityY = this.towardZero(this.velocityY, 1);
            this.dribbleTimer = 10;
         }

         this.move();
      }

   }

   public final void draw(Graphics graphics) {
      if (this.powered) {
         GameUi.drawSparks(graphics, this.x, this.y);
      }

      MatchGame game = MatchGame.instance;
      // No marker is drawn in states 3 and 4.
      if (game.state != 4 && game.state != 3) {
         GameUi.drawMarker(graphics, this.x, this.y);
      }

   }

   public final void move() {
      this.x += this.velocityX;
      this.y += this.velocityY;
   }

   /**
    * ownerLock counts down in update; the puck is idle once it reaches zero.
    */
   public final boolean isIdle() {
      return this.ownerLock < 1;
   }

   public final void setPickupDelay(int ticks) {
      this.ownerLock = ticks;
   }

   /**
    * Slowing takes one off each axis of the table velocity. Steerable shots get the difficulty's
    * window and others get none.
    */
   public final void resetToSlot(byte slot, boolean steerable, boolean slowed) {
      this.owner = null;
      this.velocityX = GameConstants.ballVelocities[slot][0];
      this.velocityY = GameConstants.ballVelocities[slot][1];
      if (slowed) {
         this.velocityX = this.towardZero(this.velocityX, 1);
         this.velocityY = this.towardZero(this.velocityY, 1);
      }

      if (steerable) {
         this.shotTimer = SPEED_STEPS[MatchGame.instance.difficulty];
      } else {
         this.shotTimer = 0;
      }

   }

   public final void boost(int power) {
      this.shotPower = power;
      if (this.shotPower > 0) {
         this.powered = true;
      }

   }

   public final void reducePower(int amount) {
      this.shotPower -= amount;
      if (this.shotPower <= 0) {
         this.powered = false;
      }

      // The shot power is clamped after the flag is cleared, so a large reduction never leaves it
      // negative.
      this.shotPower = Math.max(this.shotPower, 0);
   }

   /**
    * A new owner blocks isIdle for 6 ticks. ownerOffense copies the owner's facing, and a null
    * owner keeps the previous value.
    */
   public final void setOwner(Monster newOwner) {
      this.owner = newOwner;
      this.ownerLock = 6;
      this.dribbleTimer = 10;
      if (newOwner != null) {
         this.ownerOffense = newOwner.facingRight;
      }

   }
}
