/*
 * Stand-in for the Domob ad SDK's banner view, which no package registry serves. It is a plain,
 * empty View: it loads and shows no ads and keeps none of the targeting values handed to it. Only
 * the constructor and the setters that Reader calls are here.
 */
package cn.domob.android.ads;

import android.content.Context;
import android.view.View;

public class DomobAdView extends View {

	public DomobAdView(Context context, String publisherId, String placementId) {
		super(context);
	}

	public void setKeyword(String keyword) {
	}

	public void setUserGender(String gender) {
	}

	public void setUserBirthdayStr(String birthday) {
	}

	public void setUserPostcode(String postcode) {
	}
}
