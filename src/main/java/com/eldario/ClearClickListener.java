/*
 * Click handler for the search header's clear button: it empties the URL field and, if the search
 * engine balloon is open, closes it.
 */
package com.eldario;

import android.view.View;

class ClearClickListener implements View.OnClickListener{
	
	final SearchHeader searchHeader;
	
	ClearClickListener(final SearchHeader searchHeader){
		
		super();
		this.searchHeader = searchHeader;
	}
	
	
	/**
	 * クリックイベントを処理します。
	 */
	@Override
	public void onClick(View v) {
		
		searchHeader.m_urlEditText.setText("");
		
		if(searchHeader.m_balloonHelper.isVisible()){

			searchHeader.m_balloonHelper.setVisibility(false,true);
		}
	}
}
