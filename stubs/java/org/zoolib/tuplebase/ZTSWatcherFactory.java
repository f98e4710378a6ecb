// Stands in for ZooLib's org.zoolib.tuplebase.ZTSWatcherFactory, which no registry serves.
package org.zoolib.tuplebase;

public interface ZTSWatcherFactory
{
ZTSWatcher makeTSWatcher();
}
