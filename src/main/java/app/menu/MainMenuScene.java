/*
 * Builds a level-select screen of four level buttons, labels, corner marks and other child actors,
 * and reacts to selection changes and the select action. loadResources creates and adds the
 * children. activate then adds the shared AnimatedCursor and selects the first level button, and
 * deactivate removes the cursor again. When the selection moves, clearSelection deactivates the
 * old button, retitles the two bracket labels and moves four corner marks around the new one.
 * cancelSelection stops the music and starts a game state with the selected button's level index,
 * while draw switches to the main menu.
 */
package app.menu;

import app.audio.SoundManager;
import app.asset.Assets;
import app.stage.Actor;
import app.stage.MenuItem;
import app.stage.MenuManager;
import app.stage.Stage;
import app.state.GameController;

/**
 * Composite scene with animated cursor
 * and child actor hierarchy.
 */
public final class MainMenuScene extends Stage {

   /**
    * Cached scene returned by getInstance; dispose nulls it so a later call builds a fresh scene.
    */
   private static MainMenuScene instance;



   /**
    * Label that clearSelection retitles with the selected level's title; loadResources gives it no
    * text.
    */
   private MenuItem leftBracket;

   /**
    * Label that clearSelection retitles with Assets.dayText or Assets.nightText, depending on the
    * selected level.
    */
   private MenuItem rightBracket;

   /**
    * The AnimatedCursor singleton, so every scene that adds it shares one object; it is added in
    * activate and removed in deactivate.
    */
   private AnimatedCursor  cursor;

   private MenuItem titleLabel;

   private MenuItem hintLabel;

   private HudLayer playButton;

   private HudLayer optionsButton;

   private Defaults startButton;

   private Defaults optionsItem;

   private Defaults quitButton;

   private Defaults soundItem;

   private Defaults musicItem;

   /**
    * Corner marks, which clearSelection moves to the corners of a square around the selected level
    * button.
    */
   private MenuItem topLeftMark;

   private MenuItem topRightMark;

   private MenuItem bottomLeftMark;

   private MenuItem bottomRightMark;

   /**
    * Level buttons; cancelSelection and clearSelection match the selection payload against these
    * four by reference, so any other selected actor takes none of their branches.
    */
   private MenuItem trackOne;

   private MenuItem trackTwo;

   private MenuItem trackThree;

   private MenuItem trackFour;

   /**
    * Constructs a new MainMenuScene with default parameters
    */
   private MainMenuScene(){

   }

   /**
    * Obtains a reference to the unique instance, constructing it if necessary.
    */
   public static MainMenuScene getInstance(){

      if ( instance == null ){

         instance = new MainMenuScene();

      }

      return instance;

   }

