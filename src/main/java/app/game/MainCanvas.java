/*
 * Runs the game loop on a J2ME full-screen GameCanvas and exposes its Display, canvas and Graphics
 * statically to the rest of the program. The first paint calls startGame, which initialises
 * GameController and starts a thread on run. Each pass of that loop reads newly pressed keys, then
 * either drives the purchase dialog when currentState is 9 or runs one GameController frame when
 * it is 8. hideNotify and showNotify pause and resume the loop through pauseLock. stopRunning ends
 * the loop, after which the loader thread is stopped and the MIDlet quits.
 */
package app.game;

import app.engine.KeyInput;
import app.state.GameController;
import app.state.LoaderThread;
import app.stage.Stage;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

import unnamed.KTMIDlet;

/**
 * GameCanvas subclass for J2ME.
 */
public final class MainCanvas extends GameCanvas implements Runnable
{
	private static KTMIDlet midlet;
	private static Display display;
	private static GameCanvas canvas;
	private static Graphics graphics;
	private static boolean initialized = false;
	private static Thread gameThread;
	private static boolean paused = false;
	private static boolean needsRedraw = false;
	private static Object pauseLock = new Object();
	private static volatile boolean running = true;
	private Image logoImage = null;
	private MIDlet parentMidlet;
	public static int currentState = 8;
	private PurchaseDialog screen = null;
	private static int screenWidth = 0;
	private static int screenHeight = 0;
	private boolean showingLogo = true;
	private Image logoFrame = null;
	
	public MainCanvas(KTMIDlet midlet, Display display)
	{
		super(false);
		// Once startGame has run, a later construction returns here without touching the static
		// fields, so the first canvas stays the one that is drawn to.
		if (initialized)
		{
			return;
		}
		KTMIDlet localKTMIDlet = midlet;
		new GameBootstrap(midlet, this);
		this.setFullScreenMode(true);
		MainCanvas.midlet = midlet;
		MainCanvas.display = display;
		MainCanvas.canvas = this;
		MainCanvas.graphics = getGraphics();
		// Stage.initScreen has to run first, because the logical width and height are read from
		// Stage straight after it.
		Stage.initScreen();
		MainCanvas.screenWidth = Stage.logicalWidth;
		MainCanvas.screenHeight = Stage.logicalHeight;
		localKTMIDlet = midlet;
		this.parentMidlet = midlet;
	}
	
	/**
	 * Starts the game.
	 */
	public final void startGame()
	{
		// This is set before the thread starts, so a repaint that arrives in the meantime does not
		// call startGame a second time.
		MainCanvas.initialized = true;
		GameController.initStates();
		this.setFullScreenMode(true);
		graphics.setColor(0x00ff00);
		if ((MainCanvas.gameThread = new Thread(this)) != null)
		{
			MainCanvas.gameThread.start();
		}
	}
	
	public static void flushBuffer()
	{
		MainCanvas.canvas.flushGraphics();
	}
	
	public final void showNotify()
	{
		if (MainCanvas.initialized)
		{
			synchronized (MainCanvas.pauseLock)
			{
				// Only a canvas that was hidden wakes the loop. needsRedraw then makes run sleep
				// one second and clear the flag, unless getKeyStates returns -1.
				if (MainCanvas.paused)
				{
					MainCanvas.paused = false;
					MainCanvas.pauseLock.notify();
					MainCanvas.needsRedraw = true;
				}
			}
			return;
		}
	}
	
	public final void hideNotify()
	{
		synchronized (MainCanvas.pauseLock)
		{
			MainCanvas.paused = true;
		}
	}
	
	public final void paint(Graphics g)
	{
		if (!MainCanvas.initialized)
		{
			startGame();
		}
		super.paint(g);
	}
	
	protected final void keyPressed(int keyCode)
	{
		KeyInput.instance.pressKey(keyCode);
	}
	
	protected final void keyReleased(int keyCode)
	{
		KeyInput.instance.releaseKey(keyCode);
	}
	
	protected final void pointerPressed(int x, int y)
	{
	
	}
	
	protected final void pointerReleased(int x, int y)
	{
	
	}
	
	public static void requestRepaint()
	{
		needsRedraw = true;
	}
	
	public static void stopRunning()
	{
		running = false;
	}
	
