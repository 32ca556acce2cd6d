/*
 * Wraps the SQLite table SpeedDialTable, whose rows hold a title, an image path and a tagged URL.
 * Most lookups match rows by an eight-character window of the tagged URL: SQL substr position 13,
 * which is Java substring(12, 20). updateImagePath is the exception and compares the whole URL.
 * Most methods open their own handle with getWritableDatabase or getReadableDatabase, wrap writes
 * in a transaction, close the handle, and report failure as false, -1, null or an empty
 * SpeedDialData. addSpeedDial and updateSpeedDial pass their open handle to getSpeedDialCnt to
 * look for existing rows, and updateSpeedDial also uses it to check the row limit.
 */
package com.eldario;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Locale;

public class SpeedDialDatabaseHelper extends SQLiteOpenHelper {

  private static final String DB_NAME = "eldario_speed_dial_db";
  private static final int DB_VER = 1; 

  public SpeedDialDatabaseHelper(Context context) {
    super(context, DB_NAME, null, DB_VER);
  }


  @Override
  public void onCreate(SQLiteDatabase db) {
    // SQLiteOpenHelper calls this the first time a handle is requested and no database exists yet.
    db.execSQL(getOnCreateString());
    db.setLocale(Locale.getDefault());
  }

  
  private String getOnCreateString() {
    final StringBuffer sb = new StringBuffer();
    sb.append("create table SpeedDialTable (");
    sb.append(" No integer primary key autoincrement");
    sb.append(",sdTitle text not null");
    sb.append(",sdImagePath text not null");
    sb.append(",sdUrl text not null");
    sb.append(")");
    return sb.toString();
  }
  

  @Override
  public void onUpgrade(final SQLiteDatabase db, final int oldVer, final int newVer) {
    // テーブル構成が変わったときの処理
  }
  

  /**
   * 登録されているスピードダイアル情報の数を取得する<br>
   * @param db        データベース
   * @return うまくいった:0以上の数 うまくいかなかった:-1
   */
  public int getSpeedDialCnt( final SQLiteDatabase db )
  {
    // -1 marks a null handle or a failed query. limit 100 caps the count at 100, above
    // SPEED_DIAL_MAX_COUNT.
    int cnt = -1;
    if ( db != null )
    {
      final StringBuilder sSelect = new StringBuilder();
      sSelect.append( " SELECT" );
      sSelect.append( " sdTitle" );
      sSelect.append( " FROM SpeedDialTable limit 100;" );
      try
      {
        final Cursor c = db.rawQuery( sSelect.toString(), null );
        final int count = c.getCount();
        c.close();
        cnt = count;
      }
      catch ( final Exception e )
      {
        // 処理の終了
      }
    }
    return cnt;
  }


  /**
   * 条件に該当するスピードダイアル情報の数を取得する<br>
   * @param db  データベース
   * @param url アクセスするURL
   * @return うまくいった:0以上の数 うまくいかなかった:-1
   */
  public int getSpeedDialCnt( final SQLiteDatabase db, final String url )
  {
    int cnt = -1;
    if ( db != null )
    {
      // Tagging an untagged URL gives it a random ID, so in practice only tagged input finds an
      // existing row.
      final String eldarioUrl = SpeedDial.getUrlWithEldarioTag( url );

      try
      {
        final Cursor c = db.query("SpeedDialTable"
                , new String[] { "sdUrl" }
                ,"substr(sdUrl,13,8) = ?"
                , new String[] {
                        eldarioUrl.substring(12, 20)
                        }
                , null, null, null);
        cnt = c.getCount();
        c.close();
      }
      catch ( final Exception e )
      {
        // 処理の終了
        cnt = -1;
      }
    }
    return cnt;
  }


