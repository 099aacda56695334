package com.calvetro.mpp.common;

import android.content.Context;

import com.calvetro.mpp.data.ISerializable;
import com.calvetro.mpp.debug.Diagnostics;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes an ISerializable to a file of the app's files folder (or cache folder when not private),
 * preceded by the file format version, and reads it back.
 */
public class CacheFileTool {

	private static final String TAG = "CacheFileTool";
	public static final int VERSION = 1;

	private File mFile = null;

	public CacheFileTool(String name, Context context, boolean bPrivate) {
		if (context != null) {
			mFile = new File(bPrivate ? context.getFilesDir() : context.getCacheDir(), name);
		}
	}

	public boolean Save(ISerializable object) {
		if (mFile == null) {
			return false;
		}
		try {
			DataOutputStream writer = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(mFile)));
			try {
				writer.writeInt(VERSION);
				return object.Serialize(writer);
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			Diagnostics.e(TAG, e);
			return false;
		}
	}

	/**
	 * A missing file loads nothing and returns false.
	 */
	public boolean Load(ISerializable object) {
		if (mFile == null || !mFile.exists()) {
			return false;
		}
		try {
			DataInputStream reader = new DataInputStream(new BufferedInputStream(new FileInputStream(mFile)));
			try {
				return object.Deserialize(reader, reader.readInt());
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			Diagnostics.e(TAG, e);
			return false;
		}
	}
}
