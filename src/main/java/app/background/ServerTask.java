/*
 * Runs one of eight background jobs in a single AsyncTask class, picked by the int kind that each
 * constructor fixes: downloading a URL to a file (0), copying a stream into a file or another
 * stream (1, 6), resolving a menu deep link (2), loading a diary entry and opening it (3), posting
 * a sign-up form (4), sending a rating (5) and saving a bitmap as JPEG (7). Each constructor packs
 * its arguments into the untyped input, output and extra fields, and the later methods cast them
 * back by kind, so a field's type must match the kind that set it. doInBackground does the work on
 * a worker thread; onPostExecute runs on the UI thread and hands kinds 1 and 6 to handleVoidResult
 * and kinds 4 and 5 to handleStringResult. Activities and fragments are held through WeakReference
 * and checked for being gone, finishing or destroyed before any UI is touched.
 */
package app.background;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.util.Log;
import android.widget.Toast;

import cz.msebera.android.httpclient.ConnectionClosedException;
import cz.msebera.android.httpclient.Consts;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NoHttpResponseException;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.conn.ConnectionShutdownException;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import app.comments.ProgressDialogHandler;
import app.comments.RateDialogFragment;
import app.comments.RatingParams;
import app.core.PreloadDefaults;
import app.log.AppResourceHolder;
import app.sync.AppUtils;
import app.sync.BaseManager;
import app.sync.PhotoChangeSet;
import app.sync.SyncManager;

import com.google.gson.JsonObject;

import de.quasania.quasania.MainActivity;
import de.quasania.quasania.MenuActivity;
import de.quasania.quasania.R;
import de.quasania.quasania.auth.SignUpActivity;
import de.quasania.quasania.imagegallery.ImageGalleryActivity;
import de.quasania.quasania.imagegallery.ManipulateImageActivity;
import de.quasania.quasania.marketfinder.MarketGroup;
import de.quasania.quasania.projects.PublicSewingDiaryItem;
import de.quasania.quasania.projects.SwipableDiaryItemsActivity;
import de.quasania.quasania.storefinder.Store;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Every switch names only some kinds and lets default take the rest: default means kind 7 in
 * doInBackground and onPostExecute, kind 6 in copyStream and handleVoidResult, and kind 5 in
 * handleStringResult, so a new kind must be added as an explicit case everywhere.
 */
public final class ServerTask extends AsyncTask {

	// selects which of the bundled tasks this instance performs
	public final int kind;

	// meaning of these depends on kind
	public final Object input;
	public final Object output;
	/**
	 * Not final because copyStream sets it to null on a failed kind 6 copy and doInBackground
	 * stores the sign-up arguments in it for kind 4.
	 */
	public Object extra;

	// download from web as file
	public ServerTask(String uriStr, File destination, DownloadCallback callback) {
		super();
		// onPostExecute calls the callback only when doInBackground returns true, so a failed or
		// short download gives no call at all.
		this.kind = 0;
		this.input = uriStr;
		this.output = destination;
		this.extra = callback;
	}

	/**
	 * Kind 1 copies the given stream into the file on the worker thread; the activity is held
	 * weakly so the task does not keep it alive.
	 */
	public ServerTask(MainActivity activity, final FileInputStream inputStream, final File file) {
		super();
		this.kind = 1;
		this.input = inputStream;
		this.output = file;
		this.extra = new WeakReference<>(activity);
	}

