/*
 * Particle emitter that borrows particle objects from a static pool of 500 shared by all emitters,
 * taking up to 100 for itself. allocate must run first to claim particles; then the area, texture,
 * ranges and delay are set, spawnAll initialises each claimed particle, release (reached through
 * update or updateState) advances them once per frame and restarts or clears them when a cycle
 * ends, and moveAll (reached through setOffset) calls draw on them. allocate takes only slots
 * whose hasListener flag is false, and clearParticles and releaseAll set it false to hand slots
 * back. Most public methods further down forward to one of these operations.
 */
package com.solsatra.android.GAND.engine;

import com.solsatra.android.GAND.balance.DailyRewardManager;
import com.solsatra.android.GAND.balance.FrameTimer;

public final class EmitterEffect extends DailyRewardManager {
   /**
    * Shared by every emitter and filled on first use by initPool.
    */
   private static TextLabel[] pool = new TextLabel[500];
   private static boolean poolReady = false;
   /**
    * Working vector for placeParticle, zeroed at the start of each call.
    */
   private static Vec2 scratch = new Vec2();
   /**
    * Passed as the anchored flag when release respawns the particles for a new cycle.
    */
   public boolean additive;
   /**
    * Counts cycles: 3 plays three (decremented to 2, 1, 0 at each cycle end, clearing at 0), 0
    * clears after the first, and a negative value is never decremented, so the emitter respawns
    * forever.
    */
   public int repeatCount;
   private boolean framesReady;
   /**
    * Handed to each particle's update on every frame.
    */
   public boolean frozen = false;
   private int frameCount;
   private com.solsatra.gllib.tilemap.Image texture;
   private int texStartY;
   private int texStartX;
   /**
    * Requested particle count, capped at 100; if the pool ran short, fewer entries were filled,
    * which is why every loop skips null entries.
    */
   private int count;
   private TextLabel[] particles = new TextLabel[100];
   /**
    * While true, release and moveAll do nothing.
    */
   public boolean finished = true;
   /**
    * Units per second by which release drifts the area each frame.
    */
   public Position velocity = new Position(0.0F, 0.0F);
   private float speedMin = 0.0F;
   private float speedMax = 0.0F;
   /**
    * Read as bounds[0..3] = x, y, width, height; particle origins are placed inside or around it.
    */
   private Rect area = new Rect();
   /**
    * Rectangle from which each particle's setTarget point is drawn, with a speed between speedMin
    * and speedMax.
    */
   private Rect spawnArea = new Rect();
   /**
    * Selects the rule in placeParticle: 0 fill, 1 border, 5 and 6 elliptical offsets, anything
    * else falls back to fill.
    */
   public int shape = 0;
   /**
    * Per-axis bounds of the random value each particle gets through setVelocity.
    */
   private Position posMin = new Position(0.0F, 0.0F);
   private Position posMax = new Position(0.0F, 0.0F);
   /**
    * Passed unchanged to each particle's setAcceleration.
    */
   private Position velMin = new Position(0.0F, 0.0F);
   private Position velMax = new Position(0.0F, 0.0F);
   /**
    * Total start delay spread over the particles in index order.
    */
   private int delay = 0;
   private boolean loopDelay = false;

   /**
    * poolReady makes this run once, so later allocate or initShared calls never replace particles
    * other emitters hold.
    */
   private static void initPool() {
      Log2.reservedLog("Init emitter pool");

      for(int i = 0; i < 500; ++i) {
         pool[i] = new TextLabel();
      }

      poolReady = true;
   }

   /**
    * Returns false as soon as a claimed particle is active or its elapsed time exceeds its delay;
    * an inactive particle still inside its delay does not hold the cycle open. No claimed
    * particles counts as done.
    */
   private boolean allParticlesDone() {
      boolean done = true;

      TextLabel particle;
      for(int i = 0; i < this.count && done; ++i) {
         if(this.particles[i] != null) {
            particle = this.particles[i];
            if(!particle.active && particle.elapsed <= particle.delay) {
               continue;
            }

            done = false;
         }
      }

      return done;
   }

   /**
    * Marks every pool slot free for the next allocate, whichever emitter claimed it.
    */
   public static void releaseAll() {
      for(int i = 0; i < pool.length; ++i) {
         if(pool[i] != null) {
            pool[i].hasListener = false;
         }
      }

   }

