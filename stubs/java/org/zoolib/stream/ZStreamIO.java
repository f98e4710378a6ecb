// Stands in for ZooLib's org.zoolib.stream.ZStreamIO, which no registry serves: an input and an
// output stream, and the stream it wraps, if any.
package org.zoolib.stream;

import java.io.InputStream;
import java.io.OutputStream;

public abstract class ZStreamIO
{
public abstract InputStream getInputStream();

public abstract OutputStream getOutputStream();

public ZStreamIO getNextStreamIO()
	{ return null; }
}
