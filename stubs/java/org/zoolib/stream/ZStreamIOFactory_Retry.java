// Stands in for ZooLib's org.zoolib.stream.ZStreamIOFactory_Retry, which no registry serves: asks
// the wrapped factory up to 1 + fRetryCount times, fRetryInterval milliseconds apart.
package org.zoolib.stream;

public class ZStreamIOFactory_Retry extends ZStreamIOFactory
{
private final ZStreamIOFactory fFactory;
private final int fRetryCount;
private final long fRetryInterval;

public ZStreamIOFactory_Retry(ZStreamIOFactory iFactory, int iRetryCount, long iRetryInterval)
	{
	fFactory = iFactory;
	fRetryCount = iRetryCount;
	fRetryInterval = iRetryInterval;
	}

public ZStreamIO makeStreamIO()
	{
	ZStreamIO theStreamIO = fFactory.makeStreamIO();
	for (int theRetries = fRetryCount; theStreamIO == null && theRetries > 0; --theRetries)
		{
		try
			{
			Thread.sleep(fRetryInterval);
			}
		catch (InterruptedException ex)
			{
			Thread.currentThread().interrupt();
			return null;
			}
		theStreamIO = fFactory.makeStreamIO();
		}
	return theStreamIO;
	}
}