   private void setSpawnArea(int x, int y, int width, int height, float speedMin, float speedMax) {
      this.spawnArea.setBounds(x, y, width, height);
      this.speedMin = speedMin;
      this.speedMax = speedMax;
   }

   /**
    * Resets one particle and randomises it: a frame chosen between texStartX and texStartY, an
    * origin by shape, a velocity per axis within posMin..posMax, a target inside spawnArea and a
    * speed within speedMin..speedMax.
    */
   private void initParticle(TextLabel particle, int index, boolean anchored) {
      particle.clear();
      particle.index = index;
      particle.setSprite(this.texture, Log2.randomInRange(this.texStartX, this.texStartY), this.frameCount, this.framesReady);
      this.placeParticle(particle, index);
      particle.setVelocity(this.posMin.x + Log2.nextRandomFloat() * (this.posMax.x - this.posMin.x), this.posMin.y + Log2.nextRandomFloat() * (this.posMax.y - this.posMin.y));
      particle.setAcceleration(this.velMin.x, this.velMin.y, this.velMax.x, this.velMax.y);
      particle.setTarget(this.spawnArea.bounds[0] + Log2.randomInRange(0, this.spawnArea.bounds[2] - 1), this.spawnArea.bounds[1] + Log2.randomInRange(0, this.spawnArea.bounds[3] - 1), this.speedMin + Log2.nextRandomFloat() * (this.speedMax - this.speedMin));
      // The delay grows linearly with index: delay 1000 and count 4 give indices 0..3 delays of 0,
      // 250, 500 and 750.
      particle.setDelay(this.delay * index / this.count, this.loopDelay);
      particle.alphaRate = Log2.nextRandomFloat() * 0.0F * 0.0F;
      particle.scaleRate = Log2.nextRandomFloat() * 0.0F * 0.0F;
      particle.anchored = anchored;
   }

   private void updateParticles(boolean frozen) {
      // Recomputed from scratch, so it stays true only if no particle is active after this frame's
      // update.
      this.finished = true;

      for(int i = 0; i < this.count; ++i) {
         if(this.particles[i] != null) {
            this.particles[i].update(frozen);
            if(this.particles[i].active) {
               this.finished = false;
            }
         }
      }

   }

   public final void setDelay(int delay, boolean loop) {
      this.delay = delay;
      this.loopDelay = false;
   }

   /**
    * Only the first count entries are visited, so this must run before count changes, as allocate
    * does.
    */
   public final void clearParticles() {
      this.finished = true;

      for(int i = 0; i < this.count; ++i) {
         if(this.particles[i] != null) {
            this.particles[i].hasListener = false;
            this.particles[i] = null;
         }
      }

   }

