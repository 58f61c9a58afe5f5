/*
 * Shows a dialog anchored at the bottom of the screen, holding one text field and an OK button, as
 * the keyboard entry box for the Unity player. MeviusUnityPlayer builds it with the starting text
 * and keyboard options. The constructor builds the view tree in code, configures the field and
 * makes the input method appear once the field has focus. Every edit is reported to the player
 * with kbCommand.dontHide. OK, the Done action and the back key report the trimmed text with
 * kbCommand.hide, plus a flag that marks the back-key case. Window handling goes through an
 * AppCompatDelegate, as in the activity.
 */
package com.valvirio.mevius;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatCallback;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MeviusSoftInputDialog extends Dialog
implements View.OnClickListener, TextWatcher, AppCompatCallback {

    private MeviusUnityPlayer mUnityPlayer;
    private Context mContext = null;

    @Nullable
    public ActionBar getSupportActionBar() {
      return getDelegate().getSupportActionBar();
    }

    public void setSupportActionBar( @Nullable Toolbar toolbar ) {
        getDelegate().setSupportActionBar( toolbar );
    }

    public MenuInflater getMenuInflater() {
        return getDelegate().getMenuInflater();
    }

    @Override
    public void addContentView( View view, ViewGroup.LayoutParams params ) {
        getDelegate().addContentView( view, params );
    }

    public MeviusSoftInputDialog(Context context, MeviusUnityPlayer unityPlayer,
        String str, int inputType, boolean autoCorrect, boolean multiline, boolean passwordInput,
        String placeholder) {

        // The theme has to be known before the Dialog is constructed, so it is looked up by name
        // in a static helper.
        super(context, getThemeResId(context, 0));

        mContext = context;
        mUnityPlayer = unityPlayer;

          this.getWindow().setGravity(Gravity.BOTTOM);
          // Features must be requested before content is set, and the content is set a few lines
          // below.
          this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
          this.getWindow().setBackgroundDrawable( new ColorDrawable(Color.TRANSPARENT) );

        // Starts the delegate so setContentView below can install the view through it.
        getDelegate().onCreate(null);
          setContentView(createSoftInputView());
          // Applied after the content is set: full width, and only as tall as the field and button
          // need.
          this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

          this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

          // These views are found by the ids assigned in createSoftInputView, which is why the
          // lookups must come after setContentView.
          EditText text = findViewById(id.txtInput);
          Button button = findViewById(id.okButton);
        setupTextInput(text, str, inputType, autoCorrect, multiline, passwordInput, placeholder);

        button.setOnClickListener(this);
          // Once the field has focus, the window asks for the keyboard to stay visible.
          text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
         });

    }

    /**
     * Maps the player's inputType index, 0 to 7, into the table below and adds the autoCorrect and
     * multiline flags. An index outside that range sets no input class, only those two flags.
     * Example: index 4 with passwordInput has the number class, so the result is TYPE_CLASS_NUMBER
     * | TYPE_NUMBER_VARIATION_PASSWORD. Index 7 with passwordInput has its email variation cleared
     * and TYPE_TEXT_VARIATION_PASSWORD put in its place.
     */
    private int convertInputType(int inputType, boolean autoCorrect, boolean multiline, boolean passwordInput) {
        int flags = 0;
        int[] androidInputTypes = {
            InputType.TYPE_CLASS_TEXT,
            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES,
                InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI,
                InputType.TYPE_CLASS_NUMBER,
                InputType.TYPE_CLASS_PHONE,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        };
        if (autoCorrect)
            flags |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
        if (multiline)
            flags |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        if (inputType >= 0 && inputType <= 7)
            flags |= androidInputTypes[inputType];
        // Variations are values, not bits, so the password variation replaces the table's one.
        if (passwordInput)
            flags = (flags & ~InputType.TYPE_MASK_VARIATION) | ((flags & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_NUMBER
                ? InputType.TYPE_NUMBER_VARIATION_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD);

        return flags;
    }

    /**
     * Returns the field's text with leading and trailing whitespace removed, or null when the view
     * is not found.
     */
    private String getSoftInputStr() {
        String str = null;
        EditText text = findViewById(id.txtInput);
        if (text != null) {
            str = text.getText().toString().trim();
        }
        return str;
    }

    private AppCompatDelegate mDelegate = null;

    /**
     * Only a themeId of 0 triggers a lookup of the AppTheme.Dialog style in the app's package.
     * getIdentifier yields 0 when no such style exists, and Dialog then falls back to its default
     * theme.
     */
    private static int getThemeResId(Context context, int themeId) {
    	if (themeId == 0) {
  		  String pkg_name = context.getPackageName();
  		  themeId = context.getResources().getIdentifier("AppTheme.Dialog", "style", pkg_name);
  		  Log.d( "MeviusSoftInputDialog", "themeId="+themeId );
    	}
      return themeId;
    }

    // Action Bar lifecycle callbacks:

    @CallSuper
    @Override
    public void onSupportActionModeStarted( ActionMode mode ) {
    }

    @CallSuper
    @Override
    public void onSupportActionModeFinished( ActionMode mode ) {
    }

    // Action Mode callbacks:

    @CallSuper
    @Nullable
    @Override
    public ActionMode onWindowStartingSupportActionMode( ActionMode.Callback callback ) {
        // Returning null lets the delegate create its own action mode.
        return null;
    }


    // Delegate access:

    @NonNull
    public AppCompatDelegate getDelegate() {
        if( mDelegate == null ) {
            // Created on first use; the constructor is the first caller.
            mDelegate = AppCompatDelegate.create( this, this );
        }

        return mDelegate;
    }


    // Action Mode methods:

    @Nullable
    public ActionMode startSupportActionMode( @NonNull ActionMode.Callback callback ) {
        return getDelegate().startSupportActionMode( callback );
    }


      @Override
      public void setContentView( @LayoutRes int layoutResID ) {
          getDelegate().setContentView( layoutResID );
      }

      @Override
      public void setTitle( CharSequence title ) {
          super.setTitle( title );
          getDelegate().setTitle( title );
      }

      @Override
      public void setTitle( int titleId ) {
          super.setTitle( titleId );
          getDelegate().setTitle( getContext().getString(titleId) );
      }

      @Override
      public void setContentView( View view ) {
          getDelegate().setContentView( view );
      }

      @Override
      public void setContentView( View view, ViewGroup.LayoutParams params ) {
          getDelegate().setContentView( view, params );
      }

      @Override
      public void invalidateOptionsMenu() {
          getDelegate().invalidateOptionsMenu();
      }

      /**
       * The view factory must be installed before super.onCreate, and the delegate is told about
       * the creation after it.
       */
      @Override
      protected void onCreate( Bundle savedInstanceState ) {
          getDelegate().installViewFactory();
          super.onCreate(savedInstanceState);
          getDelegate().onCreate(savedInstanceState);
      }

      @Override protected void onStop() {
          super.onStop();
          getDelegate().onStop();
      }

      public boolean supportRequestWindowFeature( int featureId ) {
          return getDelegate().requestWindowFeature( featureId );
      }

    /**
     * Clears the selection before reporting so no range stays highlighted. isBack is true only on
     * the back-key paths.
     */
    private void reportStrAndHide(String str, boolean isBack) {
        EditText text = findViewById(id.txtInput);
        Selection.removeSelection(text.getEditableText());
        mUnityPlayer.reportSoftInputStr(str, MeviusUnityPlayer.kbCommand.hide, isBack);
    }

    /**
     * The text is set before the watcher is added, so the starting string is not echoed back to
     * the player. A single-line field selects all its text, so the first keystroke replaces it.
     */
    private void setupTextInput(EditText text,
        String str, int inputType, boolean autoCorrect, boolean multiline, boolean passwordInput, String placeholder) {
        text.setImeOptions(EditorInfo.IME_ACTION_DONE);
        text.setText(str);
        text.setHint(placeholder);
        text.setInputType(convertInputType(inputType, autoCorrect, multiline, passwordInput));
        text.addTextChangedListener(this);
        text.setClickable(true);
        if (! multiline)
            text.selectAll();
    }

    /**
     * Builds the layout in code using hand-assigned ids. The field fills the width to the left of
     * the OK button, the button sits on the right edge, and both are centred vertically.
     */
    protected View createSoftInputView() {
        RelativeLayout layout = new RelativeLayout(mContext);

        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        layout.setBackgroundColor(Color.WHITE);

        final EditText text = new EditText(mContext) {
            // Back is caught before the input method consumes it: the text is reported as a
            // back-key close and true is returned. Search is swallowed, and every other key gets
            // the default handling.
            @Override public boolean onKeyPreIme(int keyCode, KeyEvent event) {
                boolean result = true;
                if (keyCode == KeyEvent.KEYCODE_BACK)
                    reportStrAndHide(getSoftInputStr(), true);
                else if (keyCode == KeyEvent.KEYCODE_SEARCH)
                    result = true;
                else
                    result = super.onKeyPreIme(keyCode, event);
                return result;
            }
            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                super.onWindowFocusChanged(hasFocus);
                // Asks the input method service for the keyboard whenever the dialog window gains
                // focus.
                if (hasFocus) {
                    InputMethodManager inputMethodManager =
                         (InputMethodManager)MeviusSoftInputDialog.this.mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(this, 0);
                }
            }
        };
        RelativeLayout.LayoutParams txtParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        txtParams.addRule(RelativeLayout.CENTER_VERTICAL);
        txtParams.addRule(RelativeLayout.LEFT_OF, id.okButton);
        text.setTextColor(0xDE000000);
        text.setLayoutParams(txtParams);
        text.setId(id.txtInput);
        layout.addView(text);

        Button button = new Button(mContext);
        // Looks up the framework's own ok string by name and passes its resource id, so the label
        // follows the device language.
        button.setText(mContext.getResources().getIdentifier("ok", "string", "android"));
        RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        btnParams.addRule(RelativeLayout.CENTER_VERTICAL);
        btnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        button.setLayoutParams(btnParams);
        button.setId(id.okButton);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setTextColor(0xDE000000);
        layout.addView(button);

        text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done reports the text and hides the dialog. Returning false still lets the field
                // run its default Done handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    reportStrAndHide(getSoftInputStr(), false);
                }
                return false;
            }
        });
        return layout;
    }

    /**
     * The caller must pass non-null text. setText here does fire afterTextChanged, so the new
     * string is echoed back to the player.
     */
    public void setSoftInputStr(String str) {
        EditText text = findViewById(id.txtInput);
        if (text != null) {
            text.setText(str);
            text.setSelection(str.length());        // cursor to end
        }
    }

    @Override
    public void onClick(View v) {
        reportStrAndHide(getSoftInputStr(), false);
    }

    /**
     * The system back path reports the same way as the back key caught in the field.
     */
    @Override
    public void onBackPressed() {
        reportStrAndHide(getSoftInputStr(), true);
    }
    @Override
    public void afterTextChanged(Editable s) {
        // Reports the whole untrimmed text after every edit without closing the dialog.
        mUnityPlayer.reportSoftInputStr(s.toString(), MeviusUnityPlayer.kbCommand.dontHide, false);
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Hand-chosen view ids used in place of layout resources. setId and every lookup must use
     * these same values, and the two must differ.
     */
    private static final class id {
        private static final int txtInput = 0x3F050001;
        private static final int okButton = 0x3F050002;
    }
 }
