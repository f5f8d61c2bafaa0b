/*
 * Sets up a WebView for HTML overlays that can play video full screen and tidies itself up as it
 * enters and leaves the window. Each constructor calls init(), which adjusts settings and installs
 * a VideoEnabledWebChromeClient and a VideoEnabledWebViewClient built from the application's UI
 * and video layouts. Every load first registers a JavaScript object named _VideoEnabledWebView, so
 * the chrome client's ended-video script can call notifyVideoEnd, which posts onHideCustomView to
 * the main thread. On attach, the view loads the HTML url of the link stored in its LinkviewData
 * tag, unless an ancestor PDFViewLayout is in a scale or scroll gesture. On detach, it drops both
 * clients and posts a runnable that runs the page's unload functions and then loads a blank page.
 */
package com.galtero.ui.layer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galtero.GalteRoApplication;
import com.galtero.PageActivity;
import com.galtero.structure.links.HTMLLink;

import java.util.Map;

public class VideoEnabledWebView extends WebView implements GestureDetector.OnGestureListener
{
    private static final String TAG = "VideoEnabledWebView";

    // Views del PDF actual
    private PDFViewLayout mGrandFatherLayout;
	/**
	 * Gets its own copy of each touch event; its onScroll result decides when the parent may
	 * intercept touches again.
	 */
	private GestureDetector mScrollDetector;

    // Copia del WebViewClient enchufado, y copia del WebChromeClient enchufado.
    private VideoEnabledWebChromeClient videoEnabledWebChromeClient;
	/**
	 * Null when the current web view client is not a VideoEnabledWebViewClient, including after
	 * clearInternalResources; onAttachedToWindow rebuilds both clients when it finds null here.
	 */
	private VideoEnabledWebViewClient mVideoEnabledWebViewClient;

	/**
	 * HTML javascript code executed to release the resources of the web view
	 */
	private static final String JAVASCRIPT_PAGEUNLOAD_CODE =
			"javascript:\n"+
			"if (typeof removePlayer === 'function') {\n"+
			"    console.info('removePlayer() called');\tremovePlayer();\n"+
			"};\n"+
			"if (typeof bt_pageunload === 'function') {\n"+
			"    console.info('bt_pageunload() called');\n"+
			"\tbt_pageunload();\n"+
			"}\n";
    
    // Ver setPageLinkModeSwitcher().
	private VideoEnabledWebChromeClient.ILinkModeSwitcher mPageLinkModeSwitcher;

    /**
     * Whether the javascript interface was already added, and the runnable
     * that leaves the full screen video view.
     */
    private boolean addedJavascriptInterface;
    /**
     * Reads the chrome client only when it runs, so if the clients were cleared before the posted
     * call runs, it does nothing.
     */
    private Runnable mCallOnHideCustomView = new Runnable()
    {
        public void run()
        {
            if (videoEnabledWebChromeClient != null)
            {
                videoEnabledWebChromeClient.onHideCustomView();
            }
        }
    };


