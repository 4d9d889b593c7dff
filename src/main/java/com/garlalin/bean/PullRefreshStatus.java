/*
 * Holds the saved state of a pull-to-refresh view so that it survives being parceled: three int
 * states, two flags and a nested parent Parcelable. Callers fill it through the setters.
 * writeToParcel flattens it, and CREATOR rebuilds it through the private Parcel constructor, which
 * must read the same six values in the same order. clone gives a second holder for the same
 * values.
 */
package com.garlalin.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PullRefreshStatus implements Parcelable, Cloneable {



	// ===========================================================
	// Fields
	// ===========================================================

	private int STATE_STATE;
	
	private int STATE_MODE;
	
	private int STATE_CURRENT_MODE;
	
	private boolean STATE_SCROLLING_REFRESHING_ENABLED;
	
	private boolean STATE_SHOW_REFRESHING_VIEW;
	
	/**
	 * May be null, since writeParcelable and readParcelable carry a null through the parcel.
	 */
	private Parcelable STATE_SUPER;
	
	

	// ===========================================================
	// Constructors
	// ===========================================================

	public PullRefreshStatus() {

	}

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	public int getSTATE_STATE() {
		return STATE_STATE;
	}

	public void setSTATE_STATE(int sTATE_STATE) {
		STATE_STATE = sTATE_STATE;
	}

	public int getSTATE_MODE() {
		return STATE_MODE;
	}

	public void setSTATE_MODE(int sTATE_MODE) {
		STATE_MODE = sTATE_MODE;
	}

	public int getSTATE_CURRENT_MODE() {
		return STATE_CURRENT_MODE;
	}

	public void setSTATE_CURRENT_MODE(int sTATE_CURRENT_MODE) {
		STATE_CURRENT_MODE = sTATE_CURRENT_MODE;
	}

	public boolean isSTATE_SCROLLING_REFRESHING_ENABLED() {
		return STATE_SCROLLING_REFRESHING_ENABLED;
	}

	public void setSTATE_SCROLLING_REFRESHING_ENABLED(
			boolean sTATE_SCROLLING_REFRESHING_ENABLED) {
		STATE_SCROLLING_REFRESHING_ENABLED = sTATE_SCROLLING_REFRESHING_ENABLED;
	}

	public boolean isSTATE_SHOW_REFRESHING_VIEW() {
		return STATE_SHOW_REFRESHING_VIEW;
	}

	public void setSTATE_SHOW_REFRESHING_VIEW(boolean sTATE_SHOW_REFRESHING_VIEW) {
		STATE_SHOW_REFRESHING_VIEW = sTATE_SHOW_REFRESHING_VIEW;
	}

	public Parcelable getSTATE_SUPER() {
		return STATE_SUPER;
	}

	public void setSTATE_SUPER(Parcelable sTATE_SUPER) {
		STATE_SUPER = sTATE_SUPER;
	}

	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================

	public static final Parcelable.Creator<PullRefreshStatus> CREATOR = new Parcelable.Creator<PullRefreshStatus>() {
		public PullRefreshStatus createFromParcel(Parcel in) {
			// Delegates to the private constructor, which reads the fields in the order
			// writeToParcel writes them.
			return new PullRefreshStatus(in);
		}

		public PullRefreshStatus[] newArray(int size) {
			return new PullRefreshStatus[size];
		}
	};

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
	

		dest.writeInt(STATE_STATE);
		dest.writeInt(STATE_MODE);
		dest.writeInt(STATE_CURRENT_MODE);
		// Booleans travel as ints, 1 for true and 0 for false, and the reader treats any value
		// above zero as true.
		dest.writeInt(STATE_SCROLLING_REFRESHING_ENABLED ? 1 : 0);
		dest.writeInt( STATE_SHOW_REFRESHING_VIEW ? 1:0);
		// This is written last, so it must also be read last; the flags are passed on unchanged to
		// the nested object.
		dest.writeParcelable(  STATE_SUPER, flags );
	}

	private PullRefreshStatus(Parcel in) {
	
		STATE_STATE=in.readInt();
		STATE_MODE=in.readInt();
		STATE_CURRENT_MODE=in.readInt();
		STATE_SCROLLING_REFRESHING_ENABLED=in.readInt()>0;
		STATE_SHOW_REFRESHING_VIEW=in.readInt()>0;
		STATE_SUPER=in.readParcelable(Parcel.class.getClassLoader());
	}
	
	/**
	 * The copy and the original share one STATE_SUPER object, so a change inside that Parcelable
	 * shows in both.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Shallow copy
		Object object = super.clone();

		return object;
	}

}
