// Stands in for ZooLib's org.zoolib.tuplebase.ZTSWatcher, which no registry serves.
package org.zoolib.tuplebase;

public interface ZTSWatcher
{
}
