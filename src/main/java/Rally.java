/*
 * MIDlet entry point and screen switcher for the game. The constructor stores the singleton that
 * the canvases reach through getInstance. Each show method builds a canvas, makes it current and
 * schedules a TimerTask that repaints it every 40 ms. startRace uses 10 ms. startApp opens the ad
 * screen. The loading screen starts LoaderThread, which sets loaded. MenuCanvas2 then calls
 * startRace. Two MIDI players, one for menus and one for races, are created once and started or
 * stopped around these switches.
 */
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Display;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

public class Rally extends MIDlet {
    /**
     * Set by the constructor and cleared by exitGame, so getInstance returns null before
     * construction and after exit.
     */
    static  Rally instance;
 
    static AdSplashCanvas adCanvas;
    static  MenuCanvas2 loadingCanvas;
    static GameCanvas gameCanvas;
    static MenuCanvas titleCanvas;
    static CarSelectCanvas carSelectCanvas;
    public VolumeControl volumeControl;
    static {new SaveData();}
    public Player menuPlayer;
    public Player ingamePlayer;    
    String carImageNames[] = {"pe", "su", "ci", "la", "fo"};
    String languageCodes[] = {"eng", "rus", "it", "grm", "fr", "cz", "esp"};    
    boolean paused;
    int languageIndex = 0;
    int j = 0;
    /**
     * Width source for the loading bar in MenuCanvas2 (15 px per step); reset to 0 by
     * showTitleScreen and startRace.
     */
    int loadingSteps;
    int maxi = 3;
    int volume = 60;
    int mc = 0;
    int l = 1;
    int carIndex;
    int vibrationMode;
    int place;
    int lapCount = 1;
      /**
       * Set by LoaderThread once gameCanvas exists, polled by MenuCanvas2.paint, cleared by
       * startRace.
       */
      boolean loaded;
     boolean returnToMainMenu;
     boolean musicOn;
     boolean raceActive;
     boolean finished;    
          boolean splashShown;
          boolean carSelected;
          boolean returnToCareer;
          boolean musicEnabled;
          boolean resultsPending; 
          boolean careerWon;
          boolean quickRace;
          boolean secondSeries, thirdSeries;
          boolean basicAssist = true, extraAssist = true, fullAssist = true;
    /**
     * Shared by all screens and replaced by most show methods.
     */
    static Timer timer = new Timer();
           boolean gameOver = false;
    
    public Rally() {
        instance = this;
    }
     public static Rally getInstance() {
		return instance;
	}   

    public final void showCarSelectScreen()
    {
    	carSelectCanvas = new CarSelectCanvas();
    	Display.getDisplay(this).setCurrent(carSelectCanvas);
     
        // Adds the repaint task to the timer already in use instead of creating a new one.
        timer.schedule(new TimerTask() {
			public final void run() {
            carSelectCanvas.repaint();}}, 0L, 40L);
    }
    
    public final void showTitleScreen() {             
        // Dropping these references lets the old canvases be collected.
        gameCanvas = null;
        carSelectCanvas = null;
    	titleCanvas = new MenuCanvas();        

        Display.getDisplay(this).setCurrent(titleCanvas);
        timer = new Timer();
        timer.schedule(new TimerTask() {
			public final void run() {                        
            titleCanvas.repaint();}}, 0L, 40L);
 
        this.loadingSteps = 0;
    } 
    
    public final void showLoadingScreen()
    {
    	                		// gameCanvas is nulled before MenuCanvas2 is built, because its
    	                		// constructor starts LoaderThread; nulling it afterwards could
    	                		// erase the new game canvas.
    	                		timer = null;    carSelectCanvas = null;titleCanvas = null;gameCanvas = null;System.gc();
                		loadingCanvas = new MenuCanvas2();
                		Display.getDisplay(this).setCurrent(loadingCanvas);
                		timer = new Timer();
           
                		timer.schedule(new TimerTask() {
                			public final void run() {                           	  
                            	loadingCanvas.repaint();}}, 0L, 40L);     	 
    }
    
    public final void stopMenuMusic() {
		try {
		// stop then deallocate releases the player's resources; a null player from a failed
		// creation lands in the catch as a NullPointerException.
		menuPlayer.stop();
		menuPlayer.deallocate();
		} catch (final Exception err) {
			err.printStackTrace();
		}    	
    }
    public final void stopIngameMusic() {
		try {
		ingamePlayer.stop();
		ingamePlayer.deallocate();
		} catch (final Exception err) {
			err.printStackTrace();
		}    	
    } 
    public final void playMenuMusic() {
		try {
        // realize and prefetch come first so the VolumeControl can be fetched; loop count -1
        // repeats the track without end.
        menuPlayer.realize();
        menuPlayer.prefetch();
		this.volumeControl = (VolumeControl)menuPlayer.getControl("VolumeControl");
        this.volumeControl.setLevel(this.volume);
        menuPlayer.setLoopCount(-1);
        menuPlayer.start();
		} catch (final Exception err) {
			err.printStackTrace();
        }
    } 	
    public final void playIngameMusic() {
		try {
         ingamePlayer.realize();
         ingamePlayer.prefetch();
		this.volumeControl = (VolumeControl)ingamePlayer.getControl("VolumeControl");
        this.volumeControl.setLevel(this.volume);
         ingamePlayer.setLoopCount(-1);
         ingamePlayer.start();
		} catch (final Exception err) {
			err.printStackTrace();
        }
    } 
    
        final void createMenuPlayer() {
        try {
           // Failures are ignored and leave menuPlayer null, which the play and stop methods then
           // catch.
           menuPlayer = javax.microedition.media.Manager.createPlayer(this.getClass().getResourceAsStream("/res/menu.mid"), "audio/midi");
        } catch (MediaException ex) {} catch (IOException ex) {}
    }
    
    final void createIngamePlayer() {
        try {
            ingamePlayer = javax.microedition.media.Manager.createPlayer(this.getClass().getResourceAsStream("/res/ingame.mid"), "audio/midi");
        } catch (MediaException ex) {} catch (IOException ex) {}
    }

    public final void showAdScreen() {     
        adCanvas = new AdSplashCanvas();
    	Display.getDisplay(this).setCurrent(adCanvas);
    	timer = new Timer();
        timer.schedule(new TimerTask() {
			public final void run() {						
        		adCanvas.repaint();}}, 0L, 40L);
    }     
    
	public final void startRace() { 		
	 // Clearing loaded makes a later loading screen wait for its own LoaderThread.
	 loaded = false; 		
	 loadingCanvas = null; 	  		
	 Display.getDisplay(this).setCurrent(gameCanvas);
	 timer = new Timer();
     timer.schedule(new TimerTask() {
		public final void run() {
          // Repaints every 10 ms, faster than the 40 ms menu screens.
          gameCanvas.repaint();}}, 0L, 10L);	           
	 loadingSteps = 0;	  	
	 // Swaps menu music for race music only when music is enabled.
	 if(musicEnabled)
	 {
	 getInstance().stopMenuMusic();
	 getInstance().playIngameMusic();
	 }
} 
	
    public final void pauseApp() {
    }
 
    /**
     * MIDP calls startApp again when the MIDlet resumes, which repeats all three steps.
     */
    public final void startApp() {
        showAdScreen();
        createMenuPlayer();
        createIngamePlayer();
    }
    
    public final void destroyApp(boolean unconditional) {
    }

	public static void exitGame() {	
		gameCanvas = null;
		System.gc();
		
        // instance is cleared only after notifyDestroyed, so that call still has the MIDlet.
        instance.notifyDestroyed();
        instance = null;
    }
}
