/*
 * Holds the state of one game fetch: the FetchRequest it wraps, with start and end ids copied in
 * as code and subCode, plus the paging position, collected game ids, active flag, token and
 * resulting GameData that callers set.
 */
package unnamed;

import com.zalsavan.gtv.data.FetchRequest;
import com.zalsavan.gtv.data.GameData;

import java.util.ArrayList;
import java.util.List;

public class GameRequest
{
    /**
     * Page of this request; 0 means there are no more pages to load.
     */
    private int page = -1;
    private List<Integer> gameIds = new ArrayList<>();
    private boolean active;
    private FetchRequest request;
    private Integer code;
    private Integer subCode;
    private boolean live;
    private String token;
    private GameData gameData;

    /**
     * With a null request, code and subCode stay null and live stays false, so hasCode returns
     * false.
     */
    public GameRequest(FetchRequest request)
    {
        this.request = request;
        if (request != null)
        {
            code = request.getStartId();
            subCode = request.getEndId();
            live = request.isLiveRequest();
        }
    }

    public int getPage()
    { return page; }

    /**
     * The initial -1 counts as having a page; only an explicit 0 ends paging.
     */
    public boolean hasPage()
    { return page != 0; }

    public void setPage(int page)
    { this.page = page; }

    /**
     * Returns the list itself, so callers add ids to it in place.
     */
    public List<Integer> getGameIds()
    { return gameIds; }

    public boolean isActive()
    { return active; }

    public void setActive(boolean active)
    { this.active = active; }

    public boolean hasCode()
    { return code != null; }

    public Integer getSubCode()
    { return this.subCode; }

    public Integer getCode()
    { return this.code; }

    public boolean isLive()
    { return live; }

    public FetchRequest getRequest()
    { return request; }

    /**
     * False when no request is wrapped; otherwise mirrors the request's pending state.
     */
    public boolean isRequestReady()
    { return request != null ? request.isPending() : false; }

    public GameData getGameData()
    { return gameData; }

    public void setGameData(GameData gameData)
    { this.gameData = gameData; }

    public void setToken(String token)
    { this.token = token; }

    public String getToken()
    { return token; }

    public String toString()
    { return "request for code " + getCode() + "-" + getSubCode(); }
}