   /**
    * Loads resources and initializes actor properties.
    */
   public final void loadResources(){

      backgroundColor = 0xE97C06;

      scrollSpeed = 0;

      // These HudLayer and Defaults children sit at fixed pixel positions, unlike the scaled
      // positions used for the labels and level buttons below.
      playButton =
         new HudLayer();
      playButton.setLocation( 30, 30 );
      addChild( playButton );

      optionsButton =
         new HudLayer();
      optionsButton.setLocation( 120, 30 );
      addChild( optionsButton );

      startButton =
         new Defaults();
      startButton.setLocation(30, 60);
      addChild(startButton);

      optionsItem =
         new Defaults();
      optionsItem.setLocation(45,60);
      addChild(optionsItem);

      quitButton = new Defaults();
      quitButton.setLocation(60, 60);
      addChild(quitButton);

      soundItem =
         new Defaults();
      soundItem.setLocation( 35, 90 );
      addChild( soundItem );

      musicItem =
         new Defaults();
      musicItem.setLocation( 45,90 );
      addChild( musicItem );

      this.leftBracket = new MenuItem( 3 );
      // Placed 30 pixels left of scaled x 68, at scaled y 160, above rightBracket at scaled y 174.
      this.leftBracket.setLocation( scaleX( 68 ) - 30, scaleY( 160 ) );
      this.leftBracket.setSize( 20, 10 );
      this.leftBracket.color = 0xFBF800;
      this.leftBracket.anchor = 1;
      this.leftBracket.normalColor = -1;
      this.leftBracket.focusColor = -1;
      addChild( this.leftBracket );

      // Each level button reads four consecutive palette entries as offsetX2, offsetY2, width and
      // height. This button uses 4..7, trackTwo 20..23, trackThree 12..15 and
      // trackFour 28..31.
      this.trackOne = new MenuItem( 4 );
      // All four level buttons and all four corner marks pass the same icon id and differ only in
      // the palette entries they copy.
      this.trackOne.setIcon( 1835955561 );

      this.trackOne.setLocation( this.scaleX( 20 ), this.scaleY( 47 ) );

      this.trackOne.offsetX2 = palette[4];
      this.trackOne.offsetY2 = palette[5];
      this.trackOne.setSize( palette[6], palette[7] );

      this.trackOne.normalColor = -1;
      this.trackOne.focusColor = -1;

      addChild( this.trackOne );

      this.trackTwo = new MenuItem( 4 );
      this.trackTwo.setIcon( 1835955561 );

      this.trackTwo.setLocation( this.scaleX( 80 ), this.scaleY( 47) );

      this.trackTwo.offsetX2 = palette[20];
      this.trackTwo.offsetY2 = palette[21];
      this.trackTwo.setSize( palette[22], palette[23] );

      this.trackTwo.normalColor = -1;
      this.trackTwo.focusColor = -1;

      addChild( this.trackTwo );

      this.trackThree = new MenuItem( 4 );
      this.trackThree.setIcon( 1835955561 );

      this.trackThree.setLocation( this.scaleX( 40 ), this.scaleY( 101 ) );

      this.trackThree.offsetX2 = palette[12];
      this.trackThree.offsetY2 = palette[13];
      this.trackThree.setSize( palette[14], palette[15] );

      this.trackThree.normalColor = -1;
      this.trackThree.focusColor = -1;

      addChild( this.trackThree );

      this.trackFour = new MenuItem( 4 );
      this.trackFour.setIcon( 1835955561 );

      this.trackFour.setLocation( this.scaleX( 100 ), this.scaleY( 101 ) );

      this.trackFour.offsetX2 = palette[28];
      this.trackFour.offsetY2 = palette[29];
      this.trackFour.setSize( palette[30], palette[31] );

      this.trackFour.normalColor = -1;
      this.trackFour.focusColor = -1;

      addChild( this.trackFour );

      this.rightBracket = new MenuItem( 3 );
      this.rightBracket.color = 0xFBF800;
      this.rightBracket.normalColor = -1;
      this.rightBracket.focusColor = -1;
      this.rightBracket.anchor = 1;

      this.rightBracket.setLocation( this.scaleX( 68 ) - 30, this.scaleY( 174 ) );

      addChild( this.rightBracket );

      this.titleLabel = new MenuItem( 3 );

      this.titleLabel.setLocation(0, 0);
      this.titleLabel.setSize( this.scaleX( 176 ), this.scaleY( 20 ) );
      this.titleLabel.label = Assets.titleText;
      this.titleLabel.color = 0xCC3300;
      this.titleLabel.normalColor = -1;
      this.titleLabel.focusColor = 0xF5AE0F;

      addChild(this.titleLabel);

      this.hintLabel =
         new MenuItem( 3 );

      // Placed at scaled y 193 and spans the full screen width.
      this.hintLabel.setLocation(0, this.scaleY( 193 ) );
      this.hintLabel.setSize( this.screenWidth, this.scaleY( 15 ) );
      this.hintLabel.label = Assets.footerText;
      this.hintLabel.anchor = 1;

      this.hintLabel.normalColor = -1;
      this.hintLabel.focusColor = 0xF5AE0F;
      this.hintLabel.color = 0xCC3300;

      addChild( this.hintLabel );

      // Corner marks framing the selected level button

      this.topLeftMark = new MenuItem( 3 );

      this.topLeftMark.setIcon( 1835955561 );

      // These fixed start locations hold only until clearSelection runs, which recomputes all four
      // marks from the selected button's position.
      this.topLeftMark.setLocation( 17, 43 );

      // Each mark reads its own block of four palette entries, ordered offsetX2, offsetY2, width,
      // height: 32..35 here, then 40..43, 48..51 and 56..59.
      this.topLeftMark.setSize( this.palette[34], this.palette[35] );
      this.topLeftMark.offsetX2 = this.palette[32];
      this.topLeftMark.offsetY2 = this.palette[33];

      addChild( this.topLeftMark );

      this.topRightMark = new MenuItem( 3 );

      this.topRightMark.setIcon( 1835955561 );

      this.topRightMark.setLocation( 61, 44 );

      this.topRightMark.setSize( this.palette[42], this.palette[43] );
      this.topRightMark.offsetX2 = this.palette[40];
      this.topRightMark.offsetY2 = this.palette[41];

      addChild( this.topRightMark );

      this.bottomLeftMark = new MenuItem( 3 );

      this.bottomLeftMark.setIcon( 1835955561 );

      this.bottomLeftMark.setLocation( 17, 88 );

      this.bottomLeftMark.setSize( this.palette[50], this.palette[51] );
      this.bottomLeftMark.offsetX2 = this.palette[48];
      this.bottomLeftMark.offsetY2 = this.palette[49];

      addChild( this.bottomLeftMark );

      this.bottomRightMark = new MenuItem( 3 );

      this.bottomRightMark.setIcon( 1835955561 );

      this.bottomRightMark.setLocation( 61, 88  );

      this.bottomRightMark.setSize( this.palette[58], this.palette[59] );
      this.bottomRightMark.offsetX2 = this.palette[56];
      this.bottomRightMark.offsetY2 = this.palette[57];

      addChild( this.bottomRightMark );

   }

