/*
 * Presses raw key codes on the menus, -2 stepping down a list and -5 selecting, and checks what
 * each menu job leaves in Rally, the menu canvas and SaveData, which all tests share.
 */
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class MenuJobsTest extends RallyHarness {

	@Test
	public void choosingALanguageLoadsItsTexts() {
		MenuCanvas menu = languageList();
		// One step down and select picks language index 1 and opens the sound question.
		press(menu, -2, -5);
		assertEquals(1, rally.languageIndex);
		assertTrue(menu.soundMenu);
		assertEquals("Звук?", menu.texts[5]);
		assertEquals("Карьера", menu.texts[0]);
	}

	@Test
	public void theSoundQuestionStartsMenuMusicAndTheVolumeSettingMovesItsLevel() {
		MenuCanvas menu = languageList();
		press(menu, -5, -5);
		assertTrue(rally.musicEnabled);
		assertNotNull(rally.volumeControl);
		assertEquals(Player.STARTED, rally.menuPlayer.getState());
		press(menu, -2, -2, -5, -2);
		assertTrue(menu.settingsMenu);
		// -4 raises the volume and each -3 lowers it; two presses take it from 80 to 40.
		press(menu, -4);
		assertEquals(80, rally.volume);
		press(menu, -3, -3);
		assertEquals(40, rally.volume);
	}

	@Test
	public void scrollingTheHelpKeepsItsSettingsLineSoSelectLeavesOnlyTheHelp() {
		MenuCanvas menu = mainMenu();
		press(menu, -2, -2, -5, -2, -2, -2, -5);
		assertTrue(menu.helpScrolling);
		// Down, down, up leaves the help one line down while settingsIndex keeps 3, the help's own
		// line, so select goes back to settings.
		press(menu, -2, -2, -1);
		assertEquals(1, menu.scrollPos);
		assertEquals(3, menu.settingsIndex);
		press(menu, -5);
		assertTrue(menu.settingsMenu);
		assertFalse(menu.helpScrolling);
	}

	@Test
	public void newGameRestoresTheDefaultsAndKeepsTheLettersEntered() throws Exception {
		// These entries are moved off their defaults so the reset has something to undo.
		SaveData save = SaveData.getInstance();
		save.data[7] = 3;
		save.data[26] = 2;
		save.data[2] = 1;
		MenuCanvas menu = mainMenu();
		press(menu, -5, -5);
		for (int i = 2; i < save.data.length; i++) {
			// entry 27 records that the championship choice has been shown
			assertEquals("entry " + i, i == 27 ? 1 : save.defaults[i], save.data[i]);
		}
		assertTrue(menu.enteringName && menu.firstRun);
		press(menu, -2, -4, -1, -1, -5);
		assertEquals('o', save.data[29]);
		assertEquals('q', save.data[30]);
		assertEquals('x', save.data[31]);
		// The newest record must equal the data array, letters included, so entering the name also
		// saved it.
		RecordStore store = RecordStore.openRecordStore("sdggdgfdgd", false);
		assertArrayEquals(save.data, store.getRecord(store.getNumRecords()));
	}

	@Test
	public void theTrackListOpensTheCarSelectionWhereOnlyAnUnlockedCarRaces() throws Exception {
		press(trackList(), -5);
		CarSelectCanvas cars = Rally.carSelectCanvas;
		waitFor(() -> shown() == cars);
		// Entry 6 unlocks the car with index 4: at 0 select keeps the car list up, at 1 it picks
		// car 4 and starts loading the race.
		SaveData.getInstance().data[6] = 0;
		cars.keyPressed(-5);
		assertSame(cars, Rally.carSelectCanvas);
		SaveData.getInstance().data[6] = 1;
		cars.keyPressed(-5);
		assertEquals(4, rally.carIndex);
		assertNull(Rally.carSelectCanvas);
		GameCanvas race = raceStarted();
		waitFor(() -> shown() == race);
	}
}
