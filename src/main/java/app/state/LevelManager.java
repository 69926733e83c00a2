package app.state;

import app.asset.Assets;
import app.data.parse.ObjectInfo;
import app.data.parse.ResourceLoader;
import app.data.parse.TileMap;
import app.engine.UiManager;
import app.entity.MovingEntity;

/**
 * Level lifecycle manager. Loads, initializes, transitions between,
 * and unloads game levels using a {@link TileMap} resource.
 */
public final class LevelManager {

    /** The currently loaded tile-map resource. */
    public static TileMap currentLevel;

    /** Index of the currently active level within the map. */
    public static int levelIndex;

    /** When true, level transitions are paused (during loading). */
    public static volatile boolean paused;

    /** True when a level load request is pending initialization. */
    public static boolean levelLoaded;

    static {
        currentLevel = null;
        levelIndex = 0;
        paused = false;
        levelLoaded = false;
    }

    /**
     * Starts loading a level from the specified map resource.
     * If a level is already loaded, it is unloaded first.
     *
     * @param mapId the map resource identifier to load
     */
    public static void startLevel(int mapId) {
        if (currentLevel != null) {
            // Only one map is held at a time, so the previous one is released before loading.
            unloadCurrent();
        }

        // A map without a row table stays current, but no load is posted and paused is left
        // unchanged.
        if ((currentLevel = ResourceLoader.loadMap(mapId, 1)).levelIds == null) {
            return;
        }

        // requestedArg selects the starting row of the map's level table.
        levelIndex = GameController.requestedArg;
        levelLoaded = true;
        // paused blocks loadNextLevel and loadPreviousLevel until the loader thread finishes the
        // command and clears it.
        paused = true;
        LoaderThread.requestLoad();
    }

    /**
     * Spawns the objects listed in the current map, marks them
     * as layer 1 and advances the current task counter.
     */
    public static void initObjects() {
        MovingEntity entity = null;

        for (int index = 0; index < currentLevel.colCount; ++index) {
            ObjectInfo objectInfo;
            entity = null;
            if ((objectInfo = ResourceLoader.loadObject(currentLevel.objectIds[index], 1)) != null) {
                entity = Assets.instance.getSprite(objectInfo.type);
            }

            if (entity != null) {
                entity.objectId = currentLevel.objectIds[index];
                // Layer 1 is the value loadLevel matches when placing entities from the map's
                // cells.
                entity.layer = 1;
                entity.handleEvent(currentLevel.objectIds[index]);

                if (GameController.currentTask != null) {
                    GameController.currentTask.increment();
                }
            }
        }

        // Cleared so a later load does not spawn the map objects again or count them in the
        // progress total.
        levelLoaded = false;
    }

    /**
     * Loads the next level referenced by the current map.
     * Does nothing if paused or no level is loaded.
     */
    public static void loadNextLevel() {
        if (paused) {
            return;
        }
        if (currentLevel == null) {
            return;
        }
        startLevel(currentLevel.nextMapId);
    }

    /**
     * Loads the previous level referenced by the current map.
     * Does nothing if paused or no level is loaded.
     */
    public static void loadPreviousLevel() {
        if (paused) {
            return;
        }
        if (currentLevel == null) {
            return;
        }
        startLevel(currentLevel.previousMapId);
    }

    /**
     * Unloads the current level and releases its map resource.
     */
    public static void unloadCurrent() {
        if (currentLevel == null) {
            return;
        }
        // The loader's level goes before the map is released; clearing currentLevel before
        // collecting lets the map be reclaimed.
        LoaderThread.unloadLevel();
        UiManager.removeFinishedEntities();
        ResourceLoader.releaseMap(currentLevel.mapId);
        currentLevel = null;
        ResourceLoader.collectGarbage();
    }
}