   public final void placeParticle(TextLabel particle, int index) {
      scratch.x = 0.0F;
      scratch.y = 0.0F;
      // Origins are chosen relative to area; shapes 5 and 6 work from its centre.
      switch(this.shape) {
      case 0:
         // Random point inside the area.
         particle.setOrigin(this.area.bounds[0] + Log2.randomInRange(0, this.area.bounds[2] - 1), this.area.bounds[1] + Log2.randomInRange(0, this.area.bounds[3] - 1));
         return;
      case 1: {
         // Random point along the rectangle's border, walked as one perimeter
         int offset = Log2.randomInRange(0, (this.area.bounds[2] + this.area.bounds[3] << 1) - 1);
         // The perimeter runs top edge, right edge, bottom edge (left to right), then left edge;
         // with width 10 and height 5, offset 12 lands at (x0+10, y0+2), 20 at (x0+5, y0+5) and 27
         // at (x0, y0+2).
         if(offset >= (this.area.bounds[2] << 1) + this.area.bounds[3]) {
            int side = offset - ((this.area.bounds[2] << 1) + this.area.bounds[3]);
            particle.setOrigin(this.area.bounds[0], side + this.area.bounds[1]);
            return;
         } else if(offset >= this.area.bounds[2] + this.area.bounds[3]) {
            particle.setOrigin(offset - (this.area.bounds[2] + this.area.bounds[3]) + this.area.bounds[0], this.area.bounds[1] + this.area.bounds[3]);
            return;
         } else if(offset >= this.area.bounds[2]) {
            int side = offset - this.area.bounds[2];
            particle.setOrigin(this.area.bounds[0] + this.area.bounds[2], side + this.area.bounds[1]);
            return;
         } else {
            particle.setOrigin(offset + this.area.bounds[0], this.area.bounds[1]);
            return;
         }
      }
      case 5: {
         Log2.logTag("Redios!", "Set Particle Position Circle Fill!");
         // scratch, filled by Log2.randomizeUnitVector, is scaled by half the width and height and
         // added to the area's centre; each axis is negated when randomInRange(0, 1) returns 1.
         Log2.randomizeUnitVector(scratch);
         int offsetX = (int)(scratch.x * this.area.bounds[2] / 2.0F);
         int offsetY = (int)(scratch.y * this.area.bounds[3] / 2.0F);
         if(Log2.randomInRange(0, 1) == 1) {
            offsetX = -offsetX;
         }

         if(Log2.randomInRange(0, 1) == 1) {
            offsetY = -offsetY;
         }

         Log2.logTag("Redios!", "Set Position At (" + (this.area.bounds[0] + this.area.bounds[2] / 2 + offsetX) + ", " + (this.area.bounds[1] + this.area.bounds[3] / 2 + offsetY) + ")");
         particle.setOrigin(offsetX + (this.area.bounds[0] + this.area.bounds[2] / 2), offsetY + (this.area.bounds[1] + this.area.bounds[3] / 2));
         return;
      }
      case 6: {
         // Spreads particles by index over the four quadrants
         Log2.logTag("Redios!", "Set Particle Position Circle Fill Even!");
         Log2.randomizeUnitVector(scratch);
         // Places particles by index instead of at random: with count 8, index 5 gives step 1,
         // quadrant 2 and an angle of 1*180/8 = 22 degrees after integer division, so cos is used;
         // odd indices mirror x and quadrants 0 and 1 mirror y.
         int step = index % Math.max(1, this.count / 2);
         int quadrant = index / Math.max(1, this.count / 4);
         scratch.x = (float)(1.0D * step * 2.0D / this.count);
         if(quadrant > 1) {
            scratch.x = (float)Math.cos(Math.toRadians(step * 180 / this.count));
            Log2.logTag("Redios!", "index: " + index + ", quad: " + quadrant + " Cos(" + (step * 180 / this.count) + ")");
         } else {
            scratch.x = (float)Math.sin(Math.toRadians(step * 180 / this.count));
            Log2.logTag("Redios!", "index: " + index + ", quad: " + quadrant + "Sin(" + (step * 180 / this.count) + ")");
         }

         // y is chosen so that (x, y) has unit length before Log2.fixedToFloat is applied to both.
         scratch.y = (float)Math.sqrt(1.0F - scratch.x * scratch.x);
         scratch.x = Log2.fixedToFloat(scratch.x);
         scratch.y = Log2.fixedToFloat(scratch.y);
         int offsetX = (int)(scratch.x * this.area.bounds[2] / 2.0F);
         int offsetY = (int)(scratch.y * this.area.bounds[3] / 2.0F);
         if(index % 2 == 1) {
            offsetX = -offsetX;
         }

         if(quadrant < 2) {
            offsetY = -offsetY;
         }

         Log2.logTag("Redios!", "Set Position At (" + (this.area.bounds[0] + this.area.bounds[2] / 2 + offsetX) + ", " + (this.area.bounds[1] + this.area.bounds[3] / 2 + offsetY) + ")");
         particle.setOrigin(offsetX + (this.area.bounds[0] + this.area.bounds[2] / 2), offsetY + (this.area.bounds[1] + this.area.bounds[3] / 2));
         return;
      }
      default:
         // Same uniform fill as shape 0.
         Log2.logTag("Redios!", "Set Particle Position Default (Square Border)!");
         particle.setOrigin(this.area.bounds[0] + Log2.randomInRange(0, this.area.bounds[2] - 1), this.area.bounds[1] + Log2.randomInRange(0, this.area.bounds[3] - 1));
         return;
      }
   }

