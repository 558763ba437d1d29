/*
 * Shows a marker above a city building, made of a bank 12 sprite with an overlay from the
 * building's social group, three looping slot animations and a fixed map object. Each update
 * advances the main sprite, finds the centre of its current frame, and moves the slots to that
 * point and the leader object to the frame's bottom edge. Drawing puts the slots first and the
 * main sprite last.
 */
package com.solsatra.android.GAND.city;

import com.solsatra.android.GAND.balance.FrameTimer;
import com.solsatra.android.GAND.balance.SpriteBank;
import com.solsatra.android.GAND.camera.Camera;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.gllib.tilemap.AnimationPlayer;
import com.solsatra.gllib.tilemap.Image;

public final class BattleFormation extends Actor {
    /**
     * Animation index for each slot: slot i plays slotOrder[i], looping with count -1.
     */
    private static final int[] slotOrder = {0, 1, 2};
    private AnimationPlayer[] slots;
    CityManager world;
    MapObject leader;

    public BattleFormation(CityBuilding building) {
        this.setSpriteAt(12, 8);
        this.ensureSprite();
        this.world = building.map;
        int socialType = Collectable.getGroup(building.getSocialType());
        this.sprite.play(0, -1);
        this.sprite.setOverlay(socialType);
        this.position.x = building.getCenterX();
        // Starts 125 pixels above the building's centre.
        this.position.y = building.getCenterY() - 125;
        this.slots = new AnimationPlayer[3];
        for (int i = 0; i < this.slots.length; i++) {
            this.slots[i] = new AnimationPlayer(SpriteBank.getImage(15, 8), 0, 0);
            this.slots[i].play(slotOrder[i], -1);
            this.slots[i].setScale(150.0F);
        }
        // The leader joins the city's entities at the formation's start position, and updateState
        // then keeps moving it.
        this.leader = MapObject.create(10, -1, this.world, this.getX(), this.getY(), true);
        this.leader.fixed = true;
    }

    @Override
    public final void updateState() {
        this.sprite.advance(FrameTimer.getFrameDelta());
        int frame = this.sprite.getTileId();
        Image img = this.sprite.getSheet();
        int offsetX = img.getFrameX(frame);
        int offsetY = img.getFrameY(frame);
        int width = img.getFrameWidth(frame);
        int height = img.getFrameHeight(frame);
        // Frame offsets are relative to the actor, so this is the frame centre in world
        // coordinates: for a 40x60 frame at offset (-20, -60) it comes out at (x, y - 30).
        int targetPointX = this.getX() + offsetX + width / 2;
        int targetPointY = this.getY() + offsetY + height / 2;
        for (int i = 0; i < this.slots.length; i++) {
            this.slots[i].setPosition(targetPointX, targetPointY);
            this.slots[i].advance(FrameTimer.getFrameDelta());
        }
        // Half the frame height lower is the frame's bottom edge, which in the example above is
        // back at y.
        this.leader.setPosition(targetPointX, targetPointY + height / 2);
    }

    @Override
    public final void drawState() {
        Camera camera = this.world.camera;
        for (int i = 0; i < this.slots.length; i++) {
            Log2.draw(this.slots[i]);
        }
        Log2.draw(this.sprite, camera, this.getX(), this.getY(), 0.0f, 0);
    }
}
