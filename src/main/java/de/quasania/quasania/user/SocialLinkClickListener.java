/*
 * Opens one of the user's social profiles when a link view is clicked, and the type given at
 * construction picks the network: 0 Facebook, 1 Instagram, 2 Pinterest, 3 Twitter, 4 website, and
 * any other value YouTube. Each branch builds a view intent from the handle that
 * UserAccountLiveInformation returns. Where AppUtils reports the network's app package as
 * installed, the intent goes to that app; otherwise the web address is used. The fragment starts
 * the activity, and failures are logged rather than thrown out of onClick.
 */
package de.quasania.quasania.user;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.log.AppResourceHolder;
import app.sync.AppUtils;

public final class SocialLinkClickListener implements View.OnClickListener {

	public final int type;
	public final UserProfileFragment fragment;
	public final UserAccountLiveInformation userAccountLiveInformation;
	
	public SocialLinkClickListener(final UserProfileFragment fragment,
	                               final UserAccountLiveInformation userAccountLiveInformation,
	                               final int type
	) {
		
		this.type = type;
		this.fragment = fragment;
		this.userAccountLiveInformation = userAccountLiveInformation;
		
	}
	
	@Override
	public final void onClick(final View view) {
		
		switch (type) {
			
			case 0:
				
				{
					
					try {
						
						// The web address is built first because both the app link and the browser
						// fallback use it.
						final String url = "https://www.facebook.com/" + userAccountLiveInformation.getContactFacebook();
						
						if (AppUtils.getInstance().isPackageInstalled("com.facebook.katana")) {
							
							try {
								
								// The full web address is passed inside the app's own link scheme.
								// If nothing can handle that, the catch opens the plain web
								// address instead.
								fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://facewebmodal/f?href=" +
									                                                                url)));
								
							} catch (final Exception e) {
								
								final Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse(url));
								fragment.startActivity(intent);
								
							}
							
						} else {
							
							// Without the app installed, the address goes to any activity that
							// handles web links.
							final Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(url));
							fragment.startActivity(intent);
							
						}
						
					} catch (final Exception e) {
						
						AppResourceHolder.getInstance().logException(e);
						
					}
					
				}
				
				break;
			
			case 1:
				
				{
					
					try {
						
						if (AppUtils.getInstance().isPackageInstalled("com.instagram.android")) {
							
							try {
								
								// The profile address with the extra path segment is sent only to
								// the Instagram app, through setPackage.
								final Uri uri = Uri.parse("http://instagram.com/_u/" +
									                          userAccountLiveInformation.getContactInstagram());
								final Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
								
								likeIng.setPackage("com.instagram.android");
								fragment.startActivity(likeIng);
								
							} catch (final Exception e) {
								
								try {
									
									// If the app cannot take the intent, the plain profile address
									// is tried with no package set.
									fragment.startActivity(new Intent(Intent.ACTION_VIEW,
									                                  Uri.parse("http://instagram.com/" +
										                                            userAccountLiveInformation.getContactInstagram())));
									
								} catch (final Exception ex) {
									
									// This logs the case where both attempts fail, so the outer
									// catch never sees it.
									AppResourceHolder.getInstance().logException(ex);
									
								}
								
							}
							
						} else {
							
							fragment.startActivity(new Intent(Intent.ACTION_VIEW,
							                                  Uri.parse("http://instagram.com/" +
								                                            userAccountLiveInformation.getContactInstagram())));
							
						}
						
					} catch (final Exception e) {
						
						AppResourceHolder.getInstance().logException(e);
						
					}
					
				}
				
				break;
			
			case 2:
				
				{
					
					try {
						
						if (AppUtils.getInstance().isPackageInstalled("com.pinterest")) {
							
							try {
								
								// Pinterest gets its own URI scheme when installed, and the https
								// profile address is the fallback.
								fragment.startActivity(new Intent(Intent.ACTION_VIEW,
								                                  Uri.parse("pinterest://www.pinterest.com/" +
									                                            userAccountLiveInformation.getContactPinterest())));
								
							} catch (final Exception e2) {
								
								try {
									
									fragment.startActivity(new Intent(Intent.ACTION_VIEW,
									                                  Uri.parse("https://www.pinterest.com/" +
										                                            userAccountLiveInformation.getContactPinterest())));
									
								} catch (final Exception ex) {
									
									AppResourceHolder.getInstance().logException(ex);
									
								}
								
							}
							
						} else {
							
							fragment.startActivity(new Intent(Intent.ACTION_VIEW,
							                                  Uri.parse("https://www.pinterest.com/" +
								                                            userAccountLiveInformation.getContactPinterest())));
							
						}
						
					} catch (final Exception e) {
						
						AppResourceHolder.getInstance().logException(e);
						
					}
					
				}
				
				break;
			
			case 3:
				
				{
					
					try {
						
						// One intent serves both cases: the package is set only when the app is
						// installed, so the same web address opens in the app or anywhere else.
						final Intent twitterIntent = new Intent(Intent.ACTION_VIEW);
						twitterIntent.setData(Uri.parse("https://twitter.com/" +
							                                userAccountLiveInformation.getContactTwitter()));
						
						if (AppUtils.getInstance().isPackageInstalled("com.twitter.android")) {
							
							twitterIntent.setPackage("com.twitter.android");
							
						}
						
						fragment.startActivity(twitterIntent);
						
					} catch (final Exception e) {
						
						AppResourceHolder.getInstance().logException(e);
						
					}
					
				}
				
				break;
			
			case 4:
				
				{
					
					try {
						
						final Intent websiteIntent = new Intent(Intent.ACTION_VIEW);
						// No prefix is added, so the stored website value is used as the whole
						// address.
						websiteIntent.setData(Uri.parse(userAccountLiveInformation.getContactWebsite()));
						fragment.startActivity(websiteIntent);
						
					} catch (final Exception e) {
						
						AppResourceHolder.getInstance().logException(e);
						
					}
					
				}
				
				break;
			
			// Every type outside 0 to 4 reaches this branch and opens the YouTube user page.
			default:
				
				{
					
					try {
						
						final Intent youtubeIntent = new Intent(Intent.ACTION_VIEW);
						youtubeIntent.setData(Uri.parse("https://www.youtube.com/user/" +
							                                userAccountLiveInformation.getContactYoutube()));
						
						// If the YouTube package is missing, the intent keeps no package and opens
						// wherever web links are handled.
						if (AppUtils.getInstance().isPackageInstalled("com.google.android.youtube")) {
							
							youtubeIntent.setPackage("com.google.android.youtube");
							
						}
						
						fragment.startActivity(youtubeIntent);
						
					} catch (final Exception e) {
						
						AppResourceHolder.getInstance().logException(e);
						
					}
					
				}
				
				break;
			
		}
		
	}
	
}
