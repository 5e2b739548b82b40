import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The race screen. paint() advances the race one frame before drawing, so each repaint is one 10
 * ms step. Positions are in 1/16 px; the screen is drawn for a width of 176 with the car at x 88.
 */
public final class GameCanvas extends Canvas
{
	// the bends of the nine tracks, a row a track (championship c, track t: row 3*(c-1)+t-1),
	// a value a section of road: how far the road turns, to the right when positive
	static final int[][] BENDS = {
		{0, 1, 0, -1, 2, 0},
		{0, 2, -1, 0, -2, 1},
		{0, -2, 2, 0, 3, -1},
		{0, 3, 0, -2, 1, -1},
		{0, -3, 1, 2, 0, -2},
		{0, 2, -3, 0, 3, -2},
		{0, 3, -2, -3, 2, 1},
		{0, -3, 3, -2, 3, -3},
		{0, 3, -3, 3, -3, 2}};
	// px of road a section, and a lap of six sections
	static final int SECTION = 1000;
	/**
	 * 6000 px. roadX and the lap counter wrap on it.
	 */
	static final int LAP = 6 * SECTION;
	// half the road's width and the car's screen row, px
	static final int ROAD = 40;
	static final int CAR_Y = 180;

	Image carImage;
	int[] bends;
	// the road's sideways shift where each section starts, and after the lap
	int[] roadShift = new int[7];
	long record;
	// distance, speed and the car's distance from the road's middle, in 1/16 px
	int distance, speed, offset;
	// race time in ms: a frame is the 10 ms between two repaints
	int raceTime;
	boolean up, down, left, right, offRoad, finished;

	public GameCanvas() {
		setFullScreenMode(true);
		try {
			carImage = Image.createImage("/res/" + Rally.getInstance().carImageNames[Rally.getInstance().carIndex] + ".png");
			Rally.getInstance().loadingSteps++;
			// 0 to 8 when data[26] and data[7] are each 1 to 3.
			int track = 3 * (SaveData.getInstance().data[26] - 1) + SaveData.getInstance().data[7] - 1;
			// the lap record the loading screen shows, from '_'-separated time.txt
			InputStream is = getClass().getResourceAsStream("/time.txt");
			byte[] b = new byte[is.available()];
			is.read(b);
			String times = new String(b, "UTF-8");
			// Skips the file's first character. Field n then lies between the n-th and (n+1)-th
			// '_' after it, so "_a_b_" gives a for track 0 and b for track 1.
			int start = 1;
			for (int n = 0; n < track; n++) {
				start = times.indexOf('_', start) + 1;
			}
			// An exception here skips the rest of the try block. loadingSteps then stops short of
			// the 8 a full load counts: image, times, six sections.
			record = Long.parseLong(times.substring(start, times.indexOf('_', start)));
			Rally.getInstance().loadingSteps++;
			bends = BENDS[track];
			for (int k = 0; k < bends.length; k++) {
				// Integer maths truncates toward zero. A bend of 1 adds 62 px over a section, 2
				// adds 125 and -1 adds -62.
				roadShift[k + 1] = roadShift[k] + bends[k] * SECTION / 16;
				Rally.getInstance().loadingSteps++;
			}
		} catch (final Exception err) {
			err.printStackTrace();
		}
	}

	// the road's middle, px, s px into the race
	private int roadX(int s) {
		// s must not be negative, or k falls outside roadShift. paint clamps it for that reason.
		int k = s % LAP / SECTION;
		// Whole laps each add roadShift[6]. Inside a section the road moves in proportion, so s =
		// 7500 gives roadShift[6] + roadShift[1] + bends[1] * 500 / 16.
		return s / LAP * roadShift[6] + roadShift[k] + bends[k] * (s % SECTION) / 16;
	}

	protected final void paint(final Graphics g) {
		if (!finished) {
			drive();
		}
		g.setColor(0x308030);
		g.fillRect(0, 0, getWidth(), getHeight());
		int s = distance / 16;
		int carRoadX = roadX(s);
		// 4 px strips. Row y shows the road CAR_Y - y px ahead of the car: the top row is 180 px
		// ahead, and rows below the car show road behind it.
		for (int y = 0; y < 220; y += 4) {
			int d = s + CAR_Y - y;
			// The road is drawn relative to the car's own road middle, so it sits at x 88 on the
			// car's row. Before the start, d is clamped to 0.
			int x = 88 + roadX(Math.max(0, d)) - carRoadX;
			g.setColor(0x707070);
			g.fillRect(x - ROAD, y, 2 * ROAD, 4);
			g.setColor(0xffffff);
			// Centre dashes: 16 px painted, 16 px gap.
			if (d / 16 % 2 == 0) {
				g.fillRect(x - 1, y, 2, 4);
			}
			// The start/finish line: the first 4 px of every lap.
			if (d >= 0 && d % LAP < 4) {
				g.fillRect(x - ROAD, y, 2 * ROAD, 4);
			}
		}
		// An offset of 640 puts the car 40 px right, on the road's edge.
		g.drawImage(carImage, 88 + offset / 16, CAR_Y, Graphics.HCENTER | Graphics.VCENTER);
		g.setColor(0x000000);
		g.fillRect(0, 0, getWidth(), 18);
		g.setColor(0xffffff);
		g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		// Capped because distance passes the last lap's end when the race finishes.
		g.drawString("Lap " + Math.min(distance / 16 / LAP + 1, Rally.getInstance().lapCount) + "/" + Rally.getInstance().lapCount,
				4, 2, Graphics.TOP | Graphics.LEFT);
		// MM:SS:hundredths, digit by digit for leading zeros; the leading "" makes + join strings.
		// 75230 ms shows as "01:15:23".
		g.drawString("" + raceTime / 60000 / 10 + raceTime / 60000 % 10 + ":" +
				raceTime / 1000 % 60 / 10 + raceTime / 1000 % 10 + ":" +
				raceTime % 1000 / 100 + raceTime % 100 / 10,
				getWidth() - 4, 2, Graphics.TOP | Graphics.RIGHT);
	}

