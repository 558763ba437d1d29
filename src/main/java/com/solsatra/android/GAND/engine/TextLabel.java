/*
 * Runs one timed sprite effect. It waits out a delay, becomes active, moves by velocity and
 * acceleration, and can steer toward a target, fade its alpha and change its scale. It turns
 * inactive when a hold time runs out, when alpha or scale reaches zero, or, with stopOnFinish,
 * when the animation is done. update advances all of this each frame by FrameTimer.getFrameDelta,
 * and draw renders the sprite at the inherited pendingRewards position. Setters store both start
 * and current values, so reset can replay a looping effect from its origin.
 */
package com.solsatra.android.GAND.engine;

import com.solsatra.android.GAND.balance.CityManager;
import com.solsatra.android.GAND.balance.DailyRewardManager;
import com.solsatra.android.GAND.balance.FrameTimer;
import com.solsatra.android.GAND.camera.Camera;
import com.solsatra.gllib.geometry.GlBatch;
import com.solsatra.gllib.tilemap.AnimationPlayer;
import com.solsatra.gllib.tilemap.Image;

public final class TextLabel extends DailyRewardManager {
    public boolean anchored;
    private EmitterEffect listener;
    private boolean looping;
    /**
     * Zero disables homing; any other value scales the steering that is added to acceleration each
     * frame.
     */
    private float homingFactor;
    float alphaRate;
    float scaleRate;
    private float alpha;
    private float scale;
    private AnimationPlayer sprite = new AnimationPlayer();
    private boolean stopOnFinish = false;
    /**
     * -1 means no time limit, because the hold branch only runs while elapsedHold is below it.
     */
    private int holdTime = -1;
    boolean active = false;
    boolean hasListener = false;
    private Position velocity = new Position();
    private Position acceleration = new Position();
    private Position steering = new Position();
    int delay = 0;
    /**
     * Passed back to the listener, together with this label, in placeParticle.
     */
    int index = 0;
    private Position origin = new Position();
    private Position startVelocity = new Position();
    private Position startAcceleration = new Position();
    private Position target = new Position();
    private Position maxSpeed = new Position();
    int elapsed = 0;
    private int elapsedHold = 0;
    private Position offset = new Position();

    TextLabel() {
        clear();
    }

    private void notifyListener() {
        if (this.listener != null) {
            this.listener.placeParticle(this, this.index);
        }
    }

    private void applyVelocity() {
        // Rates are per 100 units of frame delta: a velocity of 50 with a delta of 20 moves the
        // position by 10.
        this.pendingRewards.x += (this.velocity.x * FrameTimer.getFrameDelta()) / 100.0f;
        this.pendingRewards.y += (this.velocity.y * FrameTimer.getFrameDelta()) / 100.0f;
    }

    private void applyAcceleration() {
        // Acceleration is scaled down a further tenfold: an acceleration of 100 with a delta of 20
        // adds 2 to velocity.
        this.velocity.x += ((this.acceleration.x * FrameTimer.getFrameDelta()) / 10.0f) / 100.0f;
        this.velocity.y += ((this.acceleration.y * FrameTimer.getFrameDelta()) / 10.0f) / 100.0f;
        // A non-positive limit means the axis is unclamped
        if (this.maxSpeed.x > 0.0f) {
            this.velocity.x = Log2.clamp(this.velocity.x, -this.maxSpeed.x, this.maxSpeed.x);
        }
        if (this.maxSpeed.y > 0.0f) {
            this.velocity.y = Log2.clamp(this.velocity.y, -this.maxSpeed.y, this.maxSpeed.y);
        }
    }

    private void steerTowardTarget() {
        // The steering direction is the unit vector from the current position to the target.
        this.steering.x = this.target.x - this.pendingRewards.x;
        this.steering.y = this.target.y - this.pendingRewards.y;
        this.steering.z = 0.0f;
        this.steering.normalize();
        // Homing adds to acceleration, not velocity, so its pull builds up frame by frame until
        // reset restores the start acceleration.
        this.acceleration.x += ((this.steering.x * this.homingFactor) * FrameTimer.getFrameDelta()) / 100.0f;
        this.acceleration.y += ((this.steering.y * this.homingFactor) * FrameTimer.getFrameDelta()) / 100.0f;
    }

    private void fadeAlpha() {
        this.alpha -= (this.alphaRate * FrameTimer.getFrameDelta()) / 100.0f;
        // Alpha starts at 255; a rate of 50 with a delta of 20 removes 10 per frame, so the label
        // ends after 26 frames.
        if (this.alpha <= 0.0f) {
            this.active = false;
        }
    }

    private void growScale() {
        // clear sets scaleRate to 100, so scale grows by the frame delta every frame unless the
        // rate is changed; only a negative rate can end the label.
        this.scale += (this.scaleRate * FrameTimer.getFrameDelta()) / 100.0f;
        if (this.scale <= 0.0f) {
            this.active = false;
        }
    }

    private boolean hasAcceleration() {
        return (this.acceleration.x == 0.0f && this.acceleration.y == 0.0f) ? false : true;
    }

    private boolean hasHoming() {
        return this.homingFactor != 0.0f;
    }

    private boolean hasAlphaFade() {
        return this.alphaRate != 0.0f;
    }

    private boolean hasScaleGrowth() {
        return this.scaleRate != 0.0f;
    }

