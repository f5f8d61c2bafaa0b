/*
 * Maps the resource URLs that an HTMLLink page requests to direct URLs whose content is in the
 * file cache, so a WebView request can be answered from a local file. The constructor loads the
 * known source-to-direct pairs for the link's issue and id from the redirect2 table. probeUrl
 * handles a URL that is not yet known. It follows HTTP redirects, and if the final URL is the
 * link's HTML page or one of its resource URLs, stores the pair in redirect2 and in memory, then
 * serves it through get. get opens the cached file for the direct URL and wraps it in a
 * WebResourceResponse.
 */
package com.galtero.ui.layer;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebResourceResponse;

import com.galtero.GalteRoApplication;
import com.galtero.origin.FileCache;
import com.galtero.structure.links.HTMLLink;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;

public class HTMLLinkResourceRedirectionTable {
	
	private final static String[] URLREDIRECTSDB_URLCOLUMNS= {
		"source_url",
		"resource_url" };

	/**
	 * Upper bound on connections in followRedirects; after that many, the URL reached so far is
	 * returned even if it still redirects.
	 */
	private final static int MAX_REDIRECTS = 20;

	private HTMLLink mLink;
	private Hashtable<String, String> mSourceToDirectURL;


	public HTMLLinkResourceRedirectionTable(HTMLLink link) {
		String[] resourceUrls = link.getResourceUrls();
		SQLiteDatabase db = GalteRoApplication.getInstance().getDatabaseHelper().getReadableDB();
		Cursor cr = null;

		mLink = link;
		// Sized for every resource URL plus one for the HTML page itself.
		mSourceToDirectURL = new Hashtable<String, String>( ((resourceUrls!=null)?resourceUrls.length:0) + 1 );
		try {
			cr =  db.query("redirect2", 
					URLREDIRECTSDB_URLCOLUMNS, 
					"issue_id" + "=" + link.getIssueId() +
					" AND " + "link_id" + "=" + link.getId(), 
					null, null, null, "source_url");
			cr.moveToFirst();
			if ( cr.getCount() > 0 ){
				do {
					String srcUrl = cr.getString(0);
					String resUrl = cr.getString(1);
					// A repeated source_url overwrites the earlier value, so each source keeps one
					// direct URL.
					mSourceToDirectURL.put(srcUrl, resUrl);
				} while ( cr.moveToNext() );
			}
		} finally {
			if ( cr != null )
				cr.close();
		}
	}
		
	public boolean containsKey(String sourceUrl) {
		return mSourceToDirectURL.containsKey(sourceUrl);
	}
	
	/**
	 * This method expects that prober methods had already determined, that resource url is valid )-: 
	 */
	public WebResourceResponse get(String sourceUrl) {
    	String dstUrl = mSourceToDirectURL.get(sourceUrl);
    	String baseUrl = mLink.getHTMLUrl();
    	FileCache fc = GalteRoApplication.getInstance().getFileCacheInstance();
    	FileCache.CachedFileInfo resFileInfo = fc.checkFile(dstUrl);
    	// The fallback takes the first resource URL that contains dstUrl as a substring; for
    	// example, dstUrl "img/a.png" matches "cdn/img/a.png?v=2".
    	if ( resFileInfo == null ){

    		//if we could not check redirect for some reason, just try different urls as is
    		String[] resUrls = mLink.getResourceUrls();
    		for(int i = 0; i < resUrls.length; i++){
    			if ( resUrls[i].indexOf(dstUrl) >= 0 ){
    				resFileInfo = fc.checkFile(resUrls[i]);
    				break;
    			}
    		}
    	}

    	FileInputStream reStream;
        try {
			// A cached file that cannot be opened is turned into an IllegalStateException.
			reStream = new FileInputStream(resFileInfo.getFileName());
		} catch (FileNotFoundException e) {
			throw new IllegalStateException("Error when creating FileInputStream on existing cached file");
		}

        String cachedMimeType = (resFileInfo.hasMimeType())?resFileInfo.getMimetype():null;
        // The HTML page is always served as text/html; other resources use the cached MIME type or
        // null when none is stored.
        String mimeType=dstUrl.equals(baseUrl) ? "text/html" : cachedMimeType;
 
        
        return new WebResourceResponse(mimeType, "identity", reStream);
	}

