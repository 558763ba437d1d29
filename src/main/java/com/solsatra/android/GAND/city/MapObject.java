/*
 * Places an effect object on the city map, backed by an EmitterEffect whose settings all come from
 * balance values under key 11 for its type. create runs in a fixed order: setup stores world and
 * position, rebuildSprite makes and configures the emitter from that position, the persistent flag
 * is copied to it, and the object joins the world's entities. Each update lets the emitter move
 * the object by its per-second velocity or follow a parent, then places the emitter at the result.
 * save and load carry only typeId and persistent beyond the base data, and reset rebuilds the
 * emitter afterward.
 */
package com.solsatra.android.GAND.city;

import com.solsatra.android.GAND.engine.EmitterEffect;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class MapObject extends Actor {
    CityManager world;
    int typeId;
    private boolean persistent;
    public boolean fixed;
    int variant;
    /**
     * Created by rebuildSprite. Every other method assumes it is set.
     */
    EmitterEffect sprite3;

    public static MapObject create(int typeId, int variant, CityManager world, float x, float y, boolean persistent) {
        MapObject inst = new MapObject();
        inst.persistent = persistent;
        inst.typeId = typeId;
        inst.variant = variant;
        // setup must run first, because initSprite reads position to place the emitter's bounds.
        inst.setup(world, x, y);
        inst.rebuildSprite(persistent);
        inst.setSpritePersistent(persistent);
        world.addEntity(inst);
        return inst;
    }

    public static MapObject createAtCell(int typeId, int variant, CityManager world, MapNode cell, boolean persistent) {
        return create(typeId, variant, world, cell.pixelX, cell.pixelY, true);
    }

    public static MapObject createDefault(CityManager world, MapNode cell) {
        return createAtCell(11, 1, world, cell, true);
    }

    private void setup(CityManager world, float x, float y) {
        this.world = world;
        // Uses image index balance value 0 for this type, the same sheet initSprite hands the
        // emitter.
        super.setSpriteAt(com.solsatra.android.GAND.balance.GameBalance.getValue(11, 0, this.typeId), 0);
        this.position.x = x;
        this.position.y = y;
    }

    private void setSpritePersistent(boolean persistent) {
        this.sprite3.persistent = persistent;
    }

    private void rebuildSprite(boolean persistent) {
        // Releasing the old emitter first lets reset rebuild it without holding on to the previous
        // one.
        if (this.sprite3 != null) this.sprite3.release();
        this.sprite3 = new EmitterEffect();
        this.initSprite();
        this.sprite3.setEnabled(persistent);
    }

    public static MapObject createAt(CityManager world, float x, float y) {
        return create(11, 1, world, x, y, true);
    }

    private void initSprite() {
        int i = this.typeId;
        this.sprite3.setDuration(com.solsatra.android.GAND.balance.GameBalance.getValue(11, 4, i));
        com.solsatra.gllib.tilemap.Image sheet = com.solsatra.android.GAND.balance.SpriteBank.getImage(com.solsatra.android.GAND.balance.GameBalance.getValue(11, 0, i), 8);
        // Bounds are centred on the position, with width and height from values 5 and 6: a 40x20
        // box at (100, 50) starts at (80, 40).
        this.sprite3.setBounds((int) this.position.x - com.solsatra.android.GAND.balance.GameBalance.getValue(11, 5, i) / 2, (int) this.position.y - com.solsatra.android.GAND.balance.GameBalance.getValue(11, 6, i) / 2, com.solsatra.android.GAND.balance.GameBalance.getValue(11, 5, i), com.solsatra.android.GAND.balance.GameBalance.getValue(11, 6, i));
        this.sprite3.setImage(sheet, com.solsatra.android.GAND.balance.GameBalance.getValue(11, 1, i), com.solsatra.android.GAND.balance.GameBalance.getValue(11, 2, i), com.solsatra.android.GAND.balance.GameBalance.getValue(11, 21, i), true);
        this.sprite3.variant = this.variant;
        this.sprite3.setPadding(com.solsatra.android.GAND.balance.GameBalance.getValue(11, 7, i), com.solsatra.android.GAND.balance.GameBalance.getValue(11, 9, i), com.solsatra.android.GAND.balance.GameBalance.getValue(11, 8, i), com.solsatra.android.GAND.balance.GameBalance.getValue(11, 10, i));
        this.sprite3.setSpread(com.solsatra.android.GAND.balance.GameBalance.getValue(11, 11, i), com.solsatra.android.GAND.balance.GameBalance.getValue(11, 12, i), com.solsatra.android.GAND.balance.GameBalance.getValue(11, 13, i), com.solsatra.android.GAND.balance.GameBalance.getValue(11, 14, i));
        // The collider origin is values 15 and 16 minus half its size (values 17 and 18), which
        // centres the collider on that offset.
        this.sprite3.setCollider(com.solsatra.android.GAND.balance.GameBalance.getValue(11, 15, i) - com.solsatra.android.GAND.balance.GameBalance.getValue(11, 17, i) / 2, com.solsatra.android.GAND.balance.GameBalance.getValue(11, 16, i) - com.solsatra.android.GAND.balance.GameBalance.getValue(11, 18, i) / 2, com.solsatra.android.GAND.balance.GameBalance.getValue(11, 17, i), com.solsatra.android.GAND.balance.GameBalance.getValue(11, 18, i), com.solsatra.android.GAND.balance.GameBalance.getValue(11, 19, i), com.solsatra.android.GAND.balance.GameBalance.getValue(11, 20, i));
        this.sprite3.setMirrored(com.solsatra.android.GAND.balance.GameBalance.getValue(11, 3, i), false);
        this.sprite3.layerOrder = com.solsatra.android.GAND.balance.GameBalance.getValue(11, 22, i);
    }

    /**
     * Attaches the object to a world after loading and rebuilds the emitter with the loaded
     * persistent flag. variant is reset to -1 because it is not saved.
     */
    public final void reset(CityManager world) {
        this.variant = -1;
        this.world = world;
        this.rebuildSprite(this.persistent);
        this.setSpritePersistent(this.persistent);
    }

    @Override
    public final void load(DataInputStream reader) throws IOException {
        // Reads in the same order save writes: base data, typeId, then persistent.
        super.load(reader);
        this.typeId = reader.readInt();
        this.persistent = reader.readBoolean();
    }

    @Override
    public final void save(DataOutputStream writer) throws IOException {
        super.save(writer);
        writer.writeInt(this.typeId);
        writer.writeBoolean(this.persistent);
    }

    public final void setSpriteVisible(boolean visible) {
        this.sprite3.visible = visible;
    }

    /**
     * Velocity is per second: it is scaled by the frame delta in milliseconds, so 50 px/s over
     * 16 ms adds 0.8 pixels.
     */
    @Override
    public final void updateState() {
        this.sprite3.updateState();
        if (this.sprite3.velocity.x != 0.0F || this.sprite3.velocity.y != 0.0F || this.sprite3.velocity.z != 0.0F) {
            this.position.x += (float) (this.sprite3.velocity.x * com.solsatra.android.GAND.balance.FrameTimer.getFrameDelta() / 1000.0F);
            this.position.y += (float) (this.sprite3.velocity.y * com.solsatra.android.GAND.balance.FrameTimer.getFrameDelta() / 1000.0F);
        }
        // A parent's position replaces the velocity step, so an attached object follows its
        // parent.
        if (this.parent != null) {
            this.copyPositionFromParent();
        }
        // Runs last so the emitter sits where the object ended up this frame.
        this.sprite3.setPosition(this.position.x, this.position.y);
    }

    @Override
    public final void drawState() {
        // Drawing here only zeroes the emitter's offset.
        this.sprite3.setOffset(0.0F, 0.0F);
    }

    public final void releaseSprite() {
        this.sprite3.release();
    }

    /** Removes the effect from the city it was placed in. */
    public final void destroy() {
        this.releaseSprite();
        // Relies on world having been set by create or reset.
        this.world.removeEntity(this);
    }

    /** The construction effect (type 35) at the given world point. */
    public static MapObject spawnConstructionEffects(CityManager world, int x, int y) {
        return create(35, -1, world, x, y, true);
    }

    /** The effect follows the collectable it is attached to. */
    public final MapObject attachCollectable(Collectable collectable) {
        this.setParent(collectable);
        return this;
    }
}
