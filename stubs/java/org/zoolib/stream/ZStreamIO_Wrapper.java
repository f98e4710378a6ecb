// Stands in for ZooLib's org.zoolib.stream.ZStreamIO_Wrapper, which no registry serves.
package org.zoolib.stream;

import java.io.InputStream;
import java.io.OutputStream;

public class ZStreamIO_Wrapper extends ZStreamIO
{
private final InputStream fInputStream;
private final OutputStream fOutputStream;

public ZStreamIO_Wrapper(InputStream iInputStream, OutputStream iOutputStream)
	{
	fInputStream = iInputStream;
	fOutputStream = iOutputStream;
	}

public InputStream getInputStream()
	{ return fInputStream; }

public OutputStream getOutputStream()
	{ return fOutputStream; }
}
