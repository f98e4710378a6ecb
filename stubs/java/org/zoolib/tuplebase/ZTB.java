// Stands in for ZooLib's org.zoolib.tuplebase.ZTB, which no registry serves: a tuplebase.
package org.zoolib.tuplebase;

public abstract class ZTB
{
}
