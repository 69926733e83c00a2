package unnamed;

import app.scene.GameScene;
import app.audio.SoundManager;
import app.game.MainCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * 主游戏应用程序类
 */
public class KTMIDlet extends MIDlet {

    //游戏控制器
    private GameScene controller;
    //第一次启动
    private boolean firstStart=true;
    //显示
    private Display display;

    //类构造函数
    public KTMIDlet() {
        //把显示这个类实例
        display=Display.getDisplay(this);
        //创建这个游戏控制器
        controller=new GameScene(this,display);

        //静态初始化
        GameScene.init();

        //配置控制器
        controller.setup();
    }

    /**
     * 启动应用程序
     */
    protected void startApp(){
        //如果第一次启动游戏。
        if(firstStart){
            //现在不是。
            firstStart=false;

            //显示主游戏画布。
            display.setCurrent(MainCanvas.getCanvas());
        }

        //处理声音
        if(SoundManager.instance!=null){
            // Sound is resumed on every startApp, so what pauseApp paused plays again.
            SoundManager.instance.resumeAll();
        }
    }

    /**
     * 暂停应用程序
     */
    protected void pauseApp(){
        //暂停游戏了
        ((MainCanvas) MainCanvas.getCanvas()).hideNotify();

        //暂停声音
        if(SoundManager.instance!=null){
            // The sound manager may not exist yet, so pausing must tolerate null.
            SoundManager.instance.pauseAll();
        }
    }

    /**
     * 销毁应用程序
     * @param unconditional 是否强制销毁
     */
    protected void destroyApp(final boolean unconditional) throws MIDletStateChangeException {
         //通知游戏画布已被销毁
        MainCanvas.stopRunning();
    }

    /**
     * 退出
     */
    public final void quit(){
        // The canvas is torn down before the application manager is told. If destroyApp throws,
        // notifyDestroyed is skipped and the application keeps running.
        try{
            //销毁应用程序（强制）
            destroyApp(true);

            //告诉应用管理器应用程序已经被销毁。
            notifyDestroyed();
        }catch(MIDletStateChangeException mscex){
            mscex.printStackTrace();
        }
    }

}
