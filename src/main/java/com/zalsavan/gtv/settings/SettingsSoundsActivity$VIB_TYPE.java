package com.zalsavan.gtv.settings;

/**
 * Vibration choices. Each code is also the position in the vibration spinner.
 */
public enum SettingsSoundsActivity$VIB_TYPE
{
    /**
     * Patterns are in milliseconds: a delay first, then alternating on and off times. For example,
     * ONE_SHORT_ONE_LONG buzzes 100, pauses 200 and buzzes 300, for 600 in total. USE_DEFAULT has
     * a null pattern and NO_VIB an empty one.
     */
    USE_DEFAULT(0, null),
    NO_VIB(1, new long[]{}),
    ONE_SHORT(2, new long[]{0L, 100L}),
    ONE_LONG(3, new long[]{0L, 300L}),
    ONE_SHORT_ONE_LONG(4, new long[]{0L, 100L, 200L, 300L}),
    ONE_LONG_ONE_SHORT(5, new long[]{0L, 300L, 200L, 100L}),
    TWO_SHORT(6, new long[]{0L, 100L, 200L, 100L}),
    TWO_LONG(7, new long[]{0L, 300L, 200L, 300L});

    private final int code;
    private final long[] pattern;

    SettingsSoundsActivity$VIB_TYPE(int code, long[] pattern)
    {
        this.code = code;
        this.pattern = pattern;
    }

    public int getCode()
    {
        return code;
    }

    /**
     * Returns the enum's own array, so any change made by a caller persists for every later user.
     */
    public long[] getPattern()
    {
        return pattern;
    }

    public static SettingsSoundsActivity$VIB_TYPE fromCode(int code)
    {
        for(SettingsSoundsActivity$VIB_TYPE type:values())
        {
            if (code == type.getCode())
                return type;
        }

        // Unknown codes fall back to USE_DEFAULT.
        return USE_DEFAULT;
    }
}
