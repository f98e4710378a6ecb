// Stands in for ZooLib's org.zoolib.tuplebase.ZTB_Client_StreamIOFactory, which no registry serves:
// start() makes the connection, logging in through the factory, and keeps it.
package org.zoolib.tuplebase;

import org.zoolib.stream.ZStreamIO;
import org.zoolib.stream.ZStreamIOFactory;

public class ZTB_Client_StreamIOFactory extends ZTB
{
private final ZStreamIOFactory fFactory;
private ZStreamIO fStreamIO;

public ZTB_Client_StreamIOFactory(ZStreamIOFactory iFactory)
	{ fFactory = iFactory; }

public void start()
	{ fStreamIO = fFactory.makeStreamIO(); }
}
