/*
 * JSON-backed model of an online resource offering typed access to its category, launch type, text
 * fields, url and image url. The integer launch type maps to a web or app mode. launchUrl parses
 * the stored url and asks the app whether it can handle it.
 */
package com.zalsavan.gtv.data;

import android.net.Uri;

import com.zalsavan.gtv.App;

import java.util.logging.Level;

import org.json.JSONObject;

import unnamed.JsonModel;

public class OnlineResource extends JsonModel {

    public OnlineResource(JSONObject json) {
        super(json);
    }

    /**
     * Returns null when the "category" key is absent or cannot be read, so callers must handle a
     * missing category.
     */
    public Integer getCategory() {
        try {
            if (hasKey("category")) {
                return getInt2("category");
            }
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "Cannot handle: ", t);
        }
        return null;
    }

    public int getLaunchType() {
        return getInt2("launch_type");
    }

    public LAUNCH_TYPE getLaunchMode() {
        return LAUNCH_TYPE.fromId(getLaunchType());
    }

    public String getTitle() {
        return getString2("title");
    }

    public String getFineprint() {
        return getString2("fineprint");
    }

    public String getShortFineprint() {
        return getString2("short_fineprint");
    }

    public String getUrl() {
        return getString2("url");
    }

    public String getDescription() {
        return getString2("description").trim();
    }

    public String getLabel() {
        return getString2("label");
    }

    public String getImageUrl() {
        return getString2("image_url");
    }

    /**
     * The result is whatever canHandleUri reports. It is false when parsing throws, and any false
     * result is also logged at info level.
     */
    public boolean launchUrl(App app) {
        boolean success = false;
        String url = getUrl();
        try {
            success = app.canHandleUri(Uri.parse(url));
        }  catch (Throwable t) {
            getLogger().severe("cannot parse uri from url: " + url);
        }
        if (!success) {
            getLogger().info("no app installed to view url: " + url);
        }
        return success;
    }

    @Override
    public String toString() {
        return "online res: " + getUrl() + " title: " + getTitle() + " catId: " + getCategory();
    }

    public String getName() {
        return getString2("name");
    }

    /**
     * The short fineprint is preferred, with a fallback to the full fineprint when it is empty;
     * whichever is chosen is trimmed.
     */
    public String getFootnote() {
        String str = getShortFineprint();
        if (str.length() == 0) {
            str = getFineprint();
        }
        return str.trim();
    }

    public enum LAUNCH_TYPE {
        LAUNCH_TYPE_WEB(0),
        LAUNCH_TYPE_APP(1);

        LAUNCH_TYPE(int val) {
            mType = val;
        }
        private int mType;
        /**
         * Only value 1 maps to APP; every other value, including unknown codes, maps to WEB.
         */
        public static LAUNCH_TYPE fromId(int val) {
            return val == LAUNCH_TYPE_APP.mType ? LAUNCH_TYPE_APP : LAUNCH_TYPE_WEB;
        }
    }

}
