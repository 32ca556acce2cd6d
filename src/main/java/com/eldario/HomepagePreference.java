package com.eldario;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**********************************************************************************
 *
 * ホームページ設定ダイアログの表示・操作に関するクラスです。
 *
 **********************************************************************************/
public class HomepagePreference
       extends EditTextPreference {

    /**
     * Set only by setCurrentPage; the current page button reads it at the moment of the tap, so
     * the value stored last is what it inserts.
     */
    String mCurrentPage;

    /**
    * コンストラクタ
    */
    public HomepagePreference(Context context) {
        super(context);
    }

    /**
    * コンストラクタ
    */
    public HomepagePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
    * コンストラクタ
    */
    public HomepagePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAddEditTextToDialogView(View dialogView, EditText editText) {
        super.onAddEditTextToDialogView(dialogView, editText);
        // The button row is appended to the EditText's own parent, so it sits in the same
        // container as the field.
        ViewGroup container = (ViewGroup) editText.getParent();
        Button userDefaultButton = new Button(getContext());
        userDefaultButton.setText(R.string.pref_use_speed_dial);
        userDefaultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getEditText().setText("eldario://home");
            }
        });

        Button viewCurrentButton = new Button(getContext());
        viewCurrentButton.setText(R.string.pref_use_current);


        /* 現在のページ表示ボタンを押された場合の処理 */
        viewCurrentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getEditText().setText(mCurrentPage);
            }
        });

        /*
        * Use a horizontal LinearLayout to hold the button row.
        */
        if (container instanceof LinearLayout) {
            ((LinearLayout) container).setGravity(Gravity.CENTER_HORIZONTAL);
        }
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.addView(userDefaultButton, ViewGroup.LayoutParams.WRAP_CONTENT,
                                          ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.addView(viewCurrentButton, ViewGroup.LayoutParams.WRAP_CONTENT,
                                          ViewGroup.LayoutParams.WRAP_CONTENT);
        container.addView(layout);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            String homepage = getEditText().getText().toString();

            if (homepage.length() > 0 &&
                ! EldarioActivity.ACCEPTED_URI_SCHEMA.matcher(homepage).matches()) {

                int colon = homepage.indexOf(':');
                int space = homepage.indexOf(' ');
                if (colon == -1 && space == -1) {
                    // The user might simply have omitted the scheme.  Let's be nice
                    // and add it for them.
                    homepage = "http://" + homepage;
                    // The prefixed text is written back into the field because the base class
                    // reads the field when it saves the value.
                    getEditText().setText(homepage);
                } else {
                    new AlertDialog.Builder(getContext())
                            .setMessage(R.string.bookmark_url_not_valid)
                            .setPositiveButton(R.string.ok, null)
                            .show();
                    // Clearing positiveResult makes the base class discard the entry and keep the
                    // earlier home page.
                    positiveResult = false;
                }
            }
        }
        super.onDialogClosed(positiveResult);
    }

    /**
    * 現在のページをセットします。
    */
    void setCurrentPage(String currentUrl) {
        mCurrentPage = currentUrl;
    }

    @Override
    protected void showDialog(Bundle state) {
        super.showDialog(state);

        /*
        * Stretch the dialog to the full screen width.
        */
        Window window           = getDialog().getWindow();
        View topView            = window.getDecorView();

        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams)
                                                   topView.getLayoutParams();
        // The width is changed after super.showDialog because the dialog and its window exist only
        // once it has been shown; updateViewLayout applies the FILL_PARENT width to the decor
        // view.
        layoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
        window.getWindowManager().updateViewLayout(topView, layoutParams);
    }
}
