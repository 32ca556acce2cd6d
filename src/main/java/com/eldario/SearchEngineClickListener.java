/*
 * Click handler for the search engine button area: each click flips the balloon between shown and
 * hidden, passing true as the second argument in both directions.
 */
package com.eldario;

import android.view.View;

class SearchEngineClickListener implements View.OnClickListener{
	
	final SearchHeader searchHeader;
	
	SearchEngineClickListener(final SearchHeader searchHeader){
		
		super();
		this.searchHeader = searchHeader;
	}

	
	/**
	 * クリックイベントを処理します。
	 */
	@Override
	public void onClick(View v) {
		
		if(searchHeader.m_balloonHelper.isVisible()){

			searchHeader.m_balloonHelper.setVisibility(false,true);
		}
		else{

			searchHeader.m_balloonHelper.setVisibility(true,true);
		}
	}
}
