/*
 * Handles list item clicks for several screens through one listener. The type code given at
 * construction picks the branch, and the held object is cast to the screen, fragment or view
 * holder that branch expects. Most branches read the clicked item by position from that object's
 * list or adapter, then open an info panel, start another activity or return a result. The type
 * code and the object's class must agree, or the cast fails with ClassCastException at click time.
 * Every code outside 0 to 8 falls to the default branch, which expects a StoreSearchActivity.
 */
package listeners;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.log.AppResourceHolder;

import app.storefinder.ui.StoreComparator;

import app.sync.AppUtils;
import app.sync.SyncManager;

import adapters.ChatAndDiaryAdapter;
import adapters.ChatMessageViewHolder;

import de.quasania.quasania.imagegallery.ImageGalleryActivity;
import de.quasania.quasania.locationchooser.ChooseLocationActivity;
import de.quasania.quasania.marketfinder.Market;
import de.quasania.quasania.marketfinder.MarketFavoritesActivity;
import de.quasania.quasania.marketfinder.MarketFinderActivity;
import de.quasania.quasania.messaging.ChatActivity;
import de.quasania.quasania.messaging.ChatMessage;
import de.quasania.quasania.notes.ChooseOrCreateDirectoryActivity;
import de.quasania.quasania.notes.NoteListFragment;
import de.quasania.quasania.projects.Project;
import de.quasania.quasania.projects.ProjectListFragment;
import de.quasania.quasania.projects.PublicSewingDiaryFragment;
import de.quasania.quasania.projects.SwipableProjectActivity;
import de.quasania.quasania.storefinder.Store;
import de.quasania.quasania.storefinder.StoreFavoritesActivity;
import de.quasania.quasania.storefinder.StoreSearchActivity;

import tasks.ChatRefreshTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Timer;