	/**
	 * Copies in 1024-byte chunks until read returns 0 or less; both branches use
	 * try-with-resources, so the streams are closed even when the copy throws.
	 */
	public final void copyStream() {
		switch(this.kind) {
			// Kind 1 opens a new FileOutputStream on the File in output, replacing any existing
			// content.
			case 1:
				try (final InputStream inputStream = (InputStream) this.input;
						final FileOutputStream outputFileStream = new FileOutputStream((File) this.output)) {
					final byte[] bytes = new byte[1024];
					int length;
					while((length = ((InputStream) this.input).read(bytes)) > 0) {
						outputFileStream.write(bytes, 0, length);
					}
					outputFileStream.close();
					((InputStream) this.input).close();
				} catch(Exception e) {
					AppResourceHolder.getInstance().logException(e);
				}
				break;
			// Kind 6 writes to the OutputStream already held in output rather than opening a file.
			default:
				try (final InputStream inputStream = (InputStream) this.input;
						final OutputStream outputStream = (OutputStream) this.output) {
					final byte[] bytes = new byte[1024];
					int length;
					while((length = ((InputStream) this.input).read(bytes)) > 0) {
						((OutputStream) this.output).write(bytes, 0, length);
					}
					((OutputStream) this.output).close();
					((InputStream) this.input).close();
				} catch (Exception e) {
					AppResourceHolder.getInstance().logException(e);
					// Clearing extra is how a failed copy reaches handleVoidResult, which then
					// skips clearing sourceFile and the saved toast; the kind 1 branch leaves
					// extra set.
					this.extra = null;
				}
				break;
		}
	}

	/**
	 * Kind 2 resolves a deep link; input is the link type ("user" or "diary" are handled) and
	 * extra the link id, both passed to SyncManager.deepLink.
	 */
	public ServerTask(MenuActivity activity, String selectMenuItems, String deepLinkId) {
		super();
		this.kind = 2;
		this.output = new WeakReference<>(activity);
		this.input = selectMenuItems;
		this.extra = deepLinkId;
	}

	/**
	 * Kind 3 reads "loadOwnItem" or "loadItem", "preloadItems" and "highlightsComments" from the
	 * bundle, the same keys the deep-link branch writes.
	 */
	public ServerTask(Activity activity, Bundle extras, ProgressDialog saveDiaryEntryDialog) {
		super();
		this.kind = 3;
		this.input = new WeakReference<>(activity);
		this.output = extras;
		this.extra = saveDiaryEntryDialog;
	}

	/**
	 * For kind 5 the handler is later wrapped in a Messenger and passed to sendRating, and the
	 * progress dialog is dismissed in handleStringResult.
	 */
	public ServerTask(RateDialogFragment activity, ProgressDialog rateItemDialog, ProgressDialogHandler progressDialogHandler) {
		super();
		this.kind = 5;
		this.input = new WeakReference<>(activity);
		this.extra = progressDialogHandler;
		this.output = rateItemDialog;
	}

