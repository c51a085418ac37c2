package com.zalsavan.tv;

// Stand-in for the maker's set-top-box library, which finds, pairs with, tunes and records on TV
// receivers on the home network. A receiver is a device, so this answers as one box on the
// network, whose name, id and pairing code are read from the properties file that the system
// property settopbox.file names (stubs/settopbox.properties, given in the pom). Discovery finds
// that box (the app only asks with wifi on); pairing accepts only its code; once paired, channel
// changes and recordings on it succeed. The box keeps its state (paired, the last channel, the
// recordings asked of it) in settopbox-<id>.json in the files directory it is given, where a run
// can read it back. A request for another box gets code 63 ("No receiver found on this
// network"), a wrong code or an unpaired box code 0. Nothing needs loading, so the library always
// loads.

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TVDeviceManager {

    private static final int OK = 1;
    private static final int REFUSED = 0;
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
    public String discoverDevices(String type) throws JSONException, IOException {
        Properties box = box();
        logger.info(type + " receiver on the network: " + box.getProperty("name"));
        JSONObject device = new JSONObject();
        device.put("id", box.getProperty("id"));
        device.put("name", box.getProperty("name"));
        device.put("auth_type", "pairing");
        return ok().put("dev_list", new JSONArray().put(device)).toString();
    }

    /** the box shows its pairing code on the TV */
    public String startPairing(String pairingRequest) throws JSONException, IOException {
        Properties box = box();
        if (otherBox(box, new JSONObject(pairingRequest))) {
            return noReceiver().toString();
        }
        logger.info(box.getProperty("name") + " shows its pairing code on the TV");
        return ok().toString();
    }

    /** pairs with the box when the request's "pin" is the box's code */
    public String finishPairing(String device) throws JSONException, IOException {
        Properties box = box();
        JSONObject request = new JSONObject(device);
        if (otherBox(box, request)) {
            return noReceiver().toString();
        }
        if (!box.getProperty("code").equals(request.optString("pin"))) {
            return answer(REFUSED, "Wrong pairing code; please type the code shown on your TV").toString();
        }
        JSONObject state = state(box);
        state.put("paired", true);
        save(box, state);
        return ok().toString();
    }

    public String changeChannel(String channelRequest) throws JSONException, IOException {
        Properties box = box();
        JSONObject request = new JSONObject(channelRequest);
        JSONObject state = state(box);
        JSONObject refused = refusal(box, request, state);
        if (refused != null) {
            return refused.toString();
        }
        state.put("channel", request.getString("channel"));
        save(box, state);
        return ok().toString();
    }

    /** records the request's channel from its start_time (0: now) for its duration in seconds */
    public String recordChannel(String recordRequest) throws JSONException, IOException {
        Properties box = box();
        JSONObject request = new JSONObject(recordRequest);
        JSONObject state = state(box);
        JSONObject refused = refusal(box, request, state);
        if (refused != null) {
            return refused.toString();
        }
        JSONObject recording = new JSONObject();
        for (String key : new String[] {"channel", "start_time", "duration", "min_late"}) {
            recording.put(key, request.get(key));
        }
        JSONArray recordings = state.optJSONArray("recordings");
        state.put("recordings", (recordings == null ? new JSONArray() : recordings).put(recording));
        save(box, state);
        return ok().toString();
    }

    /** the receiver's channels */
    public List<String> getChannels(String deviceId) {
        return new ArrayList<String>();
    }

    /** the box's name, id and code */
    private static Properties box() throws IOException {
        Properties box = new Properties();
        try (Reader in = new InputStreamReader(new FileInputStream(System.getProperty("settopbox.file")), StandardCharsets.UTF_8)) {
            box.load(in);
        }
        return box;
    }

    private File stateFile(Properties box) {
        return new File(storageDir, "settopbox-" + box.getProperty("id") + ".json");
    }

    private JSONObject state(Properties box) throws IOException, JSONException {
        File file = stateFile(box);
        return file.exists() ? new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)) : new JSONObject();
    }

    private void save(Properties box, JSONObject state) throws IOException {
        Files.write(stateFile(box).toPath(), state.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** the answer to a request for another box, or for this one unpaired; null for this box paired */
    private static JSONObject refusal(Properties box, JSONObject request, JSONObject state) throws JSONException {
        if (otherBox(box, request)) {
            return noReceiver();
        }
        if (!state.optBoolean("paired")) {
            return answer(REFUSED, box.getProperty("name") + " is not paired; please pair it again in TV Info");
        }
        return null;
    }

    private static boolean otherBox(Properties box, JSONObject request) {
        return !box.getProperty("id").equals(request.optString("id"));
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("code", OK);
    }

    private static JSONObject noReceiver() throws JSONException {
        return answer(NO_RECEIVER, "No receiver found on this network");
    }

    private static JSONObject answer(int code, String message) throws JSONException {
        JSONObject result = new JSONObject();
        result.put("code", code);
        result.put("message", message);
        return result;
    }
}
