package app.asset;

import app.entity.MovingEntity;
import app.screen.Screen;
import app.stage.Stage;

/**
 * Abstract supplier of stages, screens and sprites, reached through the static instance, which is
 * null until assigned.
 */
public abstract class Assets
{
    public static Assets instance = null;
    
    public Assets()
    {
    }

    public abstract Stage getFont();
    public abstract Stage getImage();
    public abstract Stage getTileSet();
    public abstract Stage getMusic();
    public abstract Stage getBody();
    public abstract Screen getScreen(int id);
    public abstract MovingEntity getSprite(int id);

}
