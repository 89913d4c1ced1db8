/*
 * Multipart HTTP entity that reports upload progress while it is written. writeTo wraps the target
 * stream in a CountingOutputStream, which forwards each write and then tells the ProgressListener
 * the running byte count and the entity's content length. A positive uid picks the listener
 * callback that carries the uid; otherwise the two-argument callback is used.
 */
package com.zallenor.asuswebstorage.model.http;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class CountingMultipartEntity extends MultipartEntity {

	public static interface ProgressListener {
		void transferred(long transfered);

		void transferred(long transfered, long filesize);

		void transferred(long uid, long transfered, long filesize);
	}

	/**
	 * Zero means no id; only a value above zero switches reporting to the three-argument callback.
	 */
	private long uid = 0;
	private final ProgressListener listener;

	public CountingMultipartEntity(final ProgressListener listener) {
		super();
		this.listener = listener;
	}

	public CountingMultipartEntity(long uid,
			final ProgressListener listener) {
		super();

		this.uid = uid;
		this.listener = listener;
	}

	public CountingMultipartEntity(final HttpMultipartMode mode,
			final ProgressListener listener) {
		super(mode);
		this.listener = listener;
	}

	public CountingMultipartEntity(long uid, final HttpMultipartMode mode,
			final ProgressListener listener) {
		super(mode);
		this.uid = uid;
		this.listener = listener;
	}

	public CountingMultipartEntity(final HttpMultipartMode mode,
			final String boundary, final Charset charset,
			final ProgressListener listener) {
		super(mode, boundary, charset);
		this.listener = listener;
	}
	
	public CountingMultipartEntity(long uid, final HttpMultipartMode mode,
			final String boundary, final Charset charset,
			final ProgressListener listener) {
		super(mode, boundary, charset);
		this.uid = uid;
		this.listener = listener;
	}

	@Override
	public void writeTo(final OutputStream outstream) throws IOException {
		// The check mirrors the one in CountingOutputStream, so the uid chosen here decides which
		// callback fires for the whole upload.
		if (uid > 0) {
			super.writeTo(new CountingOutputStream(uid, outstream, this.listener,
					getContentLength()));
		} else {
			super.writeTo(new CountingOutputStream(outstream, this.listener,
					getContentLength()));
		}
	}

	/**
	 * Counts bytes passed through to the wrapped stream and reports after each write; the listener
	 * must be non-null because every write calls it.
	 */
	public static class CountingOutputStream extends FilterOutputStream {

		private long uid = 0;
		private final ProgressListener listener;
		private long transferred;
		private long totalCount;

		public CountingOutputStream(long uid, final OutputStream out,
				final ProgressListener listener, long totalCount) {
			super(out);
			this.uid = uid;
			this.listener = listener;
			this.transferred = 0;
			this.totalCount = totalCount;
		}
		
		/**
		 * This form leaves totalCount at 0, so callbacks report a total of zero.
		 */
		public CountingOutputStream(final OutputStream out,
				final ProgressListener listener) {
			super(out);
			this.listener = listener;
			this.transferred = 0;
		}
		
		public CountingOutputStream(final OutputStream out,
				final ProgressListener listener, long totalCount) {
			super(out);
			this.listener = listener;
			this.transferred = 0;
			this.totalCount = totalCount;
		}

		/**
		 * Counting happens only after the underlying write returns, so a write that throws is
		 * neither counted nor reported. Reports come once per call, so their frequency follows the
		 * caller's buffer size: 10000 bytes written in 4096-byte chunks report 4096, 8192, then
		 * 10000.
		 */
		public void write(byte[] b, int off, int len) throws IOException {
			out.write(b, off, len);
			this.transferred += len;
			// The one-argument transferred(long) is never called by this class; only the two- and
			// three-argument forms are used.
			if (uid > 0) {
				this.listener.transferred(uid, this.transferred, this.totalCount);
			} else {
				this.listener.transferred(this.transferred, this.totalCount);
			}
		}

		/**
		 * A single-byte write adds one to the count and triggers a full callback, the same as a
		 * bulk write.
		 */
		public void write(int b) throws IOException {
			out.write(b);
			this.transferred++;
			if (uid > 0) {
				this.listener.transferred(uid, this.transferred, this.totalCount);
			} else {
				this.listener.transferred(this.transferred, this.totalCount);
			}
		}
	}
}
