package com.galtero.ui.layer;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.galtero.GalteRoApplication;
import com.galtero.PageActivity;

/**
 * WebChromeClient that moves the page's fullscreen custom view into activityVideoView and hides
 * activityNonVideoView until the video is closed. It also listens to the MediaPlayer when the
 * custom view holds a VideoView.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{

	/**
	 * Javascript that registers a callback notifying the web view when the HTML5 video ends
	 */
	private static final String registerAndroidCallbackForVideoEnded =
			"javascript: var _ytrp_html5_video = document.getElementsByTagName('video')[0];\n"+
			"if (_ytrp_html5_video !== undefined) {\n"+
			"    function _ytrp_html5_video_ended() {\n"+
			"        _ytrp_html5_video.removeEventListener('ended', _ytrp_html5_video_ended);\n"+
			"        _VideoEnabledWebView.notifyVideoEnd();\n"+
			"        console.info('video tag finish callback CALLED');\n"+
			"    }\n"+
			"    _ytrp_html5_video.addEventListener('ended', _ytrp_html5_video_ended);\n"+
			"    console.info('video tag finish callback registered');\n"+
			"} else {\n"+
			"    console.info('No video tag in main document, scanning for iframes...');\n"+
			"}\n";

    private View activityNonVideoView;
    private ViewGroup activityVideoView;
    private View loadingView;
    private VideoEnabledWebView webView;

    private boolean isVideoFullscreen; //  variable to check whether the video goes Fullscreen

    private ToggledFullscreenCallback toggledFullscreenCallback;
    private FrameLayout videoViewContainer;

    private CustomViewCallback videoViewCallback;
    

    /**
     * Create a video page capable html
     */
    public VideoEnabledWebChromeClient() {}

    public VideoEnabledWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView)
    {
        this.activityNonVideoView = activityNonVideoView;
        this.activityVideoView = activityVideoView;
        this.loadingView = null;
        this.webView = null;

        this.isVideoFullscreen = false;
    }

    /**
     * Constructor called within a acivity that contains a view that is invisible (e.g. a layer) until a video  can be activated.
     * @param activityNonVideoView A view that contains the entire user interface of the application, except the elements fullscreen video.
     * @param activityVideoView    A view that is invisible until the video goes fullscreen.
     * @param loadingView          A View to be shown while the video is loading (can be null).
     */
    public VideoEnabledWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView, View loadingView)
    {
        this.activityNonVideoView = activityNonVideoView;
        this.activityVideoView = activityVideoView;
        this.loadingView = loadingView;
        this.webView = null;

        this.isVideoFullscreen = false;
    }

    /**
     * Called within a activity that contains a view that is invisible (e.g. a layer) until a video  can be activated.
     * @param activityNonVideoView A view that contains the entire user interface of the application, except the elements of video fullscreen.
     * @param activityVideoView    A view that is invisible until the video goes fullscreen.
     * @param loadingView          A View to be shown while the video is loading (can be null).
     * @param webView              The owner VideoEnabledWebView. Passing it will allow to allow the disappearance of controls
     *                             video JavaScript when the HTML5 video ends without having to click the Video button in the control bar.
     */
    public VideoEnabledWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView, View loadingView, VideoEnabledWebView webView)
    {
        this.activityNonVideoView = activityNonVideoView;
        this.activityVideoView = activityVideoView;
        this.loadingView = loadingView;
        this.webView = webView;


        this.isVideoFullscreen = false;


    }

    /**
     * Indicates if the video is displayed at full screen or not.
     * @return isVideoFullscreen
     */
    public boolean isVideoFullscreen()
    {
        return isVideoFullscreen;
    }

    /**
     * Sets the listener to call when we go in or out of the full screen mode.
     */
    public void setOnToggledFullscreen(ToggledFullscreenCallback callback)
    {
        this.toggledFullscreenCallback = callback;
    }

    /**
     * Sets the listener notified of link and zoom mode changes requested by the page.
     */
    public void setPageLinkModeSwitcher(ILinkModeSwitcher listener)
    {
        this.mLinkModeSwitcher = listener;
    }

    /****************************************************************************************************************
     *   Methods intercepting information on the video display and its start of video playback.                     *
     ****************************************************************************************************************/

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback)
    {
    	Log.i("PageGallery/VideoEnabledWebChromeClient of WebView@"+PageActivity.hexHashcode(webView), "onShowCustomView("+
    			(view == null ? "null" : view.getClass().getCanonicalName())+"@"+PageActivity.hexHashcode(view)+","+
    			(callback == null ? "null" : callback.getClass().getCanonicalName())+"@"+PageActivity.hexHashcode(callback));

        // Only FrameLayout custom views are handled. Any other view, or null, is ignored:
        // isVideoFullscreen stays false and the callback is not stored.
        if (view instanceof FrameLayout)
        {
        	FrameLayout frameLayout = (FrameLayout) view;
            // The focused child is read before the frame is moved into activityVideoView.
            View focusedChild = frameLayout.getFocusedChild();

            isVideoFullscreen = true;
			// The application knows this web view only while it is fullscreen. onHideCustomView
			// clears it by registering null.
			GalteRoApplication.getInstance().registerHtmlVideoFullScreenWebView(webView);
            videoViewContainer = frameLayout;
            videoViewCallback = callback;

            activityNonVideoView.setVisibility(View.INVISIBLE);
            // The video fills activityVideoView in both directions.
            activityVideoView.addView(videoViewContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            activityVideoView.setVisibility(View.VISIBLE);

            // A VideoView reports its own end through onCompletion. Anything else is treated as an
            // HTML5 video. The injected script then calls _VideoEnabledWebView.notifyVideoEnd() on
            // 'ended'. That needs JavaScript and the interface that VideoEnabledWebView adds.
            if (focusedChild instanceof VideoView)
            {
                VideoView videoView = (VideoView) focusedChild;
                videoView.setOnPreparedListener(this);
                videoView.setOnCompletionListener(this);
                videoView.setOnErrorListener(this);
            }
            else if (webView != null && webView.getSettings().getJavaScriptEnabled())
            {
            	// Loading a javascript: URL runs the script in the current page. It only looks at
            	// the first video tag of the main document.
            	webView.loadUrl(registerAndroidCallbackForVideoEnded);
            }
            if (toggledFullscreenCallback != null)
            {
                toggledFullscreenCallback.toggledFullscreen(true);
            }

        }
    }

    @Override
    public void onHideCustomView()
    {
    	Log.i("PageGallery/VideoEnabledWebChromeClient of WebView@"+PageActivity.hexHashcode(webView), "onHideCustomView()");
        // This guard turns repeated calls (back press, completion, script end) into no-ops once
        // the first one has restored the layout.
        if (isVideoFullscreen)
        {
			GalteRoApplication.getInstance().registerHtmlVideoFullScreenWebView(null);
            activityVideoView.setVisibility(View.INVISIBLE);
            activityVideoView.removeView(videoViewContainer);
            activityNonVideoView.setVisibility(View.VISIBLE);

            // The views are swapped back before the WebView is told its custom view is hidden.
            if (videoViewCallback != null) videoViewCallback.onCustomViewHidden();

            // State is cleared here so that later calls fall through the guard above.
            isVideoFullscreen = false;
            videoViewContainer = null;
            videoViewCallback = null;

            if (toggledFullscreenCallback != null)
            {
                toggledFullscreenCallback.toggledFullscreen(false);
            }

        }
    }

    @Override
    public View getVideoLoadingProgressView()
    {
    	Log.i("PageGallery/VideoEnabledWebChromeClient of WebView@"+PageActivity.hexHashcode(webView), "getVideoLoadingProgressView()");
        // The loading view is made visible every time it is requested. onPrepared hides it again
        // with GONE.
        if (loadingView != null)
        {
            loadingView.setVisibility(View.VISIBLE);
            return loadingView;
        }
        else
        {
            return super.getVideoLoadingProgressView();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp)
    {
        if (loadingView != null)
        {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp)
    {
        // When a VideoView finishes, fullscreen ends the same way as a back press.
        onHideCustomView();
    }

    /**
     * Error launching the video file.
     * @param mp The MediaPlayer that has encountered the error.
     * @param what The type of error that has occurred:
     * <li><code>MEDIA_ERROR_UNKNOWN</code></li>
     * <li><code>MEDIA_ERROR_SERVER_DIED</code></li>
     * @param extra An extra code, specific to the error. Typically implementation dependent.
     * @return True if the method handled the error, false if it didn't.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
    	// Returning false makes MediaPlayer call the OnCompletionListener, so a playback error
    	// also leaves fullscreen through onCompletion.
    	return false;
    }

    /**
     * Returns true when the back press was used to leave fullscreen. The caller should then skip
     * its own back handling.
     */
    public boolean onBackPressed()
    {
        if (isVideoFullscreen)
        {
            onHideCustomView();
            return true;
        }
        else
        {
            return false;
        }
    }

    /****************************************************************************************************************
     * Messages sent by the loaded page through javascript alert().                                                 *
     ****************************************************************************************************************/

    private static final String JAVASCRIPT_DISABLELINKS_MESSAGE ="bt_message:disable_links=";
    /**
     * An alert message is one of these prefixes followed by a base-10 integer, for example
     * "bt_message:disable_links=1". A suffix that is not an integer is ignored.
     */
    private static final String JAVASCRIPT_DISABLEZOOM_MESSAGE ="bt_message:disable_zoom=";

    /**
     * Listener notified whether page links should be evaluated or zoom prevented,
     * according to the value sent.
     */
    public interface ILinkModeSwitcher
    {
    	public void enablePageLinksByJavascriptAlert(boolean enablePageLinks);
    	public void disableZoomByJavascriptAlert(boolean preventZoom);
    }
    
    private ILinkModeSwitcher mLinkModeSwitcher;
    
	/**
	 * Usual method called when loading a page. It includes calls to alert () javascript
	 * interpreted by implementation.
	 */
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result)
    {
    	Log.i("PageGallery/VideoEnabledWebChromeClient of WebView@"+PageActivity.hexHashcode(webView), "onJsAlert(WebView@"+PageActivity.hexHashcode(view)+",'"+url+"','"+message+"',JsResult)");
    	boolean handledAlert = false;
        // Without a switcher, false is returned and the WebView shows its default alert dialog.
        if (message != null && mLinkModeSwitcher != null)
        {
        	try {
	        	if (message.startsWith(JAVASCRIPT_DISABLELINKS_MESSAGE))
	        	{
					String valStr = message.substring(JAVASCRIPT_DISABLELINKS_MESSAGE.length());
	        		final int val = Integer.parseInt(valStr);
					// Execute in main thread
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							// 0 enables page links and any other value disables them: "=0" gives true,
							// "=1" gives false.
							mLinkModeSwitcher.enablePageLinksByJavascriptAlert(val == 0);
						}
					});
	        	}
	        	else if (message.startsWith(JAVASCRIPT_DISABLEZOOM_MESSAGE))
	        	{
					String valStr = message.substring(JAVASCRIPT_DISABLEZOOM_MESSAGE.length());
					final int val = Integer.parseInt(valStr);
					// Execute in main thread
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							// Any non-zero value prevents zoom: "=1" gives true, "=0" gives false.
							mLinkModeSwitcher.disableZoomByJavascriptAlert(val != 0);
						}
					});
		        }
        	} catch (NumberFormatException e) {
        		// A value that is not an integer switches nothing.
        	}
            // Every non-null message reaches this point, including ones matching neither prefix.
            // All are marked handled, so no dialog is shown for them.
            handledAlert = true;
            if (result != null)
            {
                // Returning true obliges the client to confirm or cancel the result. Otherwise the
                // page's alert() call never returns.
                result.confirm();
            }
        }
        return handledAlert;
    }

    /**
     * Listener notified when we go in or out of the "full screen" mode.
     */
    public interface ToggledFullscreenCallback
    {
        public void toggledFullscreen(boolean fullscreen);
    }

}
