/*
 * Input stream wrapper whose skip keeps trying until n bytes are skipped or the stream ends, even
 * when the wrapped stream's skip returns 0.
 */
package com.veltanor.scienceediting.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FlushedInputStream extends FilterInputStream {

	public FlushedInputStream(InputStream in) {

		super(in);
	}

	// Keeps skipping until n bytes are skipped or the stream ends
	public long skip(long n) throws IOException {

		long totalBytesSkiped = 0L;
		while (totalBytesSkiped < n) {
			// The wrapped skip may skip fewer bytes than requested, or none, without being at the
			// end.
			long bytesSkipped = in.skip(n - totalBytesSkiped);
			if (bytesSkipped == 0L) {
				// A single read tells a stalled skip from the real end. For n = 10, skips of 4
				// then 0 followed by a successful read bring the total to 5, and the loop goes on.
				int b = read();
				if (b < 0)
					break;
				else
					bytesSkipped = 1;
			}
			totalBytesSkiped += bytesSkipped;
		}
		// Less than n only if the stream ended first; an n of 0 or less returns 0 without touching
		// the stream.
		return totalBytesSkiped;

	}

}
