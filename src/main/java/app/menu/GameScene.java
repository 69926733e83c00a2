/*
 * Provides one lazily created menu stage that draws a banded background, adds a StateMenuItem
 * bound to itself, and caches the singleton panels that the package's static accessors return.
 * stateFlag is a byte counter that is read and changed only through package-level accessors, which
 * take the scene as an argument. dispose clears the singleton and disposes the related scenes.
 * Each update requests track 1 before the base update runs.
 */
package app.menu;

import app.audio.SoundManager;
import app.stage.Actor;
import app.stage.MenuItem;
import app.stage.Stage;

public final class GameScene extends Stage
{
	private static GameScene instance;
	private RecordScreen menuPanel;
	private OptionsScene hudPanel;
	private HelpScene timerPanel;
	private TitleScreen soundPanel;
	private PromptScene inputHandler;
	private byte stateFlag = 0;
	
	private GameScene()
	{
		super();
		AnimatedCursor.getInstance();
	}
	
	/**
	 * Returns the singleton instance of this scene.
	 */
	public static GameScene getInstance()
	{
		// Every call sets Actor.totalDestroyed to 1, not only the call that creates the scene.
		Actor.totalDestroyed = 1;
		
		if (instance == null)
		{
			instance = new GameScene();
		}
		
		return instance;
	}
	
	/**
	 * Loads scene resources.
	 */
	public final void loadResources()
	{
		this.imageId = 0x6d627569;
		
		// Gradient background progression
		
		MenuItem background;
		
		// The switch is on the constant 0, so control enters case 0 and falls through every case.
		// It adds three one-pixel lines starting at scaled y 193, then a taller fourth band, and
		// then the menu item and panels.
		switch (0)
		{
			case 0:
			
				background = new MenuItem(3);
				
				background.setLocation(0, Stage.scaleY(193));
				background.setSize(Stage.screenWidth, 1);
				background.spacing = 0;
				background.normalColor = -1;
				background.focusColor = 0x0604bf;
				this.addChild(background);
				
			case 1:
			
				background = new MenuItem(3);
				
				background.setLocation(0, Stage.scaleY(193) + 1);
				background.setSize(Stage.screenWidth, 1);
				background.spacing = 0;
				background.normalColor = -1;
				background.focusColor = 0xc2fcf7;
				this.addChild(background);
				
			case 2:
			
				background = new MenuItem(3);
				
				background.setLocation(0, Stage.scaleY(193) + 2);
				background.setSize(Stage.screenWidth, 1);
				background.spacing = 0;
				background.normalColor = -1;
				background.focusColor = 0x1b1358;
				this.addChild(background);
				
			case 3:
			
				background = new MenuItem(3);
				
				background.setLocation(0, Stage.scaleY(193) + 3);
				// Example: with scaleY(193) at 200 and screenHeight at 320, this band starts at
				// 203 and is 320 - (200 - 8) = 128 pixels high.
				background.setSize(Stage.screenWidth, Stage.screenHeight - (Stage.scaleY(193) - 8));
				background.spacing = 0;
				background.normalColor = -1;
				background.focusColor = 0x0604bf;
				this.addChild(background);
				
			default:
			
				this.addChild(new StateMenuItem(this));
				timerPanel = HelpScene.getInstance();
				hudPanel = OptionsScene.getInstance();
				menuPanel = RecordScreen.getInstance();
				soundPanel = TitleScreen.getInstance();
				inputHandler = PromptScene.getInstance();
		}
	}
	
	public final void dispose()
	{
		super.dispose();
		// Clearing instance makes the next getInstance build a fresh scene.
		instance = null;
		PromptScene.getInstance().dispose();
		MainMenu.getInstance().dispose();
		MainMenuScene.getInstance().dispose();
		TitleScreen.getInstance().dispose();
		HelpScene.getInstance().dispose();
		OptionsScene.getInstance().dispose();
	}
	
	static byte getStateFlag(GameScene scene)
	{
		return scene.stateFlag;
	}
	
	static void setStateFlag(GameScene scene, byte flag)
	{
		scene.stateFlag = flag;
	}
	
	static void incrementStateFlag(GameScene scene)
	{
		// Byte arithmetic wraps, so incrementing 127 gives -128.
		++scene.stateFlag;
	}
	
	static void decrementStateFlag(GameScene scene)
	{
		--scene.stateFlag;
	}
	
	static TitleScreen getSoundPanel(GameScene scene)
	{
		return scene.soundPanel;
	}
	
	static PromptScene getInputHandler(GameScene scene)
	{
		return scene.inputHandler;
	}
	
	static RecordScreen getMenuPanel(GameScene scene)
	{
		return scene.menuPanel;
	}
	
	static OptionsScene getHudPanel(GameScene scene)
	{
		return scene.hudPanel;
	}
	
	static HelpScene getTimerPanel(GameScene scene)
	{
		return scene.timerPanel;
	}
	
	public final void onUpdate()
	{
		SoundManager.instance.playTrack(1);
		super.onUpdate();
	}
}
