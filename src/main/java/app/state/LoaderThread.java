package app.state;

import app.asset.Assets;
import app.data.parse.FrameTable;
import app.data.parse.LevelData;
import app.data.parse.ObjectInfo;
import app.data.parse.ResourceLoader;
import app.data.parse.SpriteInfo;
import app.engine.UiManager;
import app.entity.MovingEntity;
import app.midi.MidiPlayer;
import app.screen.Screen;
import app.stage.CounterItem;
import app.tile.TerrainLayer;

/**
 * Background level-loading thread. Receives load requests
 * and progressively loads level assets (sprites, terrain, objects)
 * while updating the loading progress counter.
 */
public final class LoaderThread implements Runnable {

    /** Global map info loaded from resources. */
    public static FrameTable waypoints;

    /** Thread instance, or null when idle. */
    private static Thread loaderThread;

    /** Progress value; set to 224 when a level load starts. */
    public static int progress;

    /** Number of items loaded so far in the current batch. */
    public static int loadedCount;

    /** Keeps the run loop going while true. */
    private static volatile boolean running;

    /** Pending command code for the background thread. */
    private static byte command;

    /** Index of the currently loading level in the map's level table. */
    private static int currentIndex;

    /** Loaded level data for level-screen initialization. */
    private static LevelData currentLevel;

    /** Synchronization monitor for thread wait/notify. */
    private static Object lock;

    static {
        loaderThread = null;
        progress = 0;
        loadedCount = 0;
        // Must be true before the thread starts, or run() would exit at once.
        running = true;
        new MidiPlayer();
        waypoints = null;
        // Starts true so the run loop blocks in wait() until the first request. waiting is
        // declared below without an initializer, so this value is kept.
        waiting = true;
        command = 0;
        currentIndex = 0;
        currentLevel = null;
        lock = new Object();
    }

    /** When idle, {@code waiting} keeps the loop blocked in {@code wait()}. */
    private static boolean waiting;

    /**
     * Creates and starts the background loader thread.
     */
    public LoaderThread() {
        // Each construction starts another thread and overwrites loaderThread; GameController's
        // static initializer creates one.
        if ((loaderThread = new Thread(this)) != null) {
            loaderThread.start();
        }
    }

