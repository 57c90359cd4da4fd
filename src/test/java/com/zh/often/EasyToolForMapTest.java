/*
 * Checks the parameter map helper in two modes. Unsigned, it only adds a uid. Signed, it adds
 * echostr, type, appid, uid and an MD5 sign over the sorted, URL-encoded parameters followed by an
 * app key. The main method is also run, and it must print a signed map.
 */
package com.zh.often;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EasyToolForMapTest {

	@Test
	public void unsignedMapGetsUidUnlessItHasOne() throws Exception {
		HashMap<String, String> map = new HashMap<String, String>();
		assertEquals("u1", EasyToolForMap.ConfigMap(map, false, "u1").get("uid"));
		map.put("uid", "mine");
		// A uid already in the map wins over the one passed in.
		assertEquals("mine", EasyToolForMap.ConfigMap(map, false, "u2").get("uid"));
		assertFalse(map.containsKey("sign"));
	}

	@Test
	public void signedMapCarriesMd5OverSortedEncodedPairs() throws Exception {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("barid", "100");
		map.put("Name", "a 中");
		map.put("note", "x=1&y+%");
		map.put("empty", "");
		map.put("sign", "old");
		HashMap<String, String> signed = EasyToolForMap.ConfigMap(map, true, "open1");
		String echo = signed.get("echostr");
		assertTrue(echo.matches("\\d+"));
		assertEquals("md5", signed.get("type"));
		assertEquals("YOUR_APP_ID", signed.get("appid"));
		assertEquals("open1", signed.get("uid"));
		assertEquals("100", signed.get("barid"));
		assertEquals("x=1&y+%", signed.get("note"));
		// The five input keys, including "empty" and the replaced "sign", plus echostr, type,
		// appid and uid, make nine entries.
		assertEquals(9, signed.size());
		// The signed text takes barid, echostr, name and note in sorted order, with keys and
		// encoded values lowercased. It leaves out the empty value, appid, type and uid, and ends
		// with the key. For example, "x=1&y+%" becomes "x%3d1%26y%2b%25", and the space in "a 中"
		// becomes "+".
		String plain = "barid=100&echostr=" + echo + "&name=a+%e4%b8%ad&note=x%3d1%26y%2b%25&key=YOUR_APP_KEY";
		assertEquals(EasyToolForMap.getHash2(plain, "md5"), signed.get("sign"));
		assertTrue(signed.get("sign").matches("[0-9A-F]{32}"));
	}

	@Test
	public void mainPrintsASignedMap() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// System.out is swapped for a UTF-8 buffer and restored in finally even if main throws.
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		try {
			EasyToolForMap.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String printed = buffer.toString("UTF-8");
		assertTrue(printed, printed.matches("(?s).*\\{.*sign=[0-9A-F]{32}.*\\}.*"));
		assertTrue(printed.contains("barid=100"));
	}
}
