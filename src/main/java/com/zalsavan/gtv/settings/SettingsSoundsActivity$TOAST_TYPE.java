package com.zalsavan.gtv.settings;

import android.widget.Toast;

/**
 * Alert text durations. Each id is also the position in the duration spinner.
 */
public enum SettingsSoundsActivity$TOAST_TYPE
{
    NONE(0), SHORT(1), LONG(2), DOUBLE_LONG(3), TRIPLE_LONG(4);

    private final int id;

    SettingsSoundsActivity$TOAST_TYPE(int id)
    {
        this.id = id;
    }

    public int getId()
    {
        return id;
    }

    /**
     * Only SHORT maps to LENGTH_SHORT; every other value, including NONE, gets LENGTH_LONG.
     */
    public int getDurationCode()
    {
        if (this == SHORT)
            return Toast.LENGTH_SHORT;
        else
            return Toast.LENGTH_LONG;
    }

    public static SettingsSoundsActivity$TOAST_TYPE fromCode(int code)
    {
        for(SettingsSoundsActivity$TOAST_TYPE type:values())
        {
            if (code == type.id)
                return type;
        }

        // Unknown codes fall back to LONG.
        return LONG;
    }
}
