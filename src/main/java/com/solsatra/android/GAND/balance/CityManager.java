/*
 * Holds the active city and its intro and final variants as static references, and runs the
 * per-frame camera input for whichever city is current. loadCity picks the city in one of four
 * ways: from a visit, from an incoming online city, as a fresh city, or from the stored stream.
 * readCity and loadCity expect a version int and then a flag byte, where 0 means an intro city
 * follows and any other value means a final city; writeCity writes that flag byte before the
 * city's own data. Each frame, updateCurrentCity decays the shake, then handles two-finger zoom,
 * then pan or edge scrolling, then updates the camera and the city. Most methods dereference
 * currentCity, so loadCity must run before updateCurrentCity, tickCity, setItemsFlag or
 * getCityState.
 */
package com.solsatra.android.GAND.balance;

import com.solsatra.android.GAND.GloftDMKP.CatalogHolder;
import com.solsatra.android.GAND.camera.Camera;
import com.solsatra.android.GAND.city.CityBuilding;
import com.solsatra.android.GAND.city.Pedestrian;
import com.solsatra.android.GAND.engine.Log2;
import com.solsatra.android.GAND.util.debug.Profiler;
import com.solsatra.android.GAND.screens.ConflictLayer;
import com.solsatra.android.GAND.screens.GameScreen;
import com.solsatra.android.GAND.social.DmkOnline;
import com.solsatra.android.GAND.state.TycoonGameState;
import com.solsatra.gllib.GLLib;
import com.solsatra.gllib.GLUtil;
import com.solsatra.gllib.stream.PackManager;
import com.solsatra.gllib.tilemap.Image;
import com.solsatra.gllib.tilemap.TileMapRenderer;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class CityManager
{
    /**
     * Only entry 0 is read, as the sprite count passed by loadCityScreen.
     */
    private static final int slotCounts[];
    public static com.solsatra.android.GAND.city.CityManager pendingCity;
    public static final int tierIdsA[][];
    public static final int tierIdsB[][];
    /**
     * Non-null only during the intro phase; switchToFinalCity releases its decor and clears it.
     */
    private static com.solsatra.android.GAND.city.CityManager introCity;
    public static com.solsatra.android.GAND.city.CityManager finalCity;
    /**
     * The city that is updated and drawn; isIntroCityActive and isFinalCityActive compare it by
     * identity with introCity and finalCity.
     */
    private static com.solsatra.android.GAND.city.CityManager currentCity;

    public CityManager()
    {
    }

    static 
    {
        slotCounts = (new int[] {
            0, 0, 0
        });
        pendingCity = null;
        // This table is built but never stored
        int unusedIds[][] = new int[1][];
        unusedIds[0] = (new int[] {
            3, 4, 5
        });
        // Three identical rows; tierIdsB has the same shape with different ids.
        tierIdsA = (new int[][] {
            {
                9, 10, 11
            }, {
                9, 10, 11
            }, {
                9, 10, 11
            }
        });
        tierIdsB = (int[][])(new int[][] {
            {
                12, 13, 14
            }, {
                12, 13, 14
            }, {
                12, 13, 14
            }
        });
    }

    public static void updateCurrentCity()
    {
        Camera camera = getCityState();
        // The lock timer counts down by frame time and is clamped so it never goes negative.
        if((Camera.lockTimer -= GLLib.getFrameTime()) <= 0)
            Camera.lockTimer = 0;
        int frameTime = GLLib.getFrameTime();
        int shake;
        // baseY is the shake time left, and the amplitude falls linearly with it: with baseZ 10,
        // baseX 500 and baseY 250, shake is 10*250/500 = 5. When baseY runs out, viewDepth counts
        // the remaining repeats, each restarting at baseX with the full baseZ. baseX must be
        // nonzero while baseY is positive.
        if(camera.baseY >= 0)
        {
            camera.baseY -= frameTime;
            if(camera.baseY > 0)
            {
                shake = (camera.baseZ * camera.baseY) / camera.baseX;
            } else
            {
                camera.baseY = 0;
                if(camera.viewDepth > 0)
                {
                    camera.viewDepth--;
                    camera.baseY = camera.baseX;
                    shake = camera.baseZ;
                } else
                {
                    shake = 0;
                }
            }
        } else
        {
            shake = 0;
        }
        if(shake == 0)
        {
            camera.offsetX = 0;
            camera.offsetY = 0;
        } else
        {
            if(shake < 0)
                shake = 0;
            // The offsets are random values spread around zero: for shake 5, randomRange(0, 10)
            // minus 5.
            camera.offsetX = Log2.randomRange(0, shake << 1) - shake;
            camera.offsetY = Log2.randomRange(0, shake << 1) - shake;
        }
        // The flag is true exactly while two pointers are down.
        com.solsatra.android.GAND.city.CityManager.setKtFlag(GLLib.isPointerDown(0) && GLLib.isPointerDown(1));
        if(camera.zoomTween != null)
        {
            // The world centre is measured at the old zoom and re-centred after zoomPercent
            // changes, so a zoom tween keeps the screen centre fixed.
            int centerX = camera.posX + camera.unscaleByZoom(camera.viewWidth >> 1);
            int centerY = camera.posY + camera.unscaleByZoom(camera.viewHeight >> 1);
            camera.zoomPercent = (int)camera.zoomScale.value;
            camera.centerOn(centerX, centerY);
        }
        // Priority order: a move tween first, then following an actor, and only otherwise manual
        // touch input.
        if(camera.moveTween != null)
            camera.setPosition(camera.convertX((int)camera.moveStart.x), camera.convertY((int)camera.moveStart.y));
        else
        if(camera.followActor != null)
            camera.snapToActor();
        else
        {
            // Two-finger pinch zoom
            if(!Camera.isLocked() && Camera.canScrollX && Camera.canZoom)
                if(GLLib.isPointerDown(0) && GLLib.isPointerDown(1))
                {
                    // On the first frame of a pinch, these fields hold the baselines: the starting
                    // zoom in shakeAmount, the finger spread in minX/minY, and the world centre in
                    // maxX/maxY.
                    if(!camera.dragging)
                    {
                        camera.dragging = true;
                        camera.shakeAmount = camera.zoomPercent;
                        camera.minX = Math.abs(GLLib.getPointerX(0) - GLLib.getPointerX(1));
                        camera.minY = Math.abs(GLLib.getPointerY(0) - GLLib.getPointerY(1));
                        camera.maxX = camera.posX + camera.unscaleByZoom(camera.viewWidth >> 1);
                        camera.maxY = camera.posY + camera.unscaleByZoom(camera.viewHeight >> 1);
                    }
                    int distX = Math.abs(GLLib.getPointerX(0) - GLLib.getPointerX(1));
                    int distY = Math.abs(GLLib.getPointerY(0) - GLLib.getPointerY(1));
                    int previousZoom = camera.zoomPercent;
                    // The new zoom is the starting zoom plus 10% of the growth in horizontal and
                    // vertical finger spread, clamped to 55..150. For example, a start of 100 with
                    // spreads grown by 200 and 100 pixels gives 100+20+10 = 130.
                    camera.zoomPercent = Log2.clamp((int)(0.1F * (float)(distX - camera.minX)) + camera.shakeAmount + (int)(0.1F * (float)(distY - camera.minY)), 55, 150);
                    // Re-centring on the world point captured at pinch start keeps that point
                    // under the screen centre while zooming.
                    if(previousZoom != camera.zoomPercent)
                        camera.centerOn(camera.maxX, camera.maxY);
                } else
                if(camera.dragging)
                {
                    // Lifting a finger ends both the pinch and any pan, so a new press is needed
                    // before panning resumes.
                    camera.dragging = false;
                    camera.panning = false;
                }
            if(!camera.dragging && !Camera.isLocked() && Camera.canScrollX && Camera.canScrollY)
                switch(camera.mode)
                {
                case 0:
                    // Because the second clause alone is enough, the pan is skipped whenever
                    // pointer 1 is down.
                    if(GLLib.isPointerDown(0) && GLLib.isPointerDown(1) && !Camera.canZoom || GLLib.isPointerDown(1))
                        break;
                    if(camera.panning)
                    {
                        if(InputState.isReleased())
                            camera.panning = false;
                        else
                        if(InputState.isDragging())
                        {
                            // The drag is negated so the content follows the finger. velocityX/Y
                            // hold the total drag since the press, and the position is set
                            // absolutely from the press-time lastX/lastY rather than added step by
                            // step.
                            int dragX = -InputState.getDragX();
                            int dragY = -InputState.getDragY();
                            camera.velocityX += dragX;
                            camera.velocityY += dragY;
                            camera.setPosition(camera.lastX + camera.unscaleByZoom(camera.velocityX), camera.lastY + camera.unscaleByZoom(camera.velocityY));
                            camera.panX = dragX;
                            camera.panY = dragY;
                            // shakeTimer keeps the largest on-screen distance from the press point
                            // reached during this drag.
                            camera.shakeTimer = Math.max(camera.shakeTimer, GLUtil.sqrt(camera.velocityX * camera.velocityX + camera.velocityY * camera.velocityY));
                            if(dragX != 0 || dragY != 0)
                            {
                                camera.panActive = true;
                                // The glide strength comes from this frame's drag vector and is
                                // capped at 40.
                                camera.panTimer = GLUtil.vectorMagnitude(dragX, dragY, 30);
                                camera.panTimer = GLUtil.limit(camera.panTimer, 40);
                            }
                        }
                    } else
                    if(InputState.isPressed())
                    {
                        // A new press resets the drag totals and stores the current position as
                        // the anchor for absolute panning.
                        camera.notifyMoved();
                        camera.panning = true;
                        camera.panActive = false;
                        camera.velocityX = 0;
                        camera.velocityY = 0;
                        camera.lastX = camera.posX;
                        camera.lastY = camera.posY;
                        camera.shakeTimer = 0;
                    } else
                    if(camera.panTimer > 0)
                    {
                        // Let the pan glide out after release
                        int panX = camera.panX;
                        int panY = camera.panY;
                        // The glide shrinks by 8 per frame and scales the last drag by the new
                        // timer over the old one. With timer 40 and pan 20, the next frames give
                        // pans of 16, 12, 8, 4 and then 0; previousTimer is positive here, so the
                        // division is safe.
                        int previousTimer = camera.panTimer;
                        camera.panTimer -= 8;
                        if(camera.panTimer < 0)
                            camera.panTimer = 0;
                        panX = (panX * camera.panTimer) / previousTimer;
                        panY = (panY * camera.panTimer) / previousTimer;
                        camera.panX = panX;
                        camera.panY = panY;
                        camera.moveByOffset(panX, panY);
                    }
                    break;

                case 1:
                    // Scroll when the touch is near a screen edge
                    if(InputState.isDragging())
                    {
                        int scrollX = 0;
                        int scrollY = 0;
                        int touchX = InputState.getTouchX();
                        int touchY = InputState.getTouchY();
                        // Each margin is at least 50 pixels, and the speed ramps linearly up to 40
                        // at the screen edge. With width 800, right margin 50 and touch at 790,
                        // scrollX is 40*(50-10)/50 = 32. The right edge is tested before the left,
                        // so only one side applies per axis.
                        int size = camera.viewWidth;
                        int leftMargin = camera.shiftX <= 50 ? 50 : camera.shiftX;
                        int rightMargin = camera.shiftY <= 50 ? 50 : camera.shiftY;
                        int topMargin = camera.shiftZ <= 50 ? 50 : camera.shiftZ;
                        int bottomMargin = camera.shiftW <= 50 ? 50 : camera.shiftW;
                        if(rightMargin > 0 && touchX > size - rightMargin)
                            scrollX = 40 * (rightMargin - (size - touchX)) / rightMargin;
                        else
                        if(leftMargin > 0 && touchX < leftMargin)
                            scrollX = -40 * (leftMargin - touchX) / leftMargin;
                        size = camera.viewHeight;
                        if(bottomMargin > 0 && touchY > size - bottomMargin)
                            scrollY = 40 * (bottomMargin - (size - touchY)) / bottomMargin;
                        else
                        if(topMargin > 0 && touchY < topMargin)
                            scrollY = -40 * (topMargin - touchY) / topMargin;
                        camera.moveByOffset(scrollX, scrollY);
                    }
                    break;

                default:
                    break;
                }
        }
        // The camera is updated after all input is applied. Any exception from the city update is
        // logged and swallowed, so the frame carries on.
        camera.update();
        boolean flag = getCityState().moved;
        try
        {
            currentCity.update();
        }
        catch(Exception exception)
        {
            Log2.log("CurrentCity update: Null");
        }
    }

    /**
     * Returns null when reading fails. Flag 0 loads with code 2 and any other value with code 0,
     * the same codes loadCity uses for the intro and final cities.
     */
    private static com.solsatra.android.GAND.city.CityManager readCity(DataInputStream datainputstream)
    {
        com.solsatra.android.GAND.city.CityManager city = null;
        try
        {
            int version = datainputstream.readInt();
            if(datainputstream.readByte() == 0)
            {
                Log2.log("CityManager: LoadCityFromRMS: Found and loaded a Init City");
                city = com.solsatra.android.GAND.city.CityManager.loadCity(2, datainputstream, version);
            } else
            {
                Log2.log("CityManager: LoadCityFromRMS: Found and loaded a Final City");
                city = com.solsatra.android.GAND.city.CityManager.loadCity(0, datainputstream, version);
            }
        }
        catch(Exception exception)
        {
            Log2.log("CityManager: LoadCityFromRMS: Error loading City from InputStream");
            exception.printStackTrace();
            return null;
        }
        return city;
    }

    /**
     * When introCity is null, finalCity must be set. Only the flag byte is written here; no
     * version int is written before it.
     */
    public static void writeCity(DataOutputStream dataoutputstream)
        throws IOException
    {
        if(introCity != null)
        {
            dataoutputstream.writeByte(0);
            introCity.save(dataoutputstream);
        } else
        {
            dataoutputstream.writeByte(1);
            finalCity.save(dataoutputstream);
        }
    }

    /**
     * Only buildings and pedestrians change visibility; other entities are left as they are.
     */
    public static void setItemsFlag(boolean flag)
    {
        com.solsatra.android.GAND.city.CityManager city = currentCity;
        for(int i = 0; i < city.entities.size(); i++)
            if(city.entities.elementAt(i) instanceof CityBuilding)
                ((CityBuilding)city.entities.elementAt(i)).visible = flag;
            else
            if(city.entities.elementAt(i) instanceof Pedestrian)
                ((Pedestrian)city.entities.elementAt(i)).visible = flag;
    }

    public static void renderCityMap(int i)
    {
        PackManager.open("/25");
        Image image = SpriteBank.getImage(0, 2);
        TileMapRenderer.init(GLLib.getScreenWidth(), GLLib.getScreenHeight(), 64, 64);
        TileMapRenderer.createLayer(0, PackManager.readValue(3), PackManager.readValue(4), PackManager.readValue(5), image, 16, 1, 1);
        // With extended zoom, the layer is sized in 64-pixel tiles to cover the screen at the
        // minimum zoom of 55%: a width of 800 gives 100*800/55 = 1454, then /64 = 22, plus 1 = 23
        // tiles.
        if(Log2.extendedZoom)
            TileMapRenderer.setLayerSize(0, ((100 * GLLib.getScreenWidth()) / 55 / 64) + 1, ((100 * GLLib.getScreenHeight()) / 55 / 64) + 1);
        PackManager.close();
        TileMapRenderer.updateLayer(0);
        TileMapRenderer.updateLayer(0);
    }

    public static void loadCity()
    {
        // A visit never touches introCity or finalCity, so the player's own cities survive it.
        if(TycoonGameState.isVisiting())
            if(TycoonGameState.hasVisitableBuildings())
                currentCity = com.solsatra.android.GAND.city.CityManager.createCity(1);
            else
                currentCity = com.solsatra.android.GAND.city.CityManager.loadFromState(0, TycoonGameState.getGameState());
        else
        {
            ConflictLayer.clearSharedRecord();
            // An incoming online city is consumed once and cleared, so getCityOrPending stops
            // returning it.
            if(DmkOnline.incomingCity != null)
            {
                currentCity = DmkOnline.incomingCity;
                DmkOnline.incomingCity = null;
            } else
            {
                // A pending building index skips the intro and starts from a fresh final city.
                if(TycoonGameState.pendingBuildingIndex >= 0)
                {
                    introCity = null;
                    finalCity = com.solsatra.android.GAND.city.CityManager.createCity(0);
                    currentCity = finalCity;
                } else
                {
                    RmsManager.loadMask(4);
                    DataInputStream datainputstream = RmsManager.openDataStream(RmsManager.cityFile);
                    try
                    {
                        int version = datainputstream.readInt();
                        // For a stored intro, a fresh final city is also created so
                        // switchToFinalCity has a target.
                        if(datainputstream.readByte() == 0)
                        {
                            Log2.log("loaded intro and final city din null");
                            introCity = com.solsatra.android.GAND.city.CityManager.loadCity(2, datainputstream, version);
                            finalCity = com.solsatra.android.GAND.city.CityManager.createCity(0);
                            currentCity = introCity;
                        } else
                        {
                            Log2.log("loaded final city din");
                            introCity = null;
                            finalCity = com.solsatra.android.GAND.city.CityManager.loadCity(0, datainputstream, version);
                            currentCity = finalCity;
                        }
                    }
                    catch(Exception exception)
                    {
                        // Any failure, including a null stream making readInt throw, falls back to
                        // a fresh intro and final city.
                        exception.printStackTrace();
                        Log2.log("loaded intro and final city null null");
                        introCity = com.solsatra.android.GAND.city.CityManager.createCity(2);
                        finalCity = com.solsatra.android.GAND.city.CityManager.createCity(0);
                        currentCity = introCity;
                    }
                }
                com.solsatra.android.GAND.city.CityManager city = currentCity;
                // The catalog is bound only on the own-city paths, not for visits or incoming
                // cities.
                CatalogHolder.instance.setCity(city);
            }
        }
    }

    public static void tickCity()
    {
        if(Log2.profilingEnabled)
            Profiler.begin();
        currentCity.draw();
        if(Log2.profilingEnabled)
            Profiler.end();
    }

    public static void loadCityScreen(int i, boolean flag)
    {
        int slotCount = slotCounts[0];
        PackManager.open("/24");
        SpriteBank.loadSprites(slotCount, 2, true, false);
        PackManager.close();
    }

    public static void resetCities()
    {
        currentCity = null;
        introCity = null;
        finalCity = null;
    }

    public static boolean isFinalCityActive()
    {
        // The null check keeps this false when both references are null.
        return currentCity != null && currentCity == finalCity;
    }

    public static boolean isIntroCityActive()
    {
        return currentCity != null && currentCity == introCity;
    }

    public static com.solsatra.android.GAND.city.CityManager getCityOrPending()
    {
        // An incoming online city that loadCity has not yet consumed takes precedence over the
        // current one.
        if(DmkOnline.incomingCity != null)
            return DmkOnline.incomingCity;
        else
            return currentCity;
    }

    public static com.solsatra.android.GAND.city.CityManager readCityFromStorage()
    {
        // Returns null both when no stream exists and when readCity fails.
        DataInputStream datainputstream = RmsManager.openDataStream(RmsManager.cityFile);
        if(datainputstream != null)
            return readCity(datainputstream);
        else
            return null;
    }

    public static void onCityEnter()
    {
    }

    public static Camera getCityState()
    {
        return currentCity.camera;
    }

    public static void onCityLeave()
    {
    }

    public static com.solsatra.android.GAND.city.CityManager getCurrentCity()
    {
        return currentCity;
    }

    /**
     * Decor captures of the intro city are freed from the image before the references swap.
     * finalCity must be non-null, because its pedestrian 0 is dereferenced afterwards.
     */
    public static void switchToFinalCity()
    {
        if(introCity != null)
        {
            com.solsatra.android.GAND.city.CityManager city = introCity;
            Image image = SpriteBank.getImage(0, 7);
            for(int i = 0; i < city.decorLayers.length; i++)
            {
                // A negative currentIndex means no module was allocated, so there is nothing to
                // release.
                if(city.decorLayers[i].currentIndex >= 0)
                    image.releaseCapture(city.decorLayers[i].currentIndex);
                city.decorLayers[i].release();
            }

        }
        introCity = null;
        currentCity = finalCity;
        GameScreen.getInstance().setIntroMode(false);
        ShopManager.init();
        // The character of pedestrian 0 in the final city, if it has one, is granted to the shop
        // after the shop is re-initialised.
        Pedestrian pedestrian = currentCity.getPedestrian(0);
        if(pedestrian.hasCharacter())
            ShopManager.grantCharacter(pedestrian.characterType);
    }
    public static com.solsatra.android.GAND.city.CityManager getCity() { return getCurrentCity(); }

    /** A character's quest state changed: its marker is derived from the quest lists, so it only needs redrawing. */
    public static void refresh(com.solsatra.android.GAND.city.Pedestrian npc) {
        npc.refreshAnimation();
    }

    /** Prices changed (online promotions): the buildings of the current city refresh their shown state. */
    public static void refresh() {
        // refreshBuildings is static, so the guard only stops it from running before any city
        // exists.
        if (currentCity != null) com.solsatra.android.GAND.city.CityManager.refreshBuildings();
    }

    /** The current (or pending) city exists and has finished loading. */
    public static boolean isCityLoaded() {
        com.solsatra.android.GAND.city.CityManager city = getCityOrPending();
        // Also false while no city exists.
        return city != null && city.cityLoaded;
    }

    /** A GUI layer opened or closed (state events 15/16); like onCityEnter/onCityLeave, the city needs nothing here. */
    public static void onGuiLayerChanged()
    {
    }

    /** The current city (the screens' name). */
    public static com.solsatra.android.GAND.city.CityManager getInstance() { return getCurrentCity(); }
}
