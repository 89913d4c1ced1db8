/*
 * Runs a keyword full-text query against the search server named in the config, with paging, kind,
 * extension and optional time ordering, and can pass an XML save path to SearchServerApi. The
 * constructors only store values. doApi builds a FulltextQueryRequest from them and from the
 * config's user id and token on each call.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.SearchServerApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.FulltextQueryRequest;

import org.xml.sax.SAXException;

/**
 * Query with specific keyword
 *
 */
public class FulltextQueryHelper extends BaseHelper{

    private static final String TAG = "FulltextQueryHelper";
    
    private String keyword;
    private String markid;
    private int pagesize;
    private int offset;
    private FulltextQueryRequest.Kind kind;
    private String ext;
    
    /**
     * With these defaults, no ordering is set on the request unless the first constructor turns
     * orderByTime on.
     */
    private boolean orderByTime = false;
    private boolean orderDescending = true;
    
    /**
     * Only the first extra constructor argument is kept. With no extra arguments this stays null
     * and is passed on as null.
     */
    private String xmlSavePath = null;
    
	public FulltextQueryHelper(String keyword, String markid, int pagesize,
			int offset, FulltextQueryRequest.Kind kind, String ext,boolean orderByTime,boolean orderDescending,String...args) {
		super();
		this.keyword = keyword;
		this.markid = markid;
		this.pagesize = pagesize;
		this.offset = offset;
		this.kind = kind;
		this.ext = ext;
        this.orderByTime = orderByTime;
        this.orderDescending = orderDescending;
		if(args!=null && args.length > 0){
		    this.xmlSavePath = args[0];
		}
	}
	
    /**
     * This form leaves orderByTime false and orderDescending true, so requests built from it carry
     * no ordering settings.
     */
    public FulltextQueryHelper(String keyword, String markid, int pagesize,
            int offset, FulltextQueryRequest.Kind kind, String ext,String...args) {
        super();
        this.keyword = keyword;
        this.markid = markid;
        this.pagesize = pagesize;
        this.offset = offset;
        this.kind = kind;
        this.ext = ext;
        if(args!=null && args.length > 0){
            this.xmlSavePath = args[0];
        }
    }

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException,
			SAXException {

		FulltextQueryRequest request = new FulltextQueryRequest(config.userid, config.getToken(), keyword, markid, pagesize, offset, kind, ext);
		// orderDescending is applied only together with time ordering. For example, passing
		// (false, false) sends the same request as the second constructor, because the descending
		// flag is skipped.
		if(orderByTime){
            request.setOrderByTime(orderByTime);
            request.setOrderDescending(orderDescending);
        }
		return new SearchServerApi(config.searchServer, "https://approxy.asuswebstorage.com/api/", config.isPrivate).fulltextQuery(request,xmlSavePath);
	}

}
