/*
 * Downloads an image in two hops: a first connection with automatic redirects turned off only
 * reads the Location header, and a second connection opens that target and decodes its body. Every
 * failure along the way is logged and turns into a null result rather than an exception. Logging
 * uses a lazily created static logger, because the static method has no instance for the inherited
 * one.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalsavan.gtv.App;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BitmapDownloader extends LoggingBase {
	private static Logger logger;
	
	// Resolves the redirect of the given URL by hand and decodes the image it leads to.
	public static Bitmap downloadBitmap(String url) {
		// Stays null unless decoding succeeds, and BitmapFactory.decodeStream also returns null
		// for data it cannot decode, so callers must check the result.
		Bitmap ret = null;
        InputStream stream = null;
        BufferedInputStream bufferedIn = null;
        try {
            URL imageUrl = new URL(url);
            HttpURLConnection urlConnection = (HttpURLConnection) imageUrl.openConnection();
            // If the server sends no Location header, location is null, new URL(null) throws
            // MalformedURLException, and the method returns null.
            urlConnection.setInstanceFollowRedirects(false);
            String location = urlConnection.getHeaderField("Location");
            urlConnection.disconnect();
            URL redirectUrl = new URL(location);
            url = redirectUrl.toString();
            
            // force secure connections for redirects to the facebook graph
            if (url.startsWith("http://graph.facebook.com")) {
            	url = url.replace("http://graph.facebook.com", "https://graph.facebook.com");
            }
            
            
            HttpURLConnection urlConnection1 = (HttpURLConnection) new URL(url).openConnection();
            urlConnection1.connect();
            stream = urlConnection1.getInputStream();
            bufferedIn = new BufferedInputStream(stream);
        	
        	// The decoder reads the raw connection stream through the skip wrapper, so any skip it
        	// requests is completed even when the network stream stalls.
        	ReliableSkipInputStream filteredIn = new ReliableSkipInputStream(stream);
        	ret = BitmapFactory.decodeStream(filteredIn);
            
            bufferedIn.close();
            stream.close();

        } catch(Throwable t) {
        	getBitmapLogger().log(Level.WARNING, 
        			"Error downloading image: " + t.toString());
        } finally {
            try {
                if (bufferedIn != null) {
                	bufferedIn.close();
                }
                if (stream != null) {
                	stream.close();
                }
            } catch (Throwable t) {
            	getBitmapLogger().log(Level.WARNING, 
            			"cannot close streams of image from server : ", t);
            } 
            
            
        }
		return ret;
	}

	public static Logger getBitmapLogger() {
		// The logger is created once and cached, so its level is matched to App.getLogLevel() only
		// on first use, unlike LoggingBase.getLogger.
		if (logger == null) {
			logger = Logger.getLogger(BitmapDownloader.class.getSimpleName()
					+ ":zalsavan");
			if (logger.getLevel() != App.getLogLevel()) {
				logger.setLevel(App.getLogLevel());
			}
		}
		return logger;
	}
	
	
}
