/*
 * Plays the reveal sequence of a CityBuilding whose fog has been cleared, driven by the building's
 * actionMode field, which onUpdate and onRender both switch on. onEnter starts mode 1, where the
 * footprint animation runs and the building's alpha pulses. In mode 2 the shadow sprite grows and
 * the tint fades as frame delta adds up to 1000. Mode 3 then runs a second fade over another 1000
 * before finalizing: it spawns effect objects, releases the temporary sprites, awards coins and
 * puts the building back in its default state. tintAlpha serves as the phase clock for modes 2 and
 * 3 and is reset between them.
 */
package com.solsatra.android.GAND.city;

import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.android.GAND.balance.Analytics;
import com.solsatra.android.GAND.balance.FrameTimer;
import com.solsatra.android.GAND.balance.Inventory;
import com.solsatra.android.GAND.balance.PlayerProfile;
import com.solsatra.android.GAND.camera.Camera;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.engine.Position;
import com.solsatra.android.GAND.engine.TimeUtil;
import com.solsatra.android.GAND.engine.Tweener;
import com.solsatra.android.GAND.screens.IntroScreen;
import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.geometry.GlBatch;

public final class FogRevealState extends BaseState
{
        static FogRevealState instance;

        @Override
        public final void onEnter(Actor g_actor)
        {
            CityBuilding g_body = (CityBuilding)g_actor;
            // Mode 1 is the pulse phase, and both per-frame methods read this value, so it is set
            // before the first update or render.
            g_body.actionMode = 1;
            if (g_body.footprintSprite != null) g_body.footprintSprite.play(2, -1);
            g_body.setAlphaOnly(false);

            CatalogHolder.instance.postEvent(120, g_body.buildingId, g_body.type, -1, -1);
            Analytics.logEvent(36);
        }

        @Override
        public final void onExit(Actor g_actor)
        {
            CityBuilding g_body = (CityBuilding)g_actor;
            // Puts layer back to the stored layerIndex and stamps endTime with TimeUtil's current
            // time when the state is left.
            g_body.clearOwnership();
            g_body.hasTouchFlag = false;
            g_body.layer = g_body.layerIndex;
            g_body.endTime = TimeUtil.getTime(0L);
        }

        @Override
        public final void onOverlay(Actor g_actor)
        {
        }

