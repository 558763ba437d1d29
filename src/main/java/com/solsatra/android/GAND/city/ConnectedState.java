/*
 * An actor that, once attached, follows a target actor's position on each update and draws its
 * animation offset into the target's bounds, converted to screen space through the owning
 * CityManager's camera. Without a target it stays at the saved coordinates. The target is saved as
 * an entity index, so after load, restoreTarget must be called with the manager to turn that index
 * back into an actor reference. detach drops the target and resets the current city's menu action
 * and its actor and building selections.
 */
package com.solsatra.android.GAND.city;

import com.solsatra.android.GAND.balance.FrameTimer;
import com.solsatra.android.GAND.balance.SpriteBank;
import com.solsatra.android.GAND.camera.Camera;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.gllib.tilemap.AnimationPlayer;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ConnectedState extends Actor
{
	private int savedX;
	private int savedY;
	private CityManager owner;
	public boolean attached;
	public Actor target;
	/**
	 * Four-int world rect of the target from getWorldRect; attachTarget makes its first two
	 * entries relative to the target's position.
	 */
	private int offsets[];
	/**
	 * Entity index set by load; only restoreTarget turns it into target.
	 */
	private int targetIndex;

	public ConnectedState()
	{
		this.target = null;
		this.offsets = new int[4];
		this.targetIndex = -1;
	}

	public ConnectedState(CityManager manager)
	{
		this.target = null;
		this.offsets = new int[4];
		this.targetIndex = -1;
		setSpriteAt(1, 0);
		sprite = new AnimationPlayer(SpriteBank.getSprite(spriteSet, spriteFrame), 0, 0);
		owner = manager;
		attached = false;
		sprite.play(1, -1);
	}

	public final void restoreTarget(CityManager manager)
	{
		this.owner = manager;
		this.target = manager.getEntity(this.targetIndex);
	}

	@Override
	public final void load(DataInputStream stream) throws IOException
	{
		super.load(stream);
		// Coordinates are masked through Log2 on save and unmasked here, and fields are read in
		// exactly the order save writes them.
		savedX = (int) Log2.unmask(stream.readInt());
		savedY = (int) Log2.unmask(stream.readInt());
		attached = stream.readBoolean();
		targetIndex = stream.readInt();
		offsets = Log2.readIntArray(stream);
	}

	@Override
	public final void save(DataOutputStream stream) throws IOException
	{
		super.save(stream);
		stream.writeInt((int) Log2.mask(savedX));
		stream.writeInt((int) Log2.mask(savedY));
		stream.writeBoolean(attached);
		// Writes the target's entity index rather than the actor itself, which needs owner set; an
		// instance built with the no-argument constructor needs restoreTarget first.
		stream.writeInt(owner.indexOfEntity(target));
		Log2.writeIntArray(offsets, stream);
	}

	@Override
	public final void updateState()
	{
		int posX;
		int posY;
		if (attached)
		{
			// Position tracks the target each frame, and the sprite advances only while attached.
			if (target == null)
			{
				posX = savedX;
				posY = savedY;
			}
			else
			{
				posX = target.getX();
				posY = target.getY();
			}
			sprite.advance(FrameTimer.getAnimDelta());
			position.x = posX;
			position.y = posY;
		}
	}

	public final void startMove(int animation)
	{
		sprite.play(animation, -1);
		this.attached = true;
	}

	@Override
	public final void drawState()
	{
		if (attached)
		{
			int drawX = getX();
			int drawY = getY();
			Camera camera = owner.camera;
			if (target != null)
			{
				// Shifts x by the rect's relative x plus a third of entry 2, and asks the target
				// for a y offset from entries 1 and 3.
				drawX += offsets[0] + offsets[2] / 3;
				drawY += target.getHitOffset(offsets[1], offsets[3]);
			}
			// Subtracting camera.worldToScreenX(0) and camera.worldToScreenY(0) makes the point
			// camera-relative before zoom scaling.
			drawX -= camera.worldToScreenX(0);
			drawY -= camera.worldToScreenY(0);
			sprite.setPosition(camera.scaleByZoom(drawX), camera.scaleByZoom(drawY));
			sprite.draw();
		}
	}

	public final void attachTarget(Actor actor)
	{
		target = actor;
		// The rect is captured at attach time; making entries 0 and 1 relative lets the drawn
		// offset move with the target.
		target.getWorldRect(offsets, true);
		offsets[0] -= target.getX();
		offsets[1] -= target.getY();
	}

	public final void detach()
	{
		this.attached = false;
		this.target = null;
		com.solsatra.android.GAND.balance.CityManager.getCurrentCity().triggerMenuAction(-1);
		com.solsatra.android.GAND.balance.CityManager.getCurrentCity().selectActor(-1);
		com.solsatra.android.GAND.balance.CityManager.getCurrentCity().selectBuilding(-1);
	}

	/**
	 * Alias methods: clear, hide, reset and close all detach, while update and refresh run
	 * updateState.
	 */
	public final void clear() { detach(); }
	public final void hide() { detach(); }
	public final void reset() { detach(); }
	public final void update() { updateState(); }
	public final void close() { detach(); }
	public final void refresh() { updateState(); }

	/** Back is ignored while the attached marker is held here (TycoonGameState's back key). */
	public boolean paused;
}
