package com.galtero.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.VFWmagazine.VFWmagazine.R;
import com.galtero.GalteRoApplication;
import com.galtero.PageActivity;
import com.galtero.helper.DisplayHelper;
import com.galtero.helper.GalleryBitmapTable;
import com.galtero.structure.Page;
import com.galtero.structure.links.Link;
import com.galtero.structure.links.PageLink;
import com.galtero.ui.OnePageGallery;
import com.galtero.ui.action.Action;
import com.galtero.ui.action.BackgroundAudio;
import com.galtero.ui.action.GotoPageAction;
import com.galtero.ui.holder.PageViewHolder;
import com.galtero.ui.layer.LinkActivator;
import com.galtero.ui.layer.LinksLayerViewgroup;
import com.galtero.ui.layer.PageViewLayout;
import com.galtero.ui.layer.VideoEnabledWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base adapter for the page gallery. Subclasses map between list positions and issue page indexes
 * and build the page views; this class holds the page array, the click state, the links setup,
 * background audio and the attached web views per position.
 */
public abstract class PageAdapter extends BaseAdapter{
	
	private final static String LOG_TAG = "PageAdapter";
	
	protected final int ORIENTATION_PORTRAIT = 1;
	protected final int ORIENTATION_LANDSCAPE = 2;
	protected final int ORIENTATION_LANDSCAPE_FOR_ONE = 1;
		
	/**
	 * Static, so every new adapter replaces the placeholder bitmap that all instances share.
	 */
	protected static Bitmap empty;
	
	protected Context context;
	protected OnePageGallery mGalleryParent;
	protected Page[] pages;
	
	protected LayoutInflater inflater;
	protected boolean isLeft;						//Check if issue first page is on the right(isLeft = false;) or on the left(isLeft = true;)
	protected boolean isRightToLeft;				//Check if issue is read from the right to left
	
	protected boolean clickOccured;	
	protected int issueId;							//Issue identifier. Each Page has corresponding issueId, to identify it between another issue Pages
	protected GalleryBitmapTable bmt;				//Issue bitmaps storage holder.
	
	protected float mPageBottomLayoutHeight;
	
	protected int clickX, clickY;
	protected boolean itemSelected;

	protected int musicStartGalleryPosition = -1;
	
	protected SparseArray<List<VideoEnabledWebView>> mAttachedWebViews;
	