        @Override
        public final void onRender(Actor g_actor)
        {
            CityBuilding g_body = (CityBuilding)g_actor;
            switch (g_body.actionMode)
            {
            default:
              break;
            case 1: 
                // zOrder is used here as the pulse direction: +1 raises alpha toward 150 and -1
                // lowers it toward 50. The clamp below makes alpha land exactly on 50 or 150, so
                // these equality checks catch each turn.
                if (g_body.getAlpha() == 50) {
                    g_body.zOrder = 1;
                } else if (g_body.getAlpha() == 150) {
                        g_body.zOrder = -1;
                }
                // The step is 100 * direction * frameTime * 0.000625. For example, alpha 100,
                // direction +1 and frame time 16 give 100 + 1.0 = 101. The int cast truncates the
                // whole sum, so with frame time 15 (100.9375) a rising alpha stays at 100 for that
                // frame.
                g_body.setAlpha(Log2.clamp((int)(g_body.getAlpha() + 100 * g_body.zOrder * (GLLib.getFrameTime() * 0.625f / 1000f)), 50, 150));
                Camera camera = com.solsatra.android.GAND.balance.CityManager.getCityState();
                // Position is saved before applyCamera and written back after rendering, so any
                // change the camera step makes to position does not outlast this frame.
                int iOldX = g_body.getX();
                int iOldY = g_body.getY();
                g_body.applyCamera(camera);
                int iNewX = g_body.getCenterX();
                int iNewY = g_body.getCenterY();
                g_body.position.x = iOldX;
                g_body.position.y = iOldY;
                g_body.getWorldRect(Log2.scratch, true);
                g_body.render(camera);
                g_body.position.x = iOldX;
                g_body.position.y = iOldY;
                return;
            case 2: 
                camera = com.solsatra.android.GAND.balance.CityManager.getCityState();
                iOldX = g_body.getX();
                iOldY = g_body.getY();
                iNewX = g_body.getCenterX();
                iNewY = g_body.getCenterY();
                g_body.applyCamera(camera);

                GlBatch.setMode(4);
                GlBatch.setColor(255, 255, 255, 255);

                // Shadow x slides between the center and the saved X according to its scale: x =
                // oldX + (centerX - oldX) * (100 - scale)%. For example, oldX 100, centerX 140 and
                // scale 25 give 100 + 40 * 0.75 = 130. At scale 100 the shadow sits at oldX.
                Log2.drawAnimation(g_body.shadowSprite, camera, iOldX + (iNewX - iOldX) * ((100 - g_body.shadowSprite.getScaleX()) * 0.01F), iOldY, 0.0F, g_body.layerIndex);

                g_body.getWorldRect(Log2.scratch, true);
                g_body.render(camera);
                g_body.position.x = iOldX;
                g_body.position.y = iOldY;
                return;
            case 3: 
                camera = com.solsatra.android.GAND.balance.CityManager.getCityState();
                iOldX = g_body.getX();
                iOldY = g_body.getY();
                iNewX = g_body.getCenterX();
                iNewY = g_body.getCenterY();
                g_body.applyCamera(camera);

                GlBatch.setMode(4);
                GlBatch.setColor(255, 255, 255, 255);

                // Same shadow placement as mode 2, but onUpdate fixes the scale at 100 on entering
                // mode 3, so the shadow stays at the saved X.
                Log2.drawAnimation(g_body.shadowSprite, camera, iOldX + (iNewX - iOldX) * ((100 - g_body.shadowSprite.getScaleX()) * 0.01F), iOldY, 0.0F, g_body.layerIndex);

                g_body.getWorldRect(Log2.scratch, true);
                g_body.render(camera);
                g_body.position.x = iOldX;
                g_body.position.y = iOldY;

                // The footprint is drawn on layer 0, and layer is then restored to layerIndex;
                // clearOwnership follows each change of layer.
                int i = g_body.layerIndex;
                g_body.layer = 0;
                g_body.clearOwnership();
                if (g_body.footprintSprite != null) {
                    g_body.drawSpriteAt(camera, g_body.footprintSprite, 0, 0);
                }
                g_body.layer = i;
                g_body.clearOwnership();
                return;
            case 4: 
                camera = com.solsatra.android.GAND.balance.CityManager.getCityState();
                iOldX = g_body.getX();
                iOldY = g_body.getY();
                iNewX = g_body.getCenterX();
                iNewY = g_body.getCenterY();
                g_body.applyCamera(camera);
                // Mode 4 moves position to the center while the main sprite is drawn at the saved
                // X/Y, then restores it.
                g_body.position.x = iNewX;
                g_body.position.y = iNewY;

                GlBatch.setMode(4);
                GlBatch.setColor(255, 255, 255, 255);

                Log2.drawAnimation(g_body.sprite, camera, iOldX, iOldY, 0.0F, g_body.layerIndex);
                g_body.position.x = iOldX;
                g_body.position.y = iOldY;
            }
        }