  /**
   * スピードダイアル情報を取得し、その情報をArrayListに入れたものを返す
   * @return ArrayListに入った情報オブジェクトの配列
   */
  public ArrayList getSpeedDialDataList( final EldarioActivity activity )
  {
    // Rows are read in table order, at most 50. Each row still on the default thumbnail is passed
    // to the activity's web page through addUrlListToDrawDial so a thumbnail gets drawn for it.
    final ArrayList list = new ArrayList( SpeedDial.SPEED_DIAL_MAX_COUNT );
    final SQLiteDatabase db;
    try
    {
      db = this.getReadableDatabase();
    }
    catch ( final Exception e )
    {
      // null tells getDialsHtml to keep its cached HTML.
      return null;
    }

    final StringBuilder sSelect = new StringBuilder();
    sSelect.append( " SELECT" );
    sSelect.append( " sdTitle" );
    sSelect.append( " ,sdImagePath" );
    sSelect.append( " ,sdUrl" );
    sSelect.append( " FROM SpeedDialTable limit 50;" );
    try
    {
      final Cursor c = db.rawQuery( sSelect.toString(), null );
      c.moveToFirst();
      final int cnt = c.getCount();
      SpeedDialData sd = null;

      // The loop runs getCount() times and steps with moveToNext, so an empty result simply skips
      // it.
      for ( int i = 0; i < cnt; i++ )
      {
        sd = new SpeedDialData();
        sd.m_title = c.getString( 0 );
        sd.m_imagePath = c.getString( 1 );
        sd.m_url = c.getString( 2 );
        list.add( sd );
        if( sd.m_imagePath.equals(SpeedDial.DEFAULT_THUMBNAIL_FILE) )
        {
          activity.getWebPage().addUrlListToDrawDial(sd.m_url);
        }
        c.moveToNext();
      }
      c.close();
    }
    catch ( final Exception e )
    {
      // 処理終了
      db.close();
      return null;
    }
    db.close();

    return list;
  }


  /**
   * Inserts one row with the URL tagged and returns true only after the transaction is marked
   * successful. When a matching ID window exists or the count query fails with -1, nothing is
   * written and false is returned.
   */
  public boolean addSpeedDial(String sdTitle, String sdImagePath, String sdUrl)
  {
    boolean successful = false;
    SQLiteDatabase db = null;

    try{
      db = getWritableDatabase();
    }
    catch(final Exception e)
    {
      return successful;
    }

    String url = SpeedDial.getUrlWithEldarioTag(sdUrl);
    if ( SpeedDialDatabaseHelper.this.getSpeedDialCnt(db, url) == 0)
    {
      // 変更しようとしてる情報が未登録の場合
      final ContentValues cv = new ContentValues();
      cv.put("sdTitle", sdTitle);
      cv.put("sdImagePath", sdImagePath);
      cv.put("sdUrl", url);

      db.beginTransaction();
      try
      {
        db.insert( "SpeedDialTable", null, cv );
        // Marking the transaction successful before endTransaction commits the insert. If
        // something throws, endTransaction runs without that mark and rolls the insert back.
        db.setTransactionSuccessful();
        successful = true;
      }
      catch ( final Exception e )
      {
        db.endTransaction();
        db.close();
        return successful;
      }
      db.endTransaction();
      db.close();

    }

    return successful;
  }


  public boolean updateSpeedDial(final Activity activity, final String beforeUrl, final String title, final String imagePath, final String url)
  {
    boolean successful = false;
    SQLiteDatabase db = null;

    // データベースへの書き込みを許可する
    try
    {
      db = getWritableDatabase();
    }
    catch(final Exception e)
    {
      return successful;
    }

    // SpeedDial.updateSpeedDial passes an already tagged url, so afterUrl keeps the caller's ID.
    final String afterUrl = SpeedDial.getUrlWithEldarioTag(url);
    // <= 0 also treats a failed count (-1) as an insert.
    final boolean isInsert = ( SpeedDialDatabaseHelper.this.getSpeedDialCnt( db, afterUrl ) <= 0 );
    String useImage = imagePath;

    // 登録だった場合
    // 変更後のURLが元のURLと等しくない場合
    // 画像もデフォルトに戻してやる
    if( isInsert || !beforeUrl.equals( afterUrl) )
    {
      // A new row or a changed URL needs a fresh thumbnail, so the default image is stored.
      // getSpeedDialDataList later queues the row for drawing.
      useImage = SpeedDial.DEFAULT_THUMBNAIL_FILE;
    }

    // The limit blocks only inserts. With 24 rows an edit still succeeds, but a new dial shows the
    // alert and returns false.
    if( isInsert && SpeedDialDatabaseHelper.this.getSpeedDialCnt( db ) >= SpeedDial.SPEED_DIAL_MAX_COUNT )
    {
      new AlertDialog.Builder( activity )
          .setMessage( R.string.invalid_register_speeddial_location_limit )
          .setTitle( R.string.invalid_title_text )
          .setPositiveButton( R.string.ok_text, null )
          .show();
      db.close();
    }
    else
    {
      final ContentValues cv = new ContentValues();
      cv.put("sdTitle", title);
      cv.put("sdImagePath", useImage);
      cv.put("sdUrl", afterUrl);

      db.beginTransaction();
      try
      {
        // 登録だった場合はinsert、置き換えだった場合はupdate
        if( isInsert )
        {
          db.insert( "SpeedDialTable", null, cv );
        }
        else
        {
          // The row is found by beforeUrl's ID window. Because the caller keeps that ID in url,
          // the window itself stays the same after the update.
          db.update( "SpeedDialTable" , cv , "substr(sdUrl,13,8) = ?" , new String[] {
              beforeUrl.substring(12, 20)
              } );
        }
        db.setTransactionSuccessful();
        successful = true;
      }
      catch ( final Exception e )
      {
        db.endTransaction();
        db.close();
        return successful;
      }
      db.endTransaction();
      db.close();
    }

    return successful;
  }


