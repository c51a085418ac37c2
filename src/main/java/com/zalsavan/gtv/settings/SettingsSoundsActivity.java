/*
 * Shows and stores the alert sound, vibration and alert-text duration settings. doCreate picks a
 * layout path by API level: from 26 a single button passes clicks to
 * ChangeSoundSettingsClickListener, and below 26 the sound and vibration pickers are built; the
 * duration spinner is built on both paths. Spinner positions equal the codes of the nested
 * VIB_TYPE and TOAST_TYPE enums, so the app's stored choice selects the matching row. A picked
 * sound comes back through onActivityResult and is saved as a URI string. getSoundTitle turns that
 * string into a readable title for the one-row sound spinner.
 */
package com.zalsavan.gtv.settings;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.zalsavan.gtv.activity.AbstractSettings;
import com.zalsavan.gtv.view.FakeSpinDropView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import unnamed.ChangeSoundSettingsClickListener;
import unnamed.DuplicateSelectionFilter;
import unnamed.LayoutResources;
import unnamed.LoggingBase;
import unnamed.SoundPickerClickListener;
import unnamed.StringResources;
import unnamed.ToastDurationSelectedListener;
import unnamed.VibrationSelectedListener;
import unnamed.ViewIds;
import android.widget.Toast;

public class SettingsSoundsActivity extends AbstractSettings
{
    /**
     * Assigned only in setupSoundPicker, which runs only below API 26, so it stays null on newer
     * devices.
     */
    private Spinner soundSpinner;
    /**
     * Assigned by isServiceRequested, which doCreate calls on every API level; onResume uses it to
     * place focus.
     */
    private Spinner toastSpinner;

    public SettingsSoundsActivity()
    {
        super("Alert Sounds");
    }

    @Override
    public void doCreate(Bundle savedInstanceState)
    {
        setContentView(LayoutResources.settings_sounds_layout);

        // In alert-text-only mode the screen is retitled for duration, and the sound and vibration
        // controls are hidden or disabled further down.
        if(getApp().isAlertTextOnly())
        {
            setTitle("Alert Text Duration");
        }

        final Button customizeSoundAndVibrationButton = (Button) findViewById(ViewIds.change_sound_and_vibration_settings_button);
        final LinearLayout soundAndVibrationContainer = (LinearLayout) findViewById(ViewIds.sound_and_vibration_container);

        // From API 26 the in-screen sound and vibration pickers are never built, and the button's
        // clicks go to ChangeSoundSettingsClickListener instead.
        if (Build.VERSION.SDK_INT >= 26)
        {
            customizeSoundAndVibrationButton.setVisibility(View.VISIBLE);
            soundAndVibrationContainer.setVisibility(View.GONE);
            customizeSoundAndVibrationButton.setOnClickListener(new ChangeSoundSettingsClickListener(this));
        }
        else
        {
            customizeSoundAndVibrationButton.setVisibility(View.GONE);
            soundAndVibrationContainer.setVisibility(View.VISIBLE);
            setupSoundPicker();
            setupVibrationPicker();
        }

        // Called after either branch, so doCreate never leaves toastSpinner unassigned.
        isServiceRequested();
    }


    private void setupSoundPicker()
    {
        soundSpinner = (FakeSpinDropView) findViewById(ViewIds.select_sound);
        if(getApp().isAlertTextOnly())
        {
            soundSpinner.setVisibility(View.GONE);
            findViewById(ViewIds.sound_label).setVisibility(View.GONE);
        }
        else
        {
            // Must follow the soundSpinner assignment above, because it fills that spinner with a
            // one-row adapter holding the current sound title.
            getSmsLinkText();
            soundSpinner.setOnClickListener(new SoundPickerClickListener(this, null));
            expandWidthByDevice(soundSpinner);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if(getApp().isAlertTextOnly())
        {
            // Focus moves only when nothing else holds it, so a control the user has focused is
            // not taken over on resume.
            if(getCurrentFocus() == null)
            {
                toastSpinner.requestFocus();
            }
        }

        getApp().trackPageView("/prefs/sounds");
    }


    private void setupVibrationPicker()
    {
        Spinner vibSpinner = (Spinner)findViewById(ViewIds.select_vib);

        if(getApp().isAlertTextOnly())
        {
            vibSpinner.setVisibility(View.GONE);
            findViewById(ViewIds.vib_label).setVisibility(View.GONE);
        }

        // Entries are in code order: the position of each label equals the VIB_TYPE code it stands
        // for, e.g. position 4 is ONE_SHORT_ONE_LONG.
        ArrayList<String> arr = new ArrayList<>();
        arr.add(getResources().getString(StringResources.system_vib));
        arr.add(getResources().getString(StringResources.no_vib));
        arr.add(getResources().getString(StringResources.one_short));
        arr.add(getResources().getString(StringResources.one_long));
        arr.add(getResources().getString(StringResources.one_short_one_long));
        arr.add(getResources().getString(StringResources.one_long_one_short));
        arr.add(getResources().getString(StringResources.two_short));
        arr.add(getResources().getString(StringResources.two_long));

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, LayoutResources.simple_list_item, ViewIds.text, arr);
        vibSpinner.setAdapter(adapter);

        SettingsSoundsActivity.VIB_TYPE vibChoice = getApp().getVibrationType();
        if(getApp().isAlertTextOnly())
        {
            // In alert-text-only mode the system vibration entry is dropped and the spinner is
            // disabled, with no selection listener or stored selection applied.
            arr.remove(0);
            vibSpinner.setEnabled(false);
            vibSpinner.setFocusable(false);
        }
        else
        {
            // The listener pair is given the stored code, and that same code becomes the selected
            // position.
            vibSpinner.setOnItemSelectedListener(new DuplicateSelectionFilter(new VibrationSelectedListener(this, null),
                    vibChoice.getCode()));
            vibSpinner.setSelection(vibChoice.getCode());
        }
        expandWidthByDevice(vibSpinner);
    }

