// Stand-in for the Intel MPM utility library (com.intel.util), which is not served anywhere: reads model-specific registers through /dev/cpu/N/msr (8 bytes, little endian, at the register's offset);
// a register that cannot be read gives 0.
package com.intel.util;

import java.io.IOException;
import java.io.RandomAccessFile;

public class MsrReader {
	/** A reusable 8-byte read buffer. */
	public static class ReadBuffer {
		final byte[] bytes;

		ReadBuffer(int size) {
			bytes = new byte[Math.max(size, 8)];
		}
	}

	/** A hardware counter of the given width: the running total across its wrap-arounds. */
	public static class Counter {
		final long mask;
		long last = -1;
		long total;

		Counter(int bits) {
			mask = bits >= 64 ? -1L : (1L << bits) - 1;
		}
	}

	public static ReadBuffer createBuffer(int size) {
		return new ReadBuffer(size);
	}

	public static Counter createCounter(int bits) {
		return new Counter(bits);
	}

	public static long read(RandomAccessFile msr, long offset) {
		return readMsrBuffered(msr, offset, new ReadBuffer(8));
	}

	public static long readMsr(RandomAccessFile msr, long offset) {
		return read(msr, offset);
	}

	public static long readMsrBuffered(RandomAccessFile msr, long offset, ReadBuffer buffer) {
		try {
			msr.seek(offset);
			msr.readFully(buffer.bytes, 0, 8);
		} catch (IOException e) {
			ErrorLogger.logException("MsrReader", e);
			return 0;
		}
		long v = 0;
		for (int i = 7; i >= 0; i--) {
			v = (v << 8) | (buffer.bytes[i] & 0xFF);
		}
		return v;
	}

	public static long[] readMsrs(RandomAccessFile msr, long[] offsets) {
		long[] values = new long[offsets.length];
		ReadBuffer buffer = new ReadBuffer(8);
		for (int i = 0; i < offsets.length; i++) {
			values[i] = readMsrBuffered(msr, offsets[i], buffer);
		}
		return values;
	}

	public static long[] readAll(RandomAccessFile msr, long[] offsets) {
		return readMsrs(msr, offsets);
	}

	public static long readCounter(RandomAccessFile msr, long offset, Counter counter) {
		long v = read(msr, offset) & counter.mask;
		if (counter.last >= 0) {
			counter.total += (v - counter.last) & counter.mask;
		}
		counter.last = v;
		return counter.total;
	}
}
