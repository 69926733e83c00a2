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

    private static RecordScreen instance = null;

    // ---- Record value labels (update when values change) ----
    private MenuItem bestScoreLabel;
    private MenuItem bestTimeLabel;
    private MenuItem totalKillsLabel;
    private MenuItem totalCoinsLabel;
    private MenuItem totalDeathsLabel;

    /** Footer strip. */
    private MenuItem footerLabel;

    public int bestScore;
    public int bestTime;
    public int totalKills;
    public int totalCoins;
    public int totalDeaths;


    /**
     * Records are kept under this store name; a different name opens a different store.
     */
    private String storeName = "GameRecord";

    private RmsStore recordStore;
    private RecordData recordData;

    private RecordScreen() {
        this.ignoresSelection = false;
        recordStore = new RmsStore(storeName);
        recordData = new RecordData();
        // Record id 1 here must match the id saveRecords writes to.
        recordStore.loadState(recordData, 1);
        bestScore = recordData.bestScore;
        bestTime = recordData.bestTime;
        totalKills = recordData.totalKills;
        totalCoins = recordData.totalCoins;
        totalDeaths = recordData.totalDeaths;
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


        colLabel = new MenuItem(3);
        colLabel.color = 0x00000001;
        colLabel.label = Assets.bestScoreText;
        colLabel.normalColor = 0xFFFFFFFF;
        colLabel.focusColor = 0xFFFFFFFF;
        // Labels sit at scaled x 20 and values at scaled x 75 plus 15 pixels. Rows step by 20
        // scaled units, from 40 to 120.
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
        colLabel.label = Assets.bestTimeText;
        colLabel.normalColor = 0xFFFFFFFF;
        colLabel.focusColor = 0xFFFFFFFF;
        colLabel.setLocation(Stage.scaleX(20), Stage.scaleY(60));
        addChild(colLabel);



        bestTimeLabel = new MenuItem(3);
        bestTimeLabel.normalColor = 0xFFFFFFFF;
        bestTimeLabel.focusColor = 0xFFFFFFFF;
        bestTimeLabel.setLocation(Stage.scaleX(75) + 15, Stage.scaleY(60));
        bestTimeLabel.label = MathUtil.formatTime((long) bestTime);
        addChild(bestTimeLabel);



        colLabel = new MenuItem(3);
        colLabel.color = 0x00000001;
        colLabel.label = Assets.totalKillsText;
        colLabel.normalColor = 0xFFFFFFFF;
        colLabel.focusColor = 0xFFFFFFFF;
        colLabel.setLocation(Stage.scaleX(20), Stage.scaleY(80));
        addChild(colLabel);



        totalKillsLabel = new MenuItem(3);
        totalKillsLabel.normalColor = 0xFFFFFFFF;
        totalKillsLabel.focusColor = 0xFFFFFFFF;
        totalKillsLabel.setLocation(Stage.scaleX(75) + 15, Stage.scaleY(80));
        totalKillsLabel.label = MathUtil.formatTime((long) totalKills);
        addChild(totalKillsLabel);



        colLabel = new MenuItem(3);
        colLabel.color = 0x00000001;
        colLabel.label = Assets.totalCoinsText;
        colLabel.normalColor = 0xFFFFFFFF;
        colLabel.focusColor = 0xFFFFFFFF;
        colLabel.setLocation(Stage.scaleX(20), Stage.scaleY(100));
        addChild(colLabel);



        totalCoinsLabel = new MenuItem(3);
        totalCoinsLabel.normalColor = 0xFFFFFFFF;
        totalCoinsLabel.focusColor = 0xFFFFFFFF;
        totalCoinsLabel.setLocation(Stage.scaleX(75) + 15, Stage.scaleY(100));
        totalCoinsLabel.label = MathUtil.formatTime((long) totalCoins);
        addChild(totalCoinsLabel);



        colLabel = new MenuItem(3);
        colLabel.color = 0x00000001;
        colLabel.label = Assets.totalDeathsText;
        colLabel.normalColor = 0xFFFFFFFF;
        colLabel.focusColor = 0xFFFFFFFF;
        colLabel.setLocation(Stage.scaleX(20), Stage.scaleY(120));
        addChild(colLabel);



        totalDeathsLabel = new MenuItem(3);
        totalDeathsLabel.normalColor = 0xFFFFFFFF;
        totalDeathsLabel.focusColor = 0xFFFFFFFF;
        totalDeathsLabel.setLocation(Stage.scaleX(75) + 15, Stage.scaleY(120));
        totalDeathsLabel.label = MathUtil.formatTime((long) totalDeaths);
        addChild(totalDeathsLabel);



        footerLabel = new MenuItem(3);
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
        MenuManager.setCurrent(GameScene.getInstance());
    }

    public void dispose() {
        super.dispose();
        instance = null;
        // The store is closed after the instance is cleared, and the next getInstance opens a new
        // one.
        recordStore.close();
    }

    private void refreshValues() {
        bestScoreLabel.label = String.valueOf(bestScore);
        bestTimeLabel.label = MathUtil.formatTime(bestTime);
        totalKillsLabel.label = MathUtil.formatTime(totalKills);
        totalCoinsLabel.label = MathUtil.formatTime(totalCoins);
        totalDeathsLabel.label = MathUtil.formatTime(totalDeaths);
    }

    public void saveRecords() {
        // Copies the fields into recordData first, so the in-memory record matches what is
        // written.
        recordData.bestScore = bestScore;
        recordData.bestTime = bestTime;
        recordData.totalKills = totalKills;
        recordData.totalCoins = totalCoins;
        recordData.totalDeaths = totalDeaths;
        RmsStore store = recordStore;
        RecordData data = recordData;
        // Must stay equal to the id passed to loadState in the constructor.
        int recordId = 1;

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        try {
            // DataOutputStream writes big-endian ints, giving five ints and 20 bytes in all.
            // Reading them back needs the same order.
            out.writeInt(data.bestScore);
            out.writeInt(data.bestTime);
            out.writeInt(data.totalKills);
            out.writeInt(data.totalCoins);
            out.writeInt(data.totalDeaths);
        } catch (IOException ex) {
            // On a write failure the trace is printed and whatever bytes were written are still
            // saved.
            ex.printStackTrace();
        }
        byte[] payload = buffer.toByteArray();
        store.saveRecord(payload, recordId);

        // Labels are refreshed only after the store has been written.
        refreshValues();
    }
}
