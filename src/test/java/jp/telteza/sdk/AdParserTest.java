/*
 * Feeds raw JSON strings to AdParser.parseAd and checks either the mapped fields or null for
 * rejected input.
 */
package jp.telteza.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdParserTest {

	@Test
	public void normalAdFillsItsFieldsFromAlt() {
		// %26 is a URL-encoded '&', so alt decodes to six '&'-separated fields. The test expects
		// the first as the label and the last as the tag.
		AdData ad = AdParser.parseAd("{\"href\":\"http://ad/1\",\"src\":\"http://ad/1.png\",\"aid\":7,"
				+ "\"alt\":\"Go%26sub%26b%26c%26x%26t\"}");
		// href becomes the title.
		assertEquals("http://ad/1", ad.getTitle());
		assertEquals(7, ad.getId());
		assertEquals("Go", ad.getLabel());
		assertEquals("t", ad.getTag());
	}

	@Test
	public void adWithoutHrefOrWithBadJsonOrAltIsNull() {
		assertNull(AdParser.parseAd("{\"src\":\"http://ad/1.png\"}"));
		assertNull(AdParser.parseAd("{\"ads\":[{\"src\":\"x\"}]}"));
		assertNull(AdParser.parseAd("not json"));
		// a bad escape in alt
		assertNull(AdParser.parseAd("{\"href\":\"http://ad/1\",\"alt\":\"100%\"}"));
	}
}