   /**
    * Stores the image and the frame range initParticle draws from for each particle.
    */
   public final void setTexture(com.solsatra.gllib.tilemap.Image texture, int texStartX, int texStartY, int frameCount, boolean framesReady) {
      this.texture = texture;
      this.texStartX = texStartX;
      this.texStartY = texStartY;
      this.frameCount = frameCount;
      this.framesReady = true;
   }

   @Override
   public final void release() {
      if(!this.finished) {
         // Shifts the area by velocity times elapsed seconds, e.g. velocity.x 50 over a 20 ms
         // frame gives (int)(50*20/1000) = 1; the int cast drops fractions.
         this.area.setBounds(this.area.bounds[0] + (int)(this.velocity.x * FrameTimer.getDeltaMillis() / 1000.0F), this.area.bounds[1] + (int)(this.velocity.y * FrameTimer.getDeltaMillis() / 1000.0F), this.area.bounds[2], this.area.bounds[3]);
         this.updateParticles(this.frozen);
         // At a cycle's end repeatCount chooses between handing the particles back and respawning
         // all claimed particles.
         if(this.allParticlesDone() || this.finished) {
            if(this.repeatCount > 0) {
               --this.repeatCount;
            }

            if(this.repeatCount == 0) {
               this.clearParticles();
               return;
            }

            this.spawnAll(this.additive);
         }
      }

   }

   public final void setSpawnAreaAt(int offsetX, int offsetY, int width, int height, float speedMin, float speedMax) {
      // Offsets are from the area's centre: area (100, 50, 40, 20) with offset (5, 0) puts the
      // corner at (125, 60). The result is fixed when called, so later moves of the area leave it
      // where it is.
      this.setSpawnArea(this.area.bounds[0] + this.area.bounds[2] / 2 + offsetX, this.area.bounds[1] + this.area.bounds[3] / 2 + offsetY, width, height, speedMin, speedMax);
   }

   public final void setPosRange(float minX, float minY, float maxX, float maxY) {
      this.posMin.x = minX;
      this.posMin.y = minY;
      this.posMax.x = maxX;
      this.posMax.y = maxY;
   }

   public final void spawnAll(boolean anchored) {
      // Reinitialises each claimed particle with its slot index, which also sets its stagger
      // delay; clearing finished lets release and moveAll run again.
      this.finished = false;

      for(int i = 0; i < 100; ++i) {
         if(this.particles[i] != null) {
            this.initParticle(this.particles[i], i, anchored);
         }
      }

   }

   public final void setVelRange(float minX, float minY, float maxX, float maxY) {
      this.velMin.x = minX;
      this.velMin.y = minY;
      this.velMax.x = maxX;
      this.velMax.y = maxY;
   }

   public final void setCenter(float x, float y) {
      // Keeps the size and centres the area on (x, y), e.g. width 40 centred at x 100 gives a left
      // edge of 80.
      this.setArea((int)x - this.area.bounds[2] / 2, (int)y - this.area.bounds[3] / 2, this.area.bounds[2], this.area.bounds[3]);
   }

   public final void moveAll(float x, float y) {
      // Nothing is drawn once finished is set.
      if(!this.finished) {
         for(int i = 0; i < this.count; ++i) {
            if(this.particles[i] != null) {
               this.particles[i].draw(x, y);
            }
         }

      }
   }

   public final void allocate(int count) {
      if(!poolReady) {
         initPool();
      }

      // Handing back the old particles first keeps an emitter from holding slots twice across
      // calls.
      this.clearParticles();
      this.count = count;
      // Capped because particles has 100 entries.
      if(this.count > 100) {
         this.count = 100;
      }

      int taken = 0;

      // Takes the first free slots in pool order; if fewer than count are free, the remaining
      // entries stay null.
      for(int i = 0; i < 500 && taken < this.count; ++i) {
         if(!pool[i].hasListener) {
            this.particles[taken] = pool[i].setListener(this);
            ++taken;
         }
      }

   }

   public final void setArea(int x, int y, int width, int height) {
      this.area.setBounds(x, y, width, height);
   }

   // Settings read by the emitter's owners (layer order, blend, visibility, preset) and the
   // names they use for the emitter's operations.
   public int blendMode;
   public int layer;
   public int layerOrder;
   public int presetId;
   public int variant = -1;
   public boolean persistent;
   public boolean visible = true;
   /** Offset of the emitter's drawing from its position. */
   public Position transform = new Position(0.0F, 0.0F);