    /**
     * Returns the index of the currently loading level.
     *
     * @return the current level index
     */
    public static int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Loads a level from the map's entry table: unloads the previous level,
     * loads sprites, terrain, and map info, then spawns and binds objects.
     *
     * @param index the level entry index within the map
     */
    private static void loadLevel(int index) {
        if (currentLevel != null) {
            unloadLevel();
        }
        currentIndex = index;
        currentLevel = ResourceLoader.loadLevel(index, 1);
        if (GameController.currentTask != null) {
            // colCount is added only while levelLoaded is still set; for command 1, run() calls
            // initObjects, which clears it, before loadLevel. Example: 5 entries and 2 spawns give
            // a maximum of 7.
            int totalItems = 0;
            if (LevelManager.levelLoaded) {
                totalItems += LevelManager.currentLevel.colCount;
            }
            totalItems += currentLevel.screenCount + currentLevel.spawnCount;
            GameController.currentTask.setMaxValue(totalItems);
        }
        loadedCount = 0;
        progress = 224;
        SpriteInfo spriteInfo = null;
        ObjectInfo objectInfo = null;
        MovingEntity entity = null;
        for (int i = 0; i < currentLevel.screenCount; ++i) {
            if ((spriteInfo = ResourceLoader.loadSprite(currentLevel.screenIds[i], 1)) != null) {
                Screen screen;
                if ((screen = Assets.instance.getScreen(spriteInfo.screenType)) != null) {
                    screen.onKey(spriteInfo.sheetId);
                    screen.setScrollY(spriteInfo.originX, spriteInfo.originY);
                    screen.setSpeed(spriteInfo.speed);
                    screen.attach();
                    // Each screen goes under its parent, or the pool root.
                    NodePool.recycleActor(screen);
                    if (GameController.currentTask != null) {
                        GameController.currentTask.increment();
                    }
                }
                // The sprite data is released once read, whether or not a screen took it.
                ResourceLoader.releaseSprite(spriteInfo.spriteIndex);
            }
        }
        if (TerrainLayer.instance != null) {
            TerrainLayer.instance.load(currentLevel.terrainId);
            TerrainLayer.setListener(UiManager.getLayer(currentLevel.layerIndex));
        }
        // The waypoints are loaded once and reused until unloadLevel clears them.
        if (waypoints == null) {
            waypoints = ResourceLoader.loadWaypoints(currentLevel.waypointsId, 1);
        }
        spriteInfo = null;
        entity = null;
        for (int i = 0; i < currentLevel.spawnCount; ++i) {
            entity = null;
            if ((objectInfo = ResourceLoader.loadObject(currentLevel.spawnIds[i], 0)) != null) {
                entity = Assets.instance.getSprite(objectInfo.type);
            }
            if (entity != null) {
                entity.objectId = currentLevel.spawnIds[i];
                // Layer 2 marks level spawns, apart from the layer-1 map objects.
                entity.layer = 2;
                if (entity.mode == 1) {
                } else if (entity.mode == 2) {
                    // Mode 2 positions are scaled by 2048 (shift 11), so 3 becomes 6144; mode 1
                    // entities keep their position.
                    entity.setPosition(currentLevel.spawnPositions[i][0] << 11,
                                       currentLevel.spawnPositions[i][1] << 11,
                                       currentLevel.spawnPositions[i][2] << 11);
                }
                entity.handleEvent(currentLevel.spawnIds[i]);
                if (GameController.currentTask != null) {
                    GameController.currentTask.increment();
                }
            }
        }
        if (GameController.currentTask != null) {
            CounterItem task = GameController.currentTask;
            CounterItem item;
            // The counter is filled to its maximum whatever was counted, so skipped sprites or
            // objects do not leave it short.
            task.value = (item = GameController.currentTask).maxValue;
            if (task.value > task.maxValue) {
                task.value = task.maxValue;
            }
        }
        if (LevelManager.currentLevel.cells == null || currentLevel.extraPositions == null) {
            return;
        }
        int levelIdx = LevelManager.levelIndex;
        // One byte row per level index; each byte is a 1-based index into extraPositions, so 1
        // selects positions[0].
        byte[] cells = LevelManager.currentLevel.cells[levelIdx];
        short[][] positions = currentLevel.extraPositions;
        MovingEntity screen2 = null;
        int cellIdx = 0;
        int nodeIdx = 0;
        for (int layer = 0; layer < UiManager.entityCount; layer++) {
            screen2 = UiManager.entities[layer];
            // Layer-1 entries take cells in screen order; placement stops when the row runs out.
            if (screen2.layer == 1) {
                if (cellIdx >= cells.length) {
                    return;
                }
                nodeIdx = cells[cellIdx++] - 1;
                if (screen2.mode == 1) {
                    screen2.setPosition(positions[nodeIdx][0], positions[nodeIdx][1], positions[nodeIdx][2]);
                } else if (screen2.mode == 2) {
                    screen2.setPosition(positions[nodeIdx][0] << 11, positions[nodeIdx][1] << 11, positions[nodeIdx][2] << 11);
                }
                screen2.draw();
            }
        }
    }

    /**
     * Posts a command to load levels starting from the current index
     * in the map's level table.
     */
    public static void requestLoad() {
        // Only one command is held; a newer request replaces it, and the run loop resets it to 0
        // as it takes it.
        command = 1;
        synchronized (lock) {
            // Wakes the loop only when it is blocked; waiting and notify change under the lock the
            // loop waits on.
            if (waiting) {
                waiting = false;
                lock.notify();
            }
        }
    }

    /**
     * Posts a command to load the previous level in the map's level table.
     */
    public static void requestPrevious() {
        command = 2;
        synchronized (lock) {
            if (waiting) {
                waiting = false;
                lock.notify();
            }
        }
    }

    /**
     * Posts a command to load the next level in the map's level table.
     */
    public static void requestNext() {
        command = 3;
        synchronized (lock) {
            if (waiting) {
                waiting = false;
                lock.notify();
            }
        }
    }

