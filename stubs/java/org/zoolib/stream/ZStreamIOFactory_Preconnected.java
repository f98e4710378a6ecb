// Stands in for ZooLib's org.zoolib.stream.ZStreamIOFactory_Preconnected, which no registry serves:
// hands out the given stream first, then asks the factory.
package org.zoolib.stream;

public class ZStreamIOFactory_Preconnected extends ZStreamIOFactory
{
private ZStreamIO fStreamIO;
private final ZStreamIOFactory fFactory;

public ZStreamIOFactory_Preconnected(ZStreamIO iStreamIO, ZStreamIOFactory iFactory)
	{
	fStreamIO = iStreamIO;
	fFactory = iFactory;
	}

public synchronized ZStreamIO makeStreamIO()
	{
	if (fStreamIO == null)
		return fFactory.makeStreamIO();
	ZStreamIO theStreamIO = fStreamIO;
	fStreamIO = null;
	return theStreamIO;
	}
}
