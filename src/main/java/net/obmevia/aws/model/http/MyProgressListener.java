/*
 * Progress listener whose callbacks all ignore their arguments, so reported progress is discarded.
 */
package net.obmevia.aws.model.http;

public class MyProgressListener implements CountingMultipartEntity.ProgressListener {
	
	@Override
	public void transferred(long sum) {

	}

	@Override
	public void transferred(long sum, long totalCount) {
		
	}

	@Override
	public void transferred(long uid, long sum, long totalCount) {
		
	}

}
