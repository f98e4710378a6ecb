/*
 * Pairs a ZID with a title and orders pairs by title alone, ignoring case, so toString and sorting
 * both go by the title.
 */
package com.lorlaria.k5.common;

import org.zoolib.ZID;

/**
* A class that packages an ID and a title.
*/

public class K5IDTitlePair implements Comparable
{
final ZID fZID;
final String fTitle;

public K5IDTitlePair(long iID, String iTitle)
	{ this(new ZID(iID), iTitle); }

public K5IDTitlePair(ZID iZID, String iTitle)
	{
	fZID = iZID;
	fTitle = iTitle;
	}

public final String getTitle()
	{ return fTitle; }

public final long getID()
	{ return fZID.longValue(); }

public final ZID getZID()
	{ return fZID; }

public String toString()
	{ return getTitle(); }

public int compareTo(Object iIDTitlePair)
throws ClassCastException
	{
	// Pairs whose titles differ only in case compare as equal, whatever their IDs.
	String pairTitle = ((K5IDTitlePair)iIDTitlePair).getTitle();
	return fTitle.compareToIgnoreCase(pairTitle);
	}
}
