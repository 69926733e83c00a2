/*
 * Shows and persists the best score and four best times. The single instance, created by
 * getInstance, reads record 1 of the "GameRecord" store into RecordData and copies its five values
 * into public fields. loadResources lays out a label column and a value column for them, plus a
 * footer strip. Callers change the public fields and call saveRecords, which writes them back as
 * record 1 and refreshes the value labels. dispose closes the store and drops the instance, so the
 * next getInstance reloads from storage.
 */
package app.menu;

import app.asset.Assets;
import app.math.MathUtil;
import app.record.RecordData;
import app.stage.MenuItem;
import app.stage.MenuManager;
import app.stage.Stage;
import app.store.RmsStore;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class RecordScreen extends Stage {

    /**
     * Null until the first getInstance and again after dispose, so a new instance reloads the
     * saved values.
     */
    private static RecordScreen instance = null;

    // ---- Record value labels (update when values change) ----
    private MenuItem bestScoreLabel;
    private MenuItem bestTime1Label;
    private MenuItem bestTime2Label;
    private MenuItem bestTime3Label;
    private MenuItem bestTime4Label;

    /** Footer strip. */
    private MenuItem footerLabel;

    /**
     * Working copies of the stored values; edits here reach storage only through saveRecords, and
     * reach the labels only through refreshValues or loadResources.
     */
    public int bestScore;
    public int bestTime1;
    public int bestTime2;
    public int bestTime3;
    public int bestTime4;


    private String storeName = "GameRecord";

    private RmsStore recordStore;
    private RecordData recordData;

    private RecordScreen() {
        this.ignoresSelection = false;
        recordStore = new RmsStore(storeName);
        recordData = new RecordData();
        // Record id 1 is the same id saveRecords writes, so a save and the next load use one slot.
        recordStore.loadState(recordData, 1);
        bestScore = recordData.bestScore;
        bestTime1 = recordData.bestTime1;
        bestTime2 = recordData.bestTime2;
        bestTime3 = recordData.bestTime3;
        bestTime4 = recordData.bestTime4;
        refreshValues();
    }

    public static RecordScreen getInstance() {
        if (instance == null) {
            instance = new RecordScreen();
        }
        return instance;
    }

    public void loadResources() {
        MenuItem colLabel;

        foregroundColor = 0x00F5AE0F;
        scrollSpeed = 0;


        // Each of the five rows is a fixed label at x scaleX(20) and a value label at scaleX(75) +
        // 15, with rows 20 scaled units apart from y 40 to 120.
        colLabel = new MenuItem(3);
        colLabel.color = 0x00000001;
        colLabel.label = Assets.bestScoreText;
        colLabel.normalColor = 0xFFFFFFFF;
        colLabel.focusColor = 0xFFFFFFFF;
        colLabel.setLocation(Stage.scaleX(20), Stage.scaleY(40));
        addChild(colLabel);



        bestScoreLabel = new MenuItem(3);
        bestScoreLabel.normalColor = 0xFFFFFFFF;
        bestScoreLabel.focusColor = 0xFFFFFFFF;
        bestScoreLabel.setLocation(Stage.scaleX(75) + 15, Stage.scaleY(40));
        bestScoreLabel.label = String.valueOf(bestScore);
        addChild(bestScoreLabel);



        colLabel = new MenuItem(3);
        colLabel.color = 0x00000001;
        colLabel.label = Assets.bestTime1Text;
        colLabel.normalColor = 0xFFFFFFFF;
        colLabel.focusColor = 0xFFFFFFFF;
        colLabel.setLocation(Stage.scaleX(20), Stage.scaleY(60));
        addChild(colLabel);



        bestTime1Label = new MenuItem(3);
        bestTime1Label.normalColor = 0xFFFFFFFF;
        bestTime1Label.focusColor = 0xFFFFFFFF;
        bestTime1Label.setLocation(Stage.scaleX(75) + 15, Stage.scaleY(60));
        // Times are passed through MathUtil.formatTime as a long; the score is shown as a plain
        // number.
        bestTime1Label.label = MathUtil.formatTime((long) bestTime1);
        addChild(bestTime1Label);



        colLabel = new MenuItem(3);
        colLabel.color = 0x00000001;
        colLabel.label = Assets.bestTime2Text;
        colLabel.normalColor = 0xFFFFFFFF;
        colLabel.focusColor = 0xFFFFFFFF;
        colLabel.setLocation(Stage.scaleX(20), Stage.scaleY(80));
        addChild(colLabel);



        bestTime2Label = new MenuItem(3);
        bestTime2Label.normalColor = 0xFFFFFFFF;
        bestTime2Label.focusColor = 0xFFFFFFFF;
        bestTime2Label.setLocation(Stage.scaleX(75) + 15, Stage.scaleY(80));
        bestTime2Label.label = MathUtil.formatTime((long) bestTime2);
        addChild(bestTime2Label);



        colLabel = new MenuItem(3);
        colLabel.color = 0x00000001;
        colLabel.label = Assets.bestTime3Text;
        colLabel.normalColor = 0xFFFFFFFF;
        colLabel.focusColor = 0xFFFFFFFF;
        colLabel.setLocation(Stage.scaleX(20), Stage.scaleY(100));
        addChild(colLabel);



        bestTime3Label = new MenuItem(3);
        bestTime3Label.normalColor = 0xFFFFFFFF;
        bestTime3Label.focusColor = 0xFFFFFFFF;
        bestTime3Label.setLocation(Stage.scaleX(75) + 15, Stage.scaleY(100));
        bestTime3Label.label = MathUtil.formatTime((long) bestTime3);
        addChild(bestTime3Label);



        colLabel = new MenuItem(3);
        colLabel.color = 0x00000001;
        colLabel.label = Assets.bestTime4Text;
        colLabel.normalColor = 0xFFFFFFFF;
        colLabel.focusColor = 0xFFFFFFFF;
        colLabel.setLocation(Stage.scaleX(20), Stage.scaleY(120));
        addChild(colLabel);



        bestTime4Label = new MenuItem(3);
        bestTime4Label.normalColor = 0xFFFFFFFF;
        bestTime4Label.focusColor = 0xFFFFFFFF;
        bestTime4Label.setLocation(Stage.scaleX(75) + 15, Stage.scaleY(120));
        bestTime4Label.label = MathUtil.formatTime((long) bestTime4);
        addChild(bestTime4Label);



        footerLabel = new MenuItem(3);
        // The footer takes the bottom tenth of the screen: for a 320-pixel-high screen it starts
        // at y 288 and is 32 high.
        footerLabel.setLocation(0, Stage.screenHeight * 9 / 10);
        footerLabel.setSize(Stage.screenWidth, Stage.screenHeight / 10);
        footerLabel.label = Assets.footerText;
        footerLabel.anchor = 1;
        footerLabel.normalColor = 0xFFFFFFFF;
        footerLabel.focusColor = 0x00FCD036;
        footerLabel.color = 0x00CC3300;
        addChild(footerLabel);

    }

    public void draw() {
        // Leaving this screen means making GameScene current.
        MenuManager.setCurrent(GameScene.getInstance());
    }

    public void dispose() {
        super.dispose();
        instance = null;
        // After dispose, getInstance creates a new instance that opens its own store.
        recordStore.close();
    }

    private void refreshValues() {
        bestScoreLabel.label = String.valueOf(bestScore);
        bestTime1Label.label = MathUtil.formatTime(bestTime1);
        bestTime2Label.label = MathUtil.formatTime(bestTime2);
        bestTime3Label.label = MathUtil.formatTime(bestTime3);
        bestTime4Label.label = MathUtil.formatTime(bestTime4);
    }

    public void saveRecords() {
        // Copies the fields into recordData first, so the loaded record object and the written
        // bytes stay in step.
        recordData.bestScore = bestScore;
        recordData.bestTime1 = bestTime1;
        recordData.bestTime2 = bestTime2;
        recordData.bestTime3 = bestTime3;
        recordData.bestTime4 = bestTime4;
        RmsStore store = recordStore;
        RecordData data = recordData;
        int recordId = 1;

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        // Writes five big-endian ints in the fixed order score, then times 1 to 4, for 20 bytes in
        // all; reordering these writes changes the stored layout.
        try {
            out.writeInt(data.bestScore);
            out.writeInt(data.bestTime1);
            out.writeInt(data.bestTime2);
            out.writeInt(data.bestTime3);
            out.writeInt(data.bestTime4);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        byte[] payload = buffer.toByteArray();
        store.saveRecord(payload, recordId);

        // Refreshes the labels after the save so the screen shows the values just stored.
        refreshValues();
    }
}
