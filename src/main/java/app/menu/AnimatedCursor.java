package app.menu;

import app.data.parse.PixelDecoder;
import app.data.parse.ResourceLoader;
import app.engine.FrameTimer;
import app.render.Renderer;
import app.stage.MenuItem;
import javax.microedition.lcdui.Graphics;

/**
 * Singleton cursor drawn from 32x32 pixel frames,
 * stepping to the next frame every 150 ms.
 */
public final class AnimatedCursor extends MenuItem {
   /** Static instance implementing the singleton pattern */
   private static AnimatedCursor instance;
   /** Decoder of the first frame set. */
   public PixelDecoder frameOne;
   /** Decoder of the second frame set. */
   public PixelDecoder frameTwo;
   /** Decoder of the third frame set. */
   public PixelDecoder frameThree;
   /** Decoder of the fourth frame set. */
   public PixelDecoder frameFour;
   /** Decoder used for rendering cursor frames. */
   public PixelDecoder frameImage;
   /** Graphics context for pixel drawing */
   private Graphics graphics = null;
   /** Current animation step */
   public int animationStep = 0;
   /**
    * Indicates whether the frame should be
    * flipped horizontally before drawing pixels.
    */
   public boolean mirrored = false;
   /** Time of the last animation step. */
   public long lastStepTime = 0;

   /**
    * Constructs a new AnimatedCursor with default parameters
    */
   private AnimatedCursor() {
      // The class keeps one shared instance, so every scene that adds the cursor moves the same
      // object.
      super( 3 );

   }

   /**
    * Obtains a reference to the unique instance,
    * constructing it if necessary.
    */
   public static AnimatedCursor getInstance() {

      if ( instance == null ){

         instance = new AnimatedCursor();

      }

      return instance;

   }

   /**
    * Sets the cursor's location, dimensions and colors.
    */
   public final void initialize() {
      // The focus color also fills the frame's empty pixels in paint. It matches MainMenuScene's
      // background.
      this.posX = 25;
      this.posY = 120;
      this.width = 32;
      this.height = 32;
      this.normalColor = -1;
      this.focusColor = 0xE97C06;

   }

   /**
    * Releases all of the cursor's resources.
    */
   public final void dispose() {
      // Perform default component destruction
      super.dispose();

      // Only loaded decoders are released. Each is then nulled so onUpdate reloads it on its next
      // call. The ids here must match those passed to loadPixels.
      if (  this.frameOne != null ) {
         ResourceLoader.releasePixels( 1633890353 );
         this.frameOne = null;
      }

      if (  this.frameTwo != null ) {
         ResourceLoader.releasePixels( 1633890354 );
         this.frameTwo = null;
      }

      if (  this.frameThree != null ) {
         ResourceLoader.releasePixels( 1633890355 );
         this.frameThree = null;
      }

      if (  this.frameFour != null ) {
         ResourceLoader.releasePixels( 1633890356 );
         this.frameFour = null;
      }
   }

   /**
    * Loads any frame decoder that is not loaded yet and
    * advances the animation step.
    */
   public final void onUpdate() {
      // Load slot zero texture
      if (  this.frameOne == null ) {
         // Loading is lazy and runs on every update until it succeeds. Frame 0 is decoded
         // unmirrored at 32x32.
         this.frameOne = ResourceLoader.loadPixels( 1633890353, 1 );
         if (  this.frameOne != null ) {
            this.frameOne.decode( 0, 32, 32, false );
         }
      }

      // Load slot one texture
      if (  this.frameTwo == null ) {
         this.frameTwo = ResourceLoader.loadPixels( 1633890354, 1 );
         if (  this.frameTwo != null ) {
            this.frameTwo.decode( 0, 32, 32, false );
         }
      }

      // Load slot two texture
      if (  this.frameThree == null ) {
         this.frameThree = ResourceLoader.loadPixels( 1633890355, 1 );
         if (  this.frameThree != null ) {
            this.frameThree.decode( 0, 32, 32, false );
         }
      }

      // Load slot three texture
      if (  this.frameFour == null ) {
         this.frameFour = ResourceLoader.loadPixels( 1633890356, 1 );
         if (  this.frameFour != null ) {
            this.frameFour.decode( 0, 32, 32, false );
         }
      }

      // Advance to the next animation step once 150 ms have passed
      if ( FrameTimer.elapsedTotal - this.lastStepTime > 150L ) {

         this.lastStepTime = FrameTimer.elapsedTotal;

         // The steps cycle 8, 10, 12, 2, 0, 3, 11 and back to 8. Steps 10, 12 and 2 draw mirrored.
         // A step value outside this cycle never advances.
         if (  this.animationStep == 8 ) {

            this.animationStep = 10;
            this.mirrored = true;
         }else if (  this.animationStep == 10 ) {

            this.animationStep = 12;
            this.mirrored = true;
         }else if (  this.animationStep == 12 ) {

            this.animationStep = 2;
            this.mirrored = true;
         }else if (  this.animationStep == 2 ) {

            this.animationStep = 0;
            this.mirrored = false;
         }else if (  this.animationStep == 0 ) {

            this.animationStep = 3;
            this.mirrored = false;
         }else if (  this.animationStep == 3 ) {

            this.animationStep = 11;
            this.mirrored = false;
         }else if (  this.animationStep == 11 ) {

            this.animationStep = 8;
            this.mirrored = false;
         }

      }

   }

   /**
    * Decodes the current frame, fills its empty pixels with the
    * focus color and draws it at the cursor's location.
    */
   public final void paint() {
      // Check component is visible
      if (  this.visible )
      {
         // Ensure renderer and frame image are available
         if (   Renderer.instance == null ||
            this.frameImage == null )
         {
            // Nothing is drawn while frameImage is null.
            return;
         }

         // Check graphics context available
         else if (  ( this.graphics =
            ( Graphics ) Renderer.instance.getGraphics() ) == null )
         {
            return;
         }

         else {
            // Decoding again on every paint restores the pixels that the fill below overwrote on
            // the last paint.
            this.frameImage.decode( this.animationStep, 32, 32, this.mirrored );

            final int altpal[] = this.frameImage.pixels;

            // 32 * 32 = 1024 pixels. Only values exactly 0 are replaced; entries with alpha bits
            // set, such as 0xFF000000, are kept.
            for ( int h = 0; h < 32 * 32; h++ )
            {
               final int pixel = altpal[h];

               if (  pixel == 0x000000 ) {
                  altpal[h] = this.focusColor;
               }
            }
            // Push the frame to screen
            this.graphics.drawRGB(
               this.frameImage.pixels, 0, 32,
               this.posX, this.posY , 32, 32,false );

         }

      }

   }

}
