/*
 * Checks K5TextLayer's layout and painting. calcLayout sets the height of the given bounds from
 * the wrapped text and returns false when nothing changes. paint draws in the layer's colour.
 */
package com.lorlaria.k5.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class K5TextLayerTest
{
private static final String sWideText = "A text much wider than its bounds, so that it wraps";

@Test
public void wrapsToTheBoundsAndPaintsInItsColour()
	{
	Font theFont = new Font("Dialog", Font.BOLD, 24);
	Rectangle theLineBounds = new Rectangle(0, 0, 120, 0);
	// A single letter lays out on one line, so this height serves as the measure of one line.
	new K5TextLayer("A", theFont, theLineBounds, Color.RED).calcLayout();

	Rectangle theBounds = new Rectangle(0, 0, 120, 0);
	K5TextLayer theLayer = new K5TextLayer(sWideText, theFont, theBounds, Color.RED);
	assertTrue(theLayer.calcLayout());
	// At 24-point bold in 120 pixels, the sentence wraps to three lines or more.
	assertTrue(theBounds.height >= 3 * theLineBounds.height);
	// A second layout with the same text and bounds reports no change.
	assertFalse(theLayer.calcLayout());
	Rectangle theLowerBounds = new Rectangle(0, 100, 120, 0);
	new K5TextLayer(sWideText, theFont, theLowerBounds, Color.RED).calcLayout();
	// Moving the bounds down does not change the height the layout gives.
	assertEquals(theBounds.height, theLowerBounds.height);

	BufferedImage theImage = new BufferedImage(200, 400, BufferedImage.TYPE_INT_RGB);
	Graphics2D theGraphics = theImage.createGraphics();
	// The Graphics is set to blue first, so the check below shows that paint puts back the colour
	// it found.
	theGraphics.setColor(Color.BLUE);
	theLayer.paint(theGraphics, 0, 0);
	assertEquals(Color.BLUE, theGraphics.getColor());
	int theRedPixels = 0;
	// Red pixels inside the bounds show that the text was drawn in the layer's colour rather than
	// the Graphics colour.
	for (int x = 0; x < theBounds.width; ++x)
		for (int y = 0; y < theBounds.height; ++y)
			if (theImage.getRGB(x, y) == Color.RED.getRGB())
				++theRedPixels;
	assertTrue(theRedPixels > 0);
	}

@Test
public void emptyTextChangesNothingAndNoFontTakesTheDefault()
	{
	// Empty text leaves the bounds as they are and reports no change.
	assertFalse(new K5TextLayer("", new Rectangle(0, 0, 120, 0), Color.RED).calcLayout());
	Rectangle theBounds = new Rectangle(0, 0, 120, 0);
	// With no font given, the default font still wraps the text and gives a nonzero height.
	assertTrue(new K5TextLayer(sWideText, theBounds, Color.RED).calcLayout());
	assertTrue(theBounds.height > 0);
	}
}
