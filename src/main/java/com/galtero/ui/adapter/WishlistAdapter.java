/*
 * Loads the wishlist of one issue from two SQLite databases and shows each entry as a list row
 * with an image, title, description and price. checkWishlistDB has to run first. It reads the
 * rollover ids for the issue into the SparseIntArray, then fetches the matching rollover rows into
 * listItems, which drive getCount and getView. Each row's remove button gets a
 * RemoveButtonListener that drops the entry from both collections and refreshes the list. It then
 * deletes the entry's wishlist and checkbox rows in one transaction and notifies the deletion
 * callback. Row images come from the shared bitmap cache, with a decode from the shared file cache
 * as the fallback.
 */
package com.galtero.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.text.Html;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.VFWmagazine.VFWmagazine.R;
import com.galtero.ManagedActivity;
import com.galtero.GalteRoApplication;
import com.galtero.db.DBHelper;
import com.galtero.helper.BitmapDebugContainer;
import com.galtero.helper.BitmapHelper;
import com.galtero.origin.FileCache;
import com.galtero.structure.links.RolloverLink;
import com.galtero.ui.action.RolloverDialog;
import com.galtero.ui.holder.WishlistItemHolder;

import java.util.ArrayList;

/**
 * List adapter over the wishlist rows of one issue. The SparseIntArray holds rollover ids keyed by
 * insertion index, while listItems holds the loaded RolloverLink objects; the rows and their count
 * come from listItems.
 */
