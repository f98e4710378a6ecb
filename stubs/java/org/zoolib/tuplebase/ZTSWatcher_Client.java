// Stands in for ZooLib's org.zoolib.tuplebase.ZTSWatcher_Client, which no registry serves: it keeps
// the protocols the server supports and the connection.
package org.zoolib.tuplebase;

import org.zoolib.stream.ZStreamIO;

public class ZTSWatcher_Client implements ZTSWatcher
{
private final boolean fSupportsV2;
private final boolean fSupportsV3;
private final boolean fSupportsV4;
private final ZStreamIO fStreamIO;

public ZTSWatcher_Client
	(boolean iSupportsV2, boolean iSupportsV3, boolean iSupportsV4, ZStreamIO iStreamIO)
	{
	fSupportsV2 = iSupportsV2;
	fSupportsV3 = iSupportsV3;
	fSupportsV4 = iSupportsV4;
	fStreamIO = iStreamIO;
	}
}
