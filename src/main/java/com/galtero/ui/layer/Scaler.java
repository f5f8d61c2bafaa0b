package com.galtero.ui.layer;

import android.graphics.Rect;
import android.graphics.RectF;
import android.util.FloatMath;

import com.galtero.helper.DisplayHelper;

/**
 * Fits a page rectangle into a screen of iWidth x iHeight, keeping aspect ratio and centering it:
 * screen = (real - origin) * fCoeff + shift.
 */
public class Scaler {
	final String LOG_TAG = getClass().getName();

	private int iWidth; // current width of phone screen
	private int iHeight; // current height of phone screen
	private float fX0; // Xmin value in real coordinats of magazine synthesis
	private float fY0; // Ymin value in real coordinats of magazine synthesis
	private float fShiftX; // shift inside phone screen to center picture (pix)
	private float fShiftY; // shift inside phone screen to center picture (pix)
	private float fCoeff; // div for convertion in scr_x = (real_x-x1)*coeff +
							// shift
	private RectF realRect;
	private DisplayHelper display = DisplayHelper.getInstance();

	public Scaler(int width, int height) {
		iWidth = width;
		iHeight = height;
	}

	/**
	 * Copy constructor; old must already be initialized or the RectF copy of realRect fails.
	 */
	public Scaler(Scaler old) {
		fX0 = old.fX0;
		fY0 = old.fY0;
		fShiftX = old.fShiftX;
		fShiftY = old.fShiftY;
		fCoeff = old.fCoeff;
		iWidth = old.iWidth;
		iHeight = old.iHeight;
		realRect = new RectF(old.realRect);
	}

	public void init(float fXmin, float fYmin, float fXmax, float fYmax) {
		fX0 = fXmin;
		fY0 = fYmin;
		float fWidth = Math.abs(fXmax - fXmin);
		float fHeight = Math.abs(fYmax - fYmin);
		// Smaller of the two scales so the whole page fits, e.g. screen 480x800 and page 1600x1200
		// gives min(0.3, 0.667) = 0.3, then fShiftX = 0 and fShiftY = (800 - 360) / 2 = 220.
		fCoeff = Math.min(iWidth / fWidth, iHeight / fHeight);
		// A zero scale is replaced by the smallest positive float to avoid dividing by zero below.
		if (fCoeff == 0)
			fCoeff = Float.MIN_VALUE;
		fShiftX = (iWidth - fCoeff * fWidth) * 0.5f;
		fShiftY = (iHeight - fCoeff * fHeight) * 0.5f;

		// Page coordinates of the visible screen edges, including the centering margins.
		float winXMin = fX0 + (0 - fShiftX) / fCoeff;
		float winYMin = fY0 + (0 - fShiftY) / fCoeff;
		float winXMax = fX0 + (iWidth - fShiftX) / fCoeff;
		float winYMax = fY0 + (iHeight - fShiftY) / fCoeff;
		realRect = new RectF(winXMin, winYMin, winXMax, winYMax);
	}

	public void init(RectF fRect) {
		init(fRect.left, fRect.top, fRect.right, fRect.bottom);
	}

	public int getiWidth() {
		return iWidth;
	}

	public void setiWidth(int iWidth) {
		this.iWidth = iWidth;
	}

	public int getiHeight() {
		return iHeight;
	}

	public void setiHeight(int iHeight) {
		this.iHeight = iHeight;
	}

	public RectF getRealRect() {
		return realRect;
	}

	/*
	 * Methods to make calculations for painting of a scaled picture: transform
	 * screen coordinates to real coordinates(dots) and so on.
	 */
	public float getRealX(int iX) {
		float rt = 0;
		// Always true after init; a Scaler never initialized has fCoeff 0 and maps every point to
		// 0.
		if (fCoeff >= Float.MIN_VALUE) {
			rt = fX0 + (iX - fShiftX) / fCoeff;
		}
		return rt;
	}

	public float getRealY(int iY) {
		float rt = 0;
		if (fCoeff >= Float.MIN_VALUE) {
			rt = fY0 + (iY - fShiftY) / fCoeff;
		}
		return rt;
	}

	public int getScreenX(float fX) {
		// Rounds up, while the Floor variants round down; pick one consistently for the edges of
		// one rectangle.
		return (int) FloatMath.ceil((fX - fX0) * fCoeff + fShiftX);
	}

	public int getFloorScreenX(float fX) {
		return (int) FloatMath.floor((fX - fX0) * fCoeff + fShiftX);
	}

	public int getScreenY(float fY) {
		return (int) FloatMath.ceil((fY - fY0) * fCoeff + fShiftY);
	}

	public int getFloorScreenY(float fY) {
		return (int) FloatMath.floor((fY - fY0) * fCoeff + fShiftY);
	}

	/*
	 * Function to figure out width in screen coordinates of real coordinates
	 * interval (not including shift fShiftX, rounded up)
	 */
	public int getScreenWidth(float X1, float X2) {
		return (int) FloatMath.ceil((X2 - X1) * fCoeff);
	}

	/*
	 * Function to figure out height in screen coordinates of real coordinates
	 * interval (not including shift fShiftY, rounded up)
	 */
	public int getScreenHeight(float Y1, float Y2) {
		return (int) FloatMath.ceil((Y2 - Y1) * fCoeff);
	}

	public float getScale() {
		return fCoeff;
	}

	/*
	 * Function to figure out screen rectangle projection for real rectangle
	 * with regard to shifting
	 */
	public Rect getScreenRect(RectF srcRect) {
		return new Rect(getScreenX(srcRect.left), getScreenY(srcRect.top),
				getScreenX(srcRect.right), getScreenY(srcRect.bottom));
	}

	public Rect getScreenRect(Rect srcRect) {
		return getScreenRect(new RectF(srcRect));
	}

	/*
	 * function to compare with another Scaler
	 */
	public boolean equals(Scaler sc2) {
		// Overloads equals rather than overriding equals(Object), so collections and Object
		// references use identity. realRect is not compared.
		return sc2.iWidth == iWidth && sc2.iHeight == iHeight
				&& fX0 == sc2.fX0 && fY0 == sc2.fY0 && fCoeff == sc2.fCoeff
				&& fShiftX == sc2.fShiftX && fShiftY == sc2.fShiftY;
	}

	@Override
	public String toString() {
		return "Scaler@" + String.format("%08X", hashCode())
				+ ";phys w*h " + iWidth + "*" + iHeight
				+ ";(fX0, fY0), (fShiftX, fShiftY): (" + fX0 + "," + fY0
				+ "), (" + fShiftX + "," + fShiftY + ")" + ";fCoeff:"
				+ fCoeff + ";realRect:" + realRect.toString();
	}

	/**
	 * Pans the page origin in page units; fCoeff and the shifts are unchanged, so the zoom stays
	 * the same.
	 */
	public void shift(float dx, float dy) {
		fX0 += dx;
		fY0 += dy;
		realRect.offset(dx, dy);
	}

}