	/**
	 * Main game thread run method.
	 */
	public final void run()
	{
		this.showingLogo = false;
		while (this.showingLogo)
		{
			try
			{
				this.logoFrame = Image.createImage("/10000");
				graphics.drawImage(this.logoFrame, 0, 0, 0);
				this.flushGraphics();
			}
			catch (IOException ioexception)
			{
				ioexception.printStackTrace();
			}
			try
			{
				Thread.sleep(1500L);
				this.showingLogo = false;
				this.logoFrame = null;
			}
			catch (InterruptedException interruptedexception)
			{
				interruptedexception.printStackTrace();
			}
		}
		while (running)
		{
			// Presses are detected on the edge: pressedKeys keeps only the bits that are set now
			// and were not set on the previous pass. Example: previous 0b0110 and current 0b0011
			// give 0b0011 & 0b1001 = 0b0001.
			int state = lastKeys;
			pressedKeys = KeyInput.takeReleasedKeys();
			lastKeys = pressedKeys;
			pressedKeys = pressedKeys & ~state;
			
			if (currentState == 9)
			{
				// The dialog is built on first entry to state 9 and reused after that.
				if (this.screen == null)
				{
					String s1 = "";
					String s = "";
					String s3 = "333";
					
					this.screen = new PurchaseDialog(Stage.logicalHeight, Stage.logicalWidth, this.parentMidlet, "10660000001", "10660000002", s3);
				}
				
				this.screen.handleInput(pressedKeys);
				PurchaseDialog.draw(graphics);
				this.flushGraphics();
				
				// Action 2 goes back to running frames, 3 enters play first and 12 enters the menu
				// first. Any other value leaves the state at 9, so the dialog is shown again on
				// the next pass.
				switch (PurchaseDialog.action)
				{
					case 2:
					
						currentState = 8;
						break;
						
					case 3:
					
						GameController.enterPlay();
						currentState = 8;
						break;
						
					case 12:
					
						GameController.enterMenu();
						currentState = 8;
						break;
						
					default:
					
				}
			}
			else
			{
				synchronized (pauseLock)
				{
					// While the canvas is hidden, the thread blocks here until showNotify clears
					// paused and calls notify.
					if (paused)
					{
						try
						{
							pauseLock.wait();
						}
						catch (Exception exception)
						{
							exception.printStackTrace();
						}
					}
				}
				if (needsRedraw)
				{
					try
					{
						Thread.sleep(1000L);
					}
					catch (InterruptedException interruptedexception)
					{
						interruptedexception.printStackTrace();
					}
					int keyStates = getKeyStates();
					if (keyStates != -1)
					{
						needsRedraw = false;
					}
				}
				else
				{
					// RuntimeExceptions from runFrame are printed, so the loop keeps running.
					if (currentState == 8)
					{
						try
						{
							GameController.runFrame();
						}
						catch (RuntimeException RT)
						{
							RT.printStackTrace();
						}
					}
					this.flushGraphics();
					// Frame time is measured in milliseconds with a floor of 1, so a host faster
					// than a handset must not spin: each frame takes at least 20 ms.
					try
					{
						Thread.sleep(20L);
					}
					catch (InterruptedException interruptedexception)
					{
						interruptedexception.printStackTrace();
					}
				}
			}
		}
		
		// Shutdown order: the loader thread is stopped before the static state is reset and the
		// MIDlet is asked to quit.
		LoaderThread.stop();
		Thread.yield();
		initialized = false;
		MainCanvas.gameThread = null;
		midlet.quit();
	}
	
	public static void clearScreen()
	{
		int i = graphics.getColor();
		graphics.setColor(0);
		// Only the area given by KeyInput's margins and size is filled, and the caller's colour is
		// then restored.
		graphics.fillRect(KeyInput.marginX, KeyInput.marginY, KeyInput.screenWidth, KeyInput.screenHeight);
		graphics.setColor(i);
	}
	
	public static Display getDisplay()
	{
		return MainCanvas.display;
	}
	
	public static GameCanvas getCanvas()
	{
		return MainCanvas.canvas;
	}
	
	public static Graphics getScreenGraphics()
	{
		return MainCanvas.graphics;
	}
	
	/**
	 * pressedKeys holds the keys newly pressed in the current pass, and lastKeys holds the full
	 * key set from the previous pass that is used to work it out.
	 */
	public static int pressedKeys = 0;
	private static int lastKeys = 0;
}
