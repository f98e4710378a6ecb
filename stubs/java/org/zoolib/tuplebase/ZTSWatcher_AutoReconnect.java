// Stands in for ZooLib's org.zoolib.tuplebase.ZTSWatcher_AutoReconnect, which no registry serves:
// it asks the factory for its first watcher at once and keeps it.
package org.zoolib.tuplebase;

public class ZTSWatcher_AutoReconnect implements ZTSWatcher
{
private final ZTSWatcher fTSWatcher;

public ZTSWatcher_AutoReconnect(ZTSWatcherFactory iFactory)
	{ fTSWatcher = iFactory.makeTSWatcher(); }
}
