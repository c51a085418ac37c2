/*
 * Describes one fetch of game data: a status filter, query, forcing mode, date and id window,
 * request type and a set of game ids. It also holds the flags tracked while the fetch is in
 * progress: pending, paused, refreshing and list position. Four constructors cover different kinds
 * of request, and the fields a constructor does not set keep their defaults (type NORMAL, forcing
 * RETURN_CACHED_THEN_FETCH, position -1, ids and dates null). The listener is held only through a
 * weak reference. isWithinWindow decides whether a date applies, first by type and then by the
 * date range.
 */
package com.zalsavan.gtv.data;

import com.zalsavan.gtv.IService;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import unnamed.FetchListener;

public class FetchRequest {

    /**
     * Weakly held, so this request does not keep the listener from being garbage collected;
     * getCallback returns null once it has been collected or was never set.
     */
    private WeakReference<FetchListener> callback;
    private IService.API_REQUEST_GAME_STATUS gameStatus;
    private String query;
    private Integer gameId;
    private boolean refreshing;
    /**
     * -1 marks that no position was assigned via setPosition.
     */
    private int position = -1;
    private Integer startId;
    private Integer endId;

    private boolean pending;
    private boolean paused;

    private Date startDate;
    private Date endDate;
    private boolean notified;

    /**
     * final and set by every constructor; it cannot change after creation.
     */
    private final boolean shared;

    public enum FORCING { FORCE, FORCE_NO_CACHE, RETURN_CACHED_THEN_FETCH, CACHED_ONLY, NOT_FORCED;
        /**
         * Only FORCE and FORCE_NO_CACHE count as forced; cached modes and NOT_FORCED return false.
         */
        public boolean isForced() {
            return this == FORCE || this == FORCE_NO_CACHE;
        }
    };

    private FORCING forcing = FORCING.RETURN_CACHED_THEN_FETCH;

    public enum REQ_TYPE { NORMAL, LIVE, SHARED, FEATURED, IDS, TEAM_IDS, FANTASY, RIGHTBAR, RIGHTBAR_FANTASY, WIDGET;
        public String getKey() {
            // WIDGET reports the key "rightbar", the same as RIGHTBAR. Every other type uses its
            // lower-cased name, e.g. TEAM_IDS gives "team_ids".
            return WIDGET == this ? RIGHTBAR.name().toLowerCase() : this.name().toLowerCase();
        }
    };

    private REQ_TYPE type = REQ_TYPE.NORMAL;
    private String sessionTag;

    /**
     * Never reassigned; getGameIds hands out this same set, so callers add and remove ids directly
     * on it.
     */
    private final Set<Integer> gameIds = new HashSet<>();

    // normal fetch with request params
    public FetchRequest(IService.API_REQUEST_GAME_STATUS gameStatus,
                        FetchListener callback,
                        String query,
                        FORCING forcing,
                        Date startDate,
                        Date endDate,
                        int startId,
                        int endId, boolean shared) {
        if (callback != null) {
            this.callback = new WeakReference<FetchListener>(callback);
        }
        this.gameStatus = gameStatus;
        this.query = query;
        this.forcing = forcing;
        // The int arguments are boxed here, so this constructor always leaves startId and endId
        // non-null, while the other constructors leave them null.
        this.startId = startId;
        this.endId = endId;
        this.startDate = startDate;
        this.endDate = endDate;
        this.shared = shared;
    }

    /**
     * Leaves gameStatus null, so isLiveRequest is false for requests built this way.
     */
    public FetchRequest(FetchRequest.REQ_TYPE type, FetchListener callback, boolean shared) {
        this.type = type;
        if (callback != null) {
            this.callback = new WeakReference<>(callback);
        }
        this.shared = shared;
    }

    /**
     * No callback is attached; one can be added later through setCallback.
     */
    public FetchRequest(Integer gameId, FetchRequest.FORCING forcing, boolean shared) {
        this.gameId = gameId;
        this.forcing = forcing;
        this.shared = shared;
    }

    public FetchRequest(Date startDate, Date endDate, boolean shared) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.shared = shared;
    }

    /**
     * LIVE always matches and SHARED, FEATURED, IDS and TEAM_IDS never do. Other types need both
     * dates set, with d strictly after the start and strictly before the end; with a window of
     * 10:00–12:00, d = 10:00 returns false.
     */
    public boolean isWithinWindow(Date d) {
        switch (type) {
            case LIVE :
                return true;
            case SHARED: case FEATURED: case IDS: case TEAM_IDS:
                return false;
        }
        return this.getStartDate() != null && getStartDate().before(d)
                && this.getEndDate() != null && d.before(this.getEndDate());
    }

    public boolean isLiveRequest() {
        // Both ALL and LIVE count as live; a null status returns false.
        return getGameStatus() == IService.API_REQUEST_GAME_STATUS.ALL || getGameStatus() == IService.API_REQUEST_GAME_STATUS.LIVE;
    }

    public boolean isShared() {
        return shared;
    }

    public void setPosition(int pos) {
        position = pos;
    }

    public void setCallback(FetchListener callback) {
        if (callback != null) {
            this.callback = new WeakReference<FetchListener>(callback);
        } else {
            this.callback = null;
        }
    }

    public FetchListener getCallback() {
        return this.callback == null ? null : callback.get();
    }

    public IService.API_REQUEST_GAME_STATUS getGameStatus() {
        return gameStatus;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public FORCING getForcing() {
        return forcing;
    }

    public Integer getGameId() {
        return gameId;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public Date getEndDate() {
        return endDate;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Integer getStartId() {
        return startId;
    }

    public Integer getEndId() {
        return endId;
    }

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public int getPosition() {
        return position;
    }

    public Set<Integer> getGameIds() {
        return gameIds;
    }

    public String getTypeName() {
        return type.getKey();
    }

    public REQ_TYPE getType() {
        return type;
    }

    public void setType(REQ_TYPE type) {
        this.type = type;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isNotified() {
        return notified;
    }

    public String getSessionTag() {
        return sessionTag;
    }

}
