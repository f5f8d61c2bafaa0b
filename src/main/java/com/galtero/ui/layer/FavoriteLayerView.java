/*
 * Overlay layer that marks favorites by drawing a page-curl image with a delete icon at the top
 * corners of a page rectangle. isFavorite holds two flags. Index 0 draws at the rectangle's left
 * edge with a mirrored curl, and index 1 draws at the right edge with the curl as is;
 * setFavorite(boolean) sets only index 1. Nothing is drawn until setPageRect supplies the
 * rectangle. On the first draw after that, the rectangle initializes the inherited scaler, which
 * maps page coordinates to screen coordinates.
 */
package com.galtero.ui.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.VFWmagazine.VFWmagazine.R;

public class FavoriteLayerView extends LayerView {
	private Rect pageRect = null;
	private boolean isFavorite[] = new boolean[2];
	private Paint mPaint;
	/**
	 * Static so both images are decoded once and shared by every instance.
	 */
	private static Bitmap mDeleteBmp;
	private static Bitmap mCurlBmp;
	private Matrix m;
	private Rect mCurlRect;
	private Rect mCurlDestRect;

    public FavoriteLayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
        
    public FavoriteLayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public FavoriteLayerView(Context context) {
        super(context);
        init();
    }
    
    private void init() {
        if (mDeleteBmp == null) {
            mDeleteBmp = BitmapFactory.decodeResource(getResources(), R.drawable.delete);
        }
        if (mCurlBmp == null) {
        	mCurlBmp= BitmapFactory.decodeResource(getResources(), R.drawable.page_curl);
        }
        mPaint = new Paint();
        mPaint.setColor(Color.RED);
        m=new Matrix();
        mCurlRect=new Rect();
        mCurlDestRect=new Rect();
    }
    
    public void setPageRect(Rect pageRect) {
        this.pageRect = pageRect;
    }
    
    public void setFavorite(boolean isFavorite) {
        this.isFavorite[1] = isFavorite;
    }

    public void setFavorite(int index, boolean isFavorite) {
        this.isFavorite[index] = isFavorite;
    }
    
    /**
     * Left empty, so this view never positions any children.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b){
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas){
    	super.dispatchDraw(canvas);
    	// onDraw runs after the children are drawn, so the favorite marks are painted on top of
    	// them.
    	onDraw(canvas);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        if (pageRect != null && (isFavorite[0] || isFavorite[1])) {
            // The scaler is built only once, so a later setPageRect does not re-initialize it.
            if (scaler == null) {
                scaler = new Scaler(getWidth(), getHeight());
                scaler.init(new RectF(pageRect));
            }
            int pagewidth=pageRect.width();
            int width=mDeleteBmp.getWidth();
            
            mCurlRect.set(0, 0, mCurlBmp.getWidth(), mCurlBmp.getHeight());

            if (isFavorite[0]){
                int x = scaler.getScreenX(0);
                int y = scaler.getScreenY(0);
            	// The curl fills a square two icon widths wide with the delete icon at its
            	// top-left corner; a 40-pixel icon gives an 80-by-80 curl. The icon width is in
            	// pixels and is not passed through the scaler.
            	mCurlDestRect.set(x, y, x+2*width, y+2*width);
            	m.reset();
            	m.postConcat(initMirrorMatrix());
            	// A mirrored copy of the curl is created and recycled on every draw.
            	Bitmap bmp=Bitmap.createBitmap(mCurlBmp, 0, 0, mCurlBmp.getWidth(), mCurlBmp.getHeight(), m, true);
            	canvas.drawBitmap(bmp, mCurlRect, mCurlDestRect, mPaint);
            	bmp.recycle();
            	canvas.drawBitmap(mDeleteBmp, x, y, mPaint);
            }
            
            if (isFavorite[1]){
            	// The icon sits one icon width inside the right edge. With pagewidth 800 and a
            	// 40-pixel icon, x maps page position 760, and the curl spans from x-40 to x+40.
            	int x = scaler.getScreenX(pagewidth-width);
            	int y = scaler.getScreenY(0);
            	mCurlDestRect.set(x-width, y, x+width, y+2*width);
            	canvas.drawBitmap(mCurlBmp, mCurlRect, mCurlDestRect, mPaint);
            	canvas.drawBitmap(mDeleteBmp, x, y, mPaint);
            }
            
        }
        super.onDraw(canvas);
    }
    
    /**
     * Multiplies x by -1 and leaves y unchanged, which gives a horizontal flip.
     */
    private Matrix initMirrorMatrix(){
    	Matrix matrixMirror= new Matrix();
    	matrixMirror.setValues(new float[]{
        		-1, 0, 0,
        		0, 1, 0,	
        		0,0,1
        		});
    	return matrixMirror;
    }
}
