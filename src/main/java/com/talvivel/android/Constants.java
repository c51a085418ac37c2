package com.talvivel.android;

/**
 * Constants used in Talvivel.
 */
public interface Constants {

    //
    // PATHS
    //

    /**
     * Base path for all directories and files used by the Talvivel SDK.
     */
    public static final String TALVIVEL_BASE_PATH = "Talvivel";

    /**
     * File containing the stored configurations.
     */
    public static final String TALVIVEL_CONFIGS_PATH = "Configs.data";

    /**
     * File containing the serialized queue of events not yet sent to Talvivel's server.
     */
    public static final String TALVIVEL_EVENT_QUEUE_PATH = "EventQueue.data";

    /**
     * File containing the boolean that determines if an install hit has been tracked.
     */
    public static final String TALVIVEL_INSTALL_TRACKED_PATH = "InstallTracked";

    //
    // PARAMETERS
    //

    /**
     * Levels of TalvivelService.log.
     */
    public static enum LOG_LEVEL { DEBUG, INFO, WARN, ERROR }

    public static final String TALVIVEL_SERVICE_HANDLER = "TalvivelServiceHandler";
    /**
     * Value of the "talvivel" schema string; implementing classes inherit it, like every constant
     * here.
     */
    public static final String TALVIVEL_SCHEMA = "talvivel";

    /**
     * Frequency at which to check for an update to configurations.
     *
     * In seconds.
     */
    public static final int TALVIVEL_CONFIGS_UPDATE_FREQUENCY = 6 * 60 * 60;

    /**
     * Upper limit of events in the event queue.
     */
    public static final int TALVIVEL_EVENT_QUEUE_MAX_SIZE = 5000;

    /**
     * Queue size at which we kick off the store and flush workflow.
     */
    public static final int TALVIVEL_EVENT_QUEUE_AUTOFLUSH = 20;

    /**
     * Name of the shared preference.
     */
    public static final String TALVIVEL_SHARED_PREFERENCE_NAME = "come.talvivel.android.PREFERENCES";

    /**
     * String name of the shared preference key where the install tracked boolean is stored.
     */
    public static final String TALVIVEL_SHARED_PREFERENCE_KEY_INSTALL_TRACKED = "installTracked";

    /**
     * String name of the shared preference key where the last fetched time of configs is stored.
     */
    public static final String TALVIVEL_SHARED_PREFERENCE_KEY_LAST_FETCHED_CONFIGS = "lastFetchedConfigs";
    /**
     * Key for the stored Talvivel UDID. Values saved under an earlier key string are not read after a
     * rename.
     */
    public static final String TALVIVEL_SHARED_PREFERENCE_KEY_TALVIVEL_UDID = "yozioudid";
    /**
     * Key for the stored events count; renaming it has the same effect as for the other keys.
     */
    public static final String TALVIVEL_SHARED_PREFERENCE_KEY_EVENTS_COUNT = "eventsCount";

    /**
     * The limit on the number of SMS that can be sent.
     */
    public static final int TALVIVEL_SMS_SEND_LIMIT = 3000;

    /**
     * Compile-time constants, so code that reads them is fixed at build time. Changing the value
     * needs a rebuild of every class that uses it.
     */
    public static final boolean TALVIVEL_LOG_IMAGE_LOADER = false;
    public static final boolean TALVIVEL_LOG_IMAGE_CACHE = false;

    //
    // URLS
    //

    public static final String TALVIVEL_API_BASE_URL = "http://api.service.example/";
    /**
     * Events go to a separate host from the API base URL, so the two can be changed separately.
     */
    public static final String TALVIVEL_EVENT_BASE_URL = "http://e.service.example/";

    //
    // EVENTS
    //