    private void advanceTimers(boolean gameLogicPaused) {
        // Delay time counts only while game logic is not paused, and reaching the delay notifies
        // the listener; a delay of 0 never enters this branch, so no notification is sent.
        if (this.elapsed < this.delay) {
            if (!gameLogicPaused) {
                this.elapsed += FrameTimer.getFrameDelta();
                if (this.elapsed >= this.delay) {
                    notifyListener();
                    this.active = true;
                }
            }
        } else if (this.elapsedHold < this.holdTime) {
            // Hold time keeps counting even while paused, unlike the delay.
            this.elapsedHold += FrameTimer.getFrameDelta();
            if (this.elapsedHold >= this.holdTime && this.holdTime >= 0) {
                this.active = false;
            }
        }
        // A looping label restarts once it is inactive and its delay has passed, and never while
        // paused.
        if (this.looping && !this.active && !(this.elapsed < this.delay && this.delay != 0) && !gameLogicPaused) {
            reset();
        }
    }

    private void reset() {
        // Returns to the start values, dropping any acceleration that homing added, then lets
        // setDelay decide whether the label starts active again.
        this.elapsed = 0;
        this.elapsedHold = 0;
        this.scale = 100.0f;
        this.alpha = 255.0f;
        this.pendingRewards.set(this.origin);
        this.velocity.set(this.startVelocity);
        this.acceleration.set(this.startAcceleration);
        setDelay(this.delay, this.looping);
    }

    public final void setDelay(int delay, boolean looping) {
        this.looping = looping;
        // A zero delay activates the label at once; any other delay waits for advanceTimers.
        if (delay == 0) {
            this.active = true;
        } else {
            this.active = false;
        }
        this.delay = delay;
    }

    public final TextLabel setListener(EmitterEffect listener) {
        this.listener = listener;
        this.hasListener = true;
        return this;
    }

    public final void setSprite(Image image, int anim, int loops, boolean stopOnFinish) {
        // A null image keeps the current sheet and animation, so clear does not remove them; only
        // stopOnFinish changes.
        if (image != null) {
            this.sprite.setSheet(image);
            this.sprite.play(anim, loops);
        }
        this.stopOnFinish = stopOnFinish;
    }

    @Override
    public final void release() {
        update(false);
    }

    public final void setTarget(int x, int y, float homingFactor) {
        this.target.x = x;
        this.target.y = y;
        this.homingFactor = homingFactor;
    }

    public final void update(boolean gameLogicPaused) {
        // Timers run first, so a label activated this frame also moves this frame; velocity is
        // applied before acceleration changes it, so new acceleration shows in movement from the
        // next frame.
        advanceTimers(gameLogicPaused);
        if (this.active) {
            applyVelocity();
            if (hasAcceleration()) {
                applyAcceleration();
            }
            if (hasHoming()) {
                steerTowardTarget();
            }
            if (hasAlphaFade()) {
                fadeAlpha();
            }
            if (hasScaleGrowth()) {
                growScale();
            }
            this.sprite.advance(FrameTimer.getFrameDelta());
            if (this.stopOnFinish && this.sprite.isDone()) {
                this.active = false;
            }
        }
    }

    public final void clear() {
        // Leaves the label inactive with no motion, no speed limits, no homing, no hold limit and
        // no fade.
        this.active = false;
        this.looping = false;
        this.elapsed = 0;
        this.elapsedHold = 0;
        this.offset.x = 0.0f;
        this.offset.y = 0.0f;
        setOrigin(0, 0);
        setVelocity(0.0f, 0.0f);
        setAcceleration(0.0f, 0.0f, -1.0f, -1.0f);
        setTarget(0, 0, 0.0f);
        this.holdTime = -1;
        setSprite(null, 0, 0, false);
        this.alphaRate = 0.0f;
        this.scaleRate = 100.0f;
        this.scale = 100.0f;
        this.alpha = 255.0f;
    }

    public final void setOrigin(int x, int y) {
        this.origin.x = x;
        this.origin.y = y;
        // Also moves the current position to the origin immediately.
        this.pendingRewards.set(this.origin);
    }

    /**
     * maxSpeedX and maxSpeedY are per-axis speed limits; non-positive values disable clamping.
     */
    public final void setAcceleration(float x, float y, float maxSpeedX, float maxSpeedY) {
        this.startAcceleration.x = x;
        this.startAcceleration.y = y;
        this.acceleration.set(this.startAcceleration);
        this.maxSpeed.x = maxSpeedX;
        this.maxSpeed.y = maxSpeedY;
    }

    public final void setVelocity(float x, float y) {
        this.startVelocity.x = x;
        this.startVelocity.y = y;
        // Setting the start and current values together lets reset replay them.
        this.velocity.set(this.startVelocity);
    }

    /**
     * offsetX and offsetY offset the position; the int casts truncate toward zero.
     */
    public final void draw(float offsetX, float offsetY) {
        if (this.active) {
            GlBatch.setBlend(0);
            GlBatch.setTint(255, 255, 255, 255);
            if (this.anchored) {
                float x = this.pendingRewards.x + offsetX;
                float y = this.pendingRewards.y + offsetY;
                // Anchored labels are shifted by the camera's screen origin
                Camera cityState = CityManager.getCityState();
                x -= cityState.worldToScreenX(0);
                y -= cityState.worldToScreenY(0);
                this.sprite.setPosition((int) x, (int) y);
            } else {
                this.sprite.setPosition((int) (this.pendingRewards.x + offsetX), (int) (this.pendingRewards.y + offsetY));
            }
            // Scale and alpha are pushed to the sprite only when their rates are nonzero;
            // otherwise the sprite keeps whatever values it already had.
            if (hasScaleGrowth()) {
                this.sprite.setScale(this.scale);
            }
            if (hasAlphaFade()) {
                this.sprite.setFlags((int) this.alpha);
            }
            if (this.anchored) {
                CityManager.getCityState();
                Log2.drawInWorld(this.sprite);
            } else {
                this.sprite.draw();
            }
        }
    }
}
