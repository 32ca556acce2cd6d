/*
 * A PreferenceActivity that loads the preference XML, shows each stored value as its summary, and
 * registers itself as every shown preference's change listener. onPreferenceChange refreshes the
 * summary for the new value. It also normalises the homepage before storing it and sets a flag in
 * WebPage when the user agent changes. The helpers turn stored values into display text from
 * resource arrays, either by using the value as an index or by matching it in a parallel values
 * array.
 */
package com.eldario;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.webkit.WebSettings;

/**
 * ブラウザの個人設定を保存するActivityクラスです。
 *
 */
public class Settings extends PreferenceActivity implements
	Preference.OnPreferenceChangeListener{
	

	/**
	 * テキストエンコードのシステム上の名称を取得します。
	 * @param textEncodingValue 内部で使われるテキストエンコードの名称
	 * @return テキストエンコードのシステム上の名称
	 */
	private CharSequence getDefaultTextEncodingName(String textEncodingValue){

		// These are parallel arrays: the value found at index i gives the display name at index i.
		// No match, or arrays of different lengths, yields an empty string.
		CharSequence[] c = getResources().getTextArray(R.array.text_encodings);
		CharSequence[] values = getResources().getTextArray(
			R.array.text_encodings_values);
		CharSequence result = "";

		if(c.length == values.length){

			for(int i = 0; i < values.length; i++){
	
				if(values[i].equals(textEncodingValue)){
	
					result = c[i];
					break;
				}
			}
		}

		return result;
	}


	/**
	 * プラグインの状態の文字列を取得します。
	 * @param state プラグインのレベル
	 * @return プラグインの状態の文字列
	 */
	private String getPluginStateString(int state){

		// Before Froyo the list has two states, so any state above 1 shows entry 1. From Froyo on,
		// any state above 2 shows entry 1; for example, state 3 shows entry 1.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO){

			return getResources().getStringArray(R.array.plugin_state_2)[state > 1 ? 1 : state];
		}
		else{

			return getResources().getStringArray(R.array.plugin_state)[state > 2 ? 1 : state];
		}
	}

	/**
	 * 検索エンジンの文字列を取得します。
	 * @param setting 検索エンジンの設定
	 * @return 検索エンジンの文字列
	 */
	private String getSearchEngineString(int setting){

		// The setting is used directly as an index, so it must lie within the array.
		return getResources().getStringArray(R.array.search_engines)[setting];
	}


	/**
	 * ユーザーエージェントの文字列を取得します。
	 * @param setting ユーザーエージェントの設定
	 * @return ユーザーエージェントの文字列
	 */
	private String getUserAgentString(int setting){

		return getResources().getStringArray(R.array.agents)[setting];
	}


	/**
	 * テキストサイズ設定名称を取得します。
	 * @param textSize テキストサイズの設定値
	 * @return テキストサイズ設定名称
	 */
	private CharSequence getVisualTextSizeName(String textSize){

		CharSequence[] c = getResources().getTextArray(R.array.text_zoom);
		CharSequence[] values = getResources().getTextArray(
			R.array.text_zoom_value);
		CharSequence result = "";

		if(c.length == values.length){

			for(int i = 0; i < values.length; i++){
	
				if(values[i].equals(textSize)){
	
					result = c[i];
					break;
				}
			}
		}

		return result;
	}


	/**
	 * 音量ボタンの動作の文字列を取得します。
	 * @param action 音量ボタンの動作の設定値
	 * @return 音量ボタンの動作の文字列
	 */
	private String getVolumeButtonActionString(int action){

		return getResources().getStringArray(R.array.volume_button_action)[action];
	}


	/* (非 Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.preference);

		//ホームページ
		Preference preference = findPreference("homepage2");
		preference.setSummary(getPreferenceScreen().getSharedPreferences().
			getString("homepage2",null));
		preference.setOnPreferenceChangeListener(this);
		((HomepagePreference)preference).setCurrentPage(
			getIntent().getStringExtra("CURRENT_PAGE"));

		//ユーザーエージェント
		preference = findPreference("user_agent");
		// List values are stored as strings and parsed into an array index, defaulting to "0".
		preference.setSummary(getUserAgentString(Integer.parseInt(
			getPreferenceScreen().getSharedPreferences().
			getString("user_agent","0"))));
		preference.setOnPreferenceChangeListener(this);

		//デフォルト検索エンジン
		preference = findPreference("search_engine");
		preference.setSummary(getSearchEngineString(Integer.parseInt(
			getPreferenceScreen().getSharedPreferences().
			getString("search_engine","0"))));
		preference.setOnPreferenceChangeListener(this);

		//音量ボタン
		preference = findPreference("volume_button_action");
		preference.setSummary(getVolumeButtonActionString(Integer.parseInt(getPreferenceScreen().getSharedPreferences().
			getString("volume_button_action","0"))));
		preference.setOnPreferenceChangeListener(this);

		//ダウンロードフォルダ
		preference = findPreference("download_directory");
		preference.setSummary(getPreferenceScreen().getSharedPreferences().
			getString("download_directory",DownloadDirectoryPreference.getDefaultDir()));
		preference.setOnPreferenceChangeListener(this);

		//プラグイン
		ListPreference listPreference = (ListPreference)findPreference("enable_plugins2");

		// The entries are chosen by SDK level so that they match the array getPluginStateString
		// indexes.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO){

			listPreference.setEntries(R.array.plugin_state_2);
			listPreference.setEntryValues(R.array.plugin_state_2_values);
		}
		else{
			
			listPreference.setEntries(R.array.plugin_state);
			listPreference.setEntryValues(R.array.plugin_state_values);
		}

		listPreference.setSummary(getPluginStateString(Integer.parseInt(
			getPreferenceScreen().getSharedPreferences().
			getString("enable_plugins2","1"))));
		listPreference.setOnPreferenceChangeListener(this);

		//テキストサイズ
		listPreference = (ListPreference)findPreference("text_size");
		listPreference.setOnPreferenceChangeListener(this);
		listPreference.setSummary(getVisualTextSizeName(getPreferenceScreen().getSharedPreferences().
			getString("text_size",WebSettings.TextSize.NORMAL.toString())));

		//テキストエンコード
		String encode = EldarioActivity.getDefaultTextEncoding(Settings.this);

		listPreference = (ListPreference)findPreference("default_text_encoding");
		listPreference.setOnPreferenceChangeListener(this);
		listPreference.setSummary(getDefaultTextEncodingName(
			getPreferenceScreen().getSharedPreferences().
			getString("default_text_encoding",encode)));
	}


	/**
	 * 設定項目が変更された場合に呼び出されるメソッドです。
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {

		boolean accept = true;

		if(preference.getKey().equals("homepage2")){

			String homepage = (String)newValue;
			boolean rewritten = false;

			// Any space marks the value as rewritten: it is trimmed and the inner spaces become
			// %20. For example, " a b " becomes "a%20b".
			if(homepage.indexOf(' ') != -1){

				rewritten = true;
			}

			if(rewritten){

				homepage = homepage.trim().replace(" ", "%20");
			}

			if(homepage.length() != 0 && Uri.parse(homepage).getScheme() == null){

				homepage = "http://" + homepage;
				rewritten = true;
			}

			preference.setSummary(homepage);

			// Returning false stops the raw input from being stored. The rewritten text is written
			// into the preference itself instead.
			if(rewritten){

				((EditTextPreference)preference).setText(homepage);
				accept = false;
			}
		}
		else if(preference.getKey().equals("download_directory")){

			preference.setSummary((String)newValue);

		}
		else if(preference.getKey().equals("user_agent")){

			preference.setSummary(getUserAgentString(Integer.parseInt(
				(String)newValue)));
			// Changing the user agent also sets a static flag in WebPage.
			WebPage.setAgentChanged(true);
		}
		else if(preference.getKey().equals("volume_button_action")){

			preference.setSummary(getVolumeButtonActionString(Integer.parseInt(
				(String)newValue)));
		}
		else if(preference.getKey().equals("search_engine")){

			preference.setSummary(getSearchEngineString(Integer.parseInt(
				(String)newValue)));
		}
		else if(preference.getKey().equals("enable_plugins2")){

			preference.setSummary(getPluginStateString(Integer.parseInt(
				(String)newValue)));
		}
		else if(preference.getKey().equals("text_size")){

			preference.setSummary(getVisualTextSizeName((String)newValue));
		}
		else if(preference.getKey().equals("default_text_encoding")){

			preference.setSummary(getDefaultTextEncodingName((String)newValue));
		}
		else{

			// Any key not listed above is refused, so its new value is not stored.
			accept = false;
		}

		return accept;
	}
}
