/*
 * Holds one speed-dial row: its tagged URL, image path and title.
 */
package com.eldario;

/**
 * スピードダイアルを管理するデータクラス。テーブルの構造に合わせてある。
 *
 */
class SpeedDialData
{
  public String m_url = "";
  public String m_imagePath = "";
  public String m_title = "";
}
