/*
 * Supplies one view per position of a single-page gallery, mapping between list positions and
 * issue indexes by reading direction and by whether the first page sits on the left. getView
 * inflates a pages_item layout only when no recycled view is given; a recycled view is returned
 * with its old contents and no rebinding. A page whose large bitmap is in the shared bitmap table
 * gets its links, title, favorite mark and size bound; any other slot shows the base class's
 * "please wait" bitmap with web links disabled. Background audio is checked only when a view is
 * inflated.
 */
package com.galtero.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.VFWmagazine.VFWmagazine.R;
import com.galtero.PageActivity;
import com.galtero.origin.StatsCollector;
import com.galtero.structure.Page;
import com.galtero.structure.links.Link;
import com.galtero.ui.action.BackgroundAudioStarter;
import com.galtero.ui.holder.PageViewHolder;
import com.galtero.ui.layer.FavoriteLayerView;
import com.galtero.ui.layer.PDFViewLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Adapter class used to fill OnepageGallery ViewGroup element with PDFViewLayout elements.
 * Used to initialize page views. All child views are derived from a PDF layout
 * @see OnePageGallery
 * 
 */
public class PortraitPageAdapter extends PageAdapter{
	private final static String LOG_TAG = "PortraitPageAdapter";
	private final static boolean DEBUG = false;

	/***
	 * Extended constructor. Initialize class fields: inflater, my_issue_id, galleryParent, bitmapTable.
	 * Create the "please wait" placeholder bitmap.
	 * 
	 * @param context
	 * @param myIssueId
	 * @param myPages
	 * @param isLeft
	 */
	public PortraitPageAdapter(Context context, int myIssueId, Page[] myPages, boolean isLeft, boolean isRightToLeft){
		super(context, myIssueId, myPages, isLeft, isRightToLeft);
	}

	/**************************Overriden Adapter class methods***************************/	
	@Override
	public int getCount() {
		return pages.length;
	}

