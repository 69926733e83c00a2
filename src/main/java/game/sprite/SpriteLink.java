package game.sprite;

/**
 * List link for one sprite instance.
 */
public final class SpriteLink
{
    Sprite sprite;

    private SpriteGroup group;

    public SpriteLink(Sprite sprite)
    {
        this.sprite = sprite;
    }

    public final void attachTo(SpriteGroup group)
    {
        SpriteLink link;

        // A null group is ignored and the previous group is kept.
        if (group == null)
        {
            return;
        }

        link = this;

        this.group = group;

        this.group.addLink(link);
    }

    protected final void update()
    {
        // The sprite must be non-null; detach clears it.
        this.sprite.advance();
    }

    public final void detach()
    {
        // Leaves the group's list too, unless the group was cleared first.
        if (this.group != null && this.group.sprites != null)
        {
            this.group.sprites.remove(this);
        }
        this.sprite = null;
        this.group = null;
    }
}
