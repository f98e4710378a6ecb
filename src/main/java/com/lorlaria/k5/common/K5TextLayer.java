package com.lorlaria.k5.common;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
* Lays out and paints wrapped text in a single font and color without a View.
*/

public class K5TextLayer {

	private String fText = "";
	private Font fFont;
	private Rectangle fBounds;	// x and y of origin, width for wrapping; height is set by calcLayout()
	private Color fColor;
	private List fLayouts;		// created in calcLayout() from fText and fFont

	public K5TextLayer(String iText, Font iFont, Rectangle iBounds, Color iColor) {
		fText = iText;
		fFont = iFont;
		fBounds = iBounds;
		fColor = iColor;
	}
	
	public K5TextLayer(String iText, Rectangle iBounds, Color iColor) {
		this(iText, null, iBounds, iColor);
	}
	
	public String getText() {
		return fText;
	}
	
	public void setText(String iText) {
		fText = iText;
	}
	
	public Font getFont() {
		return fFont;
	}
	
	public Rectangle getBounds() {
		return fBounds;
	}
	
	public int getX() {
		return (int)fBounds.getX();
	}
	
	public int getY() {
		return (int)fBounds.getY();
	}
	
	public int getWidth() {
		return (int)fBounds.getWidth();
	}

	public int getHeight() {
		return (int)fBounds.getHeight();
	}
	
	public Color getColor() {
		return fColor;
	}
	
	public boolean calcLayout()
	{
		// The list is reset before the empty check, so empty text leaves no stale layouts and the
		// height is left as it was.
		fLayouts = new ArrayList();
		
		// no text to lay out
		if (getText().length() == 0) {
			return false;
		}
		
		// load x and y adjustment factors into a Point object for convenience
		Point pen = new Point(getX(), getY());
		
		// fonts rendered in anti-aliased mode
		FontRenderContext frc = new FontRenderContext(null, true, true);

		// create AttributedCharacterIterator for AttributedString
		AttributedString aString = new AttributedString(fText);
		aString.addAttribute(TextAttribute.FONT, fFont);

		AttributedCharacterIterator styledText = aString.getIterator();
			
		// create instance of LineBreakMeasurer
		LineBreakMeasurer measurer = new LineBreakMeasurer(styledText, frc);

		// useful values
		float wrappingWidth = Math.max(getBounds().width - 15, 0);

		// measurer tells us how to slice fText into lines that fit inside of wrappingWidth
		while (measurer.getPosition() < styledText.getEndIndex())
		{
			// ascent vertical distance from baseline to top of chars
			TextLayout layout = measurer.nextLayout(wrappingWidth);
			// pen.y is an int, so each += truncates. With y=10, ascent 12.6, descent 3.2 and
			// leading 0.5, pen.y goes 10, 22, 25.
			pen.y += layout.getAscent();
					
			// store TextLayout for use by paint method
			fLayouts.add(layout);

			// descent distance of baseline from lowest point of layout
			pen.y += (layout.getDescent() + layout.getLeading());
		}
		
		// The height stored is pen.y less the getY() it began at, the height of the text alone. It
		// is written into the Rectangle passed to the constructor. The method returns true only
		// when that height changed.
		if (fBounds.height != pen.y - getY()) {
			fBounds.height = pen.y - getY();	// adjust vertical size of rect
			return true;
		}
		return false;
	}
	
	/**
	 * Should be called only if fLayouts have already been computed.
	 */
	public void paint(Graphics g, int iX, int iY)
	{
		// The check uses the current text, so setText without a new calcLayout paints the old
		// layouts.
		if (getText().length() == 0) {
			return;
		}
	
		// use same text color for entire block of text
		Color oldColor = g.getColor();
		g.setColor(fColor);

		// load adjustment factors into a Point object for convenience
		Point pen = new Point(iX + getX(), iY + getY());
		
		// The cast requires a Graphics2D and throws ClassCastException otherwise.
		Graphics2D g2d = (Graphics2D)g;

		// draw each line of text
		float wrappingWidth = Math.max(getBounds().width - 15, 0);
		Iterator i = fLayouts.iterator();
		while(i.hasNext()) {
			TextLayout layout = (TextLayout)i.next();
			
			// The pen advances exactly as in calcLayout, so lines land at the heights that were
			// measured.
			pen.y += layout.getAscent();	// pen.y is given in iY coords
		
			// right-to-left lines are aligned to the wrapping width
			float dx = layout.isLeftToRight() ? 0 : wrappingWidth - layout.getAdvance();
		
			layout.draw(g2d, pen.x + dx, pen.y);

			// move position of painter
			pen.y += (layout.getDescent() + layout.getLeading());
		}
		
		// The caller's color is restored so later drawing is unaffected.
		g.setColor(oldColor);
	}
}