   /**
    * Initializes the animated cursor and incorporates it
    * into the component tree.
    */
   public final void activate() {
      // Initialize animated cursor
      this.cursor = AnimatedCursor.getInstance();

      // Register parent actor
      this.cursor.setParent(this);

      // Locate cursor graphic
      this.cursor.setLocation( this.scaleX( 22 ), this.scaleY( 160 ) );

      // Paired with removeChild in deactivate; the cursor is the shared singleton, so getInstance
      // above returns the same object on every activation.
      this.addChild(this.cursor);

      // Starts each activation with the first level button selected.
      this.selectActor( this.trackOne );
   }

   /**
    * Removes the animated cursor from the scene.
    */
   public final void deactivate() {
      this.removeChild(this.cursor);
   }

   /**
    * Stops the music and starts the game at the level
    * of the selected button.
    */
   public final void cancelSelection() {
      // Check selection is available
      if (  this.selected != null ) {
         // Reads the selected actor from the selection's payload; nothing happens when nothing is
         // selected or the selection is not one of the four level buttons.
         final Actor selectedItem =
            (  Actor ) this.selected.payload;
      if (  selectedItem == this.trackOne ){

            // Each branch stops the music first and then calls startState with the same first
            // argument; only the level index differs.
            SoundManager.instance.stopMusic();

            // The second argument is the level index, 0 to 3, in the order trackOne, trackTwo,
            // trackThree, trackFour.
            GameController.startState( 1819684913, 0 );
         }else if (  selectedItem == this.trackTwo ) {

            SoundManager.instance.stopMusic();

            GameController.startState( 1819684913, 1 );
         }else if (  selectedItem == this.trackThree ) {

            SoundManager.instance.stopMusic();

            GameController.startState( 1819684913, 2 );
         } else if (  selectedItem == this.trackFour ) {

            SoundManager.instance.stopMusic();

            GameController.startState( 1819684913, 3 );
         }

      }

   }

   /**
    * Switches to the main menu.
    */
   public final void draw() {

      // Makes the MainMenu singleton the current scene; nothing is painted here.
      MenuManager.setCurrent( MainMenu.getInstance() );

   }

   /**
    * Releases the scene and its unique instance.
    */
   public final void dispose() {

      // Clearing the cached instance after super.dispose means the next getInstance call builds a
      // new scene instead of returning this disposed one.
      super.dispose();

      MainMenuScene.instance = null;

   }

