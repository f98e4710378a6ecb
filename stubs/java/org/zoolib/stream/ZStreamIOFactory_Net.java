// Stands in for ZooLib's org.zoolib.stream.ZStreamIOFactory_Net, which no registry serves: a new
// socket to the host and port for each stream.
package org.zoolib.stream;

import java.io.IOException;
import java.net.Socket;

public class ZStreamIOFactory_Net extends ZStreamIOFactory
{
private final String fHost;
private final int fPort;

public ZStreamIOFactory_Net(String iHost, int iPort)
	{
	fHost = iHost;
	fPort = iPort;
	}

public ZStreamIO makeStreamIO()
	{
	try
		{
		Socket theSocket = new Socket(fHost, fPort);
		return new ZStreamIO_Wrapper(theSocket.getInputStream(), theSocket.getOutputStream());
		}
	catch (IOException ex)
		{
		return null;
		}
	}
}
