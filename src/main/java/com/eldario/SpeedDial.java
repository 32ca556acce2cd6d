package com.eldario;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class SpeedDial
{
  public static final String ELDARIO_HOME_URL = "eldario://home";
  public static final String ELDARIO_HOME_HTML_FILE = "file:///android_asset/home.html";
  /**
   * Caps the number of dial boxes rendered. The helper also refuses new inserts at this row count,
   * and the add box disappears once the list reaches it.
   */
  public static final int SPEED_DIAL_MAX_COUNT = 24;
  /**
   * Stored as the image path of dials that have no captured thumbnail yet. getSpeedDialDataList
   * queues each row carrying this path for drawing.
   */
  public static final String DEFAULT_THUMBNAIL_FILE = "file:///android_asset/speed_dial_default.png";
  public static final String ELDARIO_HOME_ADD_IMAGE_FILE = "file:///android_asset/speed_dial_add.png";
  /**
   * Raised by every write in this class and cleared by getDialsHtml only after a successful
   * rebuild. While it is false, the cached dial HTML is served as is.
   */
  public static boolean m_htmlShouldBeUpdated = true;
  /**
   * The base page is built on the first call to getBaseHtml and then reused from this cache.
   */
  private static String m_baseHtml = "";
  /**
   * Cache of the last successfully built dial boxes. It stays empty until a build succeeds.
   */
  private static String m_dialsHtml = "";
  
  
  /**
   * 
   * スピードダイアルデータベースにデフォルトのスピードダイアルをセットする
   * @param activity
   */
  public static void addDefaultSpeedDialsToDB( final Activity activity )
  {
    // Each add tags the URL with a fresh random ID and is skipped when a row with the same ID
    // window already exists. The catch swallows anything thrown, so dials added before a failure
    // stay in the table.
    final SpeedDialDatabaseHelper dbHelper = new SpeedDialDatabaseHelper( activity );

    try
    {
      // 新規スピードダイアルを追加
      dbHelper.addSpeedDial("Google", "file:///android_asset/speed_dial_google.png", "http://www.google.com/");
      dbHelper.addSpeedDial("Yahoo!", "file:///android_asset/speed_dial_yahoo.png", "http://m.yahoo.com/");
      dbHelper.addSpeedDial("facebook", "file:///android_asset/speed_dial_facebook.png", "http://www.facebook.com/");
      dbHelper.addSpeedDial("Twitter", "file:///android_asset/speed_dial_twitter.png", "http://www.twitter.com/");
      dbHelper.addSpeedDial("YouTube", "file:///android_asset/speed_dial_youtube.png", "http://m.youtube.com/");
      dbHelper.addSpeedDial("BBC", "file:///android_asset/speed_dial_bbc.png", "http://www.bbc.co.uk/mobile/");
      dbHelper.addSpeedDial("TechCrunch", "file:///android_asset/speed_dial_techcrunch.png", "http://m.techcrunch.com/");
      dbHelper.addSpeedDial("Eldario", "file:///android_asset/speed_dial_eldario.png", "http://www.eldario-browser.com/");

    }
    catch ( final Exception e )
    {
      // 処理の終了

    }
  }


  /**
   * 入力フィールドの入力内容が正当かどうかをチェックする
   * @param activity
   * @param location
   * @return
   */
  public static boolean checkLocation( final Activity activity, final String location )
  {
    boolean retVal = false;
    // A null, empty or all-blank value gets its own message before the pattern is checked.
    if ( location == null || location.trim().length() == 0 )
    {
      new AlertDialog.Builder( activity )
              .setMessage( R.string.invalid_location_null )
              .setTitle( R.string.invalid_title_text )
              .setPositiveButton( R.string.ok_text, null )
              .show();
    }
    else if ( location.length() <= 0 || !EldarioActivity.ACCEPTED_URI_SCHEMA.matcher( location ).matches() )
    {
      new AlertDialog.Builder( activity )
              .setMessage( R.string.invalid_location )
              .setTitle( R.string.invalid_title_text )
              .setPositiveButton( R.string.ok_text, null )
              .show();
    }
    else
    {
      retVal = true;
    }
    // Returns true only when no alert was shown.
    return retVal;
  }


  /**
   * タイトルの入力が正常かどうかチェックする
   * @param activity
   * @param name
   * @return
   */
  public static boolean checkName( final Activity activity, final String name )
  {
    boolean retVal = true;

    // Names made only of whitespace count as empty.
    if ( name == null || name.trim().length() == 0 )
    {
      new AlertDialog.Builder( activity )
              .setMessage( R.string.invalid_name_null )
              .setTitle( R.string.invalid_title_text )
              .setPositiveButton( R.string.ok_text, null )
              .show();
      retVal = false;
    }
    return retVal;
  }


  /**
   * 指定されたスピードダイアルを削除する
   * @param context   コンテキスト
   * @param url       削除するURL
   * @return          正常:削除に使ったURL 異常:空文字
   */
  public static String deleteSpeedDial( final Context context, final String url )
  {
    // The flag is raised first, so the home HTML is rebuilt on the next render even if the delete
    // below fails.
    SpeedDial.m_htmlShouldBeUpdated = true;

    String deletedUrl = "";
    final SpeedDialDatabaseHelper dbHelper = new SpeedDialDatabaseHelper( context );
    try
    {
      // イメージファイルを削除する
      Utility.deleteFile( SpeedDial.getImagePathFromId( context, SpeedDial.getIdFromUrlWithTag( url ) ) );
      // データベースのスピードダイアル情報を削除する
      if ( dbHelper.deleteSpeedDial( url ) )
      {
        deletedUrl = url;
      }
    }
    catch ( final Exception e )
    {
      // 処理の終了
    }

    // An empty string means the helper reported failure or something threw. Callers test length()
    // > 0.
    return deletedUrl;
  }


  /**
   * タグ付きURLからIDを抜き取る。タグが無い場合はランダムなIDを返す
   * @param url
   * @return
   */
  public static String getIdFromUrlWithTag( final String url )
  {
    String id = null;
    final String pattern = "eldario://id=([0-9]{8})&url=.*";
    final Matcher m = Pattern.compile( pattern ).matcher( url );
    if ( m.matches() )
    {
      id = m.group( 1 );
    }
    else
    {
      // nextInt(10000000) gives 0 to 9999999, and %08d left-pads the result to eight digits, so
      // 1234567 becomes 01234567. Every generated ID therefore starts with 0.
      id = String.format( "%1$08d", new Random().nextInt( 10000000 ) );
    }

    return id;
  }


  /**
   * IDから画像のパスを取得する
   * @param context   コンテキスト
   * @param id        画像ファイルID 8桁の数字
   * @return          画像ファイルのパス
   */
  public static String getImagePathFromId( final Context context, final String id )
  {
    // With thumbnail dir D/thumbnail/ and ID 01234567, the result is D/thumbnail/t01234567.png.
    StringBuffer path = new StringBuffer();
    path.append( SpeedDial.getThumbnailDir( context ) );
    path.append( "t" );
    path.append( id );
    path.append( ".png" );
    return path.toString();
  }


  /**
   * ダイアルを挿入するJavaScriptコードを取得する
   * @return JavaScriptコード
   */
  public static String getInsertDialsJavaScript( final EldarioActivity activity )
  {
    StringBuffer insertJavaScript = new StringBuffer();

    insertJavaScript.append( "javascript:" );
    // The dial HTML is placed inside a single-quoted JavaScript string literal, so titles and URLs
    // must not carry raw single quotes. updateSpeedDial HTML-encodes both before storing them.
    insertJavaScript.append( "document.getElementById('dials').innerHTML='" );
    // This may reuse the cached dial HTML rather than reading the database.
    insertJavaScript.append( SpeedDial.getDialsHtml( activity ) );
    insertJavaScript.append( "';" );

    return insertJavaScript.toString();
  }


  /**
   * サムネイル専用のディレクトリパスを取得する
   * @param context コンテキスト
   * @return サムネイルファイルのディレクトリパス
   */
  public static String getThumbnailDir( final Context context )
  {
    StringBuffer dir = new StringBuffer();
    // The directory sits under the parent of getFilesDir(), next to the files directory rather
    // than inside it.
    dir.append( context.getFilesDir().getParentFile().getPath() );
    dir.append( "/thumbnail/" );
    return dir.toString();
  }


  /**
   * eldario独自のタグ付きURLを作る
   * @param url URL
   * @return eldario独自のタグ付きURL
   */
  public static String getUrlWithEldarioTag( final String url )
  {
    String tagUrl = url;
    // Already-tagged URLs pass through unchanged, so repeated calls keep the first ID.
    if ( !url.startsWith( "eldario://id=" ) )
    {
      final StringBuffer sb = new StringBuffer();
      // Uses the same 0 to 9999999 range and eight-digit padding as getIdFromUrlWithTag.
      final int id = new Random().nextInt( 10000000 );
      sb.append( "eldario://id=" );
      sb.append( String.format( "%1$08d", id ) );
      sb.append( "&url=" );
      sb.append( url );
      tagUrl = sb.toString();
    }
    return tagUrl;
  }


  /**
   * eldario独自のタグ付きURLを作る
   * @param id  ID
   * @param url URL
   * @return eldario独自のタグ付きURL
   */
  public static String getUrlWithEldarioTag( final String id, final String url )
  {
    String tagUrl = new String();
    // A URL that is already tagged keeps its own ID, and the id argument is ignored.
    if ( !url.startsWith( "eldario://id=" ) )
    {
      final StringBuffer sb = new StringBuffer();
      sb.append( "eldario://id=" );
      sb.append( id );
      sb.append( "&url=" );
      sb.append( url );
      tagUrl = sb.toString();
    }
    else
    {
      tagUrl = url;
    }
    return tagUrl;
  }


  /**
   * eldario独自のタグ付きURLから通常のURLを取得する
   */
  public static String getUrlWithoutEldarioTag( final String eldarioUrl )
  {
    String url = eldarioUrl;
    // The home URL (compared case-insensitively) and any string that doesn't match the tag pattern
    // are returned as given.
    if ( !eldarioUrl.equalsIgnoreCase( SpeedDial.ELDARIO_HOME_URL ) )
    {
      final String pattern = "eldario://id=[0-9]{8}&url=(.*)";
      final Matcher m = Pattern.compile( pattern ).matcher( eldarioUrl );
      if ( m.matches() )
      {
        url = m.group( 1 );
      }
    }

    return url;
  }


  /**
   * イメージパスを書き込む
   * @param activity    アクティビティ
   * @param url         元になるスピードダイヤルのURL
   * @param imagePath   イメージファイルのパス
   * @return 成功:true 異常:false
   */
  public static boolean updateImagePath( final EldarioActivity activity, final String url, final String imagePath )
  {
    // The flag is raised before the write, so a failed update still forces a rebuild.
    SpeedDial.m_htmlShouldBeUpdated = true;

    boolean retVal = false;
    final SpeedDialDatabaseHelper dbHelper = new SpeedDialDatabaseHelper( activity );

    try
    {
      // データベースを更新する
      if( dbHelper.updateImagePath( imagePath, url ) )
      {
        retVal = true;
      }
    }
    catch ( final Exception e )
    {
      // 処理の終了

    }

    return retVal;
  }


  /**
   * 指定されたスピードダイアルを更新する<br>
   * @param activity
   * @param name        新しい名前
   * @param location    新しいlocation
   * @param sdt         スピードダイアルデータタイプ
   * @return            変更後のURL
   */
  public static String updateSpeedDial( final Activity activity, final String name, final String location, final SpeedDialData sdt )
  {
    SpeedDial.m_htmlShouldBeUpdated = true;

    String retUrl = "";
    final SpeedDialDatabaseHelper dbHelper = new SpeedDialDatabaseHelper( activity );
    final SpeedDialData afterSdt = new SpeedDialData();
    final String beforeUrl = sdt.m_url;
    // The original ID is carried into the new tagged URL so the row keeps its thumbnail name
    // t<ID>.png. For a new dial, sdt.m_url is empty, so a random ID is drawn here.
    final String beforeID = getIdFromUrlWithTag( beforeUrl );

    // 余計なスペースや文字は削除しておく
    final String afterlocation = TextUtils.htmlEncode( EldarioActivity.getPerfectUrl( location.trim() ) );
    // Newlines are removed after encoding so a title stays on one line in its dial box.
    final String afterName = TextUtils.htmlEncode( name ).replace( "\n","" );

    // && short-circuits, so at most one alert appears, and the name alert wins over the location
    // alert.
    if ( checkName( activity, afterName ) && checkLocation( activity, afterlocation ) )
    {
      afterSdt.m_title = afterName;
      afterSdt.m_imagePath = sdt.m_imagePath;
      afterSdt.m_url = getUrlWithEldarioTag( beforeID, afterlocation );

      // スピードダイヤルの内容を更新する
      boolean result = false;
      try
      {
        // The helper chooses insert or update by whether the new ID window already exists. It may
        // also show a limit alert and return false.
        result = dbHelper.updateSpeedDial( activity, beforeUrl, afterSdt.m_title, afterSdt.m_imagePath, afterSdt.m_url );
      }
      catch ( final Exception e )
      {
        // 処理の終了
      }

      if ( result )
      {
        retUrl = afterSdt.m_url;
      }
    }

    // Empty when validation or the database write failed; otherwise the new tagged URL.
    return retUrl;
  }


  /**
   * ベースとなるHTMLを返す
   * @return HTML
   */
  public static String getBaseHtml()
  {
    String baseHtml;
    // The page is built once and then served from m_baseHtml. It holds empty dials and message
    // divs to be filled later.
    if ( SpeedDial.m_baseHtml != null && SpeedDial.m_baseHtml.length() > 0 )
    {
      baseHtml = SpeedDial.m_baseHtml;
    }
    else
    {
      final StringBuffer sb = new StringBuffer();
      sb.append( "<html>" );
      sb.append( "<head>" );
      sb.append( "<meta content=\"text/html; charset=utf-8\" http-equiv=\"Content-Type\" />" );
      sb.append( "<title>Home</title>" );
      sb.append( "<style type=\"text/css\">" );

      sb.append( "body" );
      sb.append( "{" );
      sb.append( "background-color: #f4f3ef;" );
      sb.append( "}" );

      sb.append( "div.contents" );
      sb.append( "{" );
      sb.append( "padding-top: 0.8em;" );
      sb.append( "width:100%;" );
      sb.append( "background-color: #f4f3ef;" );
      sb.append( "}" );

      sb.append( "div.dial_box" );
      sb.append( "{" );
      sb.append( "float: left;" );
      sb.append( "margin: 0px;" );
      sb.append( "margin-bottom: 10px;" );
      sb.append( "}" );

      sb.append( "p.image_box, p.title_box" );
      sb.append( "{" );
      sb.append( "text-align: center;" );
      sb.append( "width: 68px;" );
      sb.append( "margin: 3px;" );
      sb.append( "}" );

      sb.append( "p.title_box" );
      sb.append( "{" );
      sb.append( "font-size: 80%;" );
      sb.append( "overflow:hidden;" );
      sb.append( "}" );

      sb.append( "img.image" );
      sb.append( "{" );
      sb.append( "width: 68px;" );
      sb.append( "height: 68px;" );
      sb.append( "border: 1px solid #888;" );
      sb.append( "}" );

      sb.append( "p.image_box_add" );
      sb.append( "{" );
      sb.append( "margin: 3px;" );
      sb.append( "width: 66px;" );
      sb.append( "height: 66px;" );
      sb.append( "border: 3px solid #bbb;" );
      sb.append( "}" );

      sb.append( "img.image_add" );
      sb.append( "{" );
      sb.append( "width: 66px;" );
      sb.append( "height: 66px;" );
      sb.append( "}" );

      sb.append( "iframe.message_iframe" );
      sb.append( "{" );
      sb.append( "margin-top: 30px;" );
      sb.append( "}" );

      sb.append( "</style>" );

      sb.append( "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1.0,minimum-scale=1.0,maximum-scale=1.0,user-scalable=0\">" );

      sb.append( "</head>" );

      sb.append( "<body>" );
      sb.append( "<div class=\"contents\">" );
      // getInsertDialsJavaScript finds this div by its id and replaces its innerHTML with the dial
      // boxes.
      sb.append( "<div id=\"dials\">" );
      sb.append( "</div>" );
      sb.append( "<div id=\"message\">" );
      sb.append( "</div>" );
      sb.append( "</div>" );
      sb.append( "</body>" );
      sb.append( "</html>" );
      baseHtml = sb.toString();
      SpeedDial.m_baseHtml = baseHtml;
    }
    return baseHtml;
  }


  /**
   * Dial表示のHTMLを作成する。
   * @return ダイヤルを表示するための新しいHTML
   */
  private static String getDialsHtml( final EldarioActivity activity )
  {
    // 更新が必要な場合かキャッシュが空の場合だけデータベースから取り直す
    if ( SpeedDial.m_htmlShouldBeUpdated || SpeedDial.m_dialsHtml == null || ( SpeedDial.m_dialsHtml != null && SpeedDial.m_dialsHtml.length() <= 0 ) )
    {
      // This block is reached only when the flag is up or the cache is empty.
      final StringBuilder dialsHtml = new StringBuilder();

      // データベースからスピードダイヤルデータを取得する
      final SpeedDialDatabaseHelper dbHelper = new SpeedDialDatabaseHelper( activity );
      try
      {
        // データベースからのデータ取得に成功した場合
        final ArrayList sdrl = dbHelper.getSpeedDialDataList(activity);
        // A null list means the database could not be read. In that case the cache and flag stay
        // as they were, and the old HTML is returned.
        if( sdrl != null )
        {
          final int sdrlSize = sdrl.size();

          // SPEED_DIAL_MAX_COUNT(24)件を超えるときにはそこで終了
          for ( int i = 0; i < sdrlSize && i < SpeedDial.SPEED_DIAL_MAX_COUNT; i++ )
          {
            final SpeedDialData sd = (SpeedDialData)sdrl.get( i );
            dialsHtml.append( getDialBoxHtml( sd.m_url, sd.m_imagePath, sd.m_title ) );
          }
          // The add box appears only while the list holds fewer than SPEED_DIAL_MAX_COUNT rows.
          // Its link calls window.android.addEldarioSpeedDial() in the page.
          if( sdrl.size() < SpeedDial.SPEED_DIAL_MAX_COUNT )
          {
            dialsHtml.append( "<div class=\"dial_box\"><p class=\"image_box_add\"><a href=\"javascript:void(0)\" onclick=\"window.android.addEldarioSpeedDial();\"><img class=\"image_add\" src=\"" );
            dialsHtml.append( SpeedDial.ELDARIO_HOME_ADD_IMAGE_FILE );
            dialsHtml.append( "\"></a></p><p class=\"title_box\">" );
            dialsHtml.append( activity.getResources().getText( R.string.speed_dial_title_add_new_speed_dial ).toString() );
            dialsHtml.append( "</p></div>" );
          }
          SpeedDial.m_dialsHtml = dialsHtml.toString();
          // Clearing the flag only after a successful build means a failed read is retried on the
          // next call.
          SpeedDial.m_htmlShouldBeUpdated = false;
        }
      }
      catch( final Exception e )
      {
        // データベースからのスピードダイアルデータ取得に失敗した場合

      }
    }
    // This can be an empty string if no build has succeeded yet.
    return SpeedDial.m_dialsHtml;
  }


  /**
   * ダイアルの新規HTMLを作成する。ボックスに実際にhtmlを追記する動作は呼び出し元で実装されていることに注意。
   * @param url       URL
   * @param imagePath イメージファイルのパス
   * @param title     タイトル
   * @return          html
   */
  private static String getDialBoxHtml( final String url, final String imagePath, final String title )
  {
    String html = "";
    // A row with a null or empty URL produces no box.
    if ( url != null && url.length() > 0 )
    {
      final StringBuilder sb = new StringBuilder();
      sb.append( "<div class=\"dial_box\">" );
      sb.append( "<p class=\"image_box\"><a href=\"<<url>>\"><img class=\"image\" src=\"<<image>>\"></a></p>" );
      sb.append( "<p class=\"title_box\"><nobr><<title>></nobr></p>" );
      sb.append( "</div>" );
      // Placeholders are replaced as plain text, so the values must already be HTML-safe. A null
      // imagePath or title makes replace throw, and getDialsHtml's catch then keeps the old cache.
      html = sb.toString().replace( "<<url>>", url ).replace( "<<image>>", imagePath ).replace( "<<title>>", title );
    }
    return html;
  }
}
