/*
 * Wraps a multipart HTTP body so that every byte it writes is counted and reported to a listener.
 * writeTo hands the parent entity a CountingOutputStream in place of the real stream and passes
 * the entity's content length as the total. Each write then forwards the bytes and calls the
 * listener with the running sum. A positive uid selects the three-argument callback, so one
 * listener can tell several uploads apart; otherwise the two-argument form is used.
 */
package net.obmevia.aws.model.http;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class CountingMultipartEntity extends MultipartEntity {
	/**
	 * Zero is the default for the constructors without a uid and means no uid is passed to the
	 * listener.
	 */
	private long uid = 0;
	
	  /**
	   * The counting stream calls only the two- and three-argument forms, and sum is the
	   * cumulative byte count, not the size of the last chunk.
	   */
	  public interface ProgressListener {
	    void transferred(long sum);
	    void transferred(long sum, long totalCount);
	    void transferred(long uid, long sum, long totalCount);
	  }

	  private final ProgressListener listener;

	  public CountingMultipartEntity(long uid, final ProgressListener listener) {
	    super();
	    this.uid = uid;
	    this.listener = listener;
	  }

	  public CountingMultipartEntity(long uid, final HttpMultipartMode mode, final String boundary,
	      final Charset charset, final ProgressListener listener) {
	    super(mode, boundary, charset);
	    this.uid = uid;
	    this.listener = listener;
	  }

	  public CountingMultipartEntity(long uid, final HttpMultipartMode mode, final ProgressListener listener) {
	    super(mode);
	    this.uid = uid;
	    this.listener = listener;
	  }

	  public CountingMultipartEntity(final ProgressListener listener) {
	    super();
	    this.listener = listener;
	  }

	  public CountingMultipartEntity(final HttpMultipartMode mode, final String boundary,
	      final Charset charset, final ProgressListener listener) {
	    super(mode, boundary, charset);
	    this.listener = listener;
	  }

	  public CountingMultipartEntity(final HttpMultipartMode mode, final ProgressListener listener) {
	    super(mode);
	    this.listener = listener;
	  }

	  @Override
	  public void writeTo(final OutputStream outstream) throws IOException {
		// The uid is only handed to the stream when positive, so the stream's own uid check picks
		// the matching callback.
		if(uid > 0)
			super.writeTo(new CountingOutputStream(uid, outstream, this.listener, getContentLength()));
		else
			super.writeTo(new CountingOutputStream(outstream, this.listener, getContentLength()));
	  }

	  /**
	   * Bytes are counted only after the wrapped stream accepts them, so a write that throws is
	   * not added. For example, with totalCount 10000, writing 4096 bytes and then one byte
	   * reports 4096/10000 and then 4097/10000.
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
	     * Leaves totalCount at zero, so the listener receives 0 as the total.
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
	     * FilterOutputStream's write(byte[]) routes through this method, so whole-array writes are
	     * counted too.
	     */
	    public void write(byte[] b, int off, int len) throws IOException {
	      out.write(b, off, len);
	      this.transferred += len;
	      if(uid > 0)
	    	  this.listener.transferred(uid, this.transferred, this.totalCount);
	      else
	    	  this.listener.transferred(this.transferred, this.totalCount);
	    }

	    public void write(int b) throws IOException {
	      out.write(b);
	      this.transferred++;
	      if(uid > 0)
	    	  this.listener.transferred(uid, this.transferred, this.totalCount);
	      else
	    	  this.listener.transferred(this.transferred, this.totalCount);
	    }
	  }

}