	/**
	 * True when the distinct direct URLs number at least the resource count plus one for the page;
	 * three resource URLs need four distinct values. Two sources that redirect to the same direct
	 * URL count once.
	 */
	public boolean hasAllRedirectionSettle(){
	  Collection<String> valueCollection = mSourceToDirectURL.values();
	  HashSet<String> valueSet = new HashSet<String>(valueCollection);
	  int reSize=1;
	  String[] resUrls = mLink.getResourceUrls();
	  if ( resUrls != null )
		  reSize += resUrls.length;
	  return (reSize <= valueSet.size());
	}
	
	
	public WebResourceResponse probeUrl(String url) {
		WebResourceResponse  ret=null;
		String directUrl=null;
		
		directUrl=followRedirects(url);	
		// Only a URL that resolves to the page or a listed resource is stored and served; any
		// other URL yields null.
		if (directUrl!=null && urlInResourceList(directUrl)) {
			placeInTable(url, directUrl);
			ret=this.get(url);
		}
		
		return ret;
	}
	
	/**
	 * Follows Location headers one hop at a time until none is present, an IO error occurs, the
	 * connection is not HTTP or MAX_REDIRECTS hops are made, and returns the last URL reached.
	 */
	private String followRedirects(String initialUrl){
		boolean hasLocationHeader=true;
		String retUrl = initialUrl;
		int hops = 0;
		do{
		   try {
			   URL probeUrl = new URL(retUrl);
			   URLConnection rawProbeConn = probeUrl.openConnection();
			   // A non-HTTP connection has no Location header, so its URL is the last one.
			   if ( rawProbeConn instanceof HttpURLConnection ){
				   HttpURLConnection httProbeConn = (HttpURLConnection)rawProbeConn;
				   httProbeConn.setRequestMethod("GET"); //certainly not HEAD to avoid redirect with  empty content body!
				   httProbeConn.setInstanceFollowRedirects(false);
			       httProbeConn.connect();
			       // A relative Location is kept as is. The next new URL call then throws
			       // MalformedURLException, which is an IOException, so the loop ends and returns
			       // that relative string.
			       String nextUrl = httProbeConn.getHeaderField("Location");
			       if ( nextUrl != null )
			    	   retUrl = nextUrl;
			       else
			    	   hasLocationHeader = false;
			       httProbeConn.disconnect();
			   } else
				   hasLocationHeader = false;

		   } catch (IOException e) {
			   hasLocationHeader = false;
		   }
		} while ( hasLocationHeader && ++hops < MAX_REDIRECTS );

		return retUrl;
	}
	
    private void placeInTable(String sourceUrl, String directUrl) {
    	SQLiteDatabase db = GalteRoApplication.getInstance().getDatabaseHelper().getWritableDB();
        ContentValues cv = new ContentValues();
        cv.put("issue_id", mLink.getIssueId());
        cv.put("link_id", mLink.getId());
        cv.put("source_url", sourceUrl);
        cv.put("resource_url", directUrl); 
        // replace inserts the row, or overwrites one that conflicts on a unique constraint; the
        // in-memory map is then updated to match.
        db.replace("redirect2", null, cv);
        mSourceToDirectURL.put(sourceUrl, directUrl);
    }
    
	private boolean urlInResourceList(String resourceDirectUrl) {
    	String mainPageUrl = mLink.getHTMLUrl();
    	String[] resourceUrls = mLink.getResourceUrls();
    	boolean ret =  resourceDirectUrl.equals(mainPageUrl);
    	
    	if (!ret && resourceUrls!=null){
    		for(int i = 0; i < resourceUrls.length; i++){
    			// Resource list entries are trimmed before the comparison, while the main page URL
    			// is compared exactly.
    			if ( resourceDirectUrl.equals(resourceUrls[i].trim()) ) {
    				ret = true;
    				break;
    			}
    		}
    	}
    	
    	return ret;
	}
}