        @Override
        public final void onUpdate(Actor g_actor)
        {
            CityBuilding g_body = (CityBuilding)g_actor;

            switch (g_body.actionMode)
            {
            default:
               break;
            case 1: 
                // Mode 1 only advances the footprint animation; the alpha pulse happens in
                // onRender.
                if (g_body.footprintSprite != null) {
                    g_body.footprintSprite.advance(FrameTimer.getFrameDelta());
                }
                return;
            case 2: 
                // tintAlpha accumulates frame delta as the phase clock, from 0 up to just past
                // 1000.
                g_body.tintAlpha += FrameTimer.getFrameDelta();
                if (g_body.tintAlpha <= 1000)
                {
                    // Scale is tintAlpha / 10 (0 to 100), and the tint's alpha byte falls from 255
                    // toward 0 over RGB 0xFFFFFF. For example, tintAlpha 400 gives scale 40 and
                    // alpha 255 - 102 = 153, so tintColor is 0x99FFFFFF. Bytes of 128 and above
                    // shift into the sign bit, but the sum still has the same bit pattern.
                    g_body.shadowSprite.setScale((int)(g_body.tintAlpha * 1.0E-003F * 100.0F));
                    g_body.tintColor = ((int)(255.0F - g_body.tintAlpha * 1.0E-003F * 255.0F) << 24) + 16777215;
                }
                else {
                    // Past 1000 the phase ends: the clock resets for mode 3 and the shadow is
                    // fixed at full scale, which onRender uses to place it at the saved X.
                    g_body.actionMode = 3;
                    g_body.tintAlpha = 0;
                    g_body.shadowSprite.setScale(100.0F);
                }
                return;
            case 3: 
                g_body.tintAlpha += FrameTimer.getFrameDelta();
                if (g_body.tintAlpha <= 1000)
                {
                    if (g_body.footprintSprite != null) {
                        g_body.footprintSprite.advance(FrameTimer.getFrameDelta());
                    }
                    // Runs the same alpha fade as mode 2 again, starting from 255, while the
                    // footprint keeps animating.
                    g_body.tintColor = ((int)(255.0F - g_body.tintAlpha * 1.0E-003F * 255.0F) << 24) + 16777215;
                }
                else
                {
                    // Finalization runs on the frame when mode 3's clock passes 1000.
                    g_body.setAlpha(255);

                    g_body = (CityBuilding)g_actor;
                    CityManager city = g_body.map;
                    // Spawns effect object 11 above the building: y is centerY minus 32 per height
                    // tile minus 96. For example, 2 height tiles give centerY - 160.
                    MapObject.create(11, 1, city, g_body.getCenterX(), g_body.getCenterY() - (g_body.getHeightTiles() << 5) - 96, true);

                    // The fog object goes at the grid node just past the building's far corner
                    // (column + width, row + height). Its sprite starts at y -200 and tweens to y
                    // 200 over 5000.
                    MapNode m = g_body.map.grid.getNodeAt(g_body.getTileColumn() + g_body.getWidthTiles(), g_body.getTileRow() + g_body.getHeightTiles());
                    MapObject fogObject = MapObject.createAtCell(10, 1, city, m, true);
                    fogObject.sprite3.transform.setTranslation(-150.0F, -200.0F, 0.0F);
                    Tweener.tween(fogObject.sprite3.transform, new Position(-150f, 200f, 0f), 0, 5000.0F, 0.0F, null);

                    // Cleared only after their last use above; onRender modes 2 and 3 call
                    // shadowSprite.getScaleX(), so they must not run on this building once it is
                    // null.
                    g_body.shadowSprite = null;
                    g_body.footprintSprite = null;
                    g_body.iconSprite = null;

                    g_body.isPending = true;

                    g_body.enterDefaultState();
                    g_body.applyBaseLayers();

                    if ((g_body.category == 0) && (g_body.buildingId == 2)) {
                        PlayerProfile.triggerFlag = true;
                    }
                    // The intro opens only for a special building whose profile has not seen it,
                    // and only while IntroScreen.launched is false. Setting that flag makes later
                    // reveals skip the intro.
                    if ((g_body.isSpecialBuilding()) && (!PlayerProfile.getCurrent().introSeen) && (!IntroScreen.launched))
                    {
                        IntroScreen intro = IntroScreen.getInstance();
                        com.solsatra.android.GAND.balance.CityManager.getCityOrPending().allowCommand = true;
                        intro.activateLayer(true);
                        IntroScreen.launched = true;
                    }
                    Inventory.addResource(3, g_body.getCoinAmount());

                    Analytics.logEvent(99);

                    Analytics.logEvent(43);
                    com.solsatra.android.GAND.balance.CityManager.getCurrentCity();

                    g_body.map.indexOfEntity(g_body);

                    g_body.shadowSprite = null;
                    g_body.footprintSprite = null;
                }
               break;
            }
        }
    }