    public VideoEnabledWebView(Context context)
    {
        super(context);
        // init throws IllegalStateException when the application has no UI or video layout, so
        // every constructor needs those layouts registered first.
        init(context);
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing)
    {
        super(context, attrs, defStyle, privateBrowsing);
        init(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init(Context ctx)
    {
		GalteRoApplication app = GalteRoApplication.getInstance();
		mScrollDetector = new GestureDetector(ctx, this);
        WebSettings hovSettings = getSettings();
        hovSettings.setJavaScriptEnabled(true);
        hovSettings.setPluginState(WebSettings.PluginState.OFF);
        hovSettings.setPluginsEnabled(false);
        hovSettings.setLoadsImagesAutomatically(true);
		hovSettings.setUseWideViewPort(true);
		
		// On API 19 and below the initial scale is 1, because isSamsungGalaxyTab returns false.
		// Above 19, scale 0 leaves the WebView's default scaling, with wide viewport and overview
		// mode turned off.
		if (Build.VERSION.SDK_INT <= 19)
		{
			if (isSamsungGalaxyTab()) 
			{
				this.setPadding(0, 0, 0, 0);
				this.setInitialScale(100);
			} else this.setInitialScale(1);
		}
		else
		{
			setInitialScale(0);
			hovSettings.setUseWideViewPort(false);
			hovSettings.setLoadWithOverviewMode(false);
		}
		
        setBackgroundColor(Color.TRANSPARENT);
        setNetworkAvailable(true);

        // Starts false so the first load registers the JavaScript object.
        addedJavascriptInterface = false;

        // We set the default webChromeClient and webViewClient objects.
		ViewGroup uiLayout = app.getHtmlVideoSwitchingNonVideoLayout();
		ViewGroup videoLayout = app.getHtmlVideoSwitchingVideoLayout();
		
		if (uiLayout == null || videoLayout == null)
			throw new IllegalStateException("VideoEnabledWebView: called outside of page gallery. No UI/htmlVideo layouts defined!");
		
		// Passing this view lets the chrome client run its ended-video script through loadUrl. The
		// null loading view makes getVideoLoadingProgressView fall back to the default.
		VideoEnabledWebChromeClient chromeClient = new VideoEnabledWebChromeClient(uiLayout, videoLayout, null, this);
		setWebChromeClient(chromeClient);
		mVideoEnabledWebViewClient = new VideoEnabledWebViewClient(this);
		setWebViewClient(mVideoEnabledWebViewClient);
		
		// Runs after the web view client is set, so the call reaches it.
		setLeftPageLink(false);
    }

	/**
	 * Keeps a reference to the client when it is a VideoEnabledWebChromeClient
	 * and hands it the current link mode switcher.
	 */
	@Override
	public void setWebChromeClient(WebChromeClient client) 
	{
		// Any other client, null included, clears the reference, so notifyVideoEnd then leaves
		// full screen unchanged. A switcher stored earlier is handed on before the client is kept.
		if (client != null && client instanceof VideoEnabledWebChromeClient)
		{
			if (mPageLinkModeSwitcher != null)
				((VideoEnabledWebChromeClient)client).setPageLinkModeSwitcher(mPageLinkModeSwitcher);
			
			videoEnabledWebChromeClient = (VideoEnabledWebChromeClient)client;
		}
		else videoEnabledWebChromeClient = null;
		
		super.setWebChromeClient(client);
	}
	
	@Override
	public void setWebViewClient(WebViewClient client)
	{
		mVideoEnabledWebViewClient = null;
		// Only a VideoEnabledWebViewClient is kept; the null left for any other client is what
		// triggers the rebuild in onAttachedToWindow.
		if (client != null && client instanceof VideoEnabledWebViewClient)
		{
			mVideoEnabledWebViewClient = (VideoEnabledWebViewClient)client;
		}
		else mVideoEnabledWebViewClient = null;
		
		super.setWebViewClient(client);
	}

	/****************************************************************************************************************
	 * Some of the methods of load HTML / URL to attach the JavaScript interface into each page. *
	 ****************************************************************************************************************/

	@Override
    public void loadData(String data, String mimeType, String encoding)
    {
        // Each load override registers the JavaScript object first, so it is present in the page
        // that follows.
        addJavascriptInterface();
        super.loadData(data, mimeType, encoding);
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl)
    {
        addJavascriptInterface();
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    @Override
    public void loadUrl(String url)
    {
    	Log.i("PageGallery/VideoEnabledWebView@"+PageActivity.hexHashcode(this), "loadUrl('"+url+"')");
        addJavascriptInterface();
        super.loadUrl(url);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders)
    {
        addJavascriptInterface();
        super.loadUrl(url, additionalHttpHeaders);
    }

    /**
     * Calls onHideCustomView on the current VideoEnabledWebChromeClient from the main thread,
     * to return to the ordinary web view once the video has ended.
     */
    public void postCallToOnHideCustomView()
    {
		// Execute in main thread
		new Handler(Looper.getMainLooper()).post(mCallOnHideCustomView);
    }

    /**
     * Check if we have already injected the Javascript interface before loading
     * a page to VideoEnabledWebView.
     */
    private void addJavascriptInterface()
    {
        // The flag makes the WebView registration happen at most once; the object stays registered
        // for later loads.
        if (!addedJavascriptInterface)
        {
        	addJavascriptInterface(
        		new Object()
        		{
        			// WebView calls JavaScript interface methods off the main thread, which is why
        			// this only posts the hide call to the main looper.
        			@SuppressWarnings("unused")
        			public void notifyVideoEnd() // Must match Javascript interface method of VideoEnabledWebChromeClient
        			{
        				postCallToOnHideCustomView();
        			}
        		}
        	, "_VideoEnabledWebView"); // Must match Javscript interface object of VideoEnabledWebChromeClient
            addedJavascriptInterface = true;
        }
    }

	@Override
	protected void onAttachedToWindow() 
	{
		super.onAttachedToWindow();
		// Clients cleared on an earlier detach are set anew, as the constructor sets them.
		if (mVideoEnabledWebViewClient == null)
		{
			GalteRoApplication app = GalteRoApplication.getInstance();
			setWebChromeClient(new VideoEnabledWebChromeClient(app.getHtmlVideoSwitchingNonVideoLayout(), app.getHtmlVideoSwitchingVideoLayout(), null, this));
			setWebViewClient(new VideoEnabledWebViewClient(this));
		}
		Object rawTag = getTag();
		if (rawTag != null && rawTag instanceof LinkviewData) 
		{
			LinkviewData lvData = (LinkviewData)rawTag;
			HTMLLink link = (HTMLLink)lvData.getLinkActivator().getLink();
			String[] linkResUrls = link.getResourceUrls();
			// A link with a null or empty resource url array turns off link interception in the
			// web view client.
			if (linkResUrls == null || linkResUrls.length == 0)
			{
				mVideoEnabledWebViewClient.disableLinkInterception();
			}
			String mainOverlayUrl = link.getHTMLUrl();
			// During a gesture the view is set GONE and nothing loads; otherwise it is made
			// visible and loads the link's HTML url.
			if (isNotScrollOrScaling()) 
			{
				if (getVisibility() != View.VISIBLE) setVisibility(View.VISIBLE);
				loadUrl(mainOverlayUrl);
			}
			else {
				if (getVisibility() != View.GONE) setVisibility(View.GONE);
				Log.i("PageGallery/VideoEnabledWebView@"+PageActivity.hexHashcode(this), "onAttachedToWindow: setVisibility(GONE)");
			}
		}
		GalteRoApplication.getInstance().registerHtmlOverlay(this);
		Log.i("PageGallery/VideoEnabledWebView@"+PageActivity.hexHashcode(this), "onAttachedToWindow");
	}
	
	/**
	 * Finds the nearest PDFViewLayout ancestor and caches it. Returns false only when that
	 * ancestor is in a scale or scroll gesture, and true when there is no such ancestor.
	 */
	private boolean isNotScrollOrScaling()
	{
		boolean result = true;
		if (mGrandFatherLayout == null)
		{
			ViewParent par = this;
			while (true)
			{
				par = par.getParent();
				if (par == null)
					break;
				else if (par instanceof PDFViewLayout)
				{
					mGrandFatherLayout = (PDFViewLayout)par;
					break;
				}
			}
		}
		if (mGrandFatherLayout != null && mGrandFatherLayout.isOnScaleOrScrollGesture()) result = false;
		return result;
	}

	public void setPageLinkModeSwitcher(VideoEnabledWebChromeClient.ILinkModeSwitcher switcherImpl)
	{
		// Kept so it can be handed to any VideoEnabledWebChromeClient set later.
		mPageLinkModeSwitcher = switcherImpl;
		if (videoEnabledWebChromeClient != null)
		{
			videoEnabledWebChromeClient.setPageLinkModeSwitcher(switcherImpl);
		}
	}
	
	/**
	 * Does nothing when the current web view client is not a VideoEnabledWebViewClient.
	 */
	public void setLeftPageLink(boolean isLeft)
	{
		if (mVideoEnabledWebViewClient != null)
			mVideoEnabledWebViewClient.setLeftPageLink(isLeft);
	}

	@Override
	protected void onDetachedFromWindow() 
	{
		GalteRoApplication.getInstance().unregisterHtmlOverlay(this);
		// Passing false means the unload and blank page are skipped while an ancestor gesture is
		// under way.
		clearInternalResources(false);
		Log.i("PageGallery/VideoEnabledWebView@"+PageActivity.hexHashcode(this), "onDetachedFromWindow");
		super.onDetachedFromWindow();
	}

	/**
	 * fromAdapter true forces the unload and blank-page loads whatever the gesture state. The
	 * clients are dropped first, so the hide runnable and the JavaScript bridge find no chrome
	 * client.
	 */
	public void clearInternalResources(boolean fromAdapter)
	{
		// Detach both the chromeClient and the webViewClient from the WebView.
		setWebChromeClient(null);
		setWebViewClient(null);
		
    	// Run the page's unload javascript and then load a blank page.
		if (fromAdapter || isNotScrollOrScaling())
		{
			// Execute in main thread
			new Handler(Looper.getMainLooper()).post(new WebViewClearRunnable(this));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// ACTION_MASK strips the pointer-index bits, leaving only the action code.
		final int action = ev.getAction() & MotionEvent.ACTION_MASK;
		MotionEvent evCopy = MotionEvent.obtain(ev);

		// An ACTION_DOWN that the WebView accepts stops the parent from intercepting the gesture.
		// Once the detector reports a mostly horizontal scroll, the parent may intercept again.
		// For example, a drag of dx 80 and dy 20 gives onScroll true, so the parent can take over
		// the swipe.
		boolean ret = super.onTouchEvent(ev);
		// If receiver accepted the event, parent shall remove it
		if (action == MotionEvent.ACTION_DOWN && ret) getParent().requestDisallowInterceptTouchEvent(true);

		if (mScrollDetector.onTouchEvent(evCopy)) getParent().requestDisallowInterceptTouchEvent(false);
		return ret;
	}
	
	/**
	 * Loads the unload script before about:blank, so the page's removePlayer and bt_pageunload
	 * functions run while the page is still there.
	 */
	private class WebViewClearRunnable implements Runnable
	{
		private VideoEnabledWebView mView;
		public WebViewClearRunnable(VideoEnabledWebView view)
		{
			mView = view;
		}
		public void run()
		{
			this.mView.loadUrl(JAVASCRIPT_PAGEUNLOAD_CODE);
			this.mView.loadUrl("about:blank");
		}
	}
	
	@Override
	public boolean onDown(MotionEvent e)
	{
		// Returning false for the down means the detector's result for ACTION_DOWN never lets the
		// parent intercept again.
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e)
	{
		// Ignored
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		// True when the horizontal distance from the first down exceeds the vertical one; if they
		// are equal, the result is false.
		return e1 != null && e2 != null && Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY() - e2.getY());
	}

	@Override
	public void onLongPress(MotionEvent e)
	{
		// Ignored
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		return false;
	}

    /**
     * Listener to call when
     * a video goes in and out of a "fullscreen" mode.
     */
    public interface ToggledFullscreenCallback
    {
        public void toggledFullscreen(boolean fullscreen);
    }
    
	/**
	 * Always returns false, so init takes the initial-scale-1 branch on API 19 and below.
	 */
	private boolean isSamsungGalaxyTab() 
	{
		return false;
	}

}
