/*
 * Maps fixed stage requests to singleton stage instances and turns numeric type codes into new
 * sprite or screen objects. getSprite makes nothing once UiManager.entityCount reaches 40, returns
 * null for an unlisted code, and calls setup on each sprite it builds; getScreen returns a new
 * object for codes 2 and 4 and null otherwise.
 */
package app.factory;

import app.asset.Assets;
import app.enemy.Bird;
import app.enemy.Bonus;
import app.enemy.ChaseEnemy;
import app.enemy.Flag;
import app.enemy.Gem;
import app.enemy.IdleEnemy;
import app.enemy.PatrolEnemy;
import app.enemy.Player2;
import app.enemy.Racer;
import app.enemy.WanderingEnemy;
import app.engine.UiManager;
import app.entity.MovingEntity;
import app.menu.DashboardScreen;
import app.menu.GameScene;
import app.screen.Screen;
import app.screen2.CenteredScreen;
import app.screen2.TitleScreen;
import app.sprite.MovingSprite;
import app.stage.Stage;
import app.tile2.ImageSprite;
import app.tile2.ScrollingTileLayer;

public final class SceneFactory extends Assets
{
	public final Stage getSplashStage()
	{
		return CenteredScreen.getInstance();
	}
	
	public final Stage getLoadingStage()
	{
		return TitleScreen.getInstance();
	}
	
	public final Stage getMainMenuStage()
	{
		return GameScene.getInstance();
	}
	
	public final Stage getDashboardStage()
	{
		return DashboardScreen.getInstance();
	}
	
	public final Stage getRaceModeStage()
	{
		// Returns the app.menu TitleScreen, a different class from the app.screen2 TitleScreen
		// used for the loading stage.
		return app.menu.TitleScreen.getInstance();
	}
	
	public final MovingEntity getSprite(int spriteType)
	{
		// At 40 or more entities no sprite is made, so callers must handle a null return even for
		// a listed code.
		if (UiManager.entityCount >= 40)
		{
			return null;
		}
		
		MovingSprite obj = null;
		
		// The codes are not contiguous: 4, 6, 7 and 8 give null, as does any code outside 1 to 14.
		switch (spriteType)
		{
			case 1:
			
				obj = new Racer();
				break;
				
			case 9:
			
				obj = new WanderingEnemy();
				break;
				
			case 2:
			
				obj = new Bird();
				break;
				
			case 3:
			
				obj = new PatrolEnemy();
				break;
				
			case 5:
			
				obj = new ChaseEnemy();
				break;
				
			case 10:
			
				obj = new IdleEnemy();
				break;
				
			case 12:
			
				obj = new Gem();
				break;
				
			case 11:
			
				obj = new Flag();
				break;
				
			case 13:
			
				obj = new Player2();
				break;
				
			case 14:
			
				obj = new Bonus();
		}
		
		// setup runs only on a newly created sprite.
		if (obj != null)
		{
			obj.setup();
		}
		
		return obj;
	}
	
	public final Screen getScreen(int screenType)
	{
		Screen screen = null;
		
		switch (screenType)
		{
			case 2:
			
				screen = new ScrollingTileLayer();
				break;
				
			case 4:
			
				screen = new ImageSprite();
		}
		
		return screen;
	}
}