   /**
    * Deactivates the previously selected level button, updates
    * the labels for the newly selected one and moves the corner
    * marks around it.
    */
   public final void clearSelection(){

      // Runs only when a previous selection is recorded, and then expects this.selected to be set
      // too, since its payload is read below.
      if (  this.previousSelection != null ) {

              final Actor branch =
                 ( Actor ) this.previousSelection.payload;
         // Only a level button is deactivated; any other previous actor is left as it was.
         if (  branch == this.trackOne )
         {
           branch.deactivate();
         }

         else if (  branch == this.trackTwo )
         {
           branch.deactivate();
         }

         else if (  branch == this.trackThree )
         {
           branch.deactivate();
         }

         else if (  branch == this.trackFour )
         {
           branch.deactivate();
         }


                 // The newly selected actor decides the bracket texts and where the corner marks
                 // go.
                 final Actor trunk =
            ( Actor ) this.selected.payload;

         if (   trunk == this.trackOne )
         {
            int itemX =
               trunk.getX();
            int itemY =
               trunk.getY();

                  leftBracket.label = Assets.levelOneTitle;
            rightBracket.label = Assets.dayText;

            // For every button the marks frame a square whose top-left is 3 pixels up and left of
            // the button and whose side is palette[7], trackOne's height entry. For example a
            // button at (20, 47) with palette[7] of 30 puts the marks at (17, 44), (47, 44), (17,
            // 74) and (47, 74).
            topLeftMark.setLocation( itemX - 3, itemY - 3 );

            bottomLeftMark.setLocation( ( itemX - 3 ), ( itemY - 3 ) + this.palette[7] );

            topRightMark.setLocation( ( itemX - 3 ) + this.palette[7], (  itemY - 3 )  );

            bottomRightMark.setLocation( ( ( itemX - 3 ) + this.palette[7] ), ( ( itemY - 3 ) + this.palette[7] ) );

         }else if (  trunk == this.trackTwo )
         {
            int itemX =
               trunk.getX();
            int itemY =
               trunk.getY();

                   leftBracket.label = Assets.levelTwoTitle;
            // The second level pairs its title with the night text; levels one and three use the
            // day text and level four the night text.
            rightBracket.label = Assets.nightText;


            topLeftMark.setLocation( itemX - 3, itemY - 3 );

            bottomLeftMark.setLocation( ( itemX - 3 ), ( itemY - 3 ) + this.palette[7] );

            topRightMark.setLocation( ( itemX - 3 ) + this.palette[7], (  itemY - 3 )  );

            bottomRightMark.setLocation( ( ( itemX - 3 ) + this.palette[7] ), ( ( itemY - 3 ) + this.palette[7] ) );
         }else if (  trunk == this.trackThree )
         {
            int itemX =
               trunk.getX();
            int itemY =
               trunk.getY();

            leftBracket.label = Assets.levelThreeTitle;
            rightBracket.label = Assets.dayText;

            topLeftMark.setLocation( itemX - 3, itemY - 3 );

            bottomLeftMark.setLocation( ( itemX - 3 ), ( itemY - 3 ) + this.palette[7] );

            topRightMark.setLocation( ( itemX - 3 ) + this.palette[7], (  itemY - 3 )  );

            bottomRightMark.setLocation( ( ( itemX - 3 ) + this.palette[7] ), ( ( itemY - 3 ) + this.palette[7] ) );
         }else if (  trunk == this.trackFour )
         {
            int itemX =
               trunk.getX();
            int itemY =
               trunk.getY();

                    leftBracket.label = Assets.levelFourTitle;
            rightBracket.label = Assets.nightText;


            topLeftMark.setLocation( itemX - 3, itemY - 3 );

            bottomLeftMark.setLocation( ( itemX - 3 ), ( itemY - 3 ) + this.palette[7] );

            topRightMark.setLocation( ( itemX - 3 ) + this.palette[7], (  itemY - 3 )  );

            bottomRightMark.setLocation( ( ( itemX - 3 ) + this.palette[7] ), ( ( itemY - 3 ) + this.palette[7] ) );
         }


         // Cleanup
         this.previousSelection = null;

      }

   }

}
