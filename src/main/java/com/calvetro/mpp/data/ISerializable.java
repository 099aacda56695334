package com.calvetro.mpp.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Implemented by the caches that CacheFileTool writes to and reads from disk.
 */
public interface ISerializable {
	public boolean Serialize(DataOutputStream writer) throws IOException;

	public boolean Deserialize(DataInputStream reader, int version) throws IOException;
}
