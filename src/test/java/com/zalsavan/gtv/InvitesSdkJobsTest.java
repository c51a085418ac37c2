/*
 * Runs end-to-end jobs against the Talvivel invites SDK, backed by the harness's local server and
 * a fake contacts provider. Each test starts the SDK with the app key and secret through start(),
 * which blocks until the metadata callback fires. It then checks what the SDK stored (the configs
 * file), sent (SMS through the shadow SmsManager, email and event records on the server) and
 * returned (metadata, activity result, share URLs). The contacts provider and the SmsManager state
 * are rebuilt before every test and the provider's database is closed after it, so no test sees
 * another's rows or texts.
 */
package com.zalsavan.gtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.talvivel.android.Talvivel;
import com.talvivel.android.TalvivelAdvanced;
import com.talvivel.android.TalvivelService;
import com.talvivel.android.helpers.Configs;
import com.talvivel.android.invites.ContactsListActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs J75 to J77: the invites SDK's start and configs, inviting contacts, the share URL and tracking. */
public class InvitesSdkJobsTest extends AppHarness {
    /**
     * The pair the SDK is started with; a start with any other secret is expected to get null
     * metadata and store nothing.
     */
    private static final String KEY = "local-app-key", SECRET = "local-secret-key";
    /**
     * The provider instance registered for the current test, kept so its database can be closed
     * afterwards.
     */
    private DeviceContacts contacts;

    /** The device's contacts, as the contacts provider answers the SDK's query on its Data table. */
    public static class DeviceContacts extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, so each provider instance starts empty and
            // nothing reaches disk.
            db = SQLiteDatabase.create(null);
            // The columns are the Data columns the SDK reads; in_visible_group defaults to 1 so
            // every inserted row counts as visible without addContact setting it.
            db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, lookup TEXT, display_name TEXT, display_name_alt TEXT,"
                    + " photo_thumb_uri TEXT, mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT, in_visible_group INTEGER DEFAULT 1)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The URI is ignored: every query, whatever its table or filter URI, runs against the
            // single data table with the SDK's own projection, selection and order.
            return db.query("data", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the given URI; a failed insert returns -1 and that
            // gets appended instead.
            return ContentUris.withAppendedId(uri, db.insert("data", null, values));
        }

