/*
 * Keeps sprite links in a NodeListHead list, rescales each added sprite's frame threshold by
 * speedScale, and advances every linked sprite in list order on updateAll.
 */
package game.sprite;

import app.scene.node.ListNode;
import app.scene.node.NodeListHead;

/**
 * Simple group of sprite links.
 */
public final class SpriteGroup
{
    private int offsetX = 0;

    private int offsetY = 0;

    private int speedScale = 1;

    NodeListHead sprites = new NodeListHead();

    private boolean enabled = false;

    protected final void addLink(SpriteLink link)
    {
        Sprite spr;
        int speed;

        if (link == null)
        {
            return;
        }

        this.sprites.append(link);

        spr = link.sprite;

        speed = spr.speed;

        // positive scale multiplies the frame threshold, negative scale divides it
        if (this.speedScale > 0)
        {
            // With speed 50, a speedScale of 3 gives frameThreshold 150, so frames advance a third
            // as often, while -2 gives 25; a speedScale of 0 leaves the threshold alone.
            spr.setSpeed(speed * this.speedScale);
        }
        else if (this.speedScale < 0)
        {
            spr.setSpeed(speed / -this.speedScale);
        }

        // setSpeed also overwrote speed, so this restores the unscaled base value while
        // frameThreshold keeps the scaled one.
        spr.speed = speed;
    }

    public final void updateAll()
    {
        ListNode iter;

        for (iter = this.sprites.next; !this.sprites.isSentinel(iter); iter = iter.next)
        {
            ((SpriteLink) iter.payload).update();
        }
    }

    public final void clear()
    {
        ListNode iter;

        for (iter = this.sprites.next; !this.sprites.isSentinel(iter); iter = iter.next)
        {
            iter.payload = null;
        }

        // After clear, sprites is null, so addLink or updateAll would throw NullPointerException;
        // SpriteLink.detach checks for this case.
        this.sprites = null;
    }

    public final void disable()
    {
        this.enabled = false;
    }
}
