/*
 * Shows a dialog to add, edit or delete one speed dial, chosen by the type code given at
 * construction. The constructor loads the dial's row by its tagged URL. onCreate inflates the
 * matching layout, fills the name and URL fields with decoded stored values, and wires OK to
 * SpeedDial.updateSpeedDial or SpeedDial.deleteSpeedDial. After a successful change, OK updates
 * the web page's list of dials awaiting thumbnails and reloads the home pages. Both buttons
 * dismiss the dialog.
 */
package com.eldario;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

/**
 * スピードダイヤル登録/編集/削除 ダイアログ<br>
 */
class SpeedDialDialog extends Dialog
{
  public static final int TYPE_ADD = 1;
  public static final int TYPE_EDIT = 2;
  public static final int TYPE_DELETE = 3;

  EldarioActivity m_activity;
  /**
   * Holds TYPE_ADD, TYPE_EDIT or TYPE_DELETE. Any other value gets the delete title and layout.
   */
  int m_type;
  /**
   * The row loaded at construction. Its m_url is empty for a new dial or a failed lookup, which
   * makes updateSpeedDial draw a fresh ID.
   */
  SpeedDialData m_sdt;
  EditText m_nameEditText;
  EditText m_urlEditText;


  public SpeedDialDialog( final EldarioActivity activity, final int type, final String url )
  {
    super( activity );
    this.m_activity = activity;
    this.m_type = type;
    // getSpeedDialData reads m_activity, so that field must be set first.
    this.m_sdt = getSpeedDialData( url );
  }


  /**
   * DBからURLを使ってスピードダイヤルデータを取得する
   * @param url
   * @return
   */
  private SpeedDialData getSpeedDialData( final String url )
  {
    SpeedDialData sdt = new SpeedDialData();
    // A null or empty url skips the database and leaves an all-empty record. getSpeedDial expects
    // a tagged URL.
    if ( url != null && url.length() > 0 )
    {
      final SpeedDialDatabaseHelper dbHelper = new SpeedDialDatabaseHelper( m_activity );
      try
      {
        sdt = dbHelper.getSpeedDial( url );
      }
      catch ( final Exception e )
      {
        // 処理の終了
      }
    }
    return sdt;
  }


  /**
   * Typeに応じたタイトルのリソースIDを返す
   * @return リソースID タイトル文字列
   */
  private int getTitleResId()
  {
    return (
            this.m_type == TYPE_ADD ? R.string.detail_dialog_title_add :
                    ( this.m_type == TYPE_EDIT ? R.string.detail_dialog_title_edit : R.string.detail_dialog_title_delete )
    );
  }


  /**
   * Typeに応じたViewを返す
   * @return Typeに応じたViewを返す
   */
  private View getView()
  {
    final LayoutInflater inflater = (LayoutInflater)this.m_activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

    // Add and edit share one layout with name and URL fields. Delete uses another layout, and the
    // field lookups below tolerate it lacking those views.
    return (
            ( this.m_type == TYPE_ADD ) ? inflater.inflate( R.layout.dialog_speed_dial_item, null ) :
                    ( ( this.m_type == TYPE_EDIT ) ? inflater.inflate( R.layout.dialog_speed_dial_item, null ) :
                            inflater.inflate( R.layout.dialog_cancel_default, null ) )
    );
  }


  /**
   * ダイアログを消す
   */
  @Override
  public void dismiss()
  {
    super.dismiss();
  }


  /**
   * ダイアログが生成された時のイベント
   */
  @Override
  public void onCreate( final Bundle savedInstanceState )
  {
    super.onCreate( savedInstanceState );
    final View inflatedView = getView();
    setTitle( getTitleResId() );

    // Nameの設定
    this.m_nameEditText = (EditText)inflatedView.findViewById( R.id.primary_text );
    if ( m_nameEditText != null )
    {
      // Undoes the storage escaping: \' becomes ', and Html.fromHtml decodes entities left by
      // TextUtils.htmlEncode, so &amp; turns back into &.
      String name = this.m_sdt.m_title.replaceAll("\\\\'", "'");
      name = Html.fromHtml( name ).toString();

      this.m_nameEditText.setText( name );
    }

    // URLの設定
    m_urlEditText = (EditText)inflatedView.findViewById( R.id.url_text );
    if( m_urlEditText != null )
    {
      // The tag is stripped so the user sees and edits the plain URL.
      String url = SpeedDial.getUrlWithoutEldarioTag( this.m_sdt.m_url );
      url = url.replaceAll("\\\\'", "'");
      url = Html.fromHtml( url ).toString();
      this.m_urlEditText.setText( url );
      this.m_urlEditText.setHint( R.string.dialog_hint_example_url );
    }

    // OK
    final Button okButton = (Button)inflatedView.findViewById( R.id.confirm_ok_button );
    okButton.setOnClickListener( new android.view.View.OnClickListener() {
      public void onClick( final View v )
      {
        String url = "";
        if ( ( SpeedDialDialog.this.m_type == TYPE_ADD ) || ( SpeedDialDialog.this.m_type == TYPE_EDIT ) )
        {
          final String SETTING_URL = SpeedDialDialog.this.m_urlEditText.getText().toString();
          // Returns the new tagged URL, or an empty string after an alert or a failed write.
          url = SpeedDial.updateSpeedDial( SpeedDialDialog.this.m_activity, SpeedDialDialog.this.m_nameEditText.getText().toString(), SETTING_URL, SpeedDialDialog.this.m_sdt );

          // 新規登録かURLが変わった場合はサムネイル描画対象に加える
          final boolean isNew = SpeedDialDialog.this.m_type == TYPE_ADD;
          // Compares the raw input with the stored plain URL. An edit that changes the address
          // queues the dial for a new thumbnail.
          final boolean isUnchanged = SETTING_URL.equals( SpeedDial.getUrlWithoutEldarioTag( m_sdt.m_url ) );
          if ( url.length() > 0 && ( isNew || !isUnchanged ) )
          {
            m_activity.getWebPage().addUrlListToDrawDial( url );
          }
        }
        else if ( SpeedDialDialog.this.m_type == TYPE_DELETE )
        {
          // Deletes the thumbnail file and the row. On success, the URL is dropped from the
          // pending thumbnail list.
          url = SpeedDial.deleteSpeedDial( SpeedDialDialog.this.m_activity, SpeedDialDialog.this.m_sdt.m_url );
          if ( url.length() > 0 )
          {
            m_activity.getWebPage().removeUrlListToDrawDial( url );
          }
        }
        if ( url.length() > 0 )
        {
          // Reloads the home pages only when something changed; the dialog closes either way.
          m_activity.getWebPage().reloadAllEldarioHome();
        }
        dismiss();
      }
    } );

    // Cancel
    final Button cancelButton = (Button)inflatedView.findViewById( R.id.confirm_cancel_button );
    cancelButton.setOnClickListener( new android.view.View.OnClickListener() {
      public void onClick( final View v )
      {
        dismiss();
      }
    } );

    setContentView( inflatedView );

    // 名前の入力欄がある場合はソフトキーボードを表示する
    if ( m_nameEditText != null )
    {
      // The keyboard opens only when a name field was found, which is not the case for the delete
      // layout.
      getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE );
    }
  }


  /**
   * ダイアログを表示させる
   */
  public void show()
  {
    super.show();
  }
}
