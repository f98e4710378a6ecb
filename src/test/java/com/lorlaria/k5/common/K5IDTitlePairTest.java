/*
 * Checks that K5IDTitlePair sorts by title regardless of case and shows its title as text, whether
 * it is built from an int or a ZID.
 */
package com.lorlaria.k5.common;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.zoolib.ZID;

public class K5IDTitlePairTest
{
@Test
public void sortsByTitleIgnoringCaseAndShowsTheTitle()
	{
	List<K5IDTitlePair> thePairs = new ArrayList<K5IDTitlePair>(Arrays.asList(
		new K5IDTitlePair(1, "cherry"),
		new K5IDTitlePair(new ZID(2), "Banana"),
		new K5IDTitlePair(3, "apple")));
	Collections.sort(thePairs);
	// A case-sensitive order would put "Banana" first, since capitals sort before lower-case
	// letters.
	assertEquals("[apple, Banana, cherry]", thePairs.toString());
	}
}
