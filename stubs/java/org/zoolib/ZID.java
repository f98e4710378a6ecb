// Stands in for ZooLib's org.zoolib.ZID, which no registry serves: a long, written as its decimal
// number.
package org.zoolib;

public class ZID
{
private final long fValue;

public ZID(long iValue)
	{ fValue = iValue; }

public long longValue()
	{ return fValue; }

public String toString()
	{ return Long.toString(fValue); }
}
