/*
 * Pre-spawns a fixed set of enemy sprites into one list and lends them out by kind. spawnEnemies
 * asks Assets for four type-2 sprites (PatrolEnemy, kind 3) and four type-3 sprites (ChaseEnemy,
 * kind 5). acquire and release identify a sprite by its position in the list, and usedMask holds
 * one bit per position, so the list order must not change between those calls. clear empties the
 * list and drops it, and no other method may be called afterwards.
 */
package app.enemy;

import app.sprite.MovingSprite;
import app.sprite.ResourceSprite;
import app.asset.Assets;
import app.scene.node.ListNode;
import app.scene.node.NodeListHead;
import app.data.parse.ResourceLoader;

public final class SpritePool {
    public static SpritePool instance;

    private NodeListHead pool = null;
    // One bit per pool slot, set while the sprite in that slot is handed out.
    private int usedMask = 0;

    public SpritePool() {
        pool = new NodeListHead();
    }

    public final void spawnEnemies() {
        spawn(2);
        spawn(2);
        spawn(2);
        spawn(2);
        spawn(3);
        spawn(3);
        spawn(3);
        spawn(3);
    }

    private void spawn(int typeId) {
        // A sprite Assets cannot supply is skipped, so later sprites take lower positions and the
        // list can hold fewer than eight.
        switch (typeId) {
            case 2:
                PatrolEnemy patrol = (PatrolEnemy) Assets.instance.getSprite(3);
                if (patrol != null) {
                    patrol.objectId = 1633903220;
                    patrol.layer = 1;
                    patrol.handleEvent(patrol.objectId);
                    pool.append(patrol);
                    return;
                }
                break;
            case 3:
                ChaseEnemy chaser = (ChaseEnemy) Assets.instance.getSprite(5);
                if (chaser != null) {
                    chaser.objectId = 1633908588;
                    chaser.layer = 1;
                    chaser.handleEvent(chaser.objectId);
                    pool.append(chaser);
                }
                break;
        }
    }

    /**
     * Returns the first free slot whose kind matches and marks it used, or null when every
     * match is taken. An unknown type leaves kind 0.
     */
    public final ResourceSprite acquire(int typeId) {
        int kind = 0;
        // Maps the type to the kind value its sprite sets in setup. PatrolEnemy sets 3.
        switch (typeId) {
            case 2:
                kind = 3;
                break;
            case 3:
                kind = 5;
                break;
        }

        int index = -1;
        ResourceSprite spr = null;
        ListNode node = pool.next;
        while (!pool.isSentinel(node)) {
            index++;
            spr = (ResourceSprite) node.payload;
            if (spr.kind == kind) {
                // Positions follow spawn order: with all eight loaded, the first kind-5 sprite
                // sits at position 4, so acquire(3) claims bit 1 << 4 = 16 if it is clear.
                int bit = 1 << index;
                if ((usedMask & bit) == 0) {
                    usedMask = usedMask | bit;
                    return spr;
                }
                node = node.next;
                continue;
            }
            node = node.next;
        }
        return null;
    }

    public final void release(ResourceSprite spr) {
        if (spr == null) {
            return;
        }
        // Zeroes the position even when the sprite is not in the list.
        spr.position.x = 0;
        spr.position.y = 0;
        spr.position.z = 0;

        int index = -1;
        ResourceSprite current = null;
        ListNode node = pool.next;
        while (!pool.isSentinel(node)) {
            index++;
            current = (ResourceSprite) node.payload;
            if (current == spr) {
                int bit = 1 << index;
                // bit ^ -1 is the complement of bit: releasing position 2 turns 0b10110 into
                // 0b10010.
                usedMask = usedMask & (bit ^ -1);
                return;
            }
            node = node.next;
        }
    }

    public final void clear() {
        for (ListNode node = pool.next; !pool.isSentinel(node); node = node.next) {
            node.payload = null;
        }
        pool = null;
        ResourceLoader.collectGarbage();
    }

    public final void updateAll() {
        // Calls draw on every listed sprite, whether it is lent out or not.
        for (ListNode node = pool.next; !pool.isSentinel(node); node = node.next) {
            MovingSprite spr = (MovingSprite) node.payload;
            spr.draw();
        }
    }
}
