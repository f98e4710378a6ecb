// Stands in for ZooLib's org.zoolib.ZTuple, which no registry serves: named int32, bool, string, ZID
// and tuple properties, with a binary form of its own (the count, then each property's name, type
// byte and value). The reader takes no more bytes than the tuple's own.
package org.zoolib;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public class ZTuple
{
private final Map<String, Object> fProperties = new LinkedHashMap<String, Object>();

public ZTuple()
	{}

public ZTuple(InputStream iIS) throws IOException
	{
	DataInputStream theDIS = new DataInputStream(iIS);
	for (int theCount = theDIS.readInt(); theCount > 0; --theCount)
		{
		String theName = theDIS.readUTF();
		switch (theDIS.readByte())
			{
			case 'i': fProperties.put(theName, theDIS.readInt()); break;
			case 'b': fProperties.put(theName, theDIS.readBoolean()); break;
			case 's': fProperties.put(theName, theDIS.readUTF()); break;
			case 'z': fProperties.put(theName, new ZID(theDIS.readLong())); break;
			case 't': fProperties.put(theName, new ZTuple(theDIS)); break;
			default: throw new IOException("Unknown property type in ZTuple stream");
			}
		}
	}

public void toStream(OutputStream iOS) throws IOException
	{
	DataOutputStream theDOS = new DataOutputStream(iOS);
	theDOS.writeInt(fProperties.size());
	for (Map.Entry<String, Object> theEntry : fProperties.entrySet())
		{
		theDOS.writeUTF(theEntry.getKey());
		Object theValue = theEntry.getValue();
		if (theValue instanceof Integer)
			{ theDOS.writeByte('i'); theDOS.writeInt((Integer)theValue); }
		else if (theValue instanceof Boolean)
			{ theDOS.writeByte('b'); theDOS.writeBoolean((Boolean)theValue); }
		else if (theValue instanceof String)
			{ theDOS.writeByte('s'); theDOS.writeUTF((String)theValue); }
		else if (theValue instanceof ZID)
			{ theDOS.writeByte('z'); theDOS.writeLong(((ZID)theValue).longValue()); }
		else
			{ theDOS.writeByte('t'); ((ZTuple)theValue).toStream(theDOS); }
		}
	}

public void setInt32(String iName, int iValue)
	{ fProperties.put(iName, iValue); }

public void setBool(String iName, boolean iValue)
	{ fProperties.put(iName, iValue); }

public void setString(String iName, String iValue)
	{ fProperties.put(iName, iValue); }

public void setZID(String iName, ZID iValue)
	{ fProperties.put(iName, iValue); }

public ZTuple setMutableTuple(String iName)
	{
	ZTuple theTuple = new ZTuple();
	fProperties.put(iName, theTuple);
	return theTuple;
	}

public boolean getBool(String iName)
	{ return Boolean.TRUE.equals(fProperties.get(iName)); }

public String getString(String iName)
	{
	Object theValue = fProperties.get(iName);
	return theValue instanceof String ? (String)theValue : null;
	}

public ZTuple getTuple(String iName)
	{
	Object theValue = fProperties.get(iName);
	return theValue instanceof ZTuple ? (ZTuple)theValue : new ZTuple();
	}

public ZID getZID(String iName)
	{
	Object theValue = fProperties.get(iName);
	return theValue instanceof ZID ? (ZID)theValue : null;
	}

public String toString()
	{ return fProperties.toString(); }
}