	// one frame of the race
	private void drive() {
		Rally rally = Rally.getInstance();
		// In 1/16 px a frame: 4, 5 or 6 px. A lap of 96000 at 64 takes 1500 frames, 15 s of race
		// time.
		int top = rally.thirdSeries ? 96 : rally.secondSeries ? 80 : 64;
		// Off the road the cap is halved with basicAssist, else cut to a third: 32 or 21 from 64.
		int max = offRoad ? top / (rally.basicAssist ? 2 : 3) : top;
		if (up) {
			if (speed < max) {
				speed++;
			}
		} else {
			speed--;
		}
		// Above the cap, for instance just after leaving the road, speed falls 2 a frame while up
		// is held and 3 without it.
		if (down || speed > max) {
			speed -= 2;
		}
		if (speed < 0) {
			speed = 0;
		}
		// A stopped car neither steers nor slides.
		if (speed > 0) {
			if (left) {
				offset -= 32;
			}
			if (right) {
				offset += 32;
			}
			// a bend pushes the car outward, more the faster it goes
			int push = bends[distance / 16 % LAP / SECTION] * speed * speed / 512;
			offset -= rally.extraAssist ? push / 2 : push;
			if (rally.fullAssist) {
				// Pulls the car 1/32 of the way back to the middle each frame. Below 32 this
				// rounds to nothing.
				offset -= offset / 32;
			}
			// Never more than 80 px either side, which keeps the car on a 176 px screen.
			offset = Math.max(-80 * 16, Math.min(80 * 16, offset));
		}
		boolean wasOffRoad = offRoad;
		offRoad = offset > ROAD * 16 || offset < -ROAD * 16;
		// Vibrates once, on the frame the car leaves the road.
		if (offRoad && !wasOffRoad && rally.vibrationMode == 0) {
			Display.getDisplay(rally).vibrate(200);
		}
		distance += speed;
		// Time counts frames, not the clock, so a slow or stalled timer doesn't change results.
		raceTime += 10;
		if (distance >= rally.lapCount * LAP * 16) {
			finish();
		}
	}

	private void finish() {
		finished = true;
		Rally rally = Rally.getInstance();
		byte[] data = SaveData.getInstance().data;
		long lapsRecord = record * rally.lapCount;
		// With a record of 20000 and one lap: first up to 20000 ms, second up to 24000 ms, third
		// after that.
		rally.place = raceTime <= lapsRecord ? 0 : raceTime <= lapsRecord * 6 / 5 ? 1 : 2;
		rally.gameOver = rally.place == 2;
		// A quick race neither changes nor saves the career.
		if (rally.quickRace) {
			rally.quickRace = false;
		} else if (rally.place < 2) {
			// data[7] is the track, 1 to 3, within championship data[26].
			if (data[7] < 3) {
				data[7]++;
			} else {
				// championship won: open the next one and the first car still locked
				data[7] = 1;
				if (data[26] < 3) {
					data[26]++;
					// data[28] only rises: the furthest championship reached.
					if (data[28] < data[26]) {
						data[28] = data[26];
					}
				} else {
					// data[26] stays 3 once the last championship is won.
					rally.careerWon = true;
				}
				// Entries 2 to 6 are the cars' lock flags.
				for (int i = 2; i < 7; i++) {
					if (data[i] == 0) {
						data[i] = 1;
						break;
					}
				}
			}
			// Only a career medal saves; a third place leaves the stored state as it was.
			SaveData.getInstance().saveState();
		}
		// Set before leave(), which shows the title screen.
		rally.resultsPending = true;
		rally.returnToCareer = true;
		leave();
	}

	private static void leave() {
		if (Rally.getInstance().musicEnabled) {
			Rally.getInstance().stopIngameMusic();
			Rally.getInstance().playMenuMusic();
		}
		Rally.getInstance().showTitleScreen();
	}

	public final void keyReleased(final int key) {
		holdKey(key, false);
	}

	public final void keyPressed(final int key) {
		// Held keys update before back quits the race.
		holdKey(key, true);
		//back
		if (key == -6) {
			Rally.getInstance().returnToMainMenu = true;
			leave();
		}
	}

	/**
	 * Each direction takes several key codes. Releasing any one of them clears it, even if another
	 * is still held.
	 */
	private void holdKey(final int key, final boolean held) {
		if (key == -59 || key == Canvas.KEY_NUM2 || key == -1 || key == -26 || key == Canvas.KEY_NUM5 || key == -5) {
			up = held;
		}
		if (key == -60 || key == Canvas.KEY_NUM8 || key == -2) {
			down = held;
		}
		if (key == -61 || key == Canvas.KEY_NUM4 || key == -3) {
			left = held;
		}
		if (key == -62 || key == Canvas.KEY_NUM6 || key == -4) {
			right = held;
		}
	}
}
