package com.zalsavan.tv;

// Stand-in for the maker's set-top-box library, which finds, pairs with and tunes TV receivers on
// the home network. A receiver is a device and none can be reached from here: discovery finds
// none (code 63), and pairing, channel changes and recordings answer with the same code and a
// message. Nothing needs loading, so the library always loads; storage is read from the files
// directory it is given.

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class TVDeviceManager {

    private static final int NO_RECEIVER = 63;

    private final File storageDir;
    private final Logger logger;

    public TVDeviceManager(File storageDir, Logger logger, String webHost) {
        this.storageDir = storageDir;
        this.logger = logger;
    }

    public boolean initialize() {
        return true;
    }

    public boolean loadLibraries() {
        return true;
    }

    public boolean loadLibraries(boolean reload) {
        return true;
    }

    /** free bytes in the files directory */
    public long getAvailableStorage() {
        return storageDir.getUsableSpace();
    }

    public long getFreeSpaceKb() {
        return storageDir.getUsableSpace() / 1024;
    }

    public String getCertsDirectory() {
        return new File(storageDir, "certs").getAbsolutePath();
    }

    /** the devices of the type found on the network, as {"code":1,"dev_list":[...]} */
    public String discoverDevices(String type) throws JSONException {
        logger.info("no " + type + " receiver on the network");
        return noReceiver();
    }

    public String startPairing(String pairingRequest) throws JSONException {
        return noReceiver();
    }

    public String finishPairing(String device) throws JSONException {
        return noReceiver();
    }

    public String changeChannel(String channelRequest) throws JSONException {
        return noReceiver();
    }

    public String recordChannel(String recordRequest) throws JSONException {
        return noReceiver();
    }

    /** the receiver's channels */
    public List<String> getChannels(String deviceId) {
        return new ArrayList<String>();
    }

    private String noReceiver() throws JSONException {
        JSONObject result = new JSONObject();
        result.put("code", NO_RECEIVER);
        result.put("message", "No receiver found on this network");
        return result.toString();
    }
}
