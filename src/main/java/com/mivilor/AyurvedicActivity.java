/*
 * Shows the ayurvedic text in the AboutusActivity layout by overriding only textId.
 */
package com.mivilor;

public class AyurvedicActivity extends AboutusActivity {

	@Override
	protected int textId() {
		return R.string.str_ayurvedic;
	}
}
