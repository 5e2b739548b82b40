/*
 * Paints each race frame by frame with the timer cancelled, then checks the place, the career
 * entries finish moves and where the menus land; newCareer resets the save to championship 1,
 * track 1, one lap.
 */
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RaceTest extends RallyHarness {
	static final int UP = -1, LEFT = -3;
	byte[] data = SaveData.getInstance().data;

	/** A career on the first track of the first championship; 1 lap, first series, easy. */
	@Before
	public void newCareer() {
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) SaveData.getInstance().defaults[i];
		}
		// Marks the championship choice as shown, as a new game does.
		data[27] = 1;
		rally.lapCount = 1;
		rally.secondSeries = rally.thirdSeries = false;
		// All assists on: off the road the top speed halves rather than dropping to a third, bends
		// push half as hard and the car drifts back toward the middle.
		rally.basicAssist = rally.extraAssist = rally.fullAssist = true;
	}

	static void assertSaved() throws Exception {
		RecordStore store = RecordStore.openRecordStore("sdggdgfdgd", false);
		assertArrayEquals(SaveData.getInstance().data, store.getRecord(store.getNumRecords()));
	}

	@Test
	public void loadingFillsTheBarThenTheLoadingScreenStartsTheRace() throws Exception {
		// Built as showLoadingScreen builds it, but not shown, so only this test paints it.
		MenuCanvas2 loading = Rally.loadingCanvas = new MenuCanvas2();
		waitFor(() -> rally.loaded);
		// Eight steps, as GameCanvas's constructor counts them: the car image, the lap record and
		// one per section of the six-section track.
		assertEquals(8, rally.loadingSteps);
		assertEquals(16000, loading.bestTimeMs);
		loading.paint(screen);
		loading.paint(screen);
		assertNull(Rally.loadingCanvas);
		assertEquals(0, rally.loadingSteps);
	}

	@Test
	public void aMedalMovesTheCareerOnAndSavesIt() throws Exception {
		// Flat out at 64 a lap of 96000 sixteenths takes about 1530 frames, roughly 15.3 s, which
		// the test expects to be within the record.
		drive(careerRace(), UP);
		assertEquals(0, rally.place);
		assertFalse(rally.gameOver);
		assertEquals(2, data[7]);
		assertSaved();
		assertTrue(Rally.titleCanvas.careerMenu && Rally.titleCanvas.showResults);

		// Winning the third track wraps to track 1, opens championship 2 and unlocks the first
		// locked car, entry 2.
		data[7] = 3;
		drive(careerRace(), UP);
		assertEquals(1, data[7]);
		assertEquals(2, data[26]);
		assertEquals(2, data[28]);
		assertEquals(1, data[2]);
		assertEquals(0, data[3]);
		assertSaved();

		// Winning the last championship sets careerWon instead; entry 2 is already open, so entry
		// 3 is the car unlocked.
		data[26] = 3;
		data[7] = 3;
		drive(careerRace(), UP);
		assertEquals(3, data[26]);
		assertEquals(1, data[3]);
		assertTrue("closing page", Rally.titleCanvas.closingPage);
	}

	@Test
	public void aQuickRaceLeavesTheCareerAlone() throws Exception {
		byte[] before = data.clone();
		GameCanvas race = quickRace();
		assertEquals(0, rally.carIndex);
		drive(race, UP);
		assertEquals(0, rally.place);
		assertFalse(rally.quickRace);
		assertArrayEquals(before, data);
	}

	@Test
	public void noMedalOffTheRoadGivesThirdPlaceAndGameOver() throws Exception {
		// Left moves the offset 32 a frame while full assist pulls back about offset/32, settling
		// near -1024, past the road edge at -640; off the road speed is capped at 32, doubling the
		// time.
		drive(careerRace(), UP, LEFT);
		assertTrue(framesOffRoad > 1000);
		assertEquals(2, rally.place);
		assertTrue(rally.gameOver);
		assertEquals(1, data[7]);
	}

	@Test
	public void theLeftSoftKeyReturnsToTheMainMenu() throws Exception {
		GameCanvas race = careerRace();
		race.keyPressed(-6);
		assertNull(Rally.gameCanvas);
		assertTrue(Rally.titleCanvas.subMenu);
	}

	@Test
	public void theLapsChosenAreTheLapsRaced() throws Exception {
		press(mainMenu(), -2, -2, -2, -5, -2, -5);
		assertEquals(2, rally.lapCount);
		GameCanvas race = drive(quickRace(), UP);
		assertEquals(2, race.distance / 16 / GameCanvas.LAP);
		assertEquals(0, rally.place);
		press(mainMenu(), -2, -2, -2, -5, -2, -6);
		assertEquals(2, rally.lapCount);
	}

	/** Laps & series: the seventh choice is the third series, the fourth the second, the first the first. */
	@Test
	public void eachSeriesRaisesTopSpeed() throws Exception {
		int[] choice = {6, 3, 0};
		int[] top = {96, 80, 64};
		for (int i = 0; i < 3; i++) {
			MenuCanvas menu = mainMenu();
			press(menu, -2, -2, -2, -5);
			for (int k = 0; k < choice[i]; k++) {
				press(menu, -2);
			}
			press(menu, -5);
			// Speed rises by one a frame only below the series' top, so a car kept on the road
			// finishes at exactly 64, 80 or 96.
			assertEquals(top[i], drive(quickRace(), UP).speed);
		}
	}

	/** Settings: hard turns every assist off, and the bends then throw an unsteered car off the road. */
	@Test
	public void theAssistsKeepAnUnsteeredCarOnTheRoad() throws Exception {
		drive(careerRace(), UP);
		assertEquals(0, framesOffRoad);
		press(mainMenu(), -2, -2, -5, -4, -4, -5);
		assertFalse(rally.basicAssist || rally.extraAssist || rally.fullAssist);
		drive(careerRace(), UP);
		assertTrue(framesOffRoad > 0);
	}
}
