/*
 * Plays a decoration sprite either continuously or after random waits. configure picks the mode,
 * and updateState runs the countdown and advances the sprite. drawState renders only once the
 * countdown is over, ready is set and the actor overlaps the camera view. Both methods skip work
 * when the camera has not moved and isOverlapping reports true, and an optional target cell under
 * the actor can veto drawing.
 */
package com.solsatra.android.GAND.city;

import com.solsatra.android.GAND.balance.FrameTimer;
import com.solsatra.android.GAND.balance.SpriteBank;
import com.solsatra.android.GAND.camera.Camera;
import com.solsatra.android.GAND.engine.Log2;

/**
 * City actor with delayed sprite playback and optional target binding.
 */
public final class TimedAction extends Actor {
    /**
     * Random waits apply only with a positive maxDelay and an animationIndex of -1.
     */
    private boolean isRandomized() { return this.maxDelay > 0 && this.animationIndex == -1; }
    private int spawnTile;
    private int minDelay;
    private int maxDelay;
    private int countdown;
    private boolean ready = true;
    private boolean needsTarget = false;
    int index = -1;
    private MapNode targetCell = null;
    private boolean targetSearched = false;

    public final void configure(int setIndex, int animation, int tileTarget, int delayMin, int delayMax, boolean useTarget, int itemIndex) {
        super.setSpriteData(setIndex, 7, -1);
        this.animationIndex = animation;
        this.spawnTile = tileTarget;
        this.minDelay = delayMin;
        this.maxDelay = delayMax;
        this.needsTarget = useTarget;
        this.index = itemIndex;
        // Any other animationIndex skips sprite setup here and leaves countdown as it was.
        if (this.animationIndex == -1) {
            ensureSprite();
            if (this.isRandomized()) {
                this.sprite.setAnimation(this.spawnTile, 1);
                this.countdown = Log2.randomDelay(this.minDelay, this.maxDelay);
            } else {
                this.sprite.setAnimation(this.spawnTile, -1);
                this.countdown = 0;
            }
        }
    }

    @Override
    public final void updateState() {
        Camera cityState = com.solsatra.android.GAND.balance.CityManager.getCityState();
        if (this.worldRect == null) {
            this.getWorldRect(null, true);
        }
        if (!cityState.moved && this.isOverlapping()) {
            return;
        }
        if (this.sprite == null) {
            return;
        }
        // Example: a countdown of 30 with a frame delta of 50 would reach -20 and is clamped to 0,
        // so the sprite starts updating in the same frame.
        if (this.isRandomized() && this.countdown > 0) {
            this.countdown -= FrameTimer.getDelta();
            if (this.countdown < 0) this.countdown = 0;
        }
        if (this.countdown <= 0) {
            this.sprite.update(FrameTimer.getDelta());
            // When the animation started with argument 1 finishes, a fresh random wait is drawn
            // and the animation is restarted behind it.
            if (this.sprite.isFinished() && this.isRandomized()) {
                this.countdown = Log2.randomDelay(this.minDelay, this.maxDelay);
                this.sprite.setAnimation(this.spawnTile, 1);
            }
        }
    }

    public final boolean isOnTarget() {
        // Compares frame indices through SpriteBank against set 0, frame 7, and also requires an
        // animationIndex other than -1.
        return SpriteBank.getFrameIndex(this.spriteSet, this.spriteFrame) == SpriteBank.getFrameIndex(0, 7)
                && this.animationIndex != -1;
    }

    @Override
    public final void drawState() {
        Camera cityState = com.solsatra.android.GAND.balance.CityManager.getCityState();
        if (cityState.moved) {
            this.resetOverlapCheck(false);
        } else if (this.isOverlapping()) {
            return;
        }
        if (this.needsTarget) {
            // The cell lookup runs only once: targetSearched stops a retry even when no cell was
            // found, and a null cell never blocks drawing.
            if (this.targetCell == null && !this.targetSearched) {
                CityManager city = com.solsatra.android.GAND.balance.CityManager.getCurrentCity();
                city.screenToTile((int) this.position.x, (int) this.position.y);
                this.targetCell = city.grid.getCell(city.viewX, city.viewY);
                this.targetSearched = true;
            }
            MapNode cell = this.targetCell;
            if (cell != null) {
                boolean allowed = false;
                // Status 4 allows drawing only over a highlighted occupant of category 2; statuses
                // 0, 2 and 5, the ones PathFinder treats as passable, always allow it.
                if (cell.getStatus() == 4) {
                    CityBuilding occupant = cell.getOccupant();
                    if (occupant != null && occupant.category == 2 && occupant.isHighlighted) {
                        allowed = true;
                    }
                } else if (cell.getStatus() == 0 || cell.getStatus() == 2
                        || cell.getStatus() == 5) {
                    allowed = true;
                }
                if (!allowed) return;
            }
        }
        if (this.countdown <= 0 && this.ready && this.overlapsWith(cityState, true)) {
            this.render(cityState);
        }
    }
}