   /**
    * Lets the pool be built ahead of the first allocate; later calls do nothing.
    */
   public static void initShared() {
      if(!poolReady) {
         initPool();
      }
   }

   /**
    * setParticleCount, setDuration(int) and setMode all claim particles through allocate.
    */
   public final void setParticleCount(int count) {
      this.allocate(count);
   }

   public final void setDuration(int count) {
      this.allocate(count);
   }

   public final void setMode(int count) {
      this.allocate(count);
   }

   public final void setBounds(int x, int y, int width, int height) {
      this.setArea(x, y, width, height);
   }

   public final void setImage(com.solsatra.gllib.tilemap.Image texture, int texStartX, int texStartY, int frameCount, boolean framesReady) {
      this.setTexture(texture, texStartX, texStartY, frameCount, framesReady);
   }

   public final void setSprite(com.solsatra.gllib.tilemap.Image texture, int texStartX, int texStartY, int frameCount, boolean framesReady) {
      this.setTexture(texture, texStartX, texStartY, frameCount, framesReady);
   }

   /** Range of the particles' starting velocity. */
   public final void setPadding(float minX, float minY, float maxX, float maxY) {
      this.setPosRange(minX, minY, maxX, maxY);
   }

   public final void setVelocity(float minX, float minY, float maxX, float maxY) {
      this.setPosRange(minX, minY, maxX, maxY);
   }

   public final void setSpeedRange(float minX, float minY, float maxX, float maxY) {
      this.setPosRange(minX, minY, maxX, maxY);
   }

   /** Range of the particles' acceleration. */
   public final void setSpread(float minX, float minY, float maxX, float maxY) {
      this.setVelRange(minX, minY, maxX, maxY);
   }

   public final void setLifetime(float minX, float minY, float maxX, float maxY) {
      this.setVelRange(minX, minY, maxX, maxY);
   }

   public final void setAcceleration(float minX, float minY, float maxX, float maxY) {
      this.setVelRange(minX, minY, maxX, maxY);
   }

   /** Area the particles head for, relative to the emitter's centre. */
   public final void setCollider(int offsetX, int offsetY, int width, int height, float speedMin, float speedMax) {
      this.setSpawnAreaAt(offsetX, offsetY, width, height, speedMin, speedMax);
   }

   public final void setAttraction(int offsetX, int offsetY, int width, int height, float speedMin, float speedMax) {
      this.setSpawnAreaAt(offsetX, offsetY, width, height, speedMin, speedMax);
   }

   public final void setMirrored(int delay, boolean loop) {
      this.setDelay(delay, loop);
   }

   /**
    * setDuration has two overloads with different effects: one int reallocates particles, while an
    * int plus a boolean sets the stagger delay.
    */
   public final void setDuration(int delay, boolean loop) {
      this.setDelay(delay, loop);
   }

   public final void start(int delay, boolean loop) {
      this.setDelay(delay, loop);
   }

   public final void setEnabled(boolean anchored) {
      // setEnabled, setPaused and launch all respawn the particles, whatever the boolean.
      this.spawnAll(anchored);
   }

   public final void setPaused(boolean anchored) {
      this.spawnAll(anchored);
   }

   public final void launch(boolean anchored) {
      this.spawnAll(anchored);
   }

   public final void setPosition(float x, float y) {
      this.setCenter(x, y);
   }

   public final void setOrigin(float x, float y) {
      this.setCenter(x, y);
   }

   /** Per-frame step. */
   public final void update() {
      this.release();
   }

   public final void updateState() {
      this.release();
   }

   /** Draws the particles shifted by (x, y) plus the emitter's transform. */
   public final void setOffset(float x, float y) {
      if(this.visible) {
         this.moveAll(x + this.transform.x, y + this.transform.y);
      }
   }

   public final void onTouch(float x, float y) {
      // Forwards to setOffset, so it draws the particles at (x, y) plus transform.
      this.setOffset(x, y);
   }

   public final void stop() {
      // Hands the particles back to the pool; allocate must run again before the emitter can
      // spawn.
      this.clearParticles();
   }
}
