package tools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MathToolsTest {

	/** The codes are the positions of =, >=, <=, >, < in the Find tab; others never match. */
	@Test
	public void compareIntByOperatorCode() {
		// per code: results for value below, equal to and above the reference
		boolean[][] expected = {
				{false, false, false}, {false, true, false}, {false, true, true},
				{true, true, false}, {false, false, true}, {true, false, false}};
		for (int code = 0; code <= 5; code++) {
			assertEquals("code " + code + " below", expected[code][0], MathTools.compareInt(9, 10, code));
			assertEquals("code " + code + " equal", expected[code][1], MathTools.compareInt(10, 10, code));
			assertEquals("code " + code + " above", expected[code][2], MathTools.compareInt(11, 10, code));
		}
		assertEquals(false, MathTools.compareInt(10, 10, 6));
	}
}
