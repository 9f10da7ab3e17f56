/*
 * Checks that Key's hash helper gives thirty-two hex digits keeping leading zeros, and that keys
 * from different strings are unequal.
 */
package crypto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

class KeyTest {

	@Test
	void hashIsMd5InThirtyTwoHexDigitsKeepingLeadingZeros() throws Exception {
		assertEquals("00411460f7c92d2124a67ea0f4cb5f85", Key.getHashStr("363"));
	}

	@Test
	void keysFromDifferentStringsDiffer() {
		assertNotEquals(new Key("abc"), new Key("xyz"));
	}
}
