/*
 * Gathers the game's fixed display strings as public static fields and declares abstract factory
 * methods through which a concrete subclass hands out stages, screens by id and sprites by id. The
 * strings are plain mutable statics, so any code can replace them at run time and every reader
 * sees the change. The shared implementation is reached through the static instance field, which
 * must hold a subclass object before any factory method can be called through it.
 */
package app.asset;

import app.entity.MovingEntity;
import app.screen.Screen;
import app.stage.Stage;

public abstract class Assets
{
    /**
     * Starts as null, so a concrete subclass object has to be stored here before any call through
     * it; otherwise that call throws NullPointerException.
     */
    public static Assets instance = null;

    // Texts of the menus, the HUD and the results.
    public static String titleText = "Race modes";
    public static String footerText = "FIRE: choose  right soft: back";
    public static String headerText = "Results";
    public static String startText = "Start";
    public static String soundText = "Sound";
    public static String recordsText = "Records";
    public static String optionsText = "Options";
    public static String helpText = "Help";
    public static String exitText = "Exit";
    public static String soundPromptText = "Sound on?";
    public static String yesText = "Yes";
    public static String noText = "No";
    public static String carChoiceText = "Choose your car";
    public static String carChoiceFooterText = "FIRE: choose  right soft: back";
    public static String carText1 = "Car 1";
    public static String carText2 = "Car 2";
    public static String carText3 = "Car 3";
    public static String carText4 = "Car 4";
    public static String speedText2 = "Speed **";
    public static String speedText1 = "Speed *";
    public static String speedText3 = "Speed ***";
    public static String gripText2 = "Grip **";
    public static String gripText1 = "Grip *";
    public static String gripText3 = "Grip ***";
    public static String boostText2 = "Boost **";
    public static String boostText1 = "Boost *";
    public static String boostText3 = "Boost ***";
    public static String levelOneTitle = "Track 1";
    public static String levelTwoTitle = "Track 2";
    public static String levelThreeTitle = "Track 3";
    public static String levelFourTitle = "Track 4";
    public static String dayText = "Day";
    public static String nightText = "Night";
    public static String bestScoreText = "Best score";
    public static String bestTime1Text = "Track 1";
    public static String bestTime2Text = "Track 2";
    public static String bestTime3Text = "Track 3";
    public static String bestTime4Text = "Track 4";
    public static String playLabel = "Resume";
    public static String optionsLabel = "Main menu";
    public static String backLabel = "Sound";
    public static String soundLabel = "Sound";
    public static String musicLabel = "Music";
    public static String musicOffLabel = "Music off";
    public static String helpLabel = "Help";
    public static String quitPromptLabel = "Quit the game?";
    public static String quitLabel = "Yes";
    public static String cancelQuitLabel = "No";
    public static String exitLabel = "Main menu";
    public static String timePrefix = "Time ";
    public static String firstLabel = "Lap 1";
    public static String secondLabel = "Lap 2";
    public static String thirdLabel = "Lap 3";
    public static String lapTwoLabel = "Lap 2";
    public static String lapThreeLabel = "Final lap";
    public static String crashLabel = "Out!";
    public static String nameText1 = "Car 1";
    public static String nameText2 = "Car 2";
    public static String nameText3 = "Car 3";
    public static String nameText4 = "Car 4";
    public static String badgeGold = "Gold";
    public static String badgeSilver = "Silver";
    public static String badgeBronze = "Bronze";
    public static String bestImage = "New record!";
    public static String normalImage = "";
    /**
     * Both title arrays are fixed-order lists: soundTitles has 6 entries and musicTitles 5, so an
     * index into either must stay below that count.
     */
    public static String[] soundTitles = {"Box", "Bullet", "Preparation", "Victory", "Fail", "Car hit"};
    public static String[] musicTitles = {"Title", "Moon Palace", "Ghost Town", "Alabra", "Field"};
    /**
     * helpTitles holds 12 entries and helpTexts 14, so the two arrays differ in length and one
     * index cannot walk both to the end.
     */
    public static String[] helpTitles = {"Keys", "LEFT/RIGHT: steer", "Hold: slide", "DOWN: brake", "FIRE: use item", "Right soft: pause",
            "Items", "Boost", "Missile", "Obstacle", "Ground", "Pads, ramps, water"};
    /**
     * Each entry is one short display line and the sentences run on across entries, so splitting
     * or reordering entries breaks the wording.
     */
    public static String[] helpTexts = {"Race two and a half", "laps and finish first.", "LEFT/RIGHT steer,", "held long to slide.",
            "DOWN brakes, reverses.", "FIRE uses your item.", "Boxes give an item:", "a boost, a missile", "or an obstacle.",
            "Boost pads speed up,", "ramps jump,", "walls and water", "slow you down.", "Right soft: pause."};
    
    /**
     * Does nothing itself; a subclass supplies every abstract method below.
     */
    public Assets()
    {
    }

    public abstract Stage getSplashStage();
    public abstract Stage getLoadingStage();
    public abstract Stage getMainMenuStage();
    public abstract Stage getRaceModeStage();
    public abstract Stage getDashboardStage();
    /**
     * Both id-based factories leave the meaning and valid range of id to the subclass; nothing
     * here checks it.
     */
    public abstract Screen getScreen(int id);
    public abstract MovingEntity getSprite(int id);

}