	/***
	 * Adapter class constructor. Initialize class fields: inflater, my_issue_id, galleryParent, bitmapTable
	 * and create the "please wait" placeholder bitmap.
	 * @param context
	 * @param myIssueId
	 * @param myPages
	 * @param isLeft
	 */
	public PageAdapter(Context context, int myIssueId, Page[] myPages, boolean isLeft, boolean isRightToLeft){
		this.context = context;
		// The resource string must parse as a float, or construction throws NumberFormatException.
		mPageBottomLayoutHeight = Float.valueOf(context.getResources().getString(R.string.pageGalleryBottomHeight));		
		inflater = LayoutInflater.from(context);
		issueId=myIssueId;
		mGalleryParent = null;
		bmt = GalteRoApplication.getGalleryBitmapTable();
		clickOccured = false;
		// A null page array becomes an empty one, so getCount is 0 and indexing code never meets a
		// null array.
		if (myPages!=null)
			pages = myPages;
		else 
			pages = new Page[0];
		
		this.isLeft = isLeft;
		this.isRightToLeft = isRightToLeft;
		
		DisplayHelper dh = DisplayHelper.getInstance();
		// The placeholder is full display size so that it fills the page slot until the real
		// bitmap is in the table.
		empty = Bitmap.createBitmap(dh.getDisplayWidth(), dh.getDisplayHeight(), Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(empty);
	    String message = context.getString(R.string.msg_wait);
	    Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	    paint.setAntiAlias(true);
	    paint.setTextSize(24);
	    Rect r = new Rect();
	    paint.getTextBounds(message, 0, message.length(), r);
	    paint.setColor(context.getResources().getColor(R.color.page_wait));
	    // Text is centred horizontally using its measured width; the y value is the baseline at
	    // mid height, so the glyphs sit just above the centre.
	    canvas.drawText(message, (dh.getDisplayWidth()-r.width())/2, dh.getDisplayHeight()/2, paint);			
	}

	/***
	 * Set containing  gallery parent.
	 */
	public void setOnePageGalleryParent(OnePageGallery parent){
		mGalleryParent = parent;
	}
	
	/***
	 * Set last click point.
	 * 
	 * @param x
	 * @param y
	 */
	public void setLastClickPoint(int x, int y) {
		clickX = x;
		clickY = y;
		// The flag stays true once set; nothing in these files resets it.
		clickOccured = true;
	}
	
	/***
	 * Check if a click occured.
	 * 
	 */
	public boolean isClickOccured() {
		return clickOccured;
	}
	
	/***
	 * Get last x click point. 
	 * 
	 * @return x coordinate.
	 */
	public int getClickX() {
		return clickX;
	}
	
	/***
	 * Get last y click point. 
	 * 
	 * @return y coordinate.
	 */
	public int getClickY() {
		return clickY;
	}
	
	/***
	 * Set item selected state in page adapter.
	 *  
	 * @param state
	 */
	public void setOnItemSelected(boolean state){
		itemSelected = state;
	}
		
	/**
	 * Set links layer state to layout according to interactive page state.
	 * 
	 * @param childLayout Layout to set links layer.
	 * @param page Page used to set links layer.
	 * @param id page adapter id of current view.
	 * @param holder PageViewHolder containing some information about current view and issue. 
	 */
	public void setLinksLayoutViewgroup(PageViewLayout childLayout, Page page, int id, PageViewHolder holder, int orientation, boolean last_is_landscape, Page leftPageInList){
		// Pages without links leave the links layer untouched and do not change the application's
		// current left page.
		if(page.getLinksSize()>0){
			GalteRoApplication.getInstance().setCurrentPageLeft(page);
			
			LinksLayerViewgroup linkView = childLayout.getLinksLayer();
			// The bounds width is multiplied by orientation, which is the number of pages laid
			// side by side, e.g. 1 for a single page or 2 for a spread.
			linkView.setBounds(page.getLargeViewWidth() * orientation, page.getLargeViewHeight());
			
			int siz = page.getLinksSize();
			for(int i=0;i<siz; i++){
				Link link=page.getLinkAt(i);
				RectF linkRect = new RectF(link.getX1(), link.getY1(), link.getX2(), link.getY2());
				// A link with right and bottom both zero is stretched to cover the whole page: the
				// left page in a landscape spread, or this page otherwise.
				if(last_is_landscape){
					if(Math.abs(linkRect.right)<Float.MIN_VALUE && Math.abs(linkRect.bottom)<Float.MIN_VALUE){
						linkRect.right = leftPageInList.getLargeViewWidth();
						linkRect.bottom = leftPageInList.getLargeViewHeight();
					}
				}else{
					if(Math.abs(linkRect.right)<Float.MIN_VALUE && Math.abs(linkRect.bottom)<Float.MIN_VALUE){
						linkRect.right = page.getLargeViewWidth();
						linkRect.bottom = page.getLargeViewHeight();
					}						
				}
				
				Action action = null;			
				// PageLink.TYPE is treated as a page link; the cast below throws ClassCastException if
				// such a link is not a PageLink.
				if(link.getType() == PageLink.TYPE){
					GotoPageAction newAction = new GotoPageAction(context, link);
					int linkPn = ((PageLink)link).getPageNumber();
					newAction.setPageNumber(linkPn);
					
					action = newAction;
				}else{
					action = link.getDefaultAction(context);
				}
				
				if(action != null){
					// When a left page is given, this page is the right half of a spread, so the
					// layer and every action are flagged for it.
					if(leftPageInList != null){
						linkView.setLeft(true);
						action.setRightPageActionFlag(true);
					}
				}
				
				LinkActivator linkActivator = new LinkActivator(action, link, linkRect);
				// Each activator remembers this adapter and the view id, so a click can be traced
				// back to its gallery position.
				linkView.addLink(new PageAdapterPosition(this, id),  linkActivator);
			}
		}
	}
	
	/**
	 * Starts autostart music for the page and stops audio that belongs to another issue or whose
	 * page range does not include this page. The casts assume the context is a PageActivity.
	 */
	public void setUpBackgroundAudio(Page page, int galleryPosition){
		if(page != null){
			GalteRoApplication inst = GalteRoApplication.getInstance();
			
			if(page.getMusicAutostart()){
				
				musicStartGalleryPosition = galleryPosition;
				inst.setBackgroundAudio(page.getMusicUrl(), page.getMusicSequentialPageEnd(), page.getNumber(), issueId);
			}
			
			BackgroundAudio backgroundAudio = inst.getBackgroundAudio();

			if(backgroundAudio != null){

				// An issue id of -1 always releases the current audio.
				if(issueId == -1 || issueId != backgroundAudio.getIssueId()){
					backgroundAudio.release();
					((PageActivity)context).getAudioControls().setVisibility(View.GONE);
					((PageActivity)context).hideAudioControlsView();
					return;
				}
				
				
				if(context instanceof PageActivity){
					((PageActivity)context).getAudioControls().setVisibility(View.VISIBLE);
					backgroundAudio.setControls(((PageActivity)context).getAudioControls());
				}
				
				int bkAudioSequentialPageEnd = backgroundAudio.getSequentialPageEnd();
				
				// -5 as the end page keeps the audio playing on every page; re-entering the
				// position where the music started also leaves it running.
				if(bkAudioSequentialPageEnd == -5 || (musicStartGalleryPosition == galleryPosition && musicStartGalleryPosition != -5))
					return;
				
				// Audio stops before its start page and from its end page on, the end page
				// included.
				if(backgroundAudio.getStartPage() > page.getNumber()){					
						inst.getBackgroundAudio().release();
						((PageActivity)context).getAudioControls().setVisibility(View.GONE);					
				}
				if(bkAudioSequentialPageEnd <= page.getNumber()){					
						inst.getBackgroundAudio().release();	
						((PageActivity)context).getAudioControls().setVisibility(View.GONE);						
				}
			}
		}
	}
	
    /**
     * Sizes the bottom bar and its children from one physical height h, e.g. h = 60 px gives text
     * of 30 px, a back button of 40x40 with a 30 px margin, and a page name of 40 px text.
     */
    protected void setupPagesItemBottomHeight(ViewGroup pagesItemBottom){
    	LayoutParams p = pagesItemBottom.getLayoutParams();
    	// Without layout params nothing is resized.
    	if (p != null) {
			DisplayHelper dh = DisplayHelper.getInstance();
			p.height = dh.getPhysViewHeight(mPageBottomLayoutHeight);
		
			// Set the image icon for the news section.
			View newsIcon = pagesItemBottom.findViewById(R.id.page_news_icon);
			MarginLayoutParams newsIconMarginParams = (MarginLayoutParams)newsIcon.getLayoutParams();
			newsIconMarginParams.leftMargin = 0;
			newsIconMarginParams.width = LayoutParams.WRAP_CONTENT;
			newsIcon.setLayoutParams(newsIconMarginParams);
		
			// Set the news section editor's name, and set the text height.
			TextView newsText = (TextView)pagesItemBottom.findViewById(R.id.page_news_name);
		    LayoutParams newsTextParams = newsText.getLayoutParams();
		    newsTextParams.height = p.height;
			newsText.setLayoutParams(newsTextParams);
			newsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, p.height / 2);
		
			// Set the page back image icon.
			View pageBackButton = pagesItemBottom.findViewById(R.id.page_back);
			MarginLayoutParams pageBackMarginParams = (MarginLayoutParams)pageBackButton.getLayoutParams();
			pageBackMarginParams.width = pageBackMarginParams.height = (p.height * 2 / 3);
			pageBackMarginParams.rightMargin = p.height / 2;
			pageBackButton.setLayoutParams(pageBackMarginParams);
		
			// Set the page name text and the text height.
			TextView pageNameText = (TextView)pagesItemBottom.findViewById(R.id.page_name);
			MarginLayoutParams pageNameMarginParams = (MarginLayoutParams)pageNameText.getLayoutParams();
			pageNameMarginParams.height = pageNameMarginParams.rightMargin = p.height;
			pageNameText.setLayoutParams(pageNameMarginParams);
			pageNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, p.height * 2 / 3);
		
			// Set the height of the layout to account for the changes in height thus far.
			pagesItemBottom.setLayoutParams(p);
		}
    }
    
    /**
     * Releases the internal resources of the web views attached to this position and forgets them,
     * so a reused position starts with no web views.
     */
    protected void stopWebViews(int id){
    	if(mAttachedWebViews != null){
    		List<VideoEnabledWebView> views = mAttachedWebViews.get(id, null);
    		
    		if(views != null && views.size() > 0){	    		
    			for(VideoEnabledWebView view : views){
    				view.clearInternalResources(true);
    			}
    			mAttachedWebViews.delete(id);
    		}
    	}
    }
    
    public void addWebView(int id, VideoEnabledWebView wv){
    	if(mAttachedWebViews == null){    		
    		mAttachedWebViews = new SparseArray<List<VideoEnabledWebView>>();
    	}
    	
    	// A new list goes into the map only once, after it is created; an existing list is changed
    	// in place.
    	boolean needInsert = false;
    	List<VideoEnabledWebView> views = mAttachedWebViews.get(id, null);
    	
    	if(views == null){
    		needInsert = true;
    		views = new ArrayList<VideoEnabledWebView>();    		
    	}
    	
    	// The same web view is never added twice for one id.
    	if(!views.contains(wv)){
    		views.add(wv);
    	}
    	
    	if(needInsert){
    		mAttachedWebViews.put(id, views);
    	}
    }
	    
	/***
	 * Nested class which describes adapter position in PageGallery.
	 * 
	 *
	 */
	public static class PageAdapterPosition{
		private PageAdapter mParent;
		private int mPosition;
		
		/***
		 * Initialization constructor.
		 * Set PageAdapter and int based position.
		 * 
		 * @param parent
		 * @param position
		 */
		public PageAdapterPosition(PageAdapter parent, int position){
			mParent = parent;
			mPosition = position;
		}
		
		/***
		 * Return PageAdapter.
		 * 
		 * @return PageAdapter.
		 */
		public PageAdapter getAdapter(){
			return mParent;
		}
		
		/***
		 * Return int based position.
		 * 
		 * @return mPosition position.
		 */
		public int getPosition(){
			return mPosition;
		}
	}

	/**
	 * Positions are list places in the gallery; issue indexes are page numbers in the issue.
	 * Subclasses convert between them.
	 */
	public abstract int getCount();
	public abstract Object getItem(int position);
	public abstract long getItemId(int position);
	public abstract View getView(int position, View convertView, ViewGroup parent);
	public abstract Page getPage(int issueIndex);
	public abstract int getPosition(int issueIndex);
	public abstract int getIssueIndex(int positionInList);
	public abstract int setPage(Page page);
	public abstract void clear(int startIssueIndex, int endIssueIndex);
}