	/**
	 * Handles the string results of kind 4 (sign-up) and kind 5 (rating), in each case dismissing
	 * the progress dialog and then reacting to the server's status string.
	 */
	public final void handleStringResult(String s) {
		switch(this.kind) {
			// The dialog is dismissed before the activity check, so it closes even when the
			// sign-up screen is already gone.
			case 4:
				super.onPostExecute(s);
				ProgressDialog pdia3 = (ProgressDialog) this.output;
				pdia3.dismiss();
				final SignUpActivity signUpActivity = ((WeakReference<SignUpActivity>) this.input).get();
				if(signUpActivity != null && !signUpActivity.isDestroyed()) {
					if(!signUpActivity.isFinishing()) {
						// Both statuses count as success: the username and password saved in extra
						// by doInBackground (indexes 0 and 2) are stored and returned to the
						// caller.
						if (s != null && (s.equals("OK_USER_CREATED") || s.equals("FAIL_USER_CREATED_ACTIVATION_MAIL_FAILED"))) {
							SyncManager.getInstance().putPrefForUser(((String[]) this.extra)[0], "userName");
							SyncManager.getInstance().putPrefForUser(Boolean.TRUE, "newUser1stLogin");
							Intent intent = new Intent();
							intent.putExtra("ACCOUNT_NAME", ((String[]) this.extra)[0]);
							intent.putExtra("ACCOUNT_PASSWORD", ((String[]) this.extra)[2]);
							signUpActivity.setResult(android.app.Activity.RESULT_OK, intent);
							// When the check returns false the activity is not finished here,
							// although its RESULT_OK and account extras are already set.
							if(AppUtils.getInstance().checkNotificationPermission(signUpActivity, signUpActivity.signUpLauncher)) {
								signUpActivity.finish();
							}
						} else {
							// A null result means the server answered with a status other than
							// 200; it gets the same generic failure message as unknown statuses.
							if (s == null) {
								androidx.activity.e_2.u(signUpActivity, R.string.sign_up_message_title, R.string.sign_up_status_failed, R.string.neutral_button, null);
							} else if (s.equals("FAIL_USER_CREATION_FAILED")) {
								androidx.activity.e_2.u(signUpActivity, R.string.sign_up_message_title, R.string.sign_up_status_failed, R.string.neutral_button, null);
							} else if (s.equals("FAIL_ILLEGAL_PROVIDER")) {
								androidx.activity.e_2.u(signUpActivity, R.string.sign_up_message_title, R.string.sign_up_status_mailprovider_not_allowed, R.string.neutral_button, null);
								signUpActivity.mailField.requestFocus();
								signUpActivity.mailField.setSelection(signUpActivity.mailField.getText().length());
							} else if (s.equals("FAIL_ACCOUNT_EXISTS")) {
								androidx.activity.e_2.u(signUpActivity, R.string.sign_up_message_title, R.string.sign_up_status_already_registered, R.string.neutral_button, null);
							} else if (s.equals("FAIL_USERNAME_NOT_AVAILABLE")) {
								androidx.activity.e_2.u(signUpActivity, R.string.sign_up_message_title, R.string.sign_up_status_username_not_available, R.string.neutral_button, null);
								signUpActivity.usernameField.requestFocus();
								signUpActivity.usernameField.setSelection(signUpActivity.usernameField.getText().length());
							} else if (s.equals("SERVER_COULD_NOT_BE_REACHED")) {
								androidx.activity.e_2.u(signUpActivity, R.string.sign_up_message_title, R.string.sign_up_status_server_could_not_be_reached, R.string.neutral_button, null);
							} else if (s.equals("EXCEPTION")) {
								androidx.activity.e_2.u(signUpActivity, R.string.sign_up_message_title, R.string.sign_up_status_failed, R.string.neutral_button, null);
							} else if (s.equals("FAIL_ROOTED_DEVICES_FORBIDDEN")) {
								androidx.activity.e_2.u(signUpActivity, R.string.sign_up_message_title, R.string.sign_up_status_rooted_devices_forbidden, R.string.neutral_button, null);
							} else {
								androidx.activity.e_2.u(signUpActivity, R.string.sign_up_message_title, R.string.sign_up_status_failed, R.string.neutral_button, null);
							}
							// On every failure the register button is re-enabled and reset so the
							// user can submit again.
							signUpActivity.registerButton.setText(R.string.sign_up_register);
							signUpActivity.registerButton.setEnabled(true);
						}
					}
				}
				break;
			// Kind 5: the weak reference can clear while the request runs, in which case nothing
			// at all is done.
			default:
				super.onPostExecute(s);
				final RateDialogFragment dialogFragment = ((WeakReference<RateDialogFragment>) this.input).get();
				if(dialogFragment != null) {
					// A detached, finishing or destroyed host skips everything that follows,
					// including dismissing the dialog.
					if(dialogFragment.getActivity() == null || dialogFragment.getActivity().isFinishing() || dialogFragment.getActivity().isDestroyed()) {
						break;
					}
					((ProgressDialog) this.output).dismiss();
					// A null result comes from doInBackground when no RatingParams were passed.
					if (s == null) {
						Toast.makeText(dialogFragment.getActivity(), R.string.rate_fail_error_try_again_later, Toast.LENGTH_LONG).show();
					} else if (s.startsWith("OK_RATING_SET")) {
						if(dialogFragment.item instanceof Store) {
							SyncManager syncManager = SyncManager.getInstance();
							// The cached Store or MarketGroup is looked up by the int from
							// item.getRating(); a missing map or key skips the local update and
							// the resync but still closes the dialog below.
							int itemKey = dialogFragment.item.getRating();
							int rating = dialogFragment.rating;
							ConcurrentHashMap stores = syncManager.stores;
							if (stores != null && stores.containsKey(itemKey)) {
								try {
									((Store) syncManager.stores.get(itemKey)).setRatingOwn(rating);
									syncManager.syncAds(false);
								} catch (Exception e) {
									AppResourceHolder.getInstance().logException(e);
								}
							}
						} else if(dialogFragment.item instanceof MarketGroup) {
							SyncManager syncManager = SyncManager.getInstance();
							int itemKey = dialogFragment.item.getRating();
							int rating = dialogFragment.rating;
							ConcurrentHashMap marketGroups = syncManager.marketGroups;
							if (marketGroups != null && marketGroups.containsKey(itemKey)) {
								try {
									((MarketGroup) syncManager.marketGroups.get(itemKey)).setRatingOwn(rating);
									syncManager.syncMarkets(false);
								} catch (Exception e) {
									AppResourceHolder.getInstance().logException(e);
								}
							}
						}
						// The listener is told before the fragment is dismissed, so a filtered
						// list can refresh with the new own rating.
						if(dialogFragment.listener != null) {
							dialogFragment.listener.onFilterChanged();
						}
						dialogFragment.dismiss();
					} else if (s.equals("FAIL_SET_RATING_FAILED")) {
						Toast.makeText(dialogFragment.getActivity(), R.string.rate_fail_error_try_again_later, Toast.LENGTH_LONG).show();
					} else if (s.equals("FAIL_STORE_NOT_FOUND")) {
						Toast.makeText(dialogFragment.getActivity(), R.string.fail_error_try_again_later, Toast.LENGTH_LONG).show();
					} else if (s.equals("FAIL_MARKET_GROUP_NOT_FOUND")) {
						Toast.makeText(dialogFragment.getActivity(), R.string.fail_error_try_again_later, Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(dialogFragment.getActivity(), R.string.fail_error_try_again_later, Toast.LENGTH_LONG).show();
					}
				}
		}
	}

	/**
	 * Handles kinds 1 and 6, whose background work returns nothing, so aVoid is always null.
	 */
	public final void handleVoidResult(Void aVoid) {
		switch(this.kind) {
			// Kind 1 only logs the copied file's state, for example "true true 2048" for an
			// existing 2048-byte file.
			case 1:
				super.onPostExecute(aVoid);
				if(this.extra == null || ((WeakReference<MainActivity>) this.extra).get() == null) {
					return;
				}
				Log.i(PreloadDefaults.LOG_TAG, ((File) this.output).exists() + " " + ((File) this.output).isFile() + " " + ((File) this.output).length());
				break;
			default:
				super.onPostExecute(aVoid);
				// Kind 6 clears the gallery's sourceFile and shows the saved message, unless the
				// copy failed or the activity is gone or finishing.
				if(this.extra == null || ((WeakReference<ImageGalleryActivity>) this.extra).get() == null) {
					break;
				}
				ImageGalleryActivity activity = ((WeakReference<ImageGalleryActivity>) this.extra).get();
				if(activity != null && !activity.isDestroyed()) {
					if(activity.isFinishing()) {
						break;
					}
					activity.sourceFile = null;
					Toast.makeText(activity, R.string.image_gallery_save_image_saved, Toast.LENGTH_LONG).show();
				}
				break;
		}
	}

	/**
	 * Kind 4 leaves extra unset here; doInBackground fills it with the sign-up arguments before
	 * handleStringResult reads them.
	 */
	public ServerTask(SignUpActivity activity, ProgressDialog dialog) {
		super();
		this.kind = 4;
		this.input = new WeakReference<>(activity);
		this.output = dialog;
	}

	/**
	 * Kind 6 copies the file stream into the given output stream, and extra doubles as the failure
	 * flag that copyStream clears.
	 */
	public ServerTask(ImageGalleryActivity activity, FileInputStream fileInputStream, OutputStream outputStream) {
		super();
		this.kind = 6;
		this.input = fileInputStream;
		this.output = outputStream;
		this.extra = new WeakReference<>(activity);
	}

	/**
	 * outputFile is read when the task is built, so later changes to the activity's field do not
	 * move where the JPEG is written.
	 */
	public ServerTask(ManipulateImageActivity activity, ProgressDialog progressDialog) {
		super();
		this.kind = 7;
		this.input = new WeakReference<>(activity);
		this.extra = progressDialog;
		this.output = activity.outputFile;
	}

	/**
	 * Runs on the worker thread; objArray carries the execute arguments, which kind 4 reads as
	 * nine strings, kind 5 as RatingParams and kind 7 as Bitmaps.
	 */
	@Override
	public final Object doInBackground(Object[] objArray) {
		switch(this.kind) {
			// Returns a Boolean on every path, which onPostExecute casts without a null check.
			case 0:
				try {
					URL url = new URL((String) this.input);
					URLConnection connection = url.openConnection();
					// A negative length means the server gave no Content-Length, so the loop then
					// reads until end of stream.
					int contentLength = connection.getContentLength();
					try (DataInputStream stream = new DataInputStream(url.openStream());
						DataOutputStream fos = new DataOutputStream(new FileOutputStream((File) this.output))) {
					byte[] buffer = new byte[8192];
					long total = 0;
					// With a length of 20000 and an 8192-byte buffer the reads ask for 8192, 8192
					// and then min(8192, 20000 - 16384) = 3616 bytes, ending with total at exactly
					// 20000.
					while (contentLength < 0 || total < contentLength) {
						int toRead = contentLength < 0 ? buffer.length : (int) Math.min(buffer.length, contentLength - total);
						int read = stream.read(buffer, 0, toRead);
						if (read == -1) {
							break;
						}
						fos.write(buffer, 0, read);
						total += read;
					}
					stream.close();
					fos.flush();
					fos.close();
					// A stream that ends early, say after 15000 of 20000 bytes, leaves a partial
					// file and returns false so no callback is made.
					if (contentLength >= 0 && total < contentLength) {
						return false;
					}
					return true;
					}
				} catch (Exception e) {
					return false;
				}
			// Kinds 1 and 6 share copyStream, which branches on kind itself.
			case 1:
				this.copyStream();
				return null;
			// Whatever deepLink returns is cast to JsonObject in onPostExecute, where null gives
			// an error toast.
			case 2:
				return SyncManager.getInstance().deepLink((String) this.input, (String) this.extra, false);
			case 3:
				try {
					// Passes the own user key as the owner filter only when the bundle holds
					// "loadOwnItem", and always the "preloadItems" list; any exception returns
					// null, which onPostExecute treats as nothing to show.
					return SyncManager.getInstance().loadProjects(null, ((Bundle) this.output).containsKey("loadOwnItem") ? SyncManager.getInstance().getUserKey() : null, null, null, null, null, false, null, 0, false, false, false, false, ((Bundle) this.output).getIntegerArrayList("preloadItems"), null, false);
				} catch (Exception e) {
					AppResourceHolder.getInstance().logException(e);
					return null;
				}
			case 4:
				String[] args = (String[]) objArray;
				// Kept in extra so that the UI-thread handler can read the username and password
				// back after the request.
				this.extra = args;
				String username = args[0];
				String shownName = args[1];
				String password = args[2];
				String mail = args[3];
				String birth = args[4];
				String news = args[5];
				String country = args[6];
				String language = args[7];
				String loc = args[8];
				try {
					// The backend address can be overridden with the "backend.url" system
					// property.
					HttpPost post = new HttpPost(System.getProperty("backend.url", "https://server.example/android"));
					post.setHeader("Accept-Encoding", "gzip");
					post.addHeader("User-Agent", AppUtils.getInstance().getUserAgent());
					ArrayList<BasicNameValuePair> params = new ArrayList<>();
					params.add(new BasicNameValuePair("command", "createUser"));
					params.add(new BasicNameValuePair("country", country));
					params.add(new BasicNameValuePair("language", language));
					params.add(new BasicNameValuePair("loc", loc));
					params.add(new BasicNameValuePair("username", username));
					params.add(new BasicNameValuePair("shownname", shownName));
					params.add(new BasicNameValuePair("password", password));
					params.add(new BasicNameValuePair("mail", mail));
					params.add(new BasicNameValuePair("birth", birth));
					params.add(new BasicNameValuePair("news", news));
					post.setEntity(new UrlEncodedFormEntity(params, Consts.UTF_8));
					CloseableHttpClient client = BaseManager.createHttpClient();
					try {
					HttpResponse response = client.execute(post);
					String result = null;
					// Only status 200 reads the body; any other status returns null, which the
					// sign-up screen shows as a generic failure.
					if (response.getStatusLine().getStatusCode() == 200) {
						result = EntityUtils.toString(response.getEntity(), "UTF-8");
						client.close();
					}
					return result;
					} finally {
						client.close();
					}
				} catch (ConnectionClosedException | ConnectionShutdownException | NoHttpResponseException e) {
					AppResourceHolder.getInstance().logException(e);
					return "SERVER_COULD_NOT_BE_REACHED";
				} catch (Exception e) {
					AppResourceHolder.getInstance().logException(e);
				}
				return "EXCEPTION";
			// Only the first RatingParams is sent; the Handler in extra lets sendRating send
			// messages back to the progress dialog handler.
			case 5:
				RatingParams[] ratingParams = (RatingParams[]) objArray;
				if(ratingParams != null) {
					SyncManager syncManager = SyncManager.getInstance();
					RatingParams rateStoreParams = ratingParams[0];
					return syncManager.sendRating(rateStoreParams.subject, rateStoreParams.rating, new Messenger((Handler) this.extra), false);
				}
				return null;
			case 6:
				this.copyStream();
				return null;
			// Kind 7: a bitmap with alpha is first drawn onto white; if that fails the original
			// bitmap is still used.
			default:
				try {
					final Bitmap loadedImage = ((Bitmap[]) objArray)[0];
					Bitmap bitmapToSave = loadedImage;
					if(bitmapToSave.hasAlpha()) {
						// draw onto white so transparent areas don't turn black in the JPEG
						try {
							Bitmap whiteBackground = Bitmap.createBitmap(bitmapToSave.getWidth(), bitmapToSave.getHeight(), bitmapToSave.getConfig());
							Canvas canvas = new Canvas(whiteBackground);
							canvas.drawColor(Color.WHITE);
							canvas.drawBitmap(bitmapToSave, 0.0F, 0.0F, null);
							bitmapToSave.recycle();
							bitmapToSave = whiteBackground;
						} catch (Exception e) {
							AppResourceHolder.getInstance().logException(e);
						}
					}
					// Either side over 1000 pixels triggers scaleBitmap with a 1000 by 1000 bound,
					// so a 1200 by 800 image is scaled while a 1000 by 1000 one is not.
					if(bitmapToSave.getWidth() > 1000 || bitmapToSave.getHeight() > 1000) {
						bitmapToSave = AppUtils.scaleBitmap(bitmapToSave, 1000, 1000, true);
					}
					try (FileOutputStream outputStream = new FileOutputStream((File) this.output)) {
						// JPEG at quality 90; any exception here returns false and the activity
						// then reports RESULT_CANCELED.
						bitmapToSave.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
						outputStream.flush();
					}
					return true;
				} catch (Exception e) {
					AppResourceHolder.getInstance().logException(e);
					return false;
				}
		}
	}

	/**
	 * Runs on the UI thread with the value doInBackground returned, cast by kind to Boolean, Void,
	 * JsonObject, PhotoChangeSet or String.
	 */
	@Override
	public final void onPostExecute(Object result) {
		switch(this.kind) {
			// Only a true result calls the callback; false, from a failure or a short download, is
			// silently dropped.
			case 0:
				if((Boolean) result) {
					((DownloadCallback) this.extra).onDownloaded((File) this.output);
				}
				break;
			case 1:
				this.handleVoidResult((Void) result);
				break;
			// The validation dialog is dismissed only when the activity is still alive; a gone
			// activity skips all UI work.
			case 2:
				JsonObject jsonObject = (JsonObject) result;
				WeakReference<MenuActivity> menuActivityHolder = ((WeakReference<MenuActivity>) this.output);
				if (menuActivityHolder.get() != null && !menuActivityHolder.get().isFinishing() && !menuActivityHolder.get().isDestroyed()) {
					menuActivityHolder.get().validationDialog.dismiss();
					if (jsonObject == null) {
						Toast.makeText(menuActivityHolder.get(), R.string.fail_error_occurred, Toast.LENGTH_LONG).show();
					} else {
						try {
							// The status is read from "@attributes"/"status"; a missing element
							// throws and is only logged, and a status other than "ok", "fail" or
							// "notfound" shows nothing.
							final String resultString = jsonObject.getAsJsonObject("@attributes").getAsJsonPrimitive("status").getAsString();
							switch (resultString) {
								case "ok":
									// Only "user" and "diary" links are opened; any other type
									// gets the not-supported toast.
									if (((String) this.input).equals("user")) {
										final JsonObject userData = (JsonObject) jsonObject.get("user");
										final Integer userId = userData.getAsJsonObject("@attributes").get("id").getAsInt();
										// Opens the account only for a positive id that
										// SyncManager knows; otherwise a generic error toast is
										// shown.
										if (userId == null || userId <= 0 || SyncManager.getInstance().getUser(userId) == null) {
											Toast.makeText(menuActivityHolder.get(), R.string.fail_error_occurred, Toast.LENGTH_LONG).show();
										} else {
											menuActivityHolder.get().openUserAccount(userId);
										}
									} else if (((String) this.input).equals("diary")) {
										final JsonObject userDataDiary = (JsonObject) jsonObject.get("diary");
										final Integer diaryUserId = userDataDiary.getAsJsonObject("@attributes").get("uid").getAsInt();
										final Integer diaryId = userDataDiary.getAsJsonObject("@attributes").get("pid").getAsInt();
										if (diaryUserId == null || diaryUserId <= 0 || SyncManager.getInstance().getUser(diaryUserId) == null) {
											Toast.makeText(menuActivityHolder.get(), R.string.fail_error_occurred, Toast.LENGTH_LONG).show();
										} else {
											final Bundle extras3 = new Bundle();
											// The diary id goes under "loadOwnItem" when the
											// diary's owner is the signed-in user and under
											// "loadItem" otherwise, which decides how kind 3 later
											// loads it.
											if(diaryUserId.equals(SyncManager.getInstance().getUserKey())) {
												extras3.putInt("loadOwnItem", diaryId);
											} else {
												extras3.putInt("loadItem", diaryId);
											}
											// The single diary id is listed under "preloadItems",
											// the list kind 3 passes to loadProjects.
											final ArrayList<Integer> itemsToPreload = new ArrayList<>();
											itemsToPreload.add(diaryId);
											extras3.putIntegerArrayList("preloadItems", itemsToPreload);
											menuActivityHolder.get().openDiaryEntries(extras3);
										}
									} else {
										Toast.makeText(menuActivityHolder.get(), R.string.menu_deep_link_fail_not_supported, Toast.LENGTH_LONG).show();
									}
									break;
								case "fail":
									Toast.makeText(menuActivityHolder.get(), R.string.fail_error_occurred, Toast.LENGTH_LONG).show();
									break;
								case "notfound":
									Toast.makeText(menuActivityHolder.get(), R.string.menu_deep_link_fail_link_not_found, Toast.LENGTH_LONG).show();
									break;
							}
						} catch (Exception e) {
							AppResourceHolder.getInstance().logException(e);
						}
					}
				}
				super.onPostExecute(jsonObject);
				break;
			// Each early break leaves the screen as it is; the dialog is dismissed only once the
			// activity has passed the finishing and destroyed checks.
			case 3:
				PhotoChangeSet changeSet = (PhotoChangeSet) result;
				try {
					super.onPostExecute(changeSet);
					final WeakReference<Activity> activityWeakReference = ((WeakReference<Activity>) this.input);
					Activity activity = activityWeakReference.get();
					if (activity != null) {
						if (activity.isFinishing()) {
							break;
						}
						if (activity.isDestroyed()) {
							break;
						}
						if (this.extra != null) {
							((ProgressDialog) this.extra).dismiss();
						}
						// Nothing opens unless the change set exists, is complete and has a
						// non-empty item list.
						if (changeSet == null) {
							break;
						}
						if (!changeSet.complete) {
							break;
						}
						if (changeSet.items == null) {
							break;
						}
						if (changeSet.items.size() > 0) {
							final Intent intent = new Intent(activity, SwipableDiaryItemsActivity.class);
							if (((Bundle) this.output) != null) {
								intent.putExtras((Bundle) this.output);
							}
							// Uses "loadOwnItem" when present and otherwise "loadItem"; if neither
							// key is set getInt gives 0.
							int loadDiaryKey;
							if (((Bundle) this.output).containsKey("loadOwnItem")) {
								loadDiaryKey = ((Bundle) this.output).getInt("loadOwnItem");
							} else {
								loadDiaryKey = ((Bundle) this.output).getInt("loadItem");
							}
							// If the change set holds no item under that key, nothing is started.
							final PublicSewingDiaryItem loadedDiaryItem = (PublicSewingDiaryItem) changeSet.items.get(loadDiaryKey);
							if (loadedDiaryItem != null) {
								final ArrayList<PublicSewingDiaryItem> items = new ArrayList<>();
								items.add(loadedDiaryItem);
								// The static pending list is replaced with exactly one item, so
								// the new activity opens at position 0 on that entry.
								SwipableDiaryItemsActivity.pendingDiaryItems.clear();
								SwipableDiaryItemsActivity.pendingDiaryItems.addAll(items);
								intent.putExtra("position", 0);
								if(((Bundle) this.output).containsKey("highlightsComments")) {
									intent.putExtra("scrollToComments", true);
								}
								activity.startActivity(intent);
							}
						}
					}
				} catch (Exception e) {
					AppResourceHolder.getInstance().logException(e);
				}
				break;
			case 4:
				this.handleStringResult((String) result);
				break;
			case 5:
				this.handleStringResult((String) result);
				break;
			case 6:
				this.handleVoidResult((Void) result);
				break;
			// Kind 7: both outcomes set a result and finish the activity, but only after the
			// destroyed and finishing checks pass.
			default:
				Boolean success = (Boolean) result;
				super.onPostExecute(success);
				final WeakReference<ManipulateImageActivity> manipulateMediaActivityWeakReference = ((WeakReference<ManipulateImageActivity>) this.input);
				ManipulateImageActivity manipulateImageActivity = manipulateMediaActivityWeakReference.get();
				if (manipulateImageActivity != null) {
					if (manipulateImageActivity.isDestroyed()) {
						break;
					}
					if (manipulateImageActivity.isFinishing()) {
						break;
					}
					// A null or false result counts as failure, giving RESULT_CANCELED and a
					// logged exception.
					if (success != null && success) {
						Intent intent = new Intent();
						intent.putExtra("file", manipulateImageActivity.outputFile);
						manipulateImageActivity.setResult(Activity.RESULT_OK, intent);
					} else {
						manipulateImageActivity.setResult(Activity.RESULT_CANCELED);
						AppResourceHolder.getInstance().logException(new Exception("Image manipulation failed."));
					}
					((ProgressDialog) this.extra).dismiss();
					manipulateImageActivity.finish();
				}
				break;
		}
	}
}
