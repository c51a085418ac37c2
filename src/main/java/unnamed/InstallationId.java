/*
 * Gives the app a per-installation identifier. The first call creates a file in the app's files
 * directory and writes the identifier to it; later reads come from that file. The identifier is
 * then cached in memory for the life of the process.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Random;
import java.util.UUID;

public class InstallationId {
	/**
	 * Filled on the first successful getId and reused after that.
	 */
	private static String cachedId = null;

	public synchronized static String getId(Context context) {
		if (cachedId == null) {
			File installation = new File(context.getFilesDir(),
					"AF_INSTALLATION");
			try {
				// Written only when the file is missing, then always read back, so the same value
				// survives restarts.
				if (!installation.exists())
					writeId(installation, context);
				cachedId = readId(installation);
			} catch (Exception e) {
				// Any I/O or package-lookup failure is rethrown unchecked, and the cache stays
				// empty.
				throw new RuntimeException(e);
			}
		}
		return cachedId;
	}

	private static String readId(File installation) throws IOException {
		RandomAccessFile f = new RandomAccessFile(installation, "r");
		byte[] bytes = new byte[(int) f.length()];
		f.readFully(bytes);
		f.close();
		return new String(bytes);
	}

	private static void writeId(File installation, Context context)
			throws PackageManager.NameNotFoundException, IOException {
		FileOutputStream out = new FileOutputStream(installation);
		PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
				context.getPackageName(), 0);
		
		String id = null;
		// On API 9 and later the identifier is the first-install time plus a random long, for
		// example "1300000000000-42". Older systems use a random UUID.
		if (Build.VERSION.SDK_INT>=9) {
			long rnd = Math.abs( new Random().nextLong() );
			id = packageInfo.firstInstallTime + "-" + rnd;
		} else {
			id = UUID.randomUUID().toString();
		}
		
		out.write(id.getBytes());
		out.close();
	}
}
