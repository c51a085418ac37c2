/*
 * A TV subscription backed by JSON with an id, name, zip code, provider id and name, TV type and
 * an optional device. The device is kept in device_id as a TvDevice's serialized JSON and is
 * parsed again on each getDevice call. The description and label methods build on that call. The
 * provider checks classify the subscription by provider id prefixes and by TV type.
 */
package unnamed;

import java.util.logging.Level;

import org.json.JSONObject;

public class TvSubscription extends JsonModel implements Comparable
{
    @Override
    public int compareTo(Object o)
    {
        return compareName((TvSubscription)o);
    }

    public TvSubscription(final JSONObject json)
    {
        super(json);
    }

    /**
     * The superclass gets null, and the built object is installed afterwards with setJson. A null
     * id throws inside the try before any key is put, so the error is logged and an empty JSON
     * object is installed.
     */
    public TvSubscription(final Integer id, final String name, final String zipCode, final String ctvProid, final String proName, final String ctvType)
    {
        super(null);
        JSONObject json = new JSONObject();
        try
        {
            json.put("id", id.intValue());
            json.put("name", name);
            json.put("zipcode", zipCode);
            json.put("provider_id", ctvProid);
            json.put("provider_name", proName);
            json.put("ctv_type", ctvType);
        }
        catch (Throwable t)
        {
            getLogger().log(Level.SEVERE, "problem: ", t);
        }
        setJson(json);
    }

    public Integer getId()
    {
        return getInt2("id");
    }

    public String getName()
    {
        return getString2("name");
    }

    public void setName(String name)
    {
        setString2("name", name);
    }

    public String getZipcode()
    {
        return getString2("zipcode");
    }

    public void setZipcode(String zipcode)
    {
        setString2("zipcode", zipcode);
    }

    public String getProviderId()
    {
        return getString2("provider_id");
    }

    public void setProviderId(String ctvProviderId)
    {
        setString2("provider_id", ctvProviderId);
    }

    public String getProviderName()
    {
        return getString2("provider_name");
    }

    public void setProviderName(String providerName)
    {
        setString2("provider_name", providerName);
    }

    /**
     * Either name being null gives 0.
     */
    public int compareName(TvSubscription sub)
    {
        return getName() != null && sub.getName() != null ? getName().compareTo(sub.getName()) : 0;
    }

    /**
     * True when the provider id is non-empty and either the TV type is exactly dish or the
     * provider id starts with DISH or ECHOST. Example: provider id DISH123 gives true with any
     * type, while an empty provider id gives false whatever the type.
     */
    public boolean isDish()
    {
        String providerId = getProviderId();
        String ctvType = getCtvType();
        boolean res = providerId.length() > 0 && ctvType.equals("dish");
        return res || providerId.length() > 0 && (providerId.startsWith("DISH") || providerId.startsWith("ECHOST"));
    }

    /**
     * Unknown means the provider id is exactly -1.
     */
    public boolean isProviderUnknown()
    {
        return getProviderId().compareTo("-1") == 0;
    }

    /**
     * A null device or the -2 placeholder removes the stored device and device name. Any other
     * device, including the -1 placeholder, is stored as its full JSON text, the same string that
     * getDevice parses back.
     */
    public void setDevice(final TvDevice device)
    {
        if(device == null || "-2".equals(device.getDeviceId()))
        {
            clearDevice();
        }
        else
        {
            setString2("device_id", device.getJson().toString());
        }
    }

    public String getDeviceId()
    {
        return getString2("device_id");
    }

    /**
     * A stored device_name takes precedence. Otherwise the description is the parsed device's name
     * with its wifi appended when non-empty, so Den with wifi home gives Den, wifi: home. Without
     * a device, the empty name is returned.
     */
    public String getDeviceDescription()
    {
        String unspecifiedOrName = getString2("device_name");

        if(unspecifiedOrName.length() == 0)
        {
            TvDevice device = getDevice();

            if (device != null)
            {
                unspecifiedOrName += device.toString();

                String wifiName = getDeviceWifi();
                if (wifiName.length() > 0) unspecifiedOrName += ", wifi: " + wifiName;
            }
        }

        return unspecifiedOrName;
    }

    /**
     * Parses device_id again through getDevice, so the wifi comes from the stored device text.
     */
    private String getDeviceWifi()
    {
        TvDevice device = getDevice();
        return device != null? device.getString2("wifi") : "";
    }

    /**
     * Example: provider name Cable with description Den, wifi: home gives Cable, device: Den,
     * wifi: home; an empty description leaves only the provider name.
     */
    public String getDisplayLabel()
    {
        StringBuilder builder = new StringBuilder(getProviderName());
        final String devDescription = getDeviceDescription();

        if(devDescription != null && devDescription.length() > 0)
        {
            builder.append(", device: ").append(devDescription);
        }

        return builder.toString();
    }

    public String getCtvType()
    {
        return getString2("ctv_type");
    }

    public void setCtvType(final String ctvType)
    {
        setString2("ctv_type", ctvType);
    }

    /**
     * Checks only that device_id is non-empty; the text may still fail to parse in getDevice.
     */
    public boolean hasDevice()
    {
        return getDeviceId().length() > 0;
    }

    /**
     * Returns null when device_id is empty or is not valid JSON; a parse error is logged.
     */
    public TvDevice getDevice()
    {
        TvDevice dev = null;

        String devId = getDeviceId();

        if (devId.length() != 0)
        {
            try
            {
                dev = new TvDevice(new JSONObject(devId));
            }
            catch (Throwable t)
            {
                getLogger().log(Level.SEVERE, "problem creating tv device: ", t);
            }
        }

        return dev;
    }

    /**
     * Removes both the device text and any device name, so neither a device nor a device name
     * remains.
     */
    public void clearDevice()
    {
        try
        {
            getJson().remove("device_id");
            getJson().remove("device_name");
        }
        catch (Throwable t)
        {
            getLogger().log(Level.SEVERE, "problem: ", t);
        }
    }

    public boolean hasCtvType()
    {
        String ctvType = getCtvType();
        return ctvType != null && ctvType.length() > 0;
    }

    /**
     * Also true when the TV type starts with directv; this is checked only when the provider id
     * prefix does not match.
     */
    public boolean isDirectv()
    {
        boolean res = false;

        final String providerId = getProviderId();
        // DirecTV provider ids start with "DITV"
        res = providerId != null && providerId.startsWith("DITV");

        if(!res)
        {
            String ctvType = getCtvType();
            res = ctvType != null && ctvType.startsWith("directv");
        }

        return res;
    }
}