    /**
     * Sets up the spinner that chooses how long alert texts are shown.
     */
    private void isServiceRequested()
    {
        toastSpinner = (Spinner) findViewById(ViewIds.select_toast);

        // Labels follow TOAST_TYPE ids 0 to 4, so setSelection(toastChoice.getId()) selects the
        // stored duration; e.g. DOUBLE_LONG has id 3, the fourth row.
        ArrayList<String> arr = new ArrayList<>();
        arr.add("None");
        arr.add("Short (2 seconds)");
        arr.add("Long (3.5 seconds)");
        arr.add("Double Long");
        arr.add("Triple Long");

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, LayoutResources.simple_list_item, ViewIds.text, arr);
        toastSpinner.setAdapter(adapter);

        SettingsSoundsActivity.TOAST_TYPE toastChoice = getApp().getToastType();
        toastSpinner.setOnItemSelectedListener(new DuplicateSelectionFilter(new ToastDurationSelectedListener(this, null), toastChoice.getId()));
        toastSpinner.setSelection(toastChoice.getId());
        expandWidthByDevice(toastSpinner);
        if(getApp().isAlertTextOnly())
        {
            toastSpinner.requestFocus();
        }
    }

    /**
     * Sets the sound label to show the current sound.
     */
    private void getSmsLinkText()
    {
        // Any failure, including one from the title lookup, is logged and leaves the spinner's
        // previous adapter in place.
        try
        {
            List<String> arr = new ArrayList<>();

            if(getApp().isAlertTextOnly())
            {
                arr.add("No Sound");
                soundSpinner.setEnabled(false);
                soundSpinner.setFocusable(false);
            }
            else
            {
                // Outside alert-text-only mode the single row is the readable title of the stored
                // sound URI.
                String soundUriStr = getApp().getSoundUri();
                String fileName = getSoundTitle(soundUriStr, getContentResolver());
                arr.add(fileName);
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, LayoutResources.simple_list_item, ViewIds.text, arr);
            soundSpinner.setAdapter(adapter);
        }
        catch(Throwable t)
        {
            getLogger().log(Level.SEVERE, "problem setting sound label: ", t);
        }
    }


    /**
     * Returns "System Default Sound" for a null URI or the system notification sound URI, and "No
     * Sound" for an empty string. Any other URI gets a title looked up through the content
     * resolver. Lookup failures never propagate: the result falls back to the last path segment,
     * or to "(untitled sound)" if the failure came before that segment was computed.
     */
    public static String getSoundTitle(String soundUriStr, ContentResolver cr)
    {
        String fileName = "(untitled sound)";

        try
        {
            if(soundUriStr != null)
            {
                if (soundUriStr.equals("content://settings/system/notification_sound"))
                {
                    return "System Default Sound";
                }
                else if ("".equals(soundUriStr))
                {
                    return "No Sound";
                }
                else
                {
                    Uri soundUri = Uri.parse(soundUriStr);

                    String uriPath = soundUri.getPath();

                    // Fallback name: the last segment of the uri path
                    String lastSegment;
                    if(uriPath != null)
                    {
                        // split drops trailing empty pieces, so a path such as /media/audio/
                        // yields audio as the fallback.
                        String[] uriPathSegments = uriPath.split("/");
                        lastSegment = uriPathSegments[uriPathSegments.length - 1];
                    }
                    else
                    {
                        lastSegment = "(untitled sound)";
                    }

                    Cursor cursor = null;
                    try
                    {
                        // DATA comes first so getString(0) reads the file path; TITLE and
                        // DISPLAY_NAME are looked up by name below.
                        String[] proj = { MediaStore.Audio.Media.DATA,
                                MediaStore.Audio.Media.TITLE,
                                MediaStore.Audio.Media.DISPLAY_NAME};

                        LoggingBase.getStaticLogger(SettingsSoundsActivity.class).info("going to parse ringtone uri: " + soundUriStr);

                        cursor = cr.query(soundUri, proj, null, null, null);

                        if(cursor != null && cursor.moveToFirst())
                        {
                            String audioPath = cursor.getString(0);
                            // Titles are used only when the file at DATA exists; a missing file,
                            // an empty cursor or a null cursor all give the last path segment.
                            if(new File(audioPath).exists())
                            {
                                // A column missing from the cursor makes getColumnIndex return -1,
                                // which falls through; an empty or null TITLE tries DISPLAY_NAME,
                                // then the path segment.
                                int ix = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
                                if(ix > 0)
                                {
                                    fileName = cursor.getString(ix);
                                }
                                else
                                {
                                    fileName = null;
                                }
                                if(fileName == null || fileName.length() <= 0)
                                {
                                    ix = cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
                                    if(ix > 0 )
                                    {
                                        fileName = cursor.getString(ix);
                                    }
                                    else
                                    {
                                        fileName = null;
                                    }
                                    if(fileName == null || fileName.length() <= 0)
                                    {
                                        fileName = lastSegment;
                                    }
                                }
                            }
                            else
                            {
                                fileName = lastSegment;
                            }
                        }
                        else
                        {
                            fileName = lastSegment;
                        }
                    }
                    catch(SecurityException se)
                    {
                        // Both handlers store the fallback before rethrowing, so the outer catch
                        // returns the path segment rather than the initial default.
                        fileName = lastSegment;
                        throw se;
                    }
                    catch(Throwable t)
                    {
                        fileName = lastSegment;
                        throw t;
                    }
                    finally
                    {
                        // Closing in finally releases the cursor both on success and on the
                        // rethrown paths.
                        if (cursor != null)
                        {
                            cursor.close();
                        }
                    }
                }
            }
            else
            {
                return "System Default Sound";
            }
        }
        catch(SecurityException se)
        {
            // Permission failures are logged only as a warning, and the fallback held in fileName
            // is returned.
            LoggingBase.getStaticLogger(SettingsSoundsActivity.class).warning("security problem naming sound; using 'untitled' instead for: " + soundUriStr);
        }
        catch(Throwable t)
        {
            // The message is joined with the cause's message. For example, a null message with a
            // cause of "bad column" gives "bad column", which contains "column" and so is not
            // logged as severe. Either way the fallback in fileName is returned.
            String msg = t.getMessage();
            if(t.getCause() != null)
            {
                if(msg == null)
                {
                    msg = t.getCause().getMessage();
                }
                else
                {
                    msg += " " + t.getCause().getMessage();
                }
            }

            if(msg == null || !msg.contains("column"))
            {
                LoggingBase.getStaticLogger(SettingsSoundsActivity.class).log(Level.SEVERE, "problem naming sound: ", t);
            }
        }

        return fileName;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only a successful result with request code 352 is handled; any other result leaves the
        // stored sound unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 352)
        {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

            // A null picked URI is stored as an empty string, which getSoundTitle later shows as
            // "No Sound".
            if (uri == null)
            {
                getApp().setSoundUri("");
            }
            else
            {
                getLogger().info("selected sound: " + uri.toString());
                getApp().setSoundUri(uri.toString());
            }

            // Refreshes the spinner row so it shows the title of the newly stored URI.
            getSmsLinkText();
        }
    }

    @Override protected String getSettingsTitle()
    {
        return "#014";
    }

    /**
     * Each code equals the position of the matching label in setupVibrationPicker's list, and the
     * stored setting is read back as one of these values. USE_DEFAULT carries a null pattern and
     * NO_VIB an empty one.
     */
    public enum VIB_TYPE
    {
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

        VIB_TYPE(int code, long[] pattern)
        {
            this.code = code;
            this.pattern = pattern;
        }

        public int getCode()
        {
            return code;
        }

        public long[] getPattern()
        {
            return pattern;
        }

        /**
         * Linear search over all values; an unknown code such as 9 maps to USE_DEFAULT.
         */
        public static VIB_TYPE fromCode(int code)
        {
            for(VIB_TYPE type:values())
            {
                if (code == type.getCode())
                    return type;
            }

            return USE_DEFAULT;
        }
    }

    /**
     * Ids match the row order of the duration spinner built in isServiceRequested.
     */
    public enum TOAST_TYPE
    {
        NONE(0), SHORT(1), LONG(2), DOUBLE_LONG(3), TRIPLE_LONG(4);

        private final int id;

        TOAST_TYPE(int id)
        {
            this.id = id;
        }

        public int getId()
        {
            return id;
        }

        /**
         * Only SHORT maps to Toast.LENGTH_SHORT; NONE, LONG, DOUBLE_LONG and TRIPLE_LONG all
         * return Toast.LENGTH_LONG.
         */
        public int getDurationCode()
        {
            if (this == SHORT)
                return Toast.LENGTH_SHORT;
            else
                return Toast.LENGTH_LONG;
        }

        /**
         * An unknown id maps to LONG, whereas VIB_TYPE falls back to its first constant.
         */
        public static TOAST_TYPE fromCode(int code)
        {
            for(TOAST_TYPE type:values())
            {
                if (code == type.id)
                    return type;
            }

            return LONG;
        }
    }
}
