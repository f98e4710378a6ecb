/*
 * Checks that K5ImageHandler finds images under the path prefix it is given, that a bare name
 * means the gif suffix, and that it gives the same object again for a repeated lookup. A name with
 * no image behind it gives null rather than throwing.
 */
package com.lorlaria.k5.common;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.awt.Image;

import org.junit.Test;

public class K5ImageHandlerTest
{
@Test
public void findsImagesByNameAndSuffixAndCachesThem()
	{
	// No display here, where new JApplet() throws: only getImageObserver reads the applet.
	K5ImageHandler theHandler = new K5ImageHandler(null, "/images/");
	Image theGIF = theHandler.getImageByName("dot");
	assertNotNull(theGIF);
	assertSame(theGIF, theHandler.getImageByName("dot", "gif"));
	Image thePNG = theHandler.getImageByName("dot", "png");
	assertNotNull(thePNG);
	assertNotSame(theGIF, thePNG);
	assertNull(theHandler.getImageByName("missing"));
	}
}