	@Override
	public Object getItem(int position) {
		return pages[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View result = null;
		PageViewHolder holder = null;
		Page page = pages[position];
		
		ArrayList<List<Link>> allLinks = null;
		Bitmap bmp;
		String[] pdfUrlsArr = null;
		String largeFileName;
		
		int width, height;
		
		// Web views registered under this position are cleared before the view is built or reused,
		// so their resources do not outlive the slot.
		stopWebViews(position);
		
		if (convertView == null) {
	    	
		    result = inflater.inflate(R.layout.pages_item, parent, false);
		    
			PDFViewLayout pageViewLayout = (PDFViewLayout)result.findViewById(R.id.page_layout);
		    setupPagesItemBottomHeight((ViewGroup)result.findViewById(R.id.pages_item_bottom_layout));
		    
			holder = new PageViewHolder(context);
		    result.setTag(holder);
		    
	    	Log.i("PageGallery/PortraitPageAdapter", "getView(" + position + ",null,ViewGroup@" + PageActivity.hexHashcode(parent) + ")");
		    TextView pageNameView = (TextView)result.findViewById(R.id.page_name);
		    ImageView pageBackView = (ImageView)result.findViewById(R.id.page_back);
		    TextView newsNameView = (TextView)result.findViewById(R.id.page_news_name);
		    ImageView newsIconView = (ImageView)result.findViewById(R.id.page_news_icon);
		    LinearLayout infoDeck = (LinearLayout)result.findViewById(R.id.page_infodeck_layout);
		    holder.setupPageName(pageNameView);
		    holder.setupPageBack(pageBackView);
		    holder.setupNewsName(newsNameView);
		    holder.setupNewsIcon(newsIconView);
		    holder.setupNewsLayout(infoDeck);
		    
		    pageViewLayout.setTag(this);
		   
			// A page counts as loaded only when it is non-null, has a large file name and the
			// table returns a bitmap for that name; state 1 then marks it loaded, which the
			// favorite check below depends on.
			if(page!=null && (largeFileName = page.getLargeFileName()) != null &&
		    		(bmp = bmt.getBitmap(largeFileName))!= null){
		    	page.setState((byte) 1);
		    	
		    	final int pageId = page.getId();
		    	StatsCollector.getInstance().setCurrentPageId(pageId);
		    	
		    	// Orientation factor 1 keeps the links layer one page wide, and a null left page
		    	// leaves the right-page action flag unset.
		    	setLinksLayoutViewgroup(pageViewLayout, page, position, holder, 1, false, null);
		    	
		    	pageViewLayout.setPageIdForStats(pageId);
		    	
		    	allLinks = new ArrayList<List<Link>>();
	    		allLinks.add(page.getLinksAsList());			    		
	    		pdfUrlsArr = new String[]{ page.getPdfUrl() };
	    		
	    		// With isLeft, position 0 holds no issue page (getIssueIndex gives -1 there), so
	    		// the page total is one less than the array length, e.g. 11 slots show "/ 10".
	    		final int maxPage = isLeft ? pages.length - 1 : pages.length;
		    	pageNameView.setText(page.getName() + " / " + maxPage);
			    pageBackView.setVisibility(View.VISIBLE);
			    infoDeck.setVisibility(View.VISIBLE);

				width = page.getLargeViewWidth();
				height = page.getLargeViewHeight();

				pageViewLayout.setWebLinksLoadEnable(true);
		    } else {
		    	bmp = empty;
		    	width = empty.getWidth();
		    	height = empty.getHeight();

		    	pageViewLayout.setPageIdForStats(-1);
		    	
		    	pageViewLayout.setWebLinksLoadEnable(false);
			    infoDeck.setVisibility(View.GONE);
		    }
		    
	    	pageViewLayout.setPageIndex(new int[]{getIssueIndex(position)});
		    // The placeholder path still passes a name; a null page is labelled with the string
		    // "null", while PDF URLs and links stay null.
		    pageViewLayout.setSrc(new String[]{ page == null ? "null" : page.getName() }, new Bitmap[]{ bmp }, pdfUrlsArr, allLinks, width, height);
			
		    if(page != null && page.getState() == 1){
		    	FavoriteLayerView favoriteView = pageViewLayout.getFavoriteView();
		    	favoriteView.setFavorite(page.isFavorite());
		    	favoriteView.setPageRect(pageViewLayout.getLinksLayer().getBounds());
		    }
		    
		    checkForBackgroundAudio(page, position);
	    }else
	    {
		    result = convertView;
	    	holder = (PageViewHolder)result.getTag();
	    		    		    
	    	Log.i("PageGallery/PortraitPageAdapter", "getView(" + position + ",View@" + PageActivity.hexHashcode(convertView) + ",ViewGroup@" + PageActivity.hexHashcode(parent) + ")");
	    }
	    	    
		return result;
	}

	
	/******************************PageAdapter class methods***********************************/
	@Override
	public int getIssueIndex(int positionInList) {
		int index;
		
		// Example with 10 slots: right-to-left with isLeft maps position 0 to 8 and position 9 to
		// -1; left-to-right with isLeft maps position 0 to -1 and position 9 to 8.
		if(isRightToLeft){
			int lastIndex = pages.length-1;
			
			index = (isLeft ? (lastIndex-positionInList-1) : (lastIndex-positionInList));
		}else
			index = (isLeft ? positionInList-1 : positionInList);
		return index;
	}

	@Override
	public int getPosition(int issueIndex) {
		int index;
		
		if(isRightToLeft){
			int lastIndex = pages.length-1;
			
			// Inverse of getIssueIndex; in right-to-left mode the formula is its own inverse,
			// since lastIndex - (lastIndex - p - 1) - 1 = p.
			index = (isLeft ? (lastIndex-issueIndex-1) : (lastIndex-issueIndex));
		}else
			index = (isLeft ? issueIndex+1 : issueIndex);
		
		return index;
	}

	@Override
	public Page getPage(int pageIndex) {
		// No range check is made, so an issue index outside the mapped positions throws
		// ArrayIndexOutOfBoundsException.
		int index = getPosition(pageIndex);
		return pages[index];
	}

	@Override
	public int setPage(Page page) {
		// The page number is used as the issue index, so it must map to a position inside the
		// array.
		int index = getPosition(page.getNumber());
		
		pages[index]=page;
		
		return index;
	}

	@Override
	public void clear(int startIssueIndex, int endIssueIndex) {
		int start, end;

		// In right-to-left mode positions run opposite to issue indexes, so the end index yields
		// the lower position. Arrays.fill excludes end, so clear(2, 5) in plain left-to-right mode
		// empties positions 2 to 4; if either bound is out of range nothing is cleared.
		if(isRightToLeft){
			start = getPosition(endIssueIndex);
		}else
			start = getPosition(startIssueIndex);
		
		if (isRightToLeft) {
			end = getPosition(startIssueIndex);
		} else {
			end = getPosition(endIssueIndex);
		}

		if(start >= 0 && start < pages.length && end >= 0 && end < pages.length){
			Arrays.fill(pages, start, end, null);
		}		
		
		System.gc();
	}

	private void checkForBackgroundAudio(Page portraitPage, int pos){
		BackgroundAudioStarter basInst = BackgroundAudioStarter.getInstance();
    	// The cast throws ClassCastException when the context is not a PageActivity.
    	basInst.setContext((PageActivity)context);
		
		if(portraitPage != null){
			if(portraitPage.getMusicAutostart()){
				// The end position adds the pages left until the sequential end, e.g. pos 4,
				// sequential page 3, end 7 gives 8.
				basInst.startAudio(pos, portraitPage.getMusicSequentialPageEnd() - portraitPage.getSequentialPage() + pos, portraitPage);		
			}else{
				basInst.verifyPositionLandscape(pos);
			}
		}
	}
}
