/*
 * Keeps the game's moving entities and up to five Screen layers in fixed static arrays, and caches
 * fonts for drawing. addEntity puts an entity into entities and orderedEntities.
 * removeClosedEntities and removeFinishedEntities pick entries with layer 2 and layer 1 and pass
 * them to removeEntity, which detaches them from NodePool, closes the gap in all three arrays and
 * then calls the entity's update. sortEntities reorders orderedEntities by cameraDistance when
 * sortNeeded is set, and drawEntities calls release in that order. getFont and setFont reuse Font
 * objects and skip repeat font changes on the Graphics.
 */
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
 * Entities live in three fixed arrays of 40, each kept packed from index 0. Loops stop at the first
 * null, so a gap would hide every later entry.
 */
public final class UiManager {
    public static MovingEntity cameraTarget = null;
    public static MovingEntity[] entities = new MovingEntity[40];
    public static int entityCount = 0;
    private static MovingEntity[] orderedEntities = new MovingEntity[40];
    private static int orderedCount = 0;
    /**
     * No method here adds to this array; removeEntity still searches and compacts it.
     */
    public static MovingEntity[] updatingEntities = new MovingEntity[40];
    public static int updatingCount = 0;
    /**
     * Nothing here sets it true; sortEntities only sorts while it is true and then clears it.
     */
    public static boolean sortNeeded = false;
    public static Screen[] layers = new Screen[5];
    public static int layerCount = 0;
    /**
     * Fonts created by getFont are never removed, so the list grows by one entry per distinct
     * face, style and size.
     */
    private static NodeListHead fontPool = new NodeListHead();
    private static Font defaultFont = null;
    private static Font lastFont = null;
    private static Font currentFont = null;
    private static Graphics graphics = null;

    /**
     * Adds to entities and orderedEntities but not updatingEntities. Once 40 are held, the entity is
     * dropped without notice.
     */
    public static void addEntity(MovingEntity entity) {
        if (entityCount < 40) {
            entities[entityCount++] = entity;
            orderedEntities[orderedCount++] = entity;
            // recycleActor runs only when the entity was stored; a dropped entity is not passed to
            // it.
            NodePool.recycleActor(entity);
        }
    }

    /**
     * The scan never stops early, so the last screen with that objectId wins; returns null if none
     * matches.
     */
    public static MovingEntity findEntity(int objectId) {
        MovingEntity found = null;

        for (int index = 0; index < entityCount && entities[index] != null; ++index) {
            if (entities[index].objectId == objectId) {
                found = entities[index];
            }
        }

        return found;
    }

    private static void removeEntity(MovingEntity entity) {
        NodePool.detachActor(entity);

        int index;
        // Finds the entity's slot; the loop ends at the entity, at the first null, or at 40.
        for (index = 0; index < 40 && entities[index] != null && entities[index] != entity; ++index) {
        }

        if (index < 40 && entities[index] != null) {
            --entityCount;

            for (int i = index; i < 40; ++i) {
                // Shifts later entries left by one and nulls the old last slot; the i == 39 check
                // stops before reading entities[40]. Example: removing B from A, B, C copies C
                // into slot 1 and nulls slot 2.
                if (i == 39 || entities[i + 1] == null) {
                    entities[i] = null;
                    break;
                }

                entities[i] = entities[i + 1];
            }
        }

        // The same search and shift run for orderedEntities and then for updatingEntities, each
        // with its own count.
        for (index = 0; index < 40 && orderedEntities[index] != null && orderedEntities[index] != entity; ++index) {
        }

        if (index < 40 && orderedEntities[index] != null) {
            --orderedCount;

            for (int i = index; i < 40; ++i) {
                if (i == 39 || orderedEntities[i + 1] == null) {
                    orderedEntities[i] = null;
                    break;
                }

                orderedEntities[i] = orderedEntities[i + 1];
            }
        }

        for (index = 0; index < 40 && updatingEntities[index] != null && updatingEntities[index] != entity; ++index) {
        }

        if (index < 40 && updatingEntities[index] != null) {
            --updatingCount;

            for (int i = index; i < 40; ++i) {
                if (i == 39 || updatingEntities[i + 1] == null) {
                    updatingEntities[i] = null;
                    break;
                }

                updatingEntities[i] = updatingEntities[i + 1];
            }
        }

        // update runs after the entity is out of all three arrays, even when it was in none of
        // them.
        entity.update();
    }

    /**
     * Bubble sort of orderedEntities by cameraDistance, largest first; the strict < keeps equal entries
     * in order. Example: 3, 7, 5 becomes 7, 5, 3.
     */
    public static void sortEntities() {
        if (sortNeeded) {
            // Each pass moves the smallest remaining distance to the end of the unsorted part, so
            // pass p leaves the last p entries in place.
            for (int pass = 1; pass < orderedCount; ++pass) {
                for (int i = 0; i < orderedCount - pass; ++i) {
                    if (orderedEntities[i].cameraDistance < orderedEntities[i + 1].cameraDistance) {
                        MovingEntity swap = orderedEntities[i];
                        orderedEntities[i] = orderedEntities[i + 1];
                        orderedEntities[i + 1] = swap;
                    }
                }
            }

            sortNeeded = false;
        }
    }

    public static void drawEntities() {
        for (int i = 0; i < 40 && orderedEntities[i] != null; ++i) {
            orderedEntities[i].release();
        }
    }

    public static void removeClosedEntities() {
        for (int i = 0; i < 40 && entities[i] != null; ++i) {
            MovingEntity entity = entities[i];
            if (entity.layer == 2) {
                removeEntity(entity);
                // Step back because removeEntity shifted the next entry into slot i; otherwise
                // that entry would be skipped.
                --i;
            }
        }

    }

    public static void removeFinishedEntities() {
        for (int i = 0; i < 40 && entities[i] != null; ++i) {
            MovingEntity entity = entities[i];
            // Layer 1 marks an entity for this sweep and layer 2 for removeClosedEntities; the
            // step back works the same way here.
            if (entity.layer == 1) {
                removeEntity(entity);
                --i;
            }
        }

    }

    public static void addLayer(Screen layer) {
        // A sixth layer is dropped without notice.
        if (layerCount < 5) {
            layer.selection = layerCount;
            layers[layerCount++] = layer;
        }
    }

    public static Screen getLayer(int index) {
        return index < 0 || index >= 5 ? null : layers[index];
    }

    public static void removeLayers() {
        // Walks from slot 4 down, so any shift moves only entries that were already visited. Each
        // layer is detached from NodePool before its slot is searched, and its update is called
        // last.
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
        Font found = null;

        for (ListNode node = fontPool.next; !fontPool.isSentinel(node); node = node.next) {
            Font cached;
            // Face, style and size must all match for a cached font to be reused.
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
        defaultFont = getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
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

        if (currentFont != null) {
            // Same-object check: getFont returns the cached Font for a repeated triple, so asking
            // again for the same font does not touch the Graphics.
            if (currentFont != lastFont) {
                lastFont = currentFont;
                if (graphics == null) {
                    // Renderer.instance must exist by the first font change; the Graphics fetched
                    // then is kept for every later call.
                    graphics = (Graphics) Renderer.instance.getGraphics();
                }

                graphics.setFont(currentFont);
            }
        }
    }
}
