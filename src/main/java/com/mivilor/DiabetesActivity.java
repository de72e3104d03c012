/*
 * Shows the diabetes text in the AboutusActivity layout by overriding only textId.
 */
package com.mivilor;

public class DiabetesActivity extends AboutusActivity {

	@Override
	protected int textId() {
		return R.string.str_diabetes;
	}
}
