/*
 * Runs a channel-change request for a TV device in the background and delivers either the
 * resulting JSON string or a Throwable through StatefulLoader's LoaderResult. loadResult builds a
 * TVDeviceManager over the storage directory and requires loadLibraries to succeed. It then merges
 * the chosen channel into the device's JSON and passes the result to changeChannel. A library-load
 * failure produces a JSON object with code -1 and a message rather than an exception.
 */
package unnamed;

import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.util.ServerChoice;
import com.zalsavan.gtv.util.loader.StatefulLoader;
import com.zalsavan.tv.TVDeviceManager;

import java.io.File;
import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

//======================================================================================================================
public class ChannelChangeLoader extends StatefulLoader<String>
{
    private final String channel;
    private final TvDevice request;
    private File storageDir;

    //------------------------------------------------------------------------------------------------------------------
    ChannelChangeLoader(final AbstractActivity _activity, final TvDevice _request, final String _channel, final File _storageDir)
    {
        super(_activity);
        this.request = _request;
        channel = _channel;
        storageDir = _storageDir;
    }

    @Override
    public LoaderResult<String, Throwable> loadResult()
    {
        try
        {
            // A new manager is built on every call, so no manager state carries over between
            // loads.
            final TVDeviceManager dlm = new TVDeviceManager(this.storageDir, getLogger(), ServerChoice.getWebHost());
            if (!dlm.loadLibraries())
            {
                // When getFreeSpaceKb reports less than 100, the failure is described as full
                // storage; any other load failure is described as a connection problem.
                final String msg = dlm.getFreeSpaceKb() < 100 ? "Internal storage is full; please reduce stored apps and files" : "Cannot connect. Please try again later.";
                return new LoaderResult<String, Throwable>(errorJson(-1, msg));
            }
            
            // The device's JSON is copied and its channel key is added or replaced, so
            // changeChannel receives both the device fields and the target channel.
            JSONObject jo = new JSONObject(this.request.toJsonString());
            jo.put("channel", this.channel);

            this.getLogger().info("calling changeChannel: " + jo);
            String channelChangeResultJson = dlm.changeChannel(jo.toString());
            return new LoaderResult<String, Throwable>(channelChangeResultJson);
        }
        catch (final Throwable t)
        {
            // Any failure here, including JSON parsing, is logged and returned as the error side
            // of the result, so nothing propagates to the loader's caller.
            getLogger().log(Level.SEVERE, "problem: ", t);
            return new LoaderResult<String, Throwable>(t);
        }
    }

    /**
     * Builds the two-key error object, for example {"code":-1,"message":"Cannot connect. Please
     * try again later."} for a non-storage load failure.
     */
    private String errorJson(int code, String statusMsg) throws JSONException
    {
        JSONObject result = new JSONObject();
        result.put("code", code);
        result.put("message", statusMsg);
        return result.toString();
    }
    
    public String getChannel()
    {
        return this.channel;
    }
    
    public TvDevice getRequest()
    {
        return this.request;
    }
}
