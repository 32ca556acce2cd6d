/*
 * Holds one history entry as plain fields (title, URL, date, frequency count and tab number) with
 * a getter and setter for each, so that lists and adapters can carry the entry as a single
 * element.
 */
package com.eldario;

/**********************************************************************************
 *
 * このクラスはHistoryの編集時に
 * List(ArrayList)に上乗せできるアイテムクラスです。
 *
 **********************************************************************************/
class HistoryItem {
    private String m_title;
    private String m_url;
    private String m_date;
    private int    m_frequency;
    private int    m_tab;

    /**
    * 日付を取り出します。
    */
    public String getDate() {
        return m_date;
    }

    /**
    * 出現回数を取り出します。
    */
    public int getFrequency() {
        return m_frequency;
    }

    /**
    * 開いたタブを取り出します。
    */
    public int getTab() {
        return m_tab;
    }

    /**
    * タイトルを取り出します。
    */
    public String getTitle() {
        return m_title;
    }

    /**
    * URLを取り出します。
    */
    public String getUrl() {
        return m_url;
    }

    /**
    * 日付を設定するメソッドです。
    */
    public void setDate(String date) {
        m_date = date;
    }

    /**
    * 出現回数を設定するメソッドです。
    *
    * @param frequency 回数
    */
    public void setFrequency(int frequency) {
        m_frequency = frequency;
    }

    /**
    * 開いたタブを設定するメソッドです。
    *
    * @param tab タブ
    */
    public void setTab(int tab) {
        m_tab = tab;
    }

    /**
    * タイトルを設定するメソッドです。
    */
    public void setTitle(String title) {
        m_title = title;
    }

    /**
    * URLを設定するメソッドです。
    */
    public void setUrl(String url) {
        m_url = url;
    }

    /**
     * Starts every string as empty and both numbers at zero, so a new item's getters return no
     * null until a setter stores one, and a row can be drawn from it at once.
     */
    public HistoryItem() {
        m_title = "";
        m_url = "";
        m_date = "";
        m_frequency = 0;
        m_tab = 0;
    }
}