public final class ActivityItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Object the chosen branch casts to; its class must match type.
     */
    public final Object activity;
    public final int type;

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        switch (this.type) {
            case 0:
                ChooseLocationActivity choseMarketActivity = (ChooseLocationActivity) this.activity;
                int initialFlag = ChooseLocationActivity.initialFlag;
                choseMarketActivity.getClass();
                // The clicked adapter item must be an AddressItem; the suggestion adapter has to
                // hold that type.
                choseMarketActivity.onSuggestionSelected((AddressItem) adapterView.getItemAtPosition(i));
                break;
            case 1:
                MarketFavoritesActivity marketFavoritesActivity = (MarketFavoritesActivity) this.activity;
                // Position i indexes markets directly, so the list shown must be in the same order
                // as markets.
                Market market = (Market) marketFavoritesActivity.markets.get(i);
                // Sets the sliding panel to the height in configValue, then binds the market,
                // makes the info content VISIBLE and enables dragging.
                marketFavoritesActivity.marketFavoritesSlidingPanel.setPanelHeight(marketFavoritesActivity.configValue);
                marketFavoritesActivity.marketInfoFragment.bindMarket(market);
                marketFavoritesActivity.marketInfoFragment.contentLayout.setVisibility(0);
                marketFavoritesActivity.marketFavoritesSlidingPanel.setTouchEnabled(true);
                break;
            case 2:
                MarketFinderActivity marketFinderActivity = (MarketFinderActivity) this.activity;
                Market market2 = (Market) marketFinderActivity.markets.get(i);
                marketFinderActivity.marketInfoFragment.bindMarket(market2);
                // After binding the clicked market, switches the finder screen into market info
                // mode.
                marketFinderActivity.setMarketInfoMode(true);
                break;
            case 3:
                // Here the held object is a chat message view holder: the message comes from its
                // adapter position, while i is the clicked photo within that message.
                ChatMessageViewHolder chatMessageViewHolder = (ChatMessageViewHolder) this.activity;
                ChatAndDiaryAdapter chatAndDiaryAdapter = chatMessageViewHolder.adapter;
                try {
                    int download = 0;
                    // Photo ids are copied into an int array because the gallery receives them as
                    // an int[] extra; a message with three photos gives an array of length three.
                    int size = ((ChatMessage) ((ChatActivity) chatAndDiaryAdapter.data).messages.get(chatMessageViewHolder.getAdapterPosition())).getPhotos().size();
                    int[] photoIds = new int[size];
                    for (int index = 0; index < size; index++) {
                        photoIds[index] = ((Integer) ((ChatMessage) ((ChatActivity) chatAndDiaryAdapter.data).messages.get(chatMessageViewHolder.getAdapterPosition())).getPhotos().get(index)).intValue();
                    }
                    Intent intent = new Intent((ChatActivity) chatAndDiaryAdapter.data, (Class<?>) ImageGalleryActivity.class);
                    intent.addFlags(536870912);
                    intent.putExtra("photos", photoIds);
                    intent.putExtra("position", i);
                    // Download is enabled only when the message author equals the current user
                    // key; author 42 with user key 42 gives download true, and any other pair
                    // gives false.
                    if (((ChatMessage) ((ChatActivity) chatAndDiaryAdapter.data).messages.get(chatMessageViewHolder.getAdapterPosition())).getAuthorUserId() == SyncManager.getInstance().getUserKey().intValue()) {
                        download = 1;
                    }
                    intent.putExtra("download", download != 0);
                    ((ChatActivity) chatAndDiaryAdapter.data).startActivity(intent);
                    break;
                } catch (Exception e) {
                    AppResourceHolder.getInstance().logException(e);
                }
                break;
            case 4:
                ChooseOrCreateDirectoryActivity chooseOrCreateDirectoryActivity = (ChooseOrCreateDirectoryActivity) this.activity;
                String str = (String) chooseOrCreateDirectoryActivity.adapter.getItem(i);
                // A first click on a directory only selects it and redraws the list; a second
                // click on the already selected directory returns it as resultDir with RESULT_OK
                // (-1) and closes the screen.
                if (!str.equals(chooseOrCreateDirectoryActivity.presetDir)) {
                    chooseOrCreateDirectoryActivity.presetDir = str;
                    chooseOrCreateDirectoryActivity.adapter.notifyDataSetChanged();
                    break;
                } else {
                    Intent intent2 = new Intent();
                    intent2.putExtra("resultDir", str);
                    chooseOrCreateDirectoryActivity.setResult(-1, intent2);
                    chooseOrCreateDirectoryActivity.finish();
                    break;
                }
            case 5:
                NoteListFragment.handleItemClick((NoteListFragment) this.activity, i);
                break;
            case 6:
                ProjectListFragment projectListFragment = (ProjectListFragment) this.activity;
                Project project = (Project) projectListFragment.filteredProjects.get(i);
                // In chooser mode the clicked project is returned to the calling activity instead
                // of being opened.
                if (projectListFragment.publishedChooser) {
                    Intent intent3 = new Intent();
                    intent3.putExtra("chosenProjectId", project.getId3());
                    intent3.putExtra("chosenProjectIdentifier", project.getIdentifier());
                    // The photo extra is added only when the project has tags, so receivers must
                    // handle its absence.
                    if (project.getTags() != null && project.getTags().size() > 0) {
                        intent3.putExtra("chosenProjectPhoto", (Serializable) project.getTags().get(0));
                    }
                    intent3.putExtra("chosenProjectTiItle", project.getTitle());
                    intent3.putExtra("chosenProjectUserId", project.getRating());
                    projectListFragment.getActivity().setResult(-1, intent3);
                    projectListFragment.getActivity().finish();
                } else {
                    ArrayList arrayList = new ArrayList();
                    try {
                        // Swipe ids are collected only when more than one project is listed; with
                        // a single project the detail screen receives projectId alone.
                        if (projectListFragment.filteredProjects.size() > 1) {
                            for (int index = 0; index < projectListFragment.filteredProjects.size(); index++) {
                                try {
                                    arrayList.add(((Project) projectListFragment.filteredProjects.get(index)).getIdentifier());
                                } catch (Exception e2) {
                                    // A project that fails is logged and skipped, so the remaining
                                    // ids are still collected.
                                    AppResourceHolder.getInstance().logException(e2);
                                }
                            }
                        }
                    } catch (Exception e3) {
                        AppResourceHolder.getInstance().logException(e3);
                    }
                    Intent intent4 = new Intent(projectListFragment.getActivity(), (Class<?>) SwipableProjectActivity.class);
                    intent4.putExtra("projectId", project.getIdentifier());
                    if (arrayList.size() > 0) {
                        AppUtils.getInstance().getClass();
                        // The ids travel as one string built by AppUtils.joinComma from the
                        // filtered list, in list order.
                        intent4.putExtra("swipableProjectIds", AppUtils.joinComma(arrayList));
                    }
                    projectListFragment.startActivity(intent4);
                    break;
                }
                break;
            case 7:
                PublicSewingDiaryFragment publicSewingDiaryFragment = (PublicSewingDiaryFragment) this.activity;
                int serialVersion = PublicSewingDiaryFragment.DEFAULT_SORT_MODE;
                publicSewingDiaryFragment.getClass();
                // The position is ignored; a ChatRefreshTask with code 6 runs for the fragment
                // after 50 ms on a newly created Timer.
                new Timer().schedule(new ChatRefreshTask(6, publicSewingDiaryFragment), 50L);
                break;
            case 8:
                StoreFavoritesActivity storeFavoritesActivity = (StoreFavoritesActivity) this.activity;
                // Favorites wrap each store in a StoreComparator, so the store is taken out of the
                // wrapper at the clicked position.
                Store store = ((StoreComparator) storeFavoritesActivity.storeList.get(i)).store;
                // The activity's adId value serves as the panel height here.
                storeFavoritesActivity.slidingPanel.setPanelHeight(storeFavoritesActivity.adId);
                storeFavoritesActivity.infoFragment.bindStore(store, true);
                storeFavoritesActivity.infoFragment.contentLayout.setVisibility(0);
                storeFavoritesActivity.slidingPanel.setTouchEnabled(true);
                break;
            default:
                StoreSearchActivity storeSearchActivity = (StoreSearchActivity) this.activity;
                Store store2 = (Store) storeSearchActivity.filteredStores.get(i);
                // Hides the keyboard before showing the panel, and sets infoArea to INVISIBLE (4)
                // so that it keeps its layout space while the store content shows.
                AppUtils.getInstance().hideKeyboard(storeSearchActivity, storeSearchActivity.searchField);
                storeSearchActivity.slidingPanel.setPanelHeight(storeSearchActivity.filterPanelHeight);
                storeSearchActivity.storeInfoFragment.bindStore(store2, true);
                storeSearchActivity.infoArea.setVisibility(4);
                storeSearchActivity.storeInfoFragment.contentLayout.setVisibility(0);
                storeSearchActivity.slidingPanel.setTouchEnabled(true);
                break;
        }
    }

    /**
     * type selects the branch in onItemClick, and obj must be of the class that branch casts to.
     */
    public ActivityItemClickListener(int i, Object obj) {
        this.type = i;
        this.activity = obj;
    }
}