    public static final String TALVIVEL_EVENT_NAME_USER_START_INVITE = "user_start_invite";
    public static final String TALVIVEL_EVENT_NAME_USER_SAW_INVITE_SPLASH_PAGE = "user_saw_invite_splash_page";
    /**
     * The value carries "invite" even though the constant name does not.
     */
    public static final String TALVIVEL_EVENT_NAME_USER_CONTACTS_LIST_SMS_SENT = "user_contacts_list_invite_sms_sent";
    public static final String TALVIVEL_EVENT_NAME_USER_CONTACTS_LIST_INVITE_DONE = "user_contacts_list_invite_done";
    public static final String TALVIVEL_EVENT_NAME_APP_INSTALL = "app_install";
    public static final String TALVIVEL_EVENT_NAME_APP_ON_CREATE = "app_on_create";
    public static final String TALVIVEL_EVENT_NAME_SMS_INVALID_NUMBER = "sms_invalid_number";
    public static final String TALVIVEL_EVENT_NAME_SMS_SEND_EXCEPTION = "sms_send_exception";
    public static final String TALVIVEL_EVENT_NAME_SMS_OVER_LIMIT = "sms_over_limit";
    /**
     * The ERROR_ constants' values have no "error" prefix; only the string value reaches the
     * event.
     */
    public static final String TALVIVEL_EVENT_NAME_ERROR_DEFAULT_SMS_NULL = "default_sms_null";
    public static final String TALVIVEL_EVENT_NAME_ERROR_DEFAULT_URL_NULL = "default_url_null";

    /**
     * One event name for each SMS sent outcome, with an unknown-error name for any other result.
     */
    public static final String TALVIVEL_EVENT_NAME_SMS_SENT_RESULT_OK = "sms_sent_result_ok";
    public static final String TALVIVEL_EVENT_NAME_SMS_SENT_RESULT_ERROR_GENERIC_FAILURE = "sms_sent_result_generic_failure";
    public static final String TALVIVEL_EVENT_NAME_SMS_SENT_RESULT_ERROR_NULL_PDU = "sms_sent_result_error_null_pdu";
    public static final String TALVIVEL_EVENT_NAME_SMS_SENT_RESULT_ERROR_NO_SERVICE = "sms_sent_result_no_service";
    public static final String TALVIVEL_EVENT_NAME_SMS_SENT_RESULT_ERROR_RADIO_OFF = "sms_sent_result_radio_off";
    public static final String TALVIVEL_EVENT_NAME_SMS_SENT_RESULT_UNKNOWN_ERROR = "sms_sent_result_unknown_error";

    /**
     * Delivery outcomes: ok, canceled, and an unknown-error name for anything else.
     */
    public static final String TALVIVEL_EVENT_NAME_SMS_DELIVER_RESULT_OK = "sms_deliver_result_ok";
    public static final String TALVIVEL_EVENT_NAME_SMS_DELIVER_RESULT_CANCELED = "sms_deliver_result_canceled";
    public static final String TALVIVEL_EVENT_NAME_SMS_DELIVER_RESULT_UNKNOWN_ERROR = "sms_deliver_result_unknown_error";

    // user_contacts_list
    public static final String TALVIVEL_EVENT_NAME_USER_CONTACTS_LIST_SCROLL = "user_contacts_list_scroll";
    public static final String TALVIVEL_EVENT_NAME_USER_CONTACTS_LIST_SEARCH = "user_contacts_list_search";
    public static final String TALVIVEL_EVENT_NAME_USER_CONTACTS_LIST_SEARCH_TERM = "user_contacts_list_search_term";
    /**
     * The PHONE constants' values end in "_sms", so lookups by value must use "sms", not "phone".
     */
    public static final String TALVIVEL_EVENT_NAME_USER_CONTACTS_LIST_SELECT_INDIVIDUAL_PHONE = "user_contacts_list_select_individual_sms";
    public static final String TALVIVEL_EVENT_NAME_USER_CONTACTS_LIST_SELECT_INDIVIDUAL_EMAIL = "user_contacts_list_select_individual_email";
    public static final String TALVIVEL_EVENT_NAME_USER_CONTACTS_LIST_UNSELECT_INDIVIDUAL_PHONE = "user_contacts_list_unselect_individual_sms";
    public static final String TALVIVEL_EVENT_NAME_USER_CONTACTS_LIST_UNSELECT_INDIVIDUAL_EMAIL = "user_contacts_list_unselect_individual_email";
    public static final String TALVIVEL_EVENT_NAME_USER_CONTACTS_LIST_SELECT_ALL = "user_contacts_list_select_all";
    public static final String TALVIVEL_EVENT_NAME_USER_CONTACTS_LIST_DESELECT_ALL = "user_contacts_list_deselect_all";
    public static final String TALVIVEL_EVENT_NAME_USER_CONTACTS_LIST_SEND = "user_contacts_list_send";

    /**
     * SDK identifier string, kept in step with the library release.
     */
    public static final String TALVIVEL_SDK_VERSION = "talvivel-android-1.0.8";
}
