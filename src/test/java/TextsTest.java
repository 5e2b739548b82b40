/*
 * Switches through all seven languages and checks that each fills exactly the text entries the
 * screens draw.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TextsTest extends RallyHarness {
	// entries no screen reads
	static final String UNREAD = " 12 13 14 19 33 34 50 51 52 58 59 60 61 62 63 73 74 75 76 77 78 79 80 81 82 ";

	@Test
	public void everyLanguageFillsEveryEntryTheScreensDraw() {
		for (int language = 0; language < 7; language++) {
			MenuCanvas menu = languageList();
			for (int k = 0; k < language; k++) {
				press(menu, -2);
			}
			press(menu, -5);
			String code = rally.languageCodes[language];
			for (int i = 0; i < 114; i++) {
				// Spaces on both sides keep a number from matching inside a longer one, such as 1
				// inside 12.
				boolean unread = UNREAD.indexOf(" " + i + " ") >= 0;
				assertEquals(code + " entry " + i, unread, menu.texts[i].length() == 0);
			}
		}
	}
}
