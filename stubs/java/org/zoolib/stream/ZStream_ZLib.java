// Stands in for ZooLib's org.zoolib.stream.ZStream_ZLib, which no registry serves: zlib through
// java.util.zip.
package org.zoolib.stream;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public class ZStream_ZLib
{
public static class StreamInput_Decode extends InflaterInputStream
	{
	public StreamInput_Decode(InputStream iInputStream)
		{ super(iInputStream); }
	}

/**
 * flush() sends all that was written so far.
 */
public static class StreamOutput_Encode extends DeflaterOutputStream
	{
	public StreamOutput_Encode(OutputStream iOutputStream, int iLevel)
		{ super(iOutputStream, new Deflater(iLevel), true); }
	}
}
