/*
 * Click handler that ends the given activity with RESULT_OK, NEW_WINDOW false and an empty
 * URL_TO_LOAD, the same result Bookmark sends on the back key.
 */
package com.eldario;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class BackClickListener implements View.OnClickListener {
	private Activity m_activity;

	public BackClickListener(Activity p_activity) {
		super();
		m_activity = p_activity;
	}

	@Override
	public void onClick(View v) {

		Intent intent = new Intent();
		intent.putExtra("NEW_WINDOW",
				false);
		intent.putExtra("URL_TO_LOAD",
				"");

		m_activity.setResult(Activity.RESULT_OK, intent);

		m_activity.finish();
	}
};