    /**
     * Unloads the current level: removes all active layers,
     * unloads the terrain, releases map info and level data,
     * and collects garbage.
     */
    public static void unloadLevel() {
        if (currentLevel == null) {
            return;
        }
        // Released in this order: layers, terrain, map info, closed screens, level data; garbage
        // is collected once the references are cleared.
        UiManager.removeLayers();
        TerrainLayer.instance.unload();
        ResourceLoader.releaseWaypoints(waypoints.resourceId);
        waypoints = null;
        UiManager.removeClosedEntities();
        ResourceLoader.releaseLevel(currentLevel.levelIndex);
        currentLevel = null;
        ResourceLoader.collectGarbage();
    }

    /**
     * Stops the background loader thread by signaling
     * the run loop to exit and waking it.
     */
    public static void stop() {
        // The loop ends only after finishing its current pass, which runs whatever command is set,
        // then checks running.
        running = false;
        synchronized (lock) {
            if (waiting) {
                waiting = false;
                lock.notify();
            }
        }
    }

    /**
     * Main loop of the background loader thread. Waits for commands,
     * executes load operations based on the command type,
     * and notifies the state machine when loading completes.
     */
    @Override
    public final void run() {
        int nextIndex;
        while (running) {
            synchronized (lock) {
                // A request posted before this point has already cleared waiting, so the loop
                // skips wait() and runs it.
                if (waiting) {
                    try {
                        lock.wait();
                    } catch (Exception ex) {
                        Exception exception = ex;
                        ex.printStackTrace();
                    }
                }
            }
            // The command is taken before the pass, so a request posted during it waits for the next.
            int pending = command;
            command = 0;
            switch (pending) {
                case 1: {
                    // Map objects are spawned first when a map load is pending; the bounds check
                    // skips an out-of-range level index taken from requestedArg.
                    if (GameController.currentTask != null) {
                        GameController.currentTask.setMaxValue(50);
                    }
                    if (LevelManager.levelLoaded) {
                        LevelManager.initObjects();
                    }
                    nextIndex = LevelManager.levelIndex;
                    if (0 <= nextIndex && nextIndex < LevelManager.currentLevel.levelIds.length) {
                        LevelManager.levelIndex = nextIndex;
                        loadLevel(LevelManager.currentLevel.levelIds[nextIndex]);
                    }
                    break;
                }
                case 2: {
                    int prevIndex;
                    // Moving back from index 0 wraps to the last row: with 4 rows, 0 goes to 3.
                    // With no rows the index is -1 and the check below skips the load.
                    if ((prevIndex = LevelManager.levelIndex - 1) < 0) {
                        prevIndex = LevelManager.currentLevel.levelIds.length - 1;
                    }
                    if (0 <= prevIndex && prevIndex < LevelManager.currentLevel.levelIds.length) {
                        LevelManager.levelIndex = prevIndex;
                        loadLevel(LevelManager.currentLevel.levelIds[prevIndex]);
                    }
                    break;
                }
                case 3: {
                    // Moving past the last row wraps to 0; with no rows, 0 still fails the check.
                    if ((nextIndex = LevelManager.levelIndex + 1) >= LevelManager.currentLevel.levelIds.length) {
                        nextIndex = 0;
                    }
                    if (0 <= nextIndex && nextIndex < LevelManager.currentLevel.levelIds.length) {
                        LevelManager.levelIndex = nextIndex;
                        loadLevel(LevelManager.currentLevel.levelIds[nextIndex]);
                    }
                    break;
                }
            }
            // paused is cleared even when nothing was loaded, so next and previous map requests
            // are accepted again.
            LevelManager.paused = false;
            if (GameController.currentTask != null) {
                // currentTask is cleared before event 6, so the completion event fires once per
                // load; OptionsState handles it.
                GameController.currentTask = null;
                GameController.stateMachine.transitionTo(6);
            }
            synchronized (lock) {
                // Set under the lock so a request arriving afterwards finds waiting true and
                // notifies; one posted during the pass leaves it false and runs next.
                waiting = command == 0;
            }
        }
        loaderThread = null;
    }
}