  /**
   * 指定されたURLからスピードダイアルの一件を削除する
   * @param url 消去するURL
   * @return 成功:true 異常:false
   */
  public boolean deleteSpeedDial( final String url )
  {
    SQLiteDatabase db;
    try
    {
      db = this.getWritableDatabase();
    }
    catch ( final Exception e )
    {
      return false;
    }

    // retVal stays true unless delete throws, so a URL that matches no row still reports success.
    boolean retVal = true;
    db.beginTransaction();
    // An untagged URL gets a random ID here and so normally matches no row.
    final String eldarioUrl = SpeedDial.getUrlWithEldarioTag( url );

    try
    {
      db.delete( "SpeedDialTable" , "substr(sdUrl,13,8) = ?" , new String[] {
              eldarioUrl.substring(12, 20)
              } );

      db.setTransactionSuccessful();
    }
    catch ( final Exception e )
    {
      retVal = false;
    }

    db.endTransaction();
    db.close();

    return retVal;
  }


  /**
   * 指定されたURLからスピードダイアルの一件を取得する
   * @param url 取得したいスピードダイアルのURL
   * @return スピードダイアルの一件を取得し、その情報をスピードダイヤルデータタイプにセットして返す。取得に失敗した場合は空のスピードダイヤルデータタイプを返す。
   */
  public SpeedDialData getSpeedDial( final String url )
  {
    SpeedDialData sd = new SpeedDialData();
    SQLiteDatabase db;
    try
    {
      db = this.getReadableDatabase();
    }
    catch ( final Exception e )
    {
      // If the database can't be opened, an all-empty SpeedDialData is returned.
      return sd;
    }

    try
    {
      // url must be tagged. If no row matches, an empty SpeedDialData is returned.
      final Cursor c = db.query("SpeedDialTable"
              , new String[] { "sdTitle", "sdImagePath", "sdUrl" }
              ,"substr(sdUrl,13,8) = ?"
              , new String[] {
                      url.substring(12, 20)
                      }
              , null, null, null);

      // 先頭の1件のデータだけを返す
      sd = new SpeedDialData();
      // Only the first matching row is read.
      if ( c.moveToFirst() )
      {
        sd.m_title = c.getString( 0 );
        sd.m_imagePath = c.getString( 1 );
        sd.m_url = c.getString( 2 );
        c.moveToNext();
      }
      c.close();
    }
    catch ( final Exception e )
    {
      db.close();
      return sd;
    }
    db.close();

    return sd;
  }


  /**
   * 指定された情報のイメージパスを更新する
   * @param imagePath イメージのパス
   * @param beforeUrl 更新の基準にするURL
   * @return 成功:true 異常:false
   */
  public boolean updateImagePath( final String imagePath, final String beforeUrl )
  {
    SQLiteDatabase db;
    try
    {
      db = this.getWritableDatabase();
    }
    catch ( final Exception e )
    {
      return false;
    }

    boolean retVal = true;
    // Tagged URLs pass through unchanged. An untagged one gets a random ID and so matches no row.
    final String afterUrl = SpeedDial.getUrlWithEldarioTag( beforeUrl );
    String afterImagePath = imagePath;
    // 先頭のprefixが付いていない場合には付加する
    if( !afterImagePath.startsWith( "file:///" ) )
    {
      afterImagePath = "file:///" + imagePath;
    }

    final ContentValues values = new ContentValues();
    values.put( "sdImagePath", afterImagePath );

    db.beginTransaction();
    try
    {
      // Matches the whole sdUrl string, unlike the ID-window matching elsewhere. Zero matched rows
      // still returns true.
      db.update( "SpeedDialTable", values , "sdUrl = ?" , new String[] {
              afterUrl
              } );

      db.setTransactionSuccessful();
    }
    catch ( final Exception e )
    {
      retVal = false;
    }

    db.endTransaction();
    db.close();

    return retVal;
  }
}