        /**
         * Type lookup, deletes and updates are never needed by these jobs, so they answer null or
         * zero rows.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Runs before each test so each one starts on a phone with telephony, an empty contacts table
     * and no SMS recorded.
     */
    @Before
    public void deviceWithContactsAndSms() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        // Registering under the contacts authority routes every resolver call for ContactsContract
        // URIs to DeviceContacts.
        contacts = Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        // a phone with a SIM: the default SmsManager would ask Robolectric's missing SMS service for its subscription
        ReflectionHelpers.setStaticField(SmsManager.class, "DEFAULT_INSTANCE", SmsManager.getSmsManagerForSubscriptionId(1));
        // Without this, a null check on the last SMS could see a text sent by an earlier test.
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
        // a fresh process: the list keeps its first load's count in a static
        ReflectionHelpers.setStaticField(com.talvivel.android.invites.ContactsListFragment.class, "totalCount", -1);
    }

    @After
    public void closeContacts() {
        // The nested class's private field is reachable from the outer class; closing drops the
        // in-memory rows.
        contacts.db.close();
    }

    /**
     * Each call adds one Data row, so one person with a phone and an email takes two calls and
     * shows as two list rows.
     */
    private void addContact(String name, String mimeType, String value, int type) {
        ContentValues v = new ContentValues();
        v.put("display_name", name);
        v.put("display_name_alt", name);
        v.put("mimetype", mimeType);
        v.put("data1", value);
        // data2 holds the phone or email type, stored as text.
        v.put("data2", Integer.toString(type));
        app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, v);
    }

    /** Starts the SDK as a host app does and waits for its metadata. */
    private HashMap<String, Object> start(String secret) {
        // The lambda cannot assign a local, so the metadata goes through a reference.
        AtomicReference<HashMap<String, Object>> meta = new AtomicReference<>();
        // A separate flag is needed because the metadata itself is null after a wrong secret, so
        // null cannot mean "not called yet".
        boolean[] called = {false};
        Talvivel.setAppKeyAndSecretKey(app, KEY, secret, m -> {
            meta.set(m);
            called[0] = true;
        });
        waitFor("the metadata callback", () -> called[0]);
        return meta.get();
    }

    private File configsFile() {
        // Where the SDK keeps the configs it fetched; tests use its existence and modification
        // time.
        return new File(app.getFilesDir(), "Talvivel/Configs.data");
    }

    /**
     * Returns the server's events with this name sent by this device's udid.
     */
    private List<Map<String, Object>> events(String name) {
        List<Map<String, Object>> found = new ArrayList<>();
        // Iterates over a copy, so records the server adds during the loop do not change the list
        // being walked.
        for (Map<String, Object> e : new ArrayList<>(server.getRecords("events")))
            if (name.equals(e.get("name")) && TalvivelService.getInstance().getUdid().equals(e.get("udid")))
                found.add(e);
        return found;
    }

    /**
     * Opens whatever activity the SDK names for invites and waits until the contacts load has
     * filled exactly `rows` list rows.
     */
    private ContactsListActivity openContacts(int rows) {
        ContactsListActivity a = (ContactsListActivity) launch(Talvivel.getInviteActivityClass().asSubclass(Activity.class));
        ListView list = a.getContactsListFragment().getListView();
        waitFor(rows + " contact rows", () -> list.getAdapter().getCount() == rows);
        return a;
    }

    /**
     * Only attached child views are searched, and the child index doubles as the adapter position,
     * which holds while the list is laid out from its top.
     */
    private static int row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (visibleText(list.getChildAt(i)).contains(text))
                return i;
        // The failure message lists everything the list shows, to make a missing row easy to
        // diagnose.
        throw new AssertionError("no row shows " + text + " in\n" + visibleText(list));
    }

    private static void tapRow(ListView list, String text) {
        // A ListView has child views only after layout, so this forces one 4000 pixels tall,
        // enough for the rows these tests tap.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        int i = row(list, text);
        list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
    }

    /**
     * Depth-first search for the first Button whose text matches; performClick returns false when
     * the button has no listener, and the search then goes on.
     */
    private static boolean clickText(View v, String text) {
        if (v instanceof Button && text.contentEquals(((Button) v).getText()))
            return v.performClick();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (clickText(((ViewGroup) v).getChildAt(i), text))
                return true;
        return false;
    }

    /**
     * The invite button's label tracks the selection: "Send invites" with none, "Send 2 invites"
     * with two.
     */
    private static String sendLabel(Activity a) {
        return ((Button) a.findViewById(com.talvivel.android.R.id.talvivel_contacts_list_invite_button)).getText().toString();
    }

    @Test
    public void sdkStartStoresTheServersConfigsHandsOverMetaDataAndReportsTheStart() {
        // The first start yields campaign "local" and the device's own udid.
        HashMap<String, Object> meta = start(SECRET);
        assertEquals("local", meta.get("campaign"));
        assertEquals(TalvivelService.getInstance().getUdid(), meta.get("udid"));
        waitFor("the configs to be stored", () -> configsFile().exists());
        assertEquals("Join me on the sports TV guide: http://web.prod.example/get/", Configs.getInstance().getConfig("invite_sms.body"));
        waitFor("the start events", () -> events("app_on_create").size() == 1);
        // The first start reports one app_on_create and one app_install.
        assertEquals(1, events("app_install").size());

        // a later start reports itself again, but not a second install, and reuses fresh configs
        long stored = configsFile().lastModified();
        // The second start repeats the metadata round trip on the same device.
        start(SECRET);
        waitFor("the second start event", () -> events("app_on_create").size() == 2);
        assertEquals(1, events("app_install").size());
        // An unchanged modification time shows the stored configs were reused, not fetched and
        // rewritten.
        assertEquals(stored, configsFile().lastModified());
    }

    @Test
    public void sdkStartWithAWrongSecretGetsNoMetaDataAndKeepsItsOwnDefaults() {
        // The wrong secret makes the callback fire with null metadata.
        assertNull(start("not-the-secret"));
        // Gives the SDK time to act, so the absence checks below do not pass only because nothing
        // had run yet.
        settle(300);
        assertFalse(configsFile().exists());
        assertTrue(server.getRecords("events").isEmpty());
    }

    @Test
    public void invitesPickedContactsBySmsAndEmailAndReturnsThem() {
        // Four Data rows give four list rows: Ann's phone and email, Carl's email and Dana's
        // phone.
        addContact("Ann Baker", Phone.CONTENT_ITEM_TYPE, "5550100", Phone.TYPE_MOBILE);
        addContact("Ann Baker", Email.CONTENT_ITEM_TYPE, "ann@example.com", Email.TYPE_HOME);
        addContact("Carl Diaz", Email.CONTENT_ITEM_TYPE, "carl@example.com", Email.TYPE_WORK);
        addContact("Dana Evans", Phone.CONTENT_ITEM_TYPE, "5550101", Phone.TYPE_HOME);
        start(SECRET);
        waitFor("the configs", () -> configsFile().exists());
        Talvivel.setUserEmailAndName("zed@example.com", "Zed");

        ContactsListActivity a = openContacts(4);
        ListView list = a.getContactsListFragment().getListView();
        assertEquals("Send invites", sendLabel(a));
        ((EditText) a.findViewById(com.talvivel.android.R.id.talvivel_contacts_list_searchtextbox)).setText("Ann");
        // Filtering on "Ann" leaves her two rows.
        waitFor("the search", () -> list.getAdapter().getCount() == 2);
        tapRow(list, "5550100");
        tapRow(list, "ann@example.com");
        // The tap in the filtered view is counted.
        assertEquals("Send 2 invites", sendLabel(a));
        // Pressing search again drops the filter, and the rows picked under it stay selected.
        a.findViewById(com.talvivel.android.R.id.talvivel_contacts_list_search).performClick();
        waitFor("all contacts again", () -> list.getAdapter().getCount() == 4);
        tapRow(list, "carl@example.com");
        // Two picks under the filter plus Carl give 3.
        assertEquals("Send 3 invites", sendLabel(a));

        a.findViewById(com.talvivel.android.R.id.talvivel_contacts_list_invite_button).performClick();
        // Only one phone number was picked, so the last multipart SMS is the only one.
        ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("5550100", sms.getDestinationAddress());
        // The body may be split into parts, so they are joined before comparing with the
        // configured invite_sms.body.
        assertEquals("Join me on the sports TV guide: http://web.prod.example/get/", String.join("", sms.getParts()));
        waitFor("the invites to finish", a::isFinishing);
        assertEquals("Invites sent", ShadowToast.getTextOfLatestToast());

        List<Map<String, Object>> emails = server.getRecords("emails");
        // Two emails, one each for Ann's and Carl's addresses, each from the user set above.
        assertEquals(2, emails.size());
        assertEquals("zed@example.com", emails.get(0).get("from_email"));
        assertEquals("Zed", emails.get(0).get("from_name"));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        @SuppressWarnings("unchecked")
        ArrayList<HashMap<String, String>> invitees = (ArrayList<HashMap<String, String>>) shadowOf(a).getResultIntent().getSerializableExtra("invitees");
        // All three picks come back, the phone first.
        assertEquals(3, invitees.size());
        assertEquals("5550100", invitees.get(0).get("value"));
        waitFor("the invite events", () -> events("user_contacts_list_invite_done").size() == 1);
        // One invite_done event and two user_contacts_list_send events are expected for this send.
        assertEquals(2, events("user_contacts_list_send").size());
    }

    /**
     * The one contact is an email row with a value that cannot be sent to.
     */
    @Test
    public void sendingNothingDoesNothingAndAFailedEmailAsksBeforeGoingOn() {
        addContact("Bad Address", Email.CONTENT_ITEM_TYPE, "bad-address", Email.TYPE_OTHER);
        start(SECRET);
        ContactsListActivity a = openContacts(1);
        Button send = (Button) a.findViewById(com.talvivel.android.R.id.talvivel_contacts_list_invite_button);
        // With nothing selected the send does not finish the activity and sends no SMS.
        send.performClick();
        settle(300);
        assertFalse(a.isFinishing());
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());

        // Once the bad address is picked, the send ends in the failure dialog and no email record.
        tapRow(a.getContactsListFragment().getListView(), "bad-address");
        send.performClick();
        waitFor("the email failed dialog", () -> a.getSupportFragmentManager().findFragmentByTag("talvivel_email_failed") != null);
        pump();
        AlertDialog failed = (AlertDialog) latestDialog();
        assertEquals("The email invites could not be sent.", shadowOf(failed).getMessage().toString());
        assertFalse(a.isFinishing());
        assertTrue(server.getRecords("emails").isEmpty());
        // Confirming the dialog finishes with RESULT_OK, but without the "Invites sent" toast.
        failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pump();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertFalse("Invites sent".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void moreNumbersThanTheSmsLimitAreNotTexted() {
        // Names Fan 0000 to Fan 3000 and numbers 5551000000 to 5551003000, one mobile row each,
        // 3001 in all.
        for (int i = 0; i < 3001; i++)
            addContact(String.format("Fan %04d", i), Phone.CONTENT_ITEM_TYPE, "555" + (1000000 + i), Phone.TYPE_MOBILE);
        start(SECRET);
        ContactsListActivity a = openContacts(3001);
        clickText(a.getWindow().getDecorView(), "Select all");
        // "Select all" picks every row.
        assertEquals("Send 3001 invites", sendLabel(a));
        a.findViewById(com.talvivel.android.R.id.talvivel_contacts_list_invite_button).performClick();
        // Over the limit no text goes out at all, not even to the first numbers.
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());
        waitFor("the over-limit event", () -> events("sms_over_limit").size() == 1);
        // The event's value is the number of picked numbers, 3001.
        assertEquals("3001", events("sms_over_limit").get(0).get("value"));
    }

    @Test
    public void shareUrlIsTheDevicesOwnAndTrackedInvitesReachTheServer() throws Exception {
        start(SECRET);
        List<String> urls = new ArrayList<>();
        TalvivelAdvanced.getUrl(urls::add);
        TalvivelAdvanced.getUrl(urls::add);
        waitFor("two urls", () -> urls.size() == 2);
        assertTrue(urls.get(0), urls.get(0).matches("http://[\\w.]+/i/\\w+/"));
        assertEquals(urls.get(0), urls.get(1));

        TalvivelAdvanced.trackInviteActivityShown();
        // trackInviteActivityShown adds one user_start_invite event; trackInvites(3, "share") adds
        // a send event with value "share".
        TalvivelAdvanced.trackInvites(3, "share");
        waitFor("the tracked invites", () -> events("user_contacts_list_send").size() == 1);
        assertEquals(1, events("user_start_invite").size());
        assertEquals("share", events("user_contacts_list_send").get(0).get("value"));
        // A fresh start reports the tracked count back in the metadata as "3".
        assertEquals("3", start(SECRET).get("invites_sent"));

        // with the server gone the app's own url stands in, and events wait for the next send
        server.stop();
        // With the server stopped, getUrl answers with the app's default_url string.
        urls.clear();
        TalvivelAdvanced.getUrl(urls::add);
        waitFor("the fallback url", () -> urls.size() == 1);
        assertEquals(app.getString(com.talvivel.android.R.string.default_url), urls.get(0));
        // This send cannot reach the stopped server.
        TalvivelAdvanced.trackInvites(2, "share");
        settle(300);
        // The field now points at the new, empty server, so events() reads its records only.
        server = new LocalServer();
        server.start();
        TalvivelAdvanced.trackInvites(1, "share");
        // Two sends reach the new server: the one held back while it was down and the new one.
        waitFor("both queued sends", () -> events("user_contacts_list_send").size() == 2);
    }
}
