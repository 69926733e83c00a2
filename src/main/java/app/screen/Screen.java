/*
 * Base class for UI screens. Constructing one passes it to UiManager.addLayer, and attach adds it
 * to the Renderer only once a renderer exists. Subclasses supply key, pointer, event and update
 * handling.
 */
package app.screen;

import app.engine.UiManager;
import app.render.Renderer;
import app.scene.node.Group;

public abstract class Screen extends Group
{

    public int posX = 0;
    public int selection = -1;
    public int scrollY = 0;
    public int mapWidth = 0;
    public int mapHeight = 0;
    protected int speed = 1;

    public Screen()
    {
        UiManager.addLayer(this);
    }

    public Object getData()
    {
        return null;
    }

    public void setScrollY(int x, int y)
    {
        scrollY = y;
    }

    public abstract void onKey(int key);

    public void attach()
    {
        if (Renderer.instance != null)
            Renderer.addLayer(this);
    }

    /**
     * Values below 1 are ignored, so speed stays at least 1.
     */
    public final void setSpeed(int speed)
    {
        if (speed < 1)
            return;
        
        this.speed = speed;
    }

    public abstract void onPointer(int x, int y);
    public abstract void onEvent(int eventId);
    public abstract void update();
    public abstract void onUpdate();

}
