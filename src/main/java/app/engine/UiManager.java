package app.engine;

import app.entity.MovingEntity;
import app.render.Renderer;
import app.scene.node.ListNode;
import app.scene.node.NodeListHead;
import app.screen.Screen;
import app.state.NodePool;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Screens live in three fixed arrays of 40, each kept packed from index 0. Loops stop at the first
 * null, so a gap would hide every later entry.
 */
public final class UiManager {
    public static MovingEntity currentScreen = null;
    public static MovingEntity[] screens = new MovingEntity[40];
    public static int screenCount = 0;
    private static MovingEntity[] orderedScreens = new MovingEntity[40];
    private static int orderedCount = 0;
    public static MovingEntity[] updatingScreens = new MovingEntity[40];
    public static int updatingCount = 0;
    public static boolean sortNeeded = false;
    public static Screen[] layers = new Screen[5];
    public static int layerCount = 0;
    private static NodeListHead fontPool = new NodeListHead();
    private static Font defaultFont = null;
    private static Font lastFont = null;
    private static Font currentFont = null;
    private static Graphics graphics = null;

    /**
     * Adds to screens and orderedScreens but not updatingScreens. Once 40 are held, the entity is
     * dropped without notice.
     */
    public static void addScreen(MovingEntity entity) {
        if (screenCount < 40) {
            screens[screenCount++] = entity;
            orderedScreens[orderedCount++] = entity;
            NodePool.recycleActor(entity);
        }
    }

    /**
     * The scan never stops early, so the last screen with that objectId wins; returns null if none
     * matches.
     */
    public static MovingEntity findScreen(int objectId) {
        MovingEntity found = null;

        for (int index = 0; index < screenCount && screens[index] != null; ++index) {
            if (screens[index].objectId == objectId) {
                found = screens[index];
            }
        }

        return found;
    }

    /**
     * Removes the entity from all three lists, shifting later entries left by one so each list
     * stays packed. A list that lacks the entity keeps its count. update() runs only after
     * removal.
     */
    private static void removeScreen(MovingEntity entity) {
        NodePool.detachActor(entity);

        int index;
        for (index = 0; index < 40 && screens[index] != null && screens[index] != entity; ++index) {
        }

        if (index < 40 && screens[index] != null) {
            --screenCount;

            for (int i = index; i < 40; ++i) {
                if (i == 39 || screens[i + 1] == null) {
                    screens[i] = null;
                    break;
                }

                screens[i] = screens[i + 1];
            }
        }

        for (index = 0; index < 40 && orderedScreens[index] != null && orderedScreens[index] != entity; ++index) {
        }

        if (index < 40 && orderedScreens[index] != null) {
            --orderedCount;

            for (int i = index; i < 40; ++i) {
                if (i == 39 || orderedScreens[i + 1] == null) {
                    orderedScreens[i] = null;
                    break;
                }

                orderedScreens[i] = orderedScreens[i + 1];
            }
        }

        for (index = 0; index < 40 && updatingScreens[index] != null && updatingScreens[index] != entity; ++index) {
        }

        if (index < 40 && updatingScreens[index] != null) {
            --updatingCount;

            for (int i = index; i < 40; ++i) {
                if (i == 39 || updatingScreens[i + 1] == null) {
                    updatingScreens[i] = null;
                    break;
                }

                updatingScreens[i] = updatingScreens[i + 1];
            }
        }

        entity.update();
    }

    /**
     * Bubble sort of orderedScreens by cameraDistance, largest first; the strict < keeps equal entries
     * in order. Example: 3, 7, 5 becomes 7, 5, 3.
     */
    public static void sortScreens() {
        if (sortNeeded) {
            Object scratch = null;

            for (int pass = 1; pass < orderedCount; ++pass) {
                for (int i = 0; i < orderedCount - pass; ++i) {
                    if (orderedScreens[i].cameraDistance < orderedScreens[i + 1].cameraDistance) {
                        MovingEntity swap = orderedScreens[i];
                        orderedScreens[i] = orderedScreens[i + 1];
                        orderedScreens[i + 1] = swap;
                    }
                }
            }

            sortNeeded = false;
        }
    }

    public static void updateScreens() {
        for (int i = 0; i < 40 && orderedScreens[i] != null; ++i) {
            orderedScreens[i].release();
        }
    }

    public static void removeClosedScreens() {
        Object scratch = null;

        for (int i = 0; i < 40 && screens[i] != null; ++i) {
            MovingEntity entity = screens[i];
            if (entity.layer == 2) {
                removeScreen(entity);
                // Step back because removeScreen shifted the next entry into slot i; otherwise
                // that entry would be skipped.
                --i;
            }
        }

    }

    public static void removeFinishedScreens() {
        Object scratch = null;

        for (int i = 0; i < 40 && screens[i] != null; ++i) {
            MovingEntity entity = screens[i];
            if (entity.layer == 1) {
                removeScreen(entity);
                --i;
            }
        }

    }

    /**
     * selection records the slot index at insertion; once 5 layers are held, further layers are
     * ignored.
     */
    public static void addLayer(Screen layer) {
        if (layerCount < 5) {
            layer.selection = layerCount;
            layers[layerCount++] = layer;
        }
    }

    public static Screen getLayer(int index) {
        return index < 0 || index >= 5 ? null : layers[index];
    }

    public static void removeLayers() {
        // Walking down from slot 4, each layer found is the last entry, so nothing shifts. Every
        // layer is detached, dropped from the array, then updated.
        for (int slot = 4; slot >= 0; --slot) {
            if (layers[slot] != null) {
                Screen layer = layers[slot];
                NodePool.detachActor(layer);

                int index;
                for (index = 0; index < 5 && layers[index] != null && layers[index] != layer; ++index) {
                }

                if (index < 5 && layers[index] != null) {
                    for (int i = index; i < 4; ++i) {
                        if (layers[i + 1] == null) {
                            layers[i] = null;
                            break;
                        }

                        layers[i] = layers[i + 1];
                    }

                    --layerCount;
                }

                layer.update();
            }
        }

    }

    public static Font getFont(int face, int style, int size) {
        Object scratch = null;
        Font found = null;
        NodeListHead pool = fontPool;

        // Linear scan of cached fonts; on a miss, a new Font is created and appended to fontPool.
        for (ListNode node = (pool).next; !fontPool.isSentinel(node); node = node.next) {
            Font cached;
            if ((cached = (Font) node.payload).getFace() == face && cached.getStyle() == style && cached.getSize() == size) {
                found = cached;
                break;
            }
        }

        if (found == null) {
            found = Font.getFont(face, style, size);
            fontPool.append(found);
        }

        return found;
    }

    public static void initDefaultFont() {
        int size = 8;
        int style = 0;
        int face = 32;
        // MIDP Font constants: FACE_MONOSPACE 32, STYLE_PLAIN 0, SIZE_SMALL 8.
        defaultFont = getFont(32, 0, 8);
    }

    public static Font getDefaultFont() {
        return defaultFont;
    }

    public static void setFont(Font font) {
        if (font == null) {
            if (defaultFont == null) {
                initDefaultFont();
            }

            currentFont = defaultFont;
        } else {
            currentFont = font;
        }

        // Graphics.setFont runs only when the font differs from the last one set here. graphics is
        // fetched from Renderer.instance once and then reused.
        if (currentFont != null) {
            if (currentFont != lastFont) {
                lastFont = currentFont;
                if (graphics == null) {
                    graphics = (Graphics) Renderer.instance.getGraphics();
                }

                graphics.setFont(currentFont);
            }
        }
    }
}
