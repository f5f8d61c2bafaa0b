/*
 * Wires click behavior and news content onto the views of a page screen. The page-name and back
 * views call into the hosting PageActivity, reached through the clicked view's context, to open
 * the pages dialog or go back. The news methods read the News singleton. Icon and text are set
 * only when a news URL exists. The infodeck layout becomes clickable only when the URL is
 * non-empty and there is either a bitmap that is not recycled or non-empty text. A click opens the
 * URL through WebAction and reports it to the stats collector.
 */
package com.galtero.ui.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtero.GalteRoApplication;
import com.galtero.PageActivity;
import com.galtero.structure.News;
import com.galtero.ui.action.WebAction;

public class PageViewHolder {
	
    private final String LOG_TAG = getClass().getName();
	
    protected Context context;

	public PageViewHolder(Context ct){
		this.context = ct;
	}

	public void setupPageName(TextView pageName){
    	pageName.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v ) {
    			// Uses the view's own context, not the holder's field, and does nothing when that
    			// context is not a PageActivity.
    			Context context = v.getContext();
    			if (context instanceof PageActivity)
    			   ((PageActivity) context).showDialog(PageActivity.DIALOG_PAGES);
    		}
    		
    	});
	}
	
	public void setupPageBack(ImageView pageBack){
		pageBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		    	Context context = v.getContext();
				if (context instanceof PageActivity)
					   ((PageActivity) context).backToPage();
			}
		});
	}

	public void setupNewsLayout(ViewGroup infodeckLayout){
		News news = News.getInstance();
		Bitmap newsIconImage = news.getIssueNewsIcon();
		String url = news.getIssueNewsUrl();
		String text = news.getIssueNewsText();
		// A recycled icon counts as absent, so with an empty text the layout gets no listener.
		if (!TextUtils.isEmpty(url) && ( ((newsIconImage != null) && !newsIconImage.isRecycled()) || !TextUtils.isEmpty(text))) {
			infodeckLayout.setOnClickListener(new OnInfodeckClickListener(context, url));
		}
	}

	public void setupNewsIcon(ImageView newsIcon) {
		News news = News.getInstance();
		Bitmap newsIconImage = news.getIssueNewsIcon();
		// When the condition fails, the view keeps whatever it showed before.
		if (news.getIssueNewsUrl() != null && newsIconImage != null)
			newsIcon.setImageBitmap(newsIconImage);
	}

	public void setupNewsName(TextView newsName) {
		News news = News.getInstance();
		if (news.getIssueNewsUrl() != null && news.getIssueNewsText() != null)
			newsName.setText(news.getIssueNewsText());
	}

    //infodeck click listener
    protected class OnInfodeckClickListener implements View.OnClickListener {

    	private Context mContext;
        private String mURL;

        public OnInfodeckClickListener(Context parentContext, String url) {
        	mContext = parentContext;
            mURL = url;
        }

		@Override
		public void onClick(View v) {
			// A click with an empty URL does nothing and reports nothing.
			if (!TextUtils.isEmpty(mURL)) {
				WebAction action = new WebAction(mContext, null);
		        action.setUrl(mURL);
		        action.action();
		        GalteRoApplication.getStatsCollectorInstance().reportNewsClick(mURL);
			}
			
		}

    }

}
