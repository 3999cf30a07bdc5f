/*
 * Base class for the app's screens. Subclasses call initTopBar after super.onCreate, put network
 * calls between showProgressDialog and dismissProgressDialog, and use the toast and keyboard
 * helpers. The up arrow that initTopBar turns on is handled in onOptionsItemSelected, which closes
 * the screen.
 */
package com.velvinex.eardoctor;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

/**
 * Screens with the action bar: title with an up arrow that closes the screen, a progress dialog,
 * toasts and hiding the keyboard.
 */
public class BaseNewActivity extends AppCompatActivity {

    /**
     * Holds at most one dialog, because showProgressDialog replaces whatever was held before.
     */
    private ProgressDialog progressDialog;

    protected void initTopBar(String title) {
        // This is null when the theme gives no action bar, and then neither the title nor the
        // arrow is set.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void showProgressDialog(String msg) {
        // Dismisses any dialog still showing, so a second call cannot leave the first dialog on
        // screen with no reference to it.
        dismissProgressDialog();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(msg);
        // Touches outside the dialog don't close it, so dismissProgressDialog or the back key is
        // needed.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    protected void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    protected void HideKeyboard(View v) {
        // Uses the given view's window token, so any view in the same window gives the same
        // result.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
}