public class WishlistAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
    private Context context;
    private int issueId;
    private int pageId; 
    private ArrayList<RolloverLink> listItems = new ArrayList<RolloverLink>();
    private LruCache<String, BitmapDebugContainer> bitmapCache;
	/**
	 * Keys are 0, 1, 2 and on, in the order checkWishlistDB appends them. A removal deletes a key
	 * without renumbering, so keys can have gaps while valueAt still walks by index.
	 */
	private SparseIntArray list = new SparseIntArray();
    private RolloverDialog.OnWishlistItemDeletedListener deletionCallback;
    private FileCache fileCache;
    private static final String rolloverDBRequest[]={"roll_imageURL", "roll_title", "roll_titleColor", "roll_description", "roll_descriptionColor",
    	"roll_price", "roll_priceColor", "roll_id", "roll_page_id"};

	/**
	 * Scratch buffer handed to BitmapHelper.loadFromFile on every bitmap cache miss, shared by all
	 * rows of this adapter.
	 */
	private byte[] mTempImageBuf;
    
    public WishlistAdapter(Context context, int issueId, int pageId, RolloverDialog.OnWishlistItemDeletedListener callback) {
    	super();
    	mTempImageBuf = new byte[16364];
    	this.context = context;
    	this.deletionCallback = callback;
        this.inflater = LayoutInflater.from(context);
        this.issueId = issueId;
        this.pageId=pageId;
        this.bitmapCache = GalteRoApplication.getInstance().getBitmapCache();
        this.fileCache = GalteRoApplication.getInstance().getFileCacheInstance();
    }

	@Override
	public int getCount() {
		return listItems.size();
	}
	
	@Override
	public Object getItem(int position) {
		// Returns a rollover id read by index from the SparseIntArray, not the RolloverLink that
		// getView shows at that position.
		return list.valueAt(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Returns true when the issue has at least one wishlist row; on false, neither collection
	 * changes. Each call appends to both collections without clearing them first.
	 */
	public boolean checkWishlistDB(){
		DBHelper DBwrapper=GalteRoApplication.getInstance().getDatabaseHelper();
        SQLiteDatabase wishlistDB=DBwrapper.getReadableDB();
        SQLiteDatabase rolloverDB=DBwrapper.getRolloverDB();
        Cursor qc;
        qc = wishlistDB.query("wishlist", new String[]{"wrolloverid"}, "wiid="+issueId, null, null, null, null);
            
        boolean ret = qc.moveToFirst();
        if(ret){
        	// Each id is keyed by the current size, so ids get consecutive keys in cursor order.
        	do{ list.append(list.size(), qc.getInt(0)); } while (qc.moveToNext());
        	qc.close();
        	StringBuilder where = new StringBuilder();
			  // Builds one OR chain over every stored id. For ids 5, 9 and 12 the loop writes
			  // "roll_id=5 OR roll_id=9 OR " and the final append adds "roll_id=12". The list is
			  // non-empty here because moveToFirst succeeded.
			  for(int i = 0; i < list.size()-1; i++){
				  where.append("roll_id="+list.valueAt(i)+" OR ");
			  }
			  where.append("roll_id="+list.valueAt(list.size()-1));
			  qc = rolloverDB.query("rollovers", rolloverDBRequest, where.toString(), null, null, null, null);
        	qc.moveToFirst();
        	
            RolloverLink wishlistLink;
            // Rows arrive in the rollover database's order, so listItems need not follow the id
            // order in list, and an id with no rollover row adds no entry.
            if (qc.getCount() > 0) do {
            	// Column indexes follow rolloverDBRequest: 8 is roll_page_id and 7 is roll_id.
            	wishlistLink = new RolloverLink(issueId, qc.getInt(8));
                wishlistLink.setImageUrl(qc.getString(0));
                wishlistLink.setTitle(qc.getString(1));
                wishlistLink.setTitleColor(qc.getInt(2));
                wishlistLink.setRolloverDescription(qc.getString(3));
                wishlistLink.setDescriptionColor(qc.getInt(4));
                wishlistLink.setPrice(qc.getString(5));
                wishlistLink.setPriceColor(qc.getInt(6));
                wishlistLink.setRolloverId(qc.getInt(7));
                listItems.add(wishlistLink);
            } while(qc.moveToNext());
            qc.close();
        } else
        	qc.close();
        
        return ret;
	}
	
	public ArrayList<RolloverLink> getRolloverList() {
		return listItems;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        if (listItems.size() == 0) {
                return null;
        }

        RolloverLink holderLink=listItems.get(position);
        WishlistItemHolder holder;
        // A new row is inflated and its child views are stored in a holder kept as the tag; a
        // recycled row reuses that holder instead of looking the views up again.
        if (convertView == null) {
    		convertView = inflater.inflate(R.layout.rollover_wishlist_item, parent, false);
    		holder = new WishlistItemHolder(context, issueId);
    		holder.setImage((ImageView)convertView.findViewById(R.id.wishlist_productimage));
            holder.setName((TextView)convertView.findViewById(R.id.wishlist_productname));
            holder.setDescription((TextView)convertView.findViewById(R.id.wishlist_productdescription));
            holder.setPrice((TextView)convertView.findViewById(R.id.wishlist_productprice));
            holder.setWishlistItemFrame((LinearLayout)convertView.findViewById(R.id.wishlist_item_main_holder));
    		convertView.setTag(holder);
        } else {
        	holder = (WishlistItemHolder)convertView.getTag();
        }
        
        Button removeButton=(Button)convertView.findViewById(R.id.wishlist_swipe_button);
        // The listener is rebuilt on every bind because a recycled row may now stand for a
        // different position.
        removeButton.setOnClickListener(new RemoveButtonListener(position, deletionCallback));
        
        String imageUrl=holderLink.getImageUrl();
        // A cache miss, or an entry whose bitmap is null, falls back to decoding the cached file.
        // The result is stored under the URL so later binds skip the disk.
        BitmapDebugContainer bmpCont = bitmapCache.get(imageUrl);
        Bitmap bitmap = (bmpCont != null) ? bmpCont.getBitmap() : null;
        if ( bitmap == null ){
        	FileCache.CachedFileInfo cfi = fileCache.checkFile(imageUrl);
        	bitmap = BitmapHelper.loadFromFile(cfi.getFileName(), mTempImageBuf);
            bitmapCache.put(imageUrl, new BitmapDebugContainer(bitmap));
        }

        holder.getImage().setImageBitmap(bitmap);
        holder.getImage().setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        
        holder.getName().setText(holderLink.getTitle());
        holder.getName().setTextColor(holderLink.getTitleColor());
        
        String description=holderLink.getRolloverDescription();
        // The description is parsed as HTML. A null description clears the text so a recycled row
        // does not keep the previous one, but the old text color stays.
        if(description!=null){
        	holder.getDescription().setText(Html.fromHtml(description));
        	holder.getDescription().setTextColor(holderLink.getDescriptionColor());
        }else
        	holder.getDescription().setText(null);
        
        holder.getPrice().setText(holderLink.getPrice());
        holder.getPrice().setTextColor(holderLink.getPriceColor());
        
        return convertView;
	}
	
	/**
	 * Captures the position at bind time; onClick uses it as an index into listItems.
	 */
	public class RemoveButtonListener implements View.OnClickListener{

		private int position;
		private RolloverDialog.OnWishlistItemDeletedListener callback;
		
		public RemoveButtonListener(int pos, RolloverDialog.OnWishlistItemDeletedListener callback){
			this.position=pos;
			this.callback = callback;
		}
		
		@Override
		public void onClick(View v) {
			// The id is read before the entry leaves listItems. The matching list entry is found
			// by value, taking the first match, and deleted by its key.
			int rolloverId=listItems.get(position).getRolloverId();
			listItems.remove(position);
			int listIndex = list.indexOfValue(rolloverId);
			if (listIndex >= 0)
				list.delete(list.keyAt(listIndex));
	        notifyDataSetChanged();
	        
	        DBHelper DBwrapper=GalteRoApplication.getInstance().getDatabaseHelper();
			SQLiteDatabase wishlistDB=DBwrapper.getWritableDB();
			// Both deletes run in one transaction so the wishlist row and its checkbox row are
			// removed together.
			wishlistDB.beginTransaction();
			wishlistDB.delete("wishlist", "wrolloverid="+rolloverId, null);
			wishlistDB.delete("wishlist_checkbox", "w_checkbox_rid="+rolloverId, null);
			wishlistDB.setTransactionSuccessful();
			wishlistDB.endTransaction();
			// After the last entry is removed, the host hides the wishlist, but only when the
			// context is a ManagedActivity.
			if (getCount()==0 && context instanceof ManagedActivity)
				((ManagedActivity) context).setWishListVisibility(false);
			
			if (callback != null)
				callback.onWishlistItemDeleted(rolloverId);
		}
		
	}

}
