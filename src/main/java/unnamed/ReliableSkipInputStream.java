package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Wraps a stream whose skip() may return 0 before the end.
 */
class ReliableSkipInputStream extends FilterInputStream {
	public ReliableSkipInputStream(InputStream in) {
		super(in);
	}
 
	// Keeps skipping until the requested count is reached, reading single bytes when skip() stalls.
	@Override
	public long skip(long totalBytesToSkip) throws IOException {
		long totalBytesSkipped = 0L;
		while (totalBytesSkipped < totalBytesToSkip) {
			long bytesSkipped = in.skip(totalBytesToSkip - totalBytesSkipped);
			if (bytesSkipped == 0L) {
				int b = read();
				// At EOF the returned count can be less than requested.
				if (b < 0) {
					break; // we reached EOF
				} else {
					bytesSkipped = 1;
				}
			}
			totalBytesSkipped += bytesSkipped;
		}
		return totalBytesSkipped;
	}
}
