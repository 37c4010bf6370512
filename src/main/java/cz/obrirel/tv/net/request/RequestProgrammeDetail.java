/*
 * Fetches one programme's detail as an EProgrammeChannelDetail, together with its channel. The
 * path comes from a HalLink filled with parameters, or, in the string constructor, from a path as
 * given. Only one of link and url is set, depending on which constructor is used.
 */
package cz.obrirel.tv.net.request;

import android.content.Context;

import cz.evrato.parser.EmbeddedParser;
import cz.evrato.parser.HalLink;
import cz.obrirel.tv.net.entity.EProgrammeChannelDetail;
import cz.obrirel.tv.net.worker.Worker;

import java.util.Map;

import org.json.JSONObject;

public class RequestProgrammeDetail extends Request<EProgrammeChannelDetail> {

    private HalLink link;
    private String url;

    public RequestProgrammeDetail(HalLink selfLink, Worker.IWorkerResponse callback, Context context ) {
        super(callback, context);

        this.link = selfLink;
    }

    /**
     * getFullPath puts the API host in front of this url. The value must therefore be the part
     * after the host, as in the link text a push message carries.
     */
    public RequestProgrammeDetail(String url, Worker.IWorkerResponse callback, Context context ) {
        super(callback, context);

        this.url = url;
    }

    @Override
    public EProgrammeChannelDetail getEntity(JSONObject json) {
        return new EProgrammeChannelDetail(json,
                EmbeddedParser.getEmbeddedNode(json, "tv:channel").get(0));
    }

    @Override
    protected String buildMethod( Map<String, Object> params) {
        // The link takes priority. With only a url, the parameter map is ignored.
        return link != null ? link.getUrl(params) : url;
    }

    @Override
    public int getHttpMethod() {
        return 1;
    }


}
