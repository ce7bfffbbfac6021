/*
 * Sets up a dialog-style screen for reporting a piece of content, reading the subject kind,
 * content id and optional extra info from the launching intent. A subject kind of "chat" hides the
 * reason checkboxes and uses a chat-specific hint. Any other kind shows seven reason checkboxes
 * and binds each one to a public field. The cancel and ok buttons get the same listener class,
 * told apart by the codes 0 and 1, and the screen's state is kept in public fields.
 */
package de.quasania.quasania.user;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import de.quasania.quasania.R;
import de.quasania.quasania.views.FontedCheckBox;
import de.quasania.quasania.views.NoMultipleWhitespacesNoIllegalEditText;

import base.ActivityHost;
import app.core.PreloadDefaults;
import app.log.AppResourceHolder;
import app.sync.AppUtils;

public class ReportContentActivity extends ActivityHost implements PreloadDefaults {
	
	public static final int unsetValue = 0;
	public String subjectKind = null, extraInfo = null;
	/**
	 * -1 marks a launch without an "id" extra.
	 */
	public int contentId = -1;
	public boolean isChat = false;
	
	public FontedCheckBox illegalBox, adsBox, copyrightBox, fakeNewsBox, misplacedBox, qualityBox, otherBox;
	public NoMultipleWhitespacesNoIllegalEditText textField;
	public ProgressDialog progressDialog;
	
	
	@Override 
	public final void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// Touches outside the window do not dismiss it.
			setFinishOnTouchOutside(false);
			setContentView(R.layout.activity_report_content);
			subjectKind = getIntent().getStringExtra("subjectKind");
			contentId = getIntent().getIntExtra("id", -1);
			if (getIntent().hasExtra("extraInfo"))
				extraInfo = getIntent().getStringExtra("extraInfo");
			
			// Only the exact, case-sensitive value "chat" selects chat mode. In that mode the
			// checkbox fields stay null, so any code reading them has to check isChat first. A
			// missing subjectKind extra throws here, the catch below logs it, and the buttons then
			// get no listeners.
			isChat = subjectKind.equals("chat");
			textField = (NoMultipleWhitespacesNoIllegalEditText) findViewById(R.id.report_content_text);
			if (isChat) {
				textField.setHint(R.string.report_content_text_field_hint_chat);
				findViewById(R.id.report_content_checkboxes).setVisibility(View.GONE);
			} else {
				findViewById(R.id.report_content_checkboxes).setVisibility(View.VISIBLE);
				copyrightBox = (FontedCheckBox) findViewById(R.id.report_content_cb_copyright);
				misplacedBox = (FontedCheckBox) findViewById(R.id.report_content_cb_misplaced);
				fakeNewsBox = (FontedCheckBox) findViewById(R.id.report_content_cb_fake_news);
				adsBox = (FontedCheckBox) findViewById(R.id.report_content_cb_ads);
				illegalBox = (FontedCheckBox) findViewById(R.id.report_content_cb_illegal_stuff);
				otherBox = (FontedCheckBox) findViewById(R.id.report_content_cb_other);
				qualityBox = (FontedCheckBox) findViewById(R.id.report_content_cb_quality);
				textField.setHint(R.string.report_content_text_field_hint);
			}
			
			((Button) findViewById(R.id.report_content_cancel)).setOnClickListener(new ReportContentClickListener(this, 0));
			((Button) findViewById(R.id.report_content_ok)).setOnClickListener(new ReportContentClickListener(this, 1));
			
		} catch (Exception e) {
			// Setup errors are logged instead of crashing the app, and the activity stays open.
			AppResourceHolder.getInstance().logException(e);
		}
	}
	
	
	@Override 
	public final void onStart() {
		super.onStart();
		// Replaces the default window transition with a fade.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	
	@Override 
	public final void onResume() {
		super.onResume();
		try {
			// Registers this screen with the shared helper each time it comes back to the
			// foreground.
			AppUtils.getInstance().setActivity(this);
		} catch (Exception e) {
			AppResourceHolder.getInstance().logException(e);
		}
	}
	
}
