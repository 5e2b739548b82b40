import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Starts Rally in MicroEmulator's Headless, once a test JVM, and drives its screens as a player would. */
public abstract class RallyHarness {
	static Rally rally;
	static Graphics screen;
	static int framesOffRoad;

	@BeforeClass
	public static void startMidlet() throws Exception {
		// Static, so the MIDlet starts once for all test classes in the JVM.
		if (rally == null) {
			// Record stores live in memory, so no run sees saves from an earlier one.
			Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "Rally"});
			waitFor(() -> Rally.titleCanvas != null);
			rally = Rally.getInstance();
			// Off-screen 176x220, the size the race is drawn for.
			screen = Image.createImage(176, 220).getGraphics();
		}
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 2000 tries 10 ms apart, about 20 s.
		for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	static Object shown() {
		return Display.getDisplay(rally).getCurrent();
	}

	/** The language list, as the game opens on it. */
	static MenuCanvas languageList() {
		// Both flags false: the title screen opens on the language list.
		rally.returnToMainMenu = false;
		rally.returnToCareer = false;
		rally.showTitleScreen();
		return Rally.titleCanvas;
	}

	/** The menus as a race's quit leaves them: the main menu. */
	static MenuCanvas mainMenu() {
		rally.returnToMainMenu = true;
		rally.returnToCareer = false;
		rally.showTitleScreen();
		return Rally.titleCanvas;
	}

	static void press(MenuCanvas menu, int... keys) {
		for (int key : keys) {
			menu.keyPressed(key);
		}
	}

	/** Career, Continue, the championship choice where it shows: the career's track list. */
	static MenuCanvas trackList() {
		MenuCanvas menu = mainMenu();
		press(menu, -5, -2, -5);
		if (menu.firstRun) {
			press(menu, -5);
		}
		return menu;
	}

	/** Waits until the loading screen has started the race, then drives it frame by frame itself. */
	static GameCanvas raceStarted() throws InterruptedException {
		waitFor(() -> Rally.loadingCanvas == null && Rally.gameCanvas != null && rally.loadingSteps == 0);
		// Stops the game's own repaints so frames come only from drive(). The sleep lets a tick
		// already running finish.
		Rally.timer.cancel();
		Thread.sleep(50);
		return Rally.gameCanvas;
	}

	static GameCanvas careerRace() throws InterruptedException {
		press(trackList(), -5);
		Rally.carSelectCanvas.keyPressed(-5);
		return raceStarted();
	}

	static GameCanvas quickRace() throws InterruptedException {
		press(mainMenu(), -2, -5);
		return raceStarted();
	}

	/** Holds the keys and paints frames until the race ends, counting the frames off the road. */
	static GameCanvas drive(GameCanvas race, int... keys) {
		for (int key : keys) {
			race.keyPressed(key);
		}
		framesOffRoad = 0;
		// finish() leaves the race, which ends the loop. More than 20000 frames means the race
		// never finished.
		for (int frame = 0; Rally.gameCanvas == race; frame++) {
			if (frame > 20000) {
				fail("the race did not end");
			}
			race.paint(screen);
			framesOffRoad += race.offRoad ? 1 : 0;
		}
		return race;
	}
}
