// Stands in for ZooLib's org.zoolib.stream.ZStreamIOFactory, which no registry serves.
package org.zoolib.stream;

public abstract class ZStreamIOFactory
{
/**
 * Returns a new connection, or null when none can be made.
 */
public abstract ZStreamIO makeStreamIO();
}
