package com.solsatra.gllib.stream;

/**
 * Codes of the federation client's requests and replies. A reply (HttpResponse) carries the code
 * of the request it answers in resultCode; FederationWorker queues each request under the same
 * code, so a reply without a tag still finds its request.
 */
public final class RequestTypes {
    /**
     * Also what RmsStore.getState returns for a connection with no recorded state.
     */
    public static final int ERROR = -1;
    /**
     * Codes must stay distinct, since a reply without a tag is matched to its request by its code
     * alone.
     */
    public static final int FEDERATION_INIT = 1;
    public static final int DATA_CENTER_LIST = 2;
    public static final int DATACENTERS = 3;
    public static final int USER_INFO = 4;
    public static final int LINK_CREDENTIALS = 5;
    public static final int UNLINK_CREDENTIALS = 6;
    public static final int DEVICE_INFO = 7;
    public static final int STATUS = 8;
    public static final int PROFILE = 9;
    public static final int MESSAGES = 10;
    public static final int TEMPLATED_MESSAGE = 11;
    public static final int SESSION_LIST = 12;
    public static final int UNREGISTER = 13;
    public static final int SEND_DATA = 14;
    public static final int GET_VALUE = 15;
    public static final int FLAG = 16;
    public static final int BROADCAST = 17;
    public static final int USER_DATA = 18;
    public static final int REGISTER_ENDPOINT = 19;
    public static final int ACCESS_TOKEN = 20;
    public static final int KEY_VALUE = 21;
    public static final int LIST_UPDATE = 22;
    public static final int BATCH = 23;
    public static final int EVE_UPDATE = 24;
    public static final int KAIROS_ALERT = 25;
    public static final int JOIN_ROOM = 26;
    public static final int SEND_PUSH_NOTIFICATION = 27;
    public static final int ROOM = 28;
    public static final int REQUEST_GET = 29;
    public static final int REQUEST_SET = 30;
    public static final int REQUEST_DELETE = 31;
    public static final int REQUEST_ASSET = 32;
    public static final int REQUEST_ASSET_ETAG = 33;

    private RequestTypes() {
    }
}
